/*
 * Holds playback settings that are built once through Builder and published as a global instance.
 * build() creates the config and stores it in a static field that getInstance returns. Each later
 * build() replaces it, and getInstance returns null before the first. The config copies the
 * builder's listeners and receiver map into unmodifiable collections, and the getters for them
 * hand out further copies, so neither the builder nor callers change the stored ones.
 */
package dalsanex.tingshu.mediaplayer;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.IntentFilter;

import dalsanex.tingshu.mediaplayer.callback.ControllerAware;
import dalsanex.tingshu.mediaplayer.callback.InterceptorChain;
import dalsanex.tingshu.mediaplayer.callback.PlaybackListener;
import dalsanex.tingshu.mediaplayer.callback.PlaylistListener;
import dalsanex.tingshu.mediaplayer.callback.ProgressListener;
import dalsanex.tingshu.mediaplayer.callback.Query;
import dalsanex.tingshu.mediaplayer.callback.UrlResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MediaPlayer通用设置
 *
 */
public class PlayerConfig {
    /**
     * Set by Builder.build() and null until the first build.
     */
    private static PlayerConfig instance;

    /**
     * 依赖接口
     */
    private final List<InterceptorChain> listeners;
    /**
     * Keyed by receiver, so each receiver carries one filter.
     */
    private final Map<BroadcastReceiver, IntentFilter> receiverFilters;
    private Query networkChecker;
    private UrlResolver playerListener;
    private Application application;
    private PlaylistListener notificationHandler;
    private ControllerAware errorHandler;
    private ProgressListener stateListener;
    private PlaybackListener progressListener;

    /**
     * 其他参数
     */
    private String tag;
    private ComponentName serviceComponent;
    private int bufferSize;

    /**
     * Copies the builder's current values, so later builder calls do not affect this config; the
     * listener and receiver collections are snapshots.
     */
    private PlayerConfig(Builder builder) {
        this.listeners = Collections.unmodifiableList(new ArrayList<>(builder.listeners));
        this.receiverFilters = Collections.unmodifiableMap(new HashMap<>(builder.receiverFilters));
        this.playerListener = builder.playerListener;
        this.notificationHandler = builder.notificationHandler;
        this.stateListener = builder.stateListener;
        this.errorHandler = builder.errorHandler;
        this.tag = builder.tag;
        this.progressListener = builder.progressListener;
        this.bufferSize = builder.bufferSize;
        this.networkChecker = builder.networkChecker;
        this.application = builder.application;
        this.serviceComponent = builder.serviceComponent;

        // Building the config checks that the application is not null, so build() should only run
        // once the application has been set.
        com.google.android.exoplayer2.util.Assertions.checkNotNull(application);
    }

    public static PlayerConfig getInstance() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public UrlResolver getPlayerListener() {
        return playerListener;
    }

    /**
     * 获取广播接收器和过滤器
     *
     * @return 接收器和过滤器
     */
    public Map<BroadcastReceiver, IntentFilter> getReceiverFilters() {
        // Returns a new HashMap on each call; changes to it do not reach the config.
        Map<BroadcastReceiver, IntentFilter> map = new HashMap<>();
        map.putAll(receiverFilters);
        return map;
    }

    /**
     * 获取由业务层设置的监听器集合
     *
     * @return 监听器集合
     */
    public List<InterceptorChain> getListeners() {
        // A fresh ArrayList in the order listeners were added; editing it leaves the stored list
        // intact.
        List<InterceptorChain> listeners = new ArrayList<>();
        listeners.addAll(this.listeners);
        return listeners;
    }

    public PlaylistListener getNotificationHandler() {
        return notificationHandler;
    }

    public ProgressListener getStateListener() {
        return stateListener;
    }

    public ControllerAware getErrorHandler() {
        return errorHandler;
    }

    public PlaybackListener getProgressListener() {
        return progressListener;
    }

    /**
     * Returns the same errorHandler object that getErrorHandler returns.
     */
    public ControllerAware getPlayerFactory() {
        return errorHandler;
    }

    public String getTag() {
        return tag;
    }

    public ComponentName getServiceComponent() {
        return serviceComponent;
    }

    /**
     * 获取缓冲大小
     *
     * @return 播放器缓冲大小
     */
    public int getBufferSize() {
        return bufferSize;
    }

    public boolean isSupported() {
        // Calls networkChecker directly, so setNetworkChecker must have been given a non-null
        // value before this is used.
        return networkChecker.isReady();
    }

    /**
     * Collects settings through chained setters that each return this. Only the application has to
     * be set before build(), because the constructor checks it.
     */
    public static class Builder {
        private final List<InterceptorChain> listeners = new ArrayList<>();
        private final Map<BroadcastReceiver, IntentFilter> receiverFilters = new HashMap<>();
        private UrlResolver playerListener;
        private PlaylistListener notificationHandler;
        private ProgressListener stateListener;
        private ControllerAware errorHandler;
        private PlaybackListener progressListener;
        private String tag;
        private ComponentName serviceComponent;
        /**
         * Defaults to 2 and is copied unchanged into the config's bufferSize.
         */
        private int bufferSize = 2;
        private Application application;
        private Query networkChecker;

        /**
         * 设置全局上下文对象
         *
         * @param application 全局app上下文
         * @return Builder
         */
        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        /**
         * 添加广播接收器和广播过滤器，以用于相应的广播接收和过滤
         *
         * @param receiver 广播接收器
         * @param filter   广播过滤器
         * @return Builder
         */
        public Builder addReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            if (receiver != null) {
                // A null receiver is dropped. Adding the same receiver again replaces its filter,
                // and a null filter is stored as given.
                receiverFilters.put(receiver, filter);
            }
            return this;
        }

        /**
         * 设置判断监听器，供isSupported()使用
         *
         * @param networkChecker listener
         * @return Builder
         */
        public Builder setNetworkChecker(Query networkChecker) {
            // Needed before isSupported is called on the built config.
            this.networkChecker = networkChecker;
            return this;
        }

        /**
         * 设置播放监听器
         *
         * @param mediaItemHandler listener
         * @return Builder
         */
        public Builder setPlayerListener(UrlResolver mediaItemHandler) {
            this.playerListener = mediaItemHandler;
            return this;
        }

        /**
         * 设置错误处理监听器，调用者需要自己实现
         *
         * @param errorHandler listener
         * @return Builder
         */
        public Builder setErrorHandler(ControllerAware errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        /**
         * 设置通知栏实现监听器
         *
         * @param notificationHandler listener
         * @return Builder
         */
        public Builder setNotificationHandler(PlaylistListener notificationHandler) {
            this.notificationHandler = notificationHandler;
            return this;
        }

        /**
         * 设置播放器状态监听器，以监听播放器状态
         *
         * @param stateListener listener
         * @return Builder
         */
        public Builder setStateListener(ProgressListener stateListener) {
            this.stateListener = stateListener;
            return this;
        }

        /**
         * 设置播放进度监听器，以实时监听播放进度
         *
         * @param progressListener listener
         * @return Builder
         */
        public Builder setProgressListener(PlaybackListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        /**
         * 设置标签
         *
         * @param tag unique tag
         * @return Builder
         */
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * 为MediaPlayer添加拦截器或监听器
         *
         * @param listener 由app层实现的接口
         * @return Builder
         */
        public Builder addListener(InterceptorChain listener) {
            if (listener != null) {
                // Null listeners are ignored; duplicates are kept, in the order they were added.
                this.listeners.add(listener);
            }
            return this;
        }

        /**
         * 构建配置实例
         */
        public PlayerConfig build() {
            // instance is assigned only after the constructor returns, so a throw from the
            // application check leaves any earlier instance in place.
            instance = new PlayerConfig(this);
            return instance;
        }


    }

}
