/*
 * Lists listen-history records from ListenRecordTable in a RecyclerView adapter that can carry a
 * footer. Each row shows the resource name and an optional tag label. It also shows a summary line
 * that joins a relative time, the last listened position with its unit, and the formatted play
 * position. Clicks go to a PositionConsumer and long presses to a PositionHandler; both are
 * optional and are looked up when the event fires.
 */
package dalsanex.tingshu.wear.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalsanex.tingshu.mediaplayer.PlayerServiceManager;
import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.PositionConsumer;
import dalsanex.tingshu.wear.base.PositionHandler;
import dalsanex.tingshu.wear.base.recycler.FooterListAdapter;
import dalsanex.tingshu.wear.db.entity.ListenRecordTable;
import dalsanex.tingshu.wear.model.TagInfo;
import dalsanex.tingshu.wear.utils.DateUtils;
import dalsanex.tingshu.wear.utils.TagUtils;
import dalsanex.tingshu.wear.utils.TimeUtils;

public class ListenRecordAdapter extends FooterListAdapter<ListenRecordTable> {
    private PositionConsumer<ListenRecordTable> clickListener;
    private PositionHandler<ListenRecordTable> longClickListener;

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listen_record_list, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position) {
        final RecordViewHolder viewHolder = (RecordViewHolder) holder;
        final ListenRecordTable item = getItem(position);

        Context context = viewHolder.itemView.getContext();
        viewHolder.nameText.setText(item.name);

        // Only the first tag matching TagUtils.typesC is shown; with no match the tag view is
        // hidden.
        final TagInfo tagInfo = TagUtils.findFirstTagByType(TagUtils.typesC, item.getTags());
        int rightPadding = 0;
        if (tagInfo != null) {
            rightPadding = viewHolder.itemView.getResources().getDimensionPixelSize(R.dimen.dp_30);
            viewHolder.tagText.setVisibility(View.VISIBLE);
            viewHolder.tagText.setText(tagInfo.name);
        } else {
            viewHolder.tagText.setVisibility(View.GONE);
        }
        // With a tag, the name gets dp_30 of right padding beside the label. Otherwise the padding
        // is reset to 0, because a recycled holder keeps the padding from its previous item.
        viewHolder.nameText.setPadding(0, 0, rightPadding, 0);

        // The unit text placed after listpos depends on whether the record is a book.
        String unit = item.isBook() ? "集" : "期";

        String date = "";
        // If item.date does not parse as yyyy-MM-dd HH:mm:ss, the exception is printed and date
        // stays empty, so the line starts directly with the read_pos text.
        try {
            date = TimeUtils.formatRelativeTime(context, DateUtils.parseDate(item.date, "yyyy-MM-dd HH:mm:ss"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built by plain concatenation: relative time, the read_pos string, listpos, the unit,
        // then the play position formatted by PlayerServiceManager.formatDuration.
        String recordTemplate = date + context.getString(R.string.read_pos) + item.listpos + unit + PlayerServiceManager.formatDuration(context, item.playpos);
        viewHolder.recordText.setText(recordTemplate);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onItemClick(position, item);
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) longClickListener.dispatch(position, item);
                // Returning true consumes the long press even when no handler is set, so the
                // normal click listener does not also fire.
                return true;
            }
        });
    }

    public void setClickListener(PositionConsumer<ListenRecordTable> clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(PositionHandler<ListenRecordTable> longClickListener) {
        this.longClickListener = longClickListener;
    }

    private class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView tagText;
        TextView recordText;

        RecordViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_resource_name);
            tagText = (TextView) itemView.findViewById(R.id.tv_tag);
            recordText = (TextView) itemView.findViewById(R.id.tv_record);
        }
    }
}
