/*
 * Renders the guideline GuidelineReceiver stored, on the main thread, only while the fragment
 * still has a view, the loading layout is visible and a guideline is set.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;

import com.zenvelin.android.inpractice.rheumatology.R;

class GuidelineUiUpdate implements Runnable {
	final GuidelineReceiver owner;
	
	GuidelineUiUpdate(GuidelineReceiver receiver) {
		owner = receiver;
	}

	@Override
	public void run() {
		View layout = owner.fragment.getView();
		if (layout == null) return;
		
		if (layout.findViewById(R.id.loadingLayout).getVisibility() == View.VISIBLE && owner.fragment.guideline != null)
			owner.fragment.showGuideline(layout, owner.fragment.guideline);
	}
}
