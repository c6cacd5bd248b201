package com.zenrevik.analytics;

import android.os.SystemClock;

import com.zenrevik.analytics.cache.FileCache;
import com.zenrevik.analytics.utils.KWDate;

import dalsanex.tingshu.wear.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @Test
    public void flushWithoutReachableUploadKeepsLineOffline() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Tracker.init(MainApplication.getInstance(), new Settings2.Builder()
                .setProductName("wear")
                .setChannel("test")
                .setExtraInfo("http://127.0.0.1:" + closedPort + "/upload/log")
                .build());
        Tracker.flush();
        String stored = null;
        long end = System.currentTimeMillis() + 10000;
        while ((stored == null || !stored.contains("LR_App_Start")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            stored = FileCache.getInstance().readContent("OFFLINE_LOG", "offlineLog");
        }
        assertTrue(stored, stored != null && stored.contains("ACT:LR_App_Start") && stored.contains("|OFFLN:1|"));
    }

    @Test
    public void dayAfterOnlyForAnEarlierCalendarDay() {
        assertFalse(KWDate.dayAfter(new KWDate()));
        KWDate yesterday = new KWDate();
        yesterday.increase(86400, -1);
        assertTrue(KWDate.dayAfter(yesterday));
        KWDate tomorrow = new KWDate();
        tomorrow.increase(86400, 1);
        assertFalse(KWDate.dayAfter(tomorrow));
    }
}
