/*
 * Listens for content broadcasts on behalf of a GraphicFragment and acts only on those whose GUID
 * extra matches the fragment's "inpractice.String.GUID" argument. On the failure action it
 * unregisters itself and shows the exception text in an error dialog. On the success action it
 * unregisters, stores the delivered ContentItem on the fragment and posts a
 * ContentReceiverRunnable to the UI thread to bind it.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvelin.inpractice.DialogUtils;
import com.zenvelin.inpractice.data.objects.ContentItem;

class ContentReceiver extends BroadcastReceiver
{
  final GraphicFragment owner;

  ContentReceiver(GraphicFragment fragment)
  {
    super();
    owner = fragment;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Broadcasts carrying a different GUID are ignored entirely.
    if (owner.getArguments().getString("inpractice.String.GUID").equals(intent.getStringExtra("inpractice.String.EXTRA_GUID")))
    {
      String action = intent.getAction();
      if ("inpractice.ContentManager.ACTION_CONTENT_FAILURE".equals(action))
      {
        try
        {
          // Unregistering before handling means one outcome is acted on per registration; failure
          // to unregister is swallowed.
          owner.getActivity().unregisterReceiver(this);
        }
        catch (Exception e)
        {
          // ignored when the receiver is no longer registered
        }
        DialogUtils.showErrorDialog(owner.getActivity(), intent.getStringExtra("inpractice.String.EXTRA_EXCEPTION"), false);
      }
      else if ("inpractice.ContentManager.ACTION_CONTENT_SUCCESS".equals(action))
      {
        try
        {
          owner.getActivity().unregisterReceiver(this);
        }
        catch (Exception e)
        {
          // ignored when the receiver is no longer registered
        }
        // The item is stored on the fragment before the runnable is posted, so the runnable finds
        // it set.
        owner.contentItem = ((ContentItem)intent.getSerializableExtra("inpractice.Serializable.EXTRA_CONTENT"));
        owner.getActivity().runOnUiThread(new ContentReceiverRunnable(this));
      }
    }
  }
}
