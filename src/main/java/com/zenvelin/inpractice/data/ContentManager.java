/*
 * Handles the four actions on IntentService's single worker thread, one intent at a time, and
 * answers with broadcasts limited to this package. Every server call goes through a fresh Result,
 * whose fields are read right after the request's run returns; fetch and updateTocs take a
 * ManifestItem, parse its JsonContent with Gson and save it in the object cache before any
 * broadcast. The state lives in volatile static fields that UI code reads through the getters;
 * each setter writes both the field and the cache, and in a new process loadState must run before
 * the getters return anything. The URL helpers build every server link on getBaseUrl.
 */
package com.zenvelin.inpractice.data;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.data.objects.Calculators;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.Drug;
import com.zenvelin.inpractice.data.objects.DrugHistoryItem;
import com.zenvelin.inpractice.data.objects.DrugReference;
import com.zenvelin.inpractice.data.objects.EndorserItem;
import com.zenvelin.inpractice.data.objects.FunderItem;
import com.zenvelin.inpractice.data.objects.Guideline;
import com.zenvelin.inpractice.data.objects.HistoryItem;
import com.zenvelin.inpractice.data.objects.ManifestItem;
import com.zenvelin.inpractice.data.objects.PartnerItem;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.objects.SubscriptionObject;
import com.zenvelin.inpractice.data.objects.TableOfContents;
import com.zenvelin.inpractice.data.requests.GetContentRequest;
import com.zenvelin.inpractice.data.requests.GetPageDetailsRequest;
import com.zenvelin.inpractice.data.requests.LoginRequest;
import com.zenvelin.inpractice.data.requests.RequestBatch;
import com.zenvelin.inpractice.data.requests.VerifyApplicationRequest;

import org.apache.http.StatusLine;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Loads content on its own thread (the four actions below, answered by broadcasts) and holds the
 * app state: login, verification, tables of contents, sponsors, URLs and content ids. The state is
 * kept in the object cache too, so loadState brings it back in a new process.
 */
public class ContentManager extends IntentService {
    /**
     * The UPDATE and PAGE_DETAILS actions are requests to this service; the SUCCESS, FAILURE and
     * LOADING_STARTED ones are its answers.
     */
    public static final String ACTION_UPDATE_TOC = "inpractice.ContentManager.ACTION_UPDATE_TOC";
    public static final String ACTION_TOC_SUCCESS = "inpractice.ContentManager.ACTION_TOC_SUCCESS";
    public static final String ACTION_TOC_FAILURE = "inpractice.ContentManager.ACTION_TOC_FAILURE";
    public static final String ACTION_UPDATE_CONTENT = "inpractice.ContentManager.ACTION_UPDATE_CONTENT";
    public static final String ACTION_LOADING_STARTED = "inpractice.ContentManager.ACTION_LOADING_STARTED";
    public static final String ACTION_CONTENT_SUCCESS = "inpractice.ContentManager.ACTION_CONTENT_SUCCESS";
    public static final String ACTION_CONTENT_FAILURE = "inpractice.ContentManager.ACTION_CONTENT_FAILURE";
    public static final String ACTION_PAGE_DETAILS = "inpractice.ContentManager.ACTION_PAGE_DETAILS";
    public static final String ACTION_DETAILS_SUCCESS = "inpractice.ContentManager.ACTION_DETAILS_SUCCESS";
    public static final String ACTION_DETAILS_FAILURE = "inpractice.ContentManager.ACTION_DETAILS_FAILURE";
    public static final String ACTION_UPDATE_BATCH_CONTENT = "inpractice.ContentManager.ACTION_UPDATE_BATCH_CONTENT";
    public static final String EXTRA_GUID = "inpractice.String.EXTRA_GUID";
    public static final String EXTRA_CONTENT = "inpractice.Serializable.EXTRA_CONTENT";
    public static final String EXTRA_EXCEPTION = "inpractice.String.EXTRA_EXCEPTION";
    public static final String EXTRA_PAGE_CME_LABEL = "inpractice.String.EXTRA_PAGE_CME_LABEL";
    public static final String EXTRA_PAGE_IS_CURRENT = "inpractice.Boolean.EXTRA_PAGE_IS_CURRENT";
    /**
     * Read as an ArrayList of RequestBatch, each giving a list of Guids.
     */
    public static final String EXTRA_BATCH_LIST = "inpractice.RequestBatchArray.EXTRA_BATCH_LIST";

    // object cache keys of the state
    private static final String KEY_LOGIN = "state.login";
    private static final String KEY_VERIFICATION = "state.verification";
    private static final String KEY_TOCS = "state.tocs";
    private static final String KEY_HISTORY = "state.history";

    /**
     * volatile because the worker thread replaces these while UI threads read them; only the swap
     * of the reference is made visible, so a list must not be changed after it is assigned.
     */
    private static volatile LoginRequest.LoginResponseObject login;
    private static volatile VerifyApplicationRequest.VerifyApplicationResponseObject verification;
    private static volatile ArrayList<TableOfContents> tocs;
    /**
     * Only touched inside the static synchronized getSupporter and reset, which share the class
     * lock.
     */
    private static int supporterIndex;
    /**
     * Set from the UI by cancelLoading and cleared at the start of each loadContent.
     */
    private static volatile boolean loadingCancelled;

    public ContentManager() {
        super("ContentManager");
    }

    /**
     * Keeps the one listener call of a request run on this thread: the answer, or the failure's
     * text.
     */
    private static class Result implements ResponseListener {
        ResponseObject response;
        String error;

        @Override
        public void onResponse(ResponseObject r) {
            // An error status leaves response null, so callers detect failure by a null response
            // and read error, which for code 401 and description "Denied" would be "401: Denied".
            if (r.Status.hasError()) error = r.Status.Code + ": " + r.Status.Description;
            else response = r;
        }

        @Override
        public void onStatusError(StatusLine s) {
            // Non-OK HTTP statuses and thrown exceptions are kept as text only.
            error = String.valueOf(s);
        }

        @Override
        public void onException(Exception e) {
            error = String.valueOf(e);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Actions not listed are ignored; guid is null for UPDATE_TOC and batch intents.
        String action = intent.getAction();
        String guid = intent.getStringExtra(EXTRA_GUID);
        if (ACTION_UPDATE_TOC.equals(action)) {
            updateTocs();
        } else if (ACTION_UPDATE_CONTENT.equals(action)) {
            loadContent(guid);
        } else if (ACTION_PAGE_DETAILS.equals(action)) {
            loadDetails(guid);
        } else if (ACTION_UPDATE_BATCH_CONTENT.equals(action)) {
            // Each guid gets its own Result, and fetch catches its own failure, so one failing
            // item never stops the rest; batch loads send no broadcast and only fill the cache.
            for (RequestBatch batch : (ArrayList<RequestBatch>) intent.getSerializableExtra(EXTRA_BATCH_LIST)) {
                for (String id : batch.Guids) fetch(id, new Result());
            }
        }
    }

    private void send(Intent intent) {
        // setPackage limits delivery to receivers in this app.
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    /**
     * Runs a GetContentRequest here and returns the answer's first item. Throws when there is no
     * answer (result.error then says why) or no item.
     */
    private static ManifestItem getManifestItem(String contentId, Result result) {
        // run is called directly, so the request completes on this thread and result holds its
        // listener call when it returns.
        new GetContentRequest(result, contentId).run();
        // A null response makes this throw NullPointerException, and an empty item list
        // IndexOutOfBoundsException; the callers catch both.
        return ((GetContentRequest.GetContentResponseObject) result.response).ManifestItems.get(0);
    }

    /**
     * Fetches one item, parses it by its type and caches it under guid; null on failure.
     */
    private ContentItem fetch(String guid, Result result) {
        try {
            ManifestItem manifestItem = getManifestItem(guid, result);
            // The manifest Type picks the class: "Guideline" gives Guideline, "Drug" gives Drug,
            // and any other value or null gives the base ContentItem.
            Class type = "Guideline".equals(manifestItem.Type) ? Guideline.class
                    : "Drug".equals(manifestItem.Type) ? Drug.class : ContentItem.class;
            ContentItem item = (ContentItem) AppPrefs.fromJson(manifestItem.JsonContent, type);
            // Saved under guid itself, the same key loadDetails reads to judge whether the copy is
            // current.
            AppPrefs.saveObject(this, guid, item);
            return item;
        } catch (Exception e) {
            // A server or HTTP error already in result is kept, so the NullPointerException it
            // caused in getManifestItem does not replace the real reason.
            if (result.error == null) result.error = e.toString();
            return null;
        }
    }

    /**
     * One table of contents per entitlement (its content id is the product id); any failure
     * keeps the stored ones.
     */
    private void updateTocs() {
        // Built in a fresh list, so a failure on any entitlement leaves tocs and the cache
        // untouched; no entitlements gives an empty list that still counts as success.
        ArrayList<TableOfContents> list = new ArrayList<TableOfContents>();
        try {
            for (String productId : getEntitlements()) {
                list.add((TableOfContents) AppPrefs.fromJson(getManifestItem(productId, new Result()).JsonContent, TableOfContents.class));
            }
        } catch (Exception e) {
            send(new Intent(ACTION_TOC_FAILURE));
            return;
        }
        // The field is set before the cache write, so readers in this process see the new list at
        // once.
        tocs = list;
        AppPrefs.saveObject(this, KEY_TOCS, list);
        send(new Intent(ACTION_TOC_SUCCESS));
    }

    private void loadContent(String guid) {
        // Cleared first, so a cancel of an earlier load does not silence this one.
        loadingCancelled = false;
        send(new Intent(ACTION_LOADING_STARTED).putExtra(EXTRA_GUID, guid));
        Result result = new Result();
        ContentItem item = fetch(guid, result);
        // A cancel during the fetch drops only the broadcast: the item is already cached, and no
        // failure is reported either.
        if (loadingCancelled) return;
        if (item != null) {
            send(new Intent(ACTION_CONTENT_SUCCESS).putExtra(EXTRA_GUID, guid).putExtra(EXTRA_CONTENT, item));
        } else {
            // error is never null here, because fetch fills it whenever it returns null.
            send(new Intent(ACTION_CONTENT_FAILURE).putExtra(EXTRA_GUID, guid).putExtra(EXTRA_EXCEPTION, result.error));
        }
    }

    /**
     * The cached copy is current when its LastUpdatedDate is not older than the server's; no
     * cached copy is not current.
     */
    private void loadDetails(String guid) {
        Result result = new Result();
        new GetPageDetailsRequest(result, guid).run();
        // With no answer, failure is broadcast with the guid only and the cached copy is not
        // checked.
        if (result.response == null) {
            send(new Intent(ACTION_DETAILS_FAILURE).putExtra(EXTRA_GUID, guid));
            return;
        }
        GetPageDetailsRequest.GetPageDetailsResponseObject details = (GetPageDetailsRequest.GetPageDetailsResponseObject) result.response;
        ContentItem cached = (ContentItem) AppPrefs.getObject(this, guid);
        // Equal cached and server dates give equal timestamps and current true; a cached date one
        // second older gives false.
        boolean current = cached != null && AppPrefs.toTimestamp(cached.LastUpdatedDate) >= AppPrefs.toTimestamp(details.LastUpdatedDate);
        send(new Intent(ACTION_DETAILS_SUCCESS).putExtra(EXTRA_GUID, guid)
                .putExtra(EXTRA_PAGE_CME_LABEL, details.CmeLabel).putExtra(EXTRA_PAGE_IS_CURRENT, current));
    }

    /**
     * The running content load ends without a broadcast.
     */
    public static void cancelLoading() {
        // Only the flag is set; the network call keeps running and fetch still caches its result.
        loadingCancelled = true;
    }

    private static IntentFilter filter(String... actions) {
        // A new filter per call, so a caller may change the one it gets.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        return filter;
    }

    public static IntentFilter getContentIntentFilter() {
        // The getUpdate… and getContent… variants below all return this same two-action filter.
        return filter(ACTION_CONTENT_SUCCESS, ACTION_CONTENT_FAILURE);
    }

    public static IntentFilter getUpdateIntentFilter() {
        return getContentIntentFilter();
    }

    public static IntentFilter getContentFilter() {
        return getContentIntentFilter();
    }

    public static IntentFilter getUpdateContentFilter() {
        return getContentIntentFilter();
    }

    public static IntentFilter getDetailsFilter() {
        // Details results only; getPageDetailsFilter returns the same.
        return filter(ACTION_DETAILS_SUCCESS, ACTION_DETAILS_FAILURE);
    }

    public static IntentFilter getPageDetailsFilter() {
        return getDetailsFilter();
    }

    /**
     * The header's loading indicator: a load starts and ends.
     */
    public static IntentFilter getIntentFilter() {
        return filter(ACTION_LOADING_STARTED, ACTION_CONTENT_SUCCESS, ACTION_CONTENT_FAILURE);
    }

    // ---- login and verification

    /**
     * A null login clears the stored one only: this process keeps its session, so that a
     * failed sync's Retry can run again. A new login makes the next startup run stale, so that it
     * runs the whole sequence for this login.
     */
    public static void setLogin(Context c, LoginRequest.LoginResponseObject response) {
        if (response != null) {
            login = response;
            StartupManager.lastSyncTime = 0L;
        }
        // The null is still saved, so loadState in a later process finds no login.
        AppPrefs.saveObject(c, KEY_LOGIN, response);
    }

    public static void setLoginResponse(Context c, LoginRequest.LoginResponseObject response) {
        setLogin(c, response);
    }

    /**
     * Reads the stored login, verification and tables of contents back (off the UI thread).
     */
    public static void loadState(Context c) {
        // Each read that fails or finds no file gives null, so a partial cache leaves some of the
        // state null.
        login = (LoginRequest.LoginResponseObject) AppPrefs.getObject(c, KEY_LOGIN);
        verification = (VerifyApplicationRequest.VerifyApplicationResponseObject) AppPrefs.getObject(c, KEY_VERIFICATION);
        tocs = (ArrayList<TableOfContents>) AppPrefs.getObject(c, KEY_TOCS);
    }

    public static String getSession() {
        // Also null before loadState has run in a new process; DataLoadTask uses this to decide
        // whether to load.
        return login == null ? null : login.SessionId;
    }

    /**
     * The logged-in user's id. Not "getUserId": every Context has a hidden int getUserId().
     */
    public static String getLoginUserId() {
        return login == null ? null : login.UserId;
    }

    public static String getFirstName() {
        return login == null ? null : login.FirstName;
    }

    public static String getLastName() {
        return login == null ? null : login.LastName;
    }

    public static ArrayList<String> getEntitlements() {
        // An empty list instead of null, so callers such as updateTocs can loop without a check.
        return login == null || login.Entitlements == null ? new ArrayList<String>() : login.Entitlements;
    }

    public static ArrayList<SubscriptionObject> getSubscriptions() {
        return login == null || login.Subscriptions == null ? new ArrayList<SubscriptionObject>() : login.Subscriptions;
    }

    public static void saveVerification(Context c, VerifyApplicationRequest.VerifyApplicationResponseObject response) {
        verification = response;
        AppPrefs.saveObject(c, KEY_VERIFICATION, response);
    }

    public static VerifyApplicationRequest.VerifyApplicationResponseObject getVerification() {
        return verification;
    }

    /**
     * The EULA to accept, null when there is none.
     */
    public static String getEula() {
        // An empty URL counts as no EULA.
        return verification == null || verification.EulaUrl == null || verification.EulaUrl.length() == 0 ? null : verification.EulaUrl;
    }

    public static String getEulaVersion() {
        return verification == null ? null : verification.EulaVersion;
    }

    public static String getUpgradeMessage() {
        return verification == null ? null : verification.UpgradeMessage;
    }

    public static String getCopyright() {
        return verification == null ? null : verification.Copyright;
    }

    public static String getAcceptedEulaVersion() {
        // Kept in the preferences, apart from the login state, so setLogin with null leaves it.
        return AppPrefs.getString(AppPrefs.getContext(), "eula_version");
    }

    public static void setAcceptedEulaVersion(Context c, String version) {
        AppPrefs.putString(c, "eula_version", version);
    }

    // ---- tables of contents

    public static ArrayList<TableOfContents> getContentRoot() {
        // null both when nothing is loaded and when the list is empty, while
        // getTableOfContentsList never returns null.
        return tocs == null || tocs.isEmpty() ? null : tocs;
    }

    public static ArrayList<TableOfContents> getTableOfContentsList() {
        return tocs == null ? new ArrayList<TableOfContents>() : tocs;
    }

    /**
     * The table of contents holding the chapter or page guid.
     */
    public static TableOfContents getTableOfContents(String guid) {
        for (TableOfContents toc : getTableOfContentsList()) {
            // The first table holding the guid wins; null when none does.
            if (toc.findGUID(guid) != null) return toc;
        }
        return null;
    }

    public static ArrayList<TableOfContents> getGuidelineTocs() {
        ArrayList<TableOfContents> list = new ArrayList<TableOfContents>();
        for (TableOfContents toc : getTableOfContentsList()) {
            if (toc.GuidelineCategory != null && !toc.GuidelineCategory.isEmpty()) list.add(toc);
        }
        return list;
    }

    // ---- sponsors

    public static PartnerItem getPartner(Activity activity) {
        // The first partner only; null without verification or partners.
        return verification == null || verification.Partners == null || verification.Partners.isEmpty() ? null : verification.Partners.get(0);
    }

    public static FunderItem getFunder() {
        for (SubscriptionObject subscription : getSubscriptions()) {
            // The first funder of the first subscription that has any.
            if (subscription.Funders != null && !subscription.Funders.isEmpty()) return subscription.Funders.get(0);
        }
        return null;
    }

    public static EndorserItem getEndorser(Activity activity) {
        for (TableOfContents toc : getTableOfContentsList()) {
            // Tables are searched in order; the first one with endorsers gives its first endorser.
            if (toc.Endorsers != null && !toc.Endorsers.isEmpty()) return toc.Endorsers.get(0);
        }
        return null;
    }

    private static ArrayList<ContentItem> getSupporters() {
        return verification == null || verification.Supporters == null ? new ArrayList<ContentItem>() : verification.Supporters;
    }

    /**
     * Each call gives the next supporter, round and round.
     */
    public static synchronized ContentItem getSupporter(Activity activity) {
        ArrayList<ContentItem> supporters = getSupporters();
        if (supporters.isEmpty()) return null;
        // The modulo keeps the index in range even when the list shrinks: with 3 supporters the
        // calls give 0, 1, 2, then index 3 wraps to 0; an index of 5 against 2 supporters gives 1.
        supporterIndex = supporterIndex % supporters.size();
        return supporters.get(supporterIndex++);
    }

    public static ContentItem getProvider(Activity activity) {
        return verification == null || verification.Providers == null || verification.Providers.isEmpty() ? null : verification.Providers.get(0);
    }

    public static String getSupporterText() {
        return verification == null ? null : verification.SupporterText;
    }

    public static String getProviderText() {
        return verification == null ? null : verification.ProviderText;
    }

    public static boolean isLastSupporter(ContentItem supporter) {
        ArrayList<ContentItem> supporters = getSupporters();
        // Compared by identity with the last supporter; a null supporter or no supporters also
        // count as last.
        return supporter == null || supporters.isEmpty() || supporter == supporters.get(supporters.size() - 1);
    }

    /**
     * Per-sync state: the sponsor rotation starts again.
     */
    public static synchronized void reset() {
        // Only the rotation index resets; login, verification and tables of contents stay.
        supporterIndex = 0;
    }

    // ---- URLs

    /**
     * The "base_url" preference, else the base_url string; always ends with "/".
     */
    public static String getBaseUrl() {
        String url = AppPrefs.getString(AppPrefs.getContext(), "base_url");
        // An empty preference counts as unset.
        if (url == null || url.length() == 0) url = string(R.string.base_url);
        // A base of "B" becomes "B/", and one of "B/" stays, so the helpers below can append paths
        // without a slash.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Absolute URLs stay; a relative one is put under the base URL.
     */
    public static String resolveUrl(String url) {
        // Any string with a scheme separator counts as absolute; null comes back as null.
        if (url == null || url.contains("://")) return url;
        // Both "~/x" and "/x" become "x", so either form ends up as the base plus "x" without a
        // double slash.
        if (url.startsWith("~/")) url = url.substring(2);
        else if (url.startsWith("/")) url = url.substring(1);
        return getBaseUrl() + url;
    }

    private static String query(String value) {
        // Uri.encode percent-escapes everything but unreserved characters, so "a b&c" becomes
        // "a%20b%26c"; null encodes as empty.
        return Uri.encode(value == null ? "" : value);
    }

    public static String getCeUrl(String accreditationId) {
        return getBaseUrl() + "pages/ce?AccreditationId=" + query(accreditationId);
    }

    public static String getCmeUrl(String accreditationId) {
        return getBaseUrl() + "pages/cme?AccreditationId=" + query(accreditationId);
    }

    public static String getForgotPasswordUrl() {
        return getBaseUrl() + "pages/forgot-password";
    }

    public static String getForgotPasswordTitle() {
        return string(R.string.forgot_password_title);
    }

    public static String getGetMostUrl() {
        return getBaseUrl() + "pages/get-most";
    }

    public static String getMyFolderUrl() {
        // Without a login the UserId parameter is empty.
        return getBaseUrl() + "pages/my-folder?UserId=" + query(getLoginUserId());
    }

    public static String getMyCmeUrl() {
        return getBaseUrl() + "pages/my-cme?UserId=" + query(getLoginUserId());
    }

    public static String getHelpUrl() {
        return getBaseUrl() + "pages/help";
    }

    public static String getPubMedUrl(String id) {
        // A null id gives the site's root page.
        return "https://pubmed.ncbi.nlm.nih.gov/" + (id == null ? "" : id);
    }

    public static String getClinicalTrialsUrl() {
        return "https://clinicaltrials.gov/";
    }

    /**
     * An item's page: its ItemUrl, under the base URL when relative.
     */
    public static String getItemPageUrl(String itemUrl) {
        return resolveUrl(itemUrl);
    }

    /**
     * Shared links are this followed by the item's share URL.
     */
    public static String getShareUrlBase() {
        return getBaseUrl() + "pages/share/";
    }

    /**
     * A page inside an item's page (a drug's interaction): the item page with the entry's id and
     * title.
     */
    public static String buildItemUrl(String itemUrl, String id, String title) {
        String page = getItemPageUrl(itemUrl);
        // The separator depends on an existing query: "p" gives "p?Id=…&Title=…", and "p?a=1"
        // gives "p?a=1&Id=…&Title=…".
        return page + (page.contains("?") ? "&" : "?") + "Id=" + query(id) + "&Title=" + query(title);
    }

    // ---- content ids and databases

    private static String string(int id) {
        // Needs AppPrefs.setContext to have run; the string resources hold the per-app content ids
        // and base URL.
        return AppPrefs.getContext().getString(id);
    }

    public static String getAutoCompleteContentId() {
        return string(R.string.autocomplete_content_id);
    }

    public static String getDrugContentId() {
        return string(R.string.drug_content_id);
    }

    public static String getCalculatorContentId() {
        return string(R.string.calculator_content_id);
    }

    public static String getInfoGuid() {
        return string(R.string.info_guid);
    }

    public static Calculators getCalculators(Context c) {
        // Read from the object cache under the content id itself, the key fetch saves an item
        // under.
        return (Calculators) AppPrefs.getObject(c, getCalculatorContentId());
    }

    public static DrugReference getDrugReference(Context c) {
        return (DrugReference) AppPrefs.getObject(c, getDrugContentId());
    }

    public static boolean isAutoCompleteUpdateNeeded(Context c) {
        // Stored search terms are the only sign: none stored means an update is needed.
        return !AppPrefs.isSearchAvailable(c);
    }

    public static boolean isDrugUpdateNeeded(Context c) {
        DrugReference stored = getDrugReference(c);
        // No cached copy always needs an update; otherwise the stored object sets its own
        // UpdateIsNeeded flag, which is returned.
        if (stored == null) return true;
        stored.setUpdateIsNeeded();
        return stored.UpdateIsNeeded;
    }

    public static boolean isCalculatorUpdateNeeded(Context c) {
        Calculators stored = getCalculators(c);
        if (stored == null) return true;
        stored.setUpdateIsNeeded();
        return stored.UpdateIsNeeded;
    }

    // ---- recently viewed

    /**
     * Puts the item first in the recently viewed list (one entry per guid).
     */
    public static synchronized void updateContent(Context c, String guid, String title, String shareUrl, boolean isDrug) {
        ArrayList<HistoryItem> history = getHistory();
        // guid must not be null; every older entry with the same PageId is removed, so the item
        // appears once.
        for (Iterator<HistoryItem> i = history.iterator(); i.hasNext(); ) {
            if (guid.equals(i.next().PageId)) i.remove();
        }
        // isDrug picks the DrugHistoryItem subclass.
        HistoryItem item = isDrug ? new DrugHistoryItem() : new HistoryItem();
        item.PageId = guid;
        item.Title = title;
        item.ShareUrl = shareUrl;
        // Newest first: viewing A, then B, then A again leaves [A, B]; the whole list is rewritten
        // to the cache each time.
        history.add(0, item);
        AppPrefs.saveObject(c, KEY_HISTORY, history);
    }

    public static ArrayList<HistoryItem> getHistory() {
        ArrayList<HistoryItem> history = (ArrayList<HistoryItem>) AppPrefs.getObject(AppPrefs.getContext(), KEY_HISTORY);
        // Missing or unreadable history gives a new empty list, never null.
        return history == null ? new ArrayList<HistoryItem>() : history;
    }
}
