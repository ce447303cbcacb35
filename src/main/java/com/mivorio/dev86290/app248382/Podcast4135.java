/*
 * Shows one podcast's track list and drives playback, downloads and track details from the list
 * screen. On start it binds to an audio service and an audio cache service and registers four
 * broadcast receivers, and onStop undoes each of these. The playlist is either built in place or
 * loaded and expanded by a separate playlist manager service, whose broadcasts put the new list
 * into the activity, its adapter and, when the player already holds a matching list, the audio
 * service. Buttons, context menu entries and options items mostly become intents to the audio or
 * cache service, and they act on the player only when this activity's list matches the one the
 * service holds. Track info is fetched by a background task behind a progress dialog, then shown
 * in a second dialog whose fields are kept in the saved instance state.
 */
package com.mivorio.dev86290.app248382;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast4135 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Stays -1 until onCreate reads the mode from ActionBarHelper; a value already set is kept.
     * The mode is reapplied in onStart and used for the app title in share text.
     */
    int actionBarMode = -1;

    /**
     * Replaced in onStart from PodcastPreferences, so STREAM holds only before the first start.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM; // defaults to stream audio type

    private TextView trackTitleView;
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageView backgroundImage;

    /**
     * Last text put into the track title view. onSaveInstanceState stores it under "StatusText"
     * and onCreate puts it back, so an error message shown by the audio service receiver survives
     * recreation.
     */
    private String statusText;

    /**
     * List shown by the adapter. It is null until onCreate builds it or a playlist-manager
     * broadcast delivers one, which is why most handlers check it before use.
     */
    Playlist playlist;
    /**
     * One toast kept for repeat-mode messages, so quick taps change its text instead of queuing
     * new toasts.
     */
    private Toast toast = null;
    AudioCache playlistListener;
    AudioService audioService;
    /**
     * Together with bindingInProgress this keeps startAudioService and playTrackAt from binding
     * twice; onStop clears both after unbinding.
     */
    boolean audioServiceBound = false;
    boolean bindingInProgress = false;
    private AudioServiceReceiver audioServiceReceiver;
    CacheUpdateTask cacheLoadTask;
    AudioCacheService audioCacheService;
    /**
     * audioCacheBindRequested is set before bindService in onStart, so a second onStart before the
     * connection reports does not bind again; onStop resets it only when the binding had been
     * made.
     */
    boolean audioCacheBound;
    private boolean audioCacheBindRequested;

    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * These flags gate context-menu groups 1, 2 and 3 in onContextItemSelected. A click in a group
     * whose flag is false does nothing but still counts as handled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;

    /**
     * shareEnabled controls the share entry (group 4) of the row context menu. shareMenuEnabled
     * decides whether the options menu keeps its share item with an action provider or removes it.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;

    boolean listInitialized = false;

    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner is requested before the options menu has created refreshMenuItem;
     * onCreateOptionsMenu then shows it. Saved under "StartProgressWhenActionReady".
     */
    private boolean refreshProgressPending;
    /**
     * Whether the options menu keeps its refresh item; set when the playlist comes from the
     * playlist manager.
     */
    private boolean needRefreshAction;
    /**
     * True when the playlist is loaded or expanded through the playlist manager rather than built
     * in place. It also decides whether onStop saves the list and whether onRestart reloads it.
     */
    private boolean playlistExpandable;

    /**
     * Static, so every instance of the activity in the process shares these.
     */
    private static boolean downloadMenuEnabled = true;
    private static ListHelper listHelper = new ListHelper();

    /**
     * View of the track info dialog (id 2); onPrepareDialog fills it and onSaveInstanceState reads
     * its scroll offset.
     */
    private View trackInfoView;
    /**
     * True while the track info result dialog is shown; saved and restored so a recreated activity
     * knows it was open.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched. It is non-null while a fetch is pending and is saved as
     * "GettingTrackInfo", so onCreate can tell that a request was in flight.
     */
    AudioItem trackInfoItem;
    /**
     * Fetched fields shown by the track info dialog; a null or empty value hides its section
     * there.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the dialog's scroll view. onSaveInstanceState captures it only while the
     * dialog is shown, and it reads back as 0 when none was saved.
     */
    int trackInfoScrollY;
    /**
     * Running fetch task, kept so that onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Added to adapter positions to get playlist indexes in row clicks and context menus.
     * Context-menu item ids hold the adapter position, and the offset is added back when an item
     * is chosen.
     */
    private int listOffset;

    boolean showTimeOnBlink;

    /**
     * Builds the "listening to" text for one item: the title, then a parenthesis with whichever of
     * artist, album and date are non-empty, then a space and the URI. Example: title "Intro",
     * artist "Ann", album "Live", no date and URI "a.mp3" give "Intro (Ann, Live) a.mp3" inside
     * R.string.listening_to. A null item yields the format applied to an empty name.
     */
    private String describeTrack(AudioItem audioItem) {
        String trackName = "";

        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String date = audioItem.getDate();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasDate = (date != null && date.length() > 0);
                // The parenthesis is added only when at least one of the three parts exists, and
                // the parts are joined with ", " in the order artist, album, date.
                if (hasArtist || hasAlbum || hasDate) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasDate) {
                            // The date string is parsed by RefreshDate and formatted as an
                            // abbreviated date. The same call is repeated in each branch that
                            // includes a date.
                            title += ", " + DateUtils.formatDateTime(Podcast4135.this, RefreshDate.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasDate) {
                            title += ", " + DateUtils.formatDateTime(Podcast4135.this, RefreshDate.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasDate) {
                        title += DateUtils.formatDateTime(Podcast4135.this, RefreshDate.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    title += ")";
                }
                if (title.length() > 0) {
                    title += " ";
                }

        		trackName = title + audioItem.getUri();

            } else {
				// Without a title the URI alone names the track, and with no URI either the name
				// is empty.
				String url = audioItem.getUri();
				if (url != null && url.length() > 0) {
					title = audioItem.getUri();
				} else {
					title = "";
				}
        		trackName = title;
            }
        }

        return getString(R.string.listening_to, trackName);
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a live stream and, for ringtones only, that the device has telephony. The
     * first failing check shows a toast. On success it starts SetRingtoneService with the item,
     * the playlist folder and the RingtoneManager type.
     */
    private void setRingtoneOfTrack(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // getSoundTypeName throws for any type other than the three
                        // RingtoneManager constants; the callers in onContextItemSelected pass
                        // only those.
                        String toastMessage = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
                        Toast toast = Toast.makeText(Podcast4135.this, toastMessage, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as having a phone. Only
                        // PHONE_TYPE_NONE marks a device without one, and that blocks only
                        // TYPE_RINGTONE, so such a device can still set notification and alarm
                        // sounds.
                        boolean hasPhone = !(telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);

                        if (!hasPhone && (type == RingtoneManager.TYPE_RINGTONE)) {
                            String toastMessage = getString(R.string.unable_to_set_ringtone_on_wifi);
                            Toast toast = Toast.makeText(Podcast4135.this, toastMessage, Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            Intent ringtoneIntent = new Intent(Podcast4135.this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.mivorio.dev86290.app248382.SetRingtoneService.AUDIO_ITEM", item);
                            ringtoneIntent.putExtra("com.mivorio.dev86290.app248382.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            ringtoneIntent.putExtra("com.mivorio.dev86290.app248382.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(ringtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(Podcast4135.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Podcast4135.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String toastMessage = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
            Toast toast = Toast.makeText(Podcast4135.this, toastMessage, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved list file, passing a maximum age in
     * milliseconds. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
     * the second makes the receiver expand the playlist instead.
     */
    private void loadPlaylist(long maxCacheAge) {
        Intent intent = new Intent("com.mivorio.dev86290.app248382.Podcast4135.PlaylistManager.action.LOAD", null, Podcast4135.this, Podcast4135_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev86290.app248382.PlaylistManager.extra.FILENAME", "Podcast4135_playlist.json");
        intent.putExtra("com.mivorio.dev86290.app248382.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call; later calls only swap its playlist and cache. It then
     * restores the scroll position written by saveListPosition. Example: a saved listIndex of 7
     * and listTop of -20 put row 7 first with 20 pixels above the top edge. A null list view
     * leaves everything untouched.
     */
    void updateListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                TrackListAdapter adapter = new TrackListAdapter(Podcast4135.this, playlist, audioCacheService);
                setListAdapter(adapter);
            } else {
                TrackListAdapter adapter = (TrackListAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    // The cache is replaced only when bound, so a call made before the cache
                    // connects keeps whatever the adapter already holds.
                    if (audioCacheService != null) {
                        adapter.setCache(audioCacheService);
                    }
                }
            }
            // Restore the saved scroll position of the list view.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // A pending playback request starts the first track when the player is stopped, or
            // when it is paused on a different list. Once the playlist and the service are both
            // present, the flag is cleared whether or not playback started.
            if (pendingPlayback && playlist != null && audioService != null) {
                boolean isActiveList = playlist.matches(audioService.getPlaylist());
        		if (audioService.isStopped() || (audioService.isPaused() && !isActiveList)) {
                    playTrackAt(0);
                }
                pendingPlayback = false;
            }
        }
    }

    /**
     * Hands a freshly loaded or expanded playlist to the audio service and carries over the
     * service's current track and saved state, so playback stays on the same episode. Nothing
     * happens without a bound service or a new list.
     */
    static void syncPlaylistFromService(Podcast4135 activity,	Playlist newPlaylist) {
        if (activity.audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = activity.audioService.getPlaylist();

            if (oldPlaylist != null) {
                // If the service's playlist is the same object as the activity's, the track
                // remapping below is skipped and only the saved state is restored. If the
                // service's old list does not match the new one, the method returns without giving
                // the new playlist to the service.
        		// Keep the service's current track selected in the new version
        		// of the playlist so that playback can continue in it.
            		if (!oldPlaylist.sameAs(activity.playlist)) {
            			if (oldPlaylist.matches(newPlaylist)) {
            				int newTrack = -1;
            				int oldTrack = oldPlaylist.getCurrentTrackIndex();

            				// First tries the same index; if the item there is not the one
            				// playing, it searches by item and then by URI. Example: the service
            				// plays index 3 and a refresh inserted one new episode at the top.
            				// Index 3 now holds a different item, so indexOfItem finds the playing
            				// item at 4 and 4 becomes current.
            				if (oldTrack != -1 && activity.audioService.getCurrentItem() != null && activity.audioService.getCurrentItem().isSameAs(newPlaylist.getItem(oldTrack))) {
            					newTrack = oldTrack;
            				} else {
            					AudioItem oldItem = activity.audioService.getCurrentItem();
            					if (oldItem != null) {
            						newTrack = newPlaylist.indexOfItem(oldItem);
            						if (newTrack == -1) {
            							newTrack = newPlaylist.indexOfUri(oldItem.getUri());
            						}
            					}
            				}

            				// When the playing item is no longer in the list, newTrack stays -1
            				// and the list keeps its own current track.
            				if (newPlaylist.isValidIndex(newTrack)) {
            					newPlaylist.setCurrentTrack(newTrack);
            				}
            			} else {
            				// cannot maintain playback position
            				return;
            			}
            		}

                // Runs whenever the service held a list, including the case where it was the
                // activity's own list and no remapping took place.
                newPlaylist.restoreState(activity.audioService.getPlaylistState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            // The player now plays this screen's list, so the rows show its status.
            activity.audioService.setPlaying(true);
            activity.audioService.refresh();
        }
    }

    /**
     * Applies the mode to the service and the playlist, then stores its enum name under
     * "REPEAT_MODE" with a synchronous commit. The toast appears only for a non-empty message, so
     * the options-menu path, which passes null, changes the mode silently.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences settings = getSharedPreferences("com.mivorio.dev86290.app248382.SoundBoardActivity", MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }


    /**
     * Sets the layout before getListView and sets up the action bar. It then restores track-info
     * and refresh state from a saved bundle and picks how the playlist arrives: either built in
     * place and shown at once, or loaded or expanded by the playlist manager and delivered later
     * by broadcast.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

		Analytics.init(this);

		if (actionBarMode == -1) {
        	actionBarMode = ActionBarHelper.getActionBarMode(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, false, listHelper.getValue(this, "list"));
        	ActionBarHelper.applyActionBarMode(this, actionBar, actionBarMode);
		}

        ListView listView = getListView();

        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoRequested = false;

        // trackInfoRequested is true when a fetch was pending or the result dialog was open at
        // save time; it later stops the playlist load from using the one-day cache age.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoRequested = (trackInfoItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restore the last status text, if any
    		statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingPlayback = false;

        // When the manager is idle, an expandable list is requested from it and the activity waits
        // for the broadcast. A non-expandable list is built synchronously from its source and
        // shown right away.
        if (!Podcast4135_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                needRefreshAction  = true;
                // 86400000 is 1 day in milliseconds
                long maxCacheAge = 24*60*60*1000;

                // Load from cache if needed
                loadPlaylist(!showingTrackInfo && !trackInfoRequested ? maxCacheAge : 0);
            } else {
                playlist = new PlaylistExpander(this).setSource("Podcast4135/podcast_playlist_248382_86290_4135")
                                 .setActivity(Podcast4135.this)
                                 .setMode(PlaylistMode.MANUAL)
                                 .setPlaybackOrder(getPlaybackOrder())
                                 .setRepeatMode(RepeatMode.OFF)
                                 .setEpisodeActivity(Podcast4135_Episode.class.getName())
                                 .build();
                updateListView(listView);
            }
        } else {
        	// While the manager is already busy, a fresh start works out the expandable flags
        	// again, but a recreated activity keeps the ones restored from the bundle. The spinner
        	// is shown only for an expansion in progress.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this);
        		needRefreshAction  = playlistExpandable;
        	}
    		if (Podcast4135_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
    		}
        }

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

        AdManager.setupAds(this, contentLayout, AdPosition.NONE, false);

        StartupHelper.onActivityCreated(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
    }

    private int lastRotation = -1;


    /**
     * Consumed by updateListView, which clears it after acting on it; onCreate resets it to false.
     */
    boolean pendingPlayback;

    /**
     * Rebinds the two services and re-registers the four receivers that onStop released. Each step
     * checks its own flag or null field, so a repeated onStart does not double them.
     */
    @Override
    protected void onStart() {
        super.onStart();

		AdManager.onActivityStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarMode);

		playbackMode 		  = PodcastPreferences.getPlaybackMode(this);

        startAudioService();

        // The flag prevents binding to the service twice.
        if (!audioCacheBound && !audioCacheBindRequested) {
        	audioCacheBindRequested = true;
            bindService(
                    new Intent("com.mivorio.dev86290.app248382.AudioCache.action.START", null, this, AudioCacheService.class),
                    audioCacheConnection,
                    BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and nulls the field, which lets the next onStart register a new one.
        if (audioCacheReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev86290.app248382.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app248382.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new AudioCacheServiceReceiver(Podcast4135.this);
            if (audioCacheReceiver != null) {
                registerAppReceiver(audioCacheReceiver, filter);
	        }
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev86290.app248382.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev86290.app248382.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev86290.app248382.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev86290.app248382.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev86290.app248382.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(Podcast4135.this);
            if (audioServiceReceiver != null) {
                registerAppReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev86290.app248382.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev86290.app248382.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(Podcast4135.this);
            if (ringtoneReceiver != null) {
                registerAppReceiver(ringtoneReceiver, filter);
            }
        }
        // Results of the LOAD, EXPAND and SAVE requests sent to the playlist manager, plus its
        // errors.
        if (playlistReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev86290.app248382.Podcast4135.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev86290.app248382.Podcast4135.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev86290.app248382.Podcast4135.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev86290.app248382.Podcast4135.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev86290.app248382.Podcast4135.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver(Podcast4135.this);
            if (playlistReceiver != null) {
                registerAppReceiver(playlistReceiver, filter);
            }
        }

        Analytics.startSession(this, "Podcast");
    }

    /**
     * Android 14 requires receivers of the app's own broadcasts to say they are not exported.
     * The flag exists from API 33; older releases use the plain registration.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Stores the text even when the view is missing, so onSaveInstanceState still saves it. The
     * view is looked up lazily, and playTrackAt and onStop clear the cached reference.
     */
    private void setTrackTitle(String message) {
    	statusText = message;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    /**
     * Whether the audio cache holds a file for the given URI.
     */
    boolean isCachedFileAvailable(String uri) {
        // The checks run left to right, so getFilePath is asked only about a non-empty URI while
        // the cache service is bound; if any check fails the result is false.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * List view state captured in onSaveInstanceState and read in onRestoreInstanceState; onResume
     * applies it once and clears it.
     */
    private Parcelable listState;

    /**
     * Marks the index as current, gives the playlist to the audio service and sends the service's
     * play action with TRACK_INDEX. The index is used both as a playlist index and as an adapter
     * position. Nothing is sent while the audio service is unbound or the adapter has no item at
     * that index.
     */
    final void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentTrack(index);
        }
    	AudioItem item = (AudioItem) getListAdapter().getItem(index);

        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setUserInitiated(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, Podcast4135.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev86290.app248382.extra.TRACK_INDEX", index);

            // The cache's stored progress for the URI is passed as SEEK_TO when it is zero or
            // more. Example: progress 90000 adds SEEK_TO 90000, and a negative value leaves the
            // extra out. Rewinding a row (context group 18) stores 0, which is then passed.
            if (audioCacheService != null) {
                int seekTo = audioCacheService.getProgress(item.getUri());
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev86290.app248382.extra.SEEK_TO", seekTo);
                }
            }

            startService(intent);

            // Force the title view to be looked up again.
            trackTitleView = null;

            // The same play intent is used to bind, but only when no binding exists;
            // bindingInProgress keeps startAudioService from binding again in the meantime.
            if (!audioServiceBound) {
                bindingInProgress = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }


    /**
     * Returns the localized name of a RingtoneManager sound type for toast messages; any other
     * value throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

    /**
     * Builds a fresh playlist from its source, hands it to the manager through the static
     * current-playlist holder, and asks the manager to expand it. The request carries the resource
     * arrays of files, titles, descriptions and track types, and asks for a save to the list file
     * afterwards. The result arrives as PLAYLIST_EXPANDED; until then the activity's playlist
     * field is unchanged, because the local variable shadows it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev86290.app248382.Podcast4135.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4135_PlaylistManager.class);

    	Playlist playlist = new PlaylistExpander(this).setSource("Podcast4135/podcast_playlist_248382_86290_4135")
    			.setMode(PlaylistMode.MANUAL)
                .setPlaybackOrder(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
				.setEpisodeActivity(Podcast4135_Episode.class.getName())
                .build();
        if (playlist != null) {
            Podcast4135_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev86290.app248382.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4135_track_files);
            intent.putExtra("com.mivorio.dev86290.app248382.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4135_track_titles);
            intent.putExtra("com.mivorio.dev86290.app248382.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4135_track_descriptions);
        	intent.putExtra("com.mivorio.dev86290.app248382.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4135_track_types);
            intent.putExtra("com.mivorio.dev86290.app248382.PlaylistManager.extra.FILENAME", "Podcast4135_playlist.json");
        	intent.putExtra("com.mivorio.dev86290.app248382.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(intent);
    		// Puts the spinner on the refresh item now, or marks it pending when the menu does not
    		// exist yet.
    		showRefreshProgress();
        } else {
            Toast.makeText(Podcast4135.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Prefers the playlist's order, then the audio service's, then SEQUENTIAL. The playlist
     * receivers call this before replacing the list, so a refreshed list inherits the old list's
     * order.
     */
    final PlaybackOrder getPlaybackOrder() {
        PlaybackOrder playbackOrder = null;
        if (playbackOrder == null) {
	        if (playlist != null) {
	    			playbackOrder = playlist.getPlaybackOrder();
	        } else if (audioService != null) {
	    			playbackOrder = audioService.getPlaybackOrder();
	        } else {
	    			playbackOrder = PlaybackOrder.SEQUENTIAL;
	        }
        }
		return playbackOrder;
	}

	/**
	 * Writes the first visible row and its top pixel offset, which updateListView reads back, plus
	 * the playlist's player state name and current index. Example: row 5 scrolled 12 pixels up
	 * stores listIndex 5 and listTop -12; an empty list stores 0 and 0.
	 */
	private void saveListPosition()
	{
        int listIndex = getListView().getFirstVisiblePosition();
        View topChild = getListView().getChildAt(0);
        int listTop = (topChild == null) ? 0 : topChild.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentTrackIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Uses Playlist.matches rather than identity. The result is false whenever the service or the
     * playlist is missing.
     */
    final boolean isCurrentPlaylistActive() {
        return ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())));
    }

    /**
     * Builds the share text. When the service has a track, it uses the service's now-playing text
     * plus the current item's URI; otherwise it uses the playlist's current item through
     * describeTrack; failing both, it uses the app title. Example: now-playing "Ep 2" and URI
     * "b.mp3" give the listening_to text for "Ep 2" followed by " b.mp3".
     */
    private Intent createShareIntent() {
        String trackName = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            // Make share message
            String audioServiceText = audioService.getNowPlayingText();
            // The no_track placeholder is skipped so it is never shared as a track name; the URI
            // may then stand alone.
            if ((audioServiceText != null) &&
                    (audioServiceText.length() > 0) &&
                    !audioServiceText.equals(getString(R.string.no_track))) {
                trackName = getString(R.string.listening_to, audioServiceText);
            }
            AudioItem currentTrack = audioService.getCurrentItem();
            if (currentTrack != null) {
                if (trackName.length() > 0) {
                    trackName += " ";
                }
                trackName += currentTrack.getUri();
            }
        } else if (playlist != null) {
            // Make share message
            if (playlist.getCurrentTrackIndex() != -1) {
                trackName = describeTrack(playlist.getCurrentItem());
            }
        }
        // The app-title fallback applies when neither source produced any text.
        if (trackName.length() == 0) {
            trackName = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarMode));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);

        return shareIntent;
    }

    /**
     * Needs the refresh item created by onCreateOptionsMenu. Without it only the pending flag is
     * set, and onCreateOptionsMenu later turns that flag into the spinner.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    /**
     * Also clears the pending flag, so a spinner requested before the menu existed is not shown
     * afterwards.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    /**
     * The playlist goes into the manager's static holder before the SAVE intent is sent, because
     * the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev86290.app248382.Podcast4135.PlaylistManager.action.SAVE", null, this, Podcast4135_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev86290.app248382.PlaylistManager.extra.FILENAME", "Podcast4135_playlist.json");
        Podcast4135_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds to the audio service unless a binding exists or is in progress.
     */
    final void startAudioService() {
        if (!audioServiceBound && !bindingInProgress) {
            bindingInProgress = true;
            Intent intent = new Intent("com.mivorio.dev86290.app248382.audio.action.START", null, Podcast4135.this, AudioService.class);
            intent.putExtra("com.mivorio.dev86290.app248382.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * The same connection objects are passed to bindService and unbindService, since unbinding
     * needs the instance that was used to bind.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(Podcast4135.this);

    private ServiceConnection audioCacheConnection = new PodcastCacheConnection(Podcast4135.this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches by view id. Play hands the list to the service and starts the current index, or
     * index 0 with no playlist. Prev and next go to the service only when this list is the one
     * playing; otherwise they just move the list's selection and redraw the rows.
     */
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, Podcast4135.this, audioService.getClass());
                    int trackIndex = (playlist != null) ? playlist.getCurrentTrackIndex() : 0;
                    intent.putExtra("com.mivorio.dev86290.app248382.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev86290.app248382.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    Analytics.trackEvent("Podcast", "Play", "Podcast4135");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, Podcast4135.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Podcast4135.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isCurrentPlaylistActive()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, Podcast4135.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Podcast4135.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, Podcast4135.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(TrackAdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Podcast4135.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaybackOrder newOrder;
                PlaybackOrder oldOrder = getPlaybackOrder();

				if (oldOrder == PlaybackOrder.SEQUENTIAL) {
                    newOrder = PlaybackOrder.SHUFFLE;
                } else {
                    newOrder = PlaybackOrder.SEQUENTIAL;
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the new
                // mode. Without a playlist the mode counts as OFF, so the first tap selects
                // ONE_TRACK.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Menu item ids hold the adapter position and group ids hold the action, as added in
     * onCreateContextMenu; listOffset turns the position back into a playlist index. Groups 1 to 3
     * set a sound, 4 shares, 6 fetches track info, 11 to 13 download or cancel, 14 to 18 control
     * playback and 19 deletes. Other groups and id -1 go to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id != -1) {
            int position = id + listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        setRingtoneOfTrack(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setRingtoneOfTrack(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setRingtoneOfTrack(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // Shares the chosen row rather than the current track, using describeTrack
                        // for the text.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String trackName = describeTrack(audioItem);
                                if (trackName.length() == 0) {
                                    trackName = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.actionBarMode));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Showing dialog 3 makes onPrepareDialog start the fetch for
                            // trackInfoItem.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Downloads apply only to remote items that are not live streams. Without
                        // a bound cache service the request goes out as a DOWNLOAD intent with
                        // AUTOPLAY true. The cache receiver starts playback when a DOWNLOADED or
                        // ALREADY_IN_CACHE broadcast carries AUTOPLAY true.
                        if ((audioItem != null) && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev86290.app248382.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev86290.app248382.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev86290.app248382.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Podcast", "Play", "Podcast4135");
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Same as group 11 except that autoplay is false on both paths, so the
                        // file is only fetched.
                        if ((audioItem != null) && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev86290.app248382.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev86290.app248382.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev86290.app248382.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it this choice does
                    // nothing.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Stream (14) and play (15) both go through playTrackAt, which passes the stored
                // cache progress as SEEK_TO.
                case 14:
                    playTrackAt(position);
                    Analytics.trackEvent("Podcast", "Play", "Podcast4135");
                    break;
                case 15:
                    playTrackAt(position);
                    Analytics.trackEvent("Podcast", "Play", "Podcast4135");
                    break;
                case 16:
                    // Pause and stop apply only when this list is playing and the row is its
                    // current track.
                    if ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentTrack(position)) {
                        audioService.refresh();
                        audioService.setUserInitiated(true);
                        Intent intent = new Intent(audioService.getPauseAction(), null, Podcast4135.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentTrack(position)) {
                        audioService.refresh();
                        audioService.setUserInitiated(true);
                        Intent intent = new Intent(audioService.getStopAction(), null, Podcast4135.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        // Rewinding the playing track seeks the player to 0 and zeroes the stored
                        // progress. For any other row only the stored progress is zeroed, which
                        // needs the cache service. The rows are redrawn only if something changed.
                        boolean rewound = false;
                        if (playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrentTrack(position)) {
                            audioService.refresh();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemProgress(playlist.getItemUri(position), 0);
                            }
                            rewound = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getItemUri(position), 0);
                            rewound = true;
                        }
                        if (rewound) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Deletion goes straight to the bound cache service, or as a DELETE
                            // intent when it is unbound; the DELETED broadcast then shows a toast.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev86290.app248382.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev86290.app248382.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Builds the row menu only for a valid playlist index. Remote items not yet downloaded get
        // download, cancel, stream, pause, stop and rewind entries as their cache status allows;
        // other items get play, pause, stop, rewind and delete. All of these need the bound cache
        // service, while track info is always added and share is added when shareEnabled.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int menuItemIndex = info.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(menuItemIndex)) {
            AudioItem item = playlist.getItem(menuItemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                if ((item != null) && item.isRemote() && !item.isLocal() &&
                        !audioCacheService.isDownloaded(item.getUri())) {
                    if (downloadMenuEnabled) {
                        // See if the download item needs to be disabled.
                        boolean isDownloadable = false;
                        String itemUri = item.getUri();
                        if (audioCacheService != null) {
                            // Download is offered only when the item is not queued, downloading,
                            // downloaded or playing, and "download and play" is also hidden while
                            // streaming. Example: status STREAMING adds only "download", and it
                            // also removes the stream entry below.
                            CacheStatus status = audioCacheService.getStatus(itemUri);
                            isDownloadable = status != CacheStatus.QUEUED
                                    && status != CacheStatus.DOWNLOADING
                                    && status != CacheStatus.DOWNLOADED
                                    && status != CacheStatus.PLAYING;
                        }
                        if (isDownloadable) {
                            if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11,
                                        info.position,
                                        0,
                                        R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    boolean isDownloading = false;
                    String uri = item.getUri();
                    if (audioCacheService != null) {
                        isDownloading = (audioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING);
                    }
                    if (isDownloading) {
                        menu.add(13,
                                info.position,
                                0,
                                R.string.audio_context_menu_cancel_download);
                    }

                    boolean isStreamable = false;
                    String itemUri = item.getUri();
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getStatus(itemUri);
                        isStreamable = status != CacheStatus.STREAMING
                                && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING;
                    }
                    if (isStreamable) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    // For a remote item, pause needs the service playing, and stop needs it
                    // playing or paused. In that case rewind needs a player position above 0;
                    // otherwise rewind needs a positive stored progress.
                    boolean canPause = (audioService != null) && playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentTrack(menuItemIndex);

                    if (canPause && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }

                    if (canPause && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if ((audioService != null) && (audioService.getCurrentPosition() > 0)) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean canPlay = (audioService != null) && playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentTrack(menuItemIndex);

                    // The state comes from the playlist, not the service. Play is offered unless
                    // this row is the active track and the state is Playing; pause is offered
                    // while Playing or Preparing; stop is offered unless Stopped. Rewind follows
                    // the same position-or-stored-progress rule as for remote items.
                    PlaybackState playerState = playlist.getPlayerState();
                    if (!canPlay || (playerState != PlaybackState.Playing)) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }

                    if (canPlay) {
                        if ((playerState == PlaybackState.Playing) ||
                                (playerState == PlaybackState.Preparing)) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }

                        if (playerState != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }

                        if ((audioService != null) && (audioService.getCurrentPosition() > 0)) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete is offered only for items the cache reports as downloaded.
                    if ((item != null) && audioCacheService.isDownloaded(item.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the managed dialogs: 2 shows the fetched track info, 3 is the indeterminate progress
     * shown while fetching, and 0 comes from DialogFactory. Each is created once per id and filled
     * in onPrepareDialog every time it is shown.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        if (id == 2) { // track info dialog
            LayoutInflater inflater = LayoutInflater.from(Podcast4135.this);

            // Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads its
            // scroll offset.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(Podcast4135.this);
            builder.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClickFlagListener(Podcast4135.this))
                    .setOnCancelListener(new CancelFlagListener(Podcast4135.this));

            dialog = builder.create();
        } else if (id == 3) { // getting track info dialog
            ProgressDialog progressDialog = new ProgressDialog(Podcast4135.this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskListener(Podcast4135.this));
        } else if (id == 0) { // progress bar dialog
            dialog = DialogFactory.createDialog(Podcast4135.this);
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Keeps or removes the share item, adds the common items, and keeps the refresh item only when
     * needRefreshAction is set. A spinner requested before the menu existed is applied here.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                // The action provider gets the share intent when the menu is created, so its text
                // reflects the track at that moment until the menu is rebuilt.
                ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(menuInflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
	            // Clearing the reference makes later spinner requests only set the pending flag.
	            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels a running info fetch and drops the references to the item, the service and the
        // background image's drawables.
        AdManager.onActivityDestroy(this);
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
						backgroundImage = null;
        }
    }

    /**
     * Created along with the activity on the UI thread. onPrepareDialog posts its error and toast
     * runnables here so they run after dialog preparation returns.
     */
    private final Handler uiHandler = new Handler();

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A row tap opens the episode screen for the playlist index. The playlist is passed
        // through the manager's static holder because the intent carries only the index, and
        // CLEAR_TOP removes any screens above an existing episode screen in the task.
        int trackIndex = position + listOffset;

        if (trackIndex >= 0) {
        	Intent intent = new Intent(this, Podcast4135_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	intent.putExtra("TRACK_INDEX", trackIndex);
     		Podcast4135_PlaylistManager.setCurrentPlaylist(playlist);

     		AdManager.launch(this, new LaunchRequest(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Items left with result false go to ActionBarHelper and then to the superclass. Refresh
        // saves the scroll position before expanding, so updateListView can restore it when the
        // expanded list arrives.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Podcast4135.this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast4135");
                Analytics.logEvent("Podcast", "Refresh", null);
                break;
            case R.id.share:
                startActivity(createShareIntent());
                break;
            case R.id.shuffle_mode_on: {
                PlaybackOrder newOrder = PlaybackOrder.SHUFFLE;
                result = false;
            }
                break;
            case R.id.shuffle_mode_off: {
                PlaybackOrder newOrder = PlaybackOrder.SEQUENTIAL;
                result = false;
            }
                break;
            // Without a playlist the repeat items are passed on instead of being handled.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }
                break;
            case R.id.goto_current_track:
                // Opens the episode screen for the playing track under the same test that
                // onPrepareOptionsMenu uses to show this item; otherwise a toast says there is no
                // current track.
                if ((playlist != null) && (audioService != null)) {
                    boolean isCurrentList = playlist.matches(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentTrackIndex();
                    if (isCurrentList && (trackIndex != -1)) {
                        Intent intent = new Intent(this, Podcast4135_Episode.class);
    	    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    	intent.putExtra("TRACK_INDEX", trackIndex);
                 		Podcast4135_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
							Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
					} else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                result = false;
                break;
        }
        if (!result) {
			result = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPause(this);
        super.onPause();

        // Stores the scroll position on every pause so the next updateListView can restore it.
        saveListPosition();

		retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 fills the title, using track_has_no_title when it is empty, and five sections.
        // Each section's heading, line and text are shown only when its value is non-empty, and
        // are set to GONE otherwise so they take no space.
        if (id == 2) { // track info dialog
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        titleView.setText((trackInfoTitle != null &&
                                trackInfoTitle.length() > 0) ? trackInfoTitle :
                                getString(R.string.track_has_no_title));
                    }
                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView subtitleView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (headingView != null) headingView.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (subtitleView != null) {
                            subtitleView.setText(trackInfoArtist);
                            subtitleView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) headingView.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (subtitleView != null) subtitleView.setVisibility(View.GONE);
                    }


                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    subtitleView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (headingView != null) headingView.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (subtitleView != null) {
                            subtitleView.setText(trackInfoAlbum);
                            subtitleView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) headingView.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (subtitleView != null) subtitleView.setVisibility(View.GONE);
                    }


                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    subtitleView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (headingView != null) headingView.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (subtitleView != null) {
                            subtitleView.setText(trackInfoYear);
                            subtitleView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) headingView.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (subtitleView != null) subtitleView.setVisibility(View.GONE);
                    }


                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    subtitleView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (headingView != null) headingView.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (subtitleView != null) {
                            subtitleView.setText(trackInfoShoutcast);
                            subtitleView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) headingView.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (subtitleView != null) subtitleView.setVisibility(View.GONE);
                    }


                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    subtitleView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (headingView != null) headingView.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (subtitleView != null) {
                            subtitleView.setText(trackInfoDescription);
                            subtitleView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted to the view, so it runs later on the UI
                                // thread instead of while the dialog is being prepared.
                                scrollView.post(new ScrollToPositionRunnable(Podcast4135.this, scrollView));
                            }
                        }
                    } else {
                        if (headingView != null) headingView.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (subtitleView != null) subtitleView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) { // getting track info dialog
            // Dialog 3 starts the fetch. An asset is opened as an AssetFileDescriptor for
            // MetadataLoadTask, another regular track passes its URI to ServerInfoTask, and a live
            // stream passes its URI to ShoutcastInfoTask. The task is kept for cancellation, and
            // trackInfoItem stays set while it runs.
            if (trackInfoItem != null) {
                final AudioItem audioItem = trackInfoItem;
                if (!audioItem.getTrackType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    TrackInfoCallback callbacks
                            = new TrackInfoCallback(Podcast4135.this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataLoadTask metadataTask = new MetadataLoadTask(callbacks);
                        trackInfoTask = metadataTask;
                        try {
                            // Asset paths are joined with the playlist folder when it has one.
                            // Example: folder "media" and URI "ep1.mp3" open "media/ep1.mp3", and
                            // a null or empty folder opens "ep1.mp3".
                            String uri = audioItem.getUri();
                            String parent = playlist.getFolder();
                            if (parent != null && !"".equals(parent)) {
                                uri = parent + "/" + uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            metadataTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException exc) {
                            // On failure the fetch state is cleared and the error is reported
                            // through a posted runnable.
                            exc.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoErrorRunnable(Podcast4135.this, audioItem));
                            }
                        }
                    } else {
                        ServerInfoTask getFromServerTask = new ServerInfoTask(callbacks);
                        trackInfoTask = getFromServerTask;
                        getFromServerTask.execute(new String[]{audioItem.getUri()});
                    }
                } else {
                    trackInfoItem = audioItem;
                    ShoutcastInfoCallback callbacks
                            = new ShoutcastInfoCallback(Podcast4135.this, audioItem);
                    ShoutcastInfoTask getFromShoutcastTask = new ShoutcastInfoTask(callbacks);
                    trackInfoTask = getFromShoutcastTask;
                    getFromShoutcastTask.execute(new String[]{audioItem.getUri()});
                }
            } else {
                // With no item there is nothing to fetch, so a toast is posted and the case is
                // logged.
                if (this.uiHandler != null) {
                    uiHandler.post(new TrackInfoToastRunnable(Podcast4135.this));
                }
                Analytics.logEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) { // progress bar dialog
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows "go to current track" only when this list is playing and has a current index, the
        // same test that onOptionsItemSelected repeats.
        MenuItem gotoTrackItem = menu.findItem(R.id.goto_current_track);
        if (gotoTrackItem != null) {
            boolean canGotoTrack = false;
            if ((playlist != null) && (audioService != null)) {
                boolean isCurrentList = playlist.matches(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentTrackIndex();
                if (isCurrentList && (trackIndex != -1)) {
                    canGotoTrack = true;
                }
            }
            gotoTrackItem.setVisible(canGotoTrack);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only a manager-supplied list is refreshed on restart. After an expansion the list is
        // expanded again, after a save it is reloaded with a one-day age limit, and any other
        // status leaves it as it is.
        if (playlistExpandable) {
			AdManager.noteRestart();
			PlaylistStatus playlistStatus = Podcast4135_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
				// 86400000 is 1 day in milliseconds
				long maxCacheAge = 24*60*60*1000;

            	loadPlaylist(maxCacheAge);
			}
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore state members from saved instance
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so a later resume without a newly saved state keeps the
        // current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

		AdManager.onActivityResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags that the activity is being recreated for a configuration change; the superclass
        // value is returned unchanged.
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the keys that onCreate reads back, plus the list view state for
        // onRestoreInstanceState. The dialog's scroll offset is captured only while the info
        // dialog is shown; otherwise no offset is written and onCreate uses 0.
        super.onSaveInstanceState(savedInstanceState);
        // Save the state of the list view
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            // Stored only while a fetch is pending, so onCreate reads null otherwise.
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }


    @Override
    protected void onStop() {
        // Saves the playlist unless the manager is still busy, then stops the cache update task.
        // It unbinds both services and unregisters the four receivers, resetting each flag and
        // field so onStart can bind and register again.
        super.onStop();

			  if (playlistExpandable && !Podcast4135_PlaylistManager.isLoadingOrExpanding(this)) {
        		savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            bindingInProgress = false;
        }

        // The adapter drops its cache reference before the cache service is unbound.
        TrackListAdapter adapter = (TrackListAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setCache(null);
        }
        if (audioCacheBound) {

            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBindRequested = false;
        }
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // setTrackTitle looks the title view up again when it next needs it.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        AdManager.onActivityStop(this);

    Analytics.endSession(Podcast4135.this);
    }

    private ProgressTicker blinkTicker = new ProgressTicker(new PodcastBlinkRunnable(Podcast4135.this));

    Runnable updateRunnable = new PodcastProgressRunnable(Podcast4135.this);

    /**
     * Reacts to cache service broadcasts while registered between onStart and onStop, and holds a
     * reference to its activity.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        final Podcast4135 activity;

        public AudioCacheServiceReceiver(Podcast4135 activity) {

            super();

            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // STATUS_CHANGE redraws the rows. A finished download or an already cached item starts
            // playback only when the broadcast asks for autoplay and its URI is in this playlist.
            // DELETED shows a toast for this playlist's items, LOADED for this activity's cache
            // file starts a CacheUpdateTask, and ERROR shows any non-empty message.
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app248382.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev86290.app248382.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev86290.app248382.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    int trackIndex = -1;
                    if (activity.playlist != null) {
                        trackIndex = activity.playlist.indexOfUri(uri);
                    }

                    if (trackIndex != -1) {
                        if (intent.getBooleanExtra("com.mivorio.dev86290.app248382.extra.AUTOPLAY", false)) {
                            if (activity.audioService != null) {
                                // The index came from this playlist, so a bound service is given
                                // the list before PLAY sends the index; startAudioService then
                                // binds if no binding exists yet.
                                activity.audioService.setPlaylist(activity.playlist);
                                activity.audioService.refresh();
                                activity.audioService.setUserInitiated(true);
                            }
                            Intent newIntent = new Intent("com.mivorio.dev86290.app248382.audio.action.PLAY", null, activity, AudioService.class);
                            newIntent.putExtra("com.mivorio.dev86290.app248382.extra.TRACK_INDEX", trackIndex);
                            newIntent.putExtra("com.mivorio.dev86290.app248382.extra.PLAYER_TYPE", 2);
                            activity.startService(newIntent);
                            activity.startAudioService();
                        }
                    }
                }
            } else if ("com.mivorio.dev86290.app248382.AudioCache.broadcast.DELETED".equals(action)) {

                String uri = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    if ((activity.playlist != null) && activity.playlist.indexOfUri(uri) != -1) {
                        Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev86290.app248382.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.FILENAME");
                // Only this activity's cache file triggers the update task, and the task is kept
                // so onStop can cancel it.
                if ((filename != null) && filename.equals("Podcast4135_cache.dat")) {
                    activity.cacheLoadTask = new CacheUpdateTask(activity);
                    if (activity.cacheLoadTask != null) {
                        activity.cacheLoadTask.execute();
                    }
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev86290.app248382.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Nothing to do.
            } else if ("com.mivorio.dev86290.app248382.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.ERROR_MESSAGE");
                if ((message != null) && (message.length() > 0)) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {

        final Podcast4135 activity;

        public AudioServiceReceiver(Podcast4135 activity) {

            super();

            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Respond only while this activity's playlist is the one being played.
            if (activity.isCurrentPlaylistActive()) {
                // STATE_CHANGED redraws the rows, and POSITION_CHANGED moves the seek bar and the
                // current-time label when the seek bar exists, using 0 if the extra is absent.
                // ERROR shows its message as the track title.
                if ("com.mivorio.dev86290.app248382.broadcast.STATE_CHANGED".equals(action)) {
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev86290.app248382.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev86290.app248382.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seekPosition);
                        if (activity.currentTimeView == null) {
                            activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
                        }
                        if (activity.currentTimeView != null) {
                            activity.currentTimeView.setText(TimeFormat.format(seekPosition));
                        }
                    }
                } else if ("com.mivorio.dev86290.app248382.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev86290.app248382.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev86290.app248382.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.mivorio.dev86290.app248382.extra.ERROR_MESSAGE");
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }


    public static class SetRingtoneReceiver extends BroadcastReceiver {

        final Podcast4135 activity;

        public SetRingtoneReceiver(Podcast4135 activity) {

            super();

            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app248382.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev86290.app248382.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }


    /**
     * Applies playlist manager results to the activity while registered between onStart and
     * onStop.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Podcast4135 activity;

        public PlaylistManagerReceiver(Podcast4135 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app248382.Podcast4135.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            	// Computed before the list is swapped, so it compares the service's list with the
            	// old one; a service holding no list counts as continuing.
            	boolean continuePlaying = (activity.audioService != null) &&
        			((activity.audioService.getPlaylist() == null) ||
        		 		 (activity.audioService.getPlaylist().matches(activity.playlist)));

                RepeatMode repeatMode = RepeatMode.OFF;
                // Read before activity.playlist is replaced, so the new list keeps the old list's
                // order, or else the service's, or SEQUENTIAL. The repeat mode is reset to OFF.
                PlaybackOrder playbackOrder = activity.getPlaybackOrder();
                Playlist newPlaylist = Podcast4135_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                	activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaybackOrder(playbackOrder);
                    syncPlaylistFromService(activity, activity.playlist);

                    // Update list appearance.
                    activity.updateListView(activity.getListView());
                    activity.savePlaylist();

                    if (continuePlaying) {
                    	// Let service swap to the new playlist
                    	activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }

                    // Rebuilding the menu refreshes the share text and the visibility of the
                    // go-to-track item.
                    activity.invalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev86290.app248382.Podcast4135.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A list that could not be loaded is rebuilt by expanding it.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev86290.app248382.Podcast4135.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            	boolean continuePlaying = (activity.audioService != null) &&
            		((activity.audioService.getPlaylist() == null) ||
              		(activity.audioService.getPlaylist().matches(activity.playlist)));

                RepeatMode repeatMode = RepeatMode.OFF;
                PlaybackOrder playbackOrder = activity.getPlaybackOrder();
                // Same steps as PLAYLIST_LOADED but without the save, because the expand request
                // asked the manager to save after expanding. The spinner is hidden even when no
                // list came back.
                Playlist newPlaylist = Podcast4135_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaybackOrder(playbackOrder);
                    syncPlaylistFromService(activity, activity.playlist);
                    activity.updateListView(activity.getListView());
                    if (continuePlaying) {
                        // Let service swap to the new playlist
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    activity.invalidateOptionsMenu();

                }
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev86290.app248382.Podcast4135.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev86290.app248382.Podcast4135.PlaylistManager.broadcast.ERROR".equals(action)) {
            	// Only ERROR_EXPANDING hides the spinner; the switch ignores every other status.
            	String statusText = intent.getStringExtra("com.mivorio.dev86290.app248382.PlaylistManager.extra.STATUS");
            	if (statusText != null) {
                	// valueOf throws IllegalArgumentException for any name that is not a
                	// PlaylistStatus constant, so STATUS must carry an exact constant name.
                	PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);
                    switch (playlistStatus) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
					}
            	}
            }
        }
    }
}
