/*
 * Page tap handler: the tag is the ContentItem set by populatePages. The previously chosen page
 * returns to light blue, the tapped one turns orange, and its id is kept so populatePages
 * highlights it again when the chapter is rebuilt; then HomeActivity shows that guideline.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.objects.ContentItem;

class PageClickListener implements View.OnClickListener {
	final SpecialtiesFragment fragment;
	
	PageClickListener(SpecialtiesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		ContentItem gl = (ContentItem) v.getTag();
		if (fragment.selectedPageView != null) {
			fragment.selectedPageView.setTextColor(fragment.getResources().getColor(R.color.toc_lighterblue));
		}
		fragment.selectedPageView = (TextView) v;
		fragment.selectedPageView.setTextColor(fragment.getResources().getColor(R.color.orange));
		fragment.selectedGuidelineId = gl.Id;
		((HomeActivity) fragment.getActivity()).showGuideline(gl.Id, gl.ItemUrl);
	}
}
