/*
 * Shows one WebView screen that loads a bundled asset page named by an intent extra, or else
 * restores saved WebView state, or else opens a URL from a string resource. onCreate sets up the
 * action bar and the WebView clients and settings before anything is loaded. The lifecycle
 * callbacks pass each stage to the ad and analytics helpers, pause and resume the WebView, and
 * stop or start cookie syncing. showProgress and refreshItem carry refresh state between
 * setRefreshing and the options menu.
 */
package com.mivorio.dev86290.app248382;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Website124122 extends SherlockActivity implements RefreshableScreen {
	//global vars goes here

		private static ListHelper listProvider = new ListHelper();
		WebView webView;
		int actionBarMode = -1;
		/**
		 * Null until onCreateOptionsMenu runs, and still null if the menu has no refresh item;
		 * both progress helpers check it, so before then they do nothing.
		 */
		private MenuItem refreshItem;

		private int pendingState = -1;
		boolean sideloadEnabled = false;
		boolean showProgress = false;
		boolean geolocationEnabled = false;
		private boolean zoomEnabled=true;

		
		//on resume etc webviews
		private void invokeWebViewMethod(String name) {
				// Looks up a public no-argument WebView method by name and calls it. A missing
				// method is caught and the call does nothing, as it also does while webView is
				// still null.
				if (webView != null) {
					try {
						WebView.class.getMethod(name).invoke(webView);
					} catch (NoSuchMethodException e) {
					} catch (IllegalAccessException | InvocationTargetException e) {
					} 
				}
			}

		protected final void showRefreshProgress() {
			if (refreshItem != null) {
				refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			}
		}

		protected final void hideRefreshProgress() {
			if (refreshItem != null) {
				refreshItem.setActionView(null);
			}
		}

		@Override
		public final void setRefreshing(boolean refreshing) {
			// The flag is stored before the menu is touched, so a refresh reported while
			// refreshItem is still null is shown later by onCreateOptionsMenu.
			showProgress = refreshing;
			if (refreshing) {
				showRefreshProgress();
			} else {
				hideRefreshProgress();
			}
		}
		
		@Override
		public void onBackPressed() {
			AdManager.onActivityBackPressed(this);
			super.onBackPressed();
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.website124122);
			Analytics.init(this);
			if (actionBarMode == -1) {
				actionBarMode = ActionBarHelper.getActionBarMode(this);
			}
			
			final ActionBar bar = getSupportActionBar();
			if (bar != null) {
				ActionBarHelper.setupActionBar(bar, false, listProvider.getValue(this, "list"));
				ActionBarHelper.applyActionBarMode(this,bar, actionBarMode);
			}


			// onPause and onResume call CookieSyncManager.getInstance(), which needs this
			// createInstance call to have run first.
			CookieSyncManager.createInstance(this);
			webView=(WebView) findViewById(R.id.webView1);
			webView.setWebChromeClient(new WebPageChromeClient(geolocationEnabled));
			
			
			if (geolocationEnabled == true) {
				webView.getSettings().setGeolocationEnabled(true);
		         }
			
			webView.setWebViewClient(new WebPageClient(this));
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setLightTouchEnabled(true);
			webView.getSettings().setDatabaseEnabled(true);
			webView.getSettings().setDatabasePath("/data/data/"  +  getPackageName()  +  "/databases/");
			webView.getSettings().setDomStorageEnabled(true);

			// ECLAIR_MR1 is API level 7, so plugins are switched on only from level 8 upward.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			}

			// One flag drives all four zoom and viewport settings, so turning zoomEnabled off also
			// stops overview loading and wide viewports.
			webView.getSettings().setBuiltInZoomControls(zoomEnabled);
			 webView.getSettings().setSupportZoom(zoomEnabled);
			 webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
			 webView.getSettings().setUseWideViewPort(zoomEnabled);

			 webView.setDownloadListener(new WebPageDownloadListener(this));
			
			// getStringExtra returns null when the extra is missing, so the test below checks for
			// null as well as the empty string.
			String navigationPage = "";

			final Intent intent = getIntent();
			if (intent != null) {
				navigationPage = intent.getStringExtra("com.mivorio.dev86290.app248382.NAVIGATION_PAGE");
			}
			if ((navigationPage != null) && !navigationPage.equals("")) {
				String assetPrefix = "file:///android_asset/" + "Website124122";
				webView.loadUrl(assetPrefix  +  navigationPage);
			} else {
				if (savedInstanceState != null) {
					webView.restoreState(savedInstanceState);
				} else {
					webView.loadUrl(getString(R.string.Website124122_webview_content));
				}
			}

			AdManager.setupAds(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE, false);
			
			StartupHelper.onActivityCreated(this);
		}

		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			switch (id) {
				case 0:
					dialog = DialogFactory.createDialog(this);
					break;
				default:
					dialog = super.onCreateDialog(id);
					break;
			}
			return dialog;
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.webview_options_menu, menu);
			
			
			ActionBarHelper.inflateCommonMenu(inflater, menu);
			
			this.refreshItem = menu.findItem(R.id.refresh);
			if (showProgress) {
				showRefreshProgress();
			}
			return super.onCreateOptionsMenu(menu);
		}

		@Override
		protected void onDestroy() {
			AdManager.onActivityDestroy(this);
			super.onDestroy();
		}
				
		@Override
		public boolean onKeyDown(final int keyCode,final KeyEvent event) {
			// Back first walks the WebView's own history, and only when there is no earlier page
			// does the key fall through to default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
					webView.goBack();
					return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	
		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			switch (item.getItemId()) {
					
				case R.id.refresh:
					if (webView != null) {
						webView.reload();
					}
					break;
					
				default:
					// Items other than refresh go to the shared helper and then to the superclass;
					// false is returned only when neither claims the item.
					if (!ActionBarHelper.handleMenuItem(this, item)) {
						if (!super.onOptionsItemSelected(item)) {
							return false;
						}
					}
					break;
				
			}
			return true;
		}

		@Override
		protected void onPause() {
			// Ads are paused before the superclass and the WebView after it, and cookie syncing is
			// stopped last; onResume runs the steps in mirror order.
			AdManager.onActivityPause(this);
			super.onPause();
			invokeWebViewMethod("onPause");
			CookieSyncManager.getInstance().stopSync();
		}
		
		@Override
		protected void onPrepareDialog(int id, Dialog dialog) {
			super.onPrepareDialog(id, dialog);
			switch (id) {
				case 0:
					DialogFactory.prepareDialog(dialog);
					break;
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			invokeWebViewMethod("onResume");
			CookieSyncManager.getInstance().startSync();
			AdManager.onActivityResume(this);
		}
		
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// This history comes back to onCreate, which restores it only when no page extra is
			// present.
			webView.saveState(outState);
		}
		
		@Override
		protected void onStart() {
			super.onStart();
			AdManager.onActivityStart(this);
			ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarMode);
			Analytics.startSession(this, "Website");
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			AdManager.onActivityStop(this);
			Analytics.endSession(this);
		}
}
