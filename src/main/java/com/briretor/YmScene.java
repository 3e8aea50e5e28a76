/*
 * Immutable description of where an ad is asked for, filled through its Builder. build copies the
 * builder's current values, so setters called later do not change a scene already built. A field
 * never set stays null; YmLoadManager then leaves thirdUserId and extraData out of the query.
 */
package com.briretor;

/**
 * Where an ad is shown: the position id, the host's user id and extra data for the server.
 */
public class YmScene {
    private final String posId;
    private final String thirdUserId;
    private final String extraData;

    private YmScene(Builder builder) {
        posId = builder.posId;
        thirdUserId = builder.thirdUserId;
        extraData = builder.extraData;
    }

    public String getPosId() {
        return posId;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public String getExtraData() {
        return extraData;
    }

    public static class Builder {
        private String posId;
        private String thirdUserId;
        private String extraData;

        public Builder setPosId(String posId) {
            this.posId = posId;
            return this;
        }

        public Builder setThirdUserId(String thirdUserId) {
            this.thirdUserId = thirdUserId;
            return this;
        }

        public Builder setExtraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        /**
         * No field is required, so a scene without a position id is still built.
         */
        public YmScene build() {
            return new YmScene(this);
        }
    }
}
