package dalsanex.tingshu.wear.base;

/**
 * Receives a long press on a list item with its adapter position.
 */
public interface PositionHandler<T> {
    /**
     * Same position rule as PositionConsumer: an index into the adapter's items.
     */
    void dispatch(int position, T item);
}
