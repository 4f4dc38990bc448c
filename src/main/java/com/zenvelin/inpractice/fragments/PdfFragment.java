/*
 * Adds PDF handling to the WebViewFragment page. The base class builds the view and starts the
 * load. When EXTRA_IS_PDF is set, a download listener is then attached, and any download the page
 * starts is sent as an ACTION_VIEW intent typed application/pdf.
 */
package com.zenvelin.inpractice.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.zenvelin.android.inpractice.rheumatology.R;

/**
 * The web page screen HomeActivity uses for external pages. With EXTRA_IS_PDF the PDF URL is
 * loaded and the file it delivers is handed to a PDF viewer; otherwise it is a plain web page.
 */
public class PdfFragment extends WebViewFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        // Without the flag no download listener is set here, so a file the page delivers gets no
        // handler from this class.
        if (getArguments().getBoolean(EXTRA_IS_PDF)) {
            ((WebView) layout.findViewById(R.id.webView)).setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The type is forced to application/pdf whatever mimeType the server reported,
                    // so only PDF viewers are asked to open it.
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No PDF viewer installed: the page stays as it is.
                    }
                }
            });
        }
        return layout;
    }
}
