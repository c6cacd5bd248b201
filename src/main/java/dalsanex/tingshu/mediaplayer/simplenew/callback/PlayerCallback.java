package dalsanex.tingshu.mediaplayer.simplenew.callback;

/**
 * What the simple player's receivers and focus listener call on the bound player.
 */
public interface PlayerCallback {
    boolean isPlaying();

    /**
     * 3: toggles play and pause, 2: pauses, 1: resumes.
     */
    void applyAction(int action);
}
