// Stand-in for io.dcloud.api.custom.base.UniAdSlot (DCloud uni-ad custom adapter API): the slot the
// host passes to every load. Width and height are in pixels; 0 or less means unset.
package io.dcloud.api.custom.base;

public class UniAdSlot {
    private final String slotId;
    private final int width;
    private final int height;
    private final String extra;
    private final String userId;

    /** Made by the host. extra is JSON text or null; userId may be null. */
    public UniAdSlot(String slotId, int width, int height, String extra, String userId) {
        this.slotId = slotId;
        this.width = width;
        this.height = height;
        this.extra = extra;
        this.userId = userId;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getExtra() {
        return extra;
    }

    public String getUserId() {
        return userId;
    }
}
