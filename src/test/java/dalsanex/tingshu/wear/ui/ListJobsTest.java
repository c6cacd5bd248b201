/*
 * Exercises the player page of MainActivity and the navigation's list screens (favourites,
 * recently played, purchases, about) under Robolectric against the local test server. Tests that
 * need the player call startPlaying, which hosts the service, waits for the random recommendation
 * and then swaps in the wanted chapter; the other tests open a list screen with open. Favourite
 * and recent-play tests run once logged out, where the data is kept in the local database, and
 * once logged in through logIn, where it is read from and written to the server. Teardown stops
 * the activity and the service only when startPlaying ran, then closes and resets the AppDatabase
 * singleton.
 */
package dalsanex.tingshu.wear.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalsanex.tingshu.mediaplayer.PlayerServiceManager;
import dalsanex.tingshu.mediaplayer.base.MusicItem;
import dalsanex.tingshu.mediaplayer.callback.PlayerController;
import dalsanex.tingshu.mediaplayer.exo.MediaPlayerService;
import dalsanex.tingshu.wear.AppLauncher;
import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.TestServer;
import dalsanex.tingshu.wear.base.DataResult;
import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.db.dao.CollectDao;
import dalsanex.tingshu.wear.db.entity.CollectTable;
import dalsanex.tingshu.wear.model.ChapterPlayItem;
import dalsanex.tingshu.wear.model.PlayerParams;
import dalsanex.tingshu.wear.model.QRCodeInfo;
import dalsanex.tingshu.wear.playback.RealTimeAudioTrack;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.ui.activity.AppAboutActivity;
import dalsanex.tingshu.wear.ui.activity.BookChapterListActivity;
import dalsanex.tingshu.wear.ui.activity.CollectListActivity;
import dalsanex.tingshu.wear.ui.activity.ListenRecordListActivity;
import dalsanex.tingshu.wear.ui.activity.MainActivity;
import dalsanex.tingshu.wear.ui.activity.UserBuyActivity;
import dalsanex.tingshu.wear.utils.AccountUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static dalsanex.tingshu.wear.ui.ScreensTest.classOf;
import static dalsanex.tingshu.wear.ui.ScreensTest.nextStarted;
import static dalsanex.tingshu.wear.ui.ScreensTest.row;
import static dalsanex.tingshu.wear.ui.ScreensTest.rowTexts;
import static dalsanex.tingshu.wear.ui.ScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player page and the lists of the navigation (favourites, recently played, purchases, about). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class ListJobsTest {
    /**
     * Set only by startPlaying together with main, so close uses main being non-null to know both
     * exist.
     */
    private ServiceController<MediaPlayerService> service;
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    /**
     * Starts MainActivity as the host does and waits until the random recommendation reaches the
     * player; then hands it the params as a list's tap does, and waits until their chapter plays
     * (the recommendation may be that very chapter, which then plays on without a reload).
     */
    private MainActivity startPlaying(PlayerParams params) throws Exception {
        service = AppLauncher.hostPlayerService();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView name = main.get().findViewById(R.id.tv_entity_name);
        // Waits for the page's entity name as well as the binder, so the page has bound the item
        // and not only the service; the assert then checks that the name is the recommended
        // item's.
        waitFor(() -> player() != null && player().getCurrentItem() != null && name.getText().length() > 0);
        MusicItem<?> recommended = player().getCurrentItem();
        assertEquals(((ChapterPlayItem<?>) recommended.getData()).entityName, name.getText().toString());
        main.newIntent(new Intent().putExtras(MainActivity.buildArguments(params, false)));
        // Three conditions together: playback running, the current item being the requested
        // chapter id, and the button row showing its playing-state texts.
        waitFor(() -> player().isPlaying()
                && ((ChapterPlayItem<?>) player().getCurrentItem().getData()).data.getId() == params.getChapterId()
                && texts(main.get().findViewById(R.id.playView)).equals("停止 章节"));
        return main.get();
    }

    private static PlayerParams quietHarbour(long section) {
        // Chapter ids of book 1002 are 1002000 plus the chapter number, so section 12 gives
        // 1002012; the page is always 1.
        return new PlayerParams.Builder().setEntityType(0).setEntityId(1002).setEntityName("Quiet Harbour")
                .setChapterId(1002000 + section).setPageNum(1).build();
    }

    /** Runs the main looper, its clock with it (ExoPlayer's work is delayed), until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds, each advancing the main looper's clock by 10 ms and sleeping 10 ms
        // of real time so that work on other threads, such as server responses, can arrive. That
        // gives about 10 s of each before the assertion fails with "timed out".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static PlayerController player() {
        return PlayerServiceManager.getInstance().getBinder();
    }

    @After
    public void close() throws Exception {
        if (main != null) {
            // Drains the tasks still queued on the main looper before the activity is taken down.
            shadowOf(Looper.getMainLooper()).idle();
            main.pause().stop().destroy();
            service.destroy();
            PlayerServiceManager.getInstance().setBinder(null);
        }
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // AppDatabase keeps its singleton in a private static field; closing it and setting it to
        // null keeps the next test's getInstance from handing back a closed database.
        AppDatabase db = (AppDatabase) instance.get(null);
        if (db != null) {
            db.close();
        }
        instance.set(null, null);
    }

    /** Logs the data's user in as QRLoginActivity does, the phone's scan and confirm by the server's stub. */
    private static void logIn() throws Exception {
        DataResult<QRCodeInfo> qr = TestServer.await(ServerApi.createQRCode(1, 0, 0, 0));
        TestServer.stub("/stub/qrcode/scan?qrcodeKey=" + qr.data.getQrcodeKey());
        TestServer.stub("/stub/qrcode/confirm?qrcodeKey=" + qr.data.getQrcodeKey());
        TestServer.await(ServerApi.autoLogin(qr.data.getQrcodeKey()));
        assertTrue(AccountUtils.isLoggedIn());
    }

    private static List<Long> serverFavourites() {
        List<Long> ids = new ArrayList<>();
        // Reads the server's favourites with the arguments 0, 0 and "H" as given, and keeps only
        // each entity id for the contains checks.
        for (CollectTable table : TestServer.<List<CollectTable>>await(ServerApi.fetchFolderEntities(0, 0, "H"))) {
            ids.add(table.entityId);
        }
        return ids;
    }

    private static int iconOf(ImageView view) {
        // Compares icons by the resource id the drawable was created from, so they can be checked
        // against R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static CollectDao collects() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getCollectDao();
    }

    private static <T extends Activity> T open(Class<T> type) throws Exception {
        T activity = Robolectric.buildActivity(type).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A screen without R.id.recycler_view, such as the about page, passes the wait at once.
        waitFor(() -> list == null || list.getAdapter().getItemCount() > 0);
        return activity;
    }

    /** Long-presses the list's first row and confirms the delete dialog. */
    private static void deleteFirstRow(RecyclerView list) throws Exception {
        // The count is taken before the long press, and the wait is for exactly one row fewer, so
        // a confirm that deletes nothing ends in the time-out.
        int rows = list.getAdapter().getItemCount();
        row(list, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == rows - 1);
    }

    @Test
    public void playerPagePlaysARecommendationThenStopsPlaysOpensChaptersAndCollects() throws Exception {
        MainActivity activity = startPlaying(quietHarbour(12));
        ViewGroup buttons = activity.findViewById(R.id.playView);
        // Child 0 toggles stop and play: the first tap leaves the player idle with the row in its
        // stopped state, and the second plays again.
        buttons.getChildAt(0).performClick();
        waitFor(() -> player().isIdle() && texts(buttons).equals("播放 章节"));
        buttons.getChildAt(0).performClick();
        waitFor(() -> player().isPlaying());

        buttons.getChildAt(1).performClick();
        Intent chapters = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookChapterListActivity.class, classOf(chapters));
        assertEquals(1002, chapters.getLongExtra("id", 0));

        // Logged out, the collect tap switches the icon at once and stores the favourite of book
        // 1002 as a local row.
        ImageView collect = activity.findViewById(R.id.iv_collect);
        assertEquals(R.drawable.icon_collect_player, iconOf(collect));
        collect.performClick();
        assertEquals(R.drawable.icon_collected_player, iconOf(collect));
        assertTrue(collects().findCollect(1002, 0, 1).isLocal());
    }

    @Test
    public void playerCollectToggleFollowsTheServersFavouritesWhenLoggedIn() throws Exception {
        logIn();
        // The favourite is added on the server before the page opens, so the icon fills only once
        // the favourites sync arrives. Untoggling must remove it from the server and leave no
        // local row.
        TestServer.await(ServerApi.addCollectAction(1002, 3, 0));
        ImageView collect = startPlaying(quietHarbour(12)).findViewById(R.id.iv_collect);
        waitFor(() -> iconOf(collect) == R.drawable.icon_collected_player); // once the favourites sync is in
        collect.performClick();
        waitFor(() -> iconOf(collect) == R.drawable.icon_collect_player);
        assertFalse(serverFavourites().contains(1002L));
        assertTrue(collects().getAll().isEmpty());
    }

    @Test
    public void favouriteOfAUserWhoIsNotLoggedInIsListedAndDeletedLocally() throws Exception {
        // A favourite kept only in the local table, with local set to 1, as a user who is not
        // logged in would have it.
        CollectTable local = new CollectTable();
        local.entityId = 1005;
        local.name = "Old Harbour Tales";
        local.local = 1;
        collects().insert(local);
        CollectListActivity activity = open(CollectListActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals("[Old Harbour Tales]", rowTexts(list).toString());
        row(list, 0).performClick();
        assertEquals(BookChapterListActivity.class, nextStarted(activity));
        deleteFirstRow(list);
        assertTrue(collects().getAll().isEmpty());
    }

    @Test
    public void favouriteOfALoggedInUserIsTheServersAndDeletedThereAndOnThePlayer() throws Exception {
        logIn();
        TestServer.await(ServerApi.addCollectAction(1002, 3, 0));
        CollectListActivity activity = open(CollectListActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals("[Quiet Harbour]", rowTexts(list).toString());
        deleteFirstRow(list);
        assertFalse(serverFavourites().contains(1002L));
        // Played after the delete to check that the player page follows the server: the icon must
        // be the uncollected one.
        ImageView collect = startPlaying(quietHarbour(2)).findViewById(R.id.iv_collect);
        assertEquals(R.drawable.icon_collect_player, iconOf(collect));
    }

    @Test
    public void recentlyPlayedResumesTheChapterAtItsPositionAndDeletes() throws Exception {
        MainActivity activity = startPlaying(quietHarbour(2));
        // Played past 2.2 s before pausing, so the record shows 00:02 and the resume must land in
        // [2000, 3000) ms.
        waitFor(() -> player().getPosition() > 2200);
        player().setPaused(true);
        waitFor(() -> player().isPausedState());

        ListenRecordListActivity records = open(ListenRecordListActivity.class);
        RecyclerView list = records.findViewById(R.id.recycler_view);
        assertEquals("Quiet Harbour 刚刚 听到第2集00:02", rowTexts(list).get(0));
        row(list, 0).performClick();
        Intent resume = shadowOf(records).getNextStartedActivity();
        assertEquals(MainActivity.class, classOf(resume));
        // The records list's intent is handed to the running MainActivity as a new intent, as in
        // startPlaying.
        main.newIntent(resume);
        waitFor(() -> player().isPlaying());
        assertEquals(1002002, ((ChapterPlayItem<?>) player().getCurrentItem().getData()).data.getId());
        long position = player().getPosition();
        assertTrue("resumed at " + position, position >= 2000 && position < 3000);

        deleteFirstRow(list);
        // The confirmed delete must also remove the listen record of book 1002, type 0, from the
        // database.
        assertNull(AppDatabase.getInstance(activity).getListenRecordDao().findRecord(1002, 0));
    }

    @Test
    public void recentListenOfALoggedInUserGoesToTheServerAndIsListedFromThere() throws Exception {
        logIn();
        startPlaying(quietHarbour(2));
        waitFor(() -> player().getPosition() > 1200);
        player().setPaused(true);
        waitFor(() -> player().isPausedState());
        // The server's recent list is polled until it is not empty, since the listen only shows up
        // there some time after the pause. The local listen table must stay empty for a logged-in
        // user.
        waitFor(() -> !TestServer.<List<?>>await(ServerApi.fetchRecentListenBooks(0)).isEmpty());
        ListenRecordListActivity records = open(ListenRecordListActivity.class);
        assertTrue(rowTexts(records.findViewById(R.id.recycler_view)).get(0).startsWith("Quiet Harbour"));
        assertTrue(AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getListenRecordDao().getAll().isEmpty());
    }

    @Test
    public void purchasesOfALoggedInUserOpenTheirChapters() throws Exception {
        logIn();
        UserBuyActivity activity = open(UserBuyActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> rows = rowTexts(list);
        // The logged-in user's first purchase is Winter Garden, book 1003, whose id must reach the
        // chapter list.
        assertEquals("Winter Garden", rows.get(0));
        row(list, 0).performClick();
        Intent chapters = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookChapterListActivity.class, classOf(chapters));
        assertEquals(1003, chapters.getLongExtra("id", 0));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        AppAboutActivity activity = open(AppAboutActivity.class);
        assertEquals("版本号：2.1.4", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }
}
