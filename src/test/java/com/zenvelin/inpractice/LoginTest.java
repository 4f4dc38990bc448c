/*
 * Tests for the login form: a first login and a repeat login, the dialogs for refused credentials
 * and server errors, and the form's links. setUp launches a fresh login screen after Host.start.
 * dialog() waits for an error dialog, checks that the loading overlay has already gone, and
 * dismisses the dialog so that the next login can be tried.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.LoginActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.fragments.AboutFragment;
import com.zenvelin.inpractice.fragments.CaptiveBrowserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging in, its error dialogs, and the login screen's links. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The first test replaces this activity with a relaunched one partway through.
     */
    LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Host.launch();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** The dialog's message once the loading overlay is gone; the dialog is dismissed. */
    private String dialog() throws Exception {
        // The test waits for a dialog first, then checks that the overlay was hidden by the time
        // the dialog showed.
        Host.await(() -> Host.dialogMessage() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
        String message = Host.dialogMessage();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    @Test
    public void eachLoginRunsItsOwnStartupToTheAlertOrHome() throws Exception {
        // A first login: the EULA, then a startup that ends at the alert, as there is no purchase.
        Host.logIn(activity, "nurse.reyes", "enthesis");
        // The first login is followed by the EULA, which must be accepted before startup
        // continues.
        Host.acceptEula(activity);
        assertEquals(activity.getString(R.string.no_entitlements), dialog());
        // The user leaves; a relaunch shows the form again. Within 20 minutes and with a purchase
        // granted since, the login runs its own startup, with its own tables of contents, and opens home.
        Host.launcher.pause().stop().destroy();
        activity = Host.launch();
        Host.server.grantEntitlements("nurse.reyes", "vasculitis");
        Host.logIn(activity, "nurse.reyes", "enthesis");
        // The login screen finishes itself once it has started home.
        Host.await(activity::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Vasculitis", ContentManager.getTableOfContentsList().get(0).Title);
        // The table of contents now holds only the one granted chapter, which shows this login ran
        // its own startup.
        assertEquals(1, ContentManager.getTableOfContentsList().size());
    }

    @Test
    public void refusedLoginAndServerErrorShowTheirDialogs() throws Exception {
        Host.logIn(activity, "drlindqvist", "synovium25");
        // The overlay is visible straight after submitting, before any dialog appears.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(activity.getString(R.string.login_error), dialog());
        // The base URL now points at a path the server does not serve, which makes startup fail
        // with its own dialog.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("base_url", Host.server.getBaseUrl() + "gone/").commit();
        Host.logIn(activity, "drlindqvist", "synovium24");
        assertEquals(activity.getString(R.string.error_bad_start_body), dialog());
        // After both errors, the login screen stays open.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void linksOpenTheirPages() throws Exception {
        activity.findViewById(R.id.forgotPasswordText).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Host.server.getBaseUrl() + "pages/forgot-password", intent.getDataString());
        activity.findViewById(R.id.notRegisteredText).performClick();
        // This link opens a fixed external page instead of a page under the server's base URL.
        assertEquals("http://www.medsite.example/Member/My-Subscriptions.aspx", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.aboutText).performClick();
        Host.await(() -> StartTest.shown(activity) instanceof AboutFragment
                && ((ListView) activity.findViewById(R.id.listView)).getAdapter() != null);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        // A null view is enough here, because the handler only needs the position.
        list.performItemClick(null, 1, 1);
        Host.await(() -> StartTest.shown(activity) instanceof CaptiveBrowserFragment);
        Host.settle(100);
        String page = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The page is also the assertion message, so a failure shows what was loaded.
        assertTrue(page, page.contains("Maya Lindqvist, MD (editor)"));
    }
}
