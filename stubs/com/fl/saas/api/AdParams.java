// Stand-in for com.fl.saas.api.AdParams (FL/Yd ad SDK): the parameters of an ad request.
package com.fl.saas.api;

public class AdParams {
    private final String posId;

    private AdParams(String posId) {
        this.posId = posId;
    }

    public String getPosId() {
        return posId;
    }

    public static class Builder {
        private final String posId;

        public Builder(String posId) {
            this.posId = posId;
        }

        public AdParams build() {
            return new AdParams(posId);
        }
    }
}
