/*
 * Robolectric tests for AudioCacheService and the helper services it starts: FileDownloader,
 * AudioCacheLoader and AudioCacheSaver. A local HttpServer on a free port serves a redirect, an
 * audio file that needs an audio Accept header, an HTML page and a slow stream. Robolectric only
 * records started services, so each test starts the cache service with an intent, delivers the
 * queued helper with runNext, and waits on the main looper for the resulting broadcast with await.
 * Tests also read and set the service's fields directly to reach in-between states.
 */
package com.mivorio.dev86290.app248382;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * The package prefix shared by every action, extra and broadcast name used below.
     */
    static final String P = "com.mivorio.dev86290.app248382.";
    /**
     * The broadcast suffixes the receiver listens for; a result not listed here never reaches
     * received.
     */
    static final String[] RESULTS = {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED", "LOADED",
            "CANCELLED", "ERROR"};

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled on the main looper by the receiver and drained by await; got only looks.
     */
    final List<Intent> received = new ArrayList<>();
    HttpServer server;
    ExecutorService pool;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.mp3", ex -> {
            // Only an audio Accept header gets the file.
            boolean audio = "audio/*".equals(ex.getRequestHeaders().getFirst("Accept"));
            reply(ex, audio ? 200 : 406, "audio/mpeg", new byte[audio ? 1000 : 0]);
        });
        // Redirects to the audio file, so the first test also checks that results stay keyed by
        // the original URI.
        server.createContext("/r", ex -> {
            ex.getResponseHeaders().add("Location", "/a.mp3");
            reply(ex, 302, "text/plain", new byte[0]);
        });
        server.createContext("/page", ex -> reply(ex, 200, "text/html; charset=utf-8", "<html/>".getBytes()));
        server.createContext("/slow.mp3", ex -> {
            ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // Declares a million bytes but sends 1000 every 20 ms, about 20 seconds in all, which
            // leaves time to cancel mid-transfer. A failed write ends the handler quietly.
            ex.sendResponseHeaders(200, 1000000);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 1000; i++) {
                    out.write(new byte[1000]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away
            }
        });
        // A cached pool lets the slow handler run alongside other requests.
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        IntentFilter filter = new IntentFilter();
        for (String result : RESULTS) {
            filter.addAction(P + "AudioCache.broadcast." + result);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // shutdownNow interrupts the slow handler's sleep if a transfer is still running.
        pool.shutdownNow();
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        // A length of -1 tells HttpServer that no body follows, while 0 would mean chunked.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static Intent action(String name) {
        return new Intent(P + "AudioCache.action." + name);
    }

    static Intent download(String uri, boolean autoplay) {
        return action("DOWNLOAD").putExtra(P + "extra.FROM_URI", uri).putExtra(P + "extra.AUTOPLAY", autoplay);
    }

    static ServiceController<AudioCacheService> startCache(Intent intent) {
        return Robolectric.buildService(AudioCacheService.class, intent).create().startCommand(0, 1);
    }

    /** Delivers the next service the app started, as Android would. */
    <T extends Service> ServiceController<T> runNext(Class<T> type) {
        // Robolectric queues started services instead of running them, and this takes the oldest
        // one off the queue.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    int startedCount() {
        int count = 0;
        // Drains the queue while counting, so later counts start from empty.
        while (shadowOf(app).getNextStartedService() != null) {
            count++;
        }
        return count;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 10 seconds, idling the main looper each time so that
        // broadcasts are delivered before the check.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Waits for an AudioCache broadcast and takes it out of the received list. */
    Intent await(String result) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent intent : received) {
                if (intent.getAction().equals(P + "AudioCache.broadcast." + result)) {
                    found[0] = intent;
                    // Removing the match makes a later await for the same result wait for a new
                    // broadcast. Returning at once avoids iterating on after the remove.
                    received.remove(intent);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    boolean got(String result) {
        // Idles the looper first so pending broadcasts arrive. Unlike await, it neither waits nor
        // removes anything.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent : received) {
            if (intent.getAction().equals(P + "AudioCache.broadcast." + result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Downloads through the redirect with autoplay and checks the file, the status and a progress
     * broadcast for all 1000 bytes. It then asks again and expects the cached answer without a new
     * downloader.
     */
    @Test
    public void downloadLandsInCacheThenAnswersAlreadyInCache() throws Exception {
        String uri = url("/r");
        ServiceController<AudioCacheService> controller = startCache(download(uri, true));
        AudioCacheService cache = controller.get();
        // The request stays only queued until the downloader service is delivered.
        assertEquals(CacheStatus.QUEUED, cache.getStatus(uri));
        runNext(FileDownloader.class);
        Intent done = await("DOWNLOADED");
        assertEquals(uri, done.getStringExtra(P + "extra.FROM_URI"));
        assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));
        File file = new File(cache.getFilePath(uri));
        assertEquals(file.getPath(), done.getStringExtra(P + "extra.TO_PATH"));
        assertEquals(1000, file.length());
        assertTrue(cache.isDownloaded(uri));
        assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(uri));
        boolean progress = false;
        // FileDownloader's progress broadcasts are read from Robolectric's record, because
        // received listens only to AudioCache results.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            progress |= (P + "FileDownloader.broadcast.PROGRESS").equals(intent.getAction())
                    && intent.getLongExtra(P + "extra.PROGRESS_BYTES", 0) == 1000;
        }
        assertTrue(progress);

        controller.withIntent(download(uri, false)).startCommand(0, 2);
        assertEquals(file.getPath(), await("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        // A cache hit sets the status to READY rather than DOWNLOADED.
        assertEquals(CacheStatus.READY, cache.getStatus(uri));
        assertEquals(0, startedCount());
    }

    /**
     * The HTML page answers 200, but its content type makes the download fail: the status is ERROR
     * and no file is left behind.
     */
    @Test
    public void htmlAnswerIsRefusedAsError() throws Exception {
        String uri = url("/page");
        AudioCacheService cache = startCache(download(uri, false)).get();
        runNext(FileDownloader.class);
        Intent error = await("ERROR");
        assertEquals("Unacceptable content-type.", error.getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertEquals(uri, error.getStringExtra(P + "extra.FILE"));
        assertEquals(CacheStatus.ERROR, cache.getStatus(uri));
        assertFalse(cache.isDownloaded(uri));
        assertFalse(new File(cache.getFilePath(uri)).exists());
    }

    /**
     * Cancels while the slow stream is mid-transfer. The file must go, the status must end
     * CANCELLED, and neither DOWNLOADED nor ERROR may be broadcast.
     */
    @Test
    public void cancelStopsSlowDownload() throws Exception {
        String uri = url("/slow.mp3");
        AudioCacheService cache = startCache(download(uri, false)).get();
        ServiceController<FileDownloader> downloader = runNext(FileDownloader.class);
        File file = new File(cache.getFilePath(uri));
        // Waits until bytes are on disk, so the cancel hits a running transfer.
        waitFor(() -> file.length() > 0 && cache.getStatus(uri) == CacheStatus.DOWNLOADING);
        cache.cancelDownload(uri);
        // The cancel arrives as a new start of FileDownloader, and it is delivered here to the
        // same instance.
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), cancel.getComponent().getClassName());
        downloader.withIntent(cancel).startCommand(0, 2);
        // The partial file goes once the download thread has stopped.
        waitFor(() -> !file.exists() && cache.getStatus(uri) == CacheStatus.CANCELLED);
        // Whatever the worker still has queued runs; the cancel itself must not be queued.
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        shadowOf((Looper) looper.get(downloader.get())).idle();
        assertEquals(CacheStatus.CANCELLED, cache.getStatus(uri));
        assertFalse(cache.isDownloaded(uri));
        assertFalse(got("DOWNLOADED") || got("ERROR"));
    }

    /**
     * With no active network the start intent is ignored: the URI is not added, a direct download
     * call returns false and no service starts.
     */
    @Test
    public void withoutNetworkNothingStarts() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        String uri = url("/a.mp3");
        AudioCacheService cache = startCache(download(uri, true)).get();
        assertFalse(cache.containsItem(uri));
        assertFalse(cache.download(uri, false, false));
        assertEquals(0, startedCount());
    }

    /**
     * Fakes a downloaded entry with an empty file at the cache's own path plus its path, cached
     * flag and status, then sends DELETE.
     */
    @Test
    public void deleteRemovesFileAndBroadcastsDeleted() throws Exception {
        String uri = url("/a.mp3");
        ServiceController<AudioCacheService> controller = startCache(action("START"));
        AudioCacheService cache = controller.get();
        File file = new File(cache.createFilePath(uri));
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        cache.setItemPath(uri, file.getPath());
        cache.setItemCached(uri, true);
        cache.setItemStatus(uri, CacheStatus.DOWNLOADED);
        controller.withIntent(action("DELETE").putExtra(P + "extra.FROM_URI", uri)).startCommand(0, 2);
        Intent deleted = await("DELETED");
        assertEquals(uri, deleted.getStringExtra(P + "extra.FROM_URI"));
        assertEquals(file.getPath(), deleted.getStringExtra(P + "extra.TO_PATH"));
        assertFalse(file.exists());
        assertFalse(cache.isDownloaded(uri));
        // After deletion the entry stays known, with status READY.
        assertEquals(CacheStatus.READY, cache.getStatus(uri));
    }

    /**
     * Fills a cache, saves it to t.dat, destroys the service and loads the file into a fresh one,
     * expecting the same entries and cache folder name.
     */
    @Test
    public void cacheSurvivesSaveAndLoadIntoNewService() throws Exception {
        ServiceController<AudioCacheService> first = startCache(action("START"));
        AudioCacheService cache = first.get();
        // Switching away from no file goes straight to a load; a saver here would fail runNext's
        // class check.
        cache.switchCacheFile("t.dat");
        runNext(AudioCacheLoader.class);
        await("LOADED");
        assertEquals("t.dat", cache.currentFile);
        cache.setItemPath("u1", "/x/1.mp3");
        cache.setItemCached("u1", true);
        cache.setItemProgressStatus("u1", 4200, CacheStatus.DOWNLOADED);
        cache.setItemStatus("u2", CacheStatus.ERROR);
        first.withIntent(action("SAVE_CACHE").putExtra(P + "extra.FILENAME", "t.dat")).startCommand(0, 2);
        runNext(AudioCacheSaver.class);
        assertEquals("t.dat", await("SAVED").getStringExtra(P + "extra.FILENAME"));
        String folder = cache.getCacheName();
        first.destroy();
        // Drains any services still queued, so the next runNext gets the new loader.
        startedCount();

        AudioCacheService loaded = startCache(action("LOAD_CACHE").putExtra(P + "extra.FILENAME", "t.dat")).get();
        runNext(AudioCacheLoader.class);
        await("LOADED");
        assertEquals("t.dat", loaded.currentFile);
        assertEquals("/x/1.mp3", loaded.getFilePath("u1"));
        assertTrue(loaded.isDownloaded("u1"));
        assertEquals(4200, loaded.getProgress("u1"));
        assertEquals(CacheStatus.DOWNLOADED, loaded.getStatus("u1"));
        assertEquals(CacheStatus.ERROR, loaded.getStatus("u2"));
        // An entry that has only a status reports progress -1.
        assertEquals(-1, loaded.getProgress("u2"));
        assertEquals(folder, loaded.getCacheName());
    }

    /**
     * Repeated save or load requests for a file already in flight start one service each. Once the
     * SAVED result for that file arrives, a further save of it starts again.
     */
    @Test
    public void saveAndLoadInFlightAreNotRepeated() throws Exception {
        ServiceController<AudioCacheService> controller = startCache(action("START"));
        Intent save = action("SAVE_CACHE").putExtra(P + "extra.FILENAME", "g.dat");
        Intent load = action("LOAD_CACHE").putExtra(P + "extra.FILENAME", "f.dat");
        controller.withIntent(save).startCommand(0, 2).withIntent(save).startCommand(0, 3);
        controller.withIntent(load).startCommand(0, 4).withIntent(load).startCommand(0, 5);
        // One saver and one loader from four requests.
        assertEquals(2, startedCount());
        // Once the save's result is in, the same file saves again.
        controller.get().savingFile = "g.dat";
        app.sendBroadcast(new Intent(P + "AudioCacheSaver.broadcast.SAVED").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(P + "extra.FILENAME", "g.dat"));
        await("SAVED");
        controller.withIntent(save).startCommand(0, 6);
        assertEquals(1, startedCount());
    }

    /**
     * Covers switching back to the current file while a switch is pending, and a real switch that
     * saves a.dat before loading b.dat.
     */
    @Test
    public void switchSavesCurrentFileBeforeLoadingPendingOne() throws Exception {
        AudioCacheService cache = startCache(action("START")).get();
        cache.switchCacheFile("a.dat");
        runNext(AudioCacheLoader.class);
        await("LOADED");
        // Switching back to the current file drops the pending switch.
        cache.switchCacheFile("b.dat");
        assertEquals("b.dat", cache.pendingFile);
        cache.switchCacheFile("a.dat");
        runNext(AudioCacheSaver.class);
        await("SAVED");
        // Only a save of the current file followed; no loader was started.
        assertEquals(0, startedCount());
        assertEquals("a.dat", cache.currentFile);

        cache.switchCacheFile("b.dat");
        ServiceController<AudioCacheSaver> saver = runNext(AudioCacheSaver.class);
        // The saver gets the old file name, so the current cache is written before b.dat replaces
        // it.
        assertEquals("a.dat", saver.getIntent().getStringExtra(P + "extra.FILENAME"));
        await("SAVED");
        runNext(AudioCacheLoader.class);
        await("LOADED");
        assertEquals("b.dat", cache.currentFile);
        // Pending is reset to the empty string, not null, once the switch completes.
        assertEquals("", cache.pendingFile);
    }

    /**
     * Broadcasts naming another file or an unknown URI must change nothing. That means no
     * forwarded broadcast, the same cache object, unchanged file fields and no started services.
     */
    @Test
    public void receiversIgnoreOtherFilesAndUnknownUris() throws Exception {
        AudioCacheService cache = startCache(action("START")).get();
        AudioCache map = cache.cache;
        // Sets the in-flight files by hand, so only the name in each broadcast can be the reason
        // it is ignored.
        cache.loadingFile = "mine.dat";
        cache.savingFile = "mine.dat";
        cache.pendingFile = "next.dat";
        app.sendBroadcast(new Intent(P + "AudioCacheLoader.broadcast.LOADED").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(P + "extra.FILENAME", "other.dat").putExtra(P + "extra.AUDIO_CACHE", new AudioCacheMap()));
        app.sendBroadcast(new Intent(P + "AudioCacheSaver.broadcast.SAVED").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(P + "extra.FILENAME", "other.dat"));
        app.sendBroadcast(new Intent(P + "FileDownloader.broadcast.DOWNLOADED").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(P + "extra.FROM_URI", "http://unknown/x.mp3").putExtra(P + "extra.TO_PATH", "/x"));
        assertFalse(got("LOADED") || got("SAVED") || got("DOWNLOADED"));
        // assertSame shows that the other file's map was not swapped in.
        assertSame(map, cache.cache);
        assertEquals("", cache.currentFile);
        assertEquals("next.dat", cache.pendingFile);
        assertFalse(cache.containsItem("http://unknown/x.mp3"));
        assertEquals(0, startedCount());
    }
}
