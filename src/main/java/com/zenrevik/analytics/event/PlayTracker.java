/*
 * Tracks one track's play and reports it as an LR_Play_Music line with RID, DUR, any extras, PT
 * (the caller's total seconds) and RPT (measured play seconds). Played time builds up in playedMs
 * between each start or resume and the next pause or log. resumeTime is 0 while the track is not
 * playing. Every 10 seconds a main-handler timer rewrites a daily temp record built from tick
 * counts, and resetState deletes it after the real line is sent.
 */
package com.zenrevik.analytics.event;

import android.os.Handler;

import com.zenrevik.analytics.Tracker;
import com.zenrevik.analytics.cache.FileCache;
import com.zenrevik.analytics.event.log.LogManager;
import com.zenrevik.analytics.utils.RepeatTimer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PlayTracker implements EventListener,RepeatTimer.TickListener {
    private HashMap<String, String> extras = new HashMap<String, String>();
    private long playId;
    private long durationMs;
    private long resumeTime;
    private long playedMs;
    private long elapsedSec;
    private final RepeatTimer timer = new RepeatTimer(this);
    private void logPlay(int totalSec) {
		// playId 0 means no play is open, for example after resetState, so a second finish or stop
		// for the same play logs nothing.
		if(playId <= 0){
			return;
		}
		accumulatePlay();
		StringBuilder logBuilder = buildParams();
		logBuilder.append("|PT:").append(totalSec);
		long playedSec = playedMs / 1000;
		// RPT falls back to PT when nothing was measured or when the measured time reaches the
		// total. Example: 45,300 ms played of a 200 s track gives RPT 45, while 0 ms gives RPT
		// 200.
		if(playedSec <=0 || playedSec >= totalSec){
			playedSec = totalSec;
		}
		logBuilder.append("|RPT:").append(playedSec);

        LogManager.getInstance().logRealtime("LR_Play_Music", logBuilder.toString());
        resetState();
    }

    private StringBuilder buildParams() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("RID:").append(playId);
        logBuilder.append("|DUR:").append(durationMs);
        if(extras != null){
        	Set<Map.Entry<String, String>> entries = extras.entrySet();
        	for (Map.Entry<String, String> entry : entries) {
				logBuilder.append("|").append(entry.getKey()).append(":").append(entry.getValue());
			}
        }
        return logBuilder;
    }

    private void accumulatePlay() {
        if (resumeTime == 0) {
            return;
        }
        playedMs += System.currentTimeMillis() - resumeTime;
        resumeTime = 0;
    }

    private void resetState() {
        playId = 0;
        durationMs = 0;
        resumeTime = 0;
        playedMs = 0;
        elapsedSec = 0;
        // extras is nulled here, which is why buildParams checks it for null.
        extras = null;
        clearTempLog();
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onPlayFinished(int totalSec) {
        logPlay(totalSec);
        stopTimer();
    }

    @Override
    public void onPlayPaused(long rid) {
        accumulatePlay();
        stopTimer();
    }

    @Override
    public void onPlayStopped(long rid, int totalSec) {
        // A stop for a track other than the open one is ignored; onPlayFinished has no such check.
        if (rid != playId) {
            return;
        }
        logPlay(totalSec);
        stopTimer();
    }

    @Override
    public void onPlayStarted(long rid, long durationInMills, HashMap<String, String> extra) {
        // A new start replaces any open play without logging it, and it restarts the measured
        // time.
        this.playId = rid;
        this.durationMs = durationInMills;
        this.extras = extra;
        this.resumeTime = System.currentTimeMillis();
        this.playedMs = 0;
        this.elapsedSec = 0;
		startTimer();
    }
	private void stopTimer() {
		Handler handler = Tracker.getMainHandler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				timer.cancel();
			}
		});
	}
	private void startTimer() {
		Handler handler = Tracker.getMainHandler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				timer.start(10000);
			}
		});
	}
	@Override
	public void onTick(RepeatTimer timer) {
		elapsedSec += 10;
		saveTempLog();
	}
	
	private void saveTempLog(){
		// A positive duration, in ms, caps the seconds at the track's length; zero means no cap.
		long totalSec = durationMs > 0 ? Math.min(elapsedSec, durationMs / 1000) : elapsedSec;
		// A count of a day or more (86,400 s) is written as 0. Example: DUR 180000 ms with 200
		// ticked seconds gives 180.
		if(totalSec >= 24 * 3600){
			totalSec = 0;
		}
		StringBuilder builder = buildParams();
		builder.append("|PT:").append(totalSec);
		builder.append("|RPT:").append(totalSec);
		StringBuilder log = LogManager.getInstance().buildLogLine(
				"LR_Play_Music", builder.toString(), true);
		FileCache.getInstance().replaceDaily(
				"OFFLINE_LOG", "lastPlayLogTemp", log.toString());
	}
	private void clearTempLog(){
		FileCache.getInstance().deleteFile("OFFLINE_LOG", "lastPlayLogTemp");
	}
	@Override
	public void onBackground() {
	}
	@Override
	public void onPlayResumed(long rid) {
		resumeTime = System.currentTimeMillis();
		startTimer();
	}
}
