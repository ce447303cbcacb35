/*
 * A settings screen built from the podcast_preferences XML, plus a static reader that other code
 * can call for the playback mode without opening the screen.
 */
package com.mivorio.dev86290.app248382;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The podcast's settings screen. The playback mode says how Play treats a remote episode: stream
 * it, or download it first and then play it ("STREAM" or "DOWNLOAD_AND_PLAY" under the key
 * playback_mode of the default shared preferences; STREAM when unset). The analytics switch
 * (key "analytics") opts in or out of usage statistics.
 */
public class PodcastPreferences extends PreferenceActivity {
    static final String KEY_PLAYBACK_MODE = "playback_mode";

    /**
     * valueOf throws IllegalArgumentException when the stored string is not the name of a
     * PlaybackMode constant. A missing key falls back to the name of STREAM.
     */
    static PlaybackMode getPlaybackMode(Context context) {
        return PlaybackMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAYBACK_MODE, PlaybackMode.STREAM.name()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
        // The XML must define a preference with the key "analytics". Otherwise findPreference
        // returns null and this line throws.
        findPreference("analytics").setOnPreferenceChangeListener(new AnalyticsPrefChangeListener());
    }
}
