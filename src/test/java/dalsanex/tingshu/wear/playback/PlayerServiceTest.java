package dalsanex.tingshu.wear.playback;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.umeng.analytics.MobclickAgent;

import dalsanex.tingshu.mediaplayer.PlayerServiceManager;
import dalsanex.tingshu.mediaplayer.base.MusicItem;
import dalsanex.tingshu.mediaplayer.callback.PlayerController;
import dalsanex.tingshu.mediaplayer.exo.MediaPlayerService;
import dalsanex.tingshu.mediaplayer.simplenew.PlayerServiceManager.ServiceListener;
import dalsanex.tingshu.mediaplayer.simplenew.SimpleMediaPlayerService;
import dalsanex.tingshu.mediaplayer.simplenew.SimplePlaybackController;
import dalsanex.tingshu.mediaplayer.simplenew.callback.PlayerCallback;
import dalsanex.tingshu.wear.TestServer;
import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.db.entity.ListenRecordTable;
import dalsanex.tingshu.wear.model.BookChapterItem;
import dalsanex.tingshu.wear.model.ChapterPlayItem;
import dalsanex.tingshu.wear.model.EntityPath;
import dalsanex.tingshu.wear.model.PlayRecordInfo;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.utils.PreferenceHelper;

import app.json.GsonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chapters of the API server replacement played through PlayerServiceManager, MediaPlayerService
 * and ExoPlayer, as MainApplication wires them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class PlayerServiceTest {
    /** Free book of the server's data; book 1003 frees sections 1-2 only. */
    private static final long FREE_BOOK = 1002, PAID_BOOK = 1003;

    private Application app;
    private ServiceController<MediaPlayerService> service;
    private PlayerController player;
    private final PlayerServiceManager.ConnectionListener listener = new PlayerServiceManager.ConnectionListener() {
        @Override
        public void onDisconnected() {
        }

        @Override
        public void onConnected(PlayerController playerController) {
            // bind() waits until this is set.
            player = playerController;
        }
    };

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric does not start services itself; binding is answered with this service's
        // binder so that PlayerServiceManager connects to it.
        service = Robolectric.buildService(MediaPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.get().onBind(new Intent()));
        PlayerServiceManager.getInstance().bind(app, listener);
        // The connection is delivered on the main looper, which waitFor idles.
        waitFor(() -> player != null);
    }

    @After
    public void release() throws Exception {
        // Unbind, stop and destroy the service, then close and clear the database singleton so
        // that the next test's application opens its own.
        PlayerServiceManager.getInstance().unbind(app, listener);
        PlayerServiceManager.getInstance().stopService(app);
        service.destroy();
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        AppDatabase db = (AppDatabase) instance.get(null);
        if (db != null) {
            db.close();
        }
        instance.set(null, null);
    }

    @Test
    public void boundPlayerResolvesAndPlaysChapter() {
        List<MusicItem<?>> items = chapters(FREE_BOOK, 1, 2);
        player.playPlaylist(items, 0);
        waitFor(player::isPlaying);
        // The URL starts out null in chapters() and is filled in when the chapter is resolved
        // through the server.
        assertTrue(items.get(0).getPlayUrl(), items.get(0).getPlayUrl().contains("/audio/0/1002/1.wav"));
        // The chapter id is bookId * 1000 + section: 1002 * 1000 + 1 = 1002001.
        assertEquals(1002001L, ((ChapterPlayItem<?>) player.getCurrentItem().getData()).data.getId());
        // Position only advances with time because RealTimeAudioTrack plays frames at the track's
        // rate.
        waitFor(() -> player.getPosition() > 500);
        assertTrue(player.isPlaying());
    }

    @Test
    public void nextMovesToSecondChapter() {
        List<MusicItem<?>> items = chapters(FREE_BOOK, 1, 2);
        player.playPlaylist(items, 0);
        waitFor(player::isPlaying);
        // Without a network the end of a chapter does not move on, so only playNext can.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        player.playNext(false);
        waitFor(() -> player.getCurrentItem() == items.get(1) && player.isPlaying());
        assertTrue(items.get(1).getPlayUrl().contains("/audio/0/1002/2.wav"));
    }

    @Test
    public void pauseKeepsRecordsAndReportsPlayTime() {
        player.playPlaylist(chapters(FREE_BOOK, 1, 2), 0);
        // Played past 1000 before pausing, so the saved record must show more than 1000.
        waitFor(() -> player.isPlaying() && player.getPosition() > 1000);
        player.setPaused(true);
        waitFor(player::isPausedState);

        PlayRecordInfo last = new GsonHelper().fromJson(PreferenceHelper.getInstance(app)
                .getString("play_last_record", null), PlayRecordInfo.class);
        assertTrue(last.getPlayPos() > 1000);
        assertTrue(last.getDataJson().contains("\"entityId\":1002"));
        ListenRecordTable record = AppDatabase.getInstance(app).getListenRecordDao().findRecord(FREE_BOOK, 0);
        assertNotNull(record);
        // sonId is the id of the chapter that was playing, section 1.
        assertEquals(1002001L, record.sonId);

        String playTime = null;
        // The last play_time_count event is kept; the number after the colon must be positive.
        for (String event : MobclickAgent.getEvents()) {
            if (event.startsWith("play_time_count:")) {
                playTime = event;
            }
        }
        assertNotNull(playTime);
        assertTrue(playTime, Long.parseLong(playTime.substring("play_time_count:".length())) > 0);
        assertTrue(MobclickAgent.getEvents().contains("play_online_count"));
    }

    @Test
    public void chapterThatFailsToPlayIsSkippedForTheNext() {
        List<MusicItem<?>> items = chapters(FREE_BOOK, 1, 2);
        // an answer that is not sound, which ExoPlayer fails on
        items.get(0).setPlayUrl(TestServer.ensureStarted() + "/stub/uploads");
        player.playPlaylist(items, 0);
        waitFor(() -> player.getCurrentItem() == items.get(1) && player.isPlaying());
        // A chapter that failed loses its URL.
        assertNull(items.get(0).getPlayUrl());
    }

    @Test
    public void refusedChapterEndsOnErrorPath() {
        // Sections 3 and 4 lie outside book 1003's free sections 1-2, so the server refuses them.
        List<MusicItem<?>> items = chapters(PAID_BOOK, 3, 4);
        player.setPendingSeek(2000, items.get(0));
        player.playPlaylist(items, 0);
        // The pending seek shows as the position before the chapter loads.
        assertEquals(2000, player.getPosition());
        // the failure drops the pending seek
        waitFor(() -> player.getPosition() == 0);
        assertNull(items.get(0).getPlayUrl());
        assertFalse(player.isPlaying());
    }

    @Test
    public void phoneCallPausesAndResumes() {
        player.playPlaylist(chapters(FREE_BOOK, 2, 3), 0);
        waitFor(player::isPlaying);
        // Ringing pauses, and going back to idle resumes only a pause that the call caused.
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        waitFor(player::isPausedState);
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        waitFor(player::isPlaying);
        // a later call, made while paused, leaves it paused
        player.setPaused(true);
        waitFor(player::isPausedState);
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        // There is no state change to wait for, so the looper is idled once before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPausedState());
    }

    @Test
    public void simpleServiceBoundThroughItsManagerPausesOnHeadsetUnplugAndPhoneCall() {
        // The simple controller plays a given URL, so a real path is fetched from the server
        // first.
        EntityPath path = TestServer.await(ServerApi.fetchEntityPath(0, FREE_BOOK, 0, Collections.singletonList(1L), 0));
        ServiceController<SimpleMediaPlayerService> simple = Robolectric.buildService(SimpleMediaPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SimpleMediaPlayerService.class), simple.get().onBind(new Intent()));
        List<PlayerCallback> connected = new ArrayList<>();
        ServiceListener simpleListener = new ServiceListener() {
            @Override
            public void onDisconnected() {
            }

            @Override
            public void onConnected(PlayerCallback callback) {
                connected.add(callback);
            }
        };
        // The simplenew manager, not the imported PlayerServiceManager of the same name.
        dalsanex.tingshu.mediaplayer.simplenew.PlayerServiceManager simpleManager =
                dalsanex.tingshu.mediaplayer.simplenew.PlayerServiceManager.getInstance();
        simpleManager.bind(app, simpleListener);
        waitFor(() -> !connected.isEmpty());
        SimplePlaybackController controller = (SimplePlaybackController) connected.get(0);
        controller.playItem(new MusicItem<>(path.getPath(), 1, null));
        waitFor(() -> controller.isPlaying() && !controller.isPaused()); // loaded
        // Headset unplugged (state 0) must stop play.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitFor(() -> !controller.isPlaying());
        // Action 1 is expected to resume play and action 2 to stop it.
        controller.applyAction(1);
        waitFor(controller::isPlaying);
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        waitFor(() -> !controller.isPlaying());
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        waitFor(controller::isPlaying);
        controller.applyAction(3); // toggled while playing: stops playing
        waitFor(() -> !controller.isPlaying());
        controller.applyAction(3); // toggled again: plays on
        waitFor(controller::isPlaying);
        controller.applyAction(2);
        waitFor(() -> !controller.isPlaying());
        // A call that starts and ends after action 2 stopped play leaves it stopped.
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isPlaying());
        simpleManager.unbind(app, simpleListener);
        simple.destroy();
    }

    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    private static List<MusicItem<?>> chapters(long bookId, int... sections) {
        List<MusicItem<?>> items = new ArrayList<>();
        for (int section : sections) {
            ChapterPlayItem<BookChapterItem> cpi = new ChapterPlayItem<>();
            cpi.entityId = bookId;
            cpi.entityType = 0;
            cpi.entityName = "book " + bookId;
            cpi.pageNum = 1;
            cpi.data = new BookChapterItem();
            // Ids follow bookId * 1000 + section, the form the tests compare against.
            cpi.data.id = bookId * 1000 + section;
            cpi.data.section = section;
            // A null URL makes the player resolve the chapter through the server.
            items.add(new MusicItem<>(null, 1, cpi));
        }
        return items;
    }

    /** Idles the main looper, where ExoPlayer and the network answer, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline is checked before each idle, so a condition that already holds returns at
        // once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the looper clock by 10 ms and runs what is due; the sleep lets real
            // time pass for ExoPlayer's threads and for RealTimeAudioTrack, which reads
            // System.nanoTime.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
