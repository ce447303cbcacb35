/*
 * Keeps an in-memory audio cache of items keyed by URI and answers the AudioCache calls from it,
 * returning fixed defaults whenever the cache field is null. Saving and loading the cache,
 * downloading files and deleting them are handed to other services or a task through intents. The
 * service learns their outcomes through three receivers registered in onCreate. Each receiver
 * matches the reported filename or URI against the service's state fields, updates the cache and
 * sends its own AudioCache broadcast. Switching cache files runs through currentFile and
 * pendingFile: the current file is saved first, and the saver receiver loads the pending one once
 * the save ends in success, cancellation or error.
 */
package com.mivorio.dev86290.app248382;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Bound and started service that wraps an AudioCacheMap. It forwards the AudioCache calls, starts
 * the saver, loader and downloader services, and turns their result broadcasts into AudioCache
 * broadcasts.
 */
public class AudioCacheService extends Service implements AudioCache {
    /**
     * The three receivers are created and registered once in onCreate and unregistered and nulled
     * in onDestroy; the null checks in onCreate keep a receiver from being registered twice.
     */
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Only stored by setListener; the cache map gets its own listener separately, in onCreate and
     * in the loader receiver.
     */
    CacheListener listener;
    /**
     * Starts as a fresh map. onCreate replaces it when it is null or the shared EMPTY instance,
     * the loader receiver replaces it with the loaded map, and onDestroy sets it to null, which is
     * why every forwarding method checks for null.
     */
    AudioCache cache = new AudioCacheMap();
    private final Handler handler = new Handler();
    /**
     * Name of the file a loader run was started for, paired with the loading flag. Loader
     * broadcasts for any other name are ignored, and both fields are reset when the run reports
     * back.
     */
    String loadingFile;
    boolean loading;
    /**
     * Name of the file a saver run was started for, paired with the saving flag. The saver
     * receiver matches results against it and resets it to "" afterwards.
     */
    String savingFile;
    boolean saving;
    /**
     * Name of the last file whose load completed; it stays empty until then, which makes
     * switchCacheFile load at once instead of saving first.
     */
    String currentFile = "";
    /**
     * File to load after the current save finishes; "" means no switch is waiting.
     */
    String pendingFile = "";

    @Override
    public final CacheItem getItem(String uri) {
        // Once onDestroy has nulled the cache, callers get an empty item rather than an exception;
        // the other getters likewise fall back to "", false, -1 or NONE.
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final String getCacheName() {
        return cache != null ? cache.getCacheName() : "";
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setItemProgress(String uri, int progress) {
        if (cache != null) {
            cache.setItemProgress(uri, progress);
        }
    }

    @Override
    public final void setItemProgressStatus(String uri, int progress, CacheStatus status) {
        if (cache != null) {
            cache.setItemProgressStatus(uri, progress, status);
        }
    }

    @Override
    public final void setItemStatus(String uri, CacheStatus status) {
        if (cache != null) {
            cache.setItemStatus(uri, status);
        }
    }

    @Override
    public final void setItemPath(String uri, String filePath) {
        if (cache != null) {
            cache.setItemPath(uri, filePath);
        }
    }

    @Override
    public final void setItemCached(String uri, boolean cached) {
        if (cache != null) {
            cache.setItemCached(uri, cached);
        }
    }

    @Override
    public final boolean containsItem(String uri) {
        return cache != null ? cache.containsItem(uri) : false;
    }

    @Override
    public final boolean isDownloaded(String uri) {
        return cache != null ? cache.isDownloaded(uri) : false;
    }

    @Override
    public final int getProgress(String uri) {
        // -1 stands for "no progress known" when there is no cache to ask.
        return cache != null ? cache.getProgress(uri) : -1;
    }

    @Override
    public final CacheStatus getStatus(String uri) {
        return cache != null ? cache.getStatus(uri) : CacheStatus.NONE;
    }

    @Override
    public final String getFilePath(String uri) {
        return cache != null ? cache.getFilePath(uri) : "";
    }

    @Override
    public final String getItemLabel(String uri) {
        return cache != null ? cache.getItemLabel(uri) : "";
    }

    @Override
    public final String createFilePath(String uri) {
        return cache != null ? cache.createFilePath(uri) : "";
    }

    /**
     * Starts the saver service with the whole map and the target name. A request for the name
     * already being saved is dropped, so repeated saves of one file collapse into a single run
     * until the saver reports back. A different name starts another run and replaces savingFile,
     * so only the newest run's result is matched. A null or empty name, or a null cache, does
     * nothing.
     */
    final void saveCache(String filename) {
        if (filename != null && filename.length() > 0 && this.cache != null) {
            boolean shouldSave = true;
            if (this.savingFile != null && this.savingFile.equals(filename)) {
                shouldSave = false;
            }
            if (shouldSave) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                // The cast needs the cache to be an AudioCacheMap, which every assignment in this
                // class gives it; the map travels in the intent as an extra.
                intent.putExtra("com.mivorio.dev86290.app248382.extra.AUDIO_CACHE", (AudioCacheMap) this.cache);
                intent.putExtra("com.mivorio.dev86290.app248382.extra.FILENAME", filename);
                this.saving = true;
                this.savingFile = filename;
                startService(intent);
            }
        }
    }

    /**
     * Starts the loader service for a file unless that same file is already loading; null or empty
     * names and a null cache do nothing. The loaded map comes back later through the loader
     * receiver, not from this call.
     */
    final void loadCache(String filename) {
        if (filename != null && filename.length() > 0 && this.cache != null) {
            boolean shouldLoad = true;
            if (this.loadingFile != null && this.loadingFile.equals(filename)) {
                shouldLoad = false;
            }
            if (shouldLoad) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev86290.app248382.extra.FILENAME", filename);
                this.loading = true;
                this.loadingFile = filename;
                startService(intent);
                // Clearing a matching pendingFile keeps the saver receiver from starting the same
                // load a second time. For example, with pendingFile "b.dat", loadCache("b.dat")
                // starts the loader and sets pendingFile to "".
                if (filename.equals(this.pendingFile)) {
                    this.pendingFile = "";
                }
            }
        }
    }

    // The current cache is saved first; the pending file is loaded once the save has finished.
    public final void switchCacheFile(String filename) {
        if (filename != null && filename.length() > 0) {
            if (this.currentFile != null) {
                if (this.currentFile.length() != 0) {
                    // Example: currentFile "a.dat" and filename "b.dat" set pendingFile to "b.dat"
                    // and save a.dat. The saver receiver then calls loadCache("b.dat") when the
                    // save reports back.
                    if (!filename.equals(this.currentFile)) {
                        this.pendingFile = filename;
                        saveCache(this.currentFile);
                        return;
                    } else {
                        // Asking for the file that is already current cancels any switch still
                        // waiting and loads nothing.
                        this.pendingFile = "";
                        return;
                    }
                }
            }
            // With no current file, because nothing has finished loading yet, there is nothing to
            // save, so the file is loaded directly.
            loadCache(filename);
        }
    }

    /**
     * Returns true when the cached copy is reused or a downloader run is started. It returns false
     * for a null cache, a null or empty URI, or no network connection.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
        boolean started = false;
        if (this.cache != null) {
            if (fromUri != null && fromUri.length() > 0) {
                // A cached copy is reused only if the item is marked downloaded and its file still
                // exists on disk. If it is marked but the file is gone, control falls through to a
                // fresh download.
                if (!overwrite && this.cache.isDownloaded(fromUri)) {
                    String toPath = this.cache.getFilePath(fromUri);
                    File file = new File(toPath);
                    boolean exists = file.exists();
                    if (exists) {
                        this.cache.setItemStatus(fromUri, CacheStatus.READY);
                        Intent intent = new Intent();
                        // The ALREADY_IN_CACHE broadcast carries the same URI, path and autoplay
                        // extras as a DOWNLOADED broadcast, so a listener can treat both alike.
                        intent.setAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.ALREADY_IN_CACHE");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.putExtra("com.mivorio.dev86290.app248382.extra.FROM_URI", fromUri);
                        intent.putExtra("com.mivorio.dev86290.app248382.extra.TO_PATH", toPath);
                        intent.putExtra("com.mivorio.dev86290.app248382.extra.AUTOPLAY", autoplay);
                        sendBroadcast(intent);
                        return true;
                    }
                }
                if (NetworkUtils.isConnected(this)) {
                    // The item is marked QUEUED before the downloader starts; the downloader
                    // receiver later moves it to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
                    this.cache.setItemStatus(fromUri, CacheStatus.QUEUED);
                    File cacheFolder = new File(this.cache.getCacheName());
                    // The cache name is used as a directory path; mkdirs leaves an existing folder
                    // alone, and its result is not checked.
                    cacheFolder.mkdirs();
                    String toPath = this.cache.createFilePath(fromUri);
                    this.cache.setItemPath(fromUri, toPath);
                    final Intent intent = new Intent(this, FileDownloader.class);
                    intent.putExtra("com.mivorio.dev86290.app248382.extra.FROM_URI", fromUri);
                    // The path is read back from the cache after setItemPath, so the downloader
                    // writes to whatever the cache stored for this URI.
                    intent.putExtra("com.mivorio.dev86290.app248382.extra.TO_PATH", this.cache.getFilePath(fromUri));
                    intent.putExtra("com.mivorio.dev86290.app248382.extra.ACCEPT_HEADER", "audio/*");
                    intent.putExtra("com.mivorio.dev86290.app248382.extra.AUTOPLAY", autoplay);
                    // The literal false is sent whatever the overwrite argument is; that argument
                    // only decides whether an existing cached copy is reused above.
                    intent.putExtra("com.mivorio.dev86290.app248382.extra.OVERWRITE", false);
                    ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                    unacceptableMimeTypes.add("text/html");
                    intent.putStringArrayListExtra("com.mivorio.dev86290.app248382.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                    startService(intent);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Sends the downloader's CANCEL action only for an item whose status is DOWNLOADING; queued or
     * finished items get no request. The resulting CANCELLED broadcast is turned into the
     * CANCELLED status by the downloader receiver.
     */
    public final void cancelDownload(String uri) {
        if (this.cache != null && uri != null && uri.length() > 0) {
            CacheStatus status = this.cache.getStatus(uri);
            if (status != CacheStatus.QUEUED && status == CacheStatus.DOWNLOADING) {
                final Intent intent = new Intent("com.mivorio.dev86290.app248382.FileDownloader.action.CANCEL");
                intent.setClass(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev86290.app248382.extra.FROM_URI", uri);
                startService(intent);
            }
        }
    }

    /**
     * Returns false for a null cache, an empty URI, no network connection or an item not marked
     * downloaded. It returns true for any downloaded item, including one whose stored path is null
     * or empty, where nothing is done.
     */
    public final boolean deleteItem(String fromUri) {
        if (this.cache != null && fromUri != null && fromUri.length() > 0) {
            if (!NetworkUtils.isConnected(this)) {
                return false;
            }

            boolean downloaded = this.cache.isDownloaded(fromUri);
            if (downloaded) {
                String fromPath = this.cache.getFilePath(fromUri);
                if (fromPath != null) {
                    if (fromPath.length() > 0) {
                        File file = new File(fromPath);
                        boolean exists = file.exists();
                        if (exists) {
                            // An existing file is handed to DeleteFileTask together with a
                            // DeleteCallback that receives the URI and path.
                            DeleteCallback onFinish = new DeleteCallback(this, fromUri, fromPath);
                            DeleteFileTask task = new DeleteFileTask(onFinish);
                            // The path is the task's only argument, and the delete runs
                            // asynchronously, so true is returned before the file is gone; the
                            // outcome is reported through the callback.
                            task.execute(new String[]{fromPath});
                        } else {
                            // The file is already missing, so the item is marked not cached and
                            // READY at once, with no broadcast from here.
                            this.cache.setItemCached(fromUri, false);
                            this.cache.setItemStatus(fromUri, CacheStatus.READY);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sends ERROR with an empty FILE extra. Loader and saver errors use it, and so do downloader
     * errors that come without a message, so those failures are not tied to a name.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app248382.extra.FILE", "");
        sendBroadcast(intent);
    }

    /**
     * Like every broadcast helper here, this sends an implicit intent with the DEFAULT category
     * and no target package, so any receiver whose filter matches the action and category gets it.
     */
    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app248382.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app248382.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Same ERROR action as broadcastError, but FILE holds the given name.
     */
    final void broadcastFileError(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app248382.extra.FILE", filename);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app248382.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Tells listeners that the downloader has begun writing this URI to toPath.
     */
    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app248382.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app248382.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * The autoplay flag is passed on unchanged from the downloader's broadcast, so a listener can
     * decide whether to start playback.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app248382.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app248382.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev86290.app248382.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    /**
     * Carries both the URI and the path of the deleted file.
     */
    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app248382.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app248382.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * The status travels as the enum constant's name string, not as the enum value.
     */
    final void broadcastStatusChange(String uri, CacheStatus status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app248382.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev86290.app248382.extra.FILE", uri);
        sendBroadcast(intent);
    }

    /**
     * All three ERROR broadcasts share one action; listeners tell them apart only by the FILE and
     * ERROR_MESSAGE extras.
     */
    final void broadcastErrorMessage(String uri, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app248382.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev86290.app248382.extra.FILE", uri);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder wrapping this same instance, so every client works on the
        // one shared cache.
        return new ServiceBinder<>(this);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Tiramisu on, the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it; older versions take no export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onCreate() {
        // Swapping out the shared EMPTY instance means the listener below is attached to a map
        // owned by this service.
        if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap();
        }
        // The map's listener is set before the receivers, so cache changes made by later
        // broadcasts already have a listener.
        this.cache.setListener(new CacheMapListener(this));

        if (this.downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app248382.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app248382.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev86290.app248382.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app248382.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.downloaderReceiver = new FileDownloaderReceiver(this);
            if (this.downloaderReceiver != null) {
                registerAppReceiver(this.downloaderReceiver, filter);
            }
        }
        if (this.saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app248382.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.saverReceiver = new AudioCacheSaverReceiver(this);
            if (this.saverReceiver != null) {
                registerAppReceiver(this.saverReceiver, filter);
                // The saving state is reset only when the receiver is newly registered, so no
                // stale name can block the first save.
                this.saving = false;
                this.savingFile = "";
            }
        }
        if (this.loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app248382.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (this.loaderReceiver != null) {
                registerAppReceiver(this.loaderReceiver, filter);
                // Same reset for loading, so the first loadCache call for any file is not skipped.
                this.loading = false;
                this.loadingFile = "";
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (!action.equals("com.mivorio.dev86290.app248382.AudioCache.action.START")) {
            if (action.equals("com.mivorio.dev86290.app248382.AudioCache.action.SAVE_CACHE")) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
                if (filename != null) {
                    if (filename.length() != 0) {
                        saveCache(filename);
                        return 2;
                    }
                }
                // A missing or empty FILENAME extra falls back to the default cache file name;
                // LOAD_CACHE below does the same.
                saveCache("com.mivorio.dev86290.app248382_cache.dat");
                return Service.START_NOT_STICKY;
            }
            if (action.equals("com.mivorio.dev86290.app248382.AudioCache.action.LOAD_CACHE")) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
                if (filename != null) {
                    if (filename.length() != 0) {
                        loadCache(filename);
                        return Service.START_NOT_STICKY;
                    }
                }
                loadCache("com.mivorio.dev86290.app248382_cache.dat");
                return Service.START_NOT_STICKY;
            }
            if (!action.equals("com.mivorio.dev86290.app248382.AudioCache.action.SET_ITEM")) {
                if (action.equals("com.mivorio.dev86290.app248382.AudioCache.action.DOWNLOAD")) {
                    String fromUri = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FROM_URI");
                    boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app248382.extra.OVERWRITE", false);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app248382.extra.AUTOPLAY", false);
                    // The boolean result is dropped; a client that started this command learns the
                    // outcome only from the broadcasts.
                    download(fromUri, overwrite, autoplay);
                    return 2;
                }
                if (action.equals("com.mivorio.dev86290.app248382.AudioCache.action.DELETE")) {
                    String fromUri = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FROM_URI");
                    // As with download, the result is dropped; the delete itself finishes later
                    // through DeleteFileTask.
                    deleteItem(fromUri);
                    return 2;
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (this.downloaderReceiver != null) {
            unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.savingFile = "";
        }
        if (this.loaderReceiver != null) {
            unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFile = "";
        }
        saveCache(this.currentFile);
        if (this.cache != null) {
            // Detaching the listener before dropping the map keeps later changes to that map from
            // calling back into this destroyed service.
            this.cache.setListener((CacheListener) null);
        }
        this.cache = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind, rather than onBind, when a new client binds
        // after all clients have unbound.
        return true;
    }

    /**
     * Reacts only to loader broadcasts whose FILENAME equals the service's loadingFile, so results
     * from runs that have since been replaced are ignored. Cancel and error clear the loading
     * state but keep the old map and currentFile.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app248382.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
                if(filename != null && filename.equals(service.loadingFile)) {
                    service.currentFile = filename;
                    // The whole map is replaced by the one carried in the broadcast, and
                    // currentFile is set, before LOADED is sent, so a listener reacting to LOADED
                    // reads the new data.
                    service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app248382.extra.AUDIO_CACHE");
                    boolean pending = false;
                    // A switch waiting on this same file is done now that it has loaded, so
                    // pendingFile is cleared to stop the saver receiver loading it again.
                    if(filename.equals(service.pendingFile)) {
                        pending = true;
                    }
                    if(pending) {
                        service.pendingFile = "";
                    }
                    service.cache.setListener(new CacheLoadListener(this));
                    service.broadcastLoaded(filename);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else if ("com.mivorio.dev86290.app248382.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
                if(filename != null && filename.equals(service.loadingFile)) {
                    service.broadcastCancelled(filename);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else if ("com.mivorio.dev86290.app248382.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
                if(filename != null && filename.equals(service.loadingFile)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFile = "";
                }
            }

        }
    }

    /**
     * SAVED, CANCELLED and ERROR all end with the same steps: send the matching AudioCache
     * broadcast, release savingFile, then start the pending load. A switch therefore goes ahead
     * even when the save failed. Example: switching a.dat to b.dat, an ERROR for a.dat sends
     * ERROR, sets savingFile to "" and calls loadCache("b.dat").
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver{
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev86290.app248382.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
                // A result for a name other than savingFile comes from a run that was replaced and
                // is ignored entirely, including its pending load.
                if(filename != null && filename.equals(service.savingFile)) {
                    service.broadcastSaved(filename);
                    service.saving = false;
                    service.savingFile = "";
                    if(service.pendingFile != null) {
                        int len = service.pendingFile.length();
                        if(len > 0) {
                            service.loadCache(service.pendingFile);
                            // loadCache already clears a matching pendingFile when it starts. This
                            // reset also covers the case where loadCache skips because that file
                            // is already loading.
                            service.pendingFile = "";
                        }
                    }
                }
            } else {
                if("com.mivorio.dev86290.app248382.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                    String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
                    if(filename != null && filename.equals(service.savingFile)) {
                        service.broadcastCancelled(filename);
                        service.saving = false;
                        service.savingFile = "";
                        if (service.pendingFile != null) {
                            int len = service.pendingFile.length();
                            if (len > 0) {
                                service.loadCache(service.pendingFile);
                                service.pendingFile = "";
                            }
                        }
                    }
                } else if("com.mivorio.dev86290.app248382.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                    String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
                    if(filename != null && filename.equals(service.savingFile)) {
                        service.broadcastError();
                        service.saving = false;
                        service.savingFile = "";
                        if (service.pendingFile != null) {
                            int len = service.pendingFile.length();
                            if (len > 0) {
                                service.loadCache(service.pendingFile);
                                service.pendingFile = "";
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only on URIs that are non-empty and present in the cache. DOWNLOADING and DOWNLOADED
     * update the item and send matching broadcasts. CANCELLED only sets the status, and ERROR sets
     * the status and reports the message when one is present.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String fromUri;
            if("com.mivorio.dev86290.app248382.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FROM_URI");
                if(fromUri != null) {
                    int len = fromUri.length();
                    if (len > 0) {
                        if(this.service.cache.containsItem(fromUri)) {
                            String toPath = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.TO_PATH");
                            // The status moves from QUEUED to DOWNLOADING only once the downloader
                            // reports progress, which is the state cancelDownload requires.
                            this.service.cache.setItemStatus(fromUri, CacheStatus.DOWNLOADING);
                            this.service.broadcastDownloading(fromUri, toPath);
                        }
                    }
                }
            }

            // This check is separate from the DOWNLOADING one above, but an action equals at most
            // one string, so only one branch runs per broadcast.
            if("com.mivorio.dev86290.app248382.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FROM_URI");
                if(fromUri != null) {
                    int len = fromUri.length();
                    if (len > 0) {
                        if(this.service.cache.containsItem(fromUri)) {
                            String toPath = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.TO_PATH");
                            // The cached flag is set before the status, so a listener reacting to
                            // the DOWNLOADED status already sees the item as downloaded.
                            this.service.cache.setItemCached(fromUri, true);
                            this.service.cache.setItemStatus(fromUri, CacheStatus.DOWNLOADED);
                            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app248382.extra.AUTOPLAY", false);
                            this.service.broadcastDownloaded(fromUri, toPath, autoplay);
                        }
                    }
                }
            } else {
                if("com.mivorio.dev86290.app248382.FileDownloader.broadcast.CANCELLED".equals(action)) {
                    fromUri = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FROM_URI");
                    if(fromUri != null) {
                        int len = fromUri.length();
                        if (len > 0) {
                            if(this.service.cache.containsItem(fromUri)) {
                                // No AudioCache broadcast is sent for a cancel from here; only the
                                // item's status changes.
                                this.service.cache.setItemStatus(fromUri, CacheStatus.CANCELLED);
                            }
                        }
                    }
                } else if("com.mivorio.dev86290.app248382.FileDownloader.broadcast.ERROR".equals(action)) {
                    fromUri = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FROM_URI");
                    if(fromUri != null) {
                        int len = fromUri.length();
                        if (len > 0) {
                            if(this.service.cache.containsItem(fromUri)) {
                                this.service.cache.setItemStatus(fromUri, CacheStatus.ERROR);
                                String message = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.ERROR_MESSAGE");
                                if(message != null && message.length() > 0) {
                                    this.service.broadcastErrorMessage(fromUri, message);
                                } else {
                                    this.service.broadcastError();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
