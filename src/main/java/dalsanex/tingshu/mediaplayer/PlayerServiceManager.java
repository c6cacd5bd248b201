/*
 * Manages the connection to MediaPlayerService through one process-wide instance. bind starts the
 * service, as a foreground service from Android O on, and binds to it. When the connection
 * arrives, the IBinder is cast to PlayerController, kept, and passed to every registered
 * ConnectionListener. A listener added while a controller is already held is told at once. unbind
 * removes a listener and releases the binding only when none remain.
 */
package dalsanex.tingshu.mediaplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import dalsanex.tingshu.mediaplayer.callback.PlayerController;
import dalsanex.tingshu.mediaplayer.exo.MediaPlayerService;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * 播放服务管理
 *
 */
public class PlayerServiceManager {

    private static PlayerServiceManager instance = new PlayerServiceManager();
    /**
     * formatter writes into formatBuilder; both, together with formatArgs, are reused by every
     * formatDuration call.
     */
    private static StringBuilder formatBuilder = new StringBuilder();
    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    private static final Object[] formatArgs = new Object[5];
    private PlayerController binder;
    private List<ConnectionListener> connectionListeners = new ArrayList<>();
    private boolean bound;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            bound = true;
            // The service's binder must implement PlayerController, or this cast throws.
            binder = (PlayerController) service;
            for (ConnectionListener connectionListener : connectionListeners) {
                connectionListener.onConnected(binder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            bound = false;
            binder = null;
            for (ConnectionListener connectionListener : connectionListeners) {
                connectionListener.onDisconnected();
            }
        }
    };

    private ConnectionListener emptyListener = new ConnectionListener() {
        @Override
        public void onDisconnected() {
        }

        @Override
        public void onConnected(PlayerController controller) {
        }
    };

    private PlayerServiceManager() {
    }

    public static PlayerServiceManager getInstance() {
        return instance;
    }

    /**
     * 格式化时长
     *
     * @param context  上下文
     * @param duration 时长（秒）
     * @return 结果
     */
    public static String formatDuration(Context context, long duration) {
        String durationformat = context.getString(ResourceIds.StringRes.durationformat);
        // Formatter appends to its builder, so clearing it first drops the previous call's result.
        formatBuilder.setLength(0);
        // 参数依次为：小时、总分钟、分钟余数、总秒数、秒余数
        formatArgs[0] = duration / 3600;
        // Example: 3725 seconds gives hours 1, total minutes 62, minutes 2, total seconds 3725 and
        // seconds 5; the format string picks which of these it shows.
        long minutes = duration / 60;
        formatArgs[1] = minutes;
        formatArgs[2] = minutes % 60;
        formatArgs[3] = duration;
        formatArgs[4] = duration % 60;
        return formatter.format(durationformat, formatArgs).toString();
    }

    public void stopService(Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        context.stopService(intent);
        // Clearing binder makes the next bind start and bind the service again instead of reusing
        // the old controller.
        binder = null;
    }

    /**
     * Bind播放器
     *
     * @param context  context
     * @param listener listener
     */
    public void bind(Context context, ConnectionListener listener) {
        if (listener != null) {
            connectionListeners.add(listener);
        }

        // Failures to start or bind are swallowed. The listener then stays registered and is only
        // called if a connection later arrives.
        if (binder == null) {
            try {
                Intent intent = new Intent(context, MediaPlayerService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignore) {
            }
        } else if (listener != null) {
            // A controller is already held, so only this new listener is notified; the others were
            // notified when the connection arrived.
            listener.onConnected(binder);
        }
    }

    public void setBinder(PlayerController binder) {
        this.binder = binder;
    }

    public PlayerController getBinder() {
        return binder;
    }

    /**
     * 释放播放器控制器和服务
     *
     * @param context  context
     * @param listener listener
     */
    public void unbind(Context context, ConnectionListener listener) {
        bound = false;
        connectionListeners.remove(listener);
        // Other listeners keep the binding alive: unbindService is called only when the last one
        // is removed, and any exception from it is ignored.
        if (connectionListeners.isEmpty()) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 服务绑定监听接口
     */
    public interface ConnectionListener {
        void onDisconnected();

        void onConnected(PlayerController playerController);
    }
}
