package dalsanex.tingshu.wear.ui.activity;

import android.view.View;

import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.CustomThrowable;
import dalsanex.tingshu.wear.model.ChapterPlayItem;
import dalsanex.tingshu.wear.model.ProgramChapterItem;
import dalsanex.tingshu.wear.model.ProgramDetail;
import dalsanex.tingshu.wear.model.ProgramDetailPage;
import dalsanex.tingshu.wear.server.ServerApi;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgramChapterListActivity extends AbstractChapterListActivity<ProgramChapterItem> {
    /**
     * Set inside loadData's flatMap; read again in the success callback for the initial icon.
     */
    private ProgramDetail albumDetail;
    /**
     * 0 or 1, first taken from the album detail and then flipped by toggleSortOrder.
     */
    private int sortOrder;

    /**
     * Every item gets entity type 1 and page 1, because programs are loaded as one unpaged list.
     */
    private ChapterPlayItem<ProgramChapterItem> toPlayItem(ProgramChapterItem chapter) {
        ChapterPlayItem<ProgramChapterItem> item = new ChapterPlayItem<>();
        item.entityId = entityId;
        item.entityName = entityName;
        item.entityType = 1;
        item.data = chapter;
        item.pageNum = 1;
        return item;
    }

    private void updateSortIcon(int sortOrder) {
        sortButton.setVisibility(View.VISIBLE);
        // Order 0 shows the inverted icon and order 1 the positive one, so the icon always
        // reflects the current order.
        sortButton.setImageResource(sortOrder == 0 ? R.drawable.icon_inverted_nevbar : R.drawable.icon_positive_nevbar);
    }

    /**
     * Does nothing before an adapter exists. Otherwise it flips 0 to 1 or 1 to 0 and reverses the
     * current items in place, so no server call is made.
     */
    private void toggleSortOrder() {
        if(adapter == null) {
            return;
        }
        sortOrder = sortOrder == 0 ? 1 : 0;
        Collections.reverse(adapter.getItems());
        adapter.notifyDataSetChanged();
        updateSortIcon(sortOrder);
    }

    @Override
    protected void initView() {
        super.initView();
        setLoadMoreEnabled(false);
        // Refresh and paging are off because loadData always fetches the whole album.
        setRefreshEnabled(false);
        sectionButton.setVisibility(View.GONE);
        // Kept hidden until a successful load calls updateSortIcon, which makes it visible.
        sortButton.setVisibility(View.GONE);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSortOrder();
            }
        });
    }

    @Override
    protected void onLoadMore() {
    }

    @Override
    public int getEntityType() {
        return 1;
    }

    @Override
    protected void loadData(boolean isPullRefresh) {
        // The loading state stays until one of the callbacks clears it.
        stateManager.showState("LOADING");
        // The detail request, with the fixed argument 257, must finish first because its sort
        // value chooses the order of the audio request (argument 273).
        addDisposable(ServerApi.fetchAlbumnDetail(257, entityId)
                .flatMap(new Function<ProgramDetailPage, ObservableSource<List<ProgramChapterItem>>>() {
                    @Override
                    public ObservableSource<List<ProgramChapterItem>> apply(ProgramDetailPage page) throws Exception {
                        albumDetail = page.ablumn;
                        sortOrder = albumDetail.sort;
                        return ServerApi.fetchAlbumnAudios(273, entityId, sortOrder);
                    }
                })
                .map(new Function<List<ProgramChapterItem>, List<ChapterPlayItem<ProgramChapterItem>>>() {
                    @Override
                    public List<ChapterPlayItem<ProgramChapterItem>> apply(List<ProgramChapterItem> data) throws Exception {
                        List<ChapterPlayItem<ProgramChapterItem>> list = new ArrayList<>();
                        for(ProgramChapterItem item : data) {
                            list.add(toPlayItem(item));
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ChapterPlayItem<ProgramChapterItem>>>() {
                    @Override
                    public void accept(List<ChapterPlayItem<ProgramChapterItem>> data) throws Exception {
                        stateManager.clearState();
                        menuLayout.setVisibility(View.VISIBLE);
                        // albumDetail.sort equals sortOrder at this point, because each load
                        // resets sortOrder from the same detail.
                        updateSortIcon(albumDetail.sort);
                        adapter.setItems(data);
                        syncWithPlayer();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        menuLayout.setVisibility(View.GONE);
                        stateManager.clearState();
                        if(throwable instanceof CustomThrowable) {
                            CustomThrowable customThrowable = (CustomThrowable) throwable;
                            if(customThrowable.status == 1 || customThrowable.status == 20) {
                                stateManager.showState("OFFLINE");
                            } else if(customThrowable.status == 7001) {
                                stateManager.showState("COPYRIGHT");
                            } else {
                                stateManager.showState("ERROR");
                            }
                        } else {
                            stateManager.showState("ERROR");
                        }
                    }
                }));
    }
}
