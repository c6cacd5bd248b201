/*
 * A list screen that loads the user's purchases in one request and opens a chapter screen when one
 * is tapped. Only load-more is switched off here, and fetchNextPage is empty, so every load goes
 * through requestData. requestData asks ServerApi with the fixed 0, 1 and 200 on the io scheduler
 * and gives the answer to a ListObserver on the main thread. An empty answer shows the no-data
 * picture and a message instead of rows.
 */
package dalsanex.tingshu.wear.ui.activity;

import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.PositionConsumer;
import dalsanex.tingshu.wear.base.recycler.FooterListAdapter;
import dalsanex.tingshu.wear.base.recycler.SimpleListRecyclerActivity;
import dalsanex.tingshu.wear.model.UserBuyInfo;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.ui.adapter.ResourceAdapter;
import dalsanex.tingshu.wear.ui.wight.uistate.ErrorState;
import dalsanex.tingshu.wear.utils.ActivityLauncher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import lib.uistate.core.UIState;

/**
 * The books and albums that the user bought, in one list; a tap opens the chapters.
 */
public class UserBuyActivity extends SimpleListRecyclerActivity<UserBuyInfo> implements PositionConsumer<UserBuyInfo> {

    @Override
    protected void initView() {
        super.initView();
        // With no paging, everything the list shows must come in the single request.
        setLoadMoreEnabled(false);
        setTitle(getString(R.string.user_buy_text));
    }

    @Override
    protected void requestData(boolean refresh) {
        addDisposable(ServerApi.fetchBuyBookList(0, 1, 200)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ListObserver(refresh, false)));
    }

    @Override
    protected void fetchNextPage() {
    }

    @Override
    protected FooterListAdapter<UserBuyInfo> createAdapter() {
        ResourceAdapter<UserBuyInfo> adapter = new ResourceAdapter<>();
        adapter.setClickListener(this);
        return adapter;
    }

    @Override
    protected UIState createEmptyState() {
        // Overrides the base class's empty state; the message tells the user that nothing has been
        // bought yet.
        return new ErrorState(R.drawable.pic_no_data, "您还没有购买的资源哦～");
    }

    @Override
    public void onItemClick(int position, UserBuyInfo item) {
        // isBook() picks the target: a book opens BookChapterListActivity and anything else opens
        // ProgramChapterListActivity, both with id and name.
        ActivityLauncher.startActivity(this, AbstractChapterListActivity.createBundle(item.id, item.name),
                item.isBook() ? BookChapterListActivity.class : ProgramChapterListActivity.class);
    }
}
