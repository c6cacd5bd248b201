/*
 * Displays chapter page ranges as a two-column grid of selectable cells. Each ChapterSelectItem
 * becomes one cell labelled with its start and end section. The cell whose pageNum equals
 * currentPage is drawn selected, with its selection icon visible. selectPageForSection sets
 * currentPage from a section number, and taps are reported through OnSectionClickListener with the
 * position and item.
 */
package dalsanex.tingshu.wear.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.model.ChapterSelectItem;
import dalsanex.tingshu.wear.utils.DeviceUtils;

import java.util.List;

public class SectionSelectorAdapter extends RecyclerView.Adapter {
    protected OnSectionClickListener listener;
    private List<ChapterSelectItem> sections;
    /**
     * Page of the range drawn selected; it starts at 1 until selectPageForSection or a subclass
     * changes it.
     */
    protected int currentPage = 1;

    public SectionSelectorAdapter(List<ChapterSelectItem> sections, OnSectionClickListener listener) {
        this.sections = sections;
        this.listener = listener;
    }

    public SectionViewHolder createSectionViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_selector, parent, false);
        return new SectionViewHolder(view);
    }

    public void selectPageForSection(int currentSection) {
        // Ranges may run in either direction. With start 1 and end 50, section 30 matches. With
        // start 100 and end 51, section 60 matches because 51 <= 60 <= 100. When start equals end,
        // the second branch runs and matches only that section. The loop does not stop at a match,
        // so the last matching item wins. Nothing is notified, so cells show the new page only
        // after they are rebound.
        for (ChapterSelectItem item : sections) {
            if (item.endSection > item.startSection) {
                if (item.endSection >= currentSection && item.startSection <= currentSection) {
                    this.currentPage = item.pageNum;
                }
            } else {
                if (item.endSection <= currentSection && item.startSection >= currentSection) {
                    this.currentPage = item.pageNum;
                }
            }
        }
    }

    public void bindViewHolder(final SectionViewHolder holder, final int position) {
        final ChapterSelectItem item = sections.get(position);

        // A single-section range shows one number instead of a range like 5-5.
        if (item.startSection != item.endSection) {
            String sectionText = String.format("%d-%d", item.startSection, item.endSection);
            holder.label.setText(sectionText);
        } else {
            holder.label.setText(String.valueOf(item.startSection));
        }

        holder.itemView.setSelected(this.currentPage == item.pageNum);
        holder.label.setSelected(this.currentPage == item.pageNum);

        holder.selectedIcon.setVisibility(this.currentPage == item.pageNum ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSectionClick(position, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return sections == null ? 0 : sections.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SectionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSectionViewHolder(parent, viewType);
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView selectedIcon;

        SectionViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.tv_section);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_select);

            // The width is fixed once, when the holder is created, so every cell gets the same
            // width.
            adjustItemWidth(itemView);
        }

        private void adjustItemWidth(View itemView) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();

            Context context = itemView.getContext();
            int paddingSize = context.getResources().getDimensionPixelSize(R.dimen.padding) * 2;
            int columnSpace = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
            // Two columns fill the screen width minus padding on both sides and one dp_10 gap. For
            // example, a 320 px screen with 10 px padding and a 10 px gap gives (320 - 20 - 10) /
            // 2 = 145 px.
            layoutParams.width = (DeviceUtils.getScreenWidth(context) - paddingSize - columnSpace) / 2;
            itemView.setLayoutParams(layoutParams);
        }
    }

    public interface OnSectionClickListener {
        void onSectionClick(int position, ChapterSelectItem item);
    }
}
