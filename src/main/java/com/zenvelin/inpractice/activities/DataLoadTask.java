/*
 * Runs the cache read on a background thread and the navigation refresh in onPostExecute, which
 * AsyncTask calls on the UI thread.
 */
package com.zenvelin.inpractice.activities;

import android.os.AsyncTask;

import com.zenvelin.inpractice.data.ContentManager;

/**
 * Reads the stored state back when no session is in memory (the process was restarted), then
 * refreshes the navigation list on the UI thread.
 */
class DataLoadTask extends AsyncTask<Object, Object, Object> {
    final HomeActivity activity;

    DataLoadTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // A null session means the static login is empty, as in a fresh process; otherwise the
        // in-memory state is kept.
        if (ContentManager.getSession() == null) {
            ContentManager.loadState(activity);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        new NavAdapterRefresher(activity).run();
    }
}
