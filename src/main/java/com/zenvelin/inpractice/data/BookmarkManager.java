/*
 * Reads the bookmark list as a JSON array on every call and writes it back whole, with a changed
 * flag beside it. toggleBookmark is the only path that sets the flag, saveBookmarks (for a sync's
 * answer) clears it, and getChangedBookmarks reads it.
 */
package com.zenvelin.inpractice.data;

import android.content.Context;

import com.google.gson.Gson;
import com.zenvelin.inpractice.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The user's bookmarks (content ids), kept in the preferences. Toggling marks them changed, so the
 * next user-state sync sends them; a sync's answer replaces them and clears the mark.
 */
public class BookmarkManager {
    private static final String KEY_BOOKMARKS = "bookmarks";
    private static final String KEY_CHANGED = "bookmarks_changed";

    private static ArrayList<String> getBookmarks(Context c) {
        String json = AppPrefs.getString(c, KEY_BOOKMARKS);
        // The fixed-size Arrays.asList is copied into an ArrayList so toggleBookmark can add and
        // remove.
        return json == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(new Gson().fromJson(json, String[].class)));
    }

    private static synchronized void store(Context c, ArrayList<String> guids, boolean changed) {
        AppPrefs.putString(c, KEY_BOOKMARKS, new Gson().toJson(guids));
        AppPrefs.putBoolean(c, KEY_CHANGED, changed);
    }

    public static boolean isBookmarked(String guid) {
        return getBookmarks(AppPrefs.getContext()).contains(guid);
    }

    public static synchronized void toggleBookmark(Context c, String guid) {
        ArrayList<String> guids = getBookmarks(c);
        // remove returns false when the guid is absent, so [a, b] toggled with b gives [a], and
        // toggled with c gives [a, b, c].
        if (!guids.remove(guid)) guids.add(guid);
        store(c, guids, true);
    }

    public static void saveBookmarks(Context c, ArrayList<String> guids) {
        store(c, guids, false);
    }

    /**
     * The bookmarks when changed here since the last sync, else null.
     */
    public static ArrayList<String> getChangedBookmarks() {
        Context c = AppPrefs.getContext();
        return AppPrefs.getBoolean(c, KEY_CHANGED) ? getBookmarks(c) : null;
    }
}
