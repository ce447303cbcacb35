/*
 * Stand-in for the Google Analytics v2 SDK's dispatcher: keeps the queued hits and drops them on
 * dispatch, as there is no analytics server here.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public final class GAServiceManager {
	private static final GAServiceManager instance = new GAServiceManager();
	private final List<String> hits = new ArrayList<String>();
	private int dispatchPeriod;

	public static GAServiceManager getInstance() {
		return instance;
	}

	/**
	 * Only stored in this stub; in the SDK it sets how often queued hits are sent automatically.
	 */
	public void setDispatchPeriod(int seconds) {
		dispatchPeriod = seconds;
	}

	synchronized void queue(String hit) {
		hits.add(hit);
	}

	public synchronized void dispatch() {
		hits.clear();
	}
}
