package com.mivorio.dev86290.app248382;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: one CacheItem a URI, with its files in one folder under the app's storage.
 * The listener hears of each status change. Methods are synchronized because background tasks
 * and the saver read the map while the main thread changes it.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new AudioCacheMapCreator();
    /** Stands for no cache; AudioCacheService replaces it with a fresh map. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final String cacheDir;
    private final HashMap<String, CacheItem> items = new HashMap<>();
    private CacheListener listener;

    public AudioCacheMap() {
        cacheDir = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + AudioCacheMap.class.getPackage().getName() + "/files/audio").getAbsolutePath();
    }

    AudioCacheMap(Parcel parcel) {
        cacheDir = parcel.readString();
        int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            String uri = parcel.readString();
            CacheItem item = new CacheItem();
            item.filePath = parcel.readString();
            item.downloaded = parcel.readInt() != 0;
            item.status = CacheStatus.valueOf(parcel.readString());
            item.progress = parcel.readInt();
            items.put(uri, item);
        }
    }

    @Override
    public synchronized void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(cacheDir);
        parcel.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            parcel.writeString(entry.getKey());
            parcel.writeString(item.filePath);
            parcel.writeInt(item.downloaded ? 1 : 0);
            parcel.writeString(item.status.name());
            parcel.writeInt(item.progress);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private CacheItem obtain(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCacheName() {
        return cacheDir;
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setItemPath(String uri, String filePath) {
        obtain(uri).filePath = filePath;
    }

    @Override
    public synchronized boolean containsItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized boolean isDownloaded(String uri) {
        return getItem(uri).downloaded;
    }

    @Override
    public synchronized int getProgress(String uri) {
        return getItem(uri).progress;
    }

    @Override
    public synchronized CacheStatus getStatus(String uri) {
        return getItem(uri).status;
    }

    @Override
    public synchronized String getFilePath(String uri) {
        return getItem(uri).filePath;
    }

    @Override
    public String getItemLabel(String uri) {
        return new File(getFilePath(uri)).getName();
    }

    /** A path in the cache folder, named after the URI's file and its hash so URIs never clash. */
    @Override
    public String createFilePath(String uri) {
        String name = Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
        return new File(cacheDir, name).getAbsolutePath();
    }

    @Override
    public synchronized void setItemProgress(String uri, int progress) {
        obtain(uri).progress = progress;
    }

    @Override
    public void setItemStatus(String uri, CacheStatus status) {
        CacheListener toTell = null;
        synchronized (this) {
            CacheItem item = obtain(uri);
            if (item.status != status) {
                item.status = status;
                toTell = listener;
            }
        }
        if (toTell != null) {
            toTell.onStatusChanged(uri, status);
        }
    }

    @Override
    public synchronized void setItemCached(String uri, boolean cached) {
        obtain(uri).downloaded = cached;
    }

    @Override
    public void setItemProgressStatus(String uri, int progress, CacheStatus status) {
        setItemProgress(uri, progress);
        setItemStatus(uri, status);
    }
}
