/*
 * Turns the startup and table-of-contents broadcasts into UI: both success actions rebuild the
 * navigation list through NavAdapterRefresher, both failure actions ask retry or exit, and an
 * outdated app gets a one-button notice. Retry restarts StartupManager through onClick, while exit
 * and the outdated notice end the activity through finishListener.
 */
package com.zenvelin.inpractice.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.DialogUtils;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.StartupManager;

/**
 * The home screen's startup sync results: success refreshes the navigation list, failure offers
 * retry (this listener) or exit, an outdated app is told so and exits. Other actions are ignored.
 */
class StartupReceiver extends BroadcastReceiver implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    /**
     * Shared by the exit button and the outdated-app notice; finishing the home screen is all it
     * does.
     */
    final DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.finish();
        }
    };

    StartupReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("inpractice.StartupManager.ACTION_SUCCESS".equals(action) || ContentManager.ACTION_TOC_SUCCESS.equals(action)) {
            new NavAdapterRefresher(activity).run();
        } else if ("inpractice.StartupManager.ACTION_FAILURE".equals(action) || ContentManager.ACTION_TOC_FAILURE.equals(action)) {
            DialogUtils.showChoiceDialog(activity, activity.getString(R.string.network_error), activity.getString(R.string.network_error_required_update), activity.getString(R.string.retry), this, activity.getString(R.string.exit), finishListener);
        } else if ("inpractice.StartupManager.ACTION_APP_OUTDATED".equals(action)) {
            // A null title shows the notice without one; its OK button still finishes the
            // activity.
            DialogUtils.showDialog(activity, null, activity.getString(R.string.application_old_version), activity.getString(R.string.ok), finishListener);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Retry only starts StartupManager again; the dialog closes by itself.
        activity.startService(new Intent(activity, StartupManager.class));
    }
}
