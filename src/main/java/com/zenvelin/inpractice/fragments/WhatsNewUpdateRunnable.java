/*
 * Runs on the UI thread to put the fetched what's-new items into HomeFragment's adapter and
 * refresh the list. contentAdapter must already exist from onCreateView.
 */
package com.zenvelin.inpractice.fragments;

import java.util.ArrayList;

class WhatsNewUpdateRunnable implements Runnable
{
    final ArrayList items;
    final WhatsNewCallback callback;

    WhatsNewUpdateRunnable(WhatsNewCallback callback, ArrayList items)
    {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void run()
    {
        callback.fragment.contentAdapter.setItems(items);
        callback.fragment.contentAdapter.notifyDataSetChanged();
    }
}
