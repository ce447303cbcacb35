package com.mivorio.dev86290.app248382;

/**
 * Keyed store of values and per-key status. Added listeners hear about status changes.
 */
public interface CacheEntry {
	public String getCacheName();
	public void setListener(CacheListener l);

	public CacheItem getItem(String key);
	public void setItemPath(String key, String value);
	public boolean containsItem(String key);
	public boolean isDownloaded(String key);
	public int getProgress(String key);
	public CacheStatus getStatus(String key);
	public String getFilePath(String key);
	public String getItemLabel(String key);
	public String createFilePath(String key);
	public void setItemProgress(String key, int value);
	public void setItemStatus(String key, CacheStatus status);
	public void setItemCached(String key, boolean b);
	public void setItemProgressStatus(String key, int value, CacheStatus status);
}
