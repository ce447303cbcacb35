package com.mivorio.dev86290.app248382;

public final class Sentinel {
	// Stateless marker object, shared through SentinelHolder.

	Sentinel() {
	}

}
