/*
 * Reports one interception step's outcome: the item to pass on, or a failure reason.
 */
package dalsanex.tingshu.mediaplayer.callback;

import dalsanex.tingshu.mediaplayer.base.MusicItem;

/**
 * 拦截器链的链接，每阶段拦截处理完后需要通知
 */
public interface InterceptorCallback {

    void onSuccess(MusicItem musicItem);

    void onFailure(String reason);
}
