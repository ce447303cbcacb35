package com.mivorio.dev86290.app248382;

public final class Sentinel {
	// Stateless marker object, shared through SentinelHolder.

	private Sentinel() {
	}

	/**
	 * Package-private, so SentinelHolder can build the single instance while the no-arg
	 * constructor stays private.
	 */
	Sentinel(byte ignored) {
		this();
	}

}
