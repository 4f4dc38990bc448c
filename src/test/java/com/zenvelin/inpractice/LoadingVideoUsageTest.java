/*
 * Tests for the header loading overlay, the video screen, and the recording and upload of content
 * views. Holding the Host.server monitor keeps its answers waiting, which lets a test observe a
 * load in progress and then release it. A base URL that nothing answers on makes loads and uploads
 * fail. Uploads are read back from the server by user name, and lastPayload returns the newest
 * payload as its raw JSON string.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.VideoActivity;
import com.zenvelin.inpractice.fragments.PageFragment;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Header loading indicator, video screen, usage tracking and the usage file rules. */
@RunWith(RobolectricTestRunner.class)
public class LoadingVideoUsageTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void headerShowsALoadUntilItEndsOrIsCancelled() throws Exception {
        HomeActivity home = Host.home();
        // This is the header's own overlay. It is separate from the page's overlay, which is
        // checked after the cancel.
        View loading = home.findViewById(R.id.headerLayout).findViewById(R.id.loadingLayout);
        openToc(home);
        // The stand-in answers nothing while the test holds it.
        synchronized (Host.server) {
            Host.tap(home, "Overview");
            // Inside the lock, the overlay appears and stays. After release, the next await waits
            // for it to clear.
            Host.await(loading::isShown);
        }
        Host.await(() -> !loading.isShown());
        Host.await(() -> Host.texts(Host.top(home).getView()).contains("[Overview of Rheumatoid Arthritis]"));

        synchronized (Host.server) {
            Host.tap(home, "Treat to Target");
            Host.await(loading::isShown);
            // Clicking the overlay asks whether to stop the load, and the positive button
            // confirms.
            loading.performClick();
            assertEquals("Stop loading this content?", Host.dialogMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The overlay hides on cancel even though the server is still held.
            Host.await(() -> !loading.isShown());
        }
        // The load ends (its item is kept) but its result is dropped: the page stays on its loading screen.
        Host.await(() -> AppPrefs.getObject(home, "ra-treat-to-target") != null);
        // The pause gives a dropped result time to arrive, so the page's overlay is not found
        // showing only because the check ran early.
        Host.settle(300);
        assertTrue(Host.top(home).getView().findViewById(R.id.loadingLayout).isShown());

        // A load that fails ends too.
        setBaseUrl("http://127.0.0.1:1/");
        Host.tap(home, "Evidence Ratings");
        // A failed load shows an error dialog and also ends the header overlay, so both are
        // awaited together.
        Host.await(() -> Host.dialogMessage() != null && !loading.isShown());
    }

    @Test
    public void videoLinkInAPagePlaysItsVideoAndTheOverlayGoesWhenItIsReady() throws Exception {
        HomeActivity home = Host.home();
        for (String row : new String[] {"Specialties", "Rheumatology", "Musculoskeletal Examination", "The 28-Joint Count"}) {
            Host.tap(home, row);
        }
        // The test waits for both the page fragment on top and the link text, because the page
        // content arrives asynchronously.
        Host.await(() -> Host.top(home) instanceof PageFragment && Host.texts(home).contains("Video: the 28-joint count"));
        TextView body = Host.top(home).getView().findViewById(R.id.bodyView);
        for (URLSpan link : ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class)) {
            // Only spans using the video scheme are clicked, because clicking other links could
            // start other activities.
            if (link.getURL().startsWith("inpractice://video/")) {
                link.onClick(body);
            }
        }
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent is used to build a real VideoActivity, so the test can check what
        // that activity does with it.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoView));
        assertEquals(Host.server.getBaseUrl() + "media/joint-count.mp4", player.getVideoURIString());
        // The video starts at once; it does not wait for preparation.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        View overlay = video.findViewById(R.id.loadingLayout);
        assertTrue(overlay.isShown());
        // Calling onPrepared with a null player is enough for the listener to hide the overlay.
        player.getOnPreparedListener().onPrepared(null);
        assertFalse(overlay.isShown());
    }

    @Test
    public void viewsAreRecordedUploadedAndThenDeleted() throws Exception {
        HomeActivity home = Host.home();
        openToc(home);
        Host.tap(home, "Overview");
        Host.tap(home, "DrugReference");
        Host.tap(home, "Methotrexate");
        Host.click(home, R.id.myFolderLayout);
        // Host.loaded waits for the page, and the page load waits for the upload, so the payload
        // is present by the next line.
        Host.loaded(home);
        // Each view is recorded as a JSON object with a Type and an Id, and both page views and
        // drug views are recorded.
        assertTrue(lastPayload().contains("{\"Type\":\"Page\",\"Id\":\"ra-overview\""));
        assertTrue(lastPayload().contains("{\"Type\":\"Drug\",\"Id\":\"methotrexate\""));
        // The uploaded set is gone: the next upload sends only the new current set, empty.
        int uploads = Host.server.getUploads("drlindqvist").size();
        Host.click(home, R.id.myCMELayout);
        Host.loaded(home);
        assertEquals(uploads + 1, Host.server.getUploads("drlindqvist").size());
        // The payload is an empty JSON array: it holds only the views recorded since the last
        // upload.
        assertEquals("[]", lastPayload());
    }

    @Test
    public void aFailedUploadKeepsItsViewsForTheNextOne() throws Exception {
        HomeActivity home = Host.home();
        openToc(home);
        Host.tap(home, "Overview");
        setBaseUrl("http://127.0.0.1:1/");
        Host.click(home, R.id.myFolderLayout);
        // The upload fails against the unreachable base URL and shows this error dialog.
        Host.await(() -> Host.dialogMessage() != null);
        assertEquals("There was a problem updating the content. Please try again.", Host.dialogMessage());
        setBaseUrl(Host.server.getBaseUrl());
        Host.click(home, R.id.myCMELayout);
        Host.loaded(home);
        // The view recorded before the failed upload is sent with the next successful one.
        assertTrue(lastPayload().contains("\"Id\":\"ra-overview\""));
    }

    private static void setBaseUrl(String url) {
        // The preference is written on the application context. commit writes synchronously, so
        // the next request already sees the new base URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("base_url", url).commit();
    }

    private static String lastPayload() {
        List<com.google.gson.JsonObject> uploads = Host.server.getUploads("drlindqvist");
        // The last upload is the newest one. Its Payload field is itself a JSON string and is
        // returned as is. The call throws if nothing has been uploaded.
        return uploads.get(uploads.size() - 1).get("Payload").getAsString();
    }

    private static void openToc(HomeActivity home) throws Exception {
        // These four rows walk from the home list to the rheumatoid arthritis table of contents,
        // leaving the chapter rows ready to tap.
        for (String row : new String[] {"Specialties", "Rheumatology", "Inflammatory Arthritis", "Rheumatoid Arthritis"}) {
            Host.tap(home, row);
        }
    }
}
