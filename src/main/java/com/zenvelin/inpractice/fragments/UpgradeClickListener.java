/*
 * OK handler for the upgrade dialog. If ContentManager holds a EULA, it marks a login as pending
 * and shows the EULA screen; otherwise it starts the StartupManager service again with PopupStep
 * as the starting step.
 */
package com.zenvelin.inpractice.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvelin.inpractice.activities.LoginActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.StartupManager;

class UpgradeClickListener implements DialogInterface.OnClickListener
{
    final StartupReceiver receiver;

    UpgradeClickListener(StartupReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (ContentManager.getEula() != null)
        {
            // Same flag and showEula call as the EULA branch in StartupReceiver, so both routes to
            // the EULA behave alike.
            LoginFragment.pendingLogin = true;
            ((LoginActivity)receiver.fragment.getActivity()).showEula(ContentManager.getEula(), ContentManager.getEulaVersion(), true);
        }
        else
        {
            // no EULA to show, continue startup after the popup step
            Intent startIntent = new Intent(receiver.fragment.getActivity(), StartupManager.class);
            startIntent.putExtra("inpractice.StartupManager.STARTING_STEP", StartupManager.StartupSteps.PopupStep);
            receiver.fragment.getActivity().startService(startIntent);
        }
    }
}
