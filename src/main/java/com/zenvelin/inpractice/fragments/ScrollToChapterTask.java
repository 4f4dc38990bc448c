/*
 * Waits 1.5 seconds on a background thread, then on the main thread looks up the view tagged with
 * the fragment's GUID argument and, if there is one, hands it to the fragment's scrollToView.
 */
package com.zenvelin.inpractice.fragments;

import android.os.AsyncTask;
import android.view.View;

class ScrollToChapterTask extends AsyncTask<Object, Object, Object> {
    final TocFragment fragment;

    ScrollToChapterTask(TocFragment tocFragment) {
        this.fragment = tocFragment;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            // An interrupted sleep just ends the wait early, and the scroll still follows.
            Thread.sleep(1500);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        View v = null;
        if (this.fragment.getView() != null) {
            v = this.fragment.getView().findViewWithTag(fragment.getArguments().getString("inpractice.ChapterContent.GUID"));
        }
        if (v != null) {
            fragment.scrollToView(v);
        }
    }
}
