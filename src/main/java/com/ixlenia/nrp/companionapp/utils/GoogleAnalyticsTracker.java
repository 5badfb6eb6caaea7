/*
 * Sends a screen-view hit for a named screen through one Analytics tracker built from the tracking
 * id in app resources. The name is set on the tracker before each send, so it stays there for any
 * later hits.
 */
package com.ixlenia.nrp.companionapp.utils;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixlenia.nrp.companionapp.R;

public class GoogleAnalyticsTracker {
    private Tracker mTracker;

    public GoogleAnalyticsTracker(Activity activity) {
        mTracker = GoogleAnalytics.getInstance(activity).newTracker(activity.getString(R.string.ga_tracking_id));
    }

    public void trackAppScreen(String screenName) {
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
