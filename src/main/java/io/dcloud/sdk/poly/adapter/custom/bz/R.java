package io.dcloud.sdk.poly.adapter.custom.bz;

public final class R {
    private R() {
    }

    public static final class xml {

        private xml() {
        }
        public static int beizi_file_path = 2131951619;
    }
}
