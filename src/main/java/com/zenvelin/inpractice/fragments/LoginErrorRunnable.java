/*
 * Hides the login fragment's loading overlay and shows a login-error choice dialog with
 * forgot-password and cancel buttons, using the fragment itself as the handler for both buttons.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.DialogUtils;

class LoginErrorRunnable implements Runnable
{
    final LoginFragment fragment;

    LoginErrorRunnable(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.getView().findViewById(R.id.loadingLayout).setVisibility(View.GONE);

        DialogUtils.showChoiceDialog(fragment.getActivity(), null, fragment.getString(R.string.login_error), fragment.getString(R.string.forgot_pass), fragment, fragment.getString(R.string.cancel), fragment);
    }
}
