/*
 * Reads the category id and title from the extras that createArguments writes, turns paging off,
 * and loads the whole list in one request. Each answer goes through ListObserver as a first page.
 * A tap on a row opens the book or program chapter list.
 */
package dalsanex.tingshu.wear.ui.activity;

import android.os.Bundle;

import dalsanex.tingshu.wear.base.PositionConsumer;
import dalsanex.tingshu.wear.base.recycler.FooterListAdapter;
import dalsanex.tingshu.wear.base.recycler.SimpleListRecyclerActivity;
import dalsanex.tingshu.wear.model.RecommInfo.ClassifyItem;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.ui.adapter.ResourceAdapter;
import dalsanex.tingshu.wear.utils.ActivityLauncher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The recommended books of a category, or of the recommend entry for id -1, in one list; a tap
 * opens the chapters.
 */
public class RecommListActivity extends SimpleListRecyclerActivity<ClassifyItem> implements PositionConsumer<ClassifyItem> {
    private long typeId;

    /**
     * The keys id and name must match the ones initView reads.
     */
    public static Bundle createArguments(long id, String name) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        bundle.putString("name", name);
        return bundle;
    }

    @Override
    protected void initView() {
        super.initView();
        // The whole list comes in one request, so pull up is turned off for good. finishLoading
        // never re-enables it while loadMoreEnabled is false.
        setLoadMoreEnabled(false);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, typeId stays 0 and the title is left unchanged.
            typeId = bundle.getLong("id", 0);
            setTitle(bundle.getString("name", ""));
        }
    }

    @Override
    protected void requestData(boolean refresh) {
        // The request runs on the io scheduler and answers on the main thread, where ListObserver
        // touches views. Its disposable is disposed together with the activity.
        addDisposable(ServerApi.fetchRecommendTypes(273, 3, typeId, 200)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ListObserver(refresh, false)));
    }

    @Override
    protected void fetchNextPage() {
    }

    @Override
    protected FooterListAdapter<ClassifyItem> createAdapter() {
        ResourceAdapter<ClassifyItem> adapter = new ResourceAdapter<>();
        adapter.setClickListener(this);
        return adapter;
    }

    @Override
    public void onItemClick(int position, ClassifyItem item) {
        // The item's url holds the entity id.
        ActivityLauncher.startActivity(this, AbstractChapterListActivity.createBundle(item.getUrl(), item.getEntityName()),
                item.isBook() ? BookChapterListActivity.class : ProgramChapterListActivity.class);
    }
}
