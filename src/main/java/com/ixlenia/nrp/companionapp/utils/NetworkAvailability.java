/*
 * Takes a one-time connectivity snapshot: isConnected is true if any system network is connected
 * or connecting, or otherwise if the active network is.
 */
package com.ixlenia.nrp.companionapp.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkAvailability {
    private Activity mActivity;
    /**
     * Computed once by the constructor; nothing here refreshes it afterwards.
     */
    public boolean isConnected;

    public NetworkAvailability(Activity activity) {
        mActivity = activity;
        checkConnectivity();
    }

    private void checkConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (allNetworkInfo != null) {
                for (NetworkInfo networkInfo : allNetworkInfo) {
                    NetworkInfo.State state = networkInfo.getState();
                    // OR-accumulates, so one CONNECTED or CONNECTING network keeps the flag true.
                    isConnected = isConnected || state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING;
                }
            }

            // Fallback used only when the scan found nothing, including when getAllNetworkInfo
            // returned null.
            if (info != null && !isConnected) {
                isConnected = info.isConnectedOrConnecting();
            }
        }
    }
}
