/*
 * Holds only its SplashFragment; run calls two fragment methods around ContentManager.loadState.
 */
package com.zenvelin.inpractice.fragments;

import com.zenvelin.inpractice.data.ContentManager;

/**
 * Runs on the splash screen's loader thread: reads the stored state back, then verifies the
 * application. Any failure ends in the error message.
 */
class ContentLoadRunnable implements Runnable {
    final SplashFragment fragment;

    ContentLoadRunnable(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // loadState must finish first; if it throws, verifyApplication is never called and the
            // error message is shown instead.
            ContentManager.loadState(fragment.getActivity());
            fragment.verifyApplication();
        } catch (Exception e) {
            fragment.showErrorMessage();
        }
    }
}
