/*
 * Hosts the companion web app in one WebView and drives its lifecycle. onCreate reads the host and
 * path strings from resources, picks http for hosts matching localRegex and https otherwise, and
 * creates the analytics tracker and preference store before calling run. run inflates the main
 * layout, rebinds and configures the WebView, then loads the login page when no auth token is
 * stored or starts authentication when one is. processErrorPage swaps in the error layout, and
 * retry calls run again to rebuild everything. A scroll callback turns pull-to-refresh on only
 * after the page has rested at its top for refreshDelayTime milliseconds.
 */
package com.ixlenia.nrp.companionapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlenia.nrp.companionapp.airbrake.AirbrakeHandler;
import com.ixlenia.nrp.companionapp.custom_views.CompanionSwipeRefreshLayout;
import com.ixlenia.nrp.companionapp.custom_views.ScrollableWebView;
import com.ixlenia.nrp.companionapp.lib.CompanionAuthenticator;
import com.ixlenia.nrp.companionapp.lib.CompanionSharedPreferences;
import com.ixlenia.nrp.companionapp.listeners.PullToRefreshListener;
import com.ixlenia.nrp.companionapp.utils.CompanionJS;
import com.ixlenia.nrp.companionapp.utils.CompanionWebChromeClient;
import com.ixlenia.nrp.companionapp.utils.CompanionWebViewClient;
import com.ixlenia.nrp.companionapp.utils.GoogleAnalyticsTracker;

public class MainActivity extends Activity {

    public ScrollableWebView myWebView;
    public AirbrakeHandler airbrakeLogger;
    public GoogleAnalyticsTracker gaTracker;
    public CompanionSharedPreferences sharedPreferences;
    public CompanionSwipeRefreshLayout refreshLayout;
    public FrameLayout fullScreenComponent;

    private String mHost;
    private String mLoginPath;
    private String mAuthPath;
    private String mSessionPath;
    private boolean mDebugTools;
    private String mProtocol;
    private CompanionWebChromeClient mWebChromeClient;

    public static String localRegex = ".*benchprep.localhost|\\d+\\.\\d+\\.\\d+\\.\\d+";

    /**
     * Delay in milliseconds passed to postDelayed before pull-to-refresh is re-enabled.
     */
    public static final int refreshDelayTime = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load url from xml
        mHost = getString(R.string.api_host);
        mLoginPath = getString(R.string.login_path);
        mSessionPath = getString(R.string.session_path);
        mAuthPath = getString(R.string.authenticate_path);
        mProtocol = "https://";

        mDebugTools = getResources().getBoolean(R.bool.debugger);
        airbrakeLogger = new AirbrakeHandler(this);

        if (mHost.matches(localRegex)) {
            mProtocol = "http://";
        }

        // Window features must be requested before any content view is set, and setContentView
        // first happens inside run below.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        if (gaTracker == null)
            setupGoogleAnalytics();

        setupSharedPreferences();
        // Safe to dereference here because the null check above has just created the tracker on
        // first launch.
        gaTracker.trackAppScreen("Launch Companion App");

        run();
    }

    public void run() {
        // An empty string is treated as "not logged in" by the branch at the end of this method.
        String auth_token = sharedPreferences.readPreference(getString(R.string.preference_user_auth_token));

        // Re-inflating here is what lets retry rebuild the screen after processErrorPage replaced
        // it with the error layout.
        setContentView(R.layout.activity_main);
        fullScreenComponent = (FrameLayout) findViewById(R.id.full_screen_video);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(mDebugTools);
        }

        refreshLayout = (CompanionSwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(new PullToRefreshListener(this));
        // Stays disabled until the scroll callback sees the page sitting at offset zero long
        // enough.
        refreshLayout.setEnabled(false);

        // On a second run this is the WebView from the previous layout; it is destroyed before the
        // field points at the newly inflated one.
        if (myWebView != null)
            myWebView.destroy();
        myWebView = (ScrollableWebView) findViewById(R.id.webview);
        configureWebView();

        // Kept across runs because onBackPressed calls onHideCustomView on this same instance to
        // leave full-screen video.
        if (mWebChromeClient == null)
            mWebChromeClient = new CompanionWebChromeClient(this);

        myWebView.setWebChromeClient(mWebChromeClient);
        myWebView.setWebViewClient(new CompanionWebViewClient(this));

        if (auth_token.equals("")) {
            loginPage();
        } else {
            Authenticate();
        }
    }

    /**
     * When called from a view other than a Button, that view is treated as a container and its
     * children are cleared before the screen is rebuilt.
     */
    public void retry(View view) {
        if (!(view instanceof Button)) {
            ViewGroup rmChildren = (ViewGroup) view;
            if (rmChildren != null) {
                rmChildren.removeAllViews();
                rmChildren.refreshDrawableState();
            }
        }
        if (gaTracker == null)
            setupGoogleAnalytics();
        gaTracker.trackAppScreen("Retry App Launch");
        run();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gaTracker == null)
            setupGoogleAnalytics();
        gaTracker.trackAppScreen("Close Companion App");
        // The WebView is detached from its parent before destroy so the layout no longer holds the
        // destroyed view.
        if (myWebView != null) {
            ((ViewGroup) myWebView.getParent()).removeView(myWebView);
            myWebView.removeAllViews();
            myWebView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gaTracker == null)
            setupGoogleAnalytics();
        gaTracker.trackAppScreen("Pause Companion App");

        if (myWebView != null) {
            // pauseTimers applies to all WebViews in the process, so it must be matched by
            // resumeTimers in onResume.
            myWebView.pauseTimers();
            myWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gaTracker == null)
            setupGoogleAnalytics();
        gaTracker.trackAppScreen("Resume Companion App");

        if (myWebView != null) {
            myWebView.resumeTimers();
            myWebView.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigates page history only while no full-screen video is shown; a visible
        // full-screen view is closed instead; otherwise the default behaviour runs.
        if (myWebView != null && myWebView.canGoBack() && fullScreenComponent.getVisibility() == View.GONE) {
            myWebView.goBack();
        } else if(fullScreenComponent.getVisibility() == View.VISIBLE) {
            mWebChromeClient.onHideCustomView();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavaScriptInterface"})
    private void configureWebView() {
        ScrollableWebView webView = myWebView;
        WebSettings webSettings = webView.getSettings();

        int backgroundColor;
        // Below Android M the single-argument getColor is used; from M the theme-aware overload is
        // available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            backgroundColor = getResources().getColor(R.color.main_background);
        } else {
            backgroundColor = getResources().getColor(R.color.main_background, getTheme());
        }

        // Main appearance
        webView.setScrollbarFadingEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(backgroundColor);

        // Javascript functionality
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadsImagesAutomatically(true);

        // Storage functionality
        String userAgent = webSettings.getUserAgentString();
        String packageName = getApplicationContext().getPackageName();
        // The package name is appended after a space, e.g. "... Mobile Safari/537.36
        // com.ixlenia.nrp.companionapp".
        webSettings.setUserAgentString(userAgent + " " + packageName);
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSaveFormData(false);

        // setSavePassword is only called on API levels up to Jelly Bean MR2.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(false);
        }

        // Page scripts reach the CompanionJS methods through a global object named AndroidJS.
        webView.addJavascriptInterface(new CompanionJS(this), "AndroidJS");
        webView.setOnScrollChangedCallback(new ScrollableWebView.OnScrollChangedCallback() {
            // Handler for our javascript plugins and pull-to-refresh to play with each other
            private Handler myHandler;
            private Runnable myRunnable;
            private boolean didPostRunnable;

            @Override
            public void onScroll(int l, int t) {
                // The Handler is created lazily on the first scroll, on the thread delivering
                // scroll events, and then reused.
                if (myHandler == null) {
                    myHandler = new Handler();
                }

                // Recreated whenever a scroll away from the top nulled the previous runnable.
                if (myRunnable == null) {
                    myRunnable = new Runnable() {
                        public void run() {
                            refreshLayout.setEnabled(true);
                            didPostRunnable = false;
                        }
                    };
                }

                // Example: scrolling to t = 0 posts the enable task for 1000 ms later; scrolling
                // to t = 40 within that second cancels it and keeps refresh off. didPostRunnable
                // stops repeated zero-offset events from posting duplicate tasks.
                if (l > 0 || t > 0) {
                    myHandler.removeCallbacks(myRunnable);
                    myRunnable = null;
                    didPostRunnable = false;

                    if (refreshLayout.isEnabled()) {
                        refreshLayout.setEnabled(false);
                    }
                } else {
                    if (!didPostRunnable) {
                        didPostRunnable = true;
                        myHandler.postDelayed(myRunnable, refreshDelayTime);
                    }
                }
            }
        });
    }

    /**
     * May be called off the UI thread, so the visibility change (for example View.VISIBLE or
     * View.GONE) is posted with runOnUiThread; missing views are skipped.
     */
    public void handleOverlay(final int visibility) {
        final ProgressBar progress = (ProgressBar) findViewById(R.id.progress_bar);
        final LinearLayout overlay = (LinearLayout) findViewById(R.id.overlay);

        runOnUiThread(new Runnable() {
            public void run() {
                if (progress != null)
                    progress.setVisibility(visibility);
                if (overlay != null)
                    overlay.setVisibility(visibility);
            }
        });
    }

    public void authorizePage() {
        myWebView.loadUrl(mProtocol + mHost + mAuthPath);
    }

    public void loginPage() {
        myWebView.loadUrl(mProtocol + mHost + mLoginPath);
    }

    /**
     * Stops the failing WebView first so it stops loading once its layout is replaced; myWebView
     * keeps the reference and run destroys it later.
     */
    public void processErrorPage(String viewTitle, String subtitle, int drawable, WebView errorWebView) {
        if (errorWebView != null)
            errorWebView.stopLoading();

        setContentView(R.layout.error_page);

        ((TextView) findViewById(R.id.txt_offline_message)).setText(viewTitle);
        ((ImageView) findViewById(R.id.img_offline)).setImageResource(drawable);
        gaTracker.trackAppScreen(viewTitle + " View");

        // A null subtitle leaves whatever text the error layout already defines.
        if (subtitle != null)
            ((TextView) findViewById(R.id.txt_offline_submessage)).setText(subtitle);

        // Only the not-found icon relabels the retry button; other error pages keep the layout's
        // label.
        if (drawable == R.drawable.icon_not_found) {
            ((Button) findViewById(R.id.btn_offline_retry)).setText(getString(R.string.offline_404_button));
        }
    }

    public void userDidLogOut() {
        // Removing the token makes the next run take the login branch.
        sharedPreferences.removePreference(getString(R.string.preference_user_auth_token));
        sharedPreferences.removePreference(getString(R.string.preference_user_id));
    }

    public void showOfflineView() {
        String viewTitle = getApplicationContext().getString(R.string.offline_title);
        String viewMessage = getApplicationContext().getString(R.string.offline_message);
        int viewDrawable = R.drawable.icon_offline;

        // Delegates to the three-argument overload, which passes no WebView to stop.
        processErrorPage(viewTitle, viewMessage, viewDrawable);
    }

    public void processErrorPage(String viewTitle, String viewMessage, int viewDrawable) {
        processErrorPage(viewTitle, viewMessage, viewDrawable, null);
    }

    public void Authenticate(boolean debug) {
        // Both the debug flag and the session URL are handed to CompanionAuthenticator; the
        // no-argument overload below always passes false.
        new CompanionAuthenticator(this, debug).execute(mProtocol + mHost + mSessionPath);
    }

    public void Authenticate() {
        Authenticate(false);
    }

    private void setupGoogleAnalytics() {
        gaTracker = new GoogleAnalyticsTracker(this);
    }

    private void setupSharedPreferences() {
        sharedPreferences = new CompanionSharedPreferences(this);
    }
}
