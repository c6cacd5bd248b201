/*
 * Passes each EventListener callback to every registered listener, in the order they were added,
 * with the arguments unchanged. Listeners are held in a copy-on-write list, so each loop runs over
 * a snapshot, and a listener added during dispatch first receives the next event.
 */
package com.zenrevik.analytics.event;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeEventListener implements EventListener{
	/**
	 * Copied on write, so an event dispatched while init still adds listeners does not fail.
	 */
	private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
	@Override
	public void onForeground() {
		// An empty list returns early, and every dispatch method starts with the same guard.
		if(listeners.isEmpty()){
			return;
		}
		for (EventListener eventListener : listeners) {
			eventListener.onForeground();
		}
	}

	@Override
	public void onPlayFinished(int totalSec) {
		if(listeners.isEmpty()){
			return;
		}
		for (EventListener eventListener : listeners) {
			eventListener.onPlayFinished(totalSec);
		}
	}

	@Override
	public void onPlayPaused(long rid) {
		if(listeners.isEmpty()){
			return;
		}
		for (EventListener eventListener : listeners) {
			eventListener.onPlayPaused(rid);
		}
	}

	@Override
	public void onPlayStopped(long rid, int totalSec) {
		if(listeners.isEmpty()){
			return;
		}
		for (EventListener eventListener : listeners) {
			eventListener.onPlayStopped(rid, totalSec);
		}
	}

	@Override
	public void onPlayStarted(long rid, long durationInMills, HashMap<String, String> extra) {
		if(listeners.isEmpty()){
			return;
		}
		for (EventListener eventListener : listeners) {
			eventListener.onPlayStarted(rid, durationInMills, extra);
		}
	}

	/**
	 * There is no duplicate check, so a listener added twice receives each event twice. There is
	 * no way to remove a listener.
	 */
	public void addListener(EventListener listener){
		listeners.add(listener);
	}

	@Override
	public void onBackground() {
		if(listeners.isEmpty()){
			return;
		}
		for (EventListener listener : listeners) {
			listener.onBackground();
		}
	}

	@Override
	public void onPlayResumed(long rid) {
		if(listeners.isEmpty()){
			return;
		}
		for (EventListener listener : listeners) {
			listener.onPlayResumed(rid);
		}
	}
	
}
