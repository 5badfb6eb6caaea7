/*
 * Turns a pull-to-refresh gesture into a reload of the activity's WebView; CompanionWebViewClient
 * turns the spinner off when the page finishes.
 */
package com.ixlenia.nrp.companionapp.listeners;

import android.support.v4.widget.SwipeRefreshLayout;

import com.ixlenia.nrp.companionapp.MainActivity;

public class PullToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private MainActivity mActivity;

    public PullToRefreshListener(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onRefresh() {
        mActivity.myWebView.reload();
    }
}
