/*
 * Exercises the rules under ServerApi's calls against the local ApiServer that TestServer starts
 * and that the api.server property points at. A test that needs the server out of reach sets
 * api.server to port 1 on localhost. It restores the property in a finally block with
 * TestServer.ensureStarted, so later tests reach the test server again. Answers come through
 * TestServer.await, which returns the first value or error of an observable, so a failed call
 * shows up as a Throwable answer rather than a thrown exception. Tests that watch for crashes swap
 * the default uncaught-exception handler for one that collects into a list, and restore the old
 * one afterwards.
 */
package dalsanex.tingshu.wear;

import static dalsanex.tingshu.wear.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.net.Md5Utils;
import app.net.RequestSigner;

import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.db.ClassifyTypeCache;
import dalsanex.tingshu.wear.db.entity.JsonCache;
import dalsanex.tingshu.wear.db.entity.ResourceDetailTable;
import dalsanex.tingshu.wear.model.ClassifyParentInfo;
import dalsanex.tingshu.wear.model.RecommInfo;
import dalsanex.tingshu.wear.model.UserInfo;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.utils.AccountUtils;
import dalsanex.tingshu.wear.utils.TimeUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import okhttp3.HttpUrl;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the server calls rest on: response cache, token and signature, error codes, analytics. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    /**
     * Runs once per class so that api.server names the running server before the first call.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Test
    public void responseCacheWritesOnStatusZeroReadsFirstAndFallsBackOnFailure() {
        // The first fetch reaches the server, and its size must equal what ClassifyTypeCache now
        // holds, so the fetch fills that cache as well.
        List<ClassifyParentInfo.TypeItem> fetched = await(ServerApi.fetchTypeList(0x100));
        assertEquals(fetched.size(), ClassifyTypeCache.getTypeList().size());
        // Fetched while the server is up, so that its size can be compared later with the answer
        // given when the server is out of reach.
        List<RecommInfo.ClassifyItem> recommended = await(ServerApi.fetchRecommendTypes(0x100, 3, 0L, 200));

        // Overwrites the cached body for the type-list path with one entry named Cached, stamped
        // with TimeUtils.getTimeTag(24); the next call, with 0x1, must answer from this row and
        // not from the server's list.
        AppDatabase.getInstance(MainApplication.getInstance()).getJsonCacheDao().insert(new JsonCache(
                "/yyting/bookclient/typeFilteredList.action",
                "{\"status\":0,\"data\":{\"typeList\":[{\"id\":9,\"name\":\"Cached\"}]}}", TimeUtils.getTimeTag(24)));
        assertEquals("Cached", TestServer.<List<ClassifyParentInfo.TypeItem>>await(ServerApi.fetchTypeList(0x1)).get(0).name);

        // Port 1 on localhost refuses connections, so every request from here on fails.
        System.setProperty("api.server", "http://127.0.0.1:1");
        try {
            // With 0 the call goes to the network, and the connection failure arrives as the
            // answer.
            assertTrue(await(ServerApi.fetchTypeList(0)) instanceof Throwable);
            // With 0x10 the same failure falls back to the cached row, so Cached is still the
            // answer.
            assertEquals("Cached", TestServer.<List<ClassifyParentInfo.TypeItem>>await(ServerApi.fetchTypeList(0x10)).get(0).name);
            // a list kept for 8 hours is still fresh
            assertEquals(recommended.size(), TestServer.<List<?>>await(ServerApi.fetchRecommendTypes(0x1, 3, 0L, 200)).size());
        } finally {
            // Points api.server back at the running server even when an assertion above has
            // failed.
            TestServer.ensureStarted();
        }
    }

    @Test
    public void detailRowWithoutJsonFailsToItsCallerWhenTheServerIsOutOfReach() {
        AppDatabase db = AppDatabase.getInstance(MainApplication.getInstance());
        // Detail rows for book 1001 and album 2001 that hold no JSON, so the database has no
        // cached body to fall back on for either.
        db.getResourceDetailDao().insert(new ResourceDetailTable(0, 1001, null, 0));
        db.getResourceDetailDao().insert(new ResourceDetailTable(1, 2001, null, 0));
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects any exception that escapes on another thread, so the final check catches a
        // crash that await alone would miss.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        System.setProperty("api.server", "http://127.0.0.1:1");
        try {
            // the server's absence reaches the caller, not a failure on the row
            for (Object answer : new Object[] {await(ServerApi.fetchBookDetail(0x111, 1001)), await(ServerApi.fetchAlbumnDetail(0x111, 2001))}) {
                // The answer must be an error, but not one raised by reading the row's missing
                // JSON; the answer's text is the failure message.
                assertTrue(String.valueOf(answer), answer instanceof Throwable && !String.valueOf(answer).contains("NullPointerException"));
            }
        } finally {
            TestServer.ensureStarted();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Checked after the handler is restored; an empty list prints as [].
        assertEquals("[]", uncaught.toString());
    }

    @Test
    public void tokenIsRegisteredOnFirstCallAndRequestsAreSigned() {
        assertEquals("", AccountUtils.getToken());
        List<?> types = await(ServerApi.fetchTypeList(0)); // the server refuses an unsigned or unknown token
        assertFalse(types.isEmpty());
        // The call stored a token on the way, because the server answers only signed requests that
        // carry a known token.
        assertFalse(AccountUtils.getToken().isEmpty());
        // path, then the query sorted by name and decoded, then the salt
        assertEquals(Md5Utils.md5Hex("/a?a=1&b=x yYOUR_SIGN_SALT"), RequestSigner.sign(HttpUrl.get("http://h/a?b=x%20y&a=1")));
    }

    /**
     * With no stored token and no server, registering a token fails as well; that failure must
     * still reach the caller as its answer, and no thread may die of it.
     */
    @Test
    public void withNoTokenAndNoServerARequestFailsToItsCallerAndNoThreadDies() {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        System.setProperty("api.server", "http://127.0.0.1:1");
        try {
            assertTrue(await(ServerApi.fetchTypeList(0)) instanceof Throwable);
        } finally {
            TestServer.ensureStarted();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals("[]", uncaught.toString());
    }

    @Test
    public void staleTokenIsRefreshedAndTheRequestAnswered() throws Exception {
        // A first call registers a token, which is then kept as the one to mark stale.
        await(ServerApi.fetchTypeList(0));
        String stale = AccountUtils.getToken();
        // A test-only endpoint tells the server to treat that token as stale.
        TestServer.stub("/stub/token/stale?token=" + stale);
        Object answer = await(ServerApi.fetchTypeList(0));
        // The call is still answered with a list, so the token is replaced and the request sent
        // again.
        assertTrue(String.valueOf(answer), answer instanceof List);
        assertFalse(AccountUtils.getToken().equals(stale));
    }

    @Test
    public void unknownTokenReachesAccountErrorReceiverWhichClearsTheAccount() {
        UserInfo user = new UserInfo();
        user.setAccount("reader01");
        user.setToken("expired");
        // Stores a logged-in user whose token the server does not know.
        AccountUtils.saveUser(user, true);
        assertTrue(AccountUtils.isLoggedIn());
        await(ServerApi.fetchTypeList(0));
        // The server's refusal of that token has cleared the stored account.
        assertFalse(AccountUtils.isLoggedIn());
    }

    @Test
    public void analyticsLineReachesTheServer() throws Exception {
        // Uploads run on the app's own schedule, so the server's record of them is polled every 50
        // ms for up to 10 seconds.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!TestServer.stub("/stub/uploads").contains("/upload/lrctEvent") && System.nanoTime() < end) {
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(50));
        }
        // Asserted again after the loop, so that running out of time fails the test.
        assertTrue(TestServer.stub("/stub/uploads").contains("/upload/lrctEvent"));
    }
}
