/*
 * Runnable that hides the loading layout inside the header of the owner's activity, using GONE so
 * it takes no space.
 */
package com.zenvelin.inpractice.activities;

import android.view.View;

import com.zenvelin.android.inpractice.rheumatology.R;

class HeaderLoadingHider implements Runnable {
    final ContentReceiver owner;

    HeaderLoadingHider(ContentReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.findViewById(R.id.headerLayout).findViewById(R.id.loadingLayout).setVisibility(View.GONE);
    }
}
