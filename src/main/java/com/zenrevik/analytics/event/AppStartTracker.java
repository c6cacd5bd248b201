/*
 * Reports app-start events as realtime LR_App_Start lines with a numeric TYPE. TYPE 2 is sent on
 * each foreground after the first, and TYPE 3 and 4 are sent when a new day begins. If the app is
 * not playing or not resumed at the day change, a static flag holds the report back until the next
 * play start or resume (3) or the next foreground (4).
 */
package com.zenrevik.analytics.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenrevik.analytics.Tracker;
import com.zenrevik.analytics.event.log.LogManager;
import com.zenrevik.analytics.utils.KWDate;

import java.util.HashMap;

public class AppStartTracker implements EventListener{

	private boolean skipFirstForeground = true;
	private static boolean playingReported = true;
	private static boolean activeReported = true;
	public AppStartTracker(){
		// Registered on the application context for ACTION_TIME_TICK, which fires once a minute,
		// so the day check runs about once a minute while the process lives.
		DayChangeReceiver receiver = new DayChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		
		Tracker.getAppContext().registerReceiver(receiver, intentFilter);
	}
	
	public static void logAppStart(int type){
		
		StringBuilder logBuilder = new StringBuilder();
		logBuilder.append("TYPE:").append(type);
		LogManager.getInstance().logRealtime("LR_App_Start", logBuilder.toString());
	}
	
	private static class DayChangeReceiver extends BroadcastReceiver{

		private KWDate lastDate;
		@Override
		public void onReceive(Context context, Intent intent) {
			// The first tick only records the date, because lastDate is still null. Each later
			// tick compares against the date stored on the previous tick.
			if (lastDate != null && KWDate.dayAfter(lastDate)) {
				if("PLAYING".equals(Tracker.getState())){
					logAppStart(3);
				}else{
					playingReported = false;
				}
				if(Tracker.isResumed()){
					logAppStart(4);
				}else{
					activeReported = false;
				}
			}
			
			lastDate = new KWDate(System.currentTimeMillis());
		}
		
	}
	@Override
	public void onForeground() {
		if(skipFirstForeground){
			skipFirstForeground = false;
			return;
		}
		// A deferred TYPE 4 is sent right after this line, so one foreground can produce two
		// lines.
		logAppStart(2);
		if(!activeReported){
			activeReported = true;
			logAppStart(4);
		}
	}

	@Override
	public void onPlayFinished(int totalSec) {
		
	}

	@Override
	public void onPlayPaused(long rid) {
		
	}

	@Override
	public void onPlayStopped(long rid, int totalSec) {
		
	}

	@Override
	public void onPlayStarted(long rid, long durationInMills, HashMap<String, String> extra) {
		if(!playingReported){
			playingReported = true;
			logAppStart(3);
		}
	}
	
	@Override
	public void onBackground() {
		
	}
	@Override
	public void onPlayResumed(long rid) {
		if(!playingReported){
			playingReported = true;
			logAppStart(3);
		}
	}
	
}
