/*
 * Builds the screens' indeterminate loading dialog and sets its message again before each showing.
 */
package com.mivorio.dev86290.app248382;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * Builds the screens' progress dialog (id 0).
 */
public final class DialogFactory {
	public static Dialog createDialog(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		// Cancelable lets Back dismiss the dialog while loading continues.
		dialog.setCancelable(true);
		dialog.setMessage(activity.getString(R.string.loading));
		return dialog;
	}

	public static void prepareDialog(Dialog dialog) {
		// Only a ProgressDialog gets the loading text again; other dialog types are left as they
		// are.
		if (dialog instanceof ProgressDialog) {
			((ProgressDialog) dialog).setMessage(dialog.getContext().getString(R.string.loading));
		}
	}
}
