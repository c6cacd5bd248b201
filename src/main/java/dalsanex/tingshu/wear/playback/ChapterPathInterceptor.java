package dalsanex.tingshu.wear.playback;

import android.text.TextUtils;

import dalsanex.tingshu.mediaplayer.base.MusicItem;
import dalsanex.tingshu.mediaplayer.callback.InterceptorCallback;
import dalsanex.tingshu.mediaplayer.callback.InterceptorChain;
import dalsanex.tingshu.wear.model.BookChapterItem;
import dalsanex.tingshu.wear.model.ChapterPlayItem;
import dalsanex.tingshu.wear.server.ServerApi;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;

/**
 * Resolves the play URL of a chapter that has none: the book chapter's own path when the list gave
 * one, else the path that the server answers for it. The server refuses a paid chapter that is not
 * bought, and the chain then ends on its failure path.
 */
public class ChapterPathInterceptor implements InterceptorChain {
    @Override
    public <T> void intercept(final MusicItem<T> musicItem, final InterceptorCallback callback) {
        // A url set earlier is used as it is, with no server call.
        if (!TextUtils.isEmpty(musicItem.getPlayUrl())) {
            callback.onSuccess(musicItem);
            return;
        }
        // getData must hold a ChapterPlayItem here, else the cast throws.
        ChapterPlayItem<?> cpi = (ChapterPlayItem<?>) musicItem.getData();
        if (cpi.data instanceof BookChapterItem && !TextUtils.isEmpty(((BookChapterItem) cpi.data).path)) {
            musicItem.setPlayUrl(((BookChapterItem) cpi.data).path);
            callback.onSuccess(musicItem);
            return;
        }
        // Entity type 0 is a book and 1 a program; the chapter is named by its section.
        ServerApi.fetchEntityPath(cpi.entityType, cpi.entityId, 0, Collections.singletonList((long) cpi.data.section), 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    // Both branches run on the main thread; an error without a message fails with
                    // the text "null".
                    musicItem.setPlayUrl(path.getPath());
                    callback.onSuccess(musicItem);
                }, error -> callback.onFailure(String.valueOf(error.getMessage())));
    }
}
