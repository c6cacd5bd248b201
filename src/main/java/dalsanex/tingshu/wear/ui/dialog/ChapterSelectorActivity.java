package dalsanex.tingshu.wear.ui.dialog;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.BaseActivity;
import dalsanex.tingshu.wear.event.ChapterSelection;
import dalsanex.tingshu.wear.model.ChapterSelectItem;
import dalsanex.tingshu.wear.ui.adapter.SectionSelectorAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * Chooses a page of a book's chapters, in two columns, the page holding the current section marked.
 * Extras: "sections" the number of chapters, "sort" their order, "pos" the current section.
 */
public class ChapterSelectorActivity extends BaseActivity implements SectionSelectorAdapter.OnSectionClickListener {
    /**
     * The page size of the book chapter list.
     */
    private static final int SECTIONS_IN_PAGE = 50;

    @Override
    public int getLayoutId() {
        return R.layout.act_chapter_selector;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // Each missing extra reads as 0: no sections, sort 0, current section 0. Pages hold
        // SECTIONS_IN_PAGE chapters each.
        SectionSelectorAdapter adapter = new SectionSelectorAdapter(ChapterSelectItem.parseSections(
                intent.getIntExtra("sections", 0), SECTIONS_IN_PAGE, intent.getIntExtra("sort", 0)), this);
        adapter.selectPageForSection(intent.getIntExtra("pos", 0));
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSectionClick(int position, ChapterSelectItem item) {
        // The choice goes back through the EventBus, not as an activity result. Only subscribers
        // registered when it is posted receive it.
        EventBus.getDefault().post(new ChapterSelection(item));
        finish();
    }
}
