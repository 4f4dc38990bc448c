/*
 * Runs each test against a local content server and walks the app to its home screen the way a
 * user would: launch, log in, accept the EULA, then build the activity the login started. start
 * must run before anything else, because it resets static state Robolectric keeps between tests.
 * pump, await and settle all feed started services and the main looper. The tap, find and texts
 * helpers look for views by their shown text, depth-first.
 */
package com.zenvelin.inpractice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.LoginActivity;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.StartupManager;
import com.zenvelin.inpractice.stubs.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The host's part of Android that Robolectric leaves out, shared by the tests and the start
 * command: the content-server stand-in on a free loopback port with the app's base URL pointed at
 * it, the services the app starts (Robolectric only records startService) run for real, and the
 * main looper idled so that broadcasts and posted work arrive.
 */
public final class Host {
    /**
     * Set by start and read by tests for the base URL and for what the server holds; it is
     * replaced on every start.
     */
    public static ContentServer server;

    private Host() {
    }

    /** Starts the stand-in and gives the app a fresh process state pointed at it. */
    public static ContentServer start() throws Exception {
        // The content is read from stubs/data relative to the working directory.
        server = ContentServer.start(new File("stubs/data"));
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the base URL is stored before the state below is
        // loaded.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("base_url", server.getBaseUrl()).commit();
        // Robolectric keeps static fields between tests, where Android would start a new process.
        ContentManager.loadState(app);
        setStatic(StartupManager.class, "lastSyncTime", 0L);
        setStatic(Class.forName("com.zenvelin.inpractice.fragments.LoginFragment"), "pendingLogin", false);
        return server;
    }

    public static void stop() {
        server.stop();
    }

    /**
     * Writes a static field even when it is private; a wrong name throws NoSuchFieldException.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** One round of the host's work: the services started so far, then the main looper. */
    @SuppressWarnings("unchecked")
    public static void pump() throws Exception {
        Intent intent;
        // Drains every recorded startService intent, including any started by a service run in
        // this loop, and runs each one's onCreate and onStartCommand with flags 0 and start id 1.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
        // The looper's clock moves 10 ms so that due posts run, and the real sleep gives
        // background threads such as server requests time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }

    /** Pumps until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws Exception {
        // The condition is checked before each pump, so one that already holds returns at once
        // without pumping.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            pump();
        }
    }

    /** Pumps for the given real time, so that work still under way arrives. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // A zero or negative time pumps not at all.
        while (System.currentTimeMillis() < end) {
            pump();
        }
    }

    /** The last launcher that launch() started, so that a test can end it as leaving the app does. */
    public static ActivityController<LoginActivity> launcher;

    /** The launcher with its login form shown (nothing stored yet). */
    public static LoginActivity launch() throws Exception {
        // setup() creates, starts and resumes the activity; the login button may appear only after
        // posted work, hence the wait.
        launcher = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = launcher.get();
        await(() -> activity.findViewById(R.id.loginButton) != null);
        return activity;
    }

    /** Types the user name and password into the login form and taps Log in. */
    public static void logIn(LoginActivity activity, String userName, String password) {
        ((EditText) activity.findViewById(R.id.usernameEdit)).setText(userName);
        ((EditText) activity.findViewById(R.id.passwordEdit)).setText(password);
        // The click is not followed by a settle, so callers wait for the result themselves.
        activity.findViewById(R.id.loginButton).performClick();
    }

    /** Taps Accept on the EULA that a first login shows, as a user does. */
    public static void acceptEula(LoginActivity activity) throws Exception {
        await(() -> activity.findViewById(R.id.acceptButton) != null && activity.findViewById(R.id.acceptButton).isShown());
        activity.findViewById(R.id.acceptButton).performClick();
    }

    /**
     * The home screen as a user reaches it: the stand-in grants the user's purchase (a test's own
     * call), the launcher logs in, the EULA is accepted, and the activity it starts is created.
     */
    public static HomeActivity home() throws Exception {
        // The purchase is granted before login, so the login finds both specialties entitled.
        server.grantEntitlements("drlindqvist", "rheumatology", "vasculitis");
        LoginActivity login = launch();
        logIn(login, "drlindqvist", "synovium24");
        acceptEula(login);
        // The login activity finishes itself once it has started home, and its started intent
        // carries what home needs.
        await(login::isFinishing);
        Intent started = shadowOf(login).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
        // Half a second of pumping lets the first sync and list loading get under way.
        settle(500);
        return home;
    }

    /** The screen on top: the last fragment the activity's manager holds. */
    public static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Throws if the activity holds no fragments.
        return fragments.get(fragments.size() - 1);
    }

    /** The texts of the top screen. */
    public static String texts(FragmentActivity activity) {
        return texts(top(activity).getView());
    }

    /** The first shown text view under view that reads text, or null. */
    public static View find(View view, String text) {
        // Checks the view itself, then its children from first to last, so the first match in
        // layout order wins.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown text under v, or the list row whose item reads it; later (upper) views first. */
    public static boolean tap(View v, String text) {
        // A hidden view and everything under it are skipped.
        if (!v.isShown()) {
            return false;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getCount(); i++) {
                // Items are compared through String.valueOf, so an item's toString must read
                // exactly as the text.
                if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    // The row view is null when the row is scrolled off screen, which
                    // performItemClick accepts; "|| true" counts the tap as done whether or not a
                    // listener ran.
                    return list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i) || true;
                }
            }
            return false;
        }
        // Children are tried from last to first, so views added later, which draw on top, are hit
        // first.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            if (tap(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        if (!(v instanceof TextView) || !text.equals(((TextView) v).getText().toString())) {
            return false;
        }
        // Climbs to the nearest ancestor with a click listener, since the matching text is often a
        // label inside a clickable layout.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v.performClick() || true;
    }

    /** Taps the shown text in the activity's window, then lets the app work. */
    public static void tap(Activity activity, String text) throws Exception {
        // Searches from the window's decor view, so dialogs in other windows are not reached.
        if (!tap(activity.getWindow().getDecorView(), text)) {
            throw new AssertionError("nothing shows " + text);
        }
        settle(300);
    }

    /** Clicks the view with that id in the activity, then lets the app work. */
    public static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle(300);
    }

    /** The top screen's web view, once there is one. */
    public static WebView web(FragmentActivity activity) throws Exception {
        // Waits until the top fragment has a view and that view holds a web view.
        await(() -> top(activity).getView() != null && top(activity).getView().findViewById(R.id.webView) != null);
        return top(activity).getView().findViewById(R.id.webView);
    }

    /** The URL that the top screen's web view last loaded, or null while there is none. */
    public static String url(FragmentActivity activity) {
        // Null while the top fragment has no view yet, or when it has no web view.
        View view = top(activity).getView() == null ? null : top(activity).getView().findViewById(R.id.webView);
        return view == null ? null : shadowOf((WebView) view).getLastLoadedUrl();
    }

    /** The URL that the top screen's web view loads, once it has loaded one. */
    public static String loaded(FragmentActivity activity) throws Exception {
        await(() -> url(activity) != null);
        return url(activity);
    }

    /** The latest dialog's message, or null when none is showing. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was shown or the latest one has been dismissed.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The texts of the shown text views under view, each in brackets. */
    public static String texts(View view) {
        // Hidden views add nothing and empty texts are skipped; a layout showing "A" then "B"
        // gives "[A] [B] ".
        if (!view.isShown()) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
