package dalsanex.tingshu.mediaplayer.exo;

import android.app.Service;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import dalsanex.tingshu.mediaplayer.PlayerConfig;
import dalsanex.tingshu.mediaplayer.base.AbsPlayerController;

import com.google.android.exoplayer2.extractor.c_2;
import com.google.android.exoplayer2.f;
import com.google.android.exoplayer2.source.i;
import com.google.android.exoplayer2.source.l;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.e;
import com.google.android.exoplayer2.upstream.h;
import com.google.android.exoplayer2.util.v;

/**
 * Base for ExoPlayer controllers. The constructor passes itself to player.a, so player must not be
 * null.
 */
public abstract class BaseExoController extends AbsPlayerController implements f.a_2 {

    protected f player;
    private e.a_2 dataSourceFactory;
    private Handler handler2;
    private ExoEventListener listener;

    public BaseExoController(Service service, f player, ExoEventListener listener) {
        super(service);
        this.player = player;
        this.handler2 = new Handler();
        // An overridable method called from the constructor; a subclass override runs before that
        // subclass's own fields are set.
        this.dataSourceFactory = createDataSourceFactory(true);
        this.listener = listener;
        this.player.a(this);
        initDefaultSslSocketFactory();
    }

    /**
     * Sets the process-wide default HttpsURLConnection socket factory, and does so on every
     * construction. It uses a TLS context with default key and trust managers. A failure is only
     * printed and leaves the previous default in place.
     */
    private static void initDefaultSslSocketFactory() {
        try {
            final javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new java.security.SecureRandom());
            final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    protected l createMediaSource(Uri uri, String overrideExtension) {
        final String lastPathSegment = uri.getLastPathSegment();
        // A URI with no last path segment counts as type 3. Otherwise a non-empty
        // overrideExtension replaces the segment with a leading dot, e.g. "mp3" becomes ".mp3".
        final int type = lastPathSegment == null ? 3 : v.g(
                TextUtils.isEmpty(overrideExtension) ? lastPathSegment : '.' + overrideExtension);
        switch (type) {
            // 只支持普通媒体类型（3）
            case 3:
                return new i(uri, dataSourceFactory, new c_2(), 2,
                        handler2, listener, null, 1048576);
            default:
                // Any other type throws instead of returning null.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    protected l createMediaSources(Uri[] uris) {
        final l[] mediaSources = new l[uris.length];

        for (int i = 0; i < uris.length; i++) {
            mediaSources[i] = createMediaSource(uris[i], null);
        }

        // A single URI returns its source unwrapped. Several URIs, or an empty array, get the
        // wrapper.
        return mediaSources.length == 1 ? mediaSources[0]
                : new com.google.android.exoplayer2.source.f(mediaSources);
    }

    protected HttpDataSource.b_2 createHttpDataSourceFactory(h bandwidthMeter) {
        return new com.google.android.exoplayer2.upstream.l(PlayerConfig.getInstance().getTag(), bandwidthMeter);
    }

    protected e.a_2 createDataSourceFactory(boolean preferExtensionDecoder) {
        // When false, a null bandwidth meter goes to both factories.
        final h bandwidthMeter = preferExtensionDecoder ? MediaPlayerService.bandwidthMeter : null;
        return new com.google.android.exoplayer2.upstream.j(PlayerConfig.getInstance().getApplication(),
                bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    @Override
    protected void release() {
        super.release();
        // Cleared after super.release(); subclass methods null-check player before use.
        player = null;
    }
}
