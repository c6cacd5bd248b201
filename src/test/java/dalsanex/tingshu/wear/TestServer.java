package dalsanex.tingshu.wear;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apiserver.ApiServer;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The API server replacement, started once per sandbox; the app reaches it through api.server.
 */
public final class TestServer {
    private static ApiServer server;

    /** Call from @BeforeClass: MainApplication, created before each test, then calls this server. */
    public static synchronized String ensureStarted() {
        // One server for the whole sandbox, kept in the static field.
        if (server == null) {
            server = ApiServer.start(0);
        }
        // Set on every call, because tests point api.server at an unreachable address and call
        // this to restore it.
        System.setProperty("api.server", server.baseUrl());
        return server.baseUrl();
    }

    /** The running server, for a test that shortens its codes' lifetime. */
    public static ApiServer server() {
        ensureStarted();
        return server;
    }

    /** The first value or the error of an observable, idling the main looper that its callbacks run on. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Observable<?> observable) {
        List<Object> results = new CopyOnWriteArrayList<>();
        // Values and errors land in the same list, so the result is either a value or a Throwable,
        // and the caller's type decides which it expects.
        observable.subscribe(results::add, results::add);
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (results.isEmpty() && System.nanoTime() < end) {
            // Callbacks run on the main looper, which Robolectric only advances when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(5));
        }
        assertFalse("no answer in 10 s", results.isEmpty());
        // Only the first result counts; later ones are ignored.
        return (T) results.get(0);
    }

    /** The body of a test-only endpoint of the server, such as /stub/uploads. */
    public static String stub(String pathAndQuery) throws IOException {
        Request request = new Request.Builder().url(ensureStarted() + pathAndQuery).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
