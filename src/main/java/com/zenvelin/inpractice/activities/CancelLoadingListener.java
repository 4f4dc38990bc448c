/*
 * The running fetch still finishes and is cached; only its broadcast is dropped, so the spinner is
 * hidden here because no success or failure broadcast will hide it.
 */
package com.zenvelin.inpractice.activities;

import android.content.DialogInterface;
import android.view.View;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.data.ContentManager;

/**
 * Yes button of the cancel-loading dialog: drops the running load and hides the header spinner.
 */
class CancelLoadingListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    CancelLoadingListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ContentManager.cancelLoading();
        activity.findViewById(R.id.headerLayout).findViewById(R.id.loadingLayout).setVisibility(View.GONE);
    }
}
