/*
 * Lists the app's screens from two parallel string arrays, the titles shown and the class names
 * launched, matched by position. Binding a row clears its icon, tags the view with the position
 * and queues an icon request on the IconLoader, restarting its worker thread when needed. A tap
 * launches the class at that position, and the loader is recycled when the activity is destroyed.
 */
package com.mivorio.dev86290.app248382;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The home list: the app's screens with their names and icons. Icons load on the IconLoader's
 * thread through the LruIconCache; a tap opens the screen through ActivityLauncher.
 */
public class HomeActivity extends SherlockListActivity {
	/**
	 * Made in onCreate and shared by every row's icon request and by onDestroy.
	 */
	IconLoader iconLoader;
	private String[] classNames;
	private String[] titles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		classNames = res.getStringArray(R.array.activity_000_classes);
		titles = res.getStringArray(R.array.activity_000_titles);
		iconLoader = new IconLoader(new LruIconCache(this), this);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.activity_list_item, android.R.id.text1, titles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// Runs on every bind, including recycled rows, so each bind queues a fresh request
				// for its current position.
				loadIcon((ImageView) row.findViewById(android.R.id.icon), position);
				return row;
			}
		});
	}

	/**
	 * Queues the icon for the row; the view's tag keeps the latest request, so a recycled row
	 * drops a stale icon.
	 */
	void loadIcon(ImageView view, int position) {
		// Clears the old icon at once, so a recycled row shows nothing until its own icon arrives.
		view.setImageDrawable(null);
		view.setTag(position);
		IconRequest request = new IconRequest(iconLoader);
		request.iconId = position;
		request.callback = new IconTagSetter(view, position);
		// Adds under loadTask's lock, the lock the request queue shares with the loader thread.
		synchronized (iconLoader.loadTask) {
			iconLoader.requests.add(request);
		}
		// A thread runs once; one that has started may be past its last look at the queue.
		if (iconLoader.thread.getState() != Thread.State.NEW) {
			iconLoader.thread = new Thread(iconLoader.loadTask);
		}
		iconLoader.thread.start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes both arrays, so they must have the same length and order.
		ActivityLauncher.launchByName(this, classNames[position], titles[position]);
	}

	@Override
	protected void onDestroy() {
		iconLoader.recycle();
		super.onDestroy();
	}
}
