/*
 * Receives content broadcasts for a DrugFragment and hands a matching result to it. A result whose
 * EXTRA_GUID equals the fragment's GUID argument unregisters the receiver. A success then stores
 * the Drug and refills the views; a failure shows the error message. Broadcasts for other guids
 * leave it registered.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenvelin.inpractice.DialogUtils;
import com.zenvelin.inpractice.data.objects.Drug;

/**
 * Waits for the content result of the DrugFragment's drug; broadcasts for other ids are ignored.
 */
class UpdateReceiver extends BroadcastReceiver {

    final DrugFragment fragment;

    UpdateReceiver(DrugFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity to show results in; the receiver leaves the context
        // it was registered on.
        if (activity == null) {
            // unregisterReceiver throws when the receiver is not registered on that context; the
            // empty catch lets a repeated unregister pass without effect.
            try {
                context.unregisterReceiver(this);
            } catch (Exception e) { }
            return;
        }

        // The fragment's GUID argument must be set; a broadcast without the extra gives null here,
        // which never matches.
        if (fragment.getArguments().getString("inpractice.String.GUID").equals(intent.getStringExtra("inpractice.String.EXTRA_GUID"))) {
            // The filter holds only the two results, so either one ends the wait.
            try {
                activity.unregisterReceiver(this);
            } catch (Exception e) { }

            String action = intent.getAction();
            if ("inpractice.ContentManager.ACTION_CONTENT_SUCCESS".equals(action)) {
                // fragment.drug is set even without a view; the views are refreshed only while one
                // exists, with populateViews before loadDetails.
                fragment.drug = (Drug) intent.getSerializableExtra("inpractice.Serializable.EXTRA_CONTENT");
                View view = fragment.getView();
                if (view != null) {
                    fragment.populateViews(view);
                    fragment.loadDetails();
                }
            } else if ("inpractice.ContentManager.ACTION_CONTENT_FAILURE".equals(action)) {
                DialogUtils.showErrorDialog(activity, intent.getStringExtra("inpractice.String.EXTRA_EXCEPTION"), true);
            }
        }
    }
}
