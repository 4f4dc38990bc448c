/*
 * Broadcast receiver for the login fragment that turns startup and table-of-contents broadcasts
 * into UI steps. Failures clear the stored login response and offer retry or exit, and an outdated
 * app gets a dialog that clears the login and exits. EULA and upgrade actions show their screens,
 * and each of the two success actions sets its own fragment flag and then calls
 * finishLoginIfReady.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.DialogUtils;
import com.zenvelin.inpractice.activities.LoginActivity;
import com.zenvelin.inpractice.data.ContentManager;

class StartupReceiver extends BroadcastReceiver
{
    final LoginFragment fragment;

    StartupReceiver(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Actions that match none of the branches below are ignored.
        String action = intent.getAction();
        // A startup failure and a table-of-contents failure are handled the same way.
        if ("inpractice.StartupManager.ACTION_FAILURE".equals(action) || "inpractice.ContentManager.ACTION_TOC_FAILURE".equals(action))
        {
            ContentManager.setLoginResponse(fragment.getActivity(), null);

            DialogUtils.showChoiceDialog(fragment.getActivity(), fragment.getString(R.string.network_error), fragment.getString(R.string.network_error_required_update), fragment.getString(R.string.retry),  new RetryStartupClickListener(this), fragment.getString(R.string.exit), new ExitAppClickListener(this));
        }
        else if ("inpractice.StartupManager.ACTION_APP_OUTDATED".equals(action))
        {
            DialogUtils.showDialog(fragment.getActivity(), null, fragment.getString(R.string.application_old_version), fragment.getString(R.string.ok), new ClearContentExitClickListener(this));
        }
        else if ("inpractice.StartupManager.ACTION_SHOW_EULA".equals(action))
        {
            // pendingLogin is static on LoginFragment, so it is set on the class, not on this
            // fragment instance.
            LoginFragment.pendingLogin = true;
            ((LoginActivity)fragment.getActivity()).showEula(ContentManager.getEula(), ContentManager.getEulaVersion(), true);
        }
        else if ("inpractice.StartupManager.ACTION_SHOW_UPGRADE".equals(action))
        {
            // The upgrade dialog has an empty title and takes its text from ContentManager;
            // UpgradeClickListener decides what happens after OK.
            DialogUtils.showDialog(fragment.getActivity(), "", ContentManager.getUpgradeMessage(), fragment.getString(R.string.ok), new UpgradeClickListener(this));
        }
        else if ("inpractice.StartupManager.ACTION_SUCCESS".equals(action))
        {
            fragment.entitlementsLoaded = true;
            fragment.finishLoginIfReady();
        }
        else if ("inpractice.ContentManager.ACTION_TOC_SUCCESS".equals(action))
        {
            fragment.loginSucceeded = true;
            fragment.finishLoginIfReady();
        }
    }
}
