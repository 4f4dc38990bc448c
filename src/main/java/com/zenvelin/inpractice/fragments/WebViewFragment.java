/*
 * Base web page screen. onCreateView inflates the webview layout, shows the tools bar when
 * EXTRA_HANDLE_TOOLS is set and calls load. load enables JavaScript and routes link clicks through
 * openOutside unless the view is an EmbedsWebView. It then hides the loading overlay at full
 * progress, adds back key handling when EXTRA_HANDLE_BACK_KEY is set and loads getUrl(). Every
 * flag is read from getArguments(), so the arguments must be set before the view is created;
 * subclasses change the page through getUrl or isLocalOnly.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.widgets.EmbedsWebView;

/**
 * Shows the page named by EXTRA_URL in the layout's R.id.webView. Subclasses with their own
 * layout (ContentFragment) load it with reload(). It is also the click listener of the network
 * error dialog, whose button loads the page again.
 */
public class WebViewFragment extends BaseFragment implements DialogInterface.OnClickListener, View.OnClickListener, View.OnKeyListener {

    /**
     * The boolean keys default to false when absent, so an empty arguments bundle turns every
     * option off.
     */
    public static final String EXTRA_URL = "inpractice.String.EXTRA_URL";
    public static final String EXTRA_GOTO_EXTERNAL = "inpractice.String.EXTRA_GOTO_EXTERNAL";
    public static final String EXTRA_HANDLE_TOOLS = "inpractice.String.EXTRA_HANDLE_TOOLS";
    public static final String EXTRA_HANDLE_BACK_KEY = "inpractice.String.EXTRA_HANDLE_BACK_KEY";
    public static final String EXTRA_IS_PDF = "inpractice.String.EXTRA_IS_PDF";

    /**
     * Set by HomeActivity just before a back press pops the stack. A page shown again by it is
     * a new view, which loads its URL as any other.
     */
    public static boolean backPressed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.webview_fragment, null);

        // Without the flag, toolsLayout keeps the visibility it has in the layout, and its buttons
        // get no listener.
        if (getArguments().getBoolean(EXTRA_HANDLE_TOOLS)) {
            layout.findViewById(R.id.toolsLayout).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.backButton).setOnClickListener(this);
            layout.findViewById(R.id.forwardButton).setOnClickListener(this);
            layout.findViewById(R.id.reloadButton).setOnClickListener(this);
        }

        load(layout);
        return layout;
    }

    @Override
    public boolean allowsBackNavigation() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.app_name);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getFooter() {
        return null;
    }

    @Override
    public String getHelpText() {
        return null;
    }

    @Override
    public void updateActionBar() {
        AppPrefs.updateActionBar(getActivity(), false);
    }

    /**
     * A local-only page never sends its links outside the app.
     */
    public boolean isLocalOnly() {
        return false;
    }

    /**
     * Package-private hook; HelpFragment overrides it and ignores EXTRA_URL.
     */
    String getUrl() {
        return getArguments().getString(EXTRA_URL);
    }

    /**
     * Loads the page into the shown view's R.id.webView. Does nothing without a view.
     */
    public void reload() {
        View layout = getView();
        if (layout != null) {
            load(layout);
        }
    }

    private void load(final View layout) {
        final View loading = layout.findViewById(R.id.loadingLayout);
        WebView webView = (WebView) layout.findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        // An EmbedsWebView keeps its own client, which opens the embedded content links.
        if (!(webView instanceof EmbedsWebView)) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return openOutside(view, url);
                }
            });
        }
        // The overlay is shown before each load and hidden by the progress callback; a layout
        // without loadingLayout gets no WebChromeClient from here.
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Only progress of exactly 100 hides it; for example, calls with 10, 70 and
                    // 100 keep the overlay until the last one.
                    if (progress == 100) loading.setVisibility(View.GONE);
                }
            });
        }
        if (getArguments().getBoolean(EXTRA_HANDLE_BACK_KEY)) {
            webView.setOnKeyListener(this);
        }

        // The web view is made visible on every load, whatever visibility the layout gave it.
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(getUrl());
    }

    // A link to another host leaves the app when the arguments allow it; other links load here.
    private boolean openOutside(WebView view, String url) {
        String host = Uri.parse(url).getHost();
        // The host of the current page is compared; before anything has loaded, view.getUrl() is
        // null and the host of the requested URL is used.
        String pageHost = Uri.parse(view.getUrl() != null ? view.getUrl() : getUrl()).getHost();
        // For example, on a page at a.org with the flag set, a link to b.org opens through
        // AppPrefs.openUrl and returns true. A link to A.ORG, or an opaque URL such as mailto:
        // with no host, returns false and loads in the view.
        if (getArguments().getBoolean(EXTRA_GOTO_EXTERNAL) && !isLocalOnly() && host != null && !host.equalsIgnoreCase(pageHost)) {
            AppPrefs.openUrl(getActivity(), url);
            return true;
        }
        return false;
    }

    // Back goes back in the page's history while there is one.
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        WebView webView = (WebView) v;
        // The key is consumed only when there is history; otherwise returning false lets the
        // activity handle back as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // Both DOWN and UP are consumed but only UP navigates, so one press goes back exactly
            // one page.
            if (event.getAction() == KeyEvent.ACTION_UP) webView.goBack();
            return true;
        }
        return false;
    }

    // The tools bar.
    @Override
    public void onClick(View v) {
        // getView() is set here, because only buttons inside that view call this listener.
        WebView webView = (WebView) getView().findViewById(R.id.webView);
        switch (v.getId()) {
            case R.id.backButton: if (webView.canGoBack()) webView.goBack(); break;
            case R.id.forwardButton: if (webView.canGoForward()) webView.goForward(); break;
            // This re-requests the current page; the dialog's button instead calls the fragment's
            // reload, which loads getUrl() again.
            case R.id.reloadButton: webView.reload(); break;
        }
    }

    // The network error dialog's button.
    @Override
    public void onClick(DialogInterface dialog, int which) {
        reload();
    }
}
