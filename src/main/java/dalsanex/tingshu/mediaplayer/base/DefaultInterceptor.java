/*
 * Runs an item through the interceptors listed in PlayerConfig one after another, each reporting
 * to a ChainLink created per request that advances an index and starts the next interceptor. After
 * the last succeeds, or at once if none are configured, the original callback gets the final item;
 * the first failure goes straight to it and skips the rest.
 */
package dalsanex.tingshu.mediaplayer.base;

import java.util.List;

import dalsanex.tingshu.mediaplayer.PlayerConfig;
import dalsanex.tingshu.mediaplayer.callback.InterceptorCallback;
import dalsanex.tingshu.mediaplayer.callback.InterceptorChain;
import dalsanex.tingshu.mediaplayer.callback.PlayInterceptor;

/** 默认的播放拦截器，依次执行已配置的拦截器 */
class DefaultInterceptor implements PlayInterceptor {

    private static class ChainLink implements InterceptorCallback, InterceptorChain {

        private InterceptorCallback callback;
        private int index = 0;

        public ChainLink(InterceptorCallback callback) {
            this.callback = callback;
        }

        /**
         * 拦截器的一环结束：若还有拦截器则通过责任链继续向下，若所有拦截器已经完成，则通过CallBack反回result
         */
        public void onSuccess(MusicItem musicItem) {
            List<InterceptorChain> listeners = PlayerConfig.getInstance().getListeners();
            // The list is re-read each step: with two interceptors, the start runs 0, its success
            // moves index to 1 and runs 1, whose success moves it to 2 and ends the chain.
            index++;
            if (index < listeners.size()) {
                listeners.get(index).intercept(musicItem, this);
            } else {
                // 所有的拦截完成，通过callback将PlayUrl结果
                callback.onSuccess(musicItem);
            }
        }

        @SuppressWarnings("unused")
        @Override
        public <T> void intercept(MusicItem<T> musicItem, InterceptorCallback callback) {
            List<InterceptorChain> listeners = PlayerConfig.getInstance().getListeners();

            if (listeners == null || listeners.isEmpty()) {
                this.callback.onSuccess(musicItem);
            } else {
                listeners.get(index).intercept(musicItem, this);
            }
        }

        public void onFailure(String reason) {
            callback.onFailure(reason);
        }

    }

    @Override
    public <T> void intercept(MusicItem<T> musicItem, InterceptorCallback callback) {
        if (musicItem == null) {
            callback.onFailure("DefaultPlayInterceptor interceptor方法中musicItem为null");
        } else {
            new ChainLink(callback).intercept(musicItem, null);
        }
    }

}
