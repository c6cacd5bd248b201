/*
 * Receives an item together with its current playback position.
 */
package dalsanex.tingshu.mediaplayer.callback;

import dalsanex.tingshu.mediaplayer.base.MusicItem;

public interface ProgressListener {
    void onProgress(MusicItem<?> item, long position);
}
