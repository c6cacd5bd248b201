/*
 * Sends each player state with its item through PlaybackIntents, using the application from
 * PlayerContext, which must be initialized first.
 */
package dalsanex.tingshu.mediaplayer.simplenew;

import dalsanex.tingshu.mediaplayer.base.MusicItem;
import dalsanex.tingshu.mediaplayer.base.PlaybackIntents;

public class PlayerStateBroadcaster {

    public static void broadcastState(int state, MusicItem musicItem) {
        // 发送播放的广播
        PlaybackIntents.notifyStateChanged(PlayerContext.getInstance().getApplication(), state, musicItem);
    }
}
