/*
 * Shows one list of recommended albums linked to the album whose id and name come in the launch
 * extras; tapping an entry opens that entry's chapter list. initData reads the extras, sets the
 * title and turns off refresh and load-more before handing over to the base class. requestData
 * sends one request whose result goes to the base class's ListObserver, so fetchNextPage has
 * nothing to do.
 */
package dalsanex.tingshu.wear.ui.activity;

import android.os.Bundle;

import dalsanex.tingshu.wear.base.PositionConsumer;
import dalsanex.tingshu.wear.base.recycler.FooterListAdapter;
import dalsanex.tingshu.wear.base.recycler.SimpleListRecyclerActivity;
import dalsanex.tingshu.wear.model.AblumnRecommItem;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.ui.adapter.ResourceAdapter;
import dalsanex.tingshu.wear.utils.ActivityLauncher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import lib.uistate.core.UIState;

public class AblumnsRecommListActivity extends SimpleListRecyclerActivity<AblumnRecommItem>
    implements PositionConsumer<AblumnRecommItem> {
  private long albumId;
  private String albumName;


  /**
   * Builds the extras that initData reads, so the "id" and "name" keys must match on both sides.
   */
  public static Bundle createBundle(long id, String name) {
    Bundle bundle = new Bundle();
    bundle.putLong("id", id);
    bundle.putString("name", name);
    return bundle;
  }

  @Override
  public void onItemClick(int position, AblumnRecommItem item) {
    // Opens ProgramChapterListActivity with the shared chapter-list bundle, keyed by the tapped
    // item's id and entity name.
    ActivityLauncher.startActivity(this, AbstractChapterListActivity.createBundle(item.id, item.getEntityName()), ProgramChapterListActivity.class);
  }

  @Override
  protected void initData() {
    setLoadMoreEnabled(false);
    setRefreshEnabled(false);

    // Without extras, albumId stays 0 and albumName stays null, and that null is then passed to
    // setTitle.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      albumId = bundle.getLong("id", 0);
      albumName = bundle.getString("name", "");
    }
    setTitle(albumName);
    super.initData();
  }

  @Override
  protected void requestData(boolean refresh) {
    // Only albumId changes between calls. The request runs on the IO scheduler and delivers on the
    // main thread.
    addDisposable(ServerApi.fetchRecommendAlbumns(273, "H", 0L, 200, 4, false, albumId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(new ListObserver(refresh, false)));

  }

  @Override
  protected UIState createEmptyState() {
    return super.createEmptyState();
  }

  /**
   * Left empty because initData turns off load-more.
   */
  @Override
  protected void fetchNextPage() {

  }

  @Override
  protected FooterListAdapter<AblumnRecommItem> createAdapter() {
    ResourceAdapter<AblumnRecommItem> adapter = new ResourceAdapter<>(false);
    // Registering this activity as the click listener is what routes taps to onItemClick.
    adapter.setClickListener(this);
    return adapter;
  }

}
