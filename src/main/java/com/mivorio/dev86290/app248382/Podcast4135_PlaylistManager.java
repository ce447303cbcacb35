/*
 * Runs playlist loading, saving and expansion as queued background work, and reports each outcome
 * through broadcasts. A load reads a stored playlist and rejects it as stale when it is too old.
 * An expand builds a fuller playlist from the current one plus string-array resources, and can
 * save it afterwards. A save writes the current playlist to a private file. The loaded or expanded
 * playlist is kept in one static field that later save and expand requests read. Progress is also
 * written to shared preferences, so other components can poll it through the static is… helpers.
 */
package com.mivorio.dev86290.app248382;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Playlist load/save and expansion service.
 */
public class Podcast4135_PlaylistManager extends IntentService
{
	/**
	 * 1000 × 60 × 60 × 24 = 86,400,000 ms, one day. A load uses this age limit when the intent
	 * carries no EXTRA_MAX_AGE_MILLISECS.
	 */
	private static final long DEFAULT_EXPIRES_IN_MILLISECONDS = 1000L * 60L * 60L * 24L; //ms, seconds, minutes, hours
	
	private static final String TAG = "PlaylistManager";
	
	/**
	 * Names the shared-preferences file that holds the status, and prefixes every action and
	 * broadcast string below.
	 */
	public static final String IPC_PREFS = "com.mivorio.dev86290.app248382.Podcast4135." + TAG;
	public static final String IPC_PREFS_STATUS = "STATUS";
	
	public static final String ACTION_LOAD = IPC_PREFS + ".action.LOAD";
	public static final String ACTION_SAVE = IPC_PREFS + ".action.SAVE";
	public static final String ACTION_EXPAND = IPC_PREFS + ".action.EXPAND";
	public static final String ACTION_CANCEL = IPC_PREFS + ".action.CANCEL";
	
	public static final String EXTRA_FILENAME = "com.mivorio.dev86290.app248382." + TAG + ".extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev86290.app248382." + TAG + ".extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev86290.app248382." + TAG + ".extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev86290.app248382." + TAG + ".extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev86290.app248382." + TAG + ".extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev86290.app248382." + TAG + ".extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev86290.app248382." + TAG + ".extra.FILES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev86290.app248382." + TAG + ".extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_STATUS = "com.mivorio.dev86290.app248382." + TAG + ".extra.STATUS";
	
	public static final String ACTION_PLAYLIST_LOADED = IPC_PREFS + ".broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = IPC_PREFS + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = IPC_PREFS + ".broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = IPC_PREFS + ".broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = IPC_PREFS + ".broadcast.ERROR";
	
	/**
	 * Static, so it outlives each service instance between requests. A successful load or expand
	 * sets it, and save and expand read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the IntentService worker thread.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
    
    /**
     * Status is kept in shared preferences rather than read from a service field, so any component
     * can query it without binding. It only ever holds a PlaylistStatus name written by setStatus,
     * which is what lets valueOf parse it back.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx)
    {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;

    	SharedPreferences prefs = ctx.getSharedPreferences(IPC_PREFS, Context.MODE_PRIVATE);
    	if (prefs != null)
    	{
			// A missing key yields UNKNOWN, so status is never read from a file this service has
			// not yet written.
			if (prefs.contains(IPC_PREFS_STATUS))
				result = PlaylistStatus.valueOf(prefs.getString(IPC_PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
    	}
    	
		return result;
    }

	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	public Podcast4135_PlaylistManager()
	{
		super("Podcast4135_PlaylistManager");
	}

    @Override
    public void onCreate()
    {
        super.onCreate();
    }				

	/**
	 * An in-progress save is left alone so the file is not abandoned half-written. A load's store
	 * or a pending or running expander is marked cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING)
		{
			if (store != null)
			{
				if (store.state == TaskState.PENDING || store.state == TaskState.RUNNING)
					store.state = TaskState.CANCELLED;
			}
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}
	
	/**
	 * Runs one queued intent at a time on the worker thread. A cancel is acted on in
	 * onStartCommand, because queued here it would only run after the work it should stop.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
		{
			return;
		}
		
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action))
		{
			setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Zero or a negative value disables the age check in loadPlaylist.
			final long expiresAfter = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_EXPIRES_IN_MILLISECONDS);
			Playlist toLoad = null;
			
			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
			else
			{
				toLoad = loadPlaylist(filename, expiresAfter);
				
				// Checked after loading returns, so a cancel that arrived at any point during the
				// load overrides the result.
				if (cancelled
						|| (store != null && store.isCancelled())
						|| (expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (toLoad == null)
				{
					Intent broadcast = new Intent();
					broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);
				}
				else
				{
					if (toLoad != null)
					{
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before sending, so a receiver can fetch the playlist with
						// getCurrentPlaylist. The status stays FRESH, as loadPlaylist set it.
						setCurrentPlaylist(toLoad);
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
					}
				}
			}
		}
		else if (ACTION_SAVE.equals(action))
		{
			setStatus(PlaylistStatus.SAVING);
			
			// Saves whatever playlist the last load or expand published. Null reaches savePlaylist
			// and is reported as ERROR_SAVING.
			Playlist toSave = getCurrentPlaylist();
			String filename = intent.getStringExtra(EXTRA_FILENAME);

			savePlaylist(toSave, filename);
		}
		else if (ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist toExpand = getCurrentPlaylist();
			
			if (toExpand == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			String playlistId = toExpand.getId();

			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A save follows only when the extra is true and the filename is not empty. A null
			// filename passes this test, but savePlaylist then reports ERROR_SAVING.
			boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

			Playlist expanded = null;
			
			if (cancelled)
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, toExpand.getId());
			}
			else if (toExpand != null)
			{
				Resources resources = getResources();
				if (resources != null)
				{
					// Stored in the field rather than a local, so a cancel handled in
					// onStartCommand can reach the expander while build is running.
					if ((expander = new PlaylistExpander(toExpand.getId(), toExpand.getTitle())) != null)
					{
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descrs = resources.getStringArray(descrsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);

						// Copies the source playlist's metadata into the builder, adds the tracks
						// from the four resource arrays, and build produces the new playlist.
						expanded = expander.setFolder(toExpand.getFolder()).setEpisodeActivity(toExpand.getClassHint()).setDescription(toExpand.getDescription()).setLink(toExpand.getLink()).setImageUrl(toExpand.getImageUrl()).setCategory(toExpand.getCategory()).addTracks(files, titles, descrs, trackTypes).build();
					}
				}
			}

			// Tested after build, so a cancel during the build wins even when a playlist was
			// produced.
			if (expander != null && expander.isCancelled())
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			}
			else
			{
				if (expanded != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					
					if (expanded != null)
					{
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(expanded);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
						sendBroadcast(broadcast);
					}

					// The status then moves from EXPANDED through SAVING to SAVED or ERROR_SAVING.
					if (saveAfterExpanding)
					{
						savePlaylist(expanded, filename);
					}				
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
		}
		else if (ACTION_CANCEL.equals(action))
		{
			// cancellation is handled in onStartCommand
		}
	}
	
	/**
	 * Runs on the main thread as each start request arrives, before the intent is queued. A cancel
	 * therefore takes effect at once, while the queued copy later falls through onHandleIntent
	 * doing nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null)
			{
				if (ACTION_CANCEL.equals(action))
				{
					cancelled = true;
					
					if (store != null)
					{
						store.state = TaskState.CANCELLED;
					}
					
					if (expander != null)
					{
						expander.cancel();
					}

					stopSelf();
				}
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns null whenever the playlist is stale, missing, unreadable or cancelled, and the
	 * status set here records which. For example, with a one-day limit and a timestamp 25 hours
	 * old, diff is 90,000,000 ms, above 86,400,000, so the result is STALE and null. A timestamp
	 * in the future gives a negative diff and is also treated as stale.
	 */
	private Playlist loadPlaylist(String filename, long expiresIn)
	{
		Playlist result = null;
		
		// Kept in the field so onStartCommand and onDestroy can mark it cancelled while load runs.
		store = new PlaylistStore();
		if (store != null)
		{
			try
			{
				// Taken before load, so time spent reading the file does not count toward the
				// playlist's age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && store.state != TaskState.ERROR)
				{
					long then = store.timestamp;
					long diff = now - then;
					if (expiresIn > 0L && (diff < 0L || diff > expiresIn))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						result = new Playlist(store, this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException nfe)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}

	/**
	 * Reports ERROR_SAVING for a null playlist or a null or empty filename. Otherwise it writes
	 * the playlist and broadcasts SAVED or an error.
	 */
	private void savePlaylist(Playlist toSave, String filename)
	{
		if (toSave == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			
			store = new PlaylistStore(toSave);
			if (store != null)
			{
				try
				{
					DataOutputStream dos = null;
					
					// RUNNING marks the write as in progress. Because the status is SAVING,
					// onDestroy leaves this store uncancelled.
					store.state = TaskState.RUNNING;
					
					try
					{
						// MODE_PRIVATE replaces any existing file of this name in the app's
						// private storage.
						dos = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
						store.write(dos);
						store.state = TaskState.DONE;
					}
					catch (IOException ioe)
					{
						store.state = TaskState.ERROR;
						// Rethrown so the outer catch sets ERROR_SAVING and broadcasts it. The
						// finally block still closes the stream first.
						throw ioe;
					}
					finally
					{
						if (dos != null)
						{
							// The nested finally closes the stream even if flushing the buffered
							// bytes throws.
							try { dos.flush(); } finally { dos.close(); }
						}
					}
					
					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcast = new Intent();
					broadcast.setAction(ACTION_PLAYLIST_SAVED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * The field serves broadcasts from this instance. The preference is written with commit, which
	 * is synchronous, so a readStatus call right after sees the new value.
	 */
	private void setStatus(PlaylistStatus toSet)
	{
		status = toSet;
		
    	SharedPreferences prefs = getSharedPreferences(IPC_PREFS, Context.MODE_PRIVATE);
    	if (prefs != null)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null)
    		{
    			editor.putString(IPC_PREFS_STATUS, toSet.name());
    			editor.commit();
    		}
    	}
	}

	/**
	 * Reads the status field, so each caller sets the error status before calling. Null arguments
	 * are left out of the broadcast.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcast);
	}
}
