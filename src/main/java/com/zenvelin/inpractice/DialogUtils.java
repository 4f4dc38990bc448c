/*
 * Builds one- and two-button alert dialogs and sends every one through show, which picks the
 * thread: the dialog is shown at once on the main thread, otherwise posted to the main looper. The
 * alias methods all end in showDialog or showChoiceDialog, and the error helpers take their texts
 * from string resources chosen by isContent.
 */
package com.zenvelin.inpractice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.zenvelin.android.inpractice.rheumatology.R;

/**
 * Alert dialogs. Nothing is shown for a null Context. Network callbacks call these off the UI
 * thread, so the dialog is then shown from the main looper.
 */
public class DialogUtils {

    private static void show(final AlertDialog.Builder builder) {
        // Comparing loopers tells whether this is the main thread; a background thread without a
        // looper has a null myLooper and so also takes the post path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            builder.show();
        } else {
            // A new Handler per post; the dialog appears once the main thread reaches the message.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
        }
    }

    /**
     * One button; a null title shows none, a null listener only dismisses.
     */
    public static void showDialog(Context c, String title, String message, String button, DialogInterface.OnClickListener listener) {
        if (c == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(c).setMessage(message).setPositiveButton(button, listener);
        if (title != null) builder.setTitle(title);
        show(builder);
    }

    public static void showMessage(Context c, String title, String message, String button) {
        showDialog(c, title, message, button, null);
    }

    public static void showAlert(Context c, String title, String message, String button) {
        showMessage(c, title, message, button);
    }

    public static void showAlertDialog(Context c, String title, String message, String button) {
        showMessage(c, title, message, button);
    }

    public static void showChoiceDialog(Context c, String title, String message, String positive, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener) {
        if (c == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(c).setMessage(message)
                .setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener);
        if (title != null) builder.setTitle(title);
        show(builder);
    }

    public static void showConfirmDialog(Context c, String title, String message, String positive, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener) {
        showChoiceDialog(c, title, message, positive, positiveListener, negative, negativeListener);
    }

    /**
     * A failed load: isContent tells online-only content from a failed update. The message
     * (the failure's text) is not shown.
     */
    public static void showErrorDialog(Context c, String message, boolean isContent) {
        if (c == null) return;
        // isContent true picks the online-only content body, false the failed-update body; the
        // title and button are always network_error and ok.
        showMessage(c, c.getString(R.string.network_error),
                c.getString(isContent ? R.string.error_online_only_content_body : R.string.network_error_updating_content),
                c.getString(R.string.ok));
    }

    public static void showError(Context c, String message, boolean isContent) {
        showErrorDialog(c, message, isContent);
    }

    public static void showContentError(Context c, String message, boolean isContent) {
        showErrorDialog(c, message, isContent);
    }
}
