// Stand-in for io.dcloud.sdk.core.entry.DCloudAOLSlot (DCloud ad-loader core): the slot the host makes
// a DCBaseAOLLoader for: the network's slot id and whether the slot takes part in bidding.
package io.dcloud.sdk.core.entry;

public class DCloudAOLSlot {
    private final String slotId;
    private final boolean supportBidding;

    public DCloudAOLSlot(String slotId, boolean supportBidding) {
        this.slotId = slotId;
        this.supportBidding = supportBidding;
    }

    public String getSlotId() {
        return slotId;
    }

    public boolean isSupportBidding() {
        return supportBidding;
    }
}
