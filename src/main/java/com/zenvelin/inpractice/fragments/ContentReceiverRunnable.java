/*
 * Runs on the UI thread after a successful content broadcast and binds the received item into the
 * owning GraphicFragment.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.android.inpractice.rheumatology.R;

class ContentReceiverRunnable
implements Runnable
{
final ContentReceiver receiver;

ContentReceiverRunnable(ContentReceiver contentReceiver)
{
	receiver = contentReceiver;
}

@Override
public void run()
{
	// Binds only while the view exists, the loading layout is still showing and an item is stored.
	if ((receiver.owner.getView() != null) && 
			(this.receiver.owner.getView().findViewById(R.id.loadingLayout).getVisibility() == View.VISIBLE) &&
			(this.receiver.owner.contentItem != null))
	{
		receiver.owner.bindContent(receiver.owner.getView());
	}
}
}
