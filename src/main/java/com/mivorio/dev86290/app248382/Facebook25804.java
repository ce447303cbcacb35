/*
 * Hosts a WebView that shows one of three things: a page from the bundled assets named by an
 * intent extra, the history saved by a previous instance, or a URL kept in a string resource. Each
 * lifecycle callback passes the event on to AdManager, Analytics and CookieSyncManager. The
 * WebView's own onPause and onResume are called by name through reflection. The refresh menu item
 * reloads the page. setRefreshing swaps that item's view for a progress spinner, and it records
 * the state so the spinner can be shown later if the menu does not exist yet. The back key steps
 * back through the WebView's history before it leaves the activity.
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

public class Facebook25804 extends SherlockActivity implements RefreshableScreen {
    /**
     * Static, so every instance shares it; its "list" value is passed as the flag to
     * ActionBarHelper.setupActionBar.
     */
    private static ListHelper resourceHelper = new ListHelper();

    /**
     * -1 means the mode has not been resolved yet; onCreate fills it in and onStart passes it to
     * updateActionBar.
     */
    int actionBarMode = -1;

    WebView webView;

    private int cachedIndex = -1;
    boolean unusedFlag = false;
    /**
     * Kept so that onCreateOptionsMenu can show the spinner when setRefreshing(true) ran before
     * the menu existed.
     */
    boolean refreshing = false;

    private MenuItem refreshMenuItem;
    boolean geolocationEnabled = false;
    /**
     * One flag drives all four zoom and viewport settings in onCreate, so they are always turned
     * on or off together.
     */
    private boolean zoomEnabled = true;

    /**
     * Looks up a public no-argument WebView method by name and calls it. A missing method or a
     * failed call is caught and ignored, so the call just does nothing. It also does nothing
     * before webView is assigned.
     */
    private void callWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                java.lang.reflect.Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // No such method.
            } catch (IllegalAccessException e) {
                // Illegal Access.
            } catch (InvocationTargetException e) {
                // Invocation Target Exception.
            }
        }
    }

    protected final void showRefreshIndicator() {
        // refreshMenuItem is null until onCreateOptionsMenu runs; until then only the refreshing
        // field keeps the state.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    protected final void hideRefreshIndicator() {
        if (refreshMenuItem != null) {
            // Clearing the action view puts the item's normal icon back in place of the spinner.
            refreshMenuItem.setActionView(null);
        }
    }

    @Override
    public final void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            showRefreshIndicator();
        } else {
            hideRefreshIndicator();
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
        setContentView(R.layout.facebook25804);

        Analytics.init(this);

        if (actionBarMode == -1) {
            // A new instance always starts at -1, so the mode is read from ActionBarHelper on each
            // creation.
            actionBarMode = ActionBarHelper.getActionBarMode(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, resourceHelper.getValue(this, "list"));
            ActionBarHelper.applyActionBarMode(this, actionBar, actionBarMode);
        }

        // The cookie manager is created here because onPause and onResume call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new WebPageChromeClient(geolocationEnabled));
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebPageClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Builds the app's private database folder from the package name, for example
        // "/data/data/<package>/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Plugin state is set only above ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new WebPageDownloadListener(this));

        String url = "";
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("com.mivorio.dev86290.app248382.NAVIGATION_PAGE");
        }

        // A null extra (absent or no intent) or an empty extra falls back to the saved state, and
        // if there is none, to the string resource.
        if (url == null || url.equals("")) {
            if (savedInstanceState != null) {
                // Reads the same bundle that onSaveInstanceState filled with webView.saveState.
                webView.restoreState(savedInstanceState);
            } else {
                String content = getString(R.string.Facebook25804_webview_content);
                webView.loadUrl(content);
            }
        } else {
            url = "file:///android_asset/" + "Facebook25804" + url;
            webView.loadUrl(url);
        }

        // Ads
        AdManager.setupAds(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE, false);

        StartupHelper.onActivityCreated(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Only dialog id 0 is built here, by DialogFactory; onPrepareDialog refreshes that same id
        // each time it is shown.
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

        // findItem returns null when the inflated menus have no refresh item, and then the
        // indicator methods do nothing.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (refreshing) {
            showRefreshIndicator();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back moves through the WebView history while there is any; after that the key gets its
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack())) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Only reloads the page; it does not call setRefreshing.
                    webView.reload();
                }
                handled = true;
                break;
            default:
                // ActionBarHelper gets the item first, and super runs only if ActionBarHelper does
                // not handle it; the item counts as handled if either one takes it.
                if (!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
                    handled = false;
                } else {
                    handled = true;
                }
                break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPause(this);
        super.onPause();
        // The WebView is paused and cookie syncing stops after the activity's own pause; onResume
        // undoes both in the reverse order.
        callWebViewMethod("onPause");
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
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        AdManager.onActivityResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStart(this);
        ActionBar bar = getSupportActionBar();

        ActionBarHelper.updateActionBar(bar, actionBarMode);
        // The analytics session opened here is closed in onStop.
        Analytics.startSession(this, "Website");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdManager.onActivityStop(this);
        Analytics.endSession(this);
    }
}
