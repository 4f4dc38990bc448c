/*
 * Receives the what's-new response for HomeFragment. Server error statuses are logged and ignored,
 * and exceptions and HTTP status errors do nothing. A good response's item list is handed to the
 * UI thread through WhatsNewUpdateRunnable.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.util.Log;

import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.objects.WhatsNewObject;
import com.zenvelin.inpractice.data.requests.GetWhatsNewRequest;

import java.util.ArrayList;

import org.apache.http.StatusLine;

class WhatsNewCallback implements ResponseListener
{
    final HomeFragment fragment;

    WhatsNewCallback(HomeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onException(Exception e)
    {
    }

    @Override
    public void onResponse(ResponseObject response)
    {
        if (response.Status.hasError())
        {
            Log.d("ContentManager", "Server error: " + response.Status.Code + " : " + response.Status.Description + " : " + response.Status.Message);
            return;
        }
        // The cast requires the request to deliver a GetWhatsNewResponseObject. Its Items list is
        // passed on without change.
        ArrayList<WhatsNewObject> items = ((GetWhatsNewRequest.GetWhatsNewResponseObject)response).Items;
        Activity activity = fragment.getActivity();
        // When getActivity() returns null at this point, the items are dropped.
        if (activity != null)
            activity.runOnUiThread(new WhatsNewUpdateRunnable(this, items));
    }
    @Override
    public void onStatusError(StatusLine statusline)
    {

    }
}
