package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.DialogUtils;

/**
 * Hides the loading layout and shows the no-entitlements alert. getView() must not be null when this
 * runs.
 */
class NoEntitlementsRunnable implements Runnable
{
    final LoginFragment fragment;

    NoEntitlementsRunnable(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.getView().findViewById(R.id.loadingLayout).setVisibility(View.GONE);
        DialogUtils.showAlert(fragment.getActivity(), null, fragment.getString(R.string.no_entitlements), fragment.getString(R.string.ok));
    }
}
