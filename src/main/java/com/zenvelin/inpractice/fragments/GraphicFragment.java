/*
 * Shows one graphic item, an image with an optional HTML title and caption, chosen by the GUID in
 * the fragment arguments. loadContent first looks the item up in the AppPrefs cache. On a hit,
 * bindContent fills the views at once; on a miss, requestContentUpdate registers updateReceiver
 * and starts the ContentManager service with that GUID. The receiver is unregistered before each
 * load and when the view is destroyed, so one fragment never keeps two registrations.
 */
package com.zenvelin.inpractice.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ImageLoader;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.widgets.EmbedsWebView;

public class GraphicFragment extends BaseFragment {
	
	/**
	 * Stays null until a cached item is bound, so until then the footer falls back to the GUID
	 * argument and the help text is null.
	 */
	ContentItem contentItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.graphic_fragment, null);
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
	public String getFooter() {
		if(contentItem != null)
			return contentItem.Id;
		return getArguments().getString("inpractice.String.GUID");
	}
	
	@Override
	public String getHelpText() {
		if(contentItem != null)
			return contentItem.ItemUrl;
		return null;
	}
	
	@Override
	public void updateActionBar() {
		AppPrefs.updateActionBar(getActivity(), true);
	}

	@Override
	public String getSubtitle() {
		return null;
	}
	
	/**
	 * One receiver instance, built with a reference to this fragment, is registered and
	 * unregistered across every load.
	 */
	private BroadcastReceiver updateReceiver = new ContentReceiver(this);
	@Override
	public void onDestroyView() {
		try {
			// Unregistering a receiver that was never registered, as after a cache hit, throws
			// IllegalArgumentException, which is ignored here.
			getActivity().unregisterReceiver(updateReceiver);
		} catch(Exception e) { }
		super.onDestroyView();
	}
	
	public void loadContent(View view) {
		// A null view lets callers reload after creation, and the fragment's current view is used
		// instead.
		if(view == null) {
			view = getView();
		}
		try {
			// Clears any earlier registration so that a repeated load cannot register
			// updateReceiver twice.
			getActivity().unregisterReceiver(updateReceiver);
		} catch(Exception e) { }
		// The loading layout stays visible until bindContent hides it once the item is bound.
		view.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.imageView).setVisibility(View.INVISIBLE);
		ContentItem item = (ContentItem)AppPrefs.getCachedContent(getActivity(), getArguments().getString("inpractice.String.GUID"));
		if(item != null) {
			this.contentItem = item;
			bindContent(view);
		} else {
			requestContentUpdate(true);
		}
	}
	
	// Listens for the update broadcast and asks ContentManager to fetch the item
	private void requestContentUpdate(boolean immediate) {
		getActivity().registerReceiver(updateReceiver, ContentManager.getUpdateIntentFilter());
		Intent request = new Intent(getActivity(), ContentManager.class);
		request.setAction("inpractice.ContentManager.ACTION_UPDATE_CONTENT");
		request.putExtra("inpractice.String.EXTRA_GUID", getArguments().getString("inpractice.String.GUID"));
		getActivity().startService(request);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	void bindContent(View view) {
		ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
		ImageLoader.loadImage(contentItem.getAssetUrl(), imageView, null);
		imageView.setVisibility(View.VISIBLE);
		EmbedsWebView text = (EmbedsWebView)view.findViewById(R.id.titleText);
		// A null or empty title uses GONE so it takes no layout space, and the caption below
		// follows the same rule.
		if(contentItem.Title != null && contentItem.Title.length() > 0) {
			text.setVisibility(View.VISIBLE);
			text.setHTMLData(contentItem.Title);
		} else {
			text.setVisibility(View.GONE);
		}
		EmbedsWebView captionText = (EmbedsWebView)view.findViewById(R.id.captionText);
		if(contentItem.Caption != null && contentItem.Caption.length() > 0) {
			captionText.setVisibility(View.VISIBLE);
			captionText.setHTMLData(contentItem.Caption);
		} else {
			captionText.setVisibility(View.GONE);
		}
		view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		AppPrefs.updateActionBar(getActivity(), true);
	}
	
}
