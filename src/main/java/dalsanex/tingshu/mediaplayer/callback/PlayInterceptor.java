package dalsanex.tingshu.mediaplayer.callback;

import dalsanex.tingshu.mediaplayer.base.MusicItem;

/**
 * 播放拦截器
 */
public interface PlayInterceptor {
	/**
	 * @param musicItem 需要播放的音频资源对象
	 * @param callback 拦截器处理完成后回调通知
	 */
	<T> void intercept(MusicItem<T> musicItem, InterceptorCallback callback);
}
