/*
 * Shows a page's full-screen custom view, such as a video, inside the activity's full-screen
 * container and removes it again. The view and its callback are kept from the show call so that
 * hide can undo it.
 */
package com.ixlenia.nrp.companionapp.utils;

import android.view.View;
import android.webkit.WebChromeClient;

import com.ixlenia.nrp.companionapp.MainActivity;

public class CompanionWebChromeClient extends WebChromeClient {
    private MainActivity mActivity;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;

    public CompanionWebChromeClient(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        mCustomView = view;
        mCustomViewCallback = callback;
        mActivity.fullScreenComponent.addView(view);
        mActivity.fullScreenComponent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        // A hide with nothing shown does nothing, and clearing mCustomView below makes a repeated
        // hide do nothing too.
        if (mCustomView == null)
            return;
        mActivity.fullScreenComponent.removeView(mCustomView);
        mActivity.fullScreenComponent.setVisibility(View.GONE);
        // The WebView is told the view is gone only after it has left the container.
        mCustomViewCallback.onCustomViewHidden();
        mCustomView = null;
    }
}
