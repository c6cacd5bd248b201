/*
 * Keeps its own item list and maps adapter positions onto it. Positions below the item count are
 * items, handed to the subclass's bindItem. One extra position exists only with a footer and at
 * least one item; it is a fixed-height blank view built here. Every change rebinds all rows
 * through notifyDataSetChanged.
 */
package dalsanex.tingshu.wear.base.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import dalsanex.tingshu.wear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items of T; with a footer, a blank row after the items lets the last item
 * scroll up from the round screen's edge.
 */
public abstract class FooterListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Negative, so it cannot clash with item rows, which getItemViewType always gives type 0.
     */
    private static final int TYPE_FOOTER = -1;
    private final boolean hasFooter;
    private final List<T> items = new ArrayList<>();

    public FooterListAdapter() {
        this(false);
    }

    public FooterListAdapter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    /**
     * Null when the position is outside the items.
     */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Returns the live list, not a copy; a change made through it bypasses the notify calls below.
     */
    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        addItemsAt(items.size(), list);
    }

    /**
     * index must lie in 0..size, else addAll throws IndexOutOfBoundsException.
     */
    public void addItemsAt(int index, List<T> list) {
        items.addAll(index, list);
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row, since the rows hold their positions.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: three items with a footer give four rows; no items give zero rows, so an empty
        // list shows no blank footer.
        return items.size() + (hasFooter && !items.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return createItemViewHolder(parent, viewType);
        }
        View footer = new View(parent.getContext());
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.dp_30)));
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < items.size()) {
            bindItem(holder, position);
        }
    }
}
