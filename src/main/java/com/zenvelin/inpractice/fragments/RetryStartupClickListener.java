/*
 * Retry button handler for the startup failure dialog: it starts the StartupManager service again
 * from the login fragment's activity, using an intent that carries no starting-step extra.
 */
package com.zenvelin.inpractice.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvelin.inpractice.data.StartupManager;

class RetryStartupClickListener implements DialogInterface.OnClickListener
{
    final StartupReceiver receiver;

    RetryStartupClickListener(StartupReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent startIntent = new Intent(receiver.fragment.getActivity(), StartupManager.class);
        receiver.fragment.getActivity().startService(startIntent);
    }
}
