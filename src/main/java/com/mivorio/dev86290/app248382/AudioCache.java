/*
 * Implementations decide how items are stored. Every per-item query and update takes the same
 * String key, and statuses use CacheStatus, the type CacheListener.onStatusChanged receives.
 * setItemProgressStatus sets progress and status in one call.
 */
package com.mivorio.dev86290.app248382;

/**
 * Keyed store of values and per-key status. The listener set hears about status changes.
 */
public interface AudioCache {
	public String getCacheName();
	public void setListener(CacheListener listener);

	public CacheItem getItem(String key);
	public void setItemPath(String key, String filePath);
	public boolean containsItem(String key);
	public boolean isDownloaded(String key);
	public int getProgress(String key);
	public CacheStatus getStatus(String key);
	public String getFilePath(String key);
	public String getItemLabel(String key);
	public String createFilePath(String key);
	public void setItemProgress(String key, int progress);
	public void setItemStatus(String key, CacheStatus status);
	public void setItemCached(String key, boolean cached);
	public void setItemProgressStatus(String key, int progress, CacheStatus status);
}
