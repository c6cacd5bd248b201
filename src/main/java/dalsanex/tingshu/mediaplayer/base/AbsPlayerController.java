/*
 * Central playback controller exposed as a Binder: it owns the playlist, the current item with its
 * index, and a numeric play state. Navigation calls such as playPlaylist, playNext and
 * playPrevious hand the wanted item to a PlayInterceptor and leave the switch to the callback they
 * pick, which finds the returned item in the playlist, moves playIndex and currentItem, and calls
 * an abstract hook. startPlayback, pausePlayback, stopPlayback and onPlayError update the state
 * and drive the progress task, audio focus and play-time reports; release undoes what the
 * constructor registers.
 */
package dalsanex.tingshu.mediaplayer.base;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dalsanex.tingshu.toast.ToastUtil;
import dalsanex.tingshu.mediaplayer.PlayerConfig;
import dalsanex.tingshu.mediaplayer.PlayerServiceManager;
import dalsanex.tingshu.mediaplayer.ResourceIds;
import dalsanex.tingshu.mediaplayer.callback.InterceptorCallback;
import dalsanex.tingshu.mediaplayer.callback.PlayInterceptor;
import dalsanex.tingshu.mediaplayer.callback.PlayerController;

/**
 * 播放体中心控制器
 */
public abstract class AbsPlayerController extends Binder implements PlayerController {

    /**
     * Set just before a next or previous request and cleared by resetSwitchDirection and
     * startPlayback, so while an item is being intercepted it tells which way the switch goes.
     */
    protected int switchDirection = 0;// 切换方向：0 无，1 下一首，2 上一首
    /**
     * Held only by setPlaylist and replacePlaylist; the other methods read and write the playlist
     * without it.
     */
    private final Object playlistLock = new Object();
    protected final List<MusicItem<?>> playlist = new ArrayList<>();// 播放音频列表
    protected MusicItem<?> currentItem;// 当前操作的音频
    /**
     * Written only through setPlayIndex; -1 means no selection, and navigation moves it only after
     * the interceptor chain returns an item found in the playlist.
     */
    protected int playIndex = -1;// 播放的索引
    private int lastIndex = -1;
    private int retryCount;// 重试的次数

    private long pendingSeek;
    /**
     * Starts an item afresh. Progress is first reported for the still-current item, then the
     * returned item needs an address whose parsed last path segment is non-empty, so an address
     * with no path is rejected.
     */
    protected InterceptorCallback playCallback = new InterceptorCallback() {
        public void onSuccess(MusicItem musicItem) {
            progressListener.onProgress(getCurrentItem(), getPosition());

            String reason = "";
            if (musicItem != null && !TextUtils.isEmpty(musicItem.getPlayUrl())
                    && !TextUtils.isEmpty(Uri.parse(musicItem.getPlayUrl()).getLastPathSegment())) {
                // indexOf compares with equals, which MusicItem does not override, so only the
                // very object stored in the playlist is found; an interceptor returning a copy
                // ends in the failure branch.
                int playIndex = playlist.indexOf(musicItem);
                if (playIndex != -1) {
                    updatePlayItem(playIndex);
                    onItemReady();
                   
                    // The seek runs only if the chain returned the same object given to
                    // setPendingSeek, but any success clears both fields, so a pending seek never
                    // carries over to a later item.
                    if (pendingSeek > 0 && musicItem == pendingItem) {
                        seekTo(pendingSeek);
                    }
                    pendingItem = null;
                    pendingSeek = 0;
                    return;
                } else {
                    reason = "InterceptorCallback.onSuccess() 指定的musicItem不为null,但是并不在当前播放队列中";
                }
            } else {
                reason = "InterceptorCallback.onSuccess() 指定的musicItem为null或者播放地址为空或者不合法 ";
            }
            // Validation errors go to this callback's own onFailure, which zeroes pendingSeek.
            onFailure(reason);
        }

        public void onFailure(String reason) {
            pendingSeek = 0;
        }
    };
    /**
     * Like playCallback, but it does not check the last path segment and calls onItemResumed.
     */
    protected InterceptorCallback fallbackCallback = new InterceptorCallback() {
        public void onSuccess(MusicItem musicItem) {
            String reason = "";
            if (musicItem != null && !TextUtils.isEmpty(musicItem.getPlayUrl())) {
                int playIndex = playlist.indexOf(musicItem);
                if (playIndex != -1) {
                    updatePlayItem(playIndex);
                    onItemResumed();
                    
                    if (pendingSeek > 0 && musicItem == pendingItem) {
                        seekTo(pendingSeek);
                    }
                    pendingItem = null;
                    pendingSeek = 0;
                    return;
                } else {
                    reason = "InterceptorCallback.onSuccess() 指定的musicItem不为null,但是并不在当前播放队列中";
                }
            } else {
                reason = "InterceptorCallback.onSuccess() 指定的musicItem为null或者播放地址为空 ";
            }
            onFailure(reason);
        }

        // Unlike playCallback.onFailure, this keeps pendingSeek and pendingItem as they were.
        public void onFailure(String reason) {
        }

    };
    /**
     * Replays an item for another attempt: on success shouldRetry decides whether onItemRetried
     * runs, and when attempts run out or validation fails, onFailure pauses through the bound
     * controller.
     */
    protected InterceptorCallback retryCallback = new InterceptorCallback() {
        public void onSuccess(MusicItem musicItem) {
            String reason = "";
            if (musicItem != null && !TextUtils.isEmpty(musicItem.getPlayUrl())) {
                int playIndex = playlist.indexOf(musicItem);
                if (playIndex != -1) {
                    if (shouldRetry(playIndex)) {
                        updatePlayItem(playIndex);
                        onItemRetried();
                        return;
                    } else {
                        reason = "InterceptorCallback.onSuccess() 指定的musicItem播放地址401,重试结束 ";
                    }
                } else {
                    reason = "InterceptorCallback.onSuccess() 指定的musicItem不为null,但是并不在当前播放队列中";
                }
            } else {
                reason = "InterceptorCallback.onSuccess() 指定的musicItem为null或者播放地址为空 ";
            }
            onFailure(reason);
        }

        public void onFailure(String reason) {
            pauseController();
        }
    };

    /**
     * Grants three attempts per index: for a new index 5, calls return true (count 1), true (2),
     * true (3), then false for every further call on 5; only a different index restarts the count.
     */
    private boolean shouldRetry(int index) {
        if (lastIndex != index) {
            lastIndex = index;
            retryCount = 1;
            return true;
        }

        if (retryCount < 3) {
            retryCount++;
            return true;
        }
        return false;
    }

    /**
     * Pauses through the controller registered with PlayerServiceManager; nothing happens when
     * none is bound.
     */
    private void pauseController() {
        PlayerController controller = PlayerServiceManager.getInstance().getBinder();
        if (controller != null) {
            controller.setPaused(true);
        }
    }

    /**
     * Out-of-range positions, including -1, are ignored and leave playIndex and currentItem
     * unchanged; a valid one sets both.
     */
    private void updatePlayItem(int position) {
        Log.i("AbsPlayerController", " hgk <updatePlayItem> position =" + position + "-----playList.size()=" + playlist.size());
        if (position < 0 || position >= playlist.size()) {
            return;
        }
        setPlayIndex(position);
        currentItem = playlist.get(playIndex);
    }

    protected abstract void onItemReady();

    protected abstract void onItemResumed();

    protected abstract void onItemRetried();

    protected abstract void prepareSource(boolean resetPosition, boolean resetState);

    /** 保持缓更新的总时长 **/
    protected void updateTotalTime(long totalTime) {
        if (currentItem != null) {
            currentItem.setTotalTime(totalTime);
        }
    }

    private MusicItem pendingItem;
    /**
     * AudioFocusListener sets 2 for a transient loss; pausePlayback then keeps focus instead of
     * abandoning it, and startPlayback resets it to 0.
     */
    private int audioFocusLoss;

    /**
     * Any later success of playCallback or fallbackCallback clears this, and only a success for
     * this very object performs the seek.
     */
    public void setPendingSeek(long seek, MusicItem<?> item) {
        this.pendingItem = item;
        this.pendingSeek = seek;
    };

    protected long getPendingSeek() {
        return this.pendingSeek;
    }

    /**
     * Sends focus action 2, then picks a message: data types 2 and 3 get the file error text, an
     * offline device the network text. When online it shows the generic text, clears the address
     * of type-1 items and in list mode may skip ahead.
     */
    public void onPlayError(Exception e) {
        applyFocusAction(2);
        int errorTips;
        if (currentItem != null
                && (currentItem.getDataType() == 2 || currentItem.getDataType() == 3)) {
            errorTips = ResourceIds.StringRes.res_file_error_player;
        } else {
            if (NetworkUtils.isNetworkAvailable(PlayerConfig.getInstance().getApplication())) {
                ToastUtil.showToast(PlayerConfig.getInstance().getApplication(), ResourceIds.StringRes.res_error_player);
                // Only type-1 items lose their address, so it is null when that item is next
                // intercepted.
                if (currentItem != null && currentItem.getDataType() == 1) {
                    // 清空播放地址
                    currentItem.setPlayUrl(null);
                }
                // The value 2 from getBufferSize means list mode, the same as in playNext. Up to 3
                // failed items in a row are skipped, as many as shouldRetry allows an index.
                if (PlayerConfig.getInstance().getBufferSize() == 2) {
                    // errorRetryCount is reset only by startPlayback, so a successful start renews
                    // the allowance.
                    if (errorRetryCount < 3) {
                        errorRetryCount++;
                        playNext(true);
                        return;
                    }
                }
                // When online the method ends here, so the toast below runs only for the file and
                // offline cases.
                return;
            }
            errorTips = ResourceIds.StringRes.net_error_player;
        }
        ToastUtil.showToast(PlayerConfig.getInstance().getApplication(), errorTips);
    }

    // 其他依赖器
    protected Service service;
    protected PlayInterceptor interceptor;

    // 数据与状态
    protected int playState = 1;// 播控状态：1 空闲，2 挂起，3 播放中，4 暂停

    private int errorRetryCount = 0;
    private SleepTimer sleepTimer;
    private ControlHandler controlHandler;
    protected ControllerListener controllerListener;
    protected PlaybackTracker progressListener;
    /**
     * Obtained from PlayerConfig; registered on the service at construction, then unregistered and
     * cleared by release.
     */
    protected final Map<BroadcastReceiver, IntentFilter> receiverFilters;

    private PlaylistBinder playlistListener;
    private Handler handler;

    /**
     * Reports the position every 5 seconds by re-posting itself; startPlayback schedules it, and
     * clearing the handler's queue in stopPlayback, pausePlayback or release stops it.
     */
    private Runnable progressTask;

    private AudioFocusListener focusListener;
    private AudioManager audioManager;

    /**
     * Fields are set before the three register calls because those read receiverFilters, service
     * and audioManager. The no-argument Handler binds to the calling thread's Looper, so
     * construction needs a thread that has one.
     */
    public AbsPlayerController(Service service) {
        this.service = service;
        this.interceptor = new DefaultInterceptor();
        this.receiverFilters = PlayerConfig.getInstance().getReceiverFilters();
        this.sleepTimer = new SleepTimer();
        this.controlHandler = new ControlHandler(this);
        this.controllerListener = new ControllerListener();
        this.progressListener = new PlaybackTracker();
        this.playlistListener = new PlaylistBinder();
        this.handler = new Handler();
        this.progressTask = new Runnable() {
            public void run() {
                controllerListener.onPositionChanged(currentItem, getPosition());
                handler.postDelayed(this, 5 * 1000);
            }
        };

        this.focusListener = new AudioFocusListener(this);
        audioManager = (AudioManager) PlayerConfig.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);
        registerReceivers();
        registerPlaylistListener();
        registerMediaButton();
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * Skipped when the audio service or PlayerConfig's service component is missing;
     * unregisterMediaButton applies the same checks.
     */
    private void registerMediaButton() {
        if (audioManager == null) {
            return;
        }

        ComponentName componentName = PlayerConfig.getInstance().getServiceComponent();
        if (componentName != null) {
            audioManager.registerMediaButtonEventReceiver(componentName);
        }
    }

    private void unregisterMediaButton() {
        if (audioManager == null) {
            return;
        }

        ComponentName componentName = PlayerConfig.getInstance().getServiceComponent();
        if (componentName != null) {
            audioManager.unregisterMediaButtonEventReceiver(componentName);
        }

    }

    private void registerReceivers() {
        for (BroadcastReceiver receiver : receiverFilters.keySet()) {
            if (receiver != null && service != null) {
                service.registerReceiver(receiver, receiverFilters.get(receiver));
            }
        }
    }

    private void unregisterReceivers() {
        for (BroadcastReceiver receiver : receiverFilters.keySet()) {
            if (receiver != null && service != null) {
                service.unregisterReceiver(receiver);
            }
        }
    }

    public void setPlaylist(List<MusicItem<?>> musicItems) {
        if (musicItems == null || musicItems.isEmpty()) {
            return;
        }

        synchronized (playlistLock) {
            this.playlist.clear();
            this.playlist.addAll(0, musicItems);
            setPlayIndex(musicItems.size());
        }

        controllerListener.onPlaylistChanged(playlist);
    }

    /**
     * Replaces the list and starts the item at playIndex through playCallback. An index at or past
     * the end throws; a negative one is ignored by updatePlayItem, so the old currentItem is
     * intercepted instead.
     */
    public void playPlaylist(List<MusicItem<?>> musicItems, int playIndex) {
        if (musicItems == null || musicItems.isEmpty()) {
            return;
        }

        if (playIndex >= musicItems.size()) {
            throw new RuntimeException("playIndex 大于musicItems的size.playIndex:" + playIndex + ",size:" + musicItems.size());
        }

        this.playlist.clear();
        this.playlist.addAll(musicItems);

        progressListener.onProgress(currentItem, getPosition());
        updatePlayItem(playIndex);

        controllerListener.onPlaylistChanged(playlist);

        resetSwitchDirection();
        interceptor.intercept(currentItem, playCallback);
    }

    public void setAudioFocusLoss(int audioFocusLoss) {
        this.audioFocusLoss = audioFocusLoss;
    }

    /**
     * restart chooses playCallback and onItemReady, otherwise fallbackCallback and onItemResumed
     * with its looser address check; nothing happens when no item is current.
     */
    public void playCurrent(boolean restart) {
        if (currentItem == null) {
            return;
        }

        resetSwitchDirection();
        interceptor.intercept(currentItem, restart ? playCallback : fallbackCallback);
    }

    /**
     * Swaps the list without selecting: playIndex becomes -1 while currentItem keeps its old
     * value, so in list mode a following playNext starts at index 0, since -1 + 1 = 0.
     */
    public void replacePlaylist(List<MusicItem<?>> musicItems) {
        if (musicItems == null || musicItems.isEmpty()) {
            return;
        }

        synchronized (playlistLock) {
            this.playlist.clear();
            this.playlist.addAll(musicItems);
            setPlayIndex(-1);
        }
        controllerListener.onPlaylistChanged(playlist);
    }

    /**
     * Unlike playPlaylist it selects directly without interception, takes no lock, sends no
     * playlist notification and does not throw on a bad index, which updatePlayItem ignores.
     */
    public void setPlaylistAt(List<MusicItem<?>> musicItems, int playIndex) {
        if (musicItems == null || musicItems.isEmpty()) {
            return;
        }
        this.playlist.clear();
        this.playlist.addAll(musicItems);
        updatePlayItem(playIndex);
    }

    /**
     * Only requests the next item; playIndex moves once playCallback succeeds. getBufferSize picks
     * the mode: 2 walks the list, 1 replays the current item, other values do nothing, and a
     * failure-driven skip also needs isSupported(). With five items in mode 2, index 4 ends the
     * list (suspending first when byFailure) and index 2 requests index 3.
     */
    public void playNext(boolean byFailure) {
        int playType = PlayerConfig.getInstance().getBufferSize();
        if (playType == 2 && (!byFailure || PlayerConfig.getInstance().isSupported())) {
            if (playIndex == playlist.size() - 1) {
                if (byFailure) {
                    suspendPlayback();
                }
                // Returns before reportPlayTime, so reaching the end reports no play time here.
                controlHandler.onPlaylistEnd(currentItem);
                return;
            } else if (playlist.size() > 0 && playIndex + 1 < playlist.size()) {
                switchDirection = 1;
                interceptor.intercept(playlist.get(playIndex + 1), playCallback);
            } else {
                return;
            }
        } else if (playType == 1 && (!byFailure || PlayerConfig.getInstance().isSupported())) {
            updatePlayItem(playIndex);
            switchDirection = 1;
            interceptor.intercept(currentItem, playCallback);
        } else {
            return;
        }
        reportPlayTime();
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers reach the controller.
     */
    public List<MusicItem<?>> getPlaylist() {
        return playlist;
    }

    public MusicItem<?> getCurrentItem() {
        return currentItem;
    }

    public long getDuration() {
        return currentItem == null ? 0 : currentItem.getTotalTime();
    }

    /**
     * Mirrors playNext without a failure flag: mode 2 requests index - 1 or reports the start at
     * index 0, and any other mode replays the current item. With playIndex -1 in mode 2 nothing is
     * requested; play time is reported on every path.
     */
    public void playPrevious() {
        int playType = PlayerConfig.getInstance().getBufferSize();
        if (playType == 2) {
            if (playIndex == 0) {
                // 第一个音频
                controlHandler.onPlaylistStart(currentItem);
            } else if (playlist.size() > 0) {
                if (playIndex - 1 >= 0) {
                    switchDirection = 2;
                    interceptor.intercept(playlist.get(playIndex - 1), playCallback);
                }
            }
        } else {
            updatePlayItem(playIndex);
            switchDirection = 2;
            interceptor.intercept(currentItem, playCallback);
        }
        reportPlayTime();
    }

    public boolean isPlaying() {
        return playState == 3;
    }

    public boolean isPausedState() {
        return playState == 4;
    }

    public boolean isSuspended() {
        return playState == 2;
    }

    public boolean isIdle() {
        return playState == 1;
    }

    public void suspendPlayback() {
        playState = 2;
        PlaybackIntents.notifyStateChanged(playState, getCurrentItem());

    }

    public void startSleepTimer() {
        sleepTimer.start(currentItem);
    }

    /**
     * Unlike pausePlayback it always abandons focus, and it neither reports play time nor cancels
     * the sleep timer.
     */
    public void stopPlayback() {
        playState = 1;
        PlaybackIntents.notifyStateChanged(playState, getCurrentItem());

        handler.removeCallbacksAndMessages(null);
        controllerListener.onPositionChanged(currentItem, getPosition());

        abandonAudioFocus();
    }

    /**
     * Resets the per-play counters (error skips, focus loss kind, switch direction) and starts the
     * play-time clock. The queue is cleared before posting so repeated starts cannot leave two
     * progress tasks running.
     */
    public void startPlayback() {
        errorRetryCount = 0;
        audioFocusLoss = 0;
        playStartTime = System.currentTimeMillis();
        switchDirection = 0;
        playState = 3;
        PlaybackIntents.notifyStateChanged(playState, getCurrentItem());
        progressListener.onPlaybackSpeed(currentItem, getDuration(), 1.0f);

        handler.removeCallbacksAndMessages(null);
        controllerListener.onPositionChanged(currentItem, getPosition());
        handler.postDelayed(progressTask, 5 * 1000);
        requestAudioFocus();
    }

    /**
     * For a transient loss (audioFocusLoss 2) focus is kept, so the system can still deliver
     * AUDIOFOCUS_GAIN to focusListener, which sends focus action 1; any other pause abandons focus
     * and resets the loss kind.
     */
    public void pausePlayback() {

        playState = 4;
        PlaybackIntents.notifyStateChanged(playState, getCurrentItem());
        progressListener.onPaused(getCurrentItem());

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        controllerListener.onPositionChanged(currentItem, getPosition());
        sleepTimer.cancel();

        if (audioFocusLoss != 2) {
            abandonAudioFocus();
            audioFocusLoss = 0;
        }

        reportPlayTime();
    }

    private long playStartTime;

    /**
     * Reports time since startPlayback once, then zeroes the start: started at 10000 ms and paused
     * at 100000 ms gives 90000; another call before the next start reports nothing.
     */
    protected void reportPlayTime() {
        if (playStartTime > 0) {
            progressListener.onPlayTime(currentItem, System.currentTimeMillis() - playStartTime, getPosition());
            playStartTime = 0;
        }
    }

    /**
     * Receivers are unregistered before the map is cleared and before service is dropped, since
     * unregistering walks the map and calls service; handler is null afterwards.
     */
    protected void release() {
        playState = 1;
        progressListener.onItemEnd(getCurrentItem(), getPosition());

        handler.removeCallbacksAndMessages(null);
        handler = null;

        abandonAudioFocus();
        unregisterMediaButton();
        unregisterReceivers();
        this.receiverFilters.clear();

        playlist.clear();
        service = null;
    }

    /** 设置播放索引 **/
    private void setPlayIndex(int index) {
        playIndex = index;
    }

    private void registerPlaylistListener() {
        playlistListener.onControllerBound(this);
    }

    public int getSwitchDirection() {
        return switchDirection;
    }

    protected void resetSwitchDirection() {
        this.switchDirection = 0;
    }

    public Service getService() {
        return service;
    }

    /** 申请下音频焦点 */
    private void requestAudioFocus() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

}
