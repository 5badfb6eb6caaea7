package com.ixlenia.nrp.companionapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlenia.nrp.companionapp.utils.CompanionJS;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This is the page shown with no valid token; other tests compare the last loaded URL with it.
     */
    private static final String LOGIN = "http://127.0.0.1/login";

    @Test
    public void lifecycleLoadsLoginOverLocalHttpAndTracksEachScreen() {
        ActivityController<MainActivity> controller = Start.launch("");
        WebView webView = controller.get().myWebView;
        assertEquals(LOGIN, Start.shown(controller.get()));
        controller.pause().stop().destroy();
        // The WebView reference is kept from before destroy; its shadow records whether the
        // activity passed on pause and destroy.
        assertTrue(shadowOf(webView).wasOnPauseCalled() && shadowOf(webView).wasDestroyCalled());
        String screens = "";
        // The stub Tracker logs each hit as id, hit type, colon and screen name; the greedy
        // pattern strips up to the last colon and space, so "id screenview: Launch Companion App"
        // becomes "|Launch Companion App".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics"))
            screens += item.msg.replaceFirst(".*: ", "|");
        // Exactly four hits, in this order, across setup and the pause, stop and destroy sequence.
        assertEquals("|Launch Companion App|Resume Companion App|Pause Companion App|Close Companion App", screens);
    }

    @Test
    public void storedTokenIsCheckedAndThePageSignsInAndOut() throws Exception {
        HttpServer server = StandInServer.start(80, "known");
        try {
            MainActivity known = Start.launch("known").get();
            assertEquals("http://127.0.0.1/authorize", Start.shown(known));
            // The cookie is read back through the login URL, which works because both URLs share
            // the host and the server sets Path=/.
            assertTrue(CookieManager.getInstance().getCookie(LOGIN).startsWith("_session_id="));
            // AndroidJS is the name the activity registers the bridge under; the test calls it as
            // the page would.
            CompanionJS bridge = (CompanionJS) shadowOf(known.myWebView).getJavascriptInterface("AndroidJS");
            // Storing an unknown token makes the next launch's session check answer 401, because
            // launch with an empty token leaves the stored token as it is.
            bridge.userDidLogIn("7", "unknown");
            assertEquals("7", pref(known, R.string.preference_user_id));
            assertEquals(LOGIN, Start.shown(Start.launch("").get()));
            // That 401 cleared both the id and the token, so the concatenation is empty.
            assertEquals("", pref(known, R.string.preference_user_id) + pref(known, R.string.preference_user_auth_token));
            bridge.userDidLogIn("7", "known");
            // A logout from the page clears the token without a new launch.
            bridge.userDidLogOut();
            assertEquals("", pref(known, R.string.preference_user_auth_token));
        } finally {
            // Once the server is stopped, launch writes known again but the connection fails, so
            // the authenticator returns 0 and the offline view appears.
            server.stop(0);
        }
        MainActivity offline = Start.launch("known").get();
        assertEquals("You are offline", Start.shown(offline));
        assertEquals("Check your connection and try again.", ((TextView) offline.findViewById(R.id.txt_offline_submessage)).getText());
        assertEquals(R.drawable.icon_offline, icon(offline));
    }

    @Test
    public void overlayShowsWhileAPageLoads() {
        MainActivity activity = Start.launch("").get();
        WebViewClient client = shadowOf(activity.myWebView).getWebViewClient();
        // The callbacks are called directly on the client the activity installed, so no real page
        // load is needed.
        client.onPageStarted(activity.myWebView, LOGIN, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay).getVisibility());
        // The spinner is switched on by hand so that the finish callback has something to turn
        // off.
        activity.refreshLayout.setRefreshing(true);
        client.onPageFinished(activity.myWebView, LOGIN);
        assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());
        assertFalse(activity.refreshLayout.isRefreshing());
    }

    @Test
    public void errorPagesShowForMainFrame404AndForFailuresWhileOffline() {
        MainActivity activity = Start.launch("").get();
        WebViewClient client = shadowOf(activity.myWebView).getWebViewClient();
        WebResourceResponse notFound = new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null);
        client.onReceivedHttpError(activity.myWebView, request(false), notFound);
        client.onReceivedError(activity.myWebView, WebViewClient.ERROR_CONNECT, "", LOGIN);
        // A subresource 404 and a connect error while the network is up both leave the login page
        // in place.
        assertEquals(LOGIN, Start.shown(activity));
        client.onReceivedHttpError(activity.myWebView, request(true), notFound);
        assertEquals("Page not found", Start.shown(activity));
        assertEquals(R.drawable.icon_not_found, icon(activity));
        TextView button = (TextView) activity.findViewById(R.id.btn_offline_retry);
        assertEquals("Back to start", button.getText());
        // On the not-found page the button reads Back to start, and clicking it brings back the
        // login page.
        button.performClick();
        assertEquals(LOGIN, Start.shown(activity));
        // Clearing the shadow's active network makes the app see no connection, so the same
        // connect error now gives the offline view.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        client.onReceivedError(activity.myWebView, WebViewClient.ERROR_CONNECT, "", LOGIN);
        assertEquals("You are offline", Start.shown(activity));
    }

    @Test
    public void refreshTurnsOnOnlyAfterRestingAtTheTopAndAPullReloads() {
        MainActivity activity = Start.launch("").get();
        activity.myWebView.scrollTo(0, 100);
        // Returning to the top starts a wait; refreshing is enabled only after refreshDelayTime ms
        // at the top, so it is still off one ms early and on exactly at the delay.
        activity.myWebView.scrollTo(0, 0);
        idle(MainActivity.refreshDelayTime - 1);
        assertFalse(activity.refreshLayout.isEnabled());
        idle(1);
        assertTrue(activity.refreshLayout.isEnabled());
        activity.myWebView.scrollTo(0, 50);
        // Leaving the top disables refreshing at once.
        assertFalse(activity.refreshLayout.isEnabled());
        activity.myWebView.scrollTo(0, 0);
        // Leaving the top again before the delay ends cancels the pending enable, so it stays off
        // even after a full delay.
        activity.myWebView.scrollTo(0, 10);
        idle(MainActivity.refreshDelayTime);
        assertFalse(activity.refreshLayout.isEnabled());
        // The listener the activity registered is read from SwipeRefreshLayout's private mListener
        // field and fired directly; it reloads the page once.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(activity.refreshLayout, "mListener").onRefresh();
        assertEquals(1, shadowOf(activity.myWebView).getReloadInvocations());
    }

    @Test
    public void backClosesFullScreenThenGoesBackThenLeaves() {
        MainActivity activity = Start.launch("").get();
        View video = new View(activity);
        boolean[] hidden = {false};
        // The lambda implements CustomViewCallback and records whether hiding calls it.
        shadowOf(activity.myWebView).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertSame(activity.findViewById(R.id.full_screen_video), video.getParent());
        assertEquals(View.VISIBLE, activity.fullScreenComponent.getVisibility());
        shadowOf(activity.myWebView).setCanGoBack(true);
        // Back is handled in a fixed order: first an open full-screen view is closed, even when
        // the WebView could go back.
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, activity.fullScreenComponent.getVisibility());
        activity.onBackPressed();
        // Then back goes to the WebView's history, and when there is none the activity finishes.
        assertEquals(1, shadowOf(activity.myWebView).getGoBackInvocations());
        shadowOf(activity.myWebView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
        Throwable[] handedOn = {null};
        // A recording handler is installed before launch, so the handler installed during launch
        // chains to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
        HttpServer server = StandInServer.start(80);
        try {
            Start.launch("");
            Exception crash = new IllegalStateException("boom");
            // Calling the default handler directly runs the report without ending the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // notices is static, so this exact list holds only while no other test in the same run
            // sends a notice.
            assertEquals("[java.lang.IllegalStateException: boom]", StandInServer.notices.toString());
            assertSame(crash, handedOn[0]);
        } finally {
            server.stop(0);
        }
    }

    private static String pref(MainActivity activity, int key) {
        return activity.sharedPreferences.readPreference(activity.getString(key));
    }

    private static int icon(MainActivity activity) {
        // Gives the resource id that the error image's drawable was created from, as its shadow
        // recorded it.
        return shadowOf(((ImageView) activity.findViewById(R.id.img_offline)).getDrawable()).getCreatedFromResId();
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by the given ms, running tasks as they come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // The proxy answers every method with the flag. That is enough because onReceivedHttpError
        // calls only isForMainFrame on the request.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }
}
