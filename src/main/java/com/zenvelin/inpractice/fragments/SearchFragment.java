/*
 * Searches one of four sets by title and lists the matches. The chosen set is held in option and
 * copied into the EXTRA_DEFAULT_OPTION argument. The term is read from EXTRA_SEARCH_TERM on every
 * search, so a caller changes it by editing the arguments and calling performSearch. performSearch
 * fills results and a titles list in the same order, which lets onItemClick map a list position
 * straight back to its item. onCreateView wires the buttons and list; onViewCreated then selects
 * the saved option and runs the first search.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.objects.Calculators;
import com.zenvelin.inpractice.data.objects.ChapterContent;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.DrugReference;
import com.zenvelin.inpractice.data.objects.GuidelineContent;
import com.zenvelin.inpractice.data.objects.PageContent;
import com.zenvelin.inpractice.data.objects.SectionContent;
import com.zenvelin.inpractice.data.objects.TableOfContents;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Search results by title in one of four sets: content (chapters and pages), guidelines, drugs
 * or calculators. An empty term lists the whole set.
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read by performSearch; a null or blank term matches every title.
     */
    public static final String EXTRA_SEARCH_TERM = "inpractice.String.EXTRA_SEARCH_TERM";
    /**
     * Holds the selected option; selectOption writes it back, so a new view of the same fragment
     * opens on the same set.
     */
    public static final String EXTRA_DEFAULT_OPTION = "inpractice.String.EXTRA_DEFAULT_OPTION";

    /**
     * Indexes into OPTION_IDS; performSearch and onItemClick switch on these values.
     */
    public static final int OPTION_CONTENT = 0;
    public static final int OPTION_GUIDELINES = 1;
    public static final int OPTION_DRUGS = 2;
    public static final int OPTION_CALCULATORS = 3;

    // Option buttons in OPTION_* order.
    private static final int[] OPTION_IDS = { R.id.contentOption, R.id.guidelinesOption, R.id.drugsOption, R.id.calculatorsOption };

    /**
     * Selected OPTION_* value; it is 0 (content) until onViewCreated calls selectOption.
     */
    private int option;
    // Rows of the list: ChapterContent / PageContent for content, ContentItem otherwise.
    private final ArrayList<Object> results = new ArrayList<Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.search_fragment, null);

        for (int id : OPTION_IDS) {
            layout.findViewById(id).setOnClickListener(this);
        }
        ListView list = (ListView) layout.findViewById(R.id.resultsList);
        list.setEmptyView(layout.findViewById(R.id.emptyText));
        list.setOnItemClickListener(this);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned and getView() is set; selectOption and
        // performSearch return early without a view, so calling them from onCreateView would do
        // nothing.
        selectOption(getArguments().getInt(EXTRA_DEFAULT_OPTION, OPTION_CONTENT), true);
    }

    @Override
    public boolean allowsBackNavigation() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.search_title);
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

    /**
     * Marks the option's button and, when search is true, searches the option's set.
     */
    public void selectOption(int option, boolean search) {
        // The option and the argument are updated even when there is no view, so the choice still
        // holds when the view is next created.
        this.option = option;
        getArguments().putInt(EXTRA_DEFAULT_OPTION, option);

        View layout = getView();
        if (layout == null) return;
        for (int i = 0; i < OPTION_IDS.length; i++) {
            Button button = (Button) layout.findViewById(OPTION_IDS[i]);
            // Only the button whose index equals option is selected and bold; an option outside
            // 0..3 leaves none marked.
            button.setSelected(i == option);
            button.setTypeface(null, i == option ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (search) performSearch();
    }

    /**
     * Lists the items of the selected set whose title contains the EXTRA_SEARCH_TERM argument,
     * ignoring case.
     */
    public void performSearch() {
        View layout = getView();
        if (layout == null) return;

        String term = getArguments().getString(EXTRA_SEARCH_TERM);
        // For example, "  Gout " becomes "gout"; add lowers titles with the same default locale,
        // so both sides compare alike.
        term = term == null ? "" : term.trim().toLowerCase(Locale.getDefault());

        // results is cleared before the new list is built so that its positions match the new
        // titles; the old adapter is replaced at the end.
        results.clear();
        ArrayList<String> titles = new ArrayList<String>();
        switch (option) {
            case OPTION_CONTENT:
                // Within each table of contents, chapters inside sections are listed before the
                // top-level chapters.
                for (TableOfContents toc : ContentManager.getTableOfContentsList()) {
                    if (toc.Sections != null) {
                        for (SectionContent section : toc.Sections) addChapters(section.Chapters, term, titles);
                    }
                    addChapters(toc.Chapters, term, titles);
                }
                break;
            case OPTION_GUIDELINES:
                for (TableOfContents toc : ContentManager.getGuidelineTocs()) {
                    // Every guideline in every category of every guideline table is a candidate.
                    for (GuidelineContent category : toc.GuidelineCategory) addItems(category.Guidelines, term, titles);
                }
                break;
            case OPTION_DRUGS:
                // A null DrugReference or Calculators leaves the set empty, so the list shows its
                // empty view.
                DrugReference drugs = ContentManager.getDrugReference(getActivity());
                if (drugs != null) addItems(drugs.Drugs, term, titles);
                break;
            case OPTION_CALCULATORS:
                Calculators calculators = ContentManager.getCalculators(getActivity());
                if (calculators != null) addItems(calculators.Items, term, titles);
                break;
        }

        ((ListView) layout.findViewById(R.id.resultsList)).setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.search_item, R.id.textView, titles));
    }

    /**
     * Each chapter is added before its page tree, so a chapter's row comes ahead of its pages'
     * rows.
     */
    private void addChapters(ArrayList<ChapterContent> chapters, String term, ArrayList<String> titles) {
        if (chapters == null) return;
        for (ChapterContent chapter : chapters) {
            add(chapter, chapter.Title, term, titles);
            addPages(chapter.Pages, term, titles);
        }
    }

    /**
     * Walks the page tree depth first, a page and then its subpages; a page without available
     * content is not listed, but its subpages still are.
     */
    private void addPages(ArrayList<PageContent> pages, String term, ArrayList<String> titles) {
        if (pages == null) return;
        for (PageContent page : pages) {
            if (page.isContentAvailable()) add(page, page.Title, term, titles);
            addPages(page.Pages, term, titles);
        }
    }

    private void addItems(ArrayList<ContentItem> items, String term, ArrayList<String> titles) {
        if (items == null) return;
        for (ContentItem item : items) add(item, item.Title, term, titles);
    }

    // Titles may hold HTML markup; the plain text is matched and shown.
    private void add(Object row, String title, String term, ArrayList<String> titles) {
        // A row with no title is added to neither list, so results and titles stay in step.
        if (title == null) return;
        // For example, "<b>Methotrexate</b> dosing" becomes "Methotrexate dosing", which matches
        // the term "trex".
        String text = Html.fromHtml(title).toString().trim();
        if (text.toLowerCase(Locale.getDefault()).contains(term)) {
            results.add(row);
            titles.add(text);
        }
    }

    @Override
    public void onClick(View v) {
        // The index of the matching button becomes the option; a view not in OPTION_IDS does
        // nothing.
        for (int i = 0; i < OPTION_IDS.length; i++) {
            if (OPTION_IDS[i] == v.getId()) selectOption(i, true);
        }
    }

    // A row opens its item.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the host activity to be HomeActivity.
        HomeActivity activity = (HomeActivity) getActivity();
        // position indexes results directly, because the adapter was built from titles filled in
        // the same order.
        Object row = results.get(position);
        if (row instanceof ChapterContent) {
            activity.showChapter(((ChapterContent) row).Id);
        } else if (row instanceof PageContent) {
            // Pages open by Id and ShareUrl with false as the last flag; EmbedsTextView passes
            // true there for table links.
            activity.showPageByGuid(((PageContent) row).Id, ((PageContent) row).ShareUrl, false);
        } else {
            ContentItem item = (ContentItem) row;
            // ContentItem rows come from the guideline, drug or calculator sets; option picks how
            // each is opened, with guidelines passing their ItemUrl and calculators their Title.
            switch (option) {
                case OPTION_GUIDELINES: activity.showGuideline(item.Id, item.ItemUrl); break;
                case OPTION_DRUGS: activity.showGuidContent(item.Id, null); break;
                case OPTION_CALCULATORS: activity.showContentItemDetail(item.Id, item.Title, false, true); break;
            }
        }
    }
}
