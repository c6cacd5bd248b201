/*
 * Shows the user's favorites as a list, taken from the server when logged in and from the local
 * database otherwise. requestData picks the source and hands the rows to the base class's
 * ListObserver. The remote path also writes the fetched rows into the local database and records
 * the sync time. dispatch opens a confirmation dialog, and removeCollect then deletes the row
 * locally or through the server, depending on whether it is a local row. The whole list arrives in
 * one load, so paging is turned off.
 */
package dalsanex.tingshu.wear.ui.activity;

import android.app.Dialog;

import dalsanex.tingshu.toast.ToastUtil;
import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.DataResult;
import dalsanex.tingshu.wear.base.PositionConsumer;
import dalsanex.tingshu.wear.base.PositionHandler;
import dalsanex.tingshu.wear.base.recycler.FooterListAdapter;
import dalsanex.tingshu.wear.base.recycler.SimpleListRecyclerActivity;
import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.db.entity.CollectTable;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.ui.adapter.ResourceAdapter;
import dalsanex.tingshu.wear.ui.dialog.DeletedDialog;
import dalsanex.tingshu.wear.ui.wight.uistate.ErrorState;
import dalsanex.tingshu.wear.utils.AccountUtils;
import dalsanex.tingshu.wear.utils.ActivityLauncher;
import dalsanex.tingshu.wear.utils.PreferenceHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CollectListActivity extends SimpleListRecyclerActivity<CollectTable> implements PositionConsumer<CollectTable>, PositionHandler<CollectTable> {

    @Override
    public void onItemClick(int position, CollectTable collectTable) {
        // Books open the book chapter list and everything else opens the program chapter list,
        // both with the entity id and name as arguments.
        ActivityLauncher.startActivity(this,
                AbstractChapterListActivity.createBundle(collectTable.entityId, collectTable.name),
                collectTable.isBook() ? BookChapterListActivity.class : ProgramChapterListActivity.class);
    }

    @Override
    protected void initView() {
        super.initView();
        // Each source returns the full list in one emission, so there is no next page to fetch;
        // this is why fetchNextPage is empty.
        setLoadMoreEnabled(false);
        setTitle(getString(R.string.user_collect_text));
    }

    @Override
    protected void fetchNextPage() {

    }

    @Override
    public void dispatch(final int position, final CollectTable collectTable) {
        // Nothing is deleted until the user confirms in the dialog; position and row are captured
        // now and used after confirmation.
        new DeletedDialog(this).setListener(new DeletedDialog.DeleteListener() {
            @Override
            public void onDelete(Dialog dialog) {
                dialog.dismiss();
                removeCollect(position, collectTable);
            }
        }).show();
    }

    /**
     * Local rows are deleted from the database straight away. Server-side favorites need a remote
     * call, and the row is removed from the list and from the database only if that call succeeds.
     */
    private void removeCollect(int position, CollectTable collectTable) {
        if (collectTable.isLocal()) {
            // The DAO delete runs on the calling thread, which is the dialog callback's thread,
            // not a background scheduler.
            AppDatabase.getInstance(MainApplication.getInstance()).getCollectDao().delete(collectTable);
            ToastUtil.showToast(this, getString(R.string.tips_del_succeed));
            adapter.removeItem(position);
        } else {
            removeRemoteCollect(position, collectTable);
        }
    }

    private void removeRemoteCollect(final int position, final CollectTable collectTable) {
        // The second argument is 3 for books and 2 otherwise; 1 is passed as is. addDisposable
        // registers the subscription with the base class.
        addDisposable(ServerApi
                .addCollectAction(collectTable.entityId, collectTable.isBook() ? 3 : 2, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult>() {
                    @Override
                    public void accept(DataResult dataResult) throws Exception {
                        ToastUtil.showToast(CollectListActivity.this, getString(R.string.tips_del_succeed));
                        // The list row is removed before the database row, both on the main thread
                        // after the server call succeeds.
                        adapter.removeItem(position);
                        AppDatabase.getInstance(MainApplication.getInstance()).getCollectDao().delete(collectTable);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure only a toast is shown; the list and the database keep the
                        // row.
                        ToastUtil.showToast(CollectListActivity.this, getString(R.string.tips_del_error));
                    }
                }));
    }

    @Override
    protected void requestData(final boolean isPullRefresh) {
        // 如果已经登录, 则获取远程的数据
        if (AccountUtils.isLoggedIn()) {
            // The folder id comes from the stored user; 0 and "H" are passed to the request
            // unchanged.
            addDisposable(ServerApi.fetchFolderEntities(AccountUtils.getUser().getFolderId(), 0, "H")
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Consumer<List<CollectTable>>() {
                        @Override
                        public void accept(List<CollectTable> collectTables) throws Exception {
                            // Fetched rows are marked non-local so a later delete goes through the
                            // server. Type 3 is stored as 0 and any other type as 1, so a server
                            // row of type 3 becomes type 0.
                            for (CollectTable collectTable : collectTables) {
                                collectTable.local = 0;
                                collectTable.entityType = collectTable.entityType == 3 ? 0 : 1;
                            }

                            // This runs on the io scheduler before the list reaches the main
                            // thread, so the database and the "sync_collect_time" preference are
                            // updated even if the activity only then shows the list.
                            AppDatabase.getInstance(MainApplication.getInstance()).getCollectDao().insertAll(collectTables);
                            PreferenceHelper.getInstance(MainApplication.getInstance())
                                    .putLong("sync_collect_time", System.currentTimeMillis());
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ListObserver(isPullRefresh, false)));
        } else {
            // Logged out, all stored rows are read on the io thread and emitted as one list, then
            // the stream completes.
            addDisposable(Observable.create(new ObservableOnSubscribe<List<CollectTable>>() {
                @Override
                public void subscribe(ObservableEmitter<List<CollectTable>> e) throws Exception {
                    e.onNext(AppDatabase.getInstance(MainApplication.getInstance()).getCollectDao().getAll());
                    e.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ListObserver(false, false)));
        }
    }

    @Override
    protected FooterListAdapter<CollectTable> createAdapter() {
        ResourceAdapter<CollectTable> adapter = new ResourceAdapter<>();
        adapter.setShowTag(true);
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);

        return adapter;
    }

    @Override
    protected state.manager.core.BaseState createEmptyState() {
        // Shown by the base class when the loaded list is empty.
        return new ErrorState(R.drawable.pic_no_data, "您还没有收藏的资源哦～");
    }
}
