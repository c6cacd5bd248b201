package dalsanex.tingshu.mediaplayer.simplenew;

import android.content.Intent;

import dalsanex.tingshu.mediaplayer.base.MusicItem;

public class PlayerStateBroadcaster {

    /**
     * Needs PlayerContext and its application set. musicItem may be null, e.g. after stop(true).
     */
    public static void broadcastState(int state, MusicItem musicItem) {
        // 发送播放的广播
        Intent intent = new Intent("yystory.simple.player.state.change");
        intent.putExtra("yystory.player_state", state);
        intent.putExtra("yystory.music_item", musicItem);
        PlayerContext.getInstance().getApplication().sendBroadcast(intent);
    }
}
