package dalsanex.tingshu.mediaplayer.simplenew;

import android.app.Service;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import dalsanex.tingshu.mediaplayer.exo.ExoEventListener;

import com.google.android.exoplayer2.extractor.c_2;
import com.google.android.exoplayer2.source.i;
import com.google.android.exoplayer2.source.l;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.h;
import com.google.android.exoplayer2.util.v;

/**
 * Builds sources from PlayerContext and the simplenew service's bandwidth meter. It does not touch
 * the default SSL factory.
 */
public abstract class SimpleExoController extends SimplePlayerBinder implements com.google.android.exoplayer2.f.a_2 {

    protected com.google.android.exoplayer2.f player;
    private com.google.android.exoplayer2.upstream.e.a_2 dataSourceFactory;
    private Handler handler;
    private ExoEventListener listener;

    public SimpleExoController(Service service, com.google.android.exoplayer2.f player,
                               ExoEventListener listener) {
        super(service);
        this.player = player;
        this.handler = new Handler();
        // An overridable call from the constructor; subclass fields are not yet set.
        this.dataSourceFactory = createDataSourceFactory(true);
        this.listener = listener;
        // player must not be null.
        this.player.a(this);
    }

    protected l createMediaSource(Uri uri, String overrideExtension) {
        final String lastPathSegment = uri.getLastPathSegment();
        // No last path segment means type 3. A non-empty override becomes ".ext" in place of the
        // segment.
        final int type = lastPathSegment == null ? 3 : v.g(
                TextUtils.isEmpty(overrideExtension) ? lastPathSegment : '.' + overrideExtension);
        switch (type) {
            // 只支持普通媒体类型（3）
            case 3:
                return new i(uri, dataSourceFactory, new c_2(), handler, listener);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    protected l createMediaSources(Uri[] uris) {
        final l[] mediaSources = new l[uris.length];

        for (int i = 0; i < uris.length; i++) {
            mediaSources[i] = createMediaSource(uris[i], null);
        }

        // One URI returns its source unwrapped.
        return mediaSources.length == 1 ? mediaSources[0]
                : new com.google.android.exoplayer2.source.f(mediaSources);
    }

    protected HttpDataSource.b_2 createHttpDataSourceFactory(h bandwidthMeter) {
        // The process name is the first argument of the HTTP factory.
        return new com.google.android.exoplayer2.upstream.l(PlayerContext.getInstance().getProcessName(), bandwidthMeter);
    }

    protected com.google.android.exoplayer2.upstream.e.a_2 createDataSourceFactory(boolean preferExtensionDecoder) {
        final h bandwidthMeter = preferExtensionDecoder ? SimpleMediaPlayerService.bandwidthMeter : null;
        return new com.google.android.exoplayer2.upstream.j(PlayerContext.getInstance().getApplication(),
                bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    @Override
    public void release() {
        super.release();
        // Cleared after super.release().
        player = null;
    }
}
