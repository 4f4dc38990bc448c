/*
 * Runnable that re-anchors the given layout when its right edge reaches or passes the view's left
 * edge: to the left of the CME layout, or with that anchor cleared.
 */
package com.zenvelin.inpractice.activities;

import android.view.View;
import android.widget.RelativeLayout;

import com.zenvelin.android.inpractice.rheumatology.R;

class NavRuleUpdater implements Runnable {
    final HomeActivity activity;
    final RelativeLayout layout;
    final View view;
    final boolean cmeVisible;

    NavRuleUpdater(HomeActivity activity, RelativeLayout layout, View view, boolean cmeVisible) {
        this.activity = activity;
        this.layout = layout;
        this.view = view;
        this.cmeVisible = cmeVisible;
    }

    @Override
    public void run() {
        // Compares laid-out positions, so it only gives a real answer after a layout pass. When
        // the edges do not meet, the params are left unchanged.
        if (layout.getRight() >= view.getLeft()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            // An anchor id of 0 removes the LEFT_OF rule.
            params.addRule(RelativeLayout.LEFT_OF, cmeVisible ? R.id.cmeLayout : 0);
            layout.setLayoutParams(params);
        }
    }
}
