/*
 * Links WebView page events to the activity's screen. The loading overlay shows when a page
 * starts, and it hides together with the refresh spinner when the page finishes. A 404 on the main
 * document opens the not-found page, and a load error opens the offline view only when no network
 * is available.
 */
package com.ixlenia.nrp.companionapp.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlenia.nrp.companionapp.MainActivity;
import com.ixlenia.nrp.companionapp.R;

public class CompanionWebViewClient extends WebViewClient {
    private MainActivity mActivity;

    public CompanionWebViewClient(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mActivity.handleOverlay(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mActivity.handleOverlay(View.GONE);
        mActivity.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Only the top-level document counts, so a 404 for an image or a script leaves the page as
        // it is. Other HTTP status codes are ignored.
        if (request.isForMainFrame() && errorResponse.getStatusCode() == 404) {
            mActivity.processErrorPage(mActivity.getString(R.string.not_found_title), mActivity.getString(R.string.not_found_message), R.drawable.icon_not_found, view);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // While a network is connected, load errors are ignored here.
        if (!new NetworkAvailability(mActivity).isConnected) {
            mActivity.showOfflineView();
        }
    }
}
