/*
 * Methods the page's JavaScript can call through the WebView bridge. A login stores the user id
 * and token in preferences, and a logout is handed to the activity.
 */
package com.ixlenia.nrp.companionapp.utils;

import android.webkit.JavascriptInterface;

import com.ixlenia.nrp.companionapp.MainActivity;
import com.ixlenia.nrp.companionapp.R;

public class CompanionJS {
    private MainActivity mActivity;

    public CompanionJS(MainActivity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void userDidLogIn(String userId, String authToken) {
        mActivity.sharedPreferences.writePreference(mActivity.getString(R.string.preference_user_id), userId);
        // This token is the one CompanionAuthenticator later sends as its Bearer header.
        mActivity.sharedPreferences.writePreference(mActivity.getString(R.string.preference_user_auth_token), authToken);
    }

    @JavascriptInterface
    public void userDidLogOut() {
        mActivity.userDidLogOut();
    }
}
