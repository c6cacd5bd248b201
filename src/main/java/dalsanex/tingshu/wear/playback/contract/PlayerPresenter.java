/*
 * Drives the player screen by joining the bound player service, the server API and the local
 * collect table. Construction binds the service and registers for playback-state broadcasts. Once
 * connected, the presenter resumes the item already playing, plays a random recommendation, or
 * fetches the detail named by bindParams. A fetched detail then loads chapters, turns each one
 * into a playable item and starts the playlist at the wanted chapter and second. The entity fields
 * are shared state written by bindParams, onConnected and the detail callback, while pending
 * requests sit in one disposable set that bindParams clears and release disposes.
 */
package dalsanex.tingshu.wear.playback.contract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import dalsanex.tingshu.mediaplayer.PlayerServiceManager;
import dalsanex.tingshu.mediaplayer.base.MusicItem;
import dalsanex.tingshu.mediaplayer.base.PlaybackIntents;
import dalsanex.tingshu.mediaplayer.callback.PlayerController;
import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.base.DataResult;
import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.db.dao.CollectDao;
import dalsanex.tingshu.wear.db.entity.CollectTable;
import dalsanex.tingshu.wear.model.BaseChapterItem;
import dalsanex.tingshu.wear.model.BaseResouceDetail;
import dalsanex.tingshu.wear.model.BookChapterItem;
import dalsanex.tingshu.wear.model.BookDetail;
import dalsanex.tingshu.wear.model.ChapterPlayItem;
import dalsanex.tingshu.wear.model.PlayerParams;
import dalsanex.tingshu.wear.model.ProgramChapterItem;
import dalsanex.tingshu.wear.model.ProgramDetailPage;
import dalsanex.tingshu.wear.model.RecommInfo;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.utils.AccountUtils;
import dalsanex.tingshu.wear.utils.PreferenceHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayerPresenter implements PlayerContract.Presenter {
    /**
     * Fires when the service binding completes; player stays null until then, so the state
     * receiver ignores any broadcasts that arrive earlier.
     */
    private PlayerServiceManager.ConnectionListener playerListener = new PlayerServiceManager.ConnectionListener() {
        @Override
        public void onConnected(PlayerController player) {
            PlayerPresenter.this.player = player;
            // An entity id of 0 means no params have named an entity, so the item already in the
            // player, if any, is resumed instead of starting something new.
            if (entityId == 0L) {
                MusicItem<?> item = player.getCurrentItem();
                if (item == null) {
                    resumed = false;
                    playRecommend(true);
                } else {
                    // resumed tells the detail callback to show the detail without reloading
                    // chapters, so current playback is left untouched.
                    resumed = true;
                    ChapterPlayItem cpi = (ChapterPlayItem) item.getData();
                    view.onItemChanged(item);

                    entityType = cpi.entityType;
                    fetchDetail(cpi.entityType, cpi.entityId);
                }
            } else {
                resumed = false;
                fetchDetail(entityType, entityId);
            }
        }

        @Override
        public void onDisconnected() {

        }
    };

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || player == null) return;

            MusicItem<?> item = player.getCurrentItem();
            if (item == null) return;

            // A broadcast without the state extra is reported as state 1. The item is re-sent with
            // each state so the view can refresh both together.
            int state = intent.getIntExtra("yystory.player_state", 1);
            view.onPlayerStateChanged(state);
            view.onItemChanged(item);
        }
    };

    private PlayerController player;
    private PlayerContract.View view;
    private Context context;

    /**
     * Entity and chapter fields describe what should play; entityType 0 is a book and 1 a program
     * in every branch here.
     */
    private long entityId;
    private int entityType;
    private long chapterId;
    private int chapterIndex = 0;
    private int pageNum = 1;
    /**
     * Start position in seconds; loadChapters multiplies it by 1000 for the pending seek.
     */
    private long playPos;
    private BaseResouceDetail detail;

    /**
     * True when the screen attached to playback already in progress, so fetched details must not
     * restart it.
     */
    private boolean resumed;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * release must be called to unbind the service and unregister the receiver set up here.
     */
    public PlayerPresenter(Context context, PlayerContract.View view) {
        this.context = context;
        this.view = view;

        PlayerServiceManager.getInstance().bind(context, playerListener);
        // From Android 13 a runtime receiver must declare whether it is exported; this one is kept
        // private to the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(stateReceiver, PlaybackIntents.createFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, PlaybackIntents.createFilter());
        }
    }

    /**
     * Wraps a chapter with the presenter's current entity type and id and the detail's name. The
     * item's first argument is null, so the chapter data carried inside it identifies what plays.
     */
    private MusicItem<?> buildPlayItem(final BaseChapterItem chapter, final BaseResouceDetail detail, int pageNum) {
        ChapterPlayItem cpi = new ChapterPlayItem();
        cpi.entityType = entityType;
        cpi.entityId = entityId;
        cpi.entityName = detail.name;
        cpi.pageNum = pageNum;
        cpi.data = chapter;
        return new MusicItem<>(null, 1, cpi);
    }

    /**
     * Fetches the chapter list for the current entity, converts it to play items and starts
     * playback on the main thread; entity types other than 0 and 1 do nothing.
     */
    private void loadChapters(final BaseResouceDetail detail) {
        Observable<List<MusicItem<?>>> observable = null;
        if (entityType == 0) {
            // Books are paged 50 chapters at a time from pageNum in the detail's sort order;
            // programs come as one list and are all tagged page 1.
            observable = ServerApi.fetchBookResources(273, entityId,
                    detail.sort, pageNum, 50).map(new Function<List<BookChapterItem>, List<MusicItem<?>>>() {
                @Override
                public List<MusicItem<?>> apply(List<BookChapterItem> chapterItems) {
                    List<MusicItem<?>> items = new ArrayList<>();
                    for (int i = 0; i < chapterItems.size(); i++) {
                        BookChapterItem chapter = chapterItems.get(i);
                        items.add(buildPlayItem(chapter, detail, pageNum));
                        // chapterIndex becomes the position whose id matches chapterId. When none
                        // matches, it keeps its previous value, which starts at 0. For example,
                        // chapterId 42 at position 7 of the page starts playback at index 7.
                        if (chapterId == chapter.getId()) {
                            chapterIndex = i;
                        }
                    }
                    return items;
                }
            }).observeOn(AndroidSchedulers.mainThread());
        } else if (entityType == 1) {
            observable = ServerApi.fetchAlbumnAudios(273, entityId, detail.sort)
                    .map(new Function<List<ProgramChapterItem>, List<MusicItem<?>>>() {
                        @Override
                        public List<MusicItem<?>> apply(List<ProgramChapterItem> chapterItems) {
                            List<MusicItem<?>> items = new ArrayList<>();
                            for (int i = 0; i < chapterItems.size(); i++) {
                                ProgramChapterItem chapter = chapterItems.get(i);
                                items.add(buildPlayItem(chapter, detail, 1));
                                // Programs match on audioId rather than the generic id.
                                if (chapterId == chapter.audioId) {
                                    chapterIndex = i;
                                }
                            }
                            return items;
                        }
                    }).observeOn(AndroidSchedulers.mainThread());
        }

        if (observable != null) {
            disposables.add(observable.subscribe(new Consumer<List<MusicItem<?>>>() {
                @Override
                public void accept(List<MusicItem<?>> items) {
                    // The pending seek is set before the playlist starts, so the chosen chapter
                    // opens at playPos: 90 seconds becomes a seek to 90000 milliseconds.
                    view.onItemChanged(items.get(chapterIndex));
                    player.setPendingSeek(playPos * 1000, items.get(chapterIndex));
                    player.playPlaylist(items, chapterIndex);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    view.onError(throwable);
                }
            }));
        }
    }

    /**
     * Stores each delivered detail and adopts its id as entityId. This matters for
     * recommendations, where the request id came from the recommendation. The loading indicator is
     * hidden on both outcomes.
     */
    private void subscribeDetail(Observable<BaseResouceDetail> observable) {
        DisposableObserver<BaseResouceDetail> observer = new DisposableObserver<BaseResouceDetail>() {
            @Override
            public void onNext(BaseResouceDetail detail) {
                PlayerPresenter.this.detail = detail;

                entityId = detail.id;
                view.onLoadingChanged(false);
                view.onDetailLoaded(entityType, detail);

                if (!resumed) {
                    loadChapters(detail);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.onLoadingChanged(false);
                view.onError(e);
            }

            @Override
            public void onComplete() {

            }
        };
        disposables.add(observable.subscribeWith(observer));
    }

    /**
     * Writes the collect state to the local table under the given local flag: 0 for rows mirroring
     * the server account, 1 for rows kept only on the device. A true flag deletes the matching
     * row. False inserts a new row with the cached detail's name, pay type and tags, or empty
     * defaults when no detail has loaded.
     */
    private void saveCollect(boolean collected, int local) {
        CollectDao collectDao = AppDatabase.getInstance(MainApplication.getInstance()).getCollectDao();
        CollectTable collectTable = collectDao.findCollect(entityId, entityType, local);
        if (collected) {
            collectDao.delete(collectTable);
        } else {
            CollectTable table = new CollectTable();
            table.entityType = entityType;
            table.entityId = entityId;
            table.name = detail != null ? detail.name : "";
            table.payType = detail != null ? detail.payType : 0;
            table.tags = detail != null ? detail.tags : null;
            table.local = local;
            collectDao.insert(table);
        }
        view.onCollectChanged(collected);
    }

    /**
     * Books and programs both compare the chapter id against the chapter's id.
     */
    private boolean isCurrentChapter(long chapterId, ChapterPlayItem cpi) {
        boolean find = false;
        if (entityType == 0) {
            find = cpi.data.getId() == chapterId;
        } else if (entityType == 1) {
            find = cpi.data.getId() == chapterId;
        }
        // Entity types other than 0 and 1 never match.
        return find;
    }

    /**
     * Pulls the logged-in user's server collects into the local table at most once per 24 hours.
     */
    @Override
    public void syncCollects() {
        if (!AccountUtils.isLoggedIn()) return;

        PreferenceHelper preference = PreferenceHelper.getInstance(MainApplication.getInstance());
        long last = preference.getLong("sync_collect_time", 0L);
        // The window is 86,400,000 ms, and a stored time of 0 means the first call always syncs.
        // The time is saved only after a successful insert, so a failed fetch is retried on the
        // next call.
        if (System.currentTimeMillis() - last < 24 * 60 * 60 * 1000) return;

        // The insert and the timestamp run in doOnNext on the io thread, before the view is told
        // on the main thread. Errors are swallowed and never reach the view.
        ServerApi.fetchFolderEntities(AccountUtils.getUser().getFolderId(), 0, "H").subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<List<CollectTable>>() {
                    @Override
                    public void accept(List<CollectTable> tables) {
                        for(CollectTable table : tables) {
                            // Rows from the server are stored with local set to 0, as the
                            // logged-in user's collects are everywhere else.
                            table.local = 0;
                            // the server marks books with type 3
                            table.entityType = (table.entityType == 3) ? 0 : 1;
                        }
                        AppDatabase.getInstance(MainApplication.getInstance()).getCollectDao().insertAll(tables);
                        PreferenceHelper preference = PreferenceHelper.getInstance(MainApplication.getInstance());
                        preference.putLong("sync_collect_time", System.currentTimeMillis());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CollectTable>>() {
                    @Override
                    public void accept(List<CollectTable> tables) {
                        view.onCollectSynced();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }

    /**
     * Type 0 fetches a book detail and passes it through as is; every other type fetches a program
     * page and uses its album. The argument only picks the endpoint, so the entityType field must
     * already be right, because the detail callback reports the field.
     */
    public void fetchDetail(final int entityType, long id) {
        Observable observable = null;
        Function transformer = null;
        if (entityType == 0) {
            observable = ServerApi.fetchBookDetail(273, id);
            transformer = new Function<BookDetail, BaseResouceDetail>() {
                @Override
                public BaseResouceDetail apply(BookDetail bookDetail) {
                    return bookDetail;
                }
            };
        } else {
            observable = ServerApi.fetchAlbumnDetail(273, id);
            transformer = new Function<ProgramDetailPage, BaseResouceDetail>() {
                @Override
                public BaseResouceDetail apply(ProgramDetailPage programDetail) {
                    return programDetail.ablumn;
                }
            };
        }
        subscribeDetail(observable.map(transformer));
    }

    /**
     * Applies a playback request while reloading as little as possible.
     */
    @Override
    public void bindParams(PlayerParams params) {
        PlayerController controller = PlayerServiceManager.getInstance().getBinder();
        if (params == null) return;

        // Explicit params always start fresh playback, not a resume; a recommendation or detail
        // still loading is dropped, so that its answer cannot replace the one asked for.
        disposables.clear();
        resumed = false;
        this.entityId = params.getEntityId();
        this.entityType = params.getEntityType();
        this.chapterId = params.getChapterId();
        this.pageNum = params.getPageNum();
        this.playPos = params.getPlayPos();

        String bookName = params.getEntityName();
        String chapterName = params.getChapterName();
        view.onNamesChanged(bookName, chapterName);
        // Until the player service is bound, onConnected fetches what the params name.
        if (controller == null) return;

        // The current item counts only when it belongs to the requested entity; otherwise the
        // detail is fetched afresh.
        MusicItem<?> currentItem = controller.getCurrentItem();
        ChapterPlayItem chapter = null;
        if (currentItem == null || currentItem.getData() == null ||
                ((ChapterPlayItem) currentItem.getData()).entityId != entityId) {
            chapter = null;
        } else {
            chapter = (ChapterPlayItem) currentItem.getData();
        }

        // The same chapter only resumes if paused. The same entity with a known detail only
        // reloads chapters. Anything else fetches the detail, which then loads chapters because
        // resumed is false.
        if (chapter == null) {
            fetchDetail(entityType, entityId);
        } else if (isCurrentChapter(chapterId, chapter)) {
            if (controller.isPausedState()) {
                controller.playCurrent(false);
            }
        } else if (chapter.entityId == entityId) {
            if (detail != null) {
                loadChapters(detail);
            } else {
                fetchDetail(entityType, entityId);
            }
        } else {
            fetchDetail(entityType, entityId);
        }
    }

    /**
     * Logged-in users change the collect on the server first, sending type 3 for books and 2
     * otherwise, with action 1 when the flag is true. The local row, with local 0, is updated only
     * after success; on failure onCollectFailed is called and the table is left as it was.
     * Offline, only the local row with local 1 changes.
     */
    @Override
    public void setCollected(final boolean collected) {
        if (AccountUtils.isLoggedIn()) {
            int type = entityType == 0 ? 3 : 2;
            ServerApi.addCollectAction(entityId, type, collected ? 1 : 0)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DataResult>() {
                        @Override
                        public void accept(DataResult result) {
                            view.onCollectChanged(collected);
                            saveCollect(collected, 0);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            view.onCollectFailed(collected, throwable);
                        }
                    });
        } else {
            saveCollect(collected, 1);
        }
    }

    /**
     * Undoes the constructor by unregistering the receiver, disposing the requests held in the set
     * and unbinding the service. A disposed CompositeDisposable disposes anything added to it
     * later, so the presenter cannot be reused.
     */
    @Override
    public void release() {
        unregisterReceiver();
        disposables.dispose();
        PlayerServiceManager manager = PlayerServiceManager.getInstance();
        manager.unbind(context, playerListener);
    }

    /**
     * Picks one recommended category at random and plays its entity; fetch only controls whether
     * the loading indicator is shown on subscribe.
     */
    @Override
    public void playRecommend(final boolean fetch) {
        disposables.add(ServerApi.fetchRecommendTypes(1, 3, 0L, 200).map(new Function<List<RecommInfo.ClassifyItem>, RecommInfo.ClassifyItem>() {
            @Override
            public RecommInfo.ClassifyItem apply(List<RecommInfo.ClassifyItem> items) {
                // An empty list makes nextInt(0) throw, which lands in the error consumer.
                return items.get(new Random().nextInt(items.size()));
            }
        }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                if (fetch)
                    view.onLoadingChanged(true);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RecommInfo.ClassifyItem>() {
            @Override
            public void accept(RecommInfo.ClassifyItem item) {
                // The recommendation's URL value is passed as the detail id. entityType is set
                // first because the detail callback reports the field.
                entityType = item.isBook() ? 0 : 1;
                fetchDetail(entityType, item.getUrl());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // On failure, the view gets a null detail with type 0 to signal that nothing could
                // be loaded.
                view.onLoadingChanged(false);
                view.onDetailLoaded(0, null);
            }
        }));
    }

    /**
     * Calling this again, directly or after release, throws, because the receiver is no longer
     * registered.
     */
    public void unregisterReceiver() {
        context.unregisterReceiver(stateReceiver);
    }
}
