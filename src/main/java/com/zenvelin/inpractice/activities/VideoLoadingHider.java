/*
 * Runnable that hides the video activity's loading layout with GONE, so the view takes no space
 * once it runs.
 */
package com.zenvelin.inpractice.activities;

import android.view.View;

import com.zenvelin.android.inpractice.rheumatology.R;

class VideoLoadingHider implements Runnable {
    final VideoActivity activity;

    VideoLoadingHider(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
    }
}
