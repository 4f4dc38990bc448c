/*
 * Handles link taps in CaptiveBrowserFragment's HTML content by never letting the web view
 * navigate itself and sending disclaimer links to an external viewer.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvelin.inpractice.data.ContentManager;

class CaptiveWebViewClient extends WebViewClient {
	final CaptiveBrowserFragment fragment;
	
	CaptiveWebViewClient(CaptiveBrowserFragment fragment) {
		this.fragment = fragment;
	}
	
	// Disclaimer links open outside the app; all other navigation is blocked
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.contains("medcalcdisclaimer")) {
			String[] pieces = url.split("/");
			// split drops trailing empty strings, so both .../x/medcalcdisclaimer and
			// .../medcalcdisclaimer/ yield base URL + medcalcdisclaimer.
			url = ContentManager.getBaseUrl() + pieces[pieces.length - 1];
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			fragment.startActivity(intent);
		}
		
		return true;
	}
}
