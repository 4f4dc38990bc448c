/*
 * Checks what the launcher's splash leads to: with no stored session, the login form; after a full
 * earlier login, the home screen; after a server restart that forgets the session, an error dialog
 * and then an exit prompt. Every test starts Host before it runs and stops it afterwards.
 * loggedInBefore leaves a stored session and content behind, and the later tests build a second
 * LoginActivity on top of that state.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.LoginActivity;
import com.zenvelin.inpractice.fragments.LoginFragment;
import com.zenvelin.inpractice.fragments.SplashFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher's splash, then the login form, the home screen or the start error. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /**
     * Returns the fragment currently in the container, whose type the tests use to tell splash,
     * login form and EULA apart.
     */
    static Fragment shown(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** A login through the form that reached the home screen, so a session and content are stored. */
    private static void loggedInBefore() throws Exception {
        // The login answer carries only the entitlements granted so far, so the grant has to come
        // before the login.
        Host.server.grantEntitlements("drlindqvist", "rheumatology");
        LoginActivity first = Host.launch();
        Host.logIn(first, "drlindqvist", "synovium24");
        Host.acceptEula(first);
        // The first activity finishing marks the hand-off to home, so the session and content are
        // stored before the next launch.
        Host.await(first::isFinishing);
    }

    @Test
    public void withoutSessionTheLoginFormReplacesTheSplash() throws Exception {
        LoginActivity activity = Host.launch();
        assertTrue(shown(activity) instanceof LoginFragment);
        // Finding the forgot-password text shows that the form is laid out, not just attached.
        assertTrue(Host.texts(activity.findViewById(R.id.fragmentContainer)).contains("[" + activity.getString(R.string.forgot_pass) + "]"));
    }

    @Test
    public void storedSessionAndContentOpenHomeAfterTheSplash() throws Exception {
        loggedInBefore();
        LoginActivity activity;
        // the stand-in answers the splash's verify request only once this block ends
        synchronized (Host.server) {
            activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Without the lock, the verify reply could replace the splash before these asserts
            // run.
            assertTrue(shown(activity) instanceof SplashFragment);
            assertTrue(Host.texts(activity.getWindow().getDecorView()).contains("[" + activity.getString(R.string.app_name) + "]"));
        }
        Host.await(activity::isFinishing);
        // Robolectric records started intents, so the next one names the screen the splash opened.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLoadShowsTheErrorThenTheExitPrompt() throws Exception {
        loggedInBefore();
        // a new server process: the stored session is no longer known there
        Host.stop();
        Host.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The stored session is unknown to the new server, so loading fails and an error dialog
        // appears.
        Host.await(() -> Host.dialogMessage() != null);
        assertEquals(activity.getString(R.string.error_bad_start_body), Host.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // pump runs the work that the click posts, so the next dialog is up before it is read.
        Host.pump();
        assertEquals(activity.getString(R.string.exit_prompt), Host.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.pump();
        assertTrue(activity.isFinishing());
        // The splash is still on top when the activity finishes, which shows the failure never
        // fell back to the login form.
        assertTrue(shown(activity) instanceof SplashFragment);
    }
}
