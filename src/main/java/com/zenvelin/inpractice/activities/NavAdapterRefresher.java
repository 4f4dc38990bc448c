/*
 * Runnable that finds the navigation list inside the navigation fragment's view and calls refresh
 * on its adapter. That adapter must be a NavigationAdapter, or the cast fails.
 */
package com.zenvelin.inpractice.activities;

import android.widget.ListView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.data.adapters.NavigationAdapter;

class NavAdapterRefresher implements Runnable {
    final HomeActivity activity;

    NavAdapterRefresher(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ((NavigationAdapter) ((ListView) activity.findViewById(R.id.navigation_fragment).findViewById(R.id.navList)).getAdapter()).refresh();
    }
}
