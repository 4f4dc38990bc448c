/*
 * Registered while a drug's page details are pending; each broadcast is matched on EXTRA_GUID
 * against the fragment's GUID argument, and the first match unregisters the receiver.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;

/**
 * Waits for the page details of the DrugFragment's drug and shows its CME / CE badge, bookmark
 * and share buttons; broadcasts for other ids are ignored.
 */
class DetailsReceiver extends BroadcastReceiver {

    /**
     * The fragment is kept rather than its activity, so the current activity is looked up on every
     * broadcast.
     */
    final DrugFragment fragment;

    DetailsReceiver(DrugFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity to update; the receiver leaves the context
        // it was registered on.
        if (activity == null) {
            try {
                context.unregisterReceiver(this);
            } catch (Exception e) { }
            return;
        }

        // Any matching broadcast unregisters the receiver, whatever its action, so a failed lookup
        // also ends the wait; broadcasts that don't match leave it registered.
        if (fragment.getArguments().getString("inpractice.String.GUID").equals(intent.getStringExtra(ContentManager.EXTRA_GUID))) {
            try {
                activity.unregisterReceiver(this);
            } catch (Exception e) { }

            // Without a view the drug is no longer shown, so its buttons are left alone.
            if (ContentManager.ACTION_DETAILS_SUCCESS.equals(intent.getAction()) && fragment.getView() != null) {
                ((HomeActivity) activity).updateActionButtons(intent.getStringExtra(ContentManager.EXTRA_PAGE_CME_LABEL), fragment.getFooter(), fragment.getHelpText());
            }
        }
    }
}
