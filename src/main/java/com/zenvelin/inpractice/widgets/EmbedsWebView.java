/*
 * A web view whose HTML resolves against the app's content base URL and whose link taps can be
 * routed through EmbedsTextView.openEmbed. setHTMLData loads the markup, and setEmbedsEnabled
 * installs or removes the client that intercepts navigation.
 */
package com.zenvelin.inpractice.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvelin.inpractice.data.ContentManager;

/**
 * A web view showing content HTML against the base URL. With embeds enabled, inpractice:// links
 * open inside the app (EmbedsTextView.openEmbed) and other links load here.
 */
public class EmbedsWebView extends WebView {

    public EmbedsWebView(Context context) {
        super(context);
    }

    public EmbedsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing the base URL lets relative links and image paths in the HTML resolve against the
     * content server, not the data URL; no history URL is kept.
     */
    public void setHTMLData(String html) {
        loadDataWithBaseURL(ContentManager.getBaseUrl(), html, "text/html", "utf-8", null);
    }

    public void setEmbedsEnabled(boolean enabled) {
        // With embeds off, a null client is installed, so no handler of this class sees link taps.
        setWebViewClient(enabled ? new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the web view the tap was handled and nothing loads here;
                // false lets the web view load the URL itself.
                return EmbedsTextView.openEmbed(view.getContext(), url);
            }
        } : null);
    }
}
