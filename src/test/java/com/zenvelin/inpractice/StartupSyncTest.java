/*
 * Exercises the startup sync that StartupManager runs, in two ways: through a real login via logIn
 * and home, and directly via sync, which starts the service and waits for its broadcast outcome.
 * Tests change the server's app data to steer the version check, the upgrade message or a failure,
 * and they read back the bookmarks and uploads the server received. The results list is shared
 * between the receiver and sync. Tests that call sync after a completed run first reset
 * StartupManager's static lastSyncTime, because a recent success makes the service skip the run.
 */
package com.zenvelin.inpractice;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.LoginActivity;
import com.zenvelin.inpractice.data.BookmarkManager;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.PlayerPianoManager;
import com.zenvelin.inpractice.data.StartupManager;
import com.zenvelin.inpractice.data.objects.Calculators;
import com.zenvelin.inpractice.data.objects.DrugReference;
import com.zenvelin.inpractice.fragments.EulaFragment;
import com.zenvelin.inpractice.stubs.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The startup sync after a login, the EULA screen, and the sync's rules. */
@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest {
    /**
     * These action names must match what StartupManager broadcasts, since the receiver in sync
     * only listens for them.
     */
    static final String SUCCESS = "inpractice.StartupManager.ACTION_SUCCESS";
    static final String OUTDATED = "inpractice.StartupManager.ACTION_APP_OUTDATED";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The receiver fills this list, and sync clears it before each run, so get(0) is the first
     * outcome of the latest run.
     */
    final List<String> results = new ArrayList<>();
    ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    private LoginActivity logIn() throws Exception {
        // Entitlements are granted before the login so that the login answer includes the product.
        server.grantEntitlements("drlindqvist", "rheumatology");
        LoginActivity activity = Host.launch();
        Host.logIn(activity, "drlindqvist", "synovium24");
        return activity;
    }

    /** A first login through the EULA to the home screen. */
    private void home() throws Exception {
        LoginActivity activity = logIn();
        Host.acceptEula(activity);
        reachesHome(activity);
    }

    private static void reachesHome(LoginActivity activity) throws Exception {
        Host.await(activity::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Waits until any dialog is up, then returns its message.
     */
    private static String dialog() throws Exception {
        Host.await(() -> Host.dialogMessage() != null);
        return Host.dialogMessage();
    }

    private static void tap(int button) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // pump lets the click's handlers run before the caller checks the result.
        Host.pump();
    }

    /** Starts the sync as HomeActivity does and returns its outcome (success, outdated or failure). */
    private String sync() throws Exception {
        // After the first call, the list always holds at least one outcome, so the receiver is
        // registered only once per test; a second registration would add each outcome twice.
        if (results.isEmpty()) {
            IntentFilter filter = new IntentFilter(SUCCESS);
            filter.addAction(OUTDATED);
            filter.addAction("inpractice.StartupManager.ACTION_FAILURE");
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    results.add(intent.getAction());
                }
            }, filter);
        }
        results.clear();
        app.startService(new Intent(app, StartupManager.class));
        Host.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void syncBringsTheUserDataBeforeHome() throws Exception {
        // The bookmark and the page view exist only on the device, so the asserts below show they
        // were sent to the server during the sync.
        BookmarkManager.toggleBookmark(app, "ra-overview");
        PlayerPianoManager.recordView(app, "methotrexate");
        home();
        assertEquals(Arrays.asList("ra-overview"), server.getBookmarks("drlindqvist"));
        assertTrue(BookmarkManager.isBookmarked("ra-overview"));
        // The first SubmitPlayer body's Payload must mention the recorded view.
        assertTrue(server.getUploads("drlindqvist").get(0).get("Payload").getAsString().contains("methotrexate"));
        assertTrue(Arrays.asList(AppPrefs.getSearchTerms(app)).contains("gout"));
        // Two drugs, the first calculator and the first contents title show the content download
        // ran before home.
        assertEquals(2, ContentManager.getDrugReference(app).Drugs.size());
        assertEquals("DAS28-ESR", ContentManager.getCalculators(app).Items.get(0).Title);
        assertEquals("Rheumatology", ContentManager.getTableOfContentsList().get(0).Title);
    }

    @Test
    public void outdatedAppIsToldSoAndExits() throws Exception {
        // The stored app data is read at request time, so the next MarketVersion answer reports
        // 1.0.1, which is newer than this app's 1.0.0.
        server.app().addProperty("AppVersion", "1.0.1");
        LoginActivity activity = logIn();
        assertEquals(activity.getString(R.string.application_old_version), dialog());
        tap(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // No next activity means the outdated path neither opened home nor showed the EULA.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void upgradeMessageThenTheSyncGoesOn() throws Exception {
        // With this flag set, the verify answer leads to the upgrade message from the same app
        // data, shown after the EULA.
        server.app().addProperty("InpBySpecialtyFlag", true);
        LoginActivity activity = logIn();
        Host.acceptEula(activity);
        assertEquals(server.app().get("UpgradeMessage").getAsString(), dialog());
        tap(BUTTON_POSITIVE);
        reachesHome(activity);
    }

    @Test
    public void failedSyncOffersExitAndRetry() throws Exception {
        server.app().add("AppVersion", new JsonObject()); // an answer the app cannot read
        LoginActivity activity = logIn();
        // Negative is the exit choice here; the activity finishes without opening home.
        assertEquals(activity.getString(R.string.network_error_required_update), dialog());
        tap(BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The second login meets the same failure; the version is made readable before tapping
        // retry, so the retried sync succeeds.
        activity = logIn();
        dialog();
        server.app().addProperty("AppVersion", "1.0.0");
        tap(BUTTON_POSITIVE);
        // The EULA still has to be accepted, because the first attempt exited before reaching it.
        Host.acceptEula(activity);
        reachesHome(activity);
    }

    @Test
    public void firstLoginShowsTheEulaAndAcceptingResumesIt() throws Exception {
        LoginActivity activity = logIn();
        Host.await(() -> StartTest.shown(activity) instanceof EulaFragment);
        // The EULA page is loaded from the server's own base URL.
        assertEquals(server.getBaseUrl() + "pages/eula", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        activity.findViewById(R.id.acceptButton).performClick();
        reachesHome(activity);
        // Accepting stores the server's EULA version, "1", as the accepted one.
        assertEquals("1", ContentManager.getAcceptedEulaVersion());
    }

    /**
     * Stores local drug and calculator copies with empty lists under their content ids, so the
     * sync compares these versions with the server's.
     */
    private void store(String drugVersion, String calculatorVersion) {
        DrugReference drugs = new DrugReference();
        drugs.Version = drugVersion;
        drugs.Drugs = new ArrayList<>();
        AppPrefs.saveObject(app, ContentManager.getDrugContentId(), drugs);
        Calculators calculators = new Calculators();
        calculators.Version = calculatorVersion;
        calculators.Items = new ArrayList<>();
        AppPrefs.saveObject(app, ContentManager.getCalculatorContentId(), calculators);
    }

    @Test
    public void contentStepsRunInOrderOnlyWhenOutOfDate() throws Exception {
        // stored: search terms, an old drug database, the current calculators
        AppPrefs.saveSearchTerms(app, new String[] {"kept"});
        // Drug version "1" counts as old and gets replaced with the server's two drugs; calculator
        // version "2" counts as current, so its empty list is kept.
        store("1", "2");
        home();
        assertArrayEquals(new String[] {"kept"}, AppPrefs.getSearchTerms(app));
        assertEquals(2, ContentManager.getDrugReference(app).Drugs.size());
        assertEquals(0, ContentManager.getCalculators(app).Items.size());

        // no search terms, the current drug database, old calculators
        AppPrefs.saveSearchTerms(app, new String[0]);
        // Now drug "3" counts as current and keeps its empty list, while calculators "1" are old
        // and are fetched with one item.
        store("3", "1");
        // Resets the time of the last success so the twenty-minute rule does not skip this run.
        Host.setStatic(StartupManager.class, "lastSyncTime", 0L);
        assertEquals(SUCCESS, sync());
        // Empty stored search terms are fetched again, so search becomes available.
        assertTrue(AppPrefs.isSearchAvailable(app));
        assertEquals(0, ContentManager.getDrugReference(app).Drugs.size());
        assertEquals(1, ContentManager.getCalculators(app).Items.size());
    }

    @Test
    public void appIsOutdatedWhenTheServersVersionIsNewer() throws Exception {
        // this app is 1.0.0; without a login every other run stops at the verification
        String[] outdated = {"2.0.0", "1.0.1"};
        String[] current = {"1.0.0", "0.9.9", "1.0"};
        for (String version : outdated) {
            server.app().addProperty("AppVersion", version);
            // The version is the assertion message, so a failure names the value that was not
            // judged newer.
            assertEquals(version, OUTDATED, sync());
        }
        for (String version : current) {
            server.app().addProperty("AppVersion", version);
            // A run that does not end outdated may still fail at the verification, so only "not
            // outdated" is asserted; "1.0" must not be read as newer than 1.0.0.
            assertTrue(version, !OUTDATED.equals(sync()));
        }
    }

    @Test
    public void noRerunWithinTwentyMinutesOfASuccess() throws Exception {
        home();
        server.app().addProperty("AppVersion", "2.1.1"); // a run now would end outdated
        // home() has just succeeded, so this call is skipped and reports success even though a run
        // would end outdated.
        assertEquals(SUCCESS, sync());
        Host.setStatic(StartupManager.class, "lastSyncTime", System.currentTimeMillis() - 19 * 60000);
        // Nineteen minutes is still inside the window, so the run is skipped again.
        assertEquals(SUCCESS, sync());
        Host.setStatic(StartupManager.class, "lastSyncTime", System.currentTimeMillis() - 21 * 60000);
        // At twenty-one minutes the run happens and stops at the version check, before the user
        // state.
        assertEquals(OUTDATED, sync());
        // only a run that reaches the user state counts
        assertEquals(OUTDATED, sync());
    }
}
