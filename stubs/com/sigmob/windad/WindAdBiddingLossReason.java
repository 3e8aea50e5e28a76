// Stand-in for com.sigmob.windad.WindAdBiddingLossReason (Sigmob ad SDK): why a bid was lost, as the
// code sent in a loss notification.
package com.sigmob.windad;

public enum WindAdBiddingLossReason {
    LOSS_REASON_RETURN_TIMEOUT(1),
    LOSS_REASON_LOW_PRICE(2);

    private final int code;

    WindAdBiddingLossReason(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
