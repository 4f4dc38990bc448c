/*
 * Covers the table of contents in HomeActivity and the PageFragment it opens: which rows expand or
 * fold, page content and neighbours, links out, and the refresh offered for a stale cached page.
 * setUp reaches the home screen through Host; open enters the tree from the Specialties row and
 * taps rows by text. page waits for a loaded page, while shown and badge return a view's text only
 * when it is visible. Host.texts, the screen's texts in brackets, serves both as the checked value
 * and as the assertion message.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.fragments.PageFragment;
import com.zenvelin.inpractice.fragments.Resources;
import com.zenvelin.inpractice.fragments.TocFragment;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The table of contents tree and the page it opens. */
@RunWith(RobolectricTestRunner.class)
public class TocPageTest {
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Host.start();
        home = Host.home();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** The Specialties row of the home screen's resources, then the rows of the tree. */
    void open(String... path) throws Exception {
        ListView list = home.findViewById(R.id.contentList);
        for (int i = 0; i < list.getCount(); i++) {
            // The Specialties row is found by identity, not position, so the test does not depend
            // on the list's order.
            if (list.getItemAtPosition(i) == Resources.Specialties) {
                list.performItemClick(null, i, i);
            }
        }
        // pump lets the tree fragment appear before its rows are tapped by text.
        Host.pump();
        for (String row : path) {
            Host.tap(home, row);
        }
    }

    View page() throws Exception {
        // The page fragment can be on top before its content arrives, so both the type and the
        // shown content layout are required.
        Host.await(() -> Host.top(home) instanceof PageFragment && Host.top(home).getView().findViewById(R.id.contentLayout).isShown());
        return Host.top(home).getView();
    }

    String shown(int id) {
        View view = Host.top(home).getView().findViewById(id);
        // Null for a hidden view lets the asserts tell a hidden field from an empty one.
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    String badge() {
        View badge = home.findViewById(R.id.cmeLayout);
        return badge.isShown() ? ((TextView) badge.findViewById(R.id.cmeText)).getText().toString() : null;
    }

    @Test
    public void tableOfContentsOpensAPageAndScrollsBackToIt() throws Exception {
        open("Vasculitis");
        assertTrue(Host.texts(home), Host.texts(home).contains("[Rheumatology] [Endorsed by the Society of Rheumatology Educators] [Vasculitis] "
                + "[Supported by the Vascular Inflammation Research Trust] [Large-Vessel Vasculitis]"));
        // one specialty open at a time
        Host.tap(home, "Rheumatology");
        assertTrue(Host.texts(home), Host.texts(home).endsWith("[Inflammatory Arthritis] [Crystal Arthropathies] [Musculoskeletal Examination] [Vasculitis] "
                + "[Supported by the Vascular Inflammation Research Trust] "));
        Host.tap(home, "Inflammatory Arthritis");
        Host.tap(home, "Rheumatoid Arthritis");
        assertTrue(Host.texts(home), Host.texts(home).contains("[Rheumatoid Arthritis] [Overview] [Disease Activity Thresholds] [Management] "
                + "[Treat to Target] [Evidence Ratings] [Crystal Arthropathies]"));
        // a page without content of its own folds its subpages instead of opening
        Host.tap(home, "Management");
        assertTrue(Host.texts(home), Host.texts(home).contains("[Management] [Crystal Arthropathies]"));
        // The tree is still on top, so tapping a row without content of its own opened no page.
        assertTrue(Host.top(home) instanceof TocFragment);
        // a chapter outside the sections opens its own pages, one chapter open at a time
        Host.tap(home, "Musculoskeletal Examination");
        assertTrue(Host.texts(home), Host.texts(home).endsWith("[Rheumatoid Arthritis] [Crystal Arthropathies] [Musculoskeletal Examination] [The 28-Joint Count] [Vasculitis] "
                + "[Supported by the Vascular Inflammation Research Trust] "));
        Host.tap(home, "Rheumatoid Arthritis");
        Host.tap(home, "Overview");
        page();
        assertEquals("Overview of Rheumatoid Arthritis", shown(R.id.titleText));

        // Contents opens the tree at the page's chapter, the page highlighted and scrolled to the top
        Host.tap(home, "Contents");
        Host.await(() -> Host.top(home) instanceof TocFragment && Host.find(Host.top(home).getView(), "Treat to Target") != null);
        ScrollView scroll = (ScrollView) Host.top(home).getView();
        TextView row = (TextView) Host.find(scroll, "Overview");
        // The current page's row is drawn orange.
        assertEquals(home.getResources().getColor(R.color.orange), row.getCurrentTextColor());
        int y = 0;
        // Adds each ancestor's top up to the scroll view to get the row's offset in the scrolled
        // content; for example, a row at 40 inside a layout at 200 gives 240.
        for (View view = row; view != scroll; view = (View) view.getParent()) {
            y += view.getTop();
        }
        int top = y;
        // A positive offset keeps the check from passing on a view that never scrolled.
        assertTrue(top > 0);
        Host.await(() -> {
            // computeScroll advances the scroll animation on each poll, so scrollY can reach the
            // target.
            scroll.computeScroll();
            return scroll.getScrollY() == top;
        });
    }

    @Test
    public void pageShowsItsContentNeighboursAndLinks() throws Exception {
        String base = Host.server.getBaseUrl();
        open("Rheumatology", "Inflammatory Arthritis", "Rheumatoid Arthritis", "Overview");
        page();
        assertTrue(Host.texts(home), Host.texts(home).startsWith("[Rheumatoid Arthritis: Overview] [Authors: Maya Lindqvist, MD, Tomas Reyes, MD, PhD] "
                + "[Last reviewed: Apr 15, 2024] [Overview of Rheumatoid Arthritis] [Symmetric inflammatory polyarthritis"));
        // The badge and the what's-new line appear only after later replies, so the test waits for
        // them.
        Host.await(() -> "CME".equals(badge()) && shown(R.id.whatsNewText) != null);
        // The first page of the chapter has no Previous.
        assertEquals(null, shown(R.id.previousLayout));

        Host.tap(home, "What's new in this chapter");
        Host.await(() -> Host.texts(home).contains("revised]"));
        // The whole screen is now just the two what's-new items.
        assertEquals("[Updated treat-to-target recommendations] [Disease activity thresholds revised] ", Host.texts(home));
        home.onBackPressed();
        { java.lang.reflect.Field f = PageFragment.class.getDeclaredField("pageItem"); f.setAccessible(true); System.out.println("DEBUG0 " + f.get(Host.top(home))); }
        Host.tap(home, "More information");
        System.out.println("DEBUG " + Host.top(home) + " " + Host.url(home));
        // More information opens the chapter's page on the server.
        Host.await(() -> (base + "rheumatology/ra-chapter").equals(Host.url(home)));
        home.onBackPressed();

        // a table: web view with its rows, caption, no chapter line
        page();
        Host.tap(home, "Next");
        Host.await(() -> "Disease Activity Thresholds".equals(shown(R.id.titleText)));
        // A table page puts its rows into a web view as HTML data.
        assertTrue(shadowOf((WebView) Host.top(home).getView().findViewById(R.id.tableView)).getLastLoadDataWithBaseURL().data.contains("<td>DAS28-ESR</td>"));
        assertTrue(shown(R.id.captionText).startsWith("CDAI, clinical disease activity index"));
        assertEquals(null, shown(R.id.chapterText));
        assertEquals(null, shown(R.id.bodyView));

        // Management has no content of its own: Next goes on to its first subpage
        Host.tap(home, "Next");
        // Next skips Management, which has no content of its own, and lands on its first subpage
        // with a CE badge.
        Host.await(() -> "Treat to Target".equals(shown(R.id.titleText)) && "CE".equals(badge()));
        home.findViewById(R.id.cmeLayout).performClick();
        // Tapping the badge opens the CE page for the subpage's accreditation id.
        Host.await(() -> (base + "pages/ce?AccreditationId=ce-ra-205").equals(Host.url(home)));
        home.onBackPressed();

        // Previous shows the page seen before from the cache at once
        Host.tap(home, "Previous");
        // No wait here: the cached copy has to be shown at once.
        assertEquals("Disease Activity Thresholds", shown(R.id.titleText));
    }

    @Test
    public void staleCachedPageOffersTheNewerOne() throws Exception {
        open("Rheumatology", "Inflammatory Arthritis", "Rheumatoid Arthritis", "Overview");
        page();
        Host.await(() -> "CME".equals(badge()));
        // the copy kept from an older edition
        ContentItem older = (ContentItem) AppPrefs.getObject(home, "ra-overview");
        older.Title = "Rheumatoid Arthritis (2023)";
        // The older date makes the server's LastUpdatedDate newer, which the page should detect.
        older.LastUpdatedDate = "2023-01-01T00:00:00";
        AppPrefs.saveObject(home, "ra-overview", older);
        home.onBackPressed();
        // the server holds its replies until the page is up, so the details reply comes after it
        synchronized (Host.server) {
            Host.tap(home, "Overview");
            // With replies held, the title can only come from the cached copy.
            assertEquals("Rheumatoid Arthritis (2023)", shown(R.id.titleText));
        }
        // The refresh banner appears once the details reply shows that a newer copy exists.
        Host.await(() -> Host.top(home).getView().findViewById(R.id.refreshLayout).isShown());
        // More information, tapped while the newer copy is still on its way, leaves the page
        Host.tap(home, "More information");
        // The cached title stays after More information, so the newer copy did not replace the
        // page on its own.
        assertEquals("Rheumatoid Arthritis (2023)", shown(R.id.titleText));

        Host.tap(home, "Newer content is available. Tap to refresh.");
        Host.await(() -> "Overview of Rheumatoid Arthritis".equals(shown(R.id.titleText)));
        Host.settle(300);
        // The banner is hidden once the newer copy is on screen.
        assertFalse(Host.top(home).getView().findViewById(R.id.refreshLayout).isShown());
    }
}
