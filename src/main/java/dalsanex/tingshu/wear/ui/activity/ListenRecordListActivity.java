/*
 * Lists the user's recently played items, from the server when logged in and from the local
 * database otherwise. requestData sets each record's isLocal flag to match its source, and
 * removeRecord later reads that flag to choose a database delete or a server call. dispatch
 * confirms deletion through a dialog first. A tap builds PlayerParams from the record and opens
 * MainActivity so playback resumes at the stored chapter and position. The whole list loads at
 * once, so paging is turned off.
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
import dalsanex.tingshu.wear.db.entity.ListenRecordTable;
import dalsanex.tingshu.wear.model.PlayerParams;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.ui.adapter.ListenRecordAdapter;
import dalsanex.tingshu.wear.ui.dialog.DeletedDialog;
import dalsanex.tingshu.wear.ui.wight.uistate.ErrorState;
import dalsanex.tingshu.wear.utils.AccountUtils;
import dalsanex.tingshu.wear.utils.ActivityLauncher;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ListenRecordListActivity extends SimpleListRecyclerActivity<ListenRecordTable> implements PositionConsumer<ListenRecordTable>, PositionHandler<ListenRecordTable> {

    @Override
    protected void initView() {
        super.initView();
        // Both sources return the full list in one emission, which is why fetchNextPage is empty.
        setLoadMoreEnabled(false);
        setTitle(getString(R.string.user_recent_text));
    }

    @Override
    protected void fetchNextPage() {

    }

    @Override
    public void dispatch(final int position, final ListenRecordTable record) {
        // Position and record are captured here and used only after the user confirms in the
        // dialog.
        new DeletedDialog(this).setListener(new DeletedDialog.DeleteListener() {
            @Override
            public void onDelete(Dialog dialog) {
                dialog.dismiss();
                removeRecord(position, record);
            }
        }).show();
    }

    private void removeRecord(int position, ListenRecordTable record) {
        // isLocal was set by requestData according to where the record came from.
        if (record.isLocal) {
            AppDatabase.getInstance(MainApplication.getInstance()).getListenRecordDao().delete(record);
            ToastUtil.showToast(this, getString(R.string.tips_del_succeed));
            adapter.removeItem(position);
        } else {
            removeRemoteRecord(position, record);
        }
    }

    /**
     * The record is sent to the server as a one-element list. On success only the list row is
     * removed; unlike the local path, no database row is deleted here.
     */
    private void removeRemoteRecord(final int position, ListenRecordTable record) {
        List<ListenRecordTable> list = new ArrayList<>();
        list.add(record);
        addDisposable(ServerApi
                .addRecentListen(list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult>() {
                    @Override
                    public void accept(DataResult dataResult) throws Exception {
                        ToastUtil.showToast(ListenRecordListActivity.this, getString(R.string.tips_del_succeed));
                        adapter.removeItem(position);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.showToast(ListenRecordListActivity.this, getString(R.string.tips_del_error));
                    }
                }));
    }

    @Override
    protected void requestData(final boolean isPullRefresh) {
        // 如果已经登录, 则获取远程的数据
        if (AccountUtils.isLoggedIn()) {
            // The request is made with the fixed argument 101. Each returned record is marked
            // non-local so that a later delete takes the server path.
            addDisposable(ServerApi.fetchRecentListenBooks(101)
                    .map(new Function<List<ListenRecordTable>, List<ListenRecordTable>>() {
                        @Override
                        public List<ListenRecordTable> apply(List<ListenRecordTable> records) throws Exception {
                            for (ListenRecordTable record : records) {
                                record.isLocal = false;
                            }
                            return records;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ListObserver(false, false)));
        } else {
            // Logged out, all stored records are read on the io thread and marked local before
            // reaching the list.
            addDisposable(
                    Observable.create(new ObservableOnSubscribe<List<ListenRecordTable>>() {
                        @Override
                        public void subscribe(ObservableEmitter<List<ListenRecordTable>> e) throws Exception {
                            e.onNext(AppDatabase.getInstance(MainApplication.getInstance()).getListenRecordDao().getAll());
                            e.onComplete();
                        }
                    })
                            .map(new Function<List<ListenRecordTable>, List<ListenRecordTable>>() {
                                @Override
                                public List<ListenRecordTable> apply(List<ListenRecordTable> records) throws Exception {
                                    for (ListenRecordTable record : records) {
                                        record.isLocal = true;
                                    }
                                    return records;
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new ListObserver(false, false)));
        }
    }

    @Override
    protected FooterListAdapter<ListenRecordTable> createAdapter() {
        ListenRecordAdapter adapter = new ListenRecordAdapter();
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);

        return adapter;
    }

    @Override
    protected state.manager.core.BaseState createEmptyState() {
        return new ErrorState(R.drawable.pic_no_play, "您还没有收听的资源哦～");
    }

    @Override
    public void onItemClick(int position, ListenRecordTable item) {
        // Books map to type 0 and everything else to 1, the same codes ProgramChapterListActivity
        // uses for programs (1).
        int entityType = 1;
        if(item.isBook()) {
            entityType = 0;
        }
        // The chapter name is left empty; sonId becomes the chapter id and playpos the resume
        // position. The true flag is stored as "isFromRecent". If MainActivity gets this through
        // onNewIntent, the params go straight to the existing player fragment; otherwise the new
        // player fragment receives them as its arguments.
        ActivityLauncher.startActivity(this,
                MainActivity.buildArguments(new PlayerParams.Builder()
                        .setEntityType(entityType)
                        .setEntityId(item.bookId)
                        .setEntityName(item.name)
                        .setChapterName("")
                        .setPageNum(item.pageNum)
                        .setChapterId(item.sonId)
                        .setPlayPos(item.playpos)
                        .build(), true), MainActivity.class);
    }
}
