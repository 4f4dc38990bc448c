/*
 * Shows the header's loadingLayout as soon as a load starts, and hands hiding it to
 * HeaderLoadingHider on the UI thread once a content success or failure arrives; these are the
 * three actions of ContentManager.getIntentFilter.
 */
package com.zenvelin.inpractice.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.data.ContentManager;

/**
 * Drives the header loading indicator from ContentManager's broadcasts for the whole life of the
 * home screen.
 */
class ContentReceiver extends BroadcastReceiver {
    final HomeActivity activity;

    ContentReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ContentManager.ACTION_LOADING_STARTED.equals(action)) {
            activity.findViewById(R.id.headerLayout).findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
        } else if (ContentManager.ACTION_CONTENT_SUCCESS.equals(action)) {
            // Success and failure end the indicator the same way; the content and error extras are
            // not read here.
            activity.runOnUiThread(new HeaderLoadingHider(this));
        } else if (ContentManager.ACTION_CONTENT_FAILURE.equals(action)) {
            activity.runOnUiThread(new HeaderLoadingHider(this));
        }
    }
}
