/*
 * AsyncTask bound to one DrugFragment: doInBackground returns whatever AppPrefs has cached for the
 * fragment's GUID, and onPostExecute, on the UI thread, chooses between showing it and making a
 * new request.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.data.objects.Drug;

/**
 * Reads the drug from the content cache off the UI thread. A cached drug is shown and its page
 * details are requested; without one the drug is requested from ContentManager.
 */
class DrugLoadTask extends AsyncTask<Object, Object, Object> {

    final DrugFragment fragment;
    private final Activity activity;

    DrugLoadTask(DrugFragment fragment) {
        this.fragment = fragment;
        // The activity is captured at construction and reused in doInBackground instead of asking
        // the fragment again on the worker thread.
        this.activity = fragment.getActivity();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return AppPrefs.getCachedContent(activity, fragment.getArguments().getString("inpractice.String.GUID"));
    }

    @Override
    protected void onPostExecute(Object result) {
        // A fragment detached meanwhile has nothing to show the drug in.
        if (fragment.getActivity() == null || fragment.getView() == null) return;

        // Anything that is not a Drug, null included, leads to requestUpdate; a Drug is stored on
        // the fragment before populateViews and loadDetails run.
        if (result instanceof Drug) {
            fragment.drug = (Drug) result;
            fragment.populateViews(fragment.getView());
            fragment.loadDetails();
        } else {
            fragment.requestUpdate();
        }
    }
}
