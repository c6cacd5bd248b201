/*
 * Shows a list of chapters in a RecyclerView built on FooterListAdapter, which supplies item
 * lookup and hands row creation and binding to createItemViewHolder and bindItem. Each row shows
 * the chapter name, a pay-state icon, and a selected state driven by selectedId. Taps are
 * forwarded with the row position to a PositionConsumer set by setListener.
 */
package dalsanex.tingshu.wear.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.PositionConsumer;
import dalsanex.tingshu.wear.base.recycler.FooterListAdapter;
import dalsanex.tingshu.wear.model.BaseChapterItem;
import dalsanex.tingshu.wear.model.ChapterPlayItem;
import dalsanex.tingshu.wear.utils.BitFlags;

public class ChapterPlayAdapter<K extends BaseChapterItem> extends FooterListAdapter<ChapterPlayItem<K>> {
    /**
     * Id of the chapter whose name is drawn selected; bindItem compares it with item.data.getId().
     */
    private long selectedId;
    private PositionConsumer<ChapterPlayItem<K>> listener;

    public ChapterPlayAdapter(boolean hasFooter) {
        super(hasFooter);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createChapterViewHolder(parent, viewType);
    }

    public void setSelectedId(long id) {
        selectedId = id;
        // A full rebind is needed because both the previously selected row and the new one must
        // redraw.
        notifyDataSetChanged();
    }

    @Override
    protected void bindItem(final RecyclerView.ViewHolder holder, final int position) {
        final ChapterPlayViewHolder viewHolder = (ChapterPlayViewHolder) holder;
        final ChapterPlayItem<K> item = getItem(position);
        viewHolder.nameText.setText(item.data.name);
        // Free chapters hide the icon. For paid ones, the next line picks the VIP image when the
        // strategy carries any flag, and the pay image otherwise.
        viewHolder.payStateIcon.setVisibility(item.isFree() ? View.GONE : View.VISIBLE);
        viewHolder.payStateIcon.setImageResource(item.data != null && BitFlags.INSTANCE.hasAnyFlag(item.data.strategy) ? R.drawable.icon_vip_list : R.drawable.icon_pay_list);
        viewHolder.nameText.setSelected(selectedId == item.data.getId());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (listener != null) listener.onItemClick(position, item);
            }
        });
    }

    public void setListener(PositionConsumer<ChapterPlayItem<K>> listener) {
        this.listener = listener;
    }

    protected ChapterPlayViewHolder createChapterViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_list, parent, false);
        return new ChapterPlayViewHolder(view);
    }

    private static class ChapterPlayViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView payStateIcon;

        ChapterPlayViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_chapter_name);
            payStateIcon = (ImageView) itemView.findViewById(R.id.iv_pay_state);
        }
    }
}
