/*
 * Binds CommonResourceInfo entries into rows of a RecyclerView list that can carry a footer, using
 * the shared ResourceViewHolder. Each row shows the entity name with an optional tag taken from
 * the first tag among the TagUtils.typesC types. Clicks go to a PositionConsumer and long presses
 * to a PositionHandler, when those are set.
 */
package dalsanex.tingshu.wear.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.PositionConsumer;
import dalsanex.tingshu.wear.base.PositionHandler;
import dalsanex.tingshu.wear.base.recycler.FooterListAdapter;
import dalsanex.tingshu.wear.model.CommonResourceInfo;
import dalsanex.tingshu.wear.model.TagInfo;
import dalsanex.tingshu.wear.ui.resource.ResourceViewHolder;
import dalsanex.tingshu.wear.utils.TagUtils;

public class ResourceAdapter<T extends CommonResourceInfo> extends FooterListAdapter<T> {
    private boolean showTag = false;
    private PositionConsumer<T> clickListener;
    private PositionHandler<T> longClickListener;

    /**
     * Defaults to no footer row.
     */
    public ResourceAdapter() {
        this(false);
    }

    public ResourceAdapter(boolean hasFooter) {
        super(hasFooter);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource_list, parent, false);
        return new ResourceViewHolder(view);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position) {
        final ResourceViewHolder viewHolder = (ResourceViewHolder) holder;
        final T item = getItem(position);

        // The tag is set or cleared on every bind so a recycled holder does not keep the previous
        // item's tag; the empty name goes with the cleared state.
        final TagInfo tagInfo = TagUtils.findFirstTagByType(TagUtils.typesC, item.getTags());
        if (tagInfo != null) {
            String tagName = tagInfo.name;
            viewHolder.resourceName.setHasTag(true, tagName);
        } else {
            viewHolder.resourceName.setHasTag(false, "");
        }

        viewHolder.resourceName.setText(item.getEntityName());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are read when the event fires, so they may be set after rows are
                // bound.
                if (clickListener != null) clickListener.onItemClick(position, item);
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) longClickListener.dispatch(position, item);
                // True marks the long press as handled even with no handler, which keeps the click
                // listener from also firing.
                return true;
            }
        });
    }

    public void setClickListener(PositionConsumer<T> clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(PositionHandler<T> longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setShowTag(boolean showTag) {
        this.showTag = showTag;
    }
}
