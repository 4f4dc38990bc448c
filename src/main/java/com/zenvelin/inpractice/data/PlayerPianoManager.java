/*
 * Records content views as JSON lines in a "current set" file whose name lives in AppPrefs.
 * getPendingFiles reads every set back for upload. deletePianoFile removes an accepted set and,
 * when that was the current set, clears the stored name so the next record starts a fresh file.
 * The methods that touch the files are synchronized on the class, so appends, reads and deletes do
 * not overlap.
 */
package com.zenvelin.inpractice.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zenvelin.inpractice.AppPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Usage tracking. Each view is appended, one JSON line, to the current set's file under
 * getFilesDir()/piano. Sets are uploaded (SubmitPlayerRequest, keyed by the file name) and
 * deleted once accepted; deleting the current set starts a new one.
 */
public class PlayerPianoManager {
    /**
     * AppPrefs key holding the file name of the set that new views are appended to.
     */
    private static final String KEY_CURRENT_SET = "piano_current_set";

    /**
     * One recorded view.
     */
    public static class PianoFile implements Serializable {
        public String Type;
        public String Id;
        public String ViewDate;
    }

    private static File dir(Context c) {
        File dir = new File(c.getFilesDir(), "piano");
        dir.mkdirs();
        return dir;
    }

    /**
     * Creates the set name lazily as "set-" plus the current millis and stores it. Every later
     * record appends to the same file until deletePianoFile clears the key.
     */
    private static String currentSet(Context c) {
        String set = AppPrefs.getString(c, KEY_CURRENT_SET);
        if (set == null) {
            set = "set-" + System.currentTimeMillis();
            AppPrefs.putString(c, KEY_CURRENT_SET, set);
        }
        return set;
    }

    private static synchronized void record(Context c, String type, String id) {
        PianoFile view = new PianoFile();
        view.Type = type;
        view.Id = id;
        // Local time with no zone offset. Locale.US keeps the digits and separators fixed whatever
        // the device locale is.
        view.ViewDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        // Opened in append mode, with one Gson object per line, so the file grows as
        // newline-delimited JSON.
        try (FileWriter out = new FileWriter(new File(dir(c), currentSet(c)), true)) {
            out.write(new Gson().toJson(view) + "\n");
        } catch (IOException e) {
            // On a write failure the view is logged and dropped, not retried.
            Log.w("PlayerPianoManager", "record " + id, e);
        }
    }

    public static void recordView(Context c, String drugId) {
        record(c, "Drug", drugId);
    }

    public static void trackPage(Context c, String pageId) {
        record(c, "Page", pageId);
    }

    public static void logContentView(Context c, String id) {
        record(c, "Content", id);
    }

    /**
     * Every stored set by file name; the current set is always there, empty when nothing was
     * recorded yet.
     */
    public static synchronized Hashtable<String, ArrayList<PianoFile>> getPendingFiles() {
        // Takes the Context from AppPrefs, not from a parameter, so the same directory and
        // current-set key are used as in record.
        Context c = AppPrefs.getContext();
        Hashtable<String, ArrayList<PianoFile>> sets = new Hashtable<String, ArrayList<PianoFile>>();
        for (File file : dir(c).listFiles()) {
            ArrayList<PianoFile> views = new ArrayList<PianoFile>();
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) views.add(new Gson().fromJson(line, PianoFile.class));
            } catch (IOException e) {
                Log.w("PlayerPianoManager", "read " + file, e);
            }
            sets.put(file.getName(), views);
        }
        String current = currentSet(c);
        // Calling currentSet here also creates and stores a set name when none exists yet. That is
        // why the current set is present even before any view was recorded.
        if (!sets.containsKey(current)) sets.put(current, new ArrayList<PianoFile>());
        return sets;
    }

    /**
     * The payload is a JSON array of the views, in the order they were appended.
     */
    public static String buildPayload(ArrayList<PianoFile> files) {
        return new Gson().toJson(files);
    }

    public static String serializeFiles(ArrayList<PianoFile> files) {
        return buildPayload(files);
    }

    public static synchronized void deletePianoFile(Context c, String key) {
        new File(dir(c), key).delete();
        // Compares against the stored key directly, not through currentSet, so deleting never
        // creates a new set name as a side effect.
        if (key.equals(AppPrefs.getString(c, KEY_CURRENT_SET))) AppPrefs.putString(c, KEY_CURRENT_SET, null);
    }

    public static void removeFiles(Context c, String key) {
        deletePianoFile(c, key);
    }
}
