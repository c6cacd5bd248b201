/*
 * Turns activity lifecycle callbacks into app-level foreground and background events. It does this
 * by tracking the hash codes of activities that have started and not yet stopped.
 */
package com.zenrevik.analytics.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

	private ForegroundListener listener;
	private List<String> activityHashes = new ArrayList<>();

	public ForegroundTracker(ForegroundListener listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivityStarted(Activity activity) {
		// This is checked before the add, so only an activity started while the list is empty
		// fires onForeground.
		if(activityHashes.isEmpty() && listener != null) {
			listener.onForeground();
		}
		String activityHash = String.valueOf(activity.hashCode());
		if(!activityHashes.contains(activityHash)) {
			activityHashes.add(activityHash);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {
		String activityHash = String.valueOf(activity.hashCode());
		activityHashes.remove(activityHash);
		// Example: with A and B started, stopping A leaves B and fires nothing. Stopping B then
		// empties the list and fires onBackground.
		if(activityHashes.isEmpty() && listener != null) {
			listener.onBackground();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}
}
