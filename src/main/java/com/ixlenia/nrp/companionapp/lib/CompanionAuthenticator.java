/*
 * Checks the stored auth token against a URL off the main thread and picks the next screen from
 * the answer. doInBackground sends the token as a Bearer header and keeps every Set-Cookie value.
 * onPostExecute then runs on the UI thread: on 2xx it copies the cookies into the WebView cookie
 * store and authorizes the page, on 401 it logs out and shows login, and on any other result it
 * shows the offline view.
 */
package com.ixlenia.nrp.companionapp.lib;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;

import com.ixlenia.nrp.companionapp.MainActivity;
import com.ixlenia.nrp.companionapp.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CompanionAuthenticator extends AsyncTask<String, Void, Integer> {
    private MainActivity mActivity;
    private boolean mDebug;
    private String mUrl;
    private List<String> mCookies = new ArrayList<>();

    public CompanionAuthenticator(MainActivity activity, boolean debug) {
        mActivity = activity;
        mDebug = debug;
    }

    @Override
    protected Integer doInBackground(String... urls) {
        mUrl = urls[0];
        String authToken = mActivity.sharedPreferences.readPreference(mActivity.getString(R.string.preference_user_auth_token));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + authToken);
            int responseCode = connection.getResponseCode();
            // Header index 0 is the status line, which has no key, so the scan starts at 1 and
            // stops at the first index without a key.
            for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
                if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie"))
                    mCookies.add(connection.getHeaderField(i));
            }
            connection.disconnect();
            return responseCode;
        } catch (IOException e) {
            // An I/O failure, such as having no connection, becomes 0, which reaches the offline
            // branch below.
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer responseCode) {
        if (mDebug)
            Log.d("CompanionAuthenticator", mUrl + " answered " + responseCode);

        // Integer division gives the status class: 204 / 100 is 2, so 204 counts as success, while
        // 404 / 100 is 4 and, not being 401, leads to the offline view.
        if (responseCode / 100 == 2) {
            for (String cookie : mCookies) {
                CookieManager.getInstance().setCookie(mUrl, cookie);
            }
            mActivity.authorizePage();
        } else if (responseCode == 401) {
            mActivity.userDidLogOut();
            mActivity.loginPage();
        } else {
            mActivity.showOfflineView();
        }
    }
}
