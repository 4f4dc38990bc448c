/*
 * Shows one content item, named by the GUID argument, in a web view. loadContent takes the item
 * from the AppPrefs cache or, on a miss, registers contentReceiver and asks the ContentManager
 * service for it; renderContent then fills the views from the item field. contentReceiver is
 * unregistered before each load and in onDestroy, and the exception thrown when it was not
 * registered is swallowed. Until an item is set, getFooter falls back to the GUID argument and
 * getHelpText returns null.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ContentType;
import com.zenvelin.inpractice.data.PlayerPianoManager;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.widgets.EmbedsWebView;

public class CaptiveBrowserFragment extends BaseFragment {
	ContentItem item;

	/**
	 * One instance, so that every register and unregister call refers to the same receiver.
	 */
	private BroadcastReceiver contentReceiver = new ContentResultReceiver(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.captive_browser_fragment, null);

		loadContent(view);

		return view;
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
		return item != null ? item.Id : getArguments().getString("inpractice.String.GUID");
	}

	@Override
	public String getHelpText() {
        return item != null ? item.ItemUrl : null;
    }
	
	@Override
	public void updateActionBar() {
		AppPrefs.updateActionBar(getActivity(), false);
	}

	@Override
	public void onDestroy() {
		try {
			getActivity().unregisterReceiver(contentReceiver);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	public void loadContent(View layout) {
		Activity activity = getActivity();
		// A null layout means the view already exists, so the attached view is used instead.
		if (layout == null)
			layout = getView();

		if (activity == null || layout == null) return;

		try {
			// Starts from no registration; unregistering a receiver that is not registered throws
			// IllegalArgumentException, which is ignored here.
			activity.unregisterReceiver(contentReceiver);
		} catch (Exception e) {
		}

		layout.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
		// INVISIBLE keeps the web view's space in the layout while loading shows; renderContent
		// swaps the two back.
		layout.findViewById(R.id.webView).setVisibility(View.INVISIBLE);
		
		Object cached = AppPrefs.getCachedContent(activity, getArguments().getString("inpractice.String.GUID"));
		if (cached != null) {
			item = (ContentItem) cached;
			renderContent(layout);
		} else {
			requestContent();
		}
	}

	private void requestContent() {
		// Registered before the service starts so the result broadcast cannot arrive while nothing
		// listens.
		getActivity().registerReceiver(contentReceiver, ContentManager.getContentIntentFilter());

		Intent intent = new Intent(getActivity(), ContentManager.class);
		intent.setAction("inpractice.ContentManager.ACTION_UPDATE_CONTENT");
		intent.putExtra("inpractice.String.EXTRA_GUID", getArguments().getString("inpractice.String.GUID"));
		getActivity().startService(intent);
	}

	void renderContent(View layout) {
		EmbedsWebView contentText = (EmbedsWebView) layout.findViewById(R.id.webView);
		contentText.getSettings().setBuiltInZoomControls(true);

		// A non-empty PubMedId takes precedence over the item's type: the PubMed page is loaded
		// and no view is logged.
		if (item.PubMedId != null && item.PubMedId.length() > 0) {
			String url = ContentManager.getPubMedUrl(item.PubMedId);
			contentText.loadUrl(url);
		} else {
			ContentType contentType = item.getType();
			// The two insight types load their item page by URL and log the view; other types
			// render their HTML Content with taps routed through CaptiveWebViewClient, and with
			// ENABLE_IMAGE_HACK set src="~/media/a.png" becomes src="<base URL>~/media/a.png",
			// stored back into item.Content.
			if (contentType == ContentType.ExpertInsight || contentType == ContentType.AlgorithmInsight) {
				contentText.loadUrl(ContentManager.getItemPageUrl(item.ItemUrl));
				PlayerPianoManager.logContentView(getActivity(), item.Id);
			} else {
				// Turn relative media paths into absolute ones
				if (getArguments().getBoolean("inpractice.Boolean.ENABLE_IMAGE_HACK"))
					item.Content = item.Content.replace("src=\"~/media", "src=\"" + ContentManager.getBaseUrl() + "~/media");
				contentText.setHTMLData(item.Content);
				contentText.setWebViewClient(new CaptiveWebViewClient(this));
			}

		}

		EmbedsWebView titleText = (EmbedsWebView) layout.findViewById(R.id.titleText);
		// A null or empty title hides the title view with GONE, freeing its space; otherwise it is
		// shown bold.
		if (item.Title != null && item.Title.length() > 0) {
			titleText.setVisibility(View.VISIBLE);
			titleText.setHTMLData("<b>" + item.Title + "</b>");
		} else {
			titleText.setVisibility(View.GONE);
		}

		layout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
		contentText.setVisibility(View.VISIBLE);
	}
}
