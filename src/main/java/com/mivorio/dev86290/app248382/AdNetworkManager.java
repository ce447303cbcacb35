/*
 * Keeps one static set of ad network objects and drives them as a group. The pause, resume and
 * destroy methods forward an Activity lifecycle event to each network field that is not null,
 * always in the same fixed order. loadNextFallback walks fallback positions upward from a shared
 * counter and, when a network's slot matches, shows that network in a view found inside the ad
 * container; resetFallback rewinds the counter. All fields are static, so every instance shares
 * the same counter and networks, including the one handed to a network as its listener.
 */
package com.mivorio.dev86290.app248382;

import android.app.Activity;
import android.view.View;

/**
 * Implements AdListener so that a network chosen as a fallback can be given this object as its
 * listener.
 */
public final class AdNetworkManager implements AdListener {
		//
		//	Flags that gate individual ad networks.
		//
		private static final boolean leadBoltEnabled = false;
		private static final boolean otherNetworksEnabled = false;

		/**
		 * This is the inclusive upper bound of the fallback scan. With leadBoltEnabled false it is
		 * max(0, 9) = 9, and with it true max(1, 9) is still 9.
		 */
		private static final int maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 9);

		// Fallback positions of the network slots; -1 never matches an index.
		private static int firstSlot = -1;
		private static int secondSlot = -1;
		private static int thirdSlot = -1;
		private static int fourthSlot = -1;
		private static int fifthSlot = -1;
		/**
		 * A slot value of 0 lies below every index the scan visits, because the counter starts at
		 * 0 and is incremented before the first comparison.
		 */
		private static int sixthSlot = 0;
		private static int seventhSlot = -1;
		private static int eighthSlot = -1;

		private static int ninthSlot = -1;
		private static int tenthSlot = -1;
		/**
		 * loadNextFallback compares only this slot; at -1 it matches no index from 1 to 9.
		 */
		private static int leadBoltSlot = -1;
		private static int twelfthSlot = -1;
		private static int thirteenthSlot = -1;
		private static int fourteenthSlot = -1;
		private static int fifteenthSlot = -1;
		private static int sixteenthSlot = -1;

		private static int seventeenthSlot = -1;
		private static int eighteenthSlot = -1;
		private static int nineteenthSlot = -1;
		private static int twentiethSlot = -1;
		private static int twentyFirstSlot = -1;
		private static int twentySecondSlot = -1;
		private static int twentyThirdSlot = -1;
		private static int twentyFourthSlot = -1;

		private static int twentyFifthSlot = -1;
		private static int twentySixthSlot = -1;
		private static int twentySeventhSlot = -1;
		private static int twentyEighthSlot = -1;

		private static boolean initialized = false;
		/**
		 * This is the shared scan cursor. It is 0 by default and after resetFallback, and each
		 * loadNextFallback call with a container raises it by one before scanning, whether or not
		 * a network is found.
		 */
		private static int currentFallbackIndex;
		/**
		 * Network fields stay null until an object is created. leadBoltNetwork is created on
		 * demand by loadNextFallback, and every lifecycle method checks each field for null before
		 * calling it.
		 */
		private static NoAdBanner noAdBanner;
		private static AdNetworkA adNetworkA;
		private static AdNetworkD adNetworkD;
		private static EmptyFallbackNetwork emptyFallbackNetwork;
		private static AdNetworkJ adNetworkJ;
		private static AdNetworkE adNetworkE;
		private static AdNetworkF adNetworkF;
		private static AdNetworkK adNetworkK;
		private static LeadBoltNetwork leadBoltNetwork;
		private static AdNetworkG adNetworkG;
		private static AdNetworkH adNetworkH;
		private static AdNetworkI adNetworkI;
		private static NoAdInterstitial noAdInterstitial;
		private static AdNetworkL adNetworkL;

		static void resetNetworks() {
		}

		static void refreshNetworks() {
			if (AdNetworkManager.adNetworkA != null) {
				AdNetworkA network = AdNetworkManager.adNetworkA;
			}
			if (AdNetworkManager.noAdBanner != null) {
				NoAdBanner network = AdNetworkManager.noAdBanner;
			}
			if (AdNetworkManager.noAdInterstitial != null) {
				NoAdInterstitial network = AdNetworkManager.noAdInterstitial;
			}
			if (AdNetworkManager.adNetworkD != null) {
				AdNetworkD network = AdNetworkManager.adNetworkD;
			}
			if (AdNetworkManager.adNetworkE != null) {
				AdNetworkE network = AdNetworkManager.adNetworkE;
			}
			if (AdNetworkManager.leadBoltNetwork != null) {
				LeadBoltNetwork network = AdNetworkManager.leadBoltNetwork;
			}
			if (AdNetworkManager.adNetworkF != null) {
				AdNetworkF network = AdNetworkManager.adNetworkF;
			}
			if (AdNetworkManager.adNetworkG != null) {
				AdNetworkG network = AdNetworkManager.adNetworkG;
			}
			if (AdNetworkManager.adNetworkH != null) {
				AdNetworkH network = AdNetworkManager.adNetworkH;
			}
			if (AdNetworkManager.emptyFallbackNetwork != null) {
				EmptyFallbackNetwork network = AdNetworkManager.emptyFallbackNetwork;
			}
			if (AdNetworkManager.adNetworkI != null) {
				AdNetworkI network = AdNetworkManager.adNetworkI;
			}
			if (AdNetworkManager.adNetworkJ != null) {
				AdNetworkJ network = AdNetworkManager.adNetworkJ;
			}
			if (AdNetworkManager.adNetworkK != null) {
				AdNetworkK network = AdNetworkManager.adNetworkK;
			}
			if (AdNetworkManager.adNetworkL != null) {
				AdNetworkL network = AdNetworkManager.adNetworkL;
			}
		}

		static void checkNetworks() {
			if (AdNetworkManager.adNetworkA != null) {
				AdNetworkA network = AdNetworkManager.adNetworkA;
			}
			if (AdNetworkManager.noAdBanner != null) {
				NoAdBanner network = AdNetworkManager.noAdBanner;
			}
			if (AdNetworkManager.noAdInterstitial != null) {
				NoAdInterstitial network = AdNetworkManager.noAdInterstitial;
			}
			if (AdNetworkManager.adNetworkD != null) {
				AdNetworkD network = AdNetworkManager.adNetworkD;
			}
			if (AdNetworkManager.adNetworkE != null) {
				AdNetworkE network = AdNetworkManager.adNetworkE;
			}
			if (AdNetworkManager.leadBoltNetwork != null) {
				LeadBoltNetwork network = AdNetworkManager.leadBoltNetwork;
			}
			if (AdNetworkManager.adNetworkF != null) {
				AdNetworkF network = AdNetworkManager.adNetworkF;
			}
			if (AdNetworkManager.adNetworkG != null) {
				AdNetworkG network = AdNetworkManager.adNetworkG;
			}
			if (AdNetworkManager.adNetworkH != null) {
				AdNetworkH network = AdNetworkManager.adNetworkH;
			}
			if (AdNetworkManager.emptyFallbackNetwork != null) {
				EmptyFallbackNetwork network = AdNetworkManager.emptyFallbackNetwork;
			}
			if (AdNetworkManager.adNetworkI != null) {
				AdNetworkI network = AdNetworkManager.adNetworkI;
			}
			if (AdNetworkManager.adNetworkJ != null) {
				AdNetworkJ network = AdNetworkManager.adNetworkJ;
			}
			if (AdNetworkManager.adNetworkK != null) {
				AdNetworkK network = AdNetworkManager.adNetworkK;
			}
			if (AdNetworkManager.adNetworkL != null) {
				AdNetworkL network = AdNetworkManager.adNetworkL;
			}
		}

		/**
		 * Forwards onPause to all fourteen network fields in a fixed order: A, the no-ad banner,
		 * the no-ad interstitial, D, E, LeadBolt, F, G, H, the empty fallback, I, J, K, L. Null
		 * fields are skipped, so a call made before any network exists does nothing.
		 */
		static void pauseNetworks(Activity context) {
			if (AdNetworkManager.adNetworkA != null) {
				AdNetworkManager.adNetworkA.onPause(context);
			}
			if (AdNetworkManager.noAdBanner != null) {
				AdNetworkManager.noAdBanner.onPause(context);
			}
			if (AdNetworkManager.noAdInterstitial != null) {
				AdNetworkManager.noAdInterstitial.onPause(context);
			}
			if (AdNetworkManager.adNetworkD != null) {
				AdNetworkManager.adNetworkD.onPause(context);
			}
			if (AdNetworkManager.adNetworkE != null) {
				AdNetworkManager.adNetworkE.onPause(context);
			}
			if (AdNetworkManager.leadBoltNetwork != null) {
				AdNetworkManager.leadBoltNetwork.onPause(context);
			}
			if (AdNetworkManager.adNetworkF != null) {
				AdNetworkManager.adNetworkF.onPause(context);
			}
			if (AdNetworkManager.adNetworkG != null) {
				AdNetworkManager.adNetworkG.onPause(context);
			}
			if (AdNetworkManager.adNetworkH != null) {
				AdNetworkManager.adNetworkH.onPause(context);
			}
			if (AdNetworkManager.emptyFallbackNetwork != null) {
				AdNetworkManager.emptyFallbackNetwork.onPause(context);
			}
			if (AdNetworkManager.adNetworkI != null) {
				AdNetworkManager.adNetworkI.onPause(context);
			}
			if (AdNetworkManager.adNetworkJ != null) {
				AdNetworkManager.adNetworkJ.onPause(context);
			}
			if (AdNetworkManager.adNetworkK != null) {
				AdNetworkManager.adNetworkK.onPause(context);
			}
			if (AdNetworkManager.adNetworkL != null) {
				AdNetworkManager.adNetworkL.onPause(context);
			}
		}

		/**
		 * Uses the same order and null skipping as pauseNetworks but forwards onResume, so
		 * networks resume in the order they were paused.
		 */
		static void resumeNetworks(Activity context) {
			if (AdNetworkManager.adNetworkA != null) {
				AdNetworkManager.adNetworkA.onResume(context);
			}
			if (AdNetworkManager.noAdBanner != null) {
				AdNetworkManager.noAdBanner.onResume(context);
			}
			if (AdNetworkManager.noAdInterstitial != null) {
				AdNetworkManager.noAdInterstitial.onResume(context);
			}
			if (AdNetworkManager.adNetworkD != null) {
				AdNetworkManager.adNetworkD.onResume(context);
			}
			if (AdNetworkManager.adNetworkE != null) {
				AdNetworkManager.adNetworkE.onResume(context);
			}
			if (AdNetworkManager.leadBoltNetwork != null) {
				AdNetworkManager.leadBoltNetwork.onResume(context);
			}
			if (AdNetworkManager.adNetworkF != null) {
				AdNetworkManager.adNetworkF.onResume(context);
			}
			if (AdNetworkManager.adNetworkG != null) {
				AdNetworkManager.adNetworkG.onResume(context);
			}
			if (AdNetworkManager.adNetworkH != null) {
				AdNetworkManager.adNetworkH.onResume(context);
			}
			if (AdNetworkManager.emptyFallbackNetwork != null) {
				AdNetworkManager.emptyFallbackNetwork.onResume(context);
			}
			if (AdNetworkManager.adNetworkI != null) {
				AdNetworkManager.adNetworkI.onResume(context);
			}
			if (AdNetworkManager.adNetworkJ != null) {
				AdNetworkManager.adNetworkJ.onResume(context);
			}
			if (AdNetworkManager.adNetworkK != null) {
				AdNetworkManager.adNetworkK.onResume(context);
			}
			if (AdNetworkManager.adNetworkL != null) {
				AdNetworkManager.adNetworkL.onResume(context);
			}
		}

		/**
		 * Forwards onDestroy with the same order and null checks. The fields keep their references
		 * afterwards, so a later pause or resume call still reaches these objects.
		 */
		static void destroyNetworks(Activity context) {
			if (AdNetworkManager.adNetworkA != null) {
				AdNetworkManager.adNetworkA.onDestroy(context);
			}
			if (AdNetworkManager.noAdBanner != null) {
				AdNetworkManager.noAdBanner.onDestroy(context);
			}
			if (AdNetworkManager.noAdInterstitial != null) {
				AdNetworkManager.noAdInterstitial.onDestroy(context);
			}
			if (AdNetworkManager.adNetworkD != null) {
				AdNetworkManager.adNetworkD.onDestroy(context);
			}
			if (AdNetworkManager.adNetworkE != null) {
				AdNetworkManager.adNetworkE.onDestroy(context);
			}
			if (AdNetworkManager.leadBoltNetwork != null) {
				AdNetworkManager.leadBoltNetwork.onDestroy(context);
			}
			if (AdNetworkManager.adNetworkF != null) {
				AdNetworkManager.adNetworkF.onDestroy(context);
			}
			if (AdNetworkManager.adNetworkG != null) {
				AdNetworkManager.adNetworkG.onDestroy(context);
			}
			if (AdNetworkManager.adNetworkH != null) {
				AdNetworkManager.adNetworkH.onDestroy(context);
			}
			if (AdNetworkManager.emptyFallbackNetwork != null) {
				AdNetworkManager.emptyFallbackNetwork.onDestroy(context);
			}
			if (AdNetworkManager.adNetworkI != null) {
				AdNetworkManager.adNetworkI.onDestroy(context);
			}
			if (AdNetworkManager.adNetworkJ != null) {
				AdNetworkManager.adNetworkJ.onDestroy(context);
			}
			if (AdNetworkManager.adNetworkK != null) {
				AdNetworkManager.adNetworkK.onDestroy(context);
			}
			if (AdNetworkManager.adNetworkL != null) {
				AdNetworkManager.adNetworkL.onDestroy(context);
			}
		}

		/**
		 * Picks the next fallback network after the current position and shows it in the
		 * container. When adContainerView is null nothing happens and the counter is not advanced.
		 * Example: right after resetFallback, the first call scans 1 to 9 and the second scans 2
		 * to 9. Once the counter passes 9 the loop body does not run, and no ad is shown until
		 * resetFallback.
		 */
		@Override
		public final void loadNextFallback(Activity parentActivity, View adContainerView) {
			if (adContainerView != null) {
				AdBannerBase nextAd = null;

				// The pre-increment stores the new start in the shared counter, not the index
				// where a network is found. The next call therefore starts one past the previous
				// start, not one past the match.
				for (int i = ++AdNetworkManager.currentFallbackIndex; i <= AdNetworkManager.maxFallbackIndex; ++i) {
					// Only consider LeadBolt when its flag is enabled and its slot matches.

					if (AdNetworkManager.leadBoltEnabled && i == AdNetworkManager.leadBoltSlot) {
						// The network is created once and then reused across calls, so the
						// lifecycle methods reach it after its first use.
						if (AdNetworkManager.leadBoltNetwork == null) {
							AdNetworkManager.leadBoltNetwork = new LeadBoltNetwork();
						}
						nextAd = AdNetworkManager.leadBoltNetwork;
						break;
					}
				}
				if (nextAd != null) {
					// The listener and fallback mark are set before showAd, so the network already
					// holds them while it displays.
					nextAd.listener = this;
					nextAd.isFallback = true;
				}

				if (nextAd != null) {
					// The view to fill is looked up by the network's own ad view id inside the
					// container. If it is not found, the network is configured but not shown.
					View viewToFill = ViewFinder.find(adContainerView, nextAd.getAdViewId());
					if (viewToFill != null) {
						nextAd.showAd(parentActivity, viewToFill);
					}
				}
			}
		}

		/**
		 * Setting the shared counter back to 0 makes the next loadNextFallback scan again from
		 * index 1.
		 */
		@Override
		public final void resetFallback() {
			AdNetworkManager.currentFallbackIndex = 0;
		}
	}
