package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.Drug;
import com.zenvelin.inpractice.fragments.CaptiveBrowserFragment;
import com.zenvelin.inpractice.fragments.DrugFragment;
import com.zenvelin.inpractice.fragments.GraphicFragment;
import com.zenvelin.inpractice.fragments.GuidelineFragment;
import com.zenvelin.inpractice.fragments.PageFragment;
import com.zenvelin.inpractice.fragments.Resources;
import com.zenvelin.inpractice.fragments.SpecialtiesFragment;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guideline, drug monograph, graphic and content item screens, and embedded links. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    /**
     * The activity reached through login in setUp; every helper reads its top fragment.
     */
    HomeActivity home;
    /**
     * The local server's base URL; every expected link is built from it.
     */
    String base;

    @Before
    public void setUp() throws Exception {
        Host.start();
        home = Host.home();
        base = Host.server.getBaseUrl();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** Taps the list row showing item, then the rows or links named by path. */
    void open(int list, Object item, String... path) throws Exception {
        // The home list sits on the activity itself, while every other list belongs to the top
        // fragment's view.
        ListView rows = list == R.id.contentList ? home.findViewById(list) : Host.top(home).getView().findViewById(list);
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by equals, so item can be a Resources value or a row's String.
            if (rows.getItemAtPosition(i).equals(item)) {
                // The loop has no break, so every equal row is clicked.
                rows.performItemClick(null, i, i);
            }
        }
        // One pump lets the click's fragment change and any started service run before the named
        // texts are tapped.
        Host.pump();
        for (String row : path) {
            // Each Host.tap settles 300 ms, so the next row has time to appear.
            Host.tap(home, row);
        }
    }

    /** Waits for the screen of that type with its loading cover gone. */
    View screen(Class<?> type) throws Exception {
        // A screen counts as ready only when the top fragment has the type, has a view, and its
        // loadingLayout is no longer shown.
        Host.await(() -> type.isInstance(Host.top(home)) && Host.top(home).getView() != null && !Host.top(home).getView().findViewById(R.id.loadingLayout).isShown());
        return Host.top(home).getView();
    }

    /** A tap on the link to url in the page's body. */
    void link(String url) throws Exception {
        TextView body = screen(PageFragment.class).findViewById(R.id.bodyView);
        // Scans every URL span in the body text and clicks those whose URL matches exactly; a URL
        // that is missing taps nothing, and the pump still runs.
        for (URLSpan span : ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class)) {
            if (span.getURL().equals(url)) {
                span.onClick(body);
            }
        }
        Host.pump();
    }

    WebView web(int id) {
        return Host.top(home).getView().findViewById(id);
    }

    String html(int id) {
        // The HTML last given to loadDataWithBaseURL, which is how EmbedsWebView.setHTMLData fills
        // the title, caption and body views.
        return shadowOf(web(id)).getLastLoadDataWithBaseURL().data;
    }

    void overview() throws Exception {
        // The path runs through specialty, section, chapter and page in the tree.
        open(R.id.contentList, Resources.Specialties, "Rheumatology", "Inflammatory Arthritis", "Rheumatoid Arthritis", "Overview");
    }

    @Test
    public void guidelineOpensFromTheTreeWithItsPdfLinkAndUp() throws Exception {
        open(R.id.contentList, Resources.Guidelines, "Rheumatoid Arthritis", "Management of Rheumatoid Arthritis");
        screen(GuidelineFragment.class);
        // Host.texts brackets each shown text and adds a space, which is why the summary keeps its
        // two trailing newlines inside its brackets.
        assertEquals("[Management of Rheumatoid Arthritis] [Source: Society for Inflammatory Joint Disease] [Published: Sep 1, 2023] "
                + "[Recommendations on starting DMARDs, treating to target and tapering in sustained remission.\n\n] "
                + "[View PDF] [Visit website] [All guidelines] ", Host.texts(home));
        Host.tap(home, "View PDF");
        // The PDF opens in the app's own web view at base + "pdf/ra-guideline.pdf".
        Host.await(() -> (base + "pdf/ra-guideline.pdf").equals(Host.url(home)));
        home.onBackPressed();
        screen(GuidelineFragment.class);
        Host.tap(home, "Visit website");
        // The website is handed to another app as an ACTION_VIEW intent and is not loaded in
        // place.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(base + "rheumatology/ra-guideline", intent.getDataString());
        Host.tap(home, "All guidelines");
        Host.await(() -> Host.top(home) instanceof SpecialtiesFragment && Host.top(home).getView() != null);
        // The tree stays open at the guideline.
        Host.settle(300);
        assertEquals("[Rheumatology] [Rheumatoid Arthritis] [Management of Rheumatoid Arthritis] ", Host.texts(home));
    }

    @Test
    public void drugSectionsToggleAndRowsOpenTheirPages() throws Exception {
        open(R.id.contentList, Resources.DrugReference);
        open(R.id.resultsList, "Methotrexate");
        screen(DrugFragment.class);
        // Sections start collapsed, so only their headers follow the drug name.
        assertTrue(Host.texts(home), Host.texts(home).startsWith("[Methotrexate] [Brand names] [Classifications] [Indications] [Dosage] [Formulations] [Warnings]"));
        Host.tap(home, "Dosage");
        assertTrue(Host.texts(home), Host.texts(home).contains("[Dosage] [RA: 7.5"));
        Host.tap(home, "Warnings");
        // Opening Warnings closes Dosage, so one section is open at a time.
        assertFalse(Host.texts(home), Host.texts(home).contains("[RA: 7.5"));
        assertTrue(Host.texts(home), Host.texts(home).contains("[Warnings] [Check blood count"));
        Host.tap(home, "Warnings");
        // A second tap on Warnings closes it, and the next header follows right after.
        assertTrue(Host.texts(home), Host.texts(home).contains("[Warnings] [Side effects]"));

        Host.tap(home, "Drug interactions");
        // An interaction row shows its risk in parentheses after the name.
        assertTrue(Host.texts(home), Host.texts(home).contains("[Drug interactions] [Proton pump inhibitors] [Trimethoprim-sulfamethoxazole (Major)] [Drug-disease"));
        Host.tap(home, "Trimethoprim-sulfamethoxazole (Major)");
        // An interaction opens the drug's page, with the interaction's Id and Title in the query.
        Host.await(() -> (base + "drugs/methotrexate?Id=mtx-tmp-smx&Title=Trimethoprim-sulfamethoxazole").equals(Host.url(home)));
        home.onBackPressed();
        screen(DrugFragment.class);
        Host.tap(home, "Patient education");
        Host.tap(home, "Taking methotrexate safely");
        Host.await(() -> (base + "rheumatology/methotrexate-education").equals(Host.url(home)));
        home.onBackPressed();
        screen(DrugFragment.class);
        Host.tap(home, "Images");
        assertTrue(Host.texts(home), Host.texts(home).contains("[Images] [Injection: 25 mg/mL prefilled syringe] [Tablet: 2.5 mg tablet] [References]"));
        Host.tap(home, "Injection: 25 mg/mL prefilled syringe");
        // An image opens its graphic with a view query naming the image.
        Host.await(() -> (base + "img/graphic1.png?view=syringe").equals(Host.url(home)));
    }

    @Test
    public void drugRowsNameTheRiskAndEachImageOnce() throws Exception {
        open(R.id.contentList, Resources.DrugReference);
        open(R.id.resultsList, "Methotrexate");
        screen(DrugFragment.class);
        // an edition where one risk is blank and a duplicate image carries another name
        Drug drug = (Drug) AppPrefs.getObject(home, "methotrexate");
        drug.DrugInteraction.get(0).Risk = "";
        drug.Images.get(2).Name = "Tablet, second copy";
        drug.Images.get(0).Name = "Zeta tablet";
        AppPrefs.saveObject(home, "methotrexate", drug);
        // Going back and reopening makes the drug screen read the edited object again.
        home.onBackPressed();
        open(R.id.resultsList, "Methotrexate");
        screen(DrugFragment.class);
        Host.tap(home, "Drug interactions");
        assertTrue(Host.texts(home), Host.texts(home).contains("[Drug interactions] [Proton pump inhibitors] [Trimethoprim-sulfamethoxazole] [Drug-disease"));
        Host.tap(home, "Images");
        // The renamed copy has no row, so the tablet image shows once, under its entry at index 0,
        // "Zeta tablet".
        assertTrue(Host.texts(home), Host.texts(home).contains("[Images] [Injection: 25 mg/mL prefilled syringe] [Zeta tablet: 2.5 mg tablet] [References]"));
    }

    @Test
    public void graphicShowsItsImageTitleAndCaption() throws Exception {
        overview();
        link("inpractice://figure/hand-radiograph");
        View view = screen(GraphicFragment.class);
        // Title and caption are web views too, so their HTML is compared, not view text.
        assertEquals("Erosive Rheumatoid Arthritis", html(R.id.titleText));
        assertEquals("Marginal erosions and joint-space narrowing at the MCP joints.", html(R.id.captionText));
        // The image arrives after the screen is ready, so its drawable is awaited.
        Host.await(() -> ((ImageView) view.findViewById(R.id.imageView)).getDrawable() != null);
    }

    @Test
    public void contentItemShowsInlineHtmlWhoseDisclaimerLinkOpensOutside() throws Exception {
        open(R.id.contentList, Resources.DecisionTools);
        open(R.id.resultsList, "DAS28-ESR");
        screen(CaptiveBrowserFragment.class);
        assertEquals("<b>DAS28-ESR</b>", html(R.id.titleText));
        assertTrue(html(R.id.webView), html(R.id.webView).startsWith("<p>DAS28-ESR = 0.56&times;"));
        WebView web = web(R.id.webView);
        // A disclaimer link under base + "pages/" is handled by starting an outside viewer for
        // base + "medcalcdisclaimer", with "pages/" removed.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "pages/medcalcdisclaimer"));
        assertEquals(base + "medcalcdisclaimer", shadowOf(home).getNextStartedActivity().getDataString());
        // any other link stays blocked
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/"));
        // The blocked link starts no activity at all.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void embeddedLinksOpenTheirItems() throws Exception {
        overview();
        link("inpractice://table/ra-disease-activity");
        Host.await(() -> Host.texts(home).contains("[Disease Activity Thresholds]"));
        // A table link opens a second page screen on top of the first, so back returns to the
        // overview.
        assertEquals(2, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PageFragment).count());
        home.onBackPressed();
        link("inpractice://drug/methotrexate");
        assertTrue(screen(DrugFragment.class) != null && Host.texts(home).startsWith("[Methotrexate]"));
        home.onBackPressed();
        link("inpractice://guideline/ra-guideline");
        assertTrue(screen(GuidelineFragment.class) != null && Host.texts(home).startsWith("[Management of Rheumatoid Arthritis]"));
        home.onBackPressed();
        // a page link loads in the page screen itself
        int depth = home.getSupportFragmentManager().getBackStackEntryCount();
        link("inpractice://page/ra-treat-to-target");
        Host.await(() -> Host.texts(home).contains("[Treat to Target]"));
        // The depth is unchanged because the page loads into the screen already shown.
        assertEquals(depth, home.getSupportFragmentManager().getBackStackEntryCount());

        // an insight is its hosted page; an item citing PubMed shows the PubMed page
        link("inpractice://content/ra-expert-insight");
        screen(CaptiveBrowserFragment.class);
        // Without a PubMed id, the insight loads its hosted page, base +
        // "rheumatology/ra-expert-insight".
        assertEquals(base + "rheumatology/ra-expert-insight", Host.url(home));
        home.onBackPressed();
        ContentItem insight = (ContentItem) AppPrefs.getObject(home, "ra-expert-insight");
        // Setting a PubMed id in the cached item makes the same link open the PubMed page for that
        // id.
        insight.PubMedId = "31563345";
        AppPrefs.saveObject(home, "ra-expert-insight", insight);
        link("inpractice://content/ra-expert-insight");
        screen(CaptiveBrowserFragment.class);
        assertEquals("https://pubmed.ncbi.nlm.nih.gov/31563345", Host.url(home));

        // a web page with embeds: My Folder's drug link
        home.findViewById(R.id.myFolderLayout).performClick();
        // Only the prefix is compared, since the folder URL carries the user's id as a query.
        Host.await(() -> Host.url(home) != null && Host.url(home).startsWith(base + "pages/my-folder"));
        WebView web = web(R.id.webView);
        // The client returns true because openEmbed handles the inpractice link, and that call
        // opens the drug screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "inpractice://drug/hydroxychloroquine"));
        assertTrue(screen(DrugFragment.class) != null && Host.texts(home).startsWith("[Hydroxychloroquine]"));
    }
}
