/*
 * Builds and sends the player's single state broadcast, and the matching filter for receivers. A
 * receiver registered with createFilter gets every notifyStateChanged and reads the state and the
 * item from the two extras.
 */
package dalsanex.tingshu.mediaplayer.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import dalsanex.tingshu.mediaplayer.PlayerConfig;

/**
 * The player's state broadcast: one action, with the state (1 idle, 2 suspended, 3 playing,
 * 4 paused) and the item as extras.
 */
public class PlaybackIntents {
    private static final String ACTION_STATE_CHANGE = "yystory.simple.player.state.change";

    public static IntentFilter createFilter() {
        return new IntentFilter(ACTION_STATE_CHANGE);
    }

    /**
     * Takes its context from the application held by PlayerConfig, so PlayerConfig must be built
     * before the first call.
     */
    public static void notifyStateChanged(int state, MusicItem<?> item) {
        notifyStateChanged(PlayerConfig.getInstance().getApplication(), state, item);
    }

    public static void notifyStateChanged(Context context, int state, MusicItem<?> item) {
        Intent intent = new Intent(ACTION_STATE_CHANGE);
        intent.putExtra("yystory.player_state", state);
        // The item travels as an Intent extra, so MusicItem must be a type that Intent.putExtra
        // accepts, such as Parcelable or Serializable.
        intent.putExtra("yystory.music_item", item);
        context.sendBroadcast(intent);
    }
}
