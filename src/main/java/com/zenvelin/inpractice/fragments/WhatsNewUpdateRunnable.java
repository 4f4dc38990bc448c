package com.zenvelin.inpractice.fragments;

import java.util.ArrayList;

/**
 * Replaces the adapter's items and tells the list to redraw. Posted to the UI thread.
 */
class WhatsNewUpdateRunnable implements Runnable
{
    final ArrayList items;
    final WhatsNewCallback callback;

    WhatsNewUpdateRunnable(WhatsNewCallback paramWhatsNewCallback, ArrayList paramArrayList)
    {
        callback = paramWhatsNewCallback;
        items = paramArrayList;
    }

    @Override
    public void run()
    {
        callback.fragment.contentAdapter.setItems(items);
        callback.fragment.contentAdapter.notifyDataSetChanged();
    }
}
