/*
 * Turns system audio focus changes into controller calls: a gain sends focus action 1, a loss
 * sends 2, and a transient or duckable loss records loss kind 2 before sending 2. Other focus
 * values are ignored.
 */
package dalsanex.tingshu.mediaplayer.base;

import android.media.AudioManager;

import dalsanex.tingshu.mediaplayer.callback.PlayerController;

/** 音频焦点变化监听，按焦点变化恢复或暂停播放 */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    private PlayerController controller;

    public AudioFocusListener(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (controller == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                controller.applyFocusAction(1);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                controller.applyFocusAction(2);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Recorded before the action so pausePlayback sees it and keeps focus.
                controller.setAudioFocusLoss(2);
                controller.applyFocusAction(2);
                break;
        }
    }

}
