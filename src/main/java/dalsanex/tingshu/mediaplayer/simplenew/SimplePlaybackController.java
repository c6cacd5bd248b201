package dalsanex.tingshu.mediaplayer.simplenew;

import android.app.Service;
import android.net.Uri;

import dalsanex.tingshu.mediaplayer.base.MusicItem;
import dalsanex.tingshu.mediaplayer.exo.ExoEventListener;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.source.l;
import com.google.android.exoplayer2.source.v;
import com.google.android.exoplayer2.z;

public class SimplePlaybackController extends SimpleExoController {

    public SimplePlaybackController(Service service, com.google.android.exoplayer2.f player,
                                    ExoEventListener listener) {
        super(service, player, listener);
    }

    /**
     * currentItem and its URL must not be null. player.a(true) always follows the new source.
     */
    private void prepare(boolean reset, boolean resetState) {
        final l mediaSource = createMediaSources(
                new Uri[] {Uri.parse(currentItem.getPlayUrl())});
        player.a(mediaSource, reset, resetState);
        player.a(true);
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
    public void a(v trackGroups, com.google.android.exoplayer2.b.g trackSelections) {

    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case 1:
                stop();
                break;
            case 2:
                pause();
                break;
            // A falls-through case. State 3 without playWhenReady runs complete(). With
            // playWhenReady but non-positive duration, nothing changes.
            case 3:
                if (playWhenReady) {
                    if (getMediaDuration() > 0) {
                        play();
                    }
                    break;
                }
                // 未处于播放状态时继续按完成处理
            case 4:
                // 完成
                complete();
                break;
            default:
                break;
        }
    }

    @Override
    public void a(int reason) {

    }

    @Override
    public void a_() {

    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a(q parameters) {

    }

    @Override
    public void a(ExoPlaybackException error) {
        // 单纯的停止播放
        stop(true);
    }

    @Override
    public void a(z timeline, Object manifest, int reason) {
    }

    @Override
    public void setProgress(int progress) {
        // 3: 切换播放/暂停, 2: 暂停, 1: 继续播放
        switch (progress) {
            case 2:
                player.a(false);
                break;
            case 3:
                // A resume or restart is considered only when the state is neither playing nor
                // paused. When player.a() returns 4, playItem rebuilds the source.
                if (isPlaying() || isPaused()) {
                    player.a(false);
                    return;
                }

                if (4 == player.a()) {
                    playItem(currentItem);
                    return;
                }

                player.a(true);
                break;
            // Progress codes not listed are ignored.
            case 1:
                player.a(true);
                break;
        }
    }

    public void stop(boolean releasePlayer) {
        player.a(false);

        if (releasePlayer) {
            player.d();
        }

        player.e();
        // Cleared before stop(), so the state broadcast carries a null item.
        currentItem = null;
        stop();
    }

    @Override
    public boolean isPaused() {
        // True when player.c() is true, whatever state holds.
        return player.c() || super.isPaused();
    }

    /**
     * 当前媒体的时长
     */
    public long getMediaDuration() {
        // Gates play() when state 3 arrives with playWhenReady.
        return player.i();
    }
}
