package dalsanex.tingshu.wear.base;

/**
 * Receives a tap on a list item with its adapter position.
 */
public interface PositionConsumer<T> {
    /**
     * position indexes the adapter's items, as FooterListAdapter.getItem takes it.
     */
    void onItemClick(int position, T item);
}
