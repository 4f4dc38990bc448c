/*
 * Smooth-scrolls the ScrollView around the table of contents so that a given view reaches the top,
 * working out its offset by walking up the parent chain from the view to the list.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenvelin.android.inpractice.rheumatology.R;

class ScrollToViewRunnable implements Runnable {
    final TocFragment fragment;
    final View targetView;

    ScrollToViewRunnable(TocFragment tocFragment, View view) {
        this.fragment = tocFragment;
        this.targetView = view;
    }

    @Override
    public void run() {
        if (this.fragment.getView() != null) {
            LinearLayout listView = (LinearLayout) this.fragment.getView().findViewById(R.id.listView);
            int position = 0;

            // sum the offsets up to the list to get the scroll position
            View view = targetView;
            // The target must sit inside listView. For example, a child top of 40 inside a row
            // whose top is 300 gives 340, and listView's own top is never added.
            while (view != listView) {
                position += view.getTop();
                view = (View) view.getParent();
            }

            ((ScrollView) listView.getParent()).smoothScrollTo(0, position);
        }
    }
}
