package dalsanex.tingshu.mediaplayer.exo;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.util.EventLogger;

/**
 * Logs the player's events, with the tracks that the track selector chose.
 */
public class ExoEventListener extends EventLogger {
    /**
     * MediaPlayerService passes the same selector it builds the player with.
     */
    public ExoEventListener(MappingTrackSelector trackSelector) {
        super(trackSelector);
    }
}
