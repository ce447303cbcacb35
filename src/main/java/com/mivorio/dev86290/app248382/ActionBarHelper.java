package com.mivorio.dev86290.app248382;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar shared by every screen: its mode (0 shown, 1 hidden, from the "action_bar_mode"
 * preference), the Up arrow back to the home list and the common menu with its Home item.
 */
public final class ActionBarHelper {
	static final int MODE_HIDDEN = 1;

	public static int getActionBarMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("action_bar_mode", 0);
	}

	public static void setupActionBar(ActionBar bar, boolean useLogo, boolean homeAsUp) {
		bar.setDisplayUseLogoEnabled(useLogo);
		bar.setHomeButtonEnabled(homeAsUp);
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	public static void applyActionBarMode(Activity activity, ActionBar bar, int mode) {
		bar.setTitle(getAppTitle(activity, mode));
		updateActionBar(bar, mode);
	}

	public static void updateActionBar(ActionBar bar, int mode) {
		if (bar == null) {
			return;
		}
		if (mode == MODE_HIDDEN) {
			bar.hide();
		} else {
			bar.show();
		}
	}

	public static String getAppTitle(Context context, int mode) {
		return context.getString(R.string.app_name);
	}

	public static void inflateCommonMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.common_menu, menu);
	}

	/**
	 * Home and Up return to the home list, clearing the screens above it.
	 */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home || id == R.id.home_item) {
			activity.startActivity(createIntent(activity, HomeActivity.class));
			return true;
		}
		return false;
	}

	public static Intent createIntent(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
}
