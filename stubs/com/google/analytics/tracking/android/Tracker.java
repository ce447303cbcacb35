/*
 * Stand-in for the Google Analytics v2 SDK's tracker: hits wait in GAServiceManager's queue,
 * which dispatch empties. Nothing goes over the network.
 */
package com.google.analytics.tracking.android;

public final class Tracker {
	private final String trackingId;
	private boolean anonymizeIp;
	private String appVersion;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/**
	 * In this stub the flag is stored but never added to a queued hit, whereas the SDK applies it
	 * to each hit it sends.
	 */
	public void setAnonymizeIp(boolean anonymize) {
		anonymizeIp = anonymize;
	}

	public void setAppVersion(String version) {
		appVersion = version;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		GAServiceManager.getInstance().queue(trackingId + " " + appVersion + " event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void sendView(String view) {
		GAServiceManager.getInstance().queue(trackingId + " " + appVersion + " view " + view);
	}
}
