/*
 * Builds a collapsible table of contents from nested LinearLayouts: a toc opens onto its sections
 * and loose chapters, a section onto its chapters, and a chapter onto pages nested to any depth.
 * Selection is held both as model objects (currentToc, currentSection, currentChapter,
 * currentPageGuid) and as highlighted row views. The toc, section and chapter listeners set the
 * model field before calling the matching select method, which reads that field to fill the row.
 * Each populate step re-selects the row whose Id matches the current object, so a rebuild re-opens
 * the whole path.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.HeirarchyObject;
import com.zenvelin.inpractice.data.objects.AdContentItem;
import com.zenvelin.inpractice.data.objects.ChapterContent;
import com.zenvelin.inpractice.data.objects.EndorserItem;
import com.zenvelin.inpractice.data.objects.FunderItem;
import com.zenvelin.inpractice.data.objects.PageContent;
import com.zenvelin.inpractice.data.objects.SectionContent;
import com.zenvelin.inpractice.data.objects.SubscriptionObject;
import com.zenvelin.inpractice.data.objects.TableOfContents;

import java.util.ArrayList;
import java.util.Iterator;

public class TocFragment extends BaseFragment {
    /**
     * Loaded from ContentManager on each view creation; the Integer tags on toc rows are indexes
     * into this list.
     */
    ArrayList<TableOfContents> tocList;
    /**
     * Model side of the selection path. Rows are matched to these objects by Id, not by reference,
     * so copies restored from the saved bundle still re-open the right rows.
     */
    TableOfContents currentToc = null;
    SectionContent currentSection = null;
    ChapterContent currentChapter = null;
    /**
     * GUID of the highlighted page, compared case-insensitively with page Ids when pages are
     * drawn.
     */
    String currentPageGuid = null;
    /**
     * Row views currently highlighted at each level; null means nothing is open there, and passing
     * the same view to a select method again closes it.
     */
    private ViewGroup selectedTocView = null;
    private ViewGroup selectedSectionView = null;
    private ViewGroup selectedChapterView = null;
    /**
     * Page text view drawn in orange; pageClickListener uses its view id to give it back its
     * level's color before moving the highlight.
     */
    TextView selectedPageView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.specialties_fragment, null);
        this.tocList = ContentManager.getTableOfContentsList();
        // Selection is reset so that it comes only from the GUID argument or from the saved bundle
        // below.
        this.currentToc = null;
        this.currentSection = null;
        this.currentChapter = null;
        this.currentPageGuid = null;
        // On a fresh start, the argument GUID may name a chapter or a page (pageClickListener
        // writes page GUIDs there). findGUID locates it, and the toc supplies the section and
        // chapter for that entry.
        if (savedInstanceState == null) {
            String extraChapterGuid = this.getArguments().getString("inpractice.ChapterContent.GUID");
            // find the table of contents holding the requested page
            for (TableOfContents toc : this.tocList) {
                // The first toc that finds the GUID wins; if none does, every field stays null and
                // no row is expanded.
                HeirarchyObject entry = toc.findGUID(extraChapterGuid);
                if (entry != null) {
                    this.currentToc = toc;
                    this.currentSection = toc.getSection(entry);
                    this.currentChapter = toc.getChapter(entry);
                    // The raw GUID is kept as the page selection, so the matching page row turns
                    // orange when its chapter's pages are drawn.
                    this.currentPageGuid = extraChapterGuid;
                    break;
                }
            }
        } else {
            // After recreation, the selection comes from the bundle under the keys written by
            // onSaveInstanceState, and the argument GUID is not searched again.
            this.currentToc = (TableOfContents)savedInstanceState.getSerializable("inpractice.String.EXTRA_CURRENT_TOC");
            this.currentSection = (SectionContent)savedInstanceState.getSerializable("inpractice.String.EXTRA_CURRENT_SECTION");
            this.currentChapter = (ChapterContent)savedInstanceState.getSerializable("inpractice.String.EXTRA_CURRENT_CHAPTER");
            this.currentPageGuid = savedInstanceState.getString("inpractice.String.EXTRA_CURRENT_PAGE_GUID");

        }
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.listView);
        // Filling the list also re-expands the selected path, because each populate step
        // re-selects its current item.
        this.populateTocList(linearLayout);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key matches one read back in onCreateView; only the model selection is stored,
        // never the views.
        outState.putSerializable("inpractice.String.EXTRA_CURRENT_TOC", this.currentToc);
        outState.putSerializable("inpractice.String.EXTRA_CURRENT_SECTION", this.currentSection);
        outState.putSerializable("inpractice.String.EXTRA_CURRENT_CHAPTER", this.currentChapter);
        outState.putSerializable("inpractice.String.EXTRA_CURRENT_PAGE_GUID", this.currentPageGuid);
    }

    /**
     * Together with updateActionBar hiding the back button, this reports that the fragment takes
     * no back navigation.
     */
    @Override
    public boolean allowsBackNavigation() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.app_name);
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
        AppPrefs.setBackButtonVisible(this.getActivity(), false);
    }

    /**
     * Toc rows carry their index in tocList as the tag. currentToc is set before selectToc because
     * populateSections reads it, and a second click on the open toc closes it through
     * clearTocSelection.
     */
    View.OnClickListener tocClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = ((Integer) v.getTag()).intValue();
            TocFragment.this.currentToc = TocFragment.this.tocList.get(index);
            TocFragment.this.currentChapter = null;
            TocFragment.this.currentPageGuid = null;
            TocFragment.this.currentSection = null;
            // The touch area's parent is the row view that selectToc highlights and fills.
            TocFragment.this.selectToc((ViewGroup) v.getParent());
            TocFragment.this.scrollToView(v);
        }
    };

    /**
     * Section rows are tagged with their index in currentToc.Sections. Deeper selections are
     * dropped before selectSection, which reads currentSection to fill the chapter list.
     */
    View.OnClickListener sectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = ((Integer) v.getTag()).intValue();
            TocFragment.this.currentSection = TocFragment.this.currentToc.Sections.get(index);
            TocFragment.this.currentChapter = null;
            TocFragment.this.currentPageGuid = null;
            TocFragment.this.selectSection((ViewGroup) v.getParent());
            TocFragment.this.scrollToView(v);
        }
    };
    View.OnClickListener chapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = ((Integer) v.getTag()).intValue();
            // A chapter index refers to the selected section's chapter list when the row is one
            // of its chapters (tagged on the text view), and otherwise to the toc's own chapter
            // list (rows tagged on their touch area), even while a section is open.
            if (TocFragment.this.currentSection != null && v.getId() == R.id.textView) {
                TocFragment.this.currentChapter = TocFragment.this.currentSection.Chapters.get(index);
            } else {
                TocFragment.this.currentChapter = TocFragment.this.currentToc.Chapters.get(index);
            }
            // A newly chosen chapter starts with no page selected; selectChapter then reads
            // currentChapter to fill its page list.
            TocFragment.this.currentPageGuid = null;
            // selectChapter looks for a touchArea in this parent and colors the text view instead
            // when there is none, which covers both kinds of chapter row.
            TocFragment.this.selectChapter((ViewGroup) v.getParent());
            TocFragment.this.scrollToView(v);
        }
    };
    /**
     * Page text views carry the page Id as the tag only when content is available; an untagged one
     * toggles its nested list instead of opening a page.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String pageGuid = (String) v.getTag();
                TocFragment.this.currentPageGuid = pageGuid;
                // The old highlight goes back to its level's color, chosen by view id: black for
                // subpages, light gray for deeper pages, and lighter blue for top-level pages.
                if (TocFragment.this.selectedPageView != null) {
                    switch (TocFragment.this.selectedPageView.getId()) {
                        case R.id.subpageTextView:
                            TocFragment.this.selectedPageView.setTextColor(TocFragment.this.getResources().getColor(R.color.black));
                            break;
                        case R.id.subsubTextView:
                            TocFragment.this.selectedPageView.setTextColor(TocFragment.this.getResources().getColor(R.color.toc_lightgray));
                            break;
                        default:
                            TocFragment.this.selectedPageView.setTextColor(TocFragment.this.getResources().getColor(R.color.toc_lighterblue));
                            break;
                    }
                }
                TocFragment.this.selectedPageView = (TextView) v;
                TocFragment.this.selectedPageView.setTextColor(TocFragment.this.getResources().getColor(R.color.orange));
                // Storing the GUID in the arguments lets a later rebuild without saved state, and
                // ScrollToChapterTask, find and reopen this page.
                TocFragment.this.getArguments().putString("inpractice.ChapterContent.GUID", pageGuid);
                ((HomeActivity) TocFragment.this.getActivity()).showPageByGuid(pageGuid, null, false);
                return;
            }
            // The contentLayout in the same row as the clicked text view holds that page's child
            // pages.
            View contentLayout = ((ViewGroup) v.getParent()).findViewById(R.id.contentLayout);
            // A visible nested list collapses, and a gone or invisible one is
            // shown.
            if (contentLayout.getVisibility() == View.VISIBLE) {
                contentLayout.setVisibility(View.GONE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Rebuilds the top level with one row per toc, tagged with its index. The ad line comes from
     * the toc's first endorser or, if it has none, from the first funder of the first subscription
     * whose ProductId matches the toc Id, ignoring case.
     */
    private void populateTocList(LinearLayout tocList) {
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        tocList.removeAllViews();
        for (int i = 0; i < this.tocList.size(); i++) {
            TableOfContents toc = this.tocList.get(i);
            View v = inflater.inflate(R.layout.specialties_item, null);
            TextView title = (TextView) v.findViewById(R.id.textView);
            View touchArea = v.findViewById(R.id.touchArea);
            touchArea.setOnClickListener(this.tocClickListener);
            touchArea.setTag(Integer.valueOf(i));
            AppPrefs.setText(title, toc.Title);
            tocList.addView(v);
            if (toc.Endorsers == null || toc.Endorsers.size() <= 0) {
                // no endorser: show the first funder of the matching subscription
                Iterator iterator = ContentManager.getSubscriptions().iterator();
                while (iterator.hasNext()) {
                    SubscriptionObject subscription = (SubscriptionObject) iterator.next();
                    if (subscription.ProductId.equalsIgnoreCase(toc.Id) && subscription.Funders != null && subscription.Funders.size() > 0) {
                        FunderItem thisItem = subscription.Funders.get(0);
                        AppPrefs.setText((TextView) v.findViewById(R.id.adTextView), thisItem.FunderTocIntroText);
                        ImageView adImageView = (ImageView) v.findViewById(R.id.adImageView);
                        // The ad item is kept as the image tag so that selectToc can switch
                        // between the primary and alternate images. A row with no endorser and no
                        // matching funder keeps a null tag, and no switch happens.
                        adImageView.setTag(thisItem);
                        thisItem.setPrimaryImage(adImageView);
                        break;
                    }
                }
            } else {
                EndorserItem thisItem = toc.Endorsers.get(0);
                AppPrefs.setText((TextView) v.findViewById(R.id.adTextView), thisItem.EndorserTocIntroText);
                ImageView adImageView = (ImageView) v.findViewById(R.id.adImageView);
                adImageView.setTag(thisItem);
                thisItem.setPrimaryImage(adImageView);
            }
            // Matching by Id re-opens the selected toc, which cascades into its sections, chapters
            // and pages.
            if (this.currentToc != null && this.currentToc.Id.equals(toc.Id)) {
                this.selectToc((ViewGroup) touchArea.getParent());
            }
        }
        // Any GUID argument also schedules a delayed scroll to the view tagged with it.
        if (this.getArguments().getString("inpractice.ChapterContent.GUID") != null) {
            new ScrollToChapterTask(this).execute(null,null);
        }
    }
    /**
     * The 500 ms delay lets the layout pass run after the click's view changes, since getTop
     * offsets read before then would still reflect the old tree. The Handler posts to the calling
     * thread's looper.
     */
    void scrollToView(View v) {
        new Handler().postDelayed(new ScrollToViewRunnable(this, v), 500);
    }

    /**
     * Fills an open toc row: its sections first, then its loose chapters, both in the section row
     * layout. Each kind tags its index into its own list, so equal tags can mean different items.
     */
    private void populateSections(TableOfContents toc, LinearLayout sectionsList) {
        int i;
        sectionsList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        // Either list may be null and is then skipped, so a toc can show only sections or only
        // chapters.
        if (toc.Sections != null) {
            for (i = 0; i < toc.Sections.size(); i++) {
                SectionContent thisItem = toc.Sections.get(i);
                View v = inflater.inflate(R.layout.specialties_section, null);
                View touchArea = v.findViewById(R.id.touchArea);
                touchArea.setOnClickListener(this.sectionClickListener);
                touchArea.setTag(Integer.valueOf(i));
                AppPrefs.setText((TextView) v.findViewById(R.id.textView), thisItem.Title);
                sectionsList.addView(v);
                // During a rebuild this opens the current section while selectToc is still
                // running, before the toc's contentLayout is made visible.
                if (this.currentSection != null && this.currentSection.Id.equals(thisItem.Id)) {
                    this.selectSection((ViewGroup) touchArea.getParent());
                }
            }
        }
        if (toc.Chapters != null) {
            for (i = 0; i < toc.Chapters.size(); i++) {
                ChapterContent thisItem = toc.Chapters.get(i);
                View v = inflater.inflate(R.layout.specialties_section, null);
                AppPrefs.setText((TextView) v.findViewById(R.id.textView), thisItem.Title);
                View touchArea = v.findViewById(R.id.touchArea);
                touchArea.setOnClickListener(this.chapterClickListener);
                touchArea.setTag(Integer.valueOf(i));
                sectionsList.addView(v);
                if (this.currentChapter != null && this.currentChapter.Id.equals(thisItem.Id)) {
                    this.selectChapter((ViewGroup) touchArea.getParent());
                }
            }
        }
    }

    /**
     * Lists a section's chapters, tagging each text view with its index in section.Chapters, which
     * must not be null here. Every chapter's pages are filled into its own contentLayout at once,
     * not only the selected chapter's.
     */
    private void populateChapters(SectionContent section, LinearLayout chaptersList) {
        int i;
        chaptersList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        for (i = 0; i < section.Chapters.size(); i++) {
            ChapterContent thisItem = section.Chapters.get(i);
            View v = inflater.inflate(R.layout.specialties_chapter, null);
            TextView chapterTV = (TextView) v.findViewById(R.id.textView);
            chapterTV.setTag(Integer.valueOf(i));
            chapterTV.setTextColor(this.getResources().getColor(R.color.black));
            AppPrefs.setText(chapterTV, thisItem.Title);
            chapterTV.setOnClickListener(this.chapterClickListener);
            chaptersList.addView(v);
            populatePages(thisItem, (LinearLayout) v.findViewById(R.id.contentLayout));
            // Re-selecting the current chapter by Id empties, refills and shows its page list
            // through selectChapter.
            if (this.currentChapter != null && this.currentChapter.Id.equals(thisItem.Id)) {
                this.selectChapter((ViewGroup) chapterTV.getParent());
            }
        }
    }

    /**
     * Draws one row per page of the chapter, and chapter.Pages must not be null. Child pages go to
     * populateSubpages, and everything below that goes to populateSubsubpages, which recurses.
     */
    private void populatePages(ChapterContent chapter, LinearLayout pagesList) {
        pagesList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        for (int i = 0; i < chapter.Pages.size(); i++) {
            PageContent thisItem = chapter.Pages.get(i);
            LinearLayout v = (LinearLayout) inflater.inflate(R.layout.specialties_page_item, null);
            TextView pageTV = (TextView) v.findViewById(R.id.textView);
            // The tag is the GUID that both pageClickListener and the findViewWithTag lookup in
            // ScrollToChapterTask rely on.
            if (thisItem.isContentAvailable()) {
                pageTV.setTag(thisItem.Id);
            }
            pageTV.setOnClickListener(this.pageClickListener);
            AppPrefs.setText(pageTV, thisItem.Title);
            // This reads as: currentPageGuid is non-null and equals this Id, ignoring case. The
            // row then turns orange and becomes selectedPageView.
            if (!(this.currentPageGuid == null || !this.currentPageGuid.equalsIgnoreCase(thisItem.Id))) {
                this.selectedPageView = pageTV;
                pageTV.setTextColor(this.getResources().getColor(R.color.orange));
            }
            if (thisItem.Pages != null && thisItem.Pages.size() > 0) {
                populateSubpages(thisItem, (LinearLayout) v.findViewById(R.id.contentLayout));
            }
            pagesList.addView(v);
        }
    }

    /**
     * Second page level, drawn with the subpage layout, whose text view id lets pageClickListener
     * restore black on deselection.
     */
    private void populateSubpages(PageContent page, LinearLayout subpagesList) {
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        for (int i = 0; i < page.Pages.size(); i++) {
            View v = inflater.inflate(R.layout.specialties_subpage_item, null);
            PageContent subpage = page.Pages.get(i);
            TextView subpageTV = (TextView) v.findViewById(R.id.subpageTextView);
            if (subpage.isContentAvailable()) {
                subpageTV.setTag(subpage.Id);
            }
            subpageTV.setOnClickListener(this.pageClickListener);
            AppPrefs.setText(subpageTV, subpage.Title);
            if (!(this.currentPageGuid == null || !this.currentPageGuid.equalsIgnoreCase(subpage.Id))) {
                this.selectedPageView = subpageTV;
                subpageTV.setTextColor(this.getResources().getColor(R.color.orange));
            }
            if (subpage.Pages != null && subpage.Pages.size() > 0) {
                populateSubsubpages(subpage, (LinearLayout) v.findViewById(R.id.contentLayout));
            }
            subpagesList.addView(v);
        }
    }

    /**
     * Third and deeper levels share the subsub layout; the method calls itself for each page that
     * has children, so depth is bounded only by the data.
     */
    private void populateSubsubpages(PageContent subpage, LinearLayout subsubList) {
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        for (int i = 0; i < subpage.Pages.size(); i++) {
            View v = inflater.inflate(R.layout.specialties_subsubpage_item, null);
            PageContent subsub = subpage.Pages.get(i);
            TextView subsubTV = (TextView) v.findViewById(R.id.subsubTextView);
            if (subsub.isContentAvailable()) {
                subsubTV.setTag(subsub.Id);
            }
            subsubTV.setOnClickListener(this.pageClickListener);
            AppPrefs.setText(subsubTV, subsub.Title);
            if (!(this.currentPageGuid == null || !this.currentPageGuid.equalsIgnoreCase(subsub.Id))) {
                this.selectedPageView = subsubTV;
                subsubTV.setTextColor(this.getResources().getColor(R.color.orange));
            }
            if (subsub.Pages != null && subsub.Pages.size() > 0) {
                populateSubsubpages(subsub, (LinearLayout) v.findViewById(R.id.contentLayout));
            }
            subsubList.addView(v);
        }
    }

    /**
     * The clear methods chain downward, so clearing a level also clears every level below it, both
     * the model field and the view.
     */
    private void clearTocSelection() {
        this.currentToc = null;
        this.selectedTocView = null;
        this.clearSectionSelection();
    }

    private void clearSectionSelection() {
        this.currentSection = null;
        this.selectedSectionView = null;
        this.clearChapterSelection();
    }

    private void clearChapterSelection() {
        this.currentChapter = null;
        this.selectedChapterView = null;
        this.clearPageSelection();
    }

    private void clearPageSelection() {
        this.currentPageGuid = null;
        this.selectedPageView = null;
    }

    private void selectToc(ViewGroup v) {
        // colors for the selected state
        int backgroundColor = getResources().getColor(R.color.toc_darkblue);
        int textColor = getResources().getColor(R.color.white);
        // colors for the reset state
        int reset_backgroundColor = getResources().getColor(R.color.white);
        int reset_textColor = getResources().getColor(R.color.black);
        // Undoes the previous row's highlight, restores its primary ad image and drops its nested
        // views, so at most one toc row holds sections.
        if (this.selectedTocView != null) {
            this.selectedTocView.findViewById(R.id.touchArea).setBackgroundColor(reset_backgroundColor);
            ((TextView) this.selectedTocView.findViewById(R.id.textView)).setTextColor(reset_textColor);
            ((TextView) this.selectedTocView.findViewById(R.id.adTextView)).setTextColor(reset_textColor);
            ImageView adImageView = (ImageView) this.selectedTocView.findViewById(R.id.adImageView);
            if (adImageView.getTag() != null) {
                ((AdContentItem) adImageView.getTag()).setPrimaryImage(adImageView);
            }
            ((LinearLayout) this.selectedTocView.findViewById(R.id.contentLayout)).removeAllViews();
            this.selectedTocView.findViewById(R.id.contentLayout).setVisibility(View.GONE);
        }
        // Selecting the open row a second time acts as a collapse: after the reset above, every
        // selection level is cleared.
        if (this.selectedTocView == v) {
            this.clearTocSelection();
            return;
        }
        this.selectedTocView = v;
        if (this.selectedTocView != null) {
            this.selectedTocView.findViewById(R.id.touchArea).setBackgroundColor(backgroundColor);
            ((TextView) this.selectedTocView.findViewById(R.id.textView)).setTextColor(textColor);
            ((TextView) this.selectedTocView.findViewById(R.id.adTextView)).setTextColor(textColor);
            ImageView adImageView = (ImageView) this.selectedTocView.findViewById(R.id.adImageView);
            if (adImageView.getTag() != null) {
                ((AdContentItem) adImageView.getTag()).setAlternateImage(adImageView);
            }
            this.populateSections(this.currentToc, (LinearLayout) v.findViewById(R.id.contentLayout));
            v.findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
        }
    }

    private void selectSection(ViewGroup v) {
        // colors for the selected state
        int backgroundColor = getResources().getColor(R.color.toc_lighterblue);
        int textColor = getResources().getColor(R.color.white);
        // colors for the reset state
        int reset_backgroundColor = getResources().getColor(R.color.white);
        int reset_textColor = getResources().getColor(R.color.black);

        // The previously open section's colors are reset and its chapter views removed, leaving
        // one section with chapters at a time.
        if (this.selectedSectionView != null) {
            this.selectedSectionView.findViewById(R.id.touchArea).setBackgroundColor(reset_backgroundColor);
            ((TextView) this.selectedSectionView.findViewById(R.id.textView)).setTextColor(reset_textColor);
            ((LinearLayout) this.selectedSectionView.findViewById(R.id.contentLayout)).removeAllViews();
        }
        // Selecting the open section again closes it and clears the section, chapter and page
        // state.
        if (this.selectedSectionView == v) {
            this.clearSectionSelection();
            return;
        }
        this.selectedSectionView = v;
        if (this.selectedSectionView != null) {
            this.selectedSectionView.findViewById(R.id.touchArea).setBackgroundColor(backgroundColor);
            ((TextView) this.selectedSectionView.findViewById(R.id.textView)).setTextColor(textColor);
            this.populateChapters(this.currentSection, (LinearLayout) v.findViewById(R.id.contentLayout));
            v.findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
        }
    }

    private void selectChapter(ViewGroup v) {
        // color for the selected state
        int backgroundColor = getResources().getColor(R.color.toc_darkgray);
        // color for the reset state
        int reset_backgroundColor = getResources().getColor(R.color.white);

        // Chapter rows come from two layouts: rows with a touchArea take the background there, and
        // rows without one take it on the text view.
        if (this.selectedChapterView != null) {
            View touchArea = this.selectedChapterView.findViewById(R.id.touchArea);
            if (touchArea == null) {
                this.selectedChapterView.findViewById(R.id.textView).setBackgroundColor(reset_backgroundColor);
            } else {
                touchArea.setBackgroundColor(reset_backgroundColor);
            }
            ((LinearLayout) this.selectedChapterView.findViewById(R.id.contentLayout)).removeAllViews();
            this.selectedChapterView.findViewById(R.id.contentLayout).setVisibility(View.GONE);
        }
        // Closing the open chapter clears only the chapter fields here; currentPageGuid and
        // selectedPageView keep their values.
        if (this.selectedChapterView == v) {
            this.currentChapter = null;
            this.selectedChapterView = null;
            return;
        }
        this.selectedChapterView = v;
        if (this.selectedChapterView != null) {
            View touchArea = this.selectedChapterView.findViewById(R.id.touchArea);
            if (touchArea == null) {
                this.selectedChapterView.findViewById(R.id.textView).setBackgroundColor(backgroundColor);
            } else {
                touchArea.setBackgroundColor(backgroundColor);
            }
            // Pages are rebuilt from currentChapter, so a page matching currentPageGuid is
            // highlighted again.
            this.populatePages(this.currentChapter, (LinearLayout) v.findViewById(R.id.contentLayout));
            v.findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
        }
    }
}
