/*
 * Receives app-level switches between visible and hidden states.
 */
package com.zenrevik.analytics.lifecycle;

public interface ForegroundListener {
	
	void onForeground();

	void onBackground();
}
