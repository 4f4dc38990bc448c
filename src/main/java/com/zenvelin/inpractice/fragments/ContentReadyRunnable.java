package com.zenvelin.inpractice.fragments;

import com.zenvelin.android.inpractice.rheumatology.R;

class ContentReadyRunnable implements Runnable
{
    final ContentResultReceiver receiver;

    ContentReadyRunnable(ContentResultReceiver paramContentResultReceiver)
    {
        receiver = paramContentResultReceiver;
    }

    @Override
    public void run()
    {
        // Content is shown only if getView() is non-null, the loading layout is still visible (0 is
        // View.VISIBLE) and an item arrived.
        if ((receiver.fragment.getView() != null) && (receiver.fragment.getView().findViewById(R.id.loadingLayout).getVisibility() == 0) && (receiver.fragment.item != null))
            receiver.fragment.renderContent(receiver.fragment.getView());
    }
}
