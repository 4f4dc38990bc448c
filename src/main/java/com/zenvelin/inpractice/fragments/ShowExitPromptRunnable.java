/*
 * Shows an untitled exit dialog on the splash fragment's activity, with the fragment's shared
 * exitListener handling its button.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.DialogUtils;

/**
 * Tells the user the app cannot go on; its one button exits through fragment.exitListener.
 */
class ShowExitPromptRunnable implements Runnable {
    final SplashFragment fragment;

    ShowExitPromptRunnable(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        // A null title gives a message-only dialog; the listener is read from the fragment when
        // run executes.
        DialogUtils.showDialog(activity, null, activity.getString(R.string.exit_prompt), activity.getString(R.string.exit), fragment.exitListener);
    }
}
