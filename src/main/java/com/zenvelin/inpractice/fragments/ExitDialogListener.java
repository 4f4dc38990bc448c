/*
 * Finishes the splash fragment's activity when the exit prompt's button is pressed, which closes
 * the screen the prompt was shown on.
 */
package com.zenvelin.inpractice.fragments;

import android.content.DialogInterface;

/**
 * Exit button of the splash screen's exit prompt.
 */
class ExitDialogListener implements DialogInterface.OnClickListener {
    final SplashFragment fragment;

    ExitDialogListener(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }
}
