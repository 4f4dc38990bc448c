/*
 * Section tap handler: the tag is the section's index into tocs, and selectedToc is set before
 * selectToc, whose populateChapters reads it.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;
import android.view.ViewGroup;

class TocClickListener implements View.OnClickListener {
	final SpecialtiesFragment fragment;
	
	TocClickListener(SpecialtiesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		fragment.selectedToc = fragment.tocs.get(index);
		fragment.selectToc((ViewGroup) v.getParent());
	}
}
