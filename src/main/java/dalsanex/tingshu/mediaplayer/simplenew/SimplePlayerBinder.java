/*
 * Base binder for the simple player. It keeps the playback state, sends a broadcast on every
 * change, and manages audio focus and broadcast receivers for the service. play requests focus and
 * stop abandons it, while pause and complete leave focus as is. Receivers from PlayerContext are
 * registered in the constructor and unregistered in release, which also resets the state to idle.
 */
package dalsanex.tingshu.mediaplayer.simplenew;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;

import dalsanex.tingshu.mediaplayer.base.MusicItem;
import dalsanex.tingshu.mediaplayer.simplenew.callback.PlayerCallback;

import java.util.Map;

public abstract class SimplePlayerBinder extends Binder implements PlayerCallback {
    /**
     * A copy taken from PlayerContext; release clears only this copy.
     */
    protected final Map<BroadcastReceiver, IntentFilter> receivers;
    protected MusicItem<?> currentItem;
    protected Service service;
    private AudioManager audioManager;
    private AudioFocusListener audioFocusListener;

    // 1: 空闲, 2: 暂停, 3: 播放中, 4: 播放完成
    protected int state = 1;

    public SimplePlayerBinder(Service service) {
        this.service = service;
        this.audioManager = (AudioManager) PlayerContext.getInstance().getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        this.audioFocusListener = new AudioFocusListener(this);
        // 注册广播
        receivers = PlayerContext.getInstance().getReceivers();
        // Runs during construction, so every binder that is built registers the receivers on its
        // service.
        registerReceivers();
    }

    /**
     * 请求AudioFocus
     */
    private void requestAudioFocus() {
        if (audioManager != null) {
            // The request result is not checked, and focus is requested on every play call, even
            // when it is already held.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * 注册广播
     */
    private void registerReceivers() {
        for (BroadcastReceiver receiver : receivers.keySet()) {
            // Null keys are skipped, and nothing is registered without a service.
            if (receiver != null && service != null) {
                service.registerReceiver(receiver, receivers.get(receiver));
            }
        }
    }

    private void unregisterReceivers() {
        for (BroadcastReceiver receiver : receivers.keySet()) {
            if (receiver != null && service != null) {
                service.unregisterReceiver(receiver);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return state == 3;
    }

    public boolean isPaused() {
        return state == 2;
    }

    public void pause() {
        state = 2;
        // Broadcast on every call, even when the state does not change.
        PlayerStateBroadcaster.broadcastState(state, currentItem);
    }

    public void stop() {
        state = 1;
        PlayerStateBroadcaster.broadcastState(state, currentItem);
        abandonAudioFocus();
    }

    public void play() {
        state = 3;
        PlayerStateBroadcaster.broadcastState(state, currentItem);
        // 请求音频焦点
        requestAudioFocus();
    }

    public void complete() {
        state = 4;
        PlayerStateBroadcaster.broadcastState(state, currentItem);
    }

    public void abandonAudioFocus() {
        // 释放音频焦点
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    public void release() {
        state = 1;
        // 清除焦点
        abandonAudioFocus();
        // 释放broadcastReceiver
        unregisterReceivers();
        // Clearing the map makes a second release unregister nothing, and service is null by then
        // as well.
        receivers.clear();
        // 释放service
        this.service = null;
    }
}
