/*
 * Single callback that hands the implementer a PlayerController to work with.
 */
package dalsanex.tingshu.mediaplayer.callback;

public interface ControllerAware {
    void onControllerBound(PlayerController playerController);
}
