/*
 * Exercises the home screen (greeting, news and sections list, rotating sponsor panels), the
 * navigation pane and its shortcuts, the recently viewed rows, and the tablet layout. The helpers
 * read rows the way the adapter renders them, tap a row by its text and let the app settle, and
 * draw frames so the drawer animation can finish. Each test logs in fresh through Host.home
 * against a server started in setUp.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.fragments.*;

import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /**
     * Returns null for a hidden view, so a hidden header reads differently from an empty one.
     */
    private static String text(android.app.Activity activity, int id) {
        View v = activity.findViewById(id);
        return v.isShown() ? ((TextView) v).getText().toString() : null;
    }

    /** The texts of all the list's rows, as the user scrolls through them. */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            rows.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append('|');
        }
        return rows.toString();
    }

    /**
     * Matches the rendered row text, not the item, then clicks that row and settles 300 ms;
     * without a match the test fails.
     */
    private static void tapRow(ListView list, String label) throws Exception {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row).getText().toString().equals(label)) {
                list.performItemClick(row, i, i);
                Host.settle(300);
                return;
            }
        }
        fail("no row " + label);
    }

    /** Frames drawn as the screen draws them, so that the drawer slides. */
    private static void draw(HomeActivity home) throws Exception {
        // Draws 30 frames onto a 320 by 480 bitmap with a pump after each, which is what moves the
        // drawer's animation on until it stops.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            home.getWindow().getDecorView().draw(canvas);
            Host.pump();
        }
    }

    private static String loadedUrl(Fragment page) {
        // getLastLoadedUrl records loadUrl calls, not HTML loaded with a base URL.
        return shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void homeShowsNameNewsRotatingSponsorsAndOpensItsPages() throws Exception {
        HomeActivity home = Host.home();
        assertEquals("Welcome, Maya Lindqvist", text(home, R.id.userText));
        ListView list = home.findViewById(R.id.contentList);
        // Ten rows: four news items, then six fixed sections.
        Host.await(() -> list.getCount() == 10);
        assertEquals("Updated treat-to-target recommendations|Ultrasound first in suspected giant cell arteritis|"
                + "New algorithm for acute gout flares|Disease activity thresholds revised|Specialties|Decision tools|"
                + "Drug reference|Guidelines|PubMed|Clinical trials|", rows(list));

        // The sixth panel repeats the first, so the loop also proves the rotation wraps around
        // after five.
        String[] panels = {"In partnership with the Rheumatology Nurses Network",
                "Made possible by a grant from the Joint Health Education Fund",
                "Endorsed by the Society of Rheumatology Educators", "Arthritis Education Foundation",
                "Musculoskeletal Learning Trust", "In partnership with the Rheumatology Nurses Network"};
        View ads = home.findViewById(R.id.adLayout);
        Host.await(() -> Host.texts(ads).contains(panels[0]));
        for (String panel : panels) {
            assertTrue(panel, Host.texts(ads).contains(panel));
            // Moves the main looper's clock on by three seconds, after which the next panel is
            // expected.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }

        tapRow(list, "New algorithm for acute gout flares");
        Host.await(() -> Host.texts(home).contains("[Acute Gout]"));
        home.onBackPressed();
        tapRow((ListView) home.findViewById(R.id.contentList), "Drug reference");
        // The drug search lists both drugs before any query is typed.
        assertEquals("[Hydroxychloroquine] [Methotrexate] ", Host.texts(Host.top(home).getView().findViewById(R.id.resultsList)));
        home.onBackPressed();
        tapRow((ListView) home.findViewById(R.id.contentList), "Specialties");
        assertTrue(Host.top(home) instanceof TocFragment);
        home.onBackPressed();
        Host.click(home, R.id.getMostLayout);
        assertEquals(Host.server.getBaseUrl() + "pages/get-most", loadedUrl(Host.top(home)));
    }

    @Test
    public void navigationPaneOpensItsScreens() throws Exception {
        HomeActivity home = Host.home();
        View pane = home.findViewById(R.id.navigation_fragment);
        home.findViewById(R.id.headerLayout).findViewById(R.id.menuImage).performClick();
        // Without drawn frames the drawer would not finish opening, and isDrawerOpen would stay
        // false.
        draw(home);
        assertTrue(home.isDrawerOpen());
        pane.findViewById(R.id.infoImage).performClick();
        Host.settle(300);
        Fragment info = Host.top(home);
        Host.await(() -> Host.texts(info.getView()).contains("[About This App] [Editorial Board]"));
        draw(home);
        // Opening a screen from the pane closes the drawer again.
        assertFalse(home.isDrawerOpen());
        pane.findViewById(R.id.myFolderLayout).performClick();
        Host.settle(300);
        Fragment folder = Host.top(home);
        assertEquals("My Folder", text(home, R.id.headerTitleText));
        Host.await(() -> loadedUrl(folder) != null);
        // The folder's URL carries the logged-in user's id as UserId.
        assertEquals(Host.server.getBaseUrl() + "pages/my-folder?UserId=u-1001", loadedUrl(folder));
        pane.findViewById(R.id.myCMELayout).performClick();
        Host.settle(300);
        assertTrue(Host.top(home) instanceof ContentFragment);
        assertEquals("My CME", text(home, R.id.headerTitleText));
        pane.findViewById(R.id.settingsLayout).performClick();
        Host.settle(300);
        assertEquals("[Help] [Information] ", Host.texts(Host.top(home).getView()));
        tapRow((ListView) pane.findViewById(R.id.navList), "Clinical trials");
        assertEquals("https://clinicaltrials.gov/", loadedUrl(Host.top(home)));
        pane.findViewById(R.id.homeImage).performClick();
        Host.settle(300);
        // The home button pops the whole back stack, leaving the home fragment on top.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(Host.top(home) instanceof HomeFragment);
        assertEquals("InPractice Rheumatology", text(home, R.id.headerTitleText));
    }

    @Test
    public void recentlyViewedRowsReopenPagesAndDrugs() throws Exception {
        HomeActivity home = Host.home();
        ListView nav = home.findViewById(R.id.navigation_fragment).findViewById(R.id.navList);
        tapRow(nav, "Drug reference");
        Fragment search = Host.top(home);
        tapRow((ListView) search.getView().findViewById(R.id.resultsList), "Methotrexate");
        // A viewed drug goes to the top of the recently viewed rows, under its name alone.
        Host.await(() -> rows(nav).startsWith("Methotrexate|"));
        home.onBackPressed();
        search.getView().findViewById(R.id.contentOption).performClick();
        tapRow((ListView) search.getView().findViewById(R.id.resultsList), "The 28-Joint Count");
        Host.await(() -> nav.getCount() == 8);
        // A viewed page is listed as its chapter, a dash and its title, above the drug viewed
        // before it.
        assertTrue(rows(nav).startsWith("Musculoskeletal Examination - The 28-Joint Count|Methotrexate|Specialties|"));
        tapRow(nav, "Methotrexate");
        assertTrue(Host.top(home) instanceof DrugFragment);
        // The drug screen gets its id through this argument key.
        assertEquals("methotrexate", Host.top(home).getArguments().getString("inpractice.String.GUID"));
        tapRow(nav, "Musculoskeletal Examination - The 28-Joint Count");
        assertTrue(Host.top(home) instanceof PageFragment);
        // The page screen's footer holds the page id it shows.
        assertEquals("joint-exam", ((PageFragment) Host.top(home)).getFooter());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletShowsThePaneBesideItsScreens() throws Exception {
        HomeActivity home = Host.home();
        View pane = home.findViewById(R.id.navigation_fragment);
        View toc = home.findViewById(R.id.tocFrame);
        View menu = home.findViewById(R.id.headerLayout).findViewById(R.id.menuImage);
        // The wide landscape layout has no drawer, so the pane and the contents frame sit side by
        // side and the menu button is hidden.
        assertNull(home.findViewById(R.id.drawerLayout));
        assertTrue(pane.isShown() && toc.isShown() && !menu.isShown());
        pane.findViewById(R.id.myFolderLayout).performClick();
        Host.settle(300);
        // Opening a screen from the pane hides the pane and brings the menu button back.
        assertTrue(!pane.isShown() && toc.isShown() && menu.isShown());
        menu.performClick();
        // The menu shows the pane in place of the contents frame, and the pane's own menu button
        // swaps them back.
        assertTrue(pane.isShown() && !toc.isShown());
        pane.findViewById(R.id.menuImage).performClick();
        assertTrue(!pane.isShown() && toc.isShown());
    }
}
