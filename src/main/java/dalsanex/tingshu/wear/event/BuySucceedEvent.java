package dalsanex.tingshu.wear.event;

/**
 * Posted when a purchase of the entity went through.
 */
public class BuySucceedEvent {
    public final long entityId;

    /**
     * The field is final, so one posted event reaches every subscriber unchanged.
     */
    public BuySucceedEvent(long entityId) {
        this.entityId = entityId;
    }
}
