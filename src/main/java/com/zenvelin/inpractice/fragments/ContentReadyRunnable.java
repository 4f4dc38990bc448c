package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.android.inpractice.rheumatology.R;

class ContentReadyRunnable implements Runnable
{
    final ContentResultReceiver receiver;

    ContentReadyRunnable(ContentResultReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public void run()
    {
        // Content is shown only if getView() is non-null, the loading layout is still visible and an
        // item arrived.
        if ((receiver.fragment.getView() != null) && (receiver.fragment.getView().findViewById(R.id.loadingLayout).getVisibility() == View.VISIBLE) && (receiver.fragment.item != null))
            receiver.fragment.renderContent(receiver.fragment.getView());
    }
}
