/*
 * One call: true while a load runs, false once it ends.
 */
package com.mivorio.dev86290.app248382;

/**
 * A web screen whose refresh item shows the progress view while a page loads.
 */
public interface RefreshableScreen {
	void setRefreshing(boolean refreshing);
}
