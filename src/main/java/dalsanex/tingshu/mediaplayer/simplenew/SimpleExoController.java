/*
 * Builds progressive ExoPlayer sources for the simple player and registers itself as the player's
 * listener; state, audio focus and receivers come from SimplePlayerBinder. The constructor creates
 * one data source factory from PlayerContext's application and process name and the service's
 * shared bandwidth meter. createMediaSources types each URI by its path and wraps several in a
 * ConcatenatingMediaSource, and only progressive media is accepted. release runs the binder
 * cleanup and drops the player reference.
 */
package dalsanex.tingshu.mediaplayer.simplenew;

import android.app.Service;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import dalsanex.tingshu.mediaplayer.exo.ExoEventListener;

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
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

public abstract class SimpleExoController extends SimplePlayerBinder implements Player.Listener {

    protected ExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private Handler handler;
    private ExoEventListener listener;

    public SimpleExoController(Service service, ExoPlayer player,
                               ExoEventListener listener) {
        super(service);
        this.player = player;
        this.handler = new Handler();
        // Reads SimpleMediaPlayerService.bandwidthMeter, which initPlayer assigns before it builds
        // the controller, so the meter is already set here.
        this.dataSourceFactory = createDataSourceFactory(true);
        this.listener = listener;
        // The listener is added last, after every field is set.
        this.player.addListener(this);
    }

    protected MediaSource createMediaSource(Uri uri, String overrideExtension) {
        final String lastPathSegment = uri.getLastPathSegment();
        // No last path segment means C.CONTENT_TYPE_OTHER. A non-empty override becomes ".ext" in
        // place of the segment.
        final int type = lastPathSegment == null ? C.CONTENT_TYPE_OTHER : Util.inferContentType(
                TextUtils.isEmpty(overrideExtension) ? lastPathSegment : '.' + overrideExtension);
        switch (type) {
            // 只支持普通媒体类型（C.CONTENT_TYPE_OTHER）
            case C.CONTENT_TYPE_OTHER:
                // No retry policy is set here, so the library's default load error handling
                // applies.
                return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                        .createMediaSource(MediaItem.fromUri(uri));
            default:
                // Example: a path ending in .mpd infers the DASH type and throws here.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    protected MediaSource createMediaSources(Uri[] uris) {
        final MediaSource[] mediaSources = new MediaSource[uris.length];

        for (int i = 0; i < uris.length; i++) {
            mediaSources[i] = createMediaSource(uris[i], null);
        }

        // One URI is returned unwrapped; an empty array gives an empty concatenation.
        return mediaSources.length == 1 ? mediaSources[0]
                : new ConcatenatingMediaSource(mediaSources);
    }

    protected HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The process name is the user agent of the HTTP factory.
        return new DefaultHttpDataSource.Factory().setUserAgent(PlayerContext.getInstance().getProcessName())
                .setTransferListener(bandwidthMeter);
    }

    protected DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        // With useBandwidthMeter false, the factory has no transfer listener.
        final DefaultBandwidthMeter bandwidthMeter = useBandwidthMeter ? SimpleMediaPlayerService.bandwidthMeter : null;
        return new DefaultDataSourceFactory(PlayerContext.getInstance().getApplication(),
                bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    @Override
    public void release() {
        super.release();
        // SimpleMediaPlayerService calls this after player.release(); here the reference is only
        // dropped.
        player = null;
    }
}
