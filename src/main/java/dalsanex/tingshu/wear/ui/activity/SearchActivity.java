/*
 * A list screen that runs one search when the button is pressed and opens a chapter screen when a
 * result is tapped. The button trims the field text into keyword and calls requestData.
 * requestData sends one request to ServerApi on the io scheduler and hands the answer to a
 * ListObserver on the main thread. The adapter sends taps back to onItemClick through the
 * PositionConsumer interface.
 */
package dalsanex.tingshu.wear.ui.activity;

import android.view.View;
import android.widget.EditText;

import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.PositionConsumer;
import dalsanex.tingshu.wear.base.recycler.FooterListAdapter;
import dalsanex.tingshu.wear.base.recycler.SimpleListRecyclerActivity;
import dalsanex.tingshu.wear.model.SearchItem;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.ui.adapter.ResourceAdapter;
import dalsanex.tingshu.wear.utils.ActivityLauncher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Searches books and albums for a keyword; a tap on a result opens its chapters.
 */
public class SearchActivity extends SimpleListRecyclerActivity<SearchItem> implements PositionConsumer<SearchItem> {
    private EditText keywordView;
    /**
     * Starts empty, so requestData does nothing until the button sets a keyword; an entry of only
     * spaces trims to empty and is ignored too.
     */
    private String keyword = "";

    @Override
    public int getLayoutId() {
        return R.layout.act_search;
    }

    @Override
    protected void initView() {
        super.initView();
        // Refresh and load-more are both off, so the button is the only way to start a search.
        setRefreshEnabled(false);
        setLoadMoreEnabled(false);
        keywordView = findViewById(R.id.et_keyword);
        findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = keywordView.getText().toString().trim();
                requestData(false);
            }
        });
    }

    /**
     * Nothing is searched before a keyword is given.
     */
    @Override
    protected void requestData(boolean refresh) {
        if (keyword.isEmpty()) {
            return;
        }
        // Every search sends the same fixed 0, 1 and 50, and only the keyword changes; the answer
        // always reaches ListObserver on the main thread.
        addDisposable(ServerApi.searchItems(0, keyword, 1, 50)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ListObserver(refresh, false)));
    }

    /**
     * Load-more is disabled in initView and this does nothing, so the list holds only the answer
     * from requestData.
     */
    @Override
    protected void fetchNextPage() {
    }

    @Override
    protected FooterListAdapter<SearchItem> createAdapter() {
        ResourceAdapter<SearchItem> adapter = new ResourceAdapter<>();
        adapter.setClickListener(this);
        return adapter;
    }

    @Override
    public void onItemClick(int position, SearchItem item) {
        // isBook() picks the target: a book opens BookChapterListActivity and anything else opens
        // ProgramChapterListActivity, both with the same bundle of id and name.
        ActivityLauncher.startActivity(this, AbstractChapterListActivity.createBundle(item.id, item.name),
                item.isBook() ? BookChapterListActivity.class : ProgramChapterListActivity.class);
    }
}
