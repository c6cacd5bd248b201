/*
 * Singleton that binds SimpleMediaPlayerService and passes its binder, cast to PlayerCallback, to
 * registered listeners. The listener list works as a reference count: the first bind starts
 * binding, later binds while connected notify at once, and the unbind that empties the list
 * unbinds the service. Receivers reach the player through getPlayer, which is null while unbound.
 */
package dalsanex.tingshu.mediaplayer.simplenew;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import dalsanex.tingshu.mediaplayer.simplenew.callback.PlayerCallback;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class PlayerServiceManager {
    private static StringBuilder formatBuilder = new StringBuilder();
    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    private static final Object[] formatArgs = new Object[5];
    private PlayerCallback player;
    private List<ServiceListener> listeners = new ArrayList<>();
    private static PlayerServiceManager instance = new PlayerServiceManager();
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder comes from SimpleMediaPlayerService.onBind, a SimpleExoController, which
            // implements PlayerCallback through SimplePlayerBinder.
            player = (PlayerCallback) service;
            for (ServiceListener listener : listeners) {
                listener.onConnected(player);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process goes away, not on unbind; listeners stay
            // registered.
            player = null;
            for (ServiceListener listener : listeners) {
                listener.onDisconnected();
            }
        }
    };
    private PlayerServiceManager.ServiceListener noopListener = new PlayerServiceManager.ServiceListener() {
        @Override
        public void onDisconnected() {

        }

        @Override
        public void onConnected(PlayerCallback player) {

        }
    };

    public static PlayerServiceManager getInstance() {
        return instance;
    }

    private PlayerServiceManager() {
    }

    public PlayerCallback getPlayer() {
        return player;
    }

    /**
     * Binds SimpleMediaPlayerService; the listener, the no-op one when null, hears of the
     * connection, at once when the player is already connected.
     */
    public void bind(Context context, ServiceListener listener) {
        ServiceListener serviceListener = listener != null ? listener : noopListener;
        // Duplicates are kept: binding with null twice adds the shared no-op listener twice, so
        // one unbind with null leaves one copy and the service stays bound.
        listeners.add(serviceListener);
        if (player == null) {
            // player stays null until onServiceConnected runs, so each bind made before then calls
            // bindService again.
            context.bindService(new Intent(context, SimpleMediaPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            serviceListener.onConnected(player);
        }
    }

    /**
     * The service is unbound, and the player let go, when the last listener leaves.
     */
    public void unbind(Context context, ServiceListener listener) {
        if (listeners.remove(listener != null ? listener : noopListener) && listeners.isEmpty()) {
            context.unbindService(serviceConnection);
            // Cleared here because onServiceDisconnected is not called for an explicit unbind.
            player = null;
        }
    }

    public interface ServiceListener {
        void onDisconnected();

        void onConnected(PlayerCallback player);
    }
}
