/*
 * Robolectric tests for the about list, the server's web pages, the what's new list, the settings
 * list and how the WebView handles links and the back key. Each test reaches its screen through
 * the Host helper, either as the login screen or the home screen, and taps rows by their visible
 * text. Results are read from Host.texts, Host.loaded and the shadows of the current WebView. The
 * private helpers wait for lists, badges or page titles before acting, because content arrives
 * from the server asynchronously. Host.start in setUp and Host.stop in tearDown bracket every
 * test, so each test begins with fresh server state.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.LoginActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Info pages, web pages, what's new and settings, and the web page rules. */
@RunWith(RobolectricTestRunner.class)
public class InfoWebPagesTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void aboutListIsLoadedOnceAndItsRowsOpenTheirItem() throws Exception {
        LoginActivity login = Host.launch();
        login.findViewById(R.id.aboutText).performClick();
        ListView list = aboutList(login);
        // The container's texts include the header row "Information" as well as the two list rows.
        // The home-screen check further down reads only the list view, so its string has no header
        // row.
        assertEquals("[Information] [About This App] [Editorial Board] ", Host.texts(login.findViewById(R.id.fragmentContainer)));
        // Position 1 is the second row, Editorial Board. aboutList waited for laid-out children,
        // so getChildAt(1) is not null here.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.settle(300);
        // The page is loaded as data with a base URL rather than as a URL, so the check searches
        // the data string and not the last loaded URL.
        assertTrue(shadowOf(Host.web(login)).getLastLoadDataWithBaseURL().data.contains("Maya Lindqvist, MD (editor)"));

        // Later the server is out of reach: the home screen's info button shows the kept list.
        HomeActivity home = Host.home();
        // With a base URL that nothing answers on, any new fetch would fail. The list still
        // appearing below shows that the list loaded earlier was kept and reused.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("base_url", "http://127.0.0.1:1/").commit();
        Host.click(home, R.id.infoImage);
        assertEquals("[About This App] [Editorial Board] ", Host.texts(aboutList(home)));
        assertEquals(View.GONE, home.findViewById(R.id.headerText).getVisibility());
    }

    @Test
    public void webPagesOpenAfterTheUsageUpload() throws Exception {
        HomeActivity home = Host.home();
        String base = Host.server.getBaseUrl();
        openPage(home);
        // claim returns the URL the badge loaded. The accreditation id is passed as a query
        // parameter, and the path differs between the CME and CE pages.
        assertEquals(base + "pages/cme?AccreditationId=cme-ra-101", claim(home, "CME"));
        // Tapping this row moves to another page whose badge reads CE. The same badge view
        // therefore carries both labels.
        Host.tap(home, "Treat to Target");
        assertEquals(base + "pages/ce?AccreditationId=ce-ra-205", claim(home, "CE"));

        // The upload count is recorded first, so the check after the page load compares against
        // exactly one more upload, whatever earlier steps sent.
        int uploads = Host.server.getUploads("drlindqvist").size();
        // The page waits for the usage upload, which waits while the test holds the stand-in.
        synchronized (Host.server) {
            Host.click(home, R.id.myFolderLayout);
            // While the lock is held, no URL has been loaded. This proves that the page load waits
            // for the upload to finish.
            assertNull(shadowOf(Host.web(home)).getLastLoadedUrl());
        }
        // Once the lock is released, the upload completes and the page loads with the user id
        // appended.
        assertEquals(base + "pages/my-folder?UserId=u-1001", Host.loaded(home));
        assertEquals(uploads + 1, Host.server.getUploads("drlindqvist").size());
        assertEquals("My Folder", title(home));
        Host.click(home, R.id.myCMELayout);
        assertEquals(base + "pages/my-cme?UserId=u-1001", Host.loaded(home));
        assertEquals("My CME", title(home));

        Host.click(home, R.id.homeImage);
        Host.tap(home, "Guidelines");
        Host.tap(home, "Rheumatoid Arthritis");
        Host.tap(home, "Management of Rheumatoid Arthritis");
        Host.tap(home, "View PDF");
        String pdf = Host.loaded(home);
        assertEquals(base + "pdf/ra-guideline.pdf", pdf);
        // This overlay belongs to the top fragment's view, not to the header.
        View overlay = Host.top(home).getView().findViewById(R.id.loadingLayout);
        assertTrue(overlay.isShown());
        // Passing progress 100 to the page's chrome client simulates a finished load, and the
        // overlay is expected to hide at that point.
        shadowOf(Host.web(home)).getWebChromeClient().onProgressChanged(Host.web(home), 100);
        assertFalse(overlay.isShown());
        // The web view hands the downloaded file over.
        shadowOf(Host.web(home)).getDownloadListener().onDownloadStart(pdf, "", "", "application/pdf", 0);
        // The download listener starts a viewer activity whose data is the file URL and whose type
        // is the MIME type it was given.
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(pdf, viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void whatsNewListsTheChapterNewsAndARowOpensItsPage() throws Exception {
        HomeActivity home = Host.home();
        openPage(home);
        Host.tap(home, "What's new in this chapter");
        assertEquals("What's New", title(home));
        // The list holds exactly these two headlines, in this order.
        assertEquals("[Updated treat-to-target recommendations] [Disease activity thresholds revised] ", Host.texts(Host.top(home).getView()));
        Host.tap(home, "Disease activity thresholds revised");
        // The opened item loads asynchronously, so the test polls until its title appears in the
        // top fragment.
        Host.await(() -> Host.texts(Host.top(home).getView()).contains("[Disease Activity Thresholds]"));
    }

    @Test
    public void settingsListOpensHelpAndInformation() throws Exception {
        HomeActivity home = Host.home();
        Host.click(home, R.id.settingsLayout);
        assertEquals("Settings", title(home));
        // The settings list has exactly two rows.
        assertEquals("[Help] [Information] ", Host.texts(Host.top(home).getView()));
        Host.tap(home, "Help");
        assertEquals(Host.server.getBaseUrl() + "pages/help", Host.loaded(home));
        assertEquals("Help", title(home));
        // Help replaced settings on top, so settings is opened again before Information is tapped.
        Host.click(home, R.id.settingsLayout);
        Host.tap(home, "Information");
        // Information shows the same about list that the login screen offers.
        assertEquals("[About This App] [Editorial Board] ", Host.texts(aboutList(home)));
        assertEquals("Information", title(home));
    }

    @Test
    public void linksToOtherHostsLeaveTheAppOnlyWhereThePageAllowsIt() throws Exception {
        HomeActivity home = Host.home();
        Host.tap(home, "PubMed");
        WebView web = Host.web(home);
        WebViewClient links = shadowOf(web).getWebViewClient();
        // Returning false leaves the link inside the WebView, so this host is allowed to load
        // within the page.
        assertFalse(links.shouldOverrideUrlLoading(web, "https://pubmed.ncbi.nlm.nih.gov/31415"));
        // Returning true means the app handled the link itself by starting an activity for the
        // other host. The next line checks that activity's data.
        assertTrue(links.shouldOverrideUrlLoading(web, "https://www.example.org/trial"));
        assertEquals("https://www.example.org/trial", shadowOf(home).getNextStartedActivity().getDataString());
        // Only one activity was started for that link.
        assertNull(shadowOf(home).getNextStartedActivity());

        Host.click(home, R.id.homeImage);
        Host.tap(home, "Get the most out of InPractice");
        web = Host.web(home);
        // On this page the same link stays in the WebView and nothing is launched, so the rule
        // depends on which page is open.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/trial"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backGoesBackInThePageHistoryWhereThePageHandlesTheKey() throws Exception {
        HomeActivity home = Host.home();
        Host.tap(home, "Get the most out of InPractice");
        WebView web = Host.web(home);
        // The key listener is read through reflection, because View offers no getter for it.
        View.OnKeyListener keys = keys(web);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // With no history to go back to, the listener returns false so that the back key falls
        // through to the activity.
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        // A link followed inside the page.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(Host.server.getBaseUrl() + "pages/help");
        // The key is consumed, and goBack is called exactly once.
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));

        Host.click(home, R.id.settingsLayout);
        Host.tap(home, "Help");
        // Null means the help page's WebView has no listener info or no key listener, so back is
        // left to the activity.
        assertNull(keys(Host.web(home)));
    }

    private static void openPage(HomeActivity home) throws Exception {
        // These five rows walk from the home list to the rheumatoid arthritis overview page.
        for (String row : new String[] {"Specialties", "Rheumatology", "Inflammatory Arthritis", "Rheumatoid Arthritis", "Overview"}) {
            Host.tap(home, row);
        }
        Host.await(() -> Host.texts(Host.top(home).getView()).contains("[Overview of Rheumatoid Arthritis]"));
    }

    /** Opens the page's CME / CE badge, then goes back to the page; returns the URL it loaded. */
    private static String claim(HomeActivity home, String label) throws Exception {
        View badge = home.findViewById(R.id.cmeLayout);
        // The badge is updated after the page loads, so the test waits until it is shown with the
        // expected label. onBackPressed afterwards returns to the page, so the next row tap can
        // find its rows.
        Host.await(() -> badge.isShown() && label.equals(((TextView) home.findViewById(R.id.cmeText)).getText().toString()));
        badge.performClick();
        String url = Host.loaded(home);
        assertEquals(label, title(home));
        home.onBackPressed();
        return url;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.headerTitleText)).getText().toString();
    }

    private static ListView aboutList(Activity activity) throws Exception {
        // The test waits until the list view exists and has at least one laid-out child, because
        // callers click rows by their child view.
        Host.await(() -> activity.findViewById(R.id.listView) != null && ((ListView) activity.findViewById(R.id.listView)).getChildCount() > 0);
        return activity.findViewById(R.id.listView);
    }

    private static View.OnKeyListener keys(View view) throws Exception {
        // mListenerInfo and its mOnKeyListener are private framework fields. If they are renamed,
        // getDeclaredField throws NoSuchFieldException. A view with no listeners at all has null
        // listener info, and null is returned in that case.
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(view);
        if (listeners == null) {
            return null;
        }
        Field key = listeners.getClass().getDeclaredField("mOnKeyListener");
        key.setAccessible(true);
        return (View.OnKeyListener) key.get(listeners);
    }
}
