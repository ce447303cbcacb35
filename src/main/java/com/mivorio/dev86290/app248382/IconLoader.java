/*
 * Holds the state IconLoadTask works on: the cache, the request queue, and a Handler bound to the
 * thread that constructs the loader, which receives the posted results. The context and the icon
 * TypedArray are held weakly, and the thread wraps the task but is not started here.
 */
package com.mivorio.dev86290.app248382;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
	final IconCache cache;
	final Handler handler = new Handler();
	final ArrayList<IconRequest> requests;
	final IconLoadTask loadTask = new IconLoadTask(this);
	WeakReference<Context> contextRef = null;
	WeakReference<TypedArray> arrayRef = null;
	private int iconArrayId = 0;

	Thread thread = new Thread(loadTask);

	IconLoader(IconCache cache, Context context) {
		this.cache = cache;
		this.requests = new ArrayList<IconRequest>();
		this.iconArrayId = R.array.activity_000_icons;
		this.contextRef = new WeakReference<Context>(context);
		Resources res =  context.getResources();
		if (res != null) {
			this.arrayRef = new WeakReference<TypedArray>(res.obtainTypedArray(R.array.activity_000_icons));
		}
	}

	/**
	 * Recycles the current array if it is still reachable; reload then obtains a fresh one from
	 * the stored array id.
	 */
	public final void recycle() {
		if (arrayRef != null) {
			TypedArray array = arrayRef.get();
			if (array != null) {
				array.recycle();
			}
		}
	}

	public final void reload(Resources res) {
		recycle();
		if (res != null)  {
			arrayRef = new WeakReference<TypedArray>(res.obtainTypedArray(iconArrayId));
		}
	}
}
