/*
 * Drives the account screens under Robolectric against the local ApiServer, acting for the phone
 * and the payment side through plain GETs to the server's /stub endpoints. Helpers do the outside
 * steps: login creates a code, has it scanned and confirmed, then auto-logs in. scan decodes the
 * QR bitmap a screen draws with ZXing, requests its URL and returns the key after the first equals
 * sign. Screens update asynchronously, so tests wait with ScreensTest.waitFor or TestServer.await.
 * A test that starts MainActivity also hosts the player service, and stopMain resets api.server
 * and then idles the looper and tears both down.
 */
package dalsanex.tingshu.wear.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import apiserver.ApiServer;

import dalsanex.tingshu.mediaplayer.PlayerServiceManager;
import dalsanex.tingshu.mediaplayer.exo.MediaPlayerService;
import dalsanex.tingshu.wear.AppLauncher;
import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.TestServer;
import dalsanex.tingshu.wear.base.DataResult;
import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.db.dao.CollectDao;
import dalsanex.tingshu.wear.db.entity.CollectTable;
import dalsanex.tingshu.wear.model.PlayerParams;
import dalsanex.tingshu.wear.model.QRCodeInfo;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.ui.activity.AbstractChapterListActivity;
import dalsanex.tingshu.wear.ui.activity.BookChapterListActivity;
import dalsanex.tingshu.wear.ui.activity.CollectListActivity;
import dalsanex.tingshu.wear.ui.activity.MainActivity;
import dalsanex.tingshu.wear.ui.activity.QRLoginActivity;
import dalsanex.tingshu.wear.ui.activity.QRVipPayActivity;
import dalsanex.tingshu.wear.ui.activity.UserCenterActivity;
import dalsanex.tingshu.wear.utils.AccountUtils;
import dalsanex.tingshu.wear.utils.PreferenceHelper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static dalsanex.tingshu.wear.TestServer.await;
import static dalsanex.tingshu.wear.ui.ScreensTest.classOf;
import static dalsanex.tingshu.wear.ui.ScreensTest.nextStarted;
import static dalsanex.tingshu.wear.ui.ScreensTest.row;
import static dalsanex.tingshu.wear.ui.ScreensTest.rowTexts;
import static dalsanex.tingshu.wear.ui.ScreensTest.texts;
import static dalsanex.tingshu.wear.ui.ScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens against the API server replacement: QR login and logout, the VIP purchase
 * code, the user center, MainActivity's user sync and a logged-in user's favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The title the QR screens show once their code has been scanned.
     */
    private static final String SCANNED = "扫描成功";

    /**
     * Set only by startMain, so stopMain tears down the activity and service only in tests that
     * started them.
     */
    private ServiceController<MediaPlayerService> service;
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    private MainActivity startMain(Intent intent) {
        // The player service is hosted before MainActivity is set up; stopMain destroys it and
        // clears its binder.
        service = AppLauncher.hostPlayerService();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return main.get();
    }

    @After
    public void stopMain() throws InterruptedException {
        // Restores api.server first, in case the test pointed it at a closed port.
        TestServer.ensureStarted();
        if (main != null) {
            // About a second of idling lets pending main-looper callbacks run before the activity
            // is destroyed.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            main.pause().stop().destroy();
            service.destroy();
            // Leaves no binder from this test's destroyed service in the shared manager.
            PlayerServiceManager.getInstance().setBinder(null);
        }
    }

    /** A GET as the phone or the payment service makes it. */
    private static void get(String url) throws Exception {
        // The response is closed at once; only the request's effect on the server matters.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().close();
    }

    /** The phone confirms a login code for the data's user, and the app logs in with it. */
    private static void login(String base) throws Exception {
        // The same arguments as ServerApiTest's QR login; the scan and confirm below are what the
        // phone does.
        DataResult<QRCodeInfo> code = await(ServerApi.createQRCode(1, 0, 0, 0));
        String key = code.data.getQrcodeKey();
        get(base + "/stub/qrcode/scan?qrcodeKey=" + key);
        get(base + "/stub/qrcode/confirm?qrcodeKey=" + key);
        // autoLogin with the confirmed key stores the user, so later screens and calls see a
        // logged-in account.
        await(ServerApi.autoLogin(key));
    }

    /** The phone scans the code that the screen draws, which fetches its url; returns the code's key. */
    private static String scan(Activity screen) throws Exception {
        ImageView view = screen.findViewById(R.id.iv_qrcode);
        // The code is drawn only after an asynchronous create call, so its drawable is awaited.
        waitFor(() -> view.getDrawable() != null);
        Bitmap code = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        // Copies the pixels row by row at width w, the layout RGBLuminanceSource reads.
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        get(url);
        // Everything after the first '=' is the key, so a URL ending in ?qrcodeKey=abc gives abc.
        return url.substring(url.indexOf('=') + 1);
    }

    private static String text(Activity screen, int id) {
        return texts(screen.findViewById(id));
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // With no toast yet this gives the empty string, so waitFor can compare text without a
        // null check.
        return toast == null ? "" : texts(toast.getView());
    }

    private static String header(RecyclerView navigation) {
        RecyclerView.ViewHolder holder = navigation.findViewHolderForAdapterPosition(0);
        // Position 0 of the navigation list is the user header; while it is not laid out the text
        // is empty and waitFor keeps polling.
        return holder == null ? "" : texts(holder.itemView);
    }

    @Test
    public void qrLoginShowsScannedThenLogsInRedrawsTheHeaderAndLogoutClearsTheAccount() throws Exception {
        // MainActivity runs alongside, so the test can watch its navigation header change after
        // login and after logout.
        RecyclerView navigation = startMain(new Intent()).findViewById(R.id.wear_recycler);
        QRLoginActivity login = Robolectric.buildActivity(QRLoginActivity.class).setup().get();
        assertEquals("扫码登录", text(login, R.id.tv_qrcode_title));
        // Fetching the code's URL counts on the server as the phone's scan, and the screen's next
        // poll turns the title to SCANNED.
        String key = scan(login);
        waitFor(() -> text(login, R.id.tv_qrcode_title).equals(SCANNED));
        get(TestServer.ensureStarted() + "/stub/qrcode/confirm?qrcodeKey=" + key);
        // After the phone's confirm, the screen's poll logs in and the login layout replaces the
        // QR view.
        waitFor(() -> login.findViewById(R.id.login_layout).getVisibility() == View.VISIBLE);
        assertEquals("Reader 开通会员 退出登录", text(login, R.id.login_layout));
        assertEquals(View.GONE, login.findViewById(R.id.qrcode_view).getVisibility());
        assertEquals("reader01", AccountUtils.getAccount());
        waitFor(() -> header(navigation).equals("Reader"));

        login.findViewById(R.id.vip_state).performClick();
        // Tapping the VIP entry starts QRVipPayActivity.
        Intent vip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QRVipPayActivity.class, classOf(vip));

        // Stores one favourite with local 0 and one with local 1; logout must delete only the
        // local 0 row, leaving 1005.
        CollectDao collects = AppDatabase.getInstance(login).getCollectDao();
        collects.insert(collect(1002, 0));
        collects.insert(collect(1005, 1));
        // Logout clears the account and finishes the screen before returning; MainActivity's
        // header shows 点击登录 only later, hence waitFor.
        login.findViewById(R.id.bt_login_out).performClick();
        assertFalse(AccountUtils.isLoggedIn());
        assertTrue(login.isFinishing());
        List<CollectTable> left = collects.getAll();
        assertEquals(1, left.size());
        assertEquals(1005, left.get(0).entityId);
        waitFor(() -> header(navigation).equals("点击登录"));
    }

    private static CollectTable collect(long entityId, int local) {
        CollectTable table = new CollectTable();
        table.entityId = entityId;
        table.name = "n" + entityId;
        table.local = local;
        return table;
    }

    @Test
    public void anExpiredCodeOffersARefreshThatBringsANewCode() throws Exception {
        ApiServer server = TestServer.server();
        // A one-second lifetime makes the first code expire while the screen is still polling, so
        // its refresh view appears.
        server.qrLifetimeMillis = 1000;
        try {
            QRLoginActivity login = Robolectric.buildActivity(QRLoginActivity.class).setup().get();
            ImageView code = login.findViewById(R.id.iv_qrcode);
            View refresh = login.findViewById(R.id.tv_qrcode_refresh);
            waitFor(() -> refresh.getVisibility() == View.VISIBLE);
            // Restored before the refresh, so the new code lives long enough to be scanned.
            server.qrLifetimeMillis = 120_000;
            Drawable expired = code.getDrawable();
            refresh.performClick();
            // The refresh view hides as soon as it is tapped, before the new code arrives.
            assertEquals(View.GONE, refresh.getVisibility());
            // Compared with the expired drawable object, so only a newly drawn code ends the wait.
            waitFor(() -> code.getDrawable() != expired);
            scan(login);
            waitFor(() -> text(login, R.id.tv_qrcode_title).equals(SCANNED));
        } finally {
            // Repeated in finally, so that a failing step cannot leave short-lived codes on the
            // shared server for later tests.
            server.qrLifetimeMillis = 120_000;
        }
    }

    @Test
    public void aFailedStatusQueryShowsItsError() throws Exception {
        QRLoginActivity login = Robolectric.buildActivity(QRLoginActivity.class).setup().get();
        waitFor(() -> ((ImageView) login.findViewById(R.id.iv_qrcode)).getDrawable() != null);
        // Once the code shows, the screen's next status query goes to a closed port, and its
        // failure shows as the 查询失败 toast.
        System.setProperty("api.server", "http://127.0.0.1:1");
        waitFor(() -> lastToast().equals("查询失败"));
    }

    @Test
    public void aVipChapterOpensThePurchaseCodeThatStaysUnpaidUntilTheTestPays() throws Exception {
        // A server of its own: the payment makes its user VIP, which the other tests' server keeps not.
        ApiServer server = ApiServer.start(0);
        // Points the app at the new server; finally stops it, and stopMain's ensureStarted points
        // api.server back at the shared one.
        System.setProperty("api.server", server.baseUrl());
        try {
            // Logs in on this server, so the purchase belongs to its user.
            login(server.baseUrl());
            Intent intent = new Intent().putExtras(AbstractChapterListActivity.createBundle(1004, "Silk Road Days"));
            BookChapterListActivity list = Robolectric.buildActivity(BookChapterListActivity.class, intent).setup().get();
            RecyclerView chapters = list.findViewById(R.id.recycler_view);
            // Waits for more than five rows, so that row 5 exists.
            waitFor(() -> chapters.getAdapter().getItemCount() > 5);
            // Row 5 needs VIP and the user has none, so the tap opens the purchase code for book
            // 1004 instead of playing.
            row(chapters, 5).performClick();
            Intent purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(QRVipPayActivity.class, classOf(purchase));
            assertEquals(1004, purchase.getLongExtra("entityId", 0));

            QRVipPayActivity pay = Robolectric.buildActivity(QRVipPayActivity.class, purchase).setup().get();
            assertEquals("扫码开通会员", text(pay, R.id.tv_qrcode_title));
            String key = scan(pay);
            waitFor(() -> text(pay, R.id.tv_qrcode_title).equals(SCANNED));
            Thread.sleep(3500); // a poll later the stand-in still answers unpaid
            waitFor(() -> text(pay, R.id.tv_qrcode_title).equals(SCANNED));
            // While the server reports the code unpaid, the pay screen stays open and the account
            // gets no VIP flag.
            assertFalse(pay.isFinishing());
            assertFalse(AccountUtils.hasVipFlag());

            // An account screen opened now still offers 开通会员, so the later change of its text
            // shows that the payment reached it.
            QRLoginActivity account = Robolectric.buildActivity(QRLoginActivity.class).setup().get();
            assertEquals("开通会员", text(account, R.id.vip_state));
            get(server.baseUrl() + "/stub/qrcode/pay?qrcodeKey=" + key);
            // The pay stub marks the code paid, and the pay screen finishes once its poll sees
            // that.
            waitFor(pay::isFinishing);
            assertTrue(AccountUtils.isVipActive());
            assertTrue(text(account, R.id.vip_state).startsWith("会员到期："));
            // With VIP active, the same row now opens playback in MainActivity.
            row(chapters, 5).performClick();
            assertEquals(MainActivity.class, nextStarted(list));
        } finally {
            server.stop();
        }
    }

    @Test
    public void userCenterShowsTheUserAndOpensItsNavigation() throws Exception {
        ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
        UserCenterActivity center = controller.get();
        // Before login the name field shows 点击登录.
        assertEquals("点击登录", text(center, R.id.tv_user_name));
        RecyclerView list = center.findViewById(R.id.wear_recycler);
        waitFor(() -> center.findViewById(R.id.loading).getVisibility() == View.GONE);
        List<String> rows = rowTexts(list);
        // Rows 1 to 9 are five fixed entries followed by the four types from the server, read only
        // after loading has hidden.
        assertEquals("热门推荐 最近收听 我的收藏 我购买的 关于 Fiction History Kids Talk", String.join(" ", rows.subList(1, 10)));
        // Row 3 is the favourites entry, which opens CollectListActivity.
        row(list, 3).performClick();
        assertEquals(CollectListActivity.class, nextStarted(center));
        center.findViewById(R.id.user_layout).performClick();
        assertEquals(QRLoginActivity.class, nextStarted(center));

        login(TestServer.ensureStarted());
        // Pausing and resuming makes the screen read the user that login stored, so the name
        // becomes Reader.
        controller.pause().resume();
        assertEquals("Reader", text(center, R.id.tv_user_name));
    }

    @Test
    public void mainSyncsTheLoggedInUser() throws Exception {
        login(TestServer.ensureStarted());
        // Overwrites the stored name, so that only a sync from the server can bring Reader back.
        AccountUtils.getPreferences().edit().putString("name", "stale").commit();
        startMain(new Intent());
        waitFor(() -> AccountUtils.getUser().getUserName().equals("Reader"));
    }

    @Test
    public void aFailedUserSyncLeavesMainRunning() throws Exception {
        login(TestServer.ensureStarted());
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        // Catches any exception that reaches the test thread's handler while the failing sync runs
        // on the main looper.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // MainActivity's user sync now goes to a closed port.
            System.setProperty("api.server", "http://127.0.0.1:1");
            MainActivity activity = startMain(new Intent());
            // About a second of idling lets the failed sync's callbacks run before the checks.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(null, crash[0]);
            assertFalse(activity.isFinishing());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aLoggedInUsersFavouritesComeFromTheServerOnTheDailySyncAndGoBackToIt() throws Exception {
        login(TestServer.ensureStarted());
        await(ServerApi.addCollectAction(1006, 3, 0)); // a favourite of the account, made elsewhere
        PreferenceHelper preferences = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        long dayAgo = System.currentTimeMillis() - 25 * 3600 * 1000L;
        preferences.putLong("sync_collect_time", dayAgo); // the last sync was more than a day ago
        MainActivity activity = startMain(new Intent());
        // The daily sync moves the stored time forward once it has run.
        waitFor(() -> preferences.getLong("sync_collect_time", 0) > dayAgo);
        TextView name = activity.findViewById(R.id.tv_entity_name);
        waitFor(() -> name.getText().length() > 0);
        PlayerParams params = new PlayerParams.Builder().setEntityType(0).setEntityId(1006).setEntityName("River Kingdoms").build();
        // Hands MainActivity an intent for book 1006, so its player screen shows that entity and
        // whether it is a favourite.
        main.newIntent(new Intent().putExtras(MainActivity.buildArguments(params, false)));
        ImageView collect = activity.findViewById(R.id.iv_collect);
        // The collected icon shows that the favourite from the server reached the local table.
        waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.icon_collected_player);

        CollectListActivity list = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals("[River Kingdoms]", rowTexts(rows).toString());

        // Tapping the icon removes the favourite, and the server's folder for the user must then
        // be empty, so the removal reaches the server too.
        collect.performClick();
        waitFor(() -> lastToast().equals("取消收藏成功"));
        assertEquals(0, TestServer.<List<?>>await(ServerApi.fetchFolderEntities(AccountUtils.getUser().getFolderId(), 0, "H")).size());
    }
}
