/*
 * Checks the bookmark star on a shown page, how BookmarkManager marks local changes and lets a
 * sync answer replace them, and what the share button sends. Every test logs in through Host
 * against a fresh local content server started in setUp and stopped in tearDown. showPage reaches
 * the same page through the header search, and starOf reads the star's drawable through
 * Robolectric's shadow. sharedText unpacks the chooser intent that the share button starts.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.BookmarkManager;
import com.zenvelin.inpractice.data.StartupManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkShareTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** The home screen, then the page "The 28-Joint Count" found with the header search. */
    private static HomeActivity showPage(HomeActivity home) throws Exception {
        // Opens the header search, types the query and runs it, then gives the results screen 300
        // ms of real time to appear before reading it.
        home.findViewById(R.id.searchLayout).performClick();
        ((TextView) home.findViewById(R.id.searchEdit)).setText("28-joint");
        home.findViewById(R.id.searchGraphicLayout).performClick();
        Host.settle(300);
        // The results screen is the last fragment the manager holds, the same rule as Host.top.
        List<Fragment> shown = home.getSupportFragmentManager().getFragments();
        ((ListView) shown.get(shown.size() - 1).getView().findViewById(R.id.resultsList)).performItemClick(null, 0, 0);
        // Allows a full second for the page to load before the star and share button are read.
        Host.settle(1000);
        return home;
    }

    private static int starOf(HomeActivity home) {
        // The star lives in the navigation pane, so it is looked up there; the visibility check
        // fails early if no page is shown.
        ImageView star = home.findViewById(R.id.navigation_fragment).findViewById(R.id.bookmarkImage);
        assertEquals(View.VISIBLE, star.getVisibility());
        // The shadow records which resource the drawable came from, so it can be compared with
        // R.drawable.star and R.drawable.star_empty.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void starTogglesTheShownPageAndSyncsReplaceTheBookmarks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Left from an earlier login; the server has none, and the login's sync replaces them.
        BookmarkManager.saveBookmarks(app, new ArrayList<>(Arrays.asList("gout-overview")));
        HomeActivity home = showPage(Host.home());
        // The login's sync has run by now and, with no bookmarks on the server, cleared the saved
        // one.
        assertFalse(BookmarkManager.isBookmarked("gout-overview"));
        assertEquals(R.drawable.star_empty, starOf(home));
        // Three taps go empty, full, empty, full, so the page ends up bookmarked and that change
        // is pending for the next sync.
        home.findViewById(R.id.bookmarkImage).performClick();
        assertEquals(R.drawable.star, starOf(home));
        home.findViewById(R.id.bookmarkImage).performClick();
        assertEquals(R.drawable.star_empty, starOf(home));
        home.findViewById(R.id.bookmarkImage).performClick();
        assertEquals(R.drawable.star, starOf(home));

        // Back in the app after the 20 minutes: its sync sends the bookmarks.
        Host.setStatic(StartupManager.class, "lastSyncTime", 0L);
        // Building a new home activity runs the startup sync again, since lastSyncTime was reset
        // to 0 just above.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Polls until the server holds exactly the shown page's id for this user, which proves the
        // sync sent the local list and not a merge with the old one.
        Host.await(() -> Host.server.getBookmarks("drlindqvist").equals(Arrays.asList("joint-exam")));
    }

    @Test
    public void toggleMarksTheChangeForTheNextSyncWhoseAnswerReplacesThem() {
        Application app = RuntimeEnvironment.getApplication();
        // Null means no change is waiting to be sent.
        assertNull(BookmarkManager.getChangedBookmarks());
        BookmarkManager.toggleBookmark(app, "a");
        BookmarkManager.toggleBookmark(app, "b");
        // Toggling "a" twice cancels out, so only "b" stays and the pending list is the whole
        // current set, ["b"].
        BookmarkManager.toggleBookmark(app, "a");
        assertFalse(BookmarkManager.isBookmarked("a"));
        assertTrue(BookmarkManager.isBookmarked("b"));
        assertEquals(Arrays.asList("b"), BookmarkManager.getChangedBookmarks());
        // Saving what a sync answered replaces the set ("b" is gone) and clears the pending change
        // back to null.
        BookmarkManager.saveBookmarks(app, new ArrayList<>(Arrays.asList("c")));
        assertFalse(BookmarkManager.isBookmarked("b"));
        assertTrue(BookmarkManager.isBookmarked("c"));
        assertNull(BookmarkManager.getChangedBookmarks());
        BookmarkManager.toggleBookmark(app, "c");
        // Removing the last bookmark leaves an empty list rather than null, so a change to no
        // bookmarks is still sent.
        assertEquals(new ArrayList<String>(), BookmarkManager.getChangedBookmarks());
    }

    @Test
    public void shareSendsTheShownPagesLinkOrTheGenericText() throws Exception {
        HomeActivity home = Host.home();
        // No item shown: the button is hidden, and its handler sends the generic text.
        assertEquals(View.GONE, home.findViewById(R.id.shareImage).getVisibility());
        // The handler runs even though the button is hidden, and with no item shown it falls back
        // to the generic message.
        home.findViewById(R.id.shareImage).performClick();
        assertEquals(home.getString(R.string.share_message_generic), sharedText(home));
        showPage(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.shareImage).getVisibility());
        home.findViewById(R.id.shareImage).performClick();
        // The link is the base URL, then "pages/share/", then the page's share path,
        // "rheumatology/joint-exam".
        assertEquals("I thought you would find this page useful: " + Host.server.getBaseUrl()
                + "pages/share/rheumatology/joint-exam", sharedText(home));
    }

    private static String sharedText(HomeActivity home) {
        // Each call consumes the next started activity, so two shares need two calls, in order.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }
}
