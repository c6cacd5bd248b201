package dalsanex.tingshu.wear;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.interceptor.ErrorCodeInterceptor;
import app.interceptor.HeaderInterceptor;
import app.interceptor.RetryInterceptor;
import app.interceptor.SignInterceptor;
import app.interceptor.TokenInterceptor;
import app.net.NetConfig;
import app.net.interceptor.AccountErrorInterceptor;
import app.net.interceptor.AccountRefreshInterceptor;
import app.net.interceptor.AccountReloginInterceptor;
import app.net.interceptor.AccountStatusInterceptor;
import app.net.interceptor.InterceptorRegistry;

import dalsanex.tingshu.mediaplayer.PlayerConfig;
import dalsanex.tingshu.mediaplayer.base.PhoneStateReceiver;
import dalsanex.tingshu.mediaplayer.simplenew.PlayerContext;
import dalsanex.tingshu.mediaplayer.simplenew.SimpleHeadSetReceiver;
import dalsanex.tingshu.mediaplayer.simplenew.SimplePhoneStateReceiver;
import dalsanex.tingshu.wear.playback.ChapterPathInterceptor;
import dalsanex.tingshu.wear.playback.PlayRecorder;
import dalsanex.tingshu.wear.playback.PlayStatsListener;
import dalsanex.tingshu.wear.server.AccountErrorReceiver;
import dalsanex.tingshu.wear.server.ClientInfo;
import dalsanex.tingshu.wear.server.ServerUrls;
import dalsanex.tingshu.wear.server.TokenFetcher;
import dalsanex.tingshu.wear.server.UserAgent;
import dalsanex.tingshu.wear.utils.NetworkUtils;

import com.zenrevik.analytics.Settings;
import com.zenrevik.analytics.Tracker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application: holds the instance that the rest of the app reaches through getInstance().
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    /**
     * Null until onCreate runs.
     */
    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code reached from the steps below can already call getInstance.
        instance = this;
        initNetConfig();
        initHttpClient();
        registerAccountErrorReceiver();
        initTracker();
        initPlayer();
    }

    private void initNetConfig() {
        new NetConfig.NetConfigBuilder()
                .setApplication(this)
                .setAccount(new ClientInfo())
                .setTokenProvider(TokenFetcher.getInstance())
                .putHeader("User-Agent", UserAgent.buildUserAgent(this))
                .build();
        new InterceptorRegistry.RegistryBuilder()
                .register(405, new AccountErrorInterceptor())
                .register(481, new AccountReloginInterceptor())
                .register(482, new AccountRefreshInterceptor())
                .register(483, new AccountStatusInterceptor());
    }

    /**
     * The token is added before the request is signed; the error codes are checked on what comes
     * back, so that a handler's resend runs the whole chain again and gets a fresh token.
     */
    private void initHttpClient() {
        // The interceptors run in this order on the request and in reverse order on the response.
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .addInterceptor(new ApiServerInterceptor())
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new ErrorCodeInterceptor())
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(new SignInterceptor())
                .addInterceptor(new RetryInterceptor())
                .addInterceptor(new LoggerInterceptor("tingshu"))
                .build());
    }

    private void registerAccountErrorReceiver() {
        // On API 33 and up the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        IntentFilter filter = new IntentFilter("dalsanex.tingshu.wear.action.account_error");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new AccountErrorReceiver(), filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new AccountErrorReceiver(), filter);
        }
    }

    /**
     * The player's settings: the phone-state receiver, the interceptor that resolves a chapter's
     * URL, the progress and playback listeners, and the network check; and what the simple player
     * reads.
     */
    private void initPlayer() {
        // The player classes read PlayerConfig.getInstance(), so this must run before any
        // playback.
        new PlayerConfig.Builder()
                .setApplication(this)
                .addReceiver(new PhoneStateReceiver(), PhoneStateReceiver.createPhoneStateFilter())
                .addListener(new ChapterPathInterceptor())
                .setStateListener(new PlayRecorder())
                .setProgressListener(new PlayStatsListener())
                .setNetworkChecker(() -> NetworkUtils.isNetworkAvailable(this))
                .build();

        // A HashMap keeps no order among these receivers.
        Map<BroadcastReceiver, IntentFilter> receivers = new HashMap<>();
        receivers.put(new SimplePhoneStateReceiver(), PhoneStateReceiver.createPhoneStateFilter());
        receivers.put(new SimpleHeadSetReceiver(), new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        PlayerContext.init(this, getApplicationInfo().processName, receivers);
    }

    private void initTracker() {
        // The upload url goes through serverUrl, so events follow the api.server setting too.
        Tracker.init(this, new Settings.Builder()
                .setProductName("yyting_watch")
                .setUploadUrl(serverUrl(ServerUrls.LRCT_EVENT_URL))
                .build());
        Tracker.flush();
    }

    /**
     * The setting api.server (a JVM system property, such as http://127.0.0.1:8080) sends a url of
     * the app's hosts (all under .example) to that server, keeping path and query. Unset or
     * empty, the url is left as written.
     */
    public static String serverUrl(String url) {
        // The property is read on every call, so a change applies from the next request on.
        HttpUrl server = HttpUrl.parse(System.getProperty("api.server", ""));
        // HttpUrl.get throws IllegalArgumentException for a url it cannot parse; a url taken from
        // a request always parses.
        HttpUrl httpUrl = HttpUrl.get(url);
        if (server == null || !httpUrl.host().endsWith(".example")) {
            return url;
        }
        // The port is always set, taken from the server url or from its scheme's default.
        return httpUrl.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }

    /**
     * First in the shared client, so every request of the app follows the api.server setting.
     */
    public static class ApiServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The interceptors after this one see the rewritten url.
            return chain.proceed(request.newBuilder().url(serverUrl(request.url().toString())).build());
        }
    }
}
