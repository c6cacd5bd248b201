/*
 * Provides the player screen as the view half of `PlayerContract`, with a presenter that is
 * recreated on each `onViewCreated`. The presenter reports loading, player state, detail, names
 * and collect results back through the callback methods. The entity id, name and type are filled
 * from `PlayerParams` in the arguments or from `onDetailLoaded`. They drive the collect lookup,
 * the chapter list choice and the price refresh. From `onCreate` to `onDestroy` the fragment
 * listens on EventBus. A `PlayPosition` event matching the entity refetches prices, rewrites the
 * buy and pay flags of the playlist, then resumes playback in the player's switch direction. On
 * destroy the presenter is released, and the player service is stopped unless it is playing.
 */
package dalsanex.tingshu.wear.ui.fragment;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalsanex.tingshu.toast.ToastUtil;
import dalsanex.tingshu.mediaplayer.PlayerServiceManager;
import dalsanex.tingshu.mediaplayer.base.MusicItem;
import dalsanex.tingshu.mediaplayer.callback.PlayerController;
import dalsanex.tingshu.mediaplayer.exo.ExoAudioPlayer;
import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.CustomThrowable;
import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.event.PlayPosition;
import dalsanex.tingshu.wear.model.BaseChapterItem;
import dalsanex.tingshu.wear.model.BaseResouceDetail;
import dalsanex.tingshu.wear.model.ChapterPlayItem;
import dalsanex.tingshu.wear.model.EntityPrice;
import dalsanex.tingshu.wear.model.PlayerParams;
import dalsanex.tingshu.wear.playback.contract.PlayerContract;
import dalsanex.tingshu.wear.playback.contract.PlayerPresenter;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.ui.activity.AbstractChapterListActivity;
import dalsanex.tingshu.wear.ui.activity.BookChapterListActivity;
import dalsanex.tingshu.wear.ui.activity.ProgramChapterListActivity;
import dalsanex.tingshu.wear.ui.wight.PlayerView;
import dalsanex.tingshu.wear.utils.AccountUtils;
import dalsanex.tingshu.wear.utils.ActivityLauncher;
import dalsanex.tingshu.wear.utils.NetworkUtils;
import dalsanex.tingshu.wear.utils.PriceRights;
import dalsanex.tingshu.wear.utils.SafeClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerFragment extends Fragment implements PlayerContract.View, PlayerView.OnPlayActionListener {

    private View loadingView;
    private ImageView collectIcon;

    private PlayerView playerView;
    private TextView entityNameView;
    private TextView chapterNameView;

    private PlayerContract.Presenter presenter;

    /**
     * Zero means no entity is bound yet. Controls are then disabled in `onViewCreated`, and `play`
     * asks the presenter for a recommendation.
     */
    private long entityId;
    private String entityName;
    /**
     * Type 0 selects the book chapter list and price type 1; any other value selects the program
     * list and price type 2.
     */
    private int entityType;

    private void initViews(View root) {
        playerView = (PlayerView)root.findViewById(R.id.playView);
        loadingView = root.findViewById(R.id.loading);
        collectIcon = (ImageView)root.findViewById(R.id.iv_collect);
        entityNameView = (TextView)root.findViewById(R.id.tv_entity_name);
        chapterNameView = (TextView)root.findViewById(R.id.tv_chapter_name);

        loadingView.setVisibility(View.GONE);
        chapterNameView.setVisibility(View.INVISIBLE);
        playerView.setPlayActionListener(this);
        collectIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Passes whether the entity is collected according to the local database, as read
                // at the moment of the tap.
                presenter.setCollected(isCollected());
            }
        });
    }

    private void updateCollectIcon(boolean collected) {
        collectIcon.setImageResource(collected ? R.drawable.icon_collected_player : R.drawable.icon_collect_player);
    }

    /**
     * Queries the collect table synchronously on the calling thread. It is called from `onResume`,
     * `onDetailLoaded` and `onCollectSynced`. A non-null row means collected.
     */
    private boolean isCollected() {
        // last argument is 1 when no user is logged in
        return AppDatabase.getInstance(MainApplication.getInstance()).getCollectDao()
                .findCollect(entityId, entityType, !AccountUtils.isLoggedIn() ? 1 : 0) != null;
    }

    private void releasePresenter() {
        if(presenter == null) {
            return;
        }

        presenter.release();
        PlayerController player = PlayerServiceManager.getInstance().getBinder();
        // The service is stopped only when there is no binder or nothing is playing, so audio that
        // is playing continues after the fragment is destroyed.
        if(player == null || !player.isPlaying()) {
            PlayerServiceManager.getInstance().stopService(getContext());
        }
    }

    private void playByDirection() {
        PlayerController player = PlayerServiceManager.getInstance().getBinder();
        if(player != null) {
            // Direction 0 replays the current item, 1 plays the next, 2 plays the previous; any
            // other value does nothing.
            int direction = player.getSwitchDirection();
            if(direction == 0) {
                player.playCurrent(false);
            } else if(direction == 1) {
                player.playNext(false);
            } else if(direction == 2) {
                player.playPrevious();
            }
        }
    }

    private void checkMobileData() {
        // Looks up the mobile network specifically, so `info` may be null on devices without one,
        // and the condition below checks for that.
        NetworkInfo info = NetworkUtils.getNetworkInfo(getContext(), ConnectivityManager.TYPE_MOBILE);
        // Warns only when not on Wi-Fi while the mobile network is connected and available.
        if(!NetworkUtils.isWifiConnected(getContext()) && info != null && info.isConnected()  && info.isAvailable()) {
            ToastUtil.showToast(getActivity(), "正在使用流量");
        }
    }

    @Override
    public void onCollectSynced() {
        updateCollectIcon(isCollected());
    }

    @Override
    public void onPlayerStateChanged(int state) {
        playerView.showPlayLoad(state);
    }

    @Override
    public void onDetailLoaded(int entityType, BaseResouceDetail detail) {
        if(detail != null) {
            this.entityType = entityType;
            entityId = detail.id;
            entityName = detail.name;
            entityNameView.setText(detail.name);
            playerView.setViewEnabled(true);
            updateCollectIcon(isCollected());
        } else {
            ToastUtil.showToast(getContext(), getString(R.string.tips_net_error));
        }
    }

    @Override
    public void onItemChanged(MusicItem<?> musicItem) {
        // Every playlist item must carry a `ChapterPlayItem`, otherwise this cast throws.
        ChapterPlayItem item = (ChapterPlayItem)musicItem.getData();
        chapterNameView.setVisibility(View.VISIBLE);
        chapterNameView.setText(item.data.name);
        playerView.refreshPlayer();
    }

    /**
     * Needs the views and the presenter to exist, so it is only valid after `onCreateView` and
     * once `presenter` is set. Null params are ignored.
     */
    public void applyParams(PlayerParams params) {
        if(params == null) {
            return;
        }

        this.entityType = params.getEntityType();
        this.entityId = params.getEntityId();
        this.entityName = params.getEntityName();
        this.entityNameView.setText(params.getEntityName());
        this.chapterNameView.setText(params.getChapterName());
        this.presenter.bindParams(params);
    }

    /**
     * Acts only when the current item belongs to this entity, then rewrites every playlist item.
     * `buy` becomes 1 if everything is bought or the section is bought. `payType` becomes 0 if the
     * price type is 0 or the section is free. For example, with price type 1 and section 3 free
     * but not bought, the result is buy 0 and payType 0.
     */
    protected void applyPrices(PriceRights priceRights) {
        PlayerController player = PlayerServiceManager.getInstance().getBinder();
        if(player != null && player.getCurrentItem() != null) {
            ChapterPlayItem item = (ChapterPlayItem)player.getCurrentItem().getData();
            if(item.entityId != entityId) {
                return;
            }
            for(MusicItem<?> musicItem: player.getPlaylist()) {
                BaseChapterItem bean = ((ChapterPlayItem)musicItem.getData()).data;
                bean.buy = priceRights.isAllBuys() || priceRights.containsBuy(bean.section) ? 1 : 0;
                bean.payType = priceRights.getPrice().priceType == 0 || priceRights.containsFree(bean.section) ? 0 : 1;
            }
        }
    }

    @Override
    public void onNamesChanged(String entityName, String chapterName) {
        playerView.setViewEnabled(true);
        chapterNameView.setVisibility(View.VISIBLE);
        entityNameView.setText(entityName);
        chapterNameView.setText(chapterName);
    }

    @Override
    public void onError(Throwable throwable) {
        // Defaults to the network error text; a `CustomThrowable` with a non-empty `msg` overrides
        // it.
        String msg = getString(R.string.tips_net_error);
        if(throwable instanceof CustomThrowable) {
            CustomThrowable customThrowable = (CustomThrowable)throwable;
            if(!TextUtils.isEmpty(customThrowable.msg)) {
                msg = customThrowable.msg;
            }
        }

        ToastUtil.showToast(getActivity(), msg);
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        loadingView.setVisibility(!loading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCollectFailed(boolean unCollect, Throwable throwable) {
        // With no network, the network message is shown whatever the throwable is.
        if(!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtil.showToast(getContext(), "网络异常");
            return;
        }

        // A server message wins. Otherwise a failure message is chosen by `unCollect`, both when
        // the message is empty and for other throwables.
        if(throwable instanceof CustomThrowable) {
            CustomThrowable customThrowable = (CustomThrowable)throwable;
            if(!TextUtils.isEmpty(customThrowable.msg)) {
                ToastUtil.showToast(getContext(), customThrowable.msg);
            } else {
                ToastUtil.showToast(getContext(), !unCollect ? "收藏失败" : "取消收藏失败");
            }
        } else {
            ToastUtil.showToast(getContext(), !unCollect ? "收藏失败" : "取消收藏失败");
        }
    }

    @Override
    public void onCollectChanged(boolean unCollect) {
        ToastUtil.showToast(getContext(), unCollect ? "取消收藏成功" : "收藏成功");
        // Sets the icon straight from the outcome, without querying the database again.
        updateCollectIcon(!unCollect);
    }

    @Override
    public void goChapter() {
        ActivityLauncher.startActivity(getContext(), AbstractChapterListActivity.createBundle(entityId, entityName),
                this.entityType == 0 ? BookChapterListActivity.class : ProgramChapterListActivity.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuySucceedEvent(PlayPosition event) {
        // The event's `positionMs` is compared with `entityId`; events for other entities are
        // ignored.
        if(event.positionMs != entityId) {
            return;
        }

        // The second argument is 1 for entity type 0 and 2 otherwise.
        Disposable disposable = ServerApi.fetchEntityPrice(entityId, entityType == 0 ? 1 : 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EntityPrice>() {
                    @Override
                    public void accept(EntityPrice price) {
                        PriceRights priceRights = new PriceRights(price);
                        applyPrices(priceRights);
                        // Playback restarts only after the new rights have been written into the
                        // playlist.
                        playByDirection();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        // a failed price refresh is ignored
                    }
                });
        // Tracked so `onDestroy` can dispose it if the request is still running.
        disposables.add(disposable);
    }

    /**
     * Created in `onCreate` and disposed in `onDestroy`, so it outlives view recreation.
     */
    private CompositeDisposable disposables;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        disposables = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_player, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(disposables != null) {
            disposables.dispose();
        }
        EventBus.getDefault().unregister(this);
        // Runs after unregistering, so no price refresh can start once the presenter is released.
        releasePresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the database on each resume, so changes made on other screens show up.
        updateCollectIcon(isCollected());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkMobileData();

        // Controls stay disabled until `onDetailLoaded` or `onNamesChanged` enables them.
        if(this.entityId == 0) {
            playerView.setViewEnabled(false);
        }

        // A new presenter is made whenever the view is recreated, the previous one released;
        // collects are synced each time.
        if (presenter != null) {
            presenter.release();
        }
        presenter = new PlayerPresenter(getContext(), this);
        // Collects are synced with each new presenter; `onCollectSynced` then refreshes the icon.
        presenter.syncCollects();
        // Params that a list screen launched MainActivity with.
        if (getArguments() != null) {
            applyParams((PlayerParams) getArguments().getSerializable("data"));
        }
    }

    @Override
    public void play() {
        // With no entity bound, the presenter plays a recommendation instead of using the player
        // service.
        if(this.entityId == 0) {
            presenter.playRecommend(false);
        } else {
            PlayerController player = PlayerServiceManager.getInstance().getBinder();
            if(player != null) {
                // An idle player is cast to `ExoAudioPlayer` to start from idle; a player that is
                // not idle is stopped.
                if(player.isIdle()) {
                    ((ExoAudioPlayer)player).playFromIdle();
                } else {
                    player.stop();
                }
            }
        }
    }
}
