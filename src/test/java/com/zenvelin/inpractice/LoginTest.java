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
import com.zenvelin.inpractice.fragments.AboutFragment;
import com.zenvelin.inpractice.fragments.CaptiveBrowserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2 and 3: logging in, its error dialogs, and the login screen's links. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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

    /** Logs in and returns the dialog's message once the loading overlay is gone. */
    private String logInAndWait(String userName, String password) throws Exception {
        Host.logIn(activity, userName, password);
        View loading = activity.findViewById(R.id.loadingLayout);
        assertEquals(View.VISIBLE, loading.getVisibility());
        Host.await(() -> Host.dialogMessage() != null);
        assertEquals(View.GONE, loading.getVisibility());
        String message = Host.dialogMessage();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    @Test
    public void entitledLoginOpensHome() throws Exception {
        Host.server.grantEntitlements("drlindqvist", "vasculitis");
        Host.logIn(activity, "drlindqvist", "synovium24");
        Host.await(activity::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithoutEntitlementsShowsTheAlert() throws Exception {
        assertEquals(activity.getString(R.string.no_entitlements), logInAndWait("fellow", "tophus"));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void refusedLoginsAndServerErrorShowTheirDialogs() throws Exception {
        String refused = activity.getString(R.string.login_error);
        assertEquals(refused, logInAndWait("drlindqvist", "synovium25"));
        assertEquals(refused, logInAndWait("", ""));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("base_url", Host.server.getBaseUrl() + "gone/").commit();
        assertEquals(activity.getString(R.string.error_bad_start_body), logInAndWait("drlindqvist", "synovium24"));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void linksOpenTheirPages() throws Exception {
        activity.findViewById(R.id.forgotPasswordText).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Host.server.getBaseUrl() + "pages/forgot-password", intent.getDataString());
        activity.findViewById(R.id.notRegisteredText).performClick();
        assertEquals("http://www.medsite.example/Member/My-Subscriptions.aspx", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.aboutText).performClick();
        Host.await(() -> StartTest.shown(activity) instanceof AboutFragment
                && ((ListView) activity.findViewById(R.id.listView)).getAdapter() != null);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        Host.await(() -> StartTest.shown(activity) instanceof CaptiveBrowserFragment);
        Host.settle(100);
        String page = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Maya Lindqvist, MD (editor)"));
    }
}
