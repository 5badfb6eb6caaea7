/*
 * Reports uncaught exceptions that reach the process's default handler to Airbrake, then passes
 * them on to the handler that was installed before. Constructing the object installs it, reading
 * project id, key and host from app resources; reportSync waits for the notice to be sent before
 * the earlier handler runs, so the usual crash handling still follows the report.
 */
package com.ixlenia.nrp.companionapp.airbrake;

import android.app.Activity;

import com.ixlenia.nrp.companionapp.R;

import io.airbrake.javabrake.Config;
import io.airbrake.javabrake.Notifier;

public class AirbrakeHandler implements Thread.UncaughtExceptionHandler {
    private Notifier mNotifier;
    private Thread.UncaughtExceptionHandler mPreviousHandler;

    public AirbrakeHandler(Activity activity) {
        Config config = new Config();
        config.projectId = activity.getResources().getInteger(R.integer.airbrake_project_id);
        config.projectKey = activity.getString(R.string.airbrake_project_key);
        config.errorHost = activity.getString(R.string.airbrake_host);
        config.remoteConfig = false;
        mNotifier = new Notifier(config);
        // The old handler is captured before it is replaced so it can be chained. Constructing a
        // second instance chains it onto the first, so each crash would be reported twice.
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        mNotifier.reportSync(throwable);
        if (mPreviousHandler != null)
            mPreviousHandler.uncaughtException(thread, throwable);
    }
}
