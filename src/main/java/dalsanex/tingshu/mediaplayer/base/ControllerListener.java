/*
 * Forwards controller callbacks to listeners that are looked up from the PlayerConfig singleton on
 * every call, so a listener set or replaced later is still reached. When PlayerConfig holds no
 * listener, the event is dropped silently.
 */
package dalsanex.tingshu.mediaplayer.base;

import java.util.List;

import dalsanex.tingshu.mediaplayer.PlayerConfig;
import dalsanex.tingshu.mediaplayer.callback.PlaylistListener;
import dalsanex.tingshu.mediaplayer.callback.ProgressListener;

/**
 * Hands the controller's position reports and playlist changes to the listeners in PlayerConfig.
 */
public class ControllerListener {
    public void onPositionChanged(MusicItem<?> item, long position) {
        ProgressListener listener = PlayerConfig.getInstance().getStateListener();
        if (listener != null) {
            listener.onProgress(item, position);
        }
    }

    public void onPlaylistChanged(List<MusicItem<?>> items) {
        // Read per call like the progress listener; with no handler set, the playlist change goes
        // nowhere.
        PlaylistListener listener = PlayerConfig.getInstance().getNotificationHandler();
        if (listener != null) {
            listener.onPlaylistChanged(items);
        }
    }
}
