/*
 * Tests for the header search field: submitting a term, suggestions from saved terms, results for
 * each search option, and what a blank term or missing saved terms do. results() waits, checks
 * that a search fragment is on top, and joins the texts of the results list and the empty-state
 * text. One string therefore covers both outcomes, for example "[No results] " when nothing
 * matches.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.fragments.GuidelineFragment;
import com.zenvelin.inpractice.fragments.HomeFragment;
import com.zenvelin.inpractice.fragments.SearchFragment;


import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    private static String results(HomeActivity home) throws Exception {
        Host.settle(300);
        Fragment search = Host.top(home);
        assertTrue(search instanceof SearchFragment);
        // The list's texts come first, then the empty text, so an empty search gives only the
        // empty-state text.
        return Host.texts(search.getView().findViewById(R.id.resultsList)) + Host.texts(search.getView().findViewById(R.id.emptyText));
    }

    @Test
    public void headerSearchSuggestsSavedTermsAndShowsResultsByOption() throws Exception {
        HomeActivity home = Host.home();
        AutoCompleteTextView field = home.findViewById(R.id.searchEdit);
        assertFalse(field.isShown());
        // The search field is hidden until the search button is clicked.
        home.findViewById(R.id.searchLayout).performClick();
        assertTrue(field.isShown());
        field.setText("gout");
        // Enter submits the term, and the field hides again once the results show.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("[Gout] [Acute Gout] ", results(home));
        assertFalse(field.isShown());
        assertEquals("Search", ((TextView) home.findViewById(R.id.headerTitleText)).getText().toString());

        home.findViewById(R.id.searchLayout).performClick();
        field.setText("rheu");
        // Suggestions are filtered asynchronously, so the test waits until the adapter holds
        // exactly the one saved term matching the prefix.
        Host.await(() -> field.getAdapter().getCount() == 1);
        // Robolectric's windows report themselves GONE, so the filter cannot open the list itself.
        field.showDropDown();
        ListView suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        assertEquals(1, suggestions.getCount());
        assertEquals("rheumatoid arthritis", suggestions.getItemAtPosition(0));
        // Clicking the suggestion searches it at once, without pressing Enter.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        assertEquals("[Rheumatoid Arthritis] ", results(home));

        // The drugs option has no match for this term, while the guidelines option has one.
        Host.top(home).getView().findViewById(R.id.drugsOption).performClick();
        assertEquals("[No results] ", results(home));
        Host.top(home).getView().findViewById(R.id.guidelinesOption).performClick();
        assertEquals("[Management of Rheumatoid Arthritis] ", results(home));
        ((ListView) Host.top(home).getView().findViewById(R.id.resultsList)).performItemClick(null, 0, 0);
        // The click opens the guideline asynchronously, so the test waits before checking what is
        // on top.
        Host.settle(300);
        assertTrue(Host.top(home) instanceof GuidelineFragment);
    }

    @Test
    public void blankTermAndMissingSearchTermsOpenNoResults() throws Exception {
        HomeActivity home = Host.home();
        AutoCompleteTextView field = home.findViewById(R.id.searchEdit);
        home.findViewById(R.id.searchLayout).performClick();
        field.setText("   ");
        // A whitespace-only term opens no search: home stays on top and the field hides.
        home.findViewById(R.id.searchGraphicLayout).performClick();
        assertTrue(Host.top(home) instanceof HomeFragment);
        assertFalse(field.isShown());

        // With no saved search terms, clicking search shows an error dialog instead of opening the
        // field.
        AppPrefs.saveSearchTerms(home, new String[0]);
        home.findViewById(R.id.searchLayout).performClick();
        assertEquals(home.getString(R.string.error_search_body), Host.dialogMessage());
        assertFalse(field.isShown());
    }
}
