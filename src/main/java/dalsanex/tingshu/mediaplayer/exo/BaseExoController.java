/*
 * Builds ExoPlayer media sources for an audio controller and passes player events to the subclass,
 * which implements Player.Listener. The constructor creates one data source factory, wired to a
 * shared bandwidth meter, and registers the controller as a listener on the injected player.
 * createMediaSources then turns URIs into progressive sources through that factory, so adaptive
 * formats fail when the source is created. release drops the player reference, so subclass code
 * that runs afterwards finds player null.
 */
package dalsanex.tingshu.mediaplayer.exo;

import android.app.Service;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import dalsanex.tingshu.mediaplayer.PlayerConfig;
import dalsanex.tingshu.mediaplayer.base.AbsPlayerController;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

/**
 * Base for ExoPlayer controllers. The constructor passes itself to player.addListener, so player must not be
 * null.
 */
public abstract class BaseExoController extends AbsPlayerController implements Player.Listener {

    protected ExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private Handler handler;
    private ExoEventListener listener;

    public BaseExoController(Service service, ExoPlayer player, ExoEventListener listener) {
        super(service);
        this.player = player;
        // The no-argument Handler binds to the constructing thread's Looper, so the controller
        // must be built on a thread that has one.
        this.handler = new Handler();
        // Built before addListener, so the factory exists before the player can deliver any event;
        // PlayerConfig.getInstance() is dereferenced inside, so it must already return an
        // instance.
        this.dataSourceFactory = createDataSourceFactory(true);
        this.listener = listener;
        this.player.addListener(this);
        // Runs on every construction and replaces the process-wide default socket factory that
        // HttpsURLConnection uses for connections opened afterwards without a factory of their
        // own.
        initDefaultSslSocketFactory();
    }

    private static void initDefaultSslSocketFactory() {
        try {
            final javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new java.security.SecureRandom());
            final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
        } catch (final Exception e) {
            // A failure is only printed; construction goes on with the previous default factory.
            e.printStackTrace();
        }
    }

    protected MediaSource createMediaSource(Uri uri, String overrideExtension) {
        final String lastPathSegment = uri.getLastPathSegment();
        // A URI with no last path segment counts as C.CONTENT_TYPE_OTHER. Otherwise a non-empty
        // overrideExtension replaces the segment with a leading dot, e.g. "mp3" becomes ".mp3".
        final int type = lastPathSegment == null ? C.CONTENT_TYPE_OTHER : Util.inferContentType(
                TextUtils.isEmpty(overrideExtension) ? lastPathSegment : '.' + overrideExtension);
        // Example: a path ending in list.m3u8 with no override infers the HLS type and throws;
        // song.mp3 infers C.CONTENT_TYPE_OTHER and gets a progressive source.
        switch (type) {
            // 只支持普通媒体类型（C.CONTENT_TYPE_OTHER）
            case C.CONTENT_TYPE_OTHER:
                // A fresh factory is made per URI; DefaultLoadErrorHandlingPolicy(2) sets a
                // minimum of two retries for a failing load before the error reaches the player.
                return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                        .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(2))
                        .setContinueLoadingCheckIntervalBytes(ProgressiveMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES)
                        .createMediaSource(MediaItem.fromUri(uri));
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    protected MediaSource createMediaSources(Uri[] uris) {
        final MediaSource[] mediaSources = new MediaSource[uris.length];

        for (int i = 0; i < uris.length; i++) {
            mediaSources[i] = createMediaSource(uris[i], null);
        }

        // One URI returns its source unwrapped; several, or none, are wrapped in a
        // ConcatenatingMediaSource that plays them in array order.
        return mediaSources.length == 1 ? mediaSources[0]
                : new ConcatenatingMediaSource(mediaSources);
    }

    protected HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSource.Factory().setUserAgent(PlayerConfig.getInstance().getTag())
                .setTransferListener(bandwidthMeter);
    }

    protected DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        // The meter is a static field of MediaPlayerService, shared by every controller; passing
        // false builds the factory without a transfer listener.
        final DefaultBandwidthMeter bandwidthMeter = useBandwidthMeter ? MediaPlayerService.bandwidthMeter : null;
        return new DefaultDataSourceFactory(PlayerConfig.getInstance().getApplication(),
                bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    @Override
    protected void release() {
        super.release();
        // Nulled after the superclass release; this method itself does not call player.release().
        player = null;
    }
}
