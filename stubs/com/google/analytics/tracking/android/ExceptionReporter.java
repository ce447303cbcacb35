/*
 * Stand-in for the Google Analytics v2 SDK's crash reporter: queues the crash as an event, then
 * hands the exception on to the previous handler.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public final class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Tracker tracker;
	private final GAServiceManager serviceManager;
	private final Thread.UncaughtExceptionHandler previous;

	public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager, Thread.UncaughtExceptionHandler previous, Context context) {
		this.tracker = tracker;
		this.serviceManager = serviceManager;
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		// Sent as an event in this stub, whereas the SDK sends a fatal exception hit.
		tracker.sendEvent("Exception", thread.getName(), e.toString(), null);
		serviceManager.dispatch();
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}
