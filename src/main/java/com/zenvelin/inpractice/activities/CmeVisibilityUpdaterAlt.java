package com.zenvelin.inpractice.activities;

import android.view.View;

import com.zenvelin.android.inpractice.rheumatology.R;

class CmeVisibilityUpdaterAlt implements Runnable {
    final HomeActivity activity;

    CmeVisibilityUpdaterAlt(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.alignSearchToCme(activity.findViewById(R.id.headerLayout).findViewById(R.id.cmeLayout).getVisibility() == View.VISIBLE);
    }
}
