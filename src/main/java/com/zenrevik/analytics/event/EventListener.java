/*
 * Callbacks for app foreground and background switches and for playback events, keyed by a
 * resource id.
 */
package com.zenrevik.analytics.event;

import java.util.HashMap;

public interface EventListener {
	void onForeground();
	void onPlayFinished(int totalSec);
	void onPlayPaused(long rid);
	void onPlayStopped(long rid, int totalSec);
	void onPlayStarted(long rid, long durationInMills, HashMap<String, String> extra);
	void onBackground();
	void onPlayResumed(long rid);
}
