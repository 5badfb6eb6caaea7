/*
 * Launches MainActivity with an optional stored token and reads back what it shows, for the tests
 * and for a runnable start. Tasks run inline, so the session check has its outcome before launch
 * returns.
 */
package com.ixlenia.nrp.companionapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.ixlenia.nrp.companionapp.lib.CompanionSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The app's host here: starts MainActivity under Robolectric and prints what it shows.
@RunWith(RobolectricTestRunner.class)
public class Start {

    static ActivityController<MainActivity> launch(String token) {
        // Any AsyncTask started during setup, such as the authenticator, runs on the calling
        // thread and finishes before setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // An empty token writes nothing, so a token stored by an earlier launch in the same test
        // stays.
        if (!token.equals("")) {
            Context app = RuntimeEnvironment.getApplication();
            new CompanionSharedPreferences(app).writePreference(app.getString(R.string.preference_user_auth_token), token);
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static String shown(MainActivity activity) {
        TextView errorTitle = (TextView) activity.findViewById(R.id.txt_offline_message);
        // When no error title view is found, the WebView's last loaded URL is reported instead.
        return errorTitle != null ? errorTitle.getText().toString() : shadowOf(activity.myWebView).getLastLoadedUrl();
    }

    @Test
    public void start() {
        // Sending logs to stdout shows the analytics hits and debug lines; the token comes from
        // the token system property, which is empty when not set.
        ShadowLog.stream = System.out;
        System.out.println("App shows: " + shown(launch(System.getProperty("token", "")).get()));
    }
}
