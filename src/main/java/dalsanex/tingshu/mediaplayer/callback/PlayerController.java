/*
 * Controller contract used by the receivers, the focus listener and PlayerServiceManager.
 * AbsPlayerController implements all of it except applyFocusAction, seekTo, setPaused, getPosition
 * and stop, which its subclasses must supply.
 */
package dalsanex.tingshu.mediaplayer.callback;

import android.app.Service;

import dalsanex.tingshu.mediaplayer.base.MusicItem;

import java.util.List;

/** 音频会话中心控制器，负责管理当前播放状态、播放列表以及相关回调 */
public interface PlayerController {
    void setPendingSeek(long seekTime, MusicItem<?> targetItem);

    void setPlaylist(List<MusicItem<?>> items);

    void playPlaylist(List<MusicItem<?>> items, int startIndex);

    void setAudioFocusLoss(int focusLoss);

    void playCurrent(boolean restart);

    void applyFocusAction(int focusAction);

    void seekTo(long seekTarget);

    void replacePlaylist(List<MusicItem<?>> items);

    void setPlaylistAt(List<MusicItem<?>> items, int index);

    /**
     * byFailure marks a skip after an error; AbsPlayerController allows it only when
     * PlayerConfig.isSupported() is true.
     */
    void playNext(boolean byFailure);

    void setPaused(boolean force);

    List<MusicItem<?>> getPlaylist();

    MusicItem<?> getCurrentItem();

    void playPrevious();

    boolean isPlaying();

    boolean isPausedState();

    boolean isSuspended();

    boolean isIdle();

    int getSwitchDirection();

    Service getService();

    long getPosition();

    void stop();

}
