/*
 * Measures how long the app stays in the foreground, and how long it keeps playing in the
 * background, and reports each span as an LR_Foreback_Duration line. startTime marks the open
 * span, and 0 means no span is open. A switch between foreground and background closes one span
 * and opens the next, while a pause, stop or finish closes only a background span. A main-handler
 * RepeatTimer ticks every 10 seconds and rewrites a daily temp record of the running span, which
 * logDuration deletes once the real line has been sent.
 */
package com.zenrevik.analytics.event;

import android.os.Handler;

import com.zenrevik.analytics.Tracker;
import com.zenrevik.analytics.cache.FileCache;
import com.zenrevik.analytics.event.log.LogManager;
import com.zenrevik.analytics.utils.RepeatTimer;

import java.util.HashMap;

public class ForeBackTracker implements EventListener, RepeatTimer.TickListener{

	private final RepeatTimer timer  =new RepeatTimer(this);
	private boolean foreground;
	private long startTime;
	private long elapsedSec;
	
	private void logDuration(boolean foreBack, long duration){
		startTime = 0;
		elapsedSec = 0;
		long durationInSeconds = duration/1000;

		// Spans longer than a day are folded: the seconds are taken modulo 3600, then a foreground
		// span under 600 gets 600 added and a background span always gets 3600 added. Example:
		// 90,030 s becomes 30, giving 630 for foreground or 3630 for background.
		if(durationInSeconds > 3600 * 24)
		{
			durationInSeconds = durationInSeconds % 3600;
			if (foreBack)
			{
				if (durationInSeconds < 600)
				{
					durationInSeconds = durationInSeconds + 600;
				}
			}
			else
			{
				durationInSeconds = durationInSeconds + 3600;
			}
			
		}
		StringBuilder labelBuilder = new StringBuilder();
		labelBuilder
			.append("TYPE:").append(foreBack ? "foregroud" : "backgroud")
			.append("|DURATION:").append(durationInSeconds);;
		LogManager.getInstance().logRealtime("LR_Foreback_Duration", labelBuilder.toString());
		clearTempLog();
	}
	
	private void startTimer(){
		Handler handler = Tracker.getMainHandler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				timer.start(10000);
			}
		});
	}
	
	private void stopTimer(){
		Handler handler = Tracker.getMainHandler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				timer.cancel();
			}
		});
	}
	
	private void saveTempLog(){
		StringBuilder labelBuilder = new StringBuilder();
		labelBuilder
			.append("TYPE:").append(foreground ? "foregroud" : "backgroud")
			.append("|DURATION:").append(elapsedSec);
		StringBuilder log = LogManager.getInstance().buildLogLine(
				"LR_Foreback_Duration", labelBuilder.toString(), true);
		FileCache.getInstance().replaceDaily(
				"OFFLINE_LOG", "foreBackLogTemp", log.toString());
	}
	
	private void clearTempLog(){
		FileCache.getInstance().deleteFile("OFFLINE_LOG", "foreBackLogTemp");
	}
	@Override
	public void onForeground() {
		this.foreground = true;
		if(startTime > 0){
			long duration = System.currentTimeMillis() - startTime;
			// Coming to the foreground closes the background playback span, which is why false is
			// passed.
			logDuration(false, duration);
		}
		startTimer();
		startTime = System.currentTimeMillis();
	}

	@Override
	public void onPlayFinished(int totalSec) {
		// Like a stop, a finished track closes only background playback that is being timed;
		// foreground time runs on until the app goes to the background.
		if(startTime > 0 && !foreground){
			long duration = System.currentTimeMillis() - startTime;
			logDuration(false, duration);
			stopTimer();
		}
	}

	@Override
	public void onPlayPaused(long rid) {
		if(startTime > 0 && !foreground ){
			stopTimer();
			long time = System.currentTimeMillis() - startTime;
			logDuration(false, time);
		}
	}

	@Override
	public void onPlayStopped(long rid, int totalSec) {
		if(startTime > 0 && !foreground){
			stopTimer();
			long time = System.currentTimeMillis() - startTime;
			logDuration(false, time);
		}
	}

	@Override
	public void onPlayStarted(long rid, long durationInMills, HashMap<String, String> extra) {
		if(startTime == 0 && !foreground){
			startTime = System.currentTimeMillis();
			startTimer();
		}
	}

	@Override
	public void onTick(RepeatTimer timer) {
		// Counts timer ticks rather than wall time, so the temp record can trail the real span by
		// up to 10 seconds.
		elapsedSec += 10;
		saveTempLog();
	}

	@Override
	public void onBackground() {
		foreground = false;
		if(startTime > 0){
			long duration = System.currentTimeMillis() - startTime;
			logDuration(true, duration);
		}
		if("PLAYING".equals(Tracker.getState())){
			startTime = System.currentTimeMillis();
			startTimer();
		}else{
			stopTimer();
		}
	}

	@Override
	public void onPlayResumed(long rid) {
		if(startTime == 0 && !foreground){
			startTime = System.currentTimeMillis();
			startTimer();
		}
	}
	
}
