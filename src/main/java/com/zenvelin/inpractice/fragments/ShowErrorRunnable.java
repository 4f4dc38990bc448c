/*
 * Shows the bad start dialog and is also that dialog's button listener, so the OK press calls
 * SplashFragment.showExitPrompt.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.DialogInterface;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.DialogUtils;

/**
 * The splash screen's start error. Its OK button (this listener) leads to the exit prompt.
 */
class ShowErrorRunnable implements Runnable, DialogInterface.OnClickListener {
    final SplashFragment fragment;

    ShowErrorRunnable(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The activity is read when run executes, not when the object is built, so the fragment
        // must still be attached then.
        Activity activity = fragment.getActivity();
        DialogUtils.showDialog(activity, activity.getString(R.string.error_bad_start_title), activity.getString(R.string.error_bad_start_body), activity.getString(R.string.ok), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.showExitPrompt();
    }
}
