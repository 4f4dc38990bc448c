/*
 * Moves on from the splash screen once the start check ends, using the success flag fixed when the
 * object is built.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.Intent;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.LoginActivity;

/**
 * With a session and content the splash goes straight to the home screen; otherwise the login
 * form replaces it.
 */
class ShowStatusRunnable implements Runnable {
    final SplashFragment fragment;
    final boolean success;

    ShowStatusRunnable(SplashFragment fragment, boolean success) {
        this.fragment = fragment;
        this.success = success;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        // On success HomeActivity starts before this activity finishes, so the splash is left
        // behind. On failure the activity is cast to LoginActivity to call showLogin, so it must
        // be one.
        if (success) {
            activity.startActivity(new Intent(activity, HomeActivity.class));
            activity.finish();
        } else {
            ((LoginActivity) activity).showLogin();
        }
    }
}
