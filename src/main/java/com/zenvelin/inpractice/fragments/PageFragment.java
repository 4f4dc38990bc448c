/*
 * Displays one content page, chosen by the page GUID in the fragment arguments, and lets the
 * reader step to neighbouring pages of the same table of contents. loadPage shows a loading state,
 * binds a cached copy at once and then asks the ContentManager service for the page details; with
 * no cached copy it asks the service for the content and binds it when the success broadcast
 * arrives. Two broadcast receivers carry the service replies; each is registered just before its
 * request and unregistered when a reply arrives, on every reload and in onDestroyView. When the
 * details say the shown copy is not current, a refresh banner appears and a newer copy is fetched
 * in the background. Binding also prefetches out-of-date neighbour pages and requests the
 * chapter's news, which toggles the What's New button.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.DialogUtils;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ContentType;
import com.zenvelin.inpractice.data.HeirarchyObject;
import com.zenvelin.inpractice.data.NetworkManager;
import com.zenvelin.inpractice.data.PlayerPianoManager;
import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.objects.ChapterContent;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.objects.TableOfContents;
import com.zenvelin.inpractice.data.requests.GetWhatsNewRequest;
import com.zenvelin.inpractice.data.requests.RequestBatch;
import com.zenvelin.inpractice.widgets.EmbedsTextView;
import com.zenvelin.inpractice.widgets.EmbedsWebView;

import org.apache.http.StatusLine;

import java.util.ArrayList;

public class PageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The bound page. It is null before the first load completes, after requestContent(true), and
     * while a stale page waits for its newer copy; getFooter, getHelpText and the moreInfoText tap
     * fall back when it is null.
     */
    ContentItem pageItem;
    /**
     * Latest What's New reply for the current chapter; reset to null on each bind and set only by
     * a successful ChapterWhatsNewCallback.
     */
    GetWhatsNewRequest.GetWhatsNewResponseObject whatsNewResponse;
    /**
     * CME label from the details reply, returned as the subtitle. showLoading and
     * requestContent(true) clear it, so it stays null until a details reply for the current load
     * arrives.
     */
    String cmeLabel;
    /**
     * Whether the details reply judged the shown copy current; a missing extra counts as current.
     * Reset to true on view creation and on a refresh tap with a newer copy ready.
     */
    boolean isCurrent;

    /**
     * Handles replies to requestPageDetails. A failure unregisters without checking the GUID; a
     * success is acted on only when its GUID matches the page argument, so a reply for another
     * page is ignored and the receiver stays registered.
     */
    private BroadcastReceiver detailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("inpractice.ContentManager.ACTION_DETAILS_FAILURE".equals(action)) {
                try {
                    // unregisterReceiver throws when the receiver is not registered; the empty
                    // catch swallows that and any other failure here, which makes repeated
                    // unregistering harmless.
                    getActivity().unregisterReceiver(this);
                } catch (Exception e) {
                }
            } else if ("inpractice.ContentManager.ACTION_DETAILS_SUCCESS".equals(action)) {
                if (getArguments().getString("inpractice.String.EXTRA_PAGE_GUID").equals(intent.getStringExtra("inpractice.String.EXTRA_GUID"))) {
                    try {
                        getActivity().unregisterReceiver(this);
                    } catch (Exception e) {
                    }

                    cmeLabel = intent.getStringExtra("inpractice.String.EXTRA_PAGE_CME_LABEL");
                    isCurrent = intent.getBooleanExtra("inpractice.Boolean.EXTRA_PAGE_IS_CURRENT", true);
                    // View work is posted to the UI thread and skipped once the view is gone, so a
                    // reply arriving after the view is destroyed updates nothing.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            View v = getView();
                            // The action buttons are refreshed now that cmeLabel is known: the
                            // subtitle is cmeLabel, the footer the page id and the help text the
                            // item URL.
                            if (v != null) {
                                ((HomeActivity)getActivity()).updateActionButtons(PageFragment.this.getSubtitle(), getFooter(), PageFragment.this.getHelpText());

                                // The details found the shown copy out of date. That copy stays on
                                // screen and the refresh banner appears; requestContent(false)
                                // fetches the newer copy but keeps cmeLabel.
                                if (!isCurrent) {
                                    v.findViewById(R.id.refreshLayout).setVisibility(View.VISIBLE);
                                    requestContent(false);
                                    // With pageItem null, a banner tap only shows the loading
                                    // state, and because the loading layout is then visible the
                                    // content reply binds the newer copy itself; if the reply came
                                    // first it has already set pageItem and the tap calls loadPage
                                    // instead.
                                    pageItem = null;
                                }
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Handles replies to requestContent and ignores those for other GUIDs. A failure shows an
     * error dialog with the exception text; a success stores the item, binds it only if the view
     * still exists and is in the loading state, then asks for the page details.
     */
    private BroadcastReceiver contentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getArguments().getString("inpractice.String.EXTRA_PAGE_GUID").equals(intent.getStringExtra("inpractice.String.EXTRA_GUID"))) {
                String action = intent.getAction();
                if ("inpractice.ContentManager.ACTION_CONTENT_FAILURE".equals(action)) {
                    try {
                        getActivity().unregisterReceiver(this);
                    } catch (Exception e) {
                    }

                    DialogUtils.showError(getActivity(), intent.getStringExtra("inpractice.String.EXTRA_EXCEPTION"), true);
                } else if ("inpractice.ContentManager.ACTION_CONTENT_SUCCESS".equals(action)) {
                    try {
                        getActivity().unregisterReceiver(this);
                    } catch (Exception e) {
                    }

                    final Activity activity = getActivity();
                    if (activity != null) {
                        // pageItem is set even when binding is skipped below, which is how a stale
                        // page's newer copy becomes available to the refresh banner.
                        pageItem = (ContentItem)intent.getSerializableExtra("inpractice.Serializable.EXTRA_CONTENT");

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                View v = getView();
                                // The loading-layout check keeps a background refresh from
                                // replacing the page the reader is looking at; a copy is bound
                                // only while the loading state is on screen.
                                if (v != null && v.findViewById(R.id.loadingLayout).getVisibility() == View.VISIBLE && pageItem != null) {
                                    bindContent(v);
                                    requestPageDetails();
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Listener for the chapter What's New request. Every outcome calls refreshWhatsNew, but only a
     * successful response replaces whatsNewResponse, so on any error it stays null from
     * bindContent and the button stays hidden.
     */
    class ChapterWhatsNewCallback implements ResponseListener {

        @Override
        public void onResponse(ResponseObject response) {
            if (response.Status.hasError()) {
                /* Ignore the error and just leave the button hidden */
                Log.d("Page Fragment", "Server error: " + response.Status.Code + " : " + response.Status.Description + " : " + response.Status.Message);
                refreshWhatsNew();
            } else {
                whatsNewResponse = (GetWhatsNewRequest.GetWhatsNewResponseObject)response;
                refreshWhatsNew();
            }
        }

        @Override
        public void onStatusError(StatusLine status) {
            /* Ignore the error and just leave the button hidden */
            refreshWhatsNew();
        }

        @Override
        public void onException(Exception e) {
            /* Ignore the error and just leave the button hidden */
            refreshWhatsNew();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, and every clickable part routes to onClick.
        View v = inflater.inflate(R.layout.page_fragment, null);
        v.findViewById(R.id.refreshLayout).setOnClickListener(this);
        v.findViewById(R.id.closeRefreshImage).setOnClickListener(this);
        v.findViewById(R.id.whatsNewText).setOnClickListener(this);
        v.findViewById(R.id.moreInfoText).setOnClickListener(this);
        v.findViewById(R.id.previousLayout).setOnClickListener(this);
        v.findViewById(R.id.upClickable).setOnClickListener(this);
        v.findViewById(R.id.nextLayout).setOnClickListener(this);

        // The page counts as current until a details reply says otherwise; loading starts at once
        // so the returned view already shows the loading state or the cached copy.
        isCurrent = true;
        loadPage(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean allowsBackNavigation() {
        return true;
    }

    /**
     * The title is the app name whatever page is shown.
     */
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * Restarts loading for the GUID in the arguments; onClick calls it after swapping that GUID to
     * move between pages. A null view falls back to getView(), and with no view at all nothing
     * happens.
     */
    public void loadPage(View v) {
        if (v == null) {
            v = getView();
        }

        if (v != null) {
            // Receivers still waiting for the previous load are dropped first, so the requests
            // below never register a receiver that is already registered.
            try {
                getActivity().unregisterReceiver(detailsReceiver);
            } catch (Exception e) {
            }

            try {
                getActivity().unregisterReceiver(contentReceiver);
            } catch (Exception e) {
            }

            showLoading(v);

            /* Lookup this page in the cache */
            pageItem = (ContentItem) AppPrefs.loadCachedItem(getActivity(), getArguments().getString("inpractice.String.EXTRA_PAGE_GUID"));
            if (pageItem != null) {
                /* We have a page but it was cached so we still need to check to see if it has changed */
                bindContent(v);
                requestPageDetails();
            } else {
                requestContent(true);
            }
        }
    }

    /**
     * Puts the view in the loading state: content hidden but still laid out, scroll reset to the
     * top, banner removed, and the CME label cleared so the subtitle is null until the next
     * details reply.
     */
    private void showLoading(View v) {
        v.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
        v.findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
        ((ScrollView)v.findViewById(R.id.contentScroll)).scrollTo(0, 0);
        v.findViewById(R.id.refreshLayout).setVisibility(View.GONE);
        cmeLabel = null;
    }

    /**
     * The receiver is registered before the service starts, so a fast reply is not missed. This
     * runs after every bind of a newly loaded copy.
     */
    final void requestPageDetails() {
        getActivity().registerReceiver(detailsReceiver, ContentManager.getDetailsFilter());

        Intent intent = new Intent(getActivity(), ContentManager.class);
        intent.setAction("inpractice.ContentManager.ACTION_PAGE_DETAILS");
        intent.putExtra("inpractice.String.EXTRA_GUID", getArguments().getString("inpractice.String.EXTRA_PAGE_GUID"));
        getActivity().startService(intent);
    }

    /**
     * Asks the service for the page content. flush true clears pageItem and cmeLabel for a fresh
     * load; false keeps both for a background refresh of a stale page.
     */
    private void requestContent(boolean flush) {
        if(flush) {
            pageItem = null;
            cmeLabel = null;
        }

        getActivity().registerReceiver(contentReceiver, ContentManager.getContentFilter());
        Intent intent = new Intent(getActivity(), ContentManager.class);
        intent.setAction("inpractice.ContentManager.ACTION_UPDATE_CONTENT");
        intent.putExtra("inpractice.String.EXTRA_GUID", getArguments().getString("inpractice.String.EXTRA_PAGE_GUID"));
        getActivity().startService(intent);
    }

    /**
     * Sets table mode the same way bindContent does: on only for Table, off for every other type;
     * nothing changes while pageItem is null.
     */
    @Override
    public void updateActionBar() {
        if(pageItem != null) {
            switch(pageItem.getType()) {
                case Table:
                    AppPrefs.setTableMode(getActivity(), true);
                    break;
                case EvidenceRating:
                    AppPrefs.setTableMode(getActivity(), false);
                    break;
                default:
                    AppPrefs.setTableMode(getActivity(), false);
                    break;
            }
        }
    }

    /**
     * Fills every part of the view from pageItem, which must be non-null; each caller checks this
     * first. Besides the page itself it sets the navigation buttons, prefetches neighbours,
     * records the page with the activity and starts the chapter's news request.
     */
    private void bindContent(View v) {
        if (v != null) {
            Log.d("GUID Log", "" + pageItem.Id);

            // Table shows only the caption; EvidenceRating hides chapter, author, review and
            // caption; every other type shows chapter, author and review and hides the caption.
            switch(pageItem.getType()) {
                case Table:
                    AppPrefs.setTableMode(getActivity(), true);

                    v.findViewById(R.id.chapterText).setVisibility(View.GONE);
                    v.findViewById(R.id.authorLayout).setVisibility(View.GONE);
                    v.findViewById(R.id.reviewLayout).setVisibility(View.GONE);

                    v.findViewById(R.id.captionText).setVisibility(View.VISIBLE);

                    break;

                case EvidenceRating:
                    AppPrefs.setTableMode(getActivity(), false);

                    v.findViewById(R.id.chapterText).setVisibility(View.GONE);
                    v.findViewById(R.id.authorLayout).setVisibility(View.GONE);
                    v.findViewById(R.id.reviewLayout).setVisibility(View.GONE);

                    v.findViewById(R.id.captionText).setVisibility(View.GONE);

                    break;

                default:
                    AppPrefs.setTableMode(getActivity(), false);

                    v.findViewById(R.id.chapterText).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.authorLayout).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.reviewLayout).setVisibility(View.VISIBLE);

                    v.findViewById(R.id.captionText).setVisibility(View.GONE);
                    break;
            }

            // The page GUID itself finds the table of contents and this page's entry in it; with
            // no table, the chapter and both neighbours stay null and the navigation below is
            // hidden.
            String parentGUID = getArguments().getString("inpractice.String.EXTRA_PAGE_GUID");
            TableOfContents book = ContentManager.getTableOfContents(parentGUID);

            ChapterContent parentHeirarchy = null;
            HeirarchyObject heirarchy = null, previousHeirarchy = null, nextHeirarchy = null;
            if (book != null) {
                heirarchy = book.findGUID(parentGUID);
                parentHeirarchy = book.getChapter(heirarchy);
                previousHeirarchy = book.getPreviousHeirarchy(heirarchy);
                nextHeirarchy = book.getNextHeirarchy(heirarchy);

                // A neighbour is queued when it is not cached or when the table's LastUpdatedDate
                // is later than the cached copy's, e.g. a table timestamp of 200 against a cached
                // 150 queues it, while equal timestamps do not.
                ArrayList<String> updateGUIDs = new ArrayList<String>();

                if (previousHeirarchy != null) {
                    ContentItem item = (ContentItem)AppPrefs.loadCachedItem(getActivity(), previousHeirarchy.pageId);
                    if (item == null || AppPrefs.toTimestamp(previousHeirarchy.LastUpdatedDate) > AppPrefs.toTimestamp(item.LastUpdatedDate)) updateGUIDs.add(previousHeirarchy.pageId);
                }

                if (nextHeirarchy != null) {
                    ContentItem item = (ContentItem)AppPrefs.loadCachedItem(getActivity(), nextHeirarchy.pageId);
                    if (item == null || AppPrefs.toTimestamp(nextHeirarchy.LastUpdatedDate) > AppPrefs.toTimestamp(item.LastUpdatedDate)) updateGUIDs.add(nextHeirarchy.pageId);
                }

                // All queued neighbours go in one batch keyed by the page GUID; no request is sent
                // when both are fresh or absent.
                if (updateGUIDs.size() > 0) {
                    ArrayList<RequestBatch> batches = new ArrayList<RequestBatch>(1);
                    batches.add(new RequestBatch(parentGUID, updateGUIDs));

                    Intent intent = new Intent(getActivity(), ContentManager.class);
                    intent.setAction("inpractice.ContentManager.ACTION_UPDATE_BATCH_CONTENT");
                    intent.putExtra("inpractice.RequestBatchArray.EXTRA_BATCH_LIST", batches);
                    getActivity().startService(intent);
                }
            }

            // Evidence ratings are not stored. The stored title joins chapter and page titles,
            // e.g. chapter Gout and page Diagnosis give "Gout - Diagnosis"; without a chapter it
            // is the page title alone.
            if (pageItem.getType() != ContentType.EvidenceRating) ((HomeActivity)getActivity()).storeContentAndRefresh(parentGUID, parentHeirarchy == null ? pageItem.Title : parentHeirarchy.Title + " - " + pageItem.Title, pageItem.ItemUrl, false);

            // Only Page items are tracked.
            if (pageItem.getType() == ContentType.Page) PlayerPianoManager.trackPage(getActivity(), parentGUID);

            ((TextView)v.findViewById(R.id.chapterText)).setText(pageItem.ChapterPageTitle == null ? pageItem.Title : Html.fromHtml(pageItem.ChapterPageTitle));

            // Author names are joined with ", ", e.g. [A, B] gives "A, B"; with no chapter or no
            // authors the formatted string is still shown with an empty name list.
            String authors = "";
            if (parentHeirarchy != null && parentHeirarchy.Authors != null) {
                for (String name : parentHeirarchy.Authors) {
                    if (authors.length() > 0) authors = authors + ", ";
                    authors = authors + name;
                }
            }

            String authorString = String.format(getString(R.string.author), authors);
            ((TextView)v.findViewById(R.id.authorText)).setText(authorString);

            // Without a chapter the review text is empty rather than a formatted date.
            String reviewText = "";
            if (parentHeirarchy != null) reviewText = String.format(getString(R.string.last_reviewed), AppPrefs.formatDate(parentHeirarchy.LastReviewed));

            ((TextView)v.findViewById(R.id.reviewedText)).setText(reviewText);

            ((EmbedsTextView)v.findViewById(R.id.titleText)).setHTMLData(pageItem.Title);

            // The summary and its separator appear only for a non-null, non-empty summary.
            if (pageItem.Summary != null && pageItem.Summary.length() != 0) {
                EmbedsTextView summary = (EmbedsTextView)v.findViewById(R.id.summaryView);
                summary.setHTMLData(pageItem.Summary);
                summary.setVisibility(View.VISIBLE);
                v.findViewById(R.id.summarySeperator).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.summaryView).setVisibility(View.GONE);
                v.findViewById(R.id.summarySeperator).setVisibility(View.GONE);
            }

            EmbedsTextView body = (EmbedsTextView)v.findViewById(R.id.bodyView);
            EmbedsWebView table = (EmbedsWebView)v.findViewById(R.id.tableView);
            // Tables render in the web view with zoom controls and a fixed stylesheet placed
            // before the content; other types use the text view, and whichever view is unused is
            // hidden.
            if (pageItem.getType() == ContentType.Table) {
                table.getSettings().setBuiltInZoomControls(true);

                table.setHTMLData("<html><head><style type=\"text/css\">table td { border-bottom:solid 1px #ccc; }table th { background-color:transparent;border-bottom:solid 1px #f15c22; }.ccotable th {background-color:#D9E2FA;border: 1px solid #86888a;padding:2px 4px 3px 4px;-webkit-border-top-left-radius:5px;-webkit-border-top-right-radius:5px;-moz-border-radius-topleft: 5px;-moz-border-radius-topright: 5px;border-top-left-radius:5px;border-top-right-radius:5px;}.ccotable td, .textbookContent th { border:solid 1px #aaa; }</style>" + pageItem.Content + "</head>");
                table.setVisibility(View.VISIBLE);
                body.setVisibility(View.GONE);
            } else {
                body.setHTMLData(pageItem.Content);
                body.setVisibility(View.VISIBLE);
                table.setVisibility(View.GONE);
            }

            // Up needs this page's entry; previous and next also need that neighbour, matching
            // what onClick looks up.
            if (heirarchy == null) {
                v.findViewById(R.id.upClickable).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.upClickable).setVisibility(View.VISIBLE);
            }

            if (heirarchy == null || previousHeirarchy == null) {
                v.findViewById(R.id.previousLayout).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.previousLayout).setVisibility(View.VISIBLE);
            }

            if (heirarchy == null || nextHeirarchy == null) {
                v.findViewById(R.id.nextLayout).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.nextLayout).setVisibility(View.VISIBLE);
            }

            TextView caption = (TextView)v.findViewById(R.id.captionText);
            AppPrefs.bindText(caption, pageItem.Caption);

            // Content is revealed only after everything is set; hiding the loading layout also
            // stops contentReceiver from binding a later copy over this one.
            v.findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.loadingLayout).setVisibility(View.GONE);

            // The button is shown again once the chapter's news has arrived; the previous
            // chapter's news is dropped.
            v.findViewById(R.id.whatsNewText).setVisibility(View.GONE);
            whatsNewResponse = null;
            if (parentHeirarchy != null) {
                // Only a page with a chapter requests news; otherwise whatsNewResponse stays null
                // and the button stays hidden.
                NetworkManager.getInstance().addRequest(new GetWhatsNewRequest(new ChapterWhatsNewCallback(), "", "", parentHeirarchy.Id, 0, 10));
            }
        }
    }

    /**
     * Network callbacks call this, so the visibility change is posted to the UI thread. The button
     * shows only for a non-null reply with at least one item, and nothing happens without an
     * activity or a view.
     */
    final void refreshWhatsNew() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View v = getView();
                    if (v != null) {
                        if (whatsNewResponse != null && whatsNewResponse.Items.size() > 0) {
                            v.findViewById(R.id.whatsNewText).setVisibility(View.VISIBLE);
                        } else {
                            v.findViewById(R.id.whatsNewText).setVisibility(View.GONE);
                        }
                    }
                }

            });
        }
    }

    /**
     * Both receivers are dropped so no reply touches a destroyed view; either may already be
     * unregistered, and the separate catches keep one failure from skipping the other.
     */
    @Override
    public void onDestroyView() {
        try {
            getActivity().unregisterReceiver(detailsReceiver);
        } catch (Exception e) {
        }

        try {
            getActivity().unregisterReceiver(contentReceiver);
        } catch (Exception e) {
        }

        super.onDestroyView();
    }

    /**
     * The table and this page's entry are looked up afresh on each tap, from the GUID currently in
     * the arguments.
     */
    public void onClick(View v) {
        TableOfContents book = ContentManager.getTableOfContents(getArguments().getString("inpractice.String.EXTRA_PAGE_GUID"));
        HeirarchyObject heirarchy = null;
        if (book != null) heirarchy = book.findGUID(getArguments().getString("inpractice.String.EXTRA_PAGE_GUID"));

        HomeActivity activity = (HomeActivity)getActivity();
        if (activity != null) {
            switch (v.getId()) {
                // Previous and next are visible only when bindContent found this entry and that
                // neighbour. The action buttons get the neighbour's id and share URL, then the
                // arguments GUID is overwritten so the reload shows the neighbour in this same
                // fragment.
                case R.id.previousLayout: {
                    HeirarchyObject prevHeirarchy = book.getPreviousHeirarchy(heirarchy);

                    if (prevHeirarchy != null) {
                        activity.updateActionButtons(null, prevHeirarchy.pageId, prevHeirarchy.shareUrl);
                        getArguments().putString("inpractice.String.EXTRA_PAGE_GUID", prevHeirarchy.pageId);
                        loadPage(getView());
                    }
                }
                break;
                case R.id.nextLayout: {
                    HeirarchyObject nextHeirarchy = book.getNextHeirarchy(heirarchy);

                    if (nextHeirarchy != null) {
                        activity.updateActionButtons(null, nextHeirarchy.pageId, nextHeirarchy.shareUrl);
                        getArguments().putString("inpractice.String.EXTRA_PAGE_GUID", nextHeirarchy.pageId);
                        loadPage(getView());
                    }
                }
                break;
                // Opens the chapter with this entry's pageId; the button is visible only when the
                // entry exists.
                case R.id.upClickable: {
                    activity.showChapter(heirarchy.pageId);
                }
                break;
                // With a newer copy already received, the tap marks the page current, hides the
                // banner and reloads; with pageItem null it shows the loading state so the pending
                // content reply binds.
                case R.id.refreshLayout:
                    if (pageItem != null) {
                        isCurrent = true;
                        getView().findViewById(R.id.refreshLayout).setVisibility(View.GONE);
                        loadPage(getView());
                    } else {
                        showLoading(getView());
                    }
                break;
                case R.id.closeRefreshImage: {
                    getView().findViewById(R.id.refreshLayout).setVisibility(View.GONE);
                }
                break;
                // Visible only when whatsNewResponse holds items, so it is set whenever this can
                // be tapped.
                case R.id.whatsNewText: {
                    activity.showWhatsNew(whatsNewResponse.Items);
                    break;
                }
                case R.id.moreInfoText: {
                    // pageItem is null while a stale page waits for its newer copy; the tap does
                    // nothing then.
                    if (pageItem != null) activity.showWebPage(ContentManager.resolveUrl(pageItem.ChapterUrl), true);
                    break;
                }
            }

        }
    }

    /**
     * Null until a details reply arrives for the current load.
     */
    @Override
    public String getSubtitle() {
        return cmeLabel;
    }

    /**
     * Falls back to the GUID in the arguments while no item is bound.
     */
    @Override
    public String getFooter() {
        return pageItem != null ? pageItem.Id : getArguments().getString("inpractice.String.EXTRA_PAGE_GUID");
    }

    /**
     * Null while no item is bound.
     */
    @Override
    public String getHelpText() {
        return pageItem != null ? pageItem.ItemUrl : null;
    }

}
