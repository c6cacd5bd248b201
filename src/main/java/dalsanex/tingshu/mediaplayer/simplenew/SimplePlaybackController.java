package dalsanex.tingshu.mediaplayer.simplenew;

import android.app.Service;
import android.net.Uri;

import dalsanex.tingshu.mediaplayer.base.MusicItem;
import dalsanex.tingshu.mediaplayer.exo.ExoEventListener;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.MediaSource;

public class SimplePlaybackController extends SimpleExoController {

    public SimplePlaybackController(Service service, ExoPlayer player,
                                    ExoEventListener listener) {
        super(service, player, listener);
    }

    /**
     * currentItem and its URL must not be null. setPlayWhenReady(true) always follows the new source.
     */
    private void prepare(boolean resetPosition, boolean resetState) {
        final MediaSource mediaSource = createMediaSources(
                new Uri[] {Uri.parse(currentItem.getPlayUrl())});
        player.prepare(mediaSource, resetPosition, resetState);
        player.setPlayWhenReady(true);
    }

    /**
     * currentItem is replaced before prepare reads its URL.
     */
    public void playItem(MusicItem<?> item) {
        // 加载
        currentItem = item;
        prepare(true, true);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                stop();
                break;
            case Player.STATE_BUFFERING:
                pause();
                break;
            // A falls-through case. State 3 without playWhenReady runs complete(). With
            // playWhenReady but non-positive duration, nothing changes.
            case Player.STATE_READY:
                if (playWhenReady) {
                    if (getMediaDuration() > 0) {
                        play();
                    }
                    break;
                }
                // 未处于播放状态时继续按完成处理
                // Meant: applyAction(3) then finds the player neither playing nor paused, so a
                // pause toggled again plays on.
            case Player.STATE_ENDED:
                // 完成
                complete();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {

    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // 单纯的停止播放
        stop(true);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public void applyAction(int action) {
        // 3: 切换播放/暂停, 2: 暂停, 1: 继续播放
        switch (action) {
            case 2:
                player.setPlayWhenReady(false);
                break;
            case 3:
                // A resume or restart is considered only when the state is neither playing nor
                // paused. When the player has ended, playItem rebuilds the source.
                if (isPlaying() || isPaused()) {
                    player.setPlayWhenReady(false);
                    return;
                }

                if (Player.STATE_ENDED == player.getPlaybackState()) {
                    playItem(currentItem);
                    return;
                }

                player.setPlayWhenReady(true);
                break;
            // Action codes not listed are ignored.
            case 1:
                player.setPlayWhenReady(true);
                break;
        }
    }

    public void stop(boolean resetPosition) {
        player.setPlayWhenReady(false);

        if (resetPosition) {
            player.seekToDefaultPosition();
        }

        player.stop();
        // Cleared before stop(), so the state broadcast carries a null item.
        currentItem = null;
        stop();
    }

    @Override
    public boolean isPaused() {
        // True while the player is loading, whatever state holds.
        return player.isLoading() || super.isPaused();
    }

    /**
     * 当前媒体的时长
     */
    public long getMediaDuration() {
        // Gates play() when state 3 arrives with playWhenReady.
        return player.getDuration();
    }
}
