package com.mivorio.dev86290.app248382;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Static facade over AdNetworkManager: NoAdBanner is the banner and NoAdInterstitial the
 * interstitial. A banner that loads nothing hands over to the fallback chain; a launch shows the
 * interstitial when one is available, else starts its screen at once.
 */
public final class AdManager {
	private static final AdNetworkManager manager = new AdNetworkManager();
	private static final NoAdBanner banner = new NoAdBanner();
	private static final NoAdInterstitial interstitial = new NoAdInterstitial();

	static {
		banner.listener = manager;
		interstitial.listener = manager;
	}

	public static void setupAds(Activity activity, ViewGroup container, AdPosition position, boolean interstitialOnly) {
		if (container != null && !interstitialOnly && !banner.loadAd(activity, container, position)) {
			manager.loadNextFallback(activity, container);
		}
	}

	public static void prepareLaunch() {
		manager.resetFallback();
	}

	public static void launch(Activity activity, LaunchRequest request) {
		if (!interstitial.isAdAvailable(activity) || !interstitial.isAdShown(activity, null)) {
			request.run();
		}
	}

	public static void noteRestart() {
		AdNetworkManager.refreshNetworks();
	}

	public static void onActivityStart(Activity activity) {
		AdNetworkManager.checkNetworks();
	}

	public static void onActivityStop(Activity activity) {
		AdNetworkManager.resetNetworks();
	}

	public static void onActivityBackPressed(Activity activity) {
		manager.resetFallback();
	}

	public static void onActivityPause(Activity activity) {
		AdNetworkManager.pauseNetworks(activity);
	}

	public static void onActivityResume(Activity activity) {
		AdNetworkManager.resumeNetworks(activity);
	}

	public static void onActivityDestroy(Activity activity) {
		AdNetworkManager.destroyNetworks(activity);
	}
}
