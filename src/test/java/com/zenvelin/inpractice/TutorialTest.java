/*
 * Tests the tutorial overlay in HomeActivity's navigation pane. Its step is stored under
 * "tutStep.pref", and each tap on the overlay moves to the next tip until the step passes the last
 * tip and the overlay hides. tip reads the visible tip text, or null when the overlay is hidden. A
 * new activity reads the stored step, and the tip bubbles restart the tutorial.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.*;

import android.view.View;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.activities.HomeActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    private static View pane(HomeActivity home) {
        return home.findViewById(R.id.navigation_fragment);
    }

    /** The tip the overlay shows (its pointed-at copies aside), or null when it is hidden. */
    private static String tip(HomeActivity home) {
        View overlay = pane(home).findViewById(R.id.tutorialLayout);
        // Null marks a hidden overlay, as opposed to a visible one with no text.
        if (overlay.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The first visible of the three text slots holds the tip.
        for (int id : new int[] {R.id.topTutorialText, R.id.bottom1TutorialText, R.id.bottom2TutorialText}) {
            android.widget.TextView text = overlay.findViewById(id);
            if (text.getVisibility() == View.VISIBLE) {
                return text.getText().toString();
            }
        }
        return "";
    }

    private static int step(HomeActivity home) {
        return AppPrefs.getInt(home, "tutStep.pref");
    }

    @Test
    public void tutorialStepsThroughItsTipsAndStaysFinished() throws Exception {
        HomeActivity home = Host.home();
        String[] tips = {"Tap the star to bookmark the page you are reading.",
                "Tap the information button to learn about the app.", "Tap My Folder to see the items you have saved.",
                "Tap Tips to see these tips again.", "Tap My CME to see your CME credits.",
                "Tap Settings to change your settings."};
        // The stored steps skip 2, so the second tip is stored as 3; the next test shows that step
        // 2 also leads to this tip.
        int[] stored = {1, 3, 4, 5, 6, 7};
        for (int i = 0; i < tips.length; i++) {
            assertEquals(tips[i], tip(home));
            assertEquals(stored[i], step(home));
            // The bookmark image stays visible while the tutorial runs and is gone once it ends.
            assertEquals(View.VISIBLE, pane(home).findViewById(R.id.bookmarkImage).getVisibility());
            pane(home).findViewById(R.id.tutorialLayout).performClick();
        }
        assertNull(tip(home));
        assertEquals(View.GONE, pane(home).findViewById(R.id.bookmarkImage).getVisibility());
        assertEquals(7, step(home));

        // The new activity reads stored step 7 and shows no tip.
        HomeActivity later = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.settle(300);
        assertNull(tip(later));
        assertEquals(7, step(later));
        // The tip bubbles set the step back to 1 and show the first tip again.
        pane(later).findViewById(R.id.tipBubblesLayout).performClick();
        assertEquals(tips[0], tip(later));
        assertEquals(1, step(later));
    }

    @Test
    public void stepRuleShowsInfoForTwoAndLeavesOtherStepsFinished() throws Exception {
        HomeActivity home = Host.home();
        View overlay = pane(home).findViewById(R.id.tutorialLayout);
        AppPrefs.putInt(home, "tutStep.pref", 2);
        overlay.performClick();
        assertEquals("Tap the information button to learn about the app.", tip(home));
        assertEquals(3, step(home));
        // Step 9 is past every tip, so the overlay hides and the stored value stays 9.
        AppPrefs.putInt(home, "tutStep.pref", 9);
        overlay.performClick();
        assertNull(tip(home));
        assertEquals(9, step(home));
    }
}
