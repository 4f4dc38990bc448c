/*
 * Handles content broadcasts for a CaptiveBrowserFragment. It acts only on intents whose GUID
 * extra matches the fragment's GUID argument. On failure it shows a content error dialog, and on
 * success it stores the delivered item on the fragment and queues a UI-thread check that renders
 * it. Both outcomes unregister the receiver first.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvelin.inpractice.DialogUtils;
import com.zenvelin.inpractice.data.objects.ContentItem;

class ContentResultReceiver extends BroadcastReceiver
{
    final CaptiveBrowserFragment fragment;

    ContentResultReceiver(CaptiveBrowserFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The fragment's arguments must hold the GUID string, because equals is called on it and
        // Bundle.getString returns null when the key is absent.
        if (fragment.getArguments().getString("inpractice.String.GUID").equals(intent.getStringExtra("inpractice.String.EXTRA_GUID")))
        {
            String action = intent.getAction();
            if ("inpractice.ContentManager.ACTION_CONTENT_FAILURE".equals(action))
            {
                try
                {
                    // A failed unregister, for example when the receiver is no longer registered,
                    // is swallowed so the error dialog still shows.
                    fragment.getActivity().unregisterReceiver(this);
                }
                catch(Exception e){}                
                boolean isContent = fragment.getArguments().getBoolean("inpractice.Boolean.IS_CONTENT");
                String extra = intent.getStringExtra("inpractice.String.EXTRA_EXCEPTION");
                DialogUtils.showContentError(fragment.getActivity(), extra, isContent);
            }
            else if ("inpractice.ContentManager.ACTION_CONTENT_SUCCESS".equals(action))
            {
                try
                {
                    fragment.getActivity().unregisterReceiver(this);
                } 
                catch(Exception e2)
                {}
                // The item is set before the runnable is posted because ContentReadyRunnable
                // renders only when the item is non-null.
                fragment.item = (ContentItem) intent.getSerializableExtra("inpractice.Serializable.EXTRA_CONTENT");
                fragment.getActivity().runOnUiThread(new ContentReadyRunnable(this));
            }
        }
    }
}
