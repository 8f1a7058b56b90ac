package model;

/**
 * Delivery state of one client: delivered or not, with the reason of a non-delivery
 * (0 to 5, the order of the not-delivered menu items).
 */
public class DeliveryState {
    private boolean delivered;
    /**
     * The reason stays 0 until set, so a non-delivery without a reason reads as reason 0.
     */
    private int notDeliveredReason;

    public DeliveryState(boolean delivered) {
        this.delivered = delivered;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public int getNotServedReason() {
        return notDeliveredReason;
    }

    public void setNotDeliveredReason(int notDeliveredReason) {
        this.notDeliveredReason = notDeliveredReason;
    }
}
