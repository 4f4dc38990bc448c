/*
 * Turns content HTML into styled text with clickable links. setHTMLData parses the HTML with an
 * IconImageGetter for images and replaces every URLSpan with one whose click first tries
 * openEmbed. Only when that returns false does the link fall back to its normal behaviour.
 * LinkMovementMethod is then set so the spans receive taps.
 */
package com.zenvelin.inpractice.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zenvelin.inpractice.activities.BaseFragmentHostActivity;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.VideoActivity;
import com.zenvelin.inpractice.data.ContentManager;

/**
 * A text view showing content HTML. Embedded images get the table / figure icons and
 * inpractice:// links open inside the app; other links open as usual.
 */
public class EmbedsTextView extends TextView {

    private static final String SCHEME = "inpractice://";

    public EmbedsTextView(Context context) {
        super(context);
    }

    public EmbedsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHTMLData(String html) {
        // Null HTML clears the text instead of keeping the earlier content.
        if (html == null) {
            setText("");
            return;
        }
        SpannableString text = new SpannableString(Html.fromHtml(html, new IconImageGetter(this), null));
        // Each link span is swapped for one that tries the in-app route first.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(View widget) {
                    if (!openEmbed(widget.getContext(), getURL())) {
                        super.onClick(widget);
                    }
                }
            }, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span));
            // The loop walks the array getSpans returned before the loop began, so the spans added
            // to text are not visited again.
            text.removeSpan(span);
        }
        setText(text);
        // Without a movement method the link spans would not receive clicks.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens an inpractice:// link (page, table, figure, drug, guideline, content, video) inside the
     * app. A host other than HomeActivity opens every guid kind through navigateTo. Returns false
     * for any other URL, or when the context cannot show it.
     */
    static boolean openEmbed(Context context, String url) {
        if (url == null || !url.startsWith(SCHEME)) return false;
        String rest = url.substring(SCHEME.length());
        int slash = rest.indexOf('/');
        if (slash < 0) return false;
        String kind = rest.substring(0, slash);
        // The guid is everything after the first slash, so it may itself contain slashes.
        String guid = rest.substring(slash + 1);

        // Video links need no fragment host, so they work from any context; the guid is resolved
        // to a URL for VideoActivity.
        if ("video".equals(kind)) {
            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra("inpractice.String.EXTRA_VIDEO_URL", ContentManager.resolveUrl(guid));
            context.startActivity(intent);
            return true;
        }
        if (!(context instanceof BaseFragmentHostActivity)) return false;
        BaseFragmentHostActivity host = (BaseFragmentHostActivity) context;
        // home is null for any other host, so those kinds fall through to navigateTo.
        HomeActivity home = host instanceof HomeActivity ? (HomeActivity) host : null;

        switch (kind) {
            case "page":
            case "table":
                if (home != null) {
                    home.showPageByGuid(guid, null, "table".equals(kind));
                    return true;
                }
                break;
            case "figure":
                if (home != null) {
                    home.showGuidSection(guid, null);
                    return true;
                }
                break;
            case "drug":
                if (home != null) {
                    home.showGuidContent(guid, null);
                    return true;
                }
                break;
            case "guideline":
                if (home != null) {
                    home.showGuideline(guid, null);
                    return true;
                }
                break;
            case "content":
                // content always goes to navigateTo, even on HomeActivity.
                break;
            default:
                // An unknown kind returns false, so the span opens the URL in its usual way.
                return false;
        }
        host.navigateTo(guid, null, false);
        return true;
    }
}
