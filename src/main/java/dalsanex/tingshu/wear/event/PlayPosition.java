package dalsanex.tingshu.wear.event;

/**
 * Posted by the purchase screen when it finishes; positionMs carries the entity id.
 */
public class PlayPosition {
    public final boolean enabled;
    public final long positionMs;

    /**
     * Readers take positionMs as an entity id, not a time.
     */
    public PlayPosition(boolean enabled, long positionMs) {
        this.enabled = enabled;
        this.positionMs = positionMs;
    }
}
