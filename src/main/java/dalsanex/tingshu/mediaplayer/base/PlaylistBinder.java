package dalsanex.tingshu.mediaplayer.base;

import dalsanex.tingshu.mediaplayer.PlayerConfig;
import dalsanex.tingshu.mediaplayer.callback.ControllerAware;
import dalsanex.tingshu.mediaplayer.callback.PlayerController;

/**
 * Hands the controller, once built, to the ControllerAware that PlayerConfig holds.
 */
class PlaylistBinder {
    /**
     * The ControllerAware is looked up on each bind; when PlayerConfig holds none, the controller
     * goes to nobody.
     */
    public void onControllerBound(PlayerController controller) {
        ControllerAware aware = PlayerConfig.getInstance().getErrorHandler();
        if (aware != null) {
            aware.onControllerBound(controller);
        }
    }
}
