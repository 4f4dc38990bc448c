/*
 * Chapter tap handler: the tag is the chapter's index set by populateChapters, and the chosen
 * chapter is stored before selectChapter, whose populatePages reads it.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;
import android.view.ViewGroup;

class ChapterClickListener implements View.OnClickListener {
	final SpecialtiesFragment fragment;
	
	ChapterClickListener(SpecialtiesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		fragment.selectedChapter = fragment.selectedToc.GuidelineCategory.get(index);
		fragment.selectChapter((ViewGroup) v.getParent());
	}
}
