package dalsanex.tingshu.wear.event;

/**
 * Posted when the account changes: 0 after a login, 1 after a logout.
 */
public class IndexHolder {
    public final int index;

    /**
     * Only 0 and 1 carry a meaning.
     */
    public IndexHolder(int index) {
        this.index = index;
    }
}
