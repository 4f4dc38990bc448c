/*
 * Exit button handler for the startup failure dialog: it unregisters the login fragment's
 * loginStatusReceiver from its activity, then finishes that activity.
 */
package com.zenvelin.inpractice.fragments;

import android.content.DialogInterface;

class ExitAppClickListener implements DialogInterface.OnClickListener
{
    final StartupReceiver receiver;

    ExitAppClickListener(StartupReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        receiver.fragment.getActivity().unregisterReceiver(receiver.fragment.loginStatusReceiver);
        receiver.fragment.getActivity().finish();
    }
}
