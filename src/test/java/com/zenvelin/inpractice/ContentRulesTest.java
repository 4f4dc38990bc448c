/*
 * Walks the rheumatology table of contents with previous and next and checks the chapter and
 * section lookups that reading order depends on. setUp logs in so the content is synced, then
 * takes the table holding the overview page; step turns a lookup by id into the page id the walk
 * reaches.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.HeirarchyObject;
import com.zenvelin.inpractice.data.objects.TableOfContents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reading order that previous / next and the chapter lookups walk (the drug rows' rules are in ContentScreensTest). */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {
    /**
     * The table of contents that holds page "ra-overview", read after login.
     */
    TableOfContents toc;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Logging in syncs the content, which must happen before the table can be looked up.
        Host.home();
        toc = ContentManager.getTableOfContents("ra-overview");
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /**
     * Finds the node by id, takes one step forward or back, and returns that node's page id, or
     * null past either end.
     */
    String step(String id, boolean next) {
        HeirarchyObject from = toc.findGUID(id);
        HeirarchyObject to = next ? toc.getNextHeirarchy(from) : toc.getPreviousHeirarchy(from);
        return to == null ? null : to.pageId;
    }

    @Test
    public void previousAndNextWalkThePagesWithContentInReadingOrder() {
        // subpages depth-first; a page without content is passed over, also as a starting point
        assertEquals("ra-disease-activity", step("ra-overview", true));
        assertEquals("ra-treat-to-target", step("ra-disease-activity", true));
        assertEquals("ra-disease-activity", step("ra-treat-to-target", false));
        assertEquals("ra-treat-to-target", step("ra-management", true));
        // from one section's chapter to the next, then on to the chapters outside any section
        assertEquals("gout-overview", step("ra-evidence", true));
        assertEquals("ra-evidence", step("gout-overview", false));
        assertEquals("joint-exam", step("gout-overview", true));
        assertEquals("gout-overview", step("joint-exam", false));
        // a chapter's neighbours are pages too
        assertEquals("gout-overview", step("gout-chapter", true));
        assertEquals("ra-evidence", step("gout-chapter", false));
        // the ends, and nothing to walk from
        assertNull(step("ra-overview", false));
        assertNull(step("joint-exam", true));
        // A null starting node gives null rather than an exception.
        assertNull(toc.getNextHeirarchy(null));
        // Lookup matches "RA-OVERVIEW" against the lowercase id, and shareUrl is the specialty, a
        // slash and the page id.
        assertEquals("rheumatology/ra-disease-activity", toc.getNextHeirarchy(toc.findGUID("RA-OVERVIEW")).shareUrl);

        // getChapter climbs from a page to its chapter, and on a chapter it returns that chapter
        // itself.
        assertEquals("ra-chapter", toc.getChapter(toc.findGUID("ra-treat-to-target")).Id);
        assertEquals("exam-chapter", toc.getChapter(toc.findGUID("exam-chapter")).Id);
        assertEquals("crystal-section", toc.getSection(toc.findGUID("gout-overview")).Id);
        // The examination chapter sits outside any section, so there is no section to return.
        assertNull(toc.getSection(toc.findGUID("joint-exam")));
    }
}
