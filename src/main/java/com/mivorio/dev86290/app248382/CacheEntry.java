package com.mivorio.dev86290.app248382;

/**
 * Keyed store of values and per-key status. Added listeners hear about status changes.
 */
public interface CacheEntry {
	public String getCacheName();
	public void addListener(CacheListener l);

	public CacheItem getItem(String key);
	public void putString(String key, String value);
	public boolean contains(String key);
	public boolean isExpired(String key);
	public int getInt(String key);
	public CacheStatus getStatus(String key);
	public String getString(String key);
	public String getPath(String key);
	public String getUrl(String key);
	public void putInt(String key, int value);
	public void putStatus(String key, CacheStatus status);
	public void putBoolean(String key, boolean b);
	public void putInt(String key, int value, CacheStatus status);
}
