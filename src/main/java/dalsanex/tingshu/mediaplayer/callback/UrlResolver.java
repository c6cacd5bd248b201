/*
 * Resolves an item by a main or a fallback path and reports through ResolveCallback: item lists
 * via onResolved or onBatchResolved, or a failure reason.
 */
package dalsanex.tingshu.mediaplayer.callback;

import dalsanex.tingshu.mediaplayer.base.MusicItem;

import java.util.List;

public interface UrlResolver {

    interface ResolveCallback {
        void onFailure(String reason);

        void onResolved(List<MusicItem<?>> items);

        void onBatchResolved(List<MusicItem<?>> items);
    }

    void resolve(MusicItem<?> item, ResolveCallback callback);

    void resolveFallback(MusicItem<?> item, ResolveCallback callback);
}
