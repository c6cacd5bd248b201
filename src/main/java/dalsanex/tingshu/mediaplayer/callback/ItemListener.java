/*
 * Notified when the selected item changes and when playback is reset.
 */
package dalsanex.tingshu.mediaplayer.callback;

import dalsanex.tingshu.mediaplayer.base.MusicItem;

public interface ItemListener {
    void onItemChanged(MusicItem<?> item);
    void onPlaybackReset();
}
