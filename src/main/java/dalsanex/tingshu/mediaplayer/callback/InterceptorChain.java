package dalsanex.tingshu.mediaplayer.callback;

import dalsanex.tingshu.mediaplayer.base.MusicItem;

/**
 * 拦截器的责任链
 */
public interface InterceptorChain {
	
	<T> void intercept(MusicItem<T> musicItem, InterceptorCallback callback);
}
