/*
 * Reports play time when the player delivers it. Logged-in users get a server report for the
 * chapter, and every call also logs two analytics events.
 */
package dalsanex.tingshu.wear.playback;

import dalsanex.tingshu.mediaplayer.base.MusicItem;
import dalsanex.tingshu.mediaplayer.callback.PlaybackListener;
import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.model.ChapterPlayItem;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.utils.AccountUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.umeng.analytics.MobclickAgent;

/**
 * Only the play time is handled; the other playback callbacks are deliberately empty.
 */
public class PlayStatsListener implements PlaybackListener {
    @Override
    public void onItemStart(MusicItem<?> item) {

    }

    @Override
    public void onItemSelected(MusicItem<?> item, int reason) {

    }

    @Override
    public void onItemEnd(MusicItem<?> item) {

    }

    @Override
    public void onPlaybackSpeed(MusicItem<?> item, long millis, float speed) {

    }

    @Override
    public void onPlayTime(MusicItem<?> item, long millis, long total) {
        // Same cast precondition as elsewhere; a null item throws here.
        ChapterPlayItem cpi = (ChapterPlayItem) item.getData();
        if (AccountUtils.isLoggedIn()) {
            // The server gets 0 for books and 1 for anything else, unlike the collect calls, which
            // use 3 and 2.
            int type = !cpi.isBook() ? 1 : 0;
            ServerApi.reportPlayAndDown(cpi.data.getId(), type, millis, total);
        }

        // The first event carries the milliseconds as its string value; the second is a plain
        // counter bumped once per report.
        MobclickAgent.onEvent(MainApplication.getInstance().getApplicationContext(), "play_time_count", millis + "");
        MobclickAgent.onEvent(MainApplication.getInstance().getApplicationContext(), "play_online_count");
    }

    @Override
    public void onItemError(MusicItem<?> item, ExoPlaybackException error) {

    }

    @Override
    public void onItemRepeat(MusicItem<?> item, int reason) {

    }
}
