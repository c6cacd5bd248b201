/*
 * Base for list screens: a subclass builds the adapter and supplies loadData and onLoadMore, then
 * reports each answer through finishLoading or showResult. Those two methods use the refresh
 * layout, adapter and state manager, so setupRefreshLayout, setupRecyclerView and setupStateView
 * must run first. BaseActivity runs initView before initData, and initData makes the first load,
 * so initView is where the setup calls fit.
 */
package dalsanex.tingshu.wear.base.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.BaseActivity;
import dalsanex.tingshu.wear.ui.wight.uistate.ErrorState;
import dalsanex.tingshu.wear.ui.wight.uistate.LoadingState;
import dalsanex.tingshu.wear.ui.wight.uistate.TextEmptyState;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import lib.uistate.core.UIState;
import lib.uistate.core.UIStateManager;

/**
 * A screen with a list in a refresh layout and state views over it. A pull down calls
 * loadData(true), a pull up at the end onLoadMore(); initData makes the first loadData(false).
 */
public abstract class BaseRecyclerActivity<T> extends BaseActivity {
    protected FooterListAdapter<T> adapter;
    protected UIStateManager stateManager;
    private SmartRefreshLayout refreshLayout;
    /**
     * Records whether the subclass wants paging at all. finishLoading ANDs it with each page's
     * hasMore, so a screen that turned paging off never gets pull up back from a full page.
     */
    private boolean loadMoreEnabled = true;

    protected abstract FooterListAdapter<T> createAdapter();

    protected abstract void loadData(boolean fromSwipe);

    protected abstract void onLoadMore();

    protected void setupRefreshLayout(SmartRefreshLayout layout) {
        refreshLayout = layout;
        layout.setOnRefreshListener(new SmartRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SmartRefreshLayout layout) {
                loadData(true);
            }
        });
        layout.setOnLoadMoreListener(new SmartRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(SmartRefreshLayout layout) {
                BaseRecyclerActivity.this.onLoadMore();
            }
        });
    }

    protected void setupRecyclerView(RecyclerView recyclerView) {
        adapter = createAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The states are keyed by the strings LOADING, EMPTY and ERROR, which showResult and the
     * subclasses pass to showState. The manager is attached to the given content view, which it
     * shows or covers.
     */
    protected void setupStateView(View content) {
        stateManager = new UIStateManager.Builder()
                .addState("LOADING", new LoadingState())
                .addState("EMPTY", createEmptyState())
                .addState("ERROR", createErrorState())
                .build();
        stateManager.attach(content);
    }

    protected UIState createEmptyState() {
        return new TextEmptyState(getString(R.string.tips_no_data));
    }

    protected UIState createErrorState() {
        return new ErrorState(R.drawable.pic_no_data, getString(R.string.tips_net_error));
    }

    protected void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnableRefresh(enabled);
    }

    protected void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        refreshLayout.setEnableLoadMore(enabled);
    }

    /**
     * Ends the refresh, or the load-more when loadMore is true; a pull up stays possible only while
     * hasMore.
     */
    protected void finishLoading(boolean hasMore, boolean loadMore) {
        if (loadMore) {
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishRefresh();
        }
        // Example: with loadMoreEnabled true, a page that came back empty gives hasMore false, so
        // pull up stays off until a later answer reports more.
        refreshLayout.setEnableLoadMore(loadMoreEnabled && hasMore);
    }

    /**
     * finishLoading, then the list, or the empty state when it has no items.
     */
    protected void showResult(boolean hasMore, boolean loadMore) {
        finishLoading(hasMore, loadMore);
        // Checks the whole adapter, not just the last page, so an empty next page after earlier
        // items still shows the list.
        if (adapter.getItems().isEmpty()) {
            stateManager.showState("EMPTY");
        } else {
            stateManager.showContent();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        loadData(false);
    }
}
