/*
 * Lays out the act_simple_list screen and wires its refresh layout, list and state views in
 * initView. It routes loadData to requestData and onLoadMore to fetchNextPage. A subclass
 * subscribes a ListObserver to each request; the observer fills the adapter and ends the refresh
 * or load-more through the base class.
 */
package dalsanex.tingshu.wear.base.recycler;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import dalsanex.tingshu.wear.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

/**
 * A titled list whose pages come from requestData and fetchNextPage, delivered to a ListObserver.
 */
public abstract class SimpleListRecyclerActivity<T> extends BaseRecyclerActivity<T> {
    private TextView titleView;

    protected abstract void requestData(boolean refresh);

    protected abstract void fetchNextPage();

    @Override
    public int getLayoutId() {
        return R.layout.act_simple_list;
    }

    @Override
    protected void initView() {
        super.initView();
        titleView = findViewById(R.id.tv_title);
        SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        setupRefreshLayout(refreshLayout);
        setupRecyclerView(recyclerView);
        setupStateView(refreshLayout);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The null check covers title changes that arrive before initView has found the title
        // view.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void loadData(boolean fromSwipe) {
        requestData(fromSwipe);
    }

    @Override
    protected void onLoadMore() {
        fetchNextPage();
    }

    /**
     * Puts a page into the list: in place of the items, or after them for a next page. A first load
     * shows the loading state until its answer.
     */
    public class ListObserver extends DisposableObserver<List<T>> {
        private final boolean refresh;
        private final boolean nextPage;

        public ListObserver(boolean refresh, boolean nextPage) {
            this.refresh = refresh;
            this.nextPage = nextPage;
        }

        @Override
        protected void onStart() {
            // Only a first load shows the loading state; a pull-to-refresh or a next page keeps
            // the current list visible while waiting.
            if (!refresh && !nextPage) {
                stateManager.showState("LOADING");
            }
        }

        @Override
        public void onNext(List<T> list) {
            if (nextPage) {
                adapter.addItems(list);
            } else {
                adapter.setItems(list);
            }
            // An empty page counts as the last one. A next page that comes back empty turns pull
            // up off; a first load with items keeps it on.
            showResult(!list.isEmpty(), nextPage);
        }

        @Override
        public void onError(Throwable e) {
            // Passing hasMore true keeps pull up available for a retry. The error state appears
            // only when nothing is listed, so a failed refresh or next page leaves the items
            // already shown.
            finishLoading(true, nextPage);
            if (adapter.getItems().isEmpty()) {
                stateManager.showState("ERROR");
            }
        }

        @Override
        public void onComplete() {
        }
    }
}
