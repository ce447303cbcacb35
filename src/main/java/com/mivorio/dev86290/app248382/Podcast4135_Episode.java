/*
 * Keeps the playlist and trackIndex as the screen's model and reads live state from two bound
 * services: AudioService for playing, pausing, position and duration, and AudioCacheService for
 * download status, downloaded files and stored resume positions. onStart binds both and registers
 * one receiver for the cache broadcasts and the player's STATE_CHANGED; onStop removes the
 * receiver, unbinds and clears the service fields, so every method treats a null service as not
 * connected. showTrack, updateStatusFor, refreshProgress and updateDownloadMenu recompute the
 * status text, seek bar and menu from those services, and the receiver triggers them after each
 * broadcast. The blink and progress timers run on the Handler and on the seek bar's queue, and
 * onStop removes them.
 */
package com.mivorio.dev86290.app248382;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows one episode of the podcast's playlist: its title, date, description and status, Play and
 * Pause over the audio service, a seek bar with the times, and download, cancel download and
 * delete through the audio cache. The playlist comes from Podcast4135_PlaylistManager and the
 * episode from the TRACK_INDEX extra.
 */
public class Podcast4135_Episode extends SherlockActivity {
    /**
     * -1 means not read yet; onCreate reads it once per instance.
     */
    int actionBarMode = -1;
    /**
     * Static, so one helper is shared by every instance of this screen.
     */
    private static ListHelper listHelper = new ListHelper();

    /**
     * Null until the connection delivers the service, and again after onStop.
     */
    AudioService audioService;
    boolean playerBound;
    /**
     * Null until the cache connection delivers it, and after onStop; menu actions and status
     * checks skip the cache while it is null.
     */
    AudioCacheService audioCache;
    boolean cacheBound;

    /**
     * Taken from Podcast4135_PlaylistManager in onCreate and possibly null, which every use
     * checks.
     */
    Playlist playlist;
    /**
     * -1 or any index without an item shows the episode-not-found text.
     */
    int trackIndex = -1;
    /**
     * Re-read from the preferences in each onStart, so a change made on another screen applies on
     * return.
     */
    PlaybackMode playMode = PlaybackMode.STREAM;

    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusView;
    // The blink phase: the next blink shows the time when true.
    boolean showTimeOnBlink;

    /**
     * These stay null until onCreateOptionsMenu, and updateDownloadMenu returns early while
     * downloadItem is null.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Null whenever no receiver is registered; the check in onStart keeps it from being registered
     * twice.
     */
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Created when the activity is constructed, so the Runnables posted to it run on the main
     * thread.
     */
    private final Handler handler = new Handler();

    /**
     * Posted on the seek bar rather than the handler; startProgressTimer and onStop remove it
     * there.
     */
    Runnable seekUpdater = new EpisodeProgressRunnable(this);
    private final Runnable blinkRunnable = new EpisodeBlinkRunnable(this);
    // Flips the time every half second until showStatus removes it.
    private final Runnable blinkTicker = new Runnable() {
        // One flip per run, and it re-posts itself, so a pause lasting 2 s gives about four flips.
        public void run() {
            blinkRunnable.run();
            handler.postDelayed(this, 500);
        }
    };

    /**
     * The same connection objects have to be passed to unbindService in onStop, so they are
     * created once per activity.
     */
    private ServiceConnection playerConnection = new EpisodeServiceConnection(this);
    private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode);
        Analytics.init(this);
        // Keeps a mode that is already set instead of reading it again.
        if (actionBarMode == -1) {
            actionBarMode = ActionBarHelper.getActionBarMode(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, listHelper.getValue(this, "list"));
            ActionBarHelper.applyActionBarMode(this, bar, actionBarMode);
        }

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));
        currentTimeText = (TextView) findViewById(R.id.time_current);
        totalTimeText = (TextView) findViewById(R.id.time_total);
        statusView = (TextView) findViewById(R.id.episode_status);
        findViewById(R.id.play).setOnClickListener(new PlayButtonListener(this));
        findViewById(R.id.pause).setOnClickListener(new PlayToggleClickListener(this));

        // A null playlist is allowed; showTrack then shows the not-found text.
        playlist = Podcast4135_PlaylistManager.getCurrentPlaylist();
        // Without the extra the index is -1, which shows the not-found text.
        showTrack(getIntent().getIntExtra("TRACK_INDEX", -1));

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.setupAds(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE, false);
        StartupHelper.onActivityCreated(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarMode);
        // Read before binding, so the mode is current when the connections arrive.
        playMode = PodcastPreferences.getPlaybackMode(this);

        // onStop unbinds both, so each start binds once.
        bindService(new Intent("com.mivorio.dev86290.app248382.audio.action.START", null, this, AudioService.class),
                playerConnection, BIND_AUTO_CREATE);
        bindService(new Intent("com.mivorio.dev86290.app248382.AudioCache.action.START", null, this, AudioCacheService.class),
                cacheConnection, BIND_AUTO_CREATE);

        // Registered only when no receiver is, which pairs each registration with the unregister
        // in onStop.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app248382.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.ERROR");
            // The player's state changes reach the same receiver, whose update prefers them.
            filter.addAction("com.mivorio.dev86290.app248382.broadcast.STATE_CHANGED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver(this);
            // From API 33 a receiver registered at runtime has to say whether other apps may send
            // to it; RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(cacheReceiver, filter);
            }
        }
        Analytics.startSession(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops both timers so they do not keep updating the views while the screen is stopped.
        handler.removeCallbacks(blinkTicker);
        seekBar.removeCallbacks(seekUpdater);
        // The null check pairs with onStart, so the receiver is never unregistered twice.
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // Unbinding calls no onServiceDisconnected, so the fields are cleared here.
        unbindService(playerConnection);
        unbindService(cacheConnection);
        playerBound = false;
        audioService = null;
        cacheBound = false;
        audioCache = null;
        AdManager.onActivityStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        ActionBarHelper.inflateCommonMenu(menuInflater, menu);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        // Runs after the three items are found; otherwise updateDownloadMenu would return at its
        // null check.
        updateDownloadMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.download:
                // While the cache is unbound the menu action does nothing, but it still reports
                // the item as handled.
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(), false, false);
                }
                break;
            case R.id.cancel_download:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUrl());
                }
                break;
            case R.id.delete:
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentUrl());
                }
                break;
            default:
                // Items shared across screens go to ActionBarHelper first, and anything left goes
                // to the superclass.
                return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The URI of the episode shown, or "" when the playlist has no item at trackIndex.
     */
    final String getCurrentUrl() {
        // "" is returned rather than null, so callers can call equals on the result without a null
        // check.
        AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
        return (item != null) ? item.getUri() : "";
    }

    /**
     * True while the player holds this playlist with this episode as its current track.
     */
    private boolean isPlayerOnEpisode() {
        // matches compares ids rather than objects, so the player counts as on this episode even
        // when it holds a refreshed copy of the playlist.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
                && audioService.getCurrentIndex() == trackIndex;
    }

    /**
     * Shows the playlist's item at the index. An index with no item shows the no-episode text.
     */
    final void showTrack(int index) {
        // Set first, because getCurrentUrl, isPlayerOnEpisode and updateDownloadMenu all read
        // trackIndex.
        trackIndex = index;
        AudioItem item = (playlist != null) ? playlist.getItem(index) : null;
        TextView titleView = (TextView) findViewById(R.id.episode_title);
        TextView dateView = (TextView) findViewById(R.id.episode_date);
        TextView descriptionView = (TextView) findViewById(R.id.episode_description);
        if (item != null) {
            titleView.setText(item.getTitle());
            dateView.setText(item.getDate());
            String description = item.getDescription();
            // The description is shown as HTML, and a null description gives empty text.
            descriptionView.setText(description != null ? Html.fromHtml(description) : "");
            updateStatusFor(item.getUri());
            // While the player is on this episode its progress timer drives the time, so the
            // cache's stored position would show the wrong value.
            if (!isPlayerOnEpisode()) {
                updateProgressFor(item.getUri());
            }
        } else {
            // In the not-found case the status and times are left as they were.
            titleView.setText(R.string.episode_not_found);
            dateView.setText("");
            descriptionView.setText("");
        }
        // Runs in both cases, so a missing episode hides every download action.
        updateDownloadMenu();
    }

    /**
     * Shows the player's state while it holds this episode, else the cache's status for the URL.
     */
    final void updateStatusFor(String url) {
        // The player's state wins over the cache; for example, a downloaded episode that is
        // playing shows PLAYING, not DOWNLOADED.
        if (isPlayerOnEpisode() && audioService.isPlaying()) {
            showStatus(CacheStatus.PLAYING);
        } else if (isPlayerOnEpisode() && audioService.isPaused()) {
            // With the cache unbound and the player not on this episode, the status text stays as
            // it was.
            showStatus(CacheStatus.PAUSED);
        } else if (audioCache != null) {
            showStatus(audioCache.getStatus(url));
        }
    }

    /**
     * Shows the resume position the cache holds for the URL as the time; none (-1) shows "0:00".
     * The bar has a duration to measure it in only while the player holds the episode, so it
     * stays at the start.
     */
    final void updateProgressFor(String url) {
        if (audioCache != null && seekBar != null) {
            // A missing position (-1) becomes 0, so the time reads 0:00.
            int pos = Math.max(audioCache.getProgress(url), 0);
            // The bar is reset because its maximum may still belong to another episode.
            seekBar.setProgress(0);
            setCurrentTime(TimeFormat.format(pos));
        }
    }

    /**
     * Shows the status text. PAUSED makes the time blink; any other status shows it steadily.
     */
    final void showStatus(CacheStatus status) {
        int text;
        // NONE and any status without a case here show the none text.
        switch (status) {
            case READY: text = R.string.episode_status_ready; break;
            case QUEUED: text = R.string.episode_status_queued; break;
            case DOWNLOADING: text = R.string.episode_status_downloading; break;
            case DOWNLOADED: text = R.string.episode_status_downloaded; break;
            case STREAMING: text = R.string.episode_status_streaming; break;
            case PLAYING: text = R.string.episode_status_playing; break;
            case PAUSED: text = R.string.episode_status_paused; break;
            case STOPPED: text = R.string.episode_status_stopped; break;
            case CANCELLED: text = R.string.episode_status_cancelled; break;
            case ERROR: text = R.string.episode_status_error; break;
            default: text = R.string.episode_status_none; break;
        }
        statusView.setText(text);
        // Removing first keeps repeated PAUSED calls from posting two tickers, which would make
        // the time blink twice as fast.
        handler.removeCallbacks(blinkTicker);
        if (status == CacheStatus.PAUSED) {
            // post runs the first flip right away, not after half a second.
            handler.post(blinkTicker);
        } else {
            // Resets the phase and shows the time, since a blink could have hidden it.
            showTimeOnBlink = false;
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the seek bar's range and total time from the player while it holds this episode, and
     * starts the progress timer while it plays.
     */
    final void refreshProgress() {
        if (isPlayerOnEpisode()) {
            int duration = audioService.getDuration();
            // The duration becomes the bar's full range, so the bar's progress reads in the same
            // units as the player's position.
            seekBar.setMax(duration);
            totalTimeText.setText(TimeFormat.format(duration));
            // Only a playing player starts the timer; a paused player gets the range and total
            // time but no updates.
            if (audioService.isPlaying()) {
                startProgressTimer();
            }
        }
    }

    /**
     * Runs the progress update now; it goes on every second while the player plays.
     */
    final void startProgressTimer() {
        if (seekBar != null) {
            // Removing first keeps a single update chain running when the timer starts more than
            // once.
            seekBar.removeCallbacks(seekUpdater);
            seekBar.post(seekUpdater);
        }
    }

    final void setCurrentTime(String time) {
        if (currentTimeText != null) {
            currentTimeText.setText(time);
        }
    }

    /**
     * Offers download, cancel download and delete as the cache status of this episode allows.
     * Nothing happens before onCreateOptionsMenu, which calls this again.
     */
    final void updateDownloadMenu() {
        if (downloadItem == null) {
            return;
        }
        String url = getCurrentUrl();
        AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
        // Only remote tracks that are not live streams can be downloaded, and only while the cache
        // is bound.
        boolean downloadable = audioCache != null && item != null && item.isRemote() && !item.getTrackType().isLiveStream();
        CacheStatus status = (audioCache != null) ? audioCache.getStatus(url) : CacheStatus.NONE;
        boolean downloaded = audioCache != null && audioCache.isDownloaded(url);
        // For example, a remote episode with status NONE that is not downloaded shows only
        // Download; while QUEUED, neither Download nor Cancel is shown.
        downloadItem.setVisible(downloadable && !downloaded && status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING);
        // Cancel is offered only while the download is running, not while it waits in the queue.
        cancelDownloadItem.setVisible(status == CacheStatus.DOWNLOADING);
        // Delete depends only on the file being downloaded, not on the track type.
        deleteItem.setVisible(downloaded);
    }

    /**
     * Plays this episode. In DOWNLOAD_AND_PLAY a remote episode goes to the cache first, and the
     * receiver plays it once DOWNLOADED or ALREADY_IN_CACHE arrives with AUTOPLAY. Otherwise the
     * player plays it from the cache or streams it, from the stored resume position.
     */
    final void play(PlaybackMode mode) {
        // The index can be invalid when the screen shows the not-found text, and then nothing
        // plays.
        AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
        if (item == null) {
            return;
        }
        // When download returns false, play goes on below and the player plays the episode as in
        // STREAM.
        if (mode == PlaybackMode.DOWNLOAD_AND_PLAY && audioCache != null && item.isRemote()
                && !item.getTrackType().isLiveStream() && audioCache.download(item.getUri(), false, true)) {
            return;
        }
        // Without the audio service nothing plays; the button only works once the connection has
        // arrived.
        if (audioService != null) {
            // Set before the playlist is handed over, so the service starts at this episode.
            playlist.setCurrentTrack(trackIndex);
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setUserInitiated(true);
            // The intent targets the bound service's own class with its play action.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev86290.app248382.extra.TRACK_INDEX", trackIndex);
            if (audioCache != null) {
                // A negative resume position means none is stored.
                int seekTo = audioCache.getProgress(item.getUri());
                // With no stored position the SEEK_TO extra is left out.
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev86290.app248382.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);
        }
    }

    final void pausePlayback() {
        // Pausing does nothing until the service is bound.
        if (audioService != null) {
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
    }

    /**
     * Static with an explicit activity reference; onStart registers it and onStop removes it.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        final Podcast4135_Episode activity;

        public AudioCacheServiceReceiver(Podcast4135_Episode activity) {
            super();
            this.activity = activity;
        }

        /**
         * Every broadcast refreshes the status and download menu through ReceiverUpdateRunnable.
         * A download asked for with AUTOPLAY plays this episode once it is in the cache.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // STATE_CHANGED updates the bar's range and restarts the timer; the status text
            // follows through the runnable posted below.
            if ("com.mivorio.dev86290.app248382.broadcast.STATE_CHANGED".equals(action)) {
                activity.refreshProgress();
            } else if ("com.mivorio.dev86290.app248382.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev86290.app248382.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FROM_URI");
                // Only a download asked for with AUTOPLAY and matching the shown episode starts
                // playback here, so finishing another episode's download changes only the status.
                // play is called with STREAM because DOWNLOAD_AND_PLAY would ask the cache to
                // download again.
                if (intent.getBooleanExtra("com.mivorio.dev86290.app248382.extra.AUTOPLAY", false)
                        && activity.getCurrentUrl().equals(uri)) {
                    // The file is in the cache now, so the player plays it from there.
                    activity.play(PlaybackMode.STREAM);
                }
            } else if ("com.mivorio.dev86290.app248382.AudioCache.broadcast.LOADED".equals(action)) {
                // LOADED refreshes the resume time; while the player is on this episode, its own
                // timer keeps the time instead.
                if (!activity.isPlayerOnEpisode()) {
                    activity.updateProgressFor(activity.getCurrentUrl());
                }
            } else if ("com.mivorio.dev86290.app248382.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.ERROR_MESSAGE");
                // A missing or empty message shows no toast.
                if ((message != null) && (message.length() > 0)) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }
            // Every action, including an unknown one, ends here, so the status and menu are
            // refreshed after each broadcast.
            activity.handler.post(new ReceiverUpdateRunnable(this));
        }
    }
}
