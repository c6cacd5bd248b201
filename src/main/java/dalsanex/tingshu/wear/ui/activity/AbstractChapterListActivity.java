/*
 * Shared screen for one entity's chapters. Subclasses supply getEntityType and the page loading.
 * initView binds the views and builds the refresh layout, the list and a state manager with five
 * named states, then reads the entity id and name from the extras. initData registers a playback
 * broadcast receiver and an EventBus subscription, and onDestroy removes both. The chapter
 * currently playing is highlighted when it belongs to this entity. A purchase-success event
 * fetches prices again and rewrites every loaded item's buy and payType flags. A tap either starts
 * a purchase or launches MainActivity with player params and closes this screen.
 */
package dalsanex.tingshu.wear.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dalsanex.tingshu.mediaplayer.PlayerServiceManager;
import dalsanex.tingshu.mediaplayer.base.MusicItem;
import dalsanex.tingshu.mediaplayer.base.PlaybackIntents;
import dalsanex.tingshu.mediaplayer.callback.PlayerController;
import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.PositionConsumer;
import dalsanex.tingshu.wear.base.recycler.BaseRecyclerActivity;
import dalsanex.tingshu.wear.base.recycler.FooterListAdapter;
import dalsanex.tingshu.wear.event.BuySucceedEvent;
import dalsanex.tingshu.wear.model.BaseChapterItem;
import dalsanex.tingshu.wear.model.ChapterPlayItem;
import dalsanex.tingshu.wear.model.EntityPrice;
import dalsanex.tingshu.wear.model.PlayerParams;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.ui.adapter.ChapterPlayAdapter;
import dalsanex.tingshu.wear.ui.wight.uistate.ErrorState;
import dalsanex.tingshu.wear.ui.wight.uistate.LoadingState;
import dalsanex.tingshu.wear.utils.AccountUtils;
import dalsanex.tingshu.wear.utils.ActivityLauncher;
import dalsanex.tingshu.wear.utils.BitFlags;
import dalsanex.tingshu.wear.utils.PriceRights;
import dalsanex.tingshu.wear.utils.PurchaseHelper;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.List;

import lib.uistate.core.UIStateManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通用的章节列表
 */
public abstract class AbstractChapterListActivity<K extends BaseChapterItem> extends BaseRecyclerActivity<ChapterPlayItem<K>>  implements PositionConsumer<ChapterPlayItem<K>> {
  protected ImageView sortButton;

  protected ImageView sectionButton;

  protected View menuLayout;

  private TextView titleView;

  protected RecyclerView recyclerView;

  protected long entityId;
  protected String entityName;


  /**
   * Reacts to playback broadcasts. When the extras hold a MusicItem under the music-item key, it
   * highlights that item without scrolling.
   */
  private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && intent.getExtras() != null) {
        Serializable obj = intent.getExtras().getSerializable("yystory.music_item");
        if (obj instanceof MusicItem) {
          MusicItem item = (MusicItem) obj;
          updatePlayingItem(item, false);
        }
      }
    }
  };

  public static Bundle createBundle(long id, String name) {
    Bundle bundle = new Bundle();
    bundle.putLong("id", id);
    bundle.putString("name", name);
    return bundle;
  }

  /**
   * Casts the item's data to a chapter item and acts only when its entityId matches this screen.
   * When scrolling, it looks for the first loaded chapter with the same id. If that chapter is not
   * loaded, pos stays 0 and the list jumps to the top; a match at index 7 puts row 7 at the top
   * edge.
   */
  private void updatePlayingItem(MusicItem item, boolean scroll) {
    ChapterPlayItem<K> playing = (ChapterPlayItem<K>) item.getData();
    if (playing.entityId == entityId) {
      ((ChapterPlayAdapter<K>) adapter).setSelectedId(playing.data.getId());
      if (scroll) {
        int pos = 0;
        List<ChapterPlayItem<K>> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
          ChapterPlayItem<K> chapter = items.get(i);
          if (playing.data.getId() == chapter.data.getId()) {
            pos = i;
            break;
          }
        }

        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager != null) {
          manager.scrollToPositionWithOffset(pos, 0);
        }
      }
    }
  }

  /**
   * Rewrites every loaded item first and then redraws the whole list with a single notify.
   */
  private void refreshPrices(PriceRights priceRights) {
    for (ChapterPlayItem<K> item : adapter.getItems()) {
      updateItemPrice(priceRights, item);
    }
    adapter.notifyDataSetChanged();
  }

  private void updateItemPrice(PriceRights priceRights, ChapterPlayItem<K> item) {
    // buy becomes 1 when the rights cover all chapters or include this item's section, and 0
    // otherwise.
    item.data.buy = priceRights.isAllBuys()  || priceRights.containsBuy(item.data.section) ? 1 : 0;
    // payType becomes 0 when the entity's price type is 0 or this section is in the free set, and
    // 1 otherwise.
    item.data.payType = priceRights.getPrice().priceType == 0 || priceRights.containsFree(item.data.section) ? 0 : 1;
  }

  @Override
  public int getLayoutId() {
    return R.layout.act_chapter_list;
  }

  @Override
  public void onItemClick(int position, ChapterPlayItem<K> item) {
    // 无权收听时转入购买流程，否则直接播放
    if (!item.isFree() && !BitFlags.hasFlagSixteen(item.data.strategy) &&
        !(BitFlags.INSTANCE.hasAnyFlag(item.data.strategy) && AccountUtils.isVipActive())) {
      // Reached only when the chapter is not free, its strategy fails hasFlagSixteen, and it does
      // not both carry some flag and belong to an active VIP account.
      PurchaseHelper.INSTANCE.startPurchase(item);
    } else {
      // The player params carry the entity type, id and name plus the chapter's page number, id
      // and name. The false flag is passed through as is, and finish() closes this list once
      // playback is launched.
      ActivityLauncher.startActivity(this, MainActivity.buildArguments(
          new PlayerParams.Builder()
              .setEntityType(getEntityType())
              .setEntityId(entityId)
              .setEntityName(entityName)
              .setPageNum(item.pageNum)
              .setChapterId(item.data.getId())
              .setChapterName(item.data.name)
              .build(), false), MainActivity.class);
      finish();
    }
  }

  @Override
  protected void setupStateView(View refreshLayout) {
    // Each factory is called again inside the builder, so subclasses must return a non-null state
    // from every call, not just the first one.
    if (createEmptyState() == null || createErrorState() == null) {
      throw new IllegalArgumentException("uistateview 不能为空");
    }

    // Subclasses switch states by these exact keys, so a renamed key breaks their showState calls.
    stateManager = new UIStateManager.Builder()
        .addState("LOADING", new LoadingState())
        .addState("EMPTY", createEmptyState())

        .addState("ERROR", createErrorState())
        .addState("OFFLINE", new ErrorState(R.drawable.pic_no_data, "因版权原因，\n资源已下线"))

        .addState("COPYRIGHT", new ErrorState(R.drawable.pic_no_data, "因版权原因，\n该资源仅限app收听"))
        .build();

    stateManager.attach(refreshLayout);
  }

  @Override
  protected void initView() {
    super.initView();
    // The views, refresh layout, list and state view are all set up before the extras are read.
    // Without extras, the early return still leaves the screen usable, but entityId stays 0 and
    // the title stays unset.
    titleView = findViewById(R.id.tv_entity_title);
    sortButton = findViewById(R.id.iv_sort);
    sectionButton = findViewById(R.id.iv_section_choose);
    menuLayout = findViewById(R.id.menu_layout);
    SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
    recyclerView = findViewById(R.id.recycler_view);
    setupRefreshLayout(refreshLayout);
    setupRecyclerView(recyclerView);
    setupStateView(refreshLayout);

    Bundle bundle = getIntent().getExtras();
    if (bundle == null) {
      return;
    }
    entityId = bundle.getLong("id", 0);
    entityName = bundle.getString("name", "");

    titleView.setText(entityName);
  }

  @Override
  protected void initData() {
    // From API 33 on, a runtime receiver must state whether it is exported. Here it is marked not
    // exported.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(musicReceiver, PlaybackIntents.createFilter(), RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(musicReceiver, PlaybackIntents.createFilter());
    }
    // onDestroy undoes both registrations, so this method must run before the activity is
    // destroyed.
    EventBus.getDefault().register(this);
    super.initData();
  }

  @Override
  protected FooterListAdapter<ChapterPlayItem<K>> createAdapter() {
    // Passes whether the entity type is 0 to the adapter and sets this activity as its item
    // listener.
    ChapterPlayAdapter<K> adapter = new ChapterPlayAdapter<K>(getEntityType() == 0);
    adapter.setListener(this);
    return adapter;
  }

  /**
   * Highlights the player service's current item and scrolls to it. Nothing happens when there is
   * no binder or nothing is playing.
   */
  protected void syncWithPlayer() {
    PlayerController player = PlayerServiceManager.getInstance().getBinder();
    if (player != null && player.getCurrentItem() != null) {
      MusicItem item = player.getCurrentItem();
      updatePlayingItem(item, true);
    }
  }

  public abstract int getEntityType();


  /**
   * Runs on the main thread and ignores purchases for other entities. Entity type 0 asks for price
   * type 1 and any other type asks for 2. A failed request is ignored, so the current flags stay.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBuySucceedEvent(final BuySucceedEvent event) {
    if (event.entityId == entityId) {
      addDisposable(ServerApi.fetchEntityPrice(entityId, getEntityType() == 0 ? 1 : 2)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<EntityPrice>() {
            @Override
            public void accept(EntityPrice entityPrice) {
              PriceRights priceRights = new PriceRights(entityPrice);
              refreshPrices(priceRights);
            }
          }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {

            }
          }));
    }
  }

  /**
   * unregisterReceiver throws for a receiver that was never registered, so this relies on initData
   * having run.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    unregisterReceiver(musicReceiver);
  }
}
