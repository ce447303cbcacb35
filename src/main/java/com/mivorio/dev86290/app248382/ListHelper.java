/*
 * Looks up a boolean resource by name at run time.
 */
package com.mivorio.dev86290.app248382;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads the app's boolean settings by name; "list" tells that the app has a home list, so the
 * screens show Up to it.
 */
public final class ListHelper {
	public boolean getValue(Context context, String name) {
		Resources res = context.getResources();
		int id = res.getIdentifier(name, "bool", context.getPackageName());
		// getIdentifier gives 0 when no such bool exists, and that reads as false.
		return id != 0 && res.getBoolean(id);
	}
}
