/*
 * Single callback that receives the playlist after it has changed.
 */
package dalsanex.tingshu.mediaplayer.callback;

import dalsanex.tingshu.mediaplayer.base.MusicItem;

import java.util.List;

/** Notify play list */
public interface PlaylistListener {
    void onPlaylistChanged(List<MusicItem<?>> items);
}
