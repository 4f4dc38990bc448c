/*
 * Dialog button handler used by StartupReceiver when the app is outdated: it clears the stored
 * login response for the fragment's activity, then finishes that activity.
 */
package com.zenvelin.inpractice.fragments;

import android.content.DialogInterface;

import com.zenvelin.inpractice.data.ContentManager;

class ClearContentExitClickListener implements DialogInterface.OnClickListener
{
    final StartupReceiver receiver;

    ClearContentExitClickListener(StartupReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        ContentManager.setLoginResponse(receiver.fragment.getActivity(), null);
        receiver.fragment.getActivity().finish();
    }
}
