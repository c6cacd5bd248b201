/*
 * Robolectric tests of the Tracker analytics client and of KWDate. The first points the upload at
 * a closed port and polls the file cache until the start event appears with the offline mark. The
 * second swaps the network for a reporter that decodes each Base64 line into a list, then reads
 * back the order of background and foreground intervals around marker lines. The third checks
 * KWDate's day comparison. Both tracker tests call Tracker.init first and poll with a 10-second
 * limit, because the lines are written after the calls return.
 */
package com.zenrevik.analytics;

import android.app.Activity;
import android.os.SystemClock;

import com.zenrevik.analytics.cache.FileCache;
import com.zenrevik.analytics.event.log.LogManager;
import com.zenrevik.analytics.utils.KWDate;

import dalsanex.tingshu.wear.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @Test
    public void flushWithoutReachableUploadKeepsLineOffline() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so the upload cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Tracker.init(MainApplication.getInstance(), new Settings.Builder()
                .setProductName("wear")
                .setChannel("test")
                .setUploadUrl("http://127.0.0.1:" + closedPort + "/upload/log")
                .build());
        // Forces an upload; since it cannot reach the server, the test expects the start event
        // stored under OFFLINE_LOG instead.
        Tracker.flush();
        String stored = null;
        long end = System.currentTimeMillis() + 10000;
        // Polls every 100 ms for up to 10 s; stored stays null until the cache has content.
        while ((stored == null || !stored.contains("LR_App_Start")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            stored = FileCache.getInstance().readContent("OFFLINE_LOG", "offlineLog");
        }
        // stored is the assertion message, so a failure prints what was cached.
        assertTrue(stored, stored != null && stored.contains("ACT:LR_App_Start") && stored.contains("|OFFLN:1|"));
    }

    /** A finished track closes the background interval that is open, and no other. */
    @Test
    public void finishedTrackClosesOnlyTimedBackgroundPlayback() throws Exception {
        List<String> lines = new CopyOnWriteArrayList<>();
        Tracker.init(MainApplication.getInstance(), new Settings.Builder().setProductName("wear").setChannel("test")
                .setReporter((url, line) -> lines.add(new String(Base64.getDecoder().decode(line), StandardCharsets.UTF_8)))
                .build());
        // in the background: a track plays, is paused and then finishes
        Tracker.trackPlaying(1, 60000, new HashMap<>());
        // Pause and then finish while no activity has started, so the app counts as being in the
        // background.
        Tracker.trackPause(1);
        Tracker.trackEvent(60);
        // in the foreground a track finishes, and the foreground time runs on to the background
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // A second finish while the activity is resumed, in the foreground.
        Tracker.trackEvent(60);
        // Marks the point after the foreground finish; the pattern below picks up its word
        // finished.
        LogManager.getInstance().logRealtime("TEST_MARK", "finished");
        // Stopping the only activity ends the foreground time; the stopped mark after it is what
        // the wait loop looks for.
        activity.pause().stop();
        LogManager.getInstance().logRealtime("TEST_MARK", "stopped");
        long end = System.currentTimeMillis() + 10000;
        // Waits until the stopped mark is reported and fails after 10 s; lines arrive in reporting
        // order.
        while (!lines.toString().contains("stopped")) {
            assertTrue("no mark in 10 s", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }

        List<String> told = new ArrayList<>();
        // Takes from each line its first TYPE/DURATION pair or the word finished, whichever comes
        // first.
        Pattern interval = Pattern.compile("TYPE:\\w+\\|DURATION:\\d+|finished");
        for (String line : lines) {
            Matcher m = interval.matcher(line);
            if (m.find()) {
                told.add(m.group());
            }
        }
        // Expects one or more background intervals, then the finished mark, then foreground
        // intervals, each with a duration of 1 to 3 digits; the type names must match backgroud
        // and foregroud exactly as written.
        assertTrue(told.toString(), told.toString().matches(
                "\\[(TYPE:backgroud\\|DURATION:\\d{1,3}, )+finished(, TYPE:foregroud\\|DURATION:\\d{1,3})+]"));
    }

    @Test
    public void dayAfterOnlyForAnEarlierCalendarDay() {
        // Today is not after itself; one day back is, and one day ahead is not.
        assertFalse(KWDate.dayAfter(new KWDate()));
        KWDate yesterday = new KWDate();
        yesterday.increase(86400, -1);
        assertTrue(KWDate.dayAfter(yesterday));
        KWDate tomorrow = new KWDate();
        tomorrow.increase(86400, 1);
        assertFalse(KWDate.dayAfter(tomorrow));
    }
}
