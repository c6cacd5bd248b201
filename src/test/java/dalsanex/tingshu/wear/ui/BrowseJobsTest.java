/*
 * Drives the browsing screens under Robolectric against the local test server that TestServer
 * starts once for the class: the navigation list, the recommended book and album lists, search,
 * the book and album chapter lists with their paging, and the purchase gate on paid chapters. Each
 * test gets a hosted player service from setup. Tests that need the player go through startMain,
 * so that a chapter reaches the shared PlayerServiceManager binder. List screens open through
 * open, and the tests poll with waitFor until the adapters hold the expected rows. Teardown
 * destroys the activity and the service, clears the binder, and closes and resets the AppDatabase
 * singleton through reflection.
 */
package dalsanex.tingshu.wear.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import dalsanex.tingshu.mediaplayer.PlayerServiceManager;
import dalsanex.tingshu.mediaplayer.callback.PlayerController;
import dalsanex.tingshu.mediaplayer.exo.MediaPlayerService;
import dalsanex.tingshu.wear.AppLauncher;
import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.TestServer;
import dalsanex.tingshu.wear.base.DataResult;
import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.db.entity.JsonCache;
import dalsanex.tingshu.wear.model.ChapterPlayItem;
import dalsanex.tingshu.wear.model.PlayRecordInfo;
import dalsanex.tingshu.wear.model.PlayerParams;
import dalsanex.tingshu.wear.model.QRCodeInfo;
import dalsanex.tingshu.wear.playback.RealTimeAudioTrack;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.ui.activity.AblumnsRecommListActivity;
import dalsanex.tingshu.wear.ui.activity.AbstractChapterListActivity;
import dalsanex.tingshu.wear.ui.activity.AppAboutActivity;
import dalsanex.tingshu.wear.ui.activity.BookChapterListActivity;
import dalsanex.tingshu.wear.ui.activity.CollectListActivity;
import dalsanex.tingshu.wear.ui.activity.ListenRecordListActivity;
import dalsanex.tingshu.wear.ui.activity.MainActivity;
import dalsanex.tingshu.wear.ui.activity.ProgramChapterListActivity;
import dalsanex.tingshu.wear.ui.activity.QRLoginActivity;
import dalsanex.tingshu.wear.ui.activity.QRVipPayActivity;
import dalsanex.tingshu.wear.ui.activity.RecommListActivity;
import dalsanex.tingshu.wear.ui.activity.SearchActivity;
import dalsanex.tingshu.wear.ui.activity.UserBuyActivity;
import dalsanex.tingshu.wear.ui.dialog.ChapterSelectorActivity;
import dalsanex.tingshu.wear.utils.PreferenceHelper;

import app.json.GsonHelper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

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
 * Issue 6, jobs 1-5 from the screens against the API server replacement: navigation, the
 * recommended lists, search, the chapter lists and a tap on a chapter; then the paging edges and
 * the purchase gate. Receivers are checked as Android 14 checks them at target 34.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class BrowseJobsTest {
    /**
     * Cache key of the navigation's category list in the JsonCache table; the first test seeds a
     * row under it so the screen has a cached category to show before the server answers.
     */
    private static final String TYPES_KEY = "/yyting/bookclient/typeFilteredList.action";

    /**
     * Hosted before each test and destroyed after it; MainActivity binds to it and the binder ends
     * up in PlayerServiceManager, where startMain and playingChapter read it.
     */
    private ServiceController<MediaPlayerService> service;
    /**
     * Built by startMain or by a test itself, and null in tests that only open list screens, which
     * is why close checks it before tearing it down.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() {
        // Started once for all tests of the class, before any activity issues its first request.
        TestServer.ensureStarted();
    }

    /**
     * The player service as the host gives it; then the screens' receivers are checked as Android 14
     * checks them at target 34 (Robolectric's check doesn't know the system broadcasts that the
     * application and the service listen to).
     */
    @Before
    public void hostServiceAndCheckReceivers() {
        service = AppLauncher.hostPlayerService();
        // Set after the service is hosted, so the export-flag check covers the receivers
        // registered by the screens the test opens from here on.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
    }

    @After
    public void close() throws Exception {
        // Cleared first so the check does not carry over into tests of other classes run in the
        // same JVM.
        System.clearProperty("robolectric.validateReceiverExportFlags");
        if (main != null) {
            // Walks the activity through pause, stop and destroy before the service is destroyed
            // on the next line, the order a device would use.
            main.pause().stop().destroy();
        }
        service.destroy();
        // Without this the next test's startMain would find this test's stale binder non-null and
        // stop waiting at once.
        PlayerServiceManager.getInstance().setBinder(null);
        // AppDatabase keeps its singleton in a private static field, reached here by reflection;
        // closing it and setting it to null keeps the next test's getInstance from handing back a
        // database closed here.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((AppDatabase) instance.get(null)).close();
        }
        instance.set(null, null);
    }

    /** MainActivity as the host starts it, playing the random recommendation that it starts with. */
    private PlayerController startMain() throws InterruptedException {
        // setup runs the whole start-up lifecycle; the player starts with a random recommendation,
        // so the wait is for a binder with some current item rather than a given chapter.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> PlayerServiceManager.getInstance().getBinder() != null
                && PlayerServiceManager.getInstance().getBinder().getCurrentItem() != null);
        return PlayerServiceManager.getInstance().getBinder();
    }

    private static <A extends Activity> A open(Class<A> type, Bundle extras) throws InterruptedException {
        // Extras go on a fresh Intent, so callers pass the bundle built by the activity's own
        // createArguments or createBundle. The wait is for at least one row, that is, for the
        // first page to have loaded.
        A activity = Robolectric.buildActivity(type, new Intent().putExtras(extras)).setup().get();
        waitFor(() -> list(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /** Chapter names of a chapter list, without the book list's footer. */
    private static String chapters(Activity activity) {
        List<String> rows = rowTexts(list(activity));
        // remove(Object) removes only the first empty entry, the footer row with no texts; album
        // lists have none, so nothing is removed and their chapter names come back whole.
        rows.remove("");
        return rows.toString();
    }

    private static long playingChapter(PlayerController player) {
                // Gives 0 whenever isPlaying is false, so a wait on a chapter id also waits for
                // playback of that chapter to have begun.
                return player.isPlaying() ? ((ChapterPlayItem<?>) player.getCurrentItem().getData()).data.getId() : 0;
    }

    /** A pull down (dy > 0) or up (dy < 0) on the list's refresh layout, the list scrolled to that end first. */
    private static void pull(Activity activity, int dy) throws InterruptedException {
        RecyclerView list = list(activity);
        // Scrolls to the end the pull starts from: the first row for a pull down (dy > 0), the
        // last row for a pull up.
        list.scrollToPosition(dy > 0 ? 0 : list.getAdapter().getItemCount() - 1);
        // canScrollVertically takes -1 for up and 1 for down, so a pull down waits until the list
        // can no longer scroll up, i.e. sits at its top.
        waitFor(() -> !list.canScrollVertically(dy > 0 ? -1 : 1));
        View layout = activity.findViewById(R.id.refreshLayout);
        // All three events share one timestamp and start at (50, 200); the move and the up land dy
        // pixels lower, so 300 drags down to y = 500 and -300 drags up to y = -100.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 200 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 200 + dy, 0));
    }

    /** The QR login, the phone's scan and confirmation done by the server's test endpoints. */
    private static void logIn() throws Exception {
        // The QR key the server creates is scanned and confirmed through the stub endpoints, and
        // autoLogin then completes the login with that key. Every step is awaited, so the session
        // exists before the caller opens any screen.
        DataResult<QRCodeInfo> qr = TestServer.await(ServerApi.createQRCode(1, 0, 0, 0));
        TestServer.stub("/stub/qrcode/scan?qrcodeKey=" + qr.data.getQrcodeKey());
        TestServer.stub("/stub/qrcode/confirm?qrcodeKey=" + qr.data.getQrcodeKey());
        TestServer.await(ServerApi.autoLogin(qr.data.getQrcodeKey()));
    }

    @Test
    public void navigationShowsCachedCategoriesThenTheServersAndOpensEach() throws Exception {
        // Seeds one cached category, so what the screen shows before the network answers can be
        // told apart from the server's list.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getJsonCacheDao().insert(new JsonCache(TYPES_KEY,
                "{\"status\":0,\"data\":{\"typeList\":[{\"id\":102,\"name\":\"History (cached)\",\"pt\":8}]}}", 0));
        // Every Schedulers.io() looked up during the build gets this TestScheduler, so the work
        // the screen queues on io waits for triggerActions and the first assertion sees the cached
        // category alone. reset in the finally block restores the default schedulers for the rest
        // of the test.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup();
        } finally {
            RxJavaPlugins.reset();
        }
        RecyclerView list = main.get().findViewById(R.id.wear_recycler);
        List<String> rows = rowTexts(list);
        // subList(1, ...) skips row 0, the row that opens QRLoginActivity, leaving the five fixed
        // entries followed by the one cached category.
        assertEquals("热门推荐 最近收听 我的收藏 我购买的 关于 History (cached)", String.join(" ", rows.subList(1, rows.size())));
        // Releases the held io work, so the server's categories replace the cached one: 10 rows
        // are row 0, the five fixed entries and four categories, and the categories sit at indices
        // 6 to 9.
        io.triggerActions();
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        rows = rowTexts(list);
        assertEquals("Fiction History Kids Talk", String.join(" ", rows.subList(6, 10)));

        // One expected screen per row, in row order; Fiction and History open RecommListActivity,
        // Kids and Talk open the album list AblumnsRecommListActivity.
        Class<?>[] opened = {QRLoginActivity.class, RecommListActivity.class, ListenRecordListActivity.class,
                CollectListActivity.class, UserBuyActivity.class, AppAboutActivity.class, RecommListActivity.class,
                RecommListActivity.class, AblumnsRecommListActivity.class, AblumnsRecommListActivity.class};
        for (int i = 0; i < opened.length; i++) {
            row(list, i).performClick();
            // The row's text is the failure message, so a mismatch names the row that opened the
            // wrong screen.
            assertEquals(rows.get(i), opened[i], nextStarted(main.get()));
        }
        main.get().findViewById(R.id.iv_search).performClick();
        assertEquals(SearchActivity.class, nextStarted(main.get()));
    }

    @Test
    public void recommendedBooksAndAlbumsOpenTheirChapters() throws Exception {
        // The list mixes books and albums in the server's order; row 0 is book 1001, and row 4,
        // Bedtime Stories, is an album, so it opens the program chapter list instead of the book
        // one.
        RecommListActivity books = open(RecommListActivity.class, RecommListActivity.createArguments(-1, "热门推荐"));
        assertEquals("[The Long Road Boutique, Quiet Harbour, Silk Road Days VIP, River Kingdoms, Bedtime Stories, Morning Talk]",
                rowTexts(list(books)).toString());
        row(list(books), 0).performClick();
        Intent started = shadowOf(books).getNextStartedActivity();
        assertEquals(BookChapterListActivity.class, classOf(started));
        assertEquals(1001, started.getLongExtra("id", 0));
        row(list(books), 4).performClick();
        assertEquals(ProgramChapterListActivity.class, nextStarted(books));

        // The album list holds two albums; row 1, Harbour Songs, must carry its id 2003 into the
        // chapter list it opens.
        AblumnsRecommListActivity albums = open(AblumnsRecommListActivity.class, AblumnsRecommListActivity.createBundle(201, "Kids"));
        assertEquals("[Bedtime Stories, Harbour Songs]", rowTexts(list(albums)).toString());
        row(list(albums), 1).performClick();
        started = shadowOf(albums).getNextStartedActivity();
        assertEquals(ProgramChapterListActivity.class, classOf(started));
        assertEquals(2003, started.getLongExtra("id", 0));
    }

    @Test
    public void searchGivesTheServersBooksAndAlbumsThatOpenTheirChapters() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("harbour");
        // Search results also mix types: row 1, Old Harbour Tales, is book 1005 and opens the book
        // chapter list, while row 2, Harbour Songs, is an album.
        search.findViewById(R.id.bt_search).performClick();
        waitFor(() -> list(search).getAdapter().getItemCount() > 0);
        assertEquals("[Quiet Harbour, Old Harbour Tales, Harbour Songs]", rowTexts(list(search)).toString());
        row(list(search), 1).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(BookChapterListActivity.class, classOf(started));
        assertEquals(1005, started.getLongExtra("id", 0));
        row(list(search), 2).performClick();
        assertEquals(ProgramChapterListActivity.class, nextStarted(search));
    }

    @Test
    public void bookChaptersOpenAtThePlayingPageMarkItAndPageAndChooseSections() throws Exception {
        PlayerController player = startMain();
        PlayerParams params = new PlayerParams.Builder().setEntityType(0).setEntityId(1001).setEntityName("The Long Road")
                .setPageNum(2).setChapterId(1001060).setChapterName("Chapter 60").build();
        // Hands chapter 60 of page 2 of book 1001 to the running player, as a list tap would; the
        // wait below only checks the current item, because the chapter is not bought and is never
        // heard.
        main.newIntent(new Intent().putExtras(MainActivity.buildArguments(params, true)));
        // the player's chapter, though not bought, so not heard
        waitFor(() -> ((ChapterPlayItem<?>) player.getCurrentItem().getData()).data.getId() == 1001060);

        // The list opens at the playing chapter's page: with 50 chapters a page, page 2 holds
        // chapters 51 to 100, so chapter 60 is row 9, and 51 rows are 50 chapters plus the footer.
        BookChapterListActivity book = open(BookChapterListActivity.class, AbstractChapterListActivity.createBundle(1001, "The Long Road"));
        assertEquals("The Long Road", ((TextView) book.findViewById(R.id.tv_entity_title)).getText().toString());
        assertEquals(51, list(book).getAdapter().getItemCount());
        assertTrue(row(list(book), 9).findViewById(R.id.tv_chapter_name).isSelected());
        assertFalse(row(list(book), 10).findViewById(R.id.tv_chapter_name).isSelected());
        // A pull down loads page 1 above (101 rows = 100 chapters + footer); a pull up then
        // appends page 3, the last 20 chapters, for 121 rows.
        pull(book, 300);
        waitFor(() -> list(book).getAdapter().getItemCount() == 101);
        pull(book, -300);
        waitFor(() -> list(book).getAdapter().getItemCount() == 121);
        assertTrue(chapters(book).startsWith("[Chapter 1, Chapter 2,"));
        assertTrue(chapters(book).endsWith("Chapter 119, Chapter 120]"));

        // The chooser receives the total of 120 chapters; picking row 2, the third section,
        // reloads the list with chapters 101 to 120 alone, which with the footer makes 21 rows.
        book.findViewById(R.id.iv_section_choose).performClick();
        Intent chooser = shadowOf(book).getNextStartedActivity();
        assertEquals(120, chooser.getIntExtra("sections", 0));
        ChapterSelectorActivity selector = Robolectric.buildActivity(ChapterSelectorActivity.class, chooser).setup().get();
        row(list(selector), 2).performClick();
        waitFor(() -> list(book).getAdapter().getItemCount() == 21);
        assertTrue(chapters(book).startsWith("[Chapter 101, Chapter 102,"));
    }

    @Test
    public void programChaptersShowAllAudiosAndToggleTheirOrder() throws Exception {
        for (int opening = 1; opening <= 2; opening++) { // the second opening reads the cached list
            ProgramChapterListActivity album = open(ProgramChapterListActivity.class, AbstractChapterListActivity.createBundle(2002, "Morning Talk"));
            assertEquals("opening " + opening, "[Episode 5, Episode 4, Episode 3, Episode 2, Episode 1]", chapters(album));
            // The sort button flips newest-first to oldest-first on both the freshly fetched and
            // the cached list.
            album.findViewById(R.id.iv_sort).performClick();
            assertEquals("[Episode 1, Episode 2, Episode 3, Episode 4, Episode 5]", chapters(album));
        }
    }

    @Test
    public void freeChapterTapPlaysItOnThePlayerPageAndRecordsProgress() throws Exception {
        PlayerController player = startMain();
        BookChapterListActivity book = open(BookChapterListActivity.class, AbstractChapterListActivity.createBundle(1001, "The Long Road"));
        // Row 2 is Chapter 3, id 1001003. The chapter list's tap starts MainActivity; Robolectric
        // does not launch it, so the recorded intent is handed to the running main as a new
        // intent.
        row(list(book), 2).performClick();
        main.newIntent(shadowOf(book).getNextStartedActivity());
        ListJobsTest.waitFor(() -> playingChapter(player) == 1001003);
        assertEquals("Chapter 3", ((TextView) main.get().findViewById(R.id.tv_chapter_name)).getText().toString());
        assertEquals("The Long Road", ((TextView) main.get().findViewById(R.id.tv_entity_name)).getText().toString());
        // Pausing first, and waiting for the paused state, comes before the reads of the
        // last-record preference and of the listen record for book 1001, type 0, which must name
        // chapter 1001003.
        player.setPaused(true);
        ListJobsTest.waitFor(player::isPausedState);
        Application app = RuntimeEnvironment.getApplication();
        PlayRecordInfo last = new GsonHelper().fromJson(PreferenceHelper.getInstance(app).getString("play_last_record", null), PlayRecordInfo.class);
        assertTrue(last.getDataJson(), last.getDataJson().contains("\"id\":1001003"));
        assertEquals(1001003, AppDatabase.getInstance(app).getListenRecordDao().findRecord(1001, 0).sonId);
    }

    @Test
    public void pausedBookChapterTappedInItsListGoesOnWhereItPaused() throws Exception {
        PlayerController player = startMain();
        for (int tap = 1; tap <= 2; tap++) { // the second tap finds Chapter 2 paused at 1.5 s
            BookChapterListActivity book = open(BookChapterListActivity.class, AbstractChapterListActivity.createBundle(1001, "The Long Road"));
            row(list(book), 1).performClick();
            main.newIntent(shadowOf(book).getNextStartedActivity());
            ListJobsTest.waitFor(() -> playingChapter(player) == 1001002);
            long position = player.getPosition();
            // Tap 1 may start at any position; tap 2 must resume at or past the 1500 ms that tap 1
            // waited for before pausing.
            assertTrue("tap " + tap + " played from " + position, tap == 1 || position >= 1500);
            ListJobsTest.waitFor(() -> player.getPosition() >= 1500);
            player.setPaused(true);
            ListJobsTest.waitFor(player::isPausedState);
        }
    }

    @Test
    public void playerPageReopenedWhileAnAlbumPlaysOpensTheAlbumsChapters() throws Exception {
        PlayerController player = startMain();
        PlayerParams params = new PlayerParams.Builder().setEntityType(1).setEntityId(2001).setEntityName("Bedtime Stories")
                .setPageNum(1).setChapterId(2001002).setChapterName("Episode 2").build();
        // Album 2001's Episode 2 replaces the random recommendation before the page is closed.
        main.newIntent(new Intent().putExtras(MainActivity.buildArguments(params, false)));
        ListJobsTest.waitFor(() -> playingChapter(player) == 2001002);
        // closed as on a device, where the service plays on and stays connected
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView name = main.get().findViewById(R.id.tv_entity_name);
        // The new page learns what plays from the still-connected service, with no params of its
        // own; child 1 of the button row then opens the chapter list of that album.
        ListJobsTest.waitFor(() -> name.getText().toString().equals("Bedtime Stories"));
        ((ViewGroup) main.get().findViewById(R.id.playView)).getChildAt(1).performClick();
        Intent chapters = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ProgramChapterListActivity.class, classOf(chapters));
        assertEquals(2001, chapters.getLongExtra("id", 0));
    }

    @Test
    public void chapterPagesStopAtTheFirstAndTheLastPage() throws Exception {
        BookChapterListActivity book = open(BookChapterListActivity.class, AbstractChapterListActivity.createBundle(1001, "The Long Road"));
        // Page 1 has no page above, so this pull down must load nothing; the sleep gives any load
        // it might start time to land before the count is checked again at 51.
        pull(book, 300);
        Thread.sleep(500);
        waitFor(() -> list(book).getAdapter().getItemCount() == 51);
        assertTrue(chapters(book).startsWith("[Chapter 1, Chapter 2,"));
        pull(book, -300);
        waitFor(() -> list(book).getAdapter().getItemCount() == 101);
        pull(book, -300);
        waitFor(() -> list(book).getAdapter().getItemCount() == 121);
        pull(book, -300);
        // After pages 2 and 3 (101 and 121 rows), a fourth pull finds no page 4, and after the
        // sleep the count must still be 121.
        Thread.sleep(500);
        waitFor(() -> list(book).getAdapter().getItemCount() == 121);
        assertTrue(chapters(book).endsWith("Chapter 119, Chapter 120]"));
    }

    @Test
    public void chapterPagesKeptOutOfDateStillShowWhenTheServerIsOutOfReach() throws Exception {
        BookChapterListActivity book = open(BookChapterListActivity.class, AbstractChapterListActivity.createBundle(1001, "The Long Road"));
        pull(book, -300);
        waitFor(() -> list(book).getAdapter().getItemCount() == 101);
        // Version 0 on every stored chapter row marks the two cached pages out of date, and
        // pointing api.server at port 1 on the loopback makes every request fail. The new screen
        // must still show page 1 (51 rows) and, on a pull, page 2 (101 rows), both from the stale
        // cache.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase()
                .execSQL("UPDATE t_resource_chapter SET version = 0");
        System.setProperty("api.server", "http://127.0.0.1:1");
        try {
            BookChapterListActivity offline = open(BookChapterListActivity.class, AbstractChapterListActivity.createBundle(1001, "The Long Road"));
            assertEquals(51, list(offline).getAdapter().getItemCount());
            pull(offline, -300);
            waitFor(() -> list(offline).getAdapter().getItemCount() == 101);
        } finally {
            // In finally, so the test server is ensured for later tests even when an assertion
            // above fails.
            TestServer.ensureStarted();
        }
    }

    @Test
    public void paidChapterOpensThePurchaseUnlessBought() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BookChapterListActivity book = open(BookChapterListActivity.class, AbstractChapterListActivity.createBundle(1001, "The Long Road"));
        // Row 20 is Chapter 21, a paid chapter. Logged out, the tap starts QRVipPayActivity,
        // recorded on the application's shadow rather than the activity's, and the chapter list
        // stays open.
        row(list(book), 20).performClick();
        Intent purchase = shadowOf(app).getNextStartedActivity();
        assertEquals(QRVipPayActivity.class, classOf(purchase));
        assertFalse(book.isFinishing());

        logIn();
        // After login the same row counts as bought: it starts MainActivity, and the chapter list
        // finishes itself.
        BookChapterListActivity bought = open(BookChapterListActivity.class, AbstractChapterListActivity.createBundle(1001, "The Long Road"));
        row(list(bought), 20).performClick();
        assertEquals(MainActivity.class, nextStarted(bought));
        assertTrue(bought.isFinishing());
    }

    @Test
    public void paidAlbumsFreeAndBoughtEpisodesStayPlayableWhenItsListComesFromTheCache() throws Exception {
        logIn();
        for (int opening = 1; opening <= 2; opening++) { // the second opening reads the cached list
            ProgramChapterListActivity album = open(ProgramChapterListActivity.class, AbstractChapterListActivity.createBundle(2002, "Morning Talk"));
            Set<String> paid = new TreeSet<>();
            int episode1 = -1;
            for (int i = 0; i < list(album).getAdapter().getItemCount(); i++) {
                View row = row(list(album), i);
                // A TreeSet keeps the paid names sorted, so the comparison does not depend on the
                // list's order, which differs between openings.
                if (row.findViewById(R.id.iv_pay_state).getVisibility() == View.VISIBLE) paid.add(texts(row));
                if (texts(row).equals("Episode 1")) episode1 = i;
            }
            assertEquals("opening " + opening + " (1-2 free, 3 bought)", "[Episode 4, Episode 5]", paid.toString());
            // Only the cached opening taps Episode 1, which is free and must still reach the
            // player when the list comes from the cache.
            if (opening == 2) {
                row(list(album), episode1).performClick();
                assertEquals(MainActivity.class, nextStarted(album));
            }
        }
    }
}
