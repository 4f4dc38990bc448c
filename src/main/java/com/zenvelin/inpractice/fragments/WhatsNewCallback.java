package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.util.Log;

import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.objects.WhatsNewObject;
import com.zenvelin.inpractice.data.requests.GetWhatsNewRequest;

import java.util.ArrayList;

import org.apache.http.StatusLine;

/**
 * Delivers the what's-new list to the UI thread. Network exceptions and HTTP status errors are
 * ignored, so the list keeps its current items.
 */
class WhatsNewCallback implements ResponseListener
{
    final HomeFragment fragment;

    WhatsNewCallback(HomeFragment paramHomeFragment)
    {
        fragment = paramHomeFragment;
    }

    @Override
    public void onException(Exception paramException)
    {
    }

    @Override
    public void onResponse(ResponseObject paramResponseObject)
    {
        // Server-reported errors are only logged. The list is not changed.
        if (paramResponseObject.Status.hasError())
        {
            Log.d("ContentManager", "Server error: " + paramResponseObject.Status.Code + " : " + paramResponseObject.Status.Description + " : " + paramResponseObject.Status.Message);
            return;
        }
        ArrayList<WhatsNewObject> localArrayList = ((GetWhatsNewRequest.GetWhatsNewResponseObject)paramResponseObject).Items;
        Activity localActivity = fragment.getActivity();
        // When getActivity() returns null at this point, the items are dropped.
        if (localActivity != null)
            localActivity.runOnUiThread(new WhatsNewUpdateRunnable(this, localArrayList));
    }
    @Override
    public void onStatusError(StatusLine statusline)
    {

    }
}
