/*
 * Maps audio focus changes to PlayerCallback actions: every loss, transient or permanent, sends 2,
 * and AUDIOFOCUS_GAIN sends 1. Other changes are ignored, and so is every change when no callback
 * was given.
 */
package dalsanex.tingshu.mediaplayer.simplenew;

import android.media.AudioManager;

import dalsanex.tingshu.mediaplayer.simplenew.callback.PlayerCallback;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    private PlayerCallback control;

    public AudioFocusListener(PlayerCallback playerControl) {
        control = playerControl;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (control == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
            // A can-duck loss is treated like the other losses rather than lowering the volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // 失去焦点，暂停播放
                control.applyAction(2);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // 重新获取到焦点
                control.applyAction(1);
                break;
        }
    }
}
