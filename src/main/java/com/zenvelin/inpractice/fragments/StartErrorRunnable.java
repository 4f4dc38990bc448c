/*
 * Reports a failed start on the login fragment: it hides the loading overlay and shows a message
 * dialog whose text depends on the error code.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.DialogUtils;

class StartErrorRunnable implements Runnable
{
    final LoginFragment fragment;
    final String errorCode;

    StartErrorRunnable(LoginFragment fragment, String errorCode)
    {
        this.fragment = fragment;
        this.errorCode = errorCode;
    }

    @Override
    public void run()
    {
        // When getView() returns null, nothing is hidden and no dialog is shown.
        if (fragment.getView() == null) { return; }
        fragment.getView().findViewById(R.id.loadingLayout).setVisibility(View.GONE);

        // Code IP001 gets the network-error title with the login-error text; any other code,
        // including null, gets the bad-start title and body.
        if ("IP001".equals(errorCode))
            DialogUtils.showMessage(fragment.getActivity(), fragment.getString(R.string.network_error), fragment.getString(R.string.login_error), fragment.getString(R.string.ok));
        else
            DialogUtils.showMessage(fragment.getActivity(), fragment.getString(R.string.error_bad_start_title), fragment.getString(R.string.error_bad_start_body), fragment.getString(R.string.ok));
    }
}
