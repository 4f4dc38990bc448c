package com.zenvelin.inpractice.activities;

import android.view.View;

import com.zenvelin.android.inpractice.rheumatology.R;

/**
 * Same behaviour as HeaderLoadingHider: hides only the loadingLayout found inside headerLayout.
 */
class HeaderLoadingHiderAlt implements Runnable {
    final ContentReceiver owner;

    HeaderLoadingHiderAlt(ContentReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.findViewById(R.id.headerLayout).findViewById(R.id.loadingLayout).setVisibility(View.GONE);
    }
}
