package com.mivorio.dev86290.app248382;

/**
 * Stand-in for an outside ad network's SDK (not rebuilt): it never has an ad, so every answer is
 * AdBannerBase's "no ad".
 */
public final class AdNetworkH extends AdBannerBase {
}
