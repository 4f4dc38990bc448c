/*
 * Receives ContentManager result broadcasts for GuidelineFragment, acts only on those whose
 * EXTRA_GUID equals the fragment's GUIDELINE_ID, and unregisters itself once a failure or success
 * arrives.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvelin.inpractice.DialogUtils;
import com.zenvelin.inpractice.data.objects.Guideline;

class GuidelineReceiver extends BroadcastReceiver {
	final GuidelineFragment fragment;
	
	GuidelineReceiver(GuidelineFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Activity activity = fragment.getActivity();
		// A detached fragment has no activity to show results in; the receiver leaves the context
		// it was registered on.
		if (activity == null) {
			try {
				context.unregisterReceiver(this);
			} catch (Exception e) { }
			return;
		}
		
		// Broadcasts for other ids leave the receiver registered, so it keeps waiting for its own.
		if (fragment.getArguments().getString("inpractice.String.GUIDELINE_ID").equals(intent.getStringExtra("inpractice.String.EXTRA_GUID"))) {
			String action = intent.getAction();
			
			if ("inpractice.ContentManager.ACTION_CONTENT_FAILURE".equals(action)) {
				try {
					activity.unregisterReceiver(this);
				} catch (Exception e) { }
				// On failure the error is shown with the exception text; the loading layout is
				// left as it is.
				DialogUtils.showError(activity, intent.getStringExtra("inpractice.String.EXTRA_EXCEPTION"), false);
			} else if ("inpractice.ContentManager.ACTION_CONTENT_SUCCESS".equals(action)) {
				try {
					activity.unregisterReceiver(this);
				} catch (Exception e) { }
				
				// Stored first so the posted GuidelineUiUpdate finds it; runOnUiThread runs the
				// update at once when already on the main thread.
				fragment.guideline = (Guideline) intent.getSerializableExtra("inpractice.Serializable.EXTRA_CONTENT");
				activity.runOnUiThread(new GuidelineUiUpdate(this));
			}
		}
	}
}
