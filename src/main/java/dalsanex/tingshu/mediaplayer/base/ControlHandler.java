package dalsanex.tingshu.mediaplayer.base;

import android.util.Log;

/**
 * Told when a switch runs past either end of the playlist; the controller stays where it is.
 */
class ControlHandler {
    private final AbsPlayerController controller;

    public ControlHandler(AbsPlayerController controller) {
        this.controller = controller;
    }

    public void onPlaylistEnd(MusicItem<?> item) {
        // Only logs. The item is unused, and the size is read from the controller's playlist at
        // call time.
        Log.i("ControlHandler", "playlist end, " + controller.getPlaylist().size() + " items");
    }

    public void onPlaylistStart(MusicItem<?> item) {
        Log.i("ControlHandler", "playlist start, " + controller.getPlaylist().size() + " items");
    }
}
