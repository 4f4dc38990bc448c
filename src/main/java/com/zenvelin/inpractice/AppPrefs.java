/*
 * Keeps the app's small values in the default SharedPreferences and whole objects as
 * Java-serialised files, both keyed by string, and reaches them through a Context set once at
 * startup for callers that have none. Many methods are aliases that forward to one implementation,
 * so a change to getObject or putBoolean reaches all of them. Server date text is parsed in one
 * place and becomes either display text or a millisecond timestamp, with failures turning into an
 * empty string or 0. The action bar helpers keep the stored table-mode flag and the bar's
 * visibility in step.
 */
package com.zenvelin.inpractice;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.fragments.Resources;
import com.zenvelin.inpractice.fragments.SearchFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers: preferences, the object cache (files under getFilesDir()/objects, so cached
 * items outlive the process), JSON, text and date helpers, the action bar, and opening pages and
 * resources.
 */
public class AppPrefs {
    /**
     * Set only by setContext, which InPracticeApplication calls in onCreate; it is null until
     * then, so the Context-free getters here and in ContentManager and BookmarkManager need that
     * to have run.
     */
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * The application context, for the static getters that take no Context.
     */
    public static Context getContext() {
        return context;
    }

    private static SharedPreferences prefs(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    public static int getInt(Context c, String key) {
        // Missing keys give 0 here, false in getBoolean and null in getString, so a stored zero or
        // false cannot be told from an absent key.
        return prefs(c).getInt(key, 0);
    }

    public static void putInt(Context c, String key, int value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following get sees the value even before the write ends.
        prefs(c).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context c, String key) {
        return prefs(c).getBoolean(key, false);
    }

    public static void putBoolean(Context c, String key, boolean value) {
        prefs(c).edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(Context c, String key, boolean value) {
        putBoolean(c, key, value);
    }

    /**
     * Stores the "table_mode" flag (see setTableMode).
     */
    public static void storeTableMode(Context c, boolean tableMode) {
        // Written by setTableMode on every change, whether or not the activity has an action bar.
        putBoolean(c, "table_mode", tableMode);
    }

    public static String getString(Context c, String key) {
        return prefs(c).getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(Context c, String key, String value) {
        prefs(c).edit().putString(key, value).apply();
    }

    private static File objectFile(Context c, String key) throws IOException {
        File dir = new File(c.getFilesDir(), "objects");
        // mkdirs creates the directory on the first call and does nothing once it exists.
        dir.mkdirs();
        // URL-encoding turns any key into one flat file name: a "/" in a key becomes "%2F" instead
        // of a subdirectory, while letters and "." stay, so "state.login" maps to a file of that
        // name.
        return new File(dir, URLEncoder.encode(key, "UTF-8"));
    }

    /**
     * Serialises the object to its key's file; a null key is ignored, a null object is stored as
     * null (so getObject returns null again).
     */
    public static synchronized void saveObject(Context c, String key, Object serializable) {
        if (key == null) return;
        // FileOutputStream truncates an existing file, so each save replaces the previous object;
        // a non-Serializable object makes writeObject throw an IOException that is only logged.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(objectFile(c, key)))) {
            out.writeObject(serializable);
        } catch (IOException e) {
            Log.w("AppPrefs", "saveObject " + key, e);
        }
    }

    /**
     * The object stored under the key, or null when none (or unreadable).
     */
    public static synchronized Object getObject(Context c, String key) {
        if (key == null) return null;
        // Catching every Exception folds a missing file, a class that no longer deserialises and a
        // corrupted stream into the same null; being synchronized with saveObject, a read never
        // meets a half-written file from this process.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(objectFile(c, key)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static Object readObject(Context c, String key) {
        // Alias of getObject, like getCachedContent and loadCachedItem below; callers cast the
        // result.
        return getObject(c, key);
    }

    public static Object getCachedContent(Context c, String key) {
        return getObject(c, key);
    }

    public static Object loadCachedItem(Context c, String key) {
        return getObject(c, key);
    }

    public static Object fromJson(String json, Class type) {
        // A new Gson per call; empty input gives null, and malformed JSON throws
        // JsonSyntaxException to the caller.
        return new Gson().fromJson(json, type);
    }

    public static void saveSearchTerms(Context c, String[] terms) {
        putString(c, "search_terms", new Gson().toJson(terms));
    }

    public static String[] getSearchTerms(Context c) {
        String json = getString(c, "search_terms");
        // No stored terms gives an empty array, never null, so isSearchAvailable can take its
        // length.
        return json == null ? new String[0] : new Gson().fromJson(json, String[].class);
    }

    public static boolean isSearchAvailable(Context c) {
        // ContentManager.isAutoCompleteUpdateNeeded is the negation, so an empty saved list counts
        // the same as none.
        return getSearchTerms(c).length > 0;
    }

    public static String getAppVariant() {
        return "rheumatology";
    }

    public static void setText(TextView view, String text) {
        view.setText(text == null ? "" : text);
    }

    public static void setFormattedText(TextView view, String html) {
        view.setText(html == null ? "" : Html.fromHtml(html));
    }

    /**
     * GONE when there is no text.
     */
    public static void bindText(TextView view, String text) {
        // Visibility is set before the text, and an empty string hides the view just as null does.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        setText(view, text);
    }

    public static void setCopyrightText(TextView view, String html) {
        view.setVisibility(html == null || html.length() == 0 ? View.GONE : View.VISIBLE);
        setFormattedText(view, html);
    }

    /**
     * The server's "yyyy-MM-dd'T'HH:mm:ss" (trailing fractions or zone are ignored), null when
     * missing or unparsable.
     */
    private static Date parseDate(String iso) {
        try {
            // A new formatter per call, since SimpleDateFormat keeps parse state and must not be
            // shared between threads; a null input throws inside the try and ends as null.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(iso);
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatDate(String iso) {
        Date date = parseDate(iso);
        // Missing or unparsable dates give an empty string, so the caller can show the result as
        // it is.
        return date == null ? "" : new SimpleDateFormat("MMM d, yyyy", Locale.US).format(date);
    }

    public static long toTimestamp(String iso) {
        Date date = parseDate(iso);
        // 0 for an unknown date compares as older than any parsed one, so in
        // ContentManager.loadDetails an unreadable cached date makes the page not current.
        return date == null ? 0 : date.getTime();
    }

    /**
     * The activity's action bar, or null (no activity, or a theme without one).
     */
    private static ActionBar actionBar(Activity activity) {
        return activity == null ? null : activity.getActionBar();
    }

    /**
     * Leaves table mode and shows the back (home-as-up) button when showBack.
     */
    public static void updateActionBar(Activity activity, boolean showBack) {
        // Table mode is always left first, so a screen set up through here shows its action bar
        // again.
        setTableMode(activity, false);
        setBackButtonVisible(activity, showBack);
    }

    public static void setupActionBar(Activity activity, boolean showBack) {
        updateActionBar(activity, showBack);
    }

    public static void setBackButtonVisible(Activity activity, boolean visible) {
        ActionBar bar = actionBar(activity);
        if (bar != null) bar.setDisplayHomeAsUpEnabled(visible);
    }

    /**
     * Table mode gives a table the whole screen: the action bar is hidden while it is on.
     */
    public static void setTableMode(Activity activity, boolean on) {
        // The flag is stored before the action bar check, so it follows the request even when the
        // theme has no bar to hide.
        if (activity == null) return;
        storeTableMode(activity, on);
        ActionBar bar = actionBar(activity);
        if (bar == null) return;
        if (on) bar.hide();
        else bar.show();
    }

    public static void openUrl(Context c, String url) {
        c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openPdf(HomeActivity activity, String url) {
        // Relative PDF links are put under the base URL first, so the server may send "~/" or "/"
        // paths.
        activity.showExternalPage(ContentManager.resolveUrl(url), false, true);
    }

    public static void showPage(HomeActivity activity, String url) {
        activity.showWebViewPage(url, true);
    }

    /**
     * Opens the screen of a Resources row (navigation pane and home screen).
     */
    public static void openResource(HomeActivity activity, Resources resource) {
        // A null resource throws NullPointerException at the switch; any value not listed opens
        // nothing.
        switch (resource) {
            case Specialties:
                activity.showChapterList();
                break;
            case Guidelines:
                activity.showGuidTocFragment(null);
                break;
            case DrugReference:
                activity.showSearchOption(SearchFragment.OPTION_DRUGS);
                break;
            case DecisionTools:
                activity.showSearchOption(SearchFragment.OPTION_CALCULATORS);
                break;
            case PubMed:
                // PubMed opens at its root, since getPubMedUrl gets a null id.
                activity.showWebViewPageWithOptions(ContentManager.getPubMedUrl(null), true, true, true);
                break;
            case ClinicalTrials:
                activity.showWebViewPageWithOptions(ContentManager.getClinicalTrialsUrl(), true, true, true);
                break;
        }
    }
}
