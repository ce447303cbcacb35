package com.mivorio.dev86290.app248382;

import android.app.Activity;
import android.view.View;

public interface AdListener {
	void loadNextFallback(Activity parentActivity, View adContainerView);
	void resetFallback();
}
