/*
 * Both AsyncTask lookups implement this, so cancel is satisfied by AsyncTask's own method.
 */
package com.mivorio.dev86290.app248382;

/**
 * A running track info lookup, as Podcast4135 keeps it: the screen can only cancel it.
 */
public interface TrackInfoTask {
	public boolean cancel(boolean mayInterruptIfRunning);
}
