/*
 * Builds a three-level expandable list of guideline tables of contents: sections, their chapters,
 * and each chapter's pages. The three click listeners first write the chosen model object into the
 * package-visible selected fields, then call selectToc or selectChapter, which collapse the open
 * row, fill the new one from those fields and expand it. On creation the section and chapter
 * holding the EXTRA_GUID argument are opened and its page highlighted, and a lone section is
 * opened when nothing else was. The selected view fields hold the open rows so the next selection
 * can reset their colors.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.GuidelineContent;
import com.zenvelin.inpractice.data.objects.TableOfContents;

import java.util.ArrayList;

public class SpecialtiesFragment extends BaseFragment {
    /**
     * Loaded once in onCreateView; TocClickListener indexes into it by the section's position.
     */
    ArrayList<TableOfContents> tocs;
    
    TableOfContents selectedToc;
    GuidelineContent selectedChapter;
    String selectedGuidelineId;
    /**
     * The highlighted page text, reset to light blue by PageClickListener before another page is
     * highlighted.
     */
    TextView selectedPageView;
    
    /**
     * Rows currently expanded; compared by identity to decide whether a tap collapses or expands.
     */
    private ViewGroup selectedTocView;
    private ViewGroup selectedChapterView;
    
    View.OnClickListener tocClickListener = new TocClickListener(this);
    View.OnClickListener chapterClickListener = new ChapterClickListener(this);
    View.OnClickListener pageClickListener = new PageClickListener(this);
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View layout = inflater.inflate(R.layout.specialties_fragment, null);
    	
    	tocs = ContentManager.getGuidelineTocs();
    	populateTocs((LinearLayout) layout.findViewById(R.id.listView));
        
        return layout;
    }

	@Override
	public boolean allowsBackNavigation() {
		return false;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.guidelines);
	}
	
	@Override
	public String getSubtitle() {
		return null;
	}
    
    @Override
	public String getFooter() {
		return null;
	}
	
	@Override
	public String getHelpText() {
        return null;
    }
    
    @Override
	public void updateActionBar() {
		AppPrefs.updateActionBar(getActivity(), false);
	}
	
	private void populateTocs(LinearLayout list) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		String selectedId = getArguments().getString("inpractice.String.EXTRA_GUID");
		boolean opened = false;
		for (int i = 0; i < tocs.size(); i++) {
			TableOfContents toc = tocs.get(i);
			
			View item = inflater.inflate(R.layout.specialties_item, null);
			TextView title = (TextView) item.findViewById(R.id.textView);
			
			View touchArea = item.findViewById(R.id.touchArea);
			touchArea.setOnClickListener(tocClickListener);
			// The tag is the section's index into tocs, read back by TocClickListener.
			touchArea.setTag(i);
			
			AppPrefs.setFormattedText(title, toc.Title);
			
			list.addView(item);
			
			// Expand the section and chapter holding the requested guideline
			GuidelineContent gl = toc.findGuideline(selectedId);
			if (gl != null) {
				// selectedToc is set before selectToc because populateChapters reads it to build
				// the chapter rows.
				selectedToc = toc;
				selectToc((ViewGroup) touchArea.getParent());
				// The chapter row index equals the category index, since populateChapters adds one
				// row per category in list order; selectedGuidelineId is set before selectChapter
				// so populatePages highlights that page.
				int chapterIndex = toc.GuidelineCategory.indexOf(gl);
				selectedChapter = gl;
				selectedGuidelineId = selectedId;
				View chapterView = ((LinearLayout) selectedTocView.findViewById(R.id.contentLayout)).getChildAt(chapterIndex);
				selectChapter((ViewGroup) chapterView);
				opened = true;
			}
		}
		
		// With one section and nothing opened above, a simulated tap runs the same path as a real
		// one, setting selectedToc through TocClickListener.
		if (tocs.size() == 1 && !opened) list.getChildAt(0).findViewById(R.id.touchArea).performClick();
	}
	
	private void populateChapters(LinearLayout list) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Chapter rows are built from selectedToc, which the caller must set first; each text's
		// tag is its category index for ChapterClickListener.
		int textColor = getResources().getColor(R.color.black);
		for (int i = 0; i < selectedToc.GuidelineCategory.size(); i++) {
			View item = inflater.inflate(R.layout.specialties_chapter, null);
			TextView text = (TextView) item.findViewById(R.id.textView);
			
			text.setTag(i);
			text.setTextColor(textColor);
			AppPrefs.setFormattedText(text, selectedToc.GuidelineCategory.get(i).Title);
			text.setOnClickListener(chapterClickListener);
			
			list.addView(item);
		}
	}

	private void populatePages(LinearLayout list) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < selectedChapter.Guidelines.size(); i++) {
			ContentItem contentItem = selectedChapter.Guidelines.get(i);
			LinearLayout item = (LinearLayout) inflater.inflate(R.layout.specialties_page_item, null);
			TextView text = (TextView) item.findViewById(R.id.textView);
			
			text.setTag(contentItem);
			text.setOnClickListener(pageClickListener);
			// Ids are compared ignoring case; the match is kept in selectedPageView so a later tap
			// can reset its color.
			if (selectedGuidelineId != null && selectedGuidelineId.equalsIgnoreCase(contentItem.Id)) {
				selectedPageView = text;
				int color = getResources().getColor(R.color.orange);
				text.setTextColor(color);
			}
			
			AppPrefs.setFormattedText(text, contentItem.Title);
			
			list.addView(item);
		}
	}
	
	// Collapses the open section; expands the given one unless it was the open one
	void selectToc(ViewGroup v) {
		int darkBlueColor = getResources().getColor(R.color.toc_darkblue);
		int whiteColor = getResources().getColor(R.color.white);
		
		int resetBackgroundColor = getResources().getColor(R.color.white);
		int resetTextColor = getResources().getColor(R.color.black);
		// The old section's chapter rows are removed, not only hidden, so reopening rebuilds them
		// from the current selectedToc.
		if (selectedTocView != null) {
			View touchArea = selectedTocView.findViewById(R.id.touchArea);
			touchArea.setBackgroundColor(resetBackgroundColor);
			TextView title = (TextView) selectedTocView.findViewById(R.id.textView);
			title.setTextColor(resetTextColor);
			((LinearLayout) selectedTocView.findViewById(R.id.contentLayout)).removeAllViews();
			((LinearLayout) selectedTocView.findViewById(R.id.contentLayout)).setVisibility(View.GONE);
		}
		
		// Tapping the open section again collapses it and clears the selectedToc the listener had
		// just set; a null v only collapses.
		if (selectedTocView == v) {
			selectedToc = null;
			selectedTocView = null;
		} else {
			selectedTocView = v;
			
			if (selectedTocView != null) {
				View touchArea = selectedTocView.findViewById(R.id.touchArea);
				touchArea.setBackgroundColor(darkBlueColor);
				TextView title = (TextView) selectedTocView.findViewById(R.id.textView);
				title.setTextColor(whiteColor);
				populateChapters((LinearLayout) selectedTocView.findViewById(R.id.contentLayout));
				((LinearLayout) selectedTocView.findViewById(R.id.contentLayout)).setVisibility(View.VISIBLE);
			}
		}
	}
	
	// Collapses the open chapter; expands the given one unless it was the open one
	void selectChapter(ViewGroup v) {
		int darkGrayColor = getResources().getColor(R.color.toc_darkgray);
		int whiteColor = getResources().getColor(R.color.white);
		
		// The old chapter's page rows are removed so reopening rebuilds them from selectedChapter.
		if (selectedChapterView != null) {
			View textView = selectedChapterView.findViewById(R.id.textView);
			textView.setBackgroundColor(whiteColor);
			((LinearLayout) selectedChapterView.findViewById(R.id.contentLayout)).removeAllViews();
			((LinearLayout) selectedChapterView.findViewById(R.id.contentLayout)).setVisibility(View.GONE);
		}
		
		// Collapsing by a second tap also clears selectedGuidelineId, so pages shown later are no
		// longer highlighted.
		if (selectedChapterView == v) {
			selectedChapter = null;
			selectedChapterView = null;
			selectedGuidelineId = null;
		} else {
			selectedChapterView = v;
			
			if (selectedChapterView != null) {
				View textView = selectedChapterView.findViewById(R.id.textView);
				textView.setBackgroundColor(darkGrayColor);
				populatePages((LinearLayout) selectedChapterView.findViewById(R.id.contentLayout));
				((LinearLayout) selectedChapterView.findViewById(R.id.contentLayout)).setVisibility(View.VISIBLE);
			}
		}
	}
}
