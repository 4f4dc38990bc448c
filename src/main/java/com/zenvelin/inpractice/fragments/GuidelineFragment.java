/*
 * Shows one guideline, named by the GUIDELINE_ID argument, as formatted text with optional source,
 * publication date, PDF and web links. loadGuideline takes it from the AppPrefs cache or registers
 * GuidelineReceiver and starts the ContentManager service; on success that receiver stores the
 * guideline in the package-visible field and posts GuidelineUiUpdate, which calls showGuideline.
 * The loading and content layouts are swapped along the way, and GuidelineUiUpdate uses the
 * loading layout's visibility to tell whether content is already shown. Taps on the links and the
 * up control go to the host, which must be a HomeActivity.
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
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.objects.Guideline;

public class GuidelineFragment extends BaseFragment implements View.OnClickListener {
	Guideline guideline;
	
	private BroadcastReceiver contentReceiver = new GuidelineReceiver(this);
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View layout = inflater.inflate(R.layout.guideline_fragment, null);
    	
    	// All three controls share this fragment's onClick, which tells them apart by view id.
    	layout.findViewById(R.id.urlLinkText).setOnClickListener(this);
    	layout.findViewById(R.id.pdfLinkText).setOnClickListener(this);
    	layout.findViewById(R.id.upClickable).setOnClickListener(this);
    	
    	loadGuideline(layout);
        return layout;
    }

	@Override
	public boolean allowsBackNavigation() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.guidelines);
	}
	
	@Override
	public String getSubtitle() {
		return null;
	}
	
	@Override
	public String getFooter() {
		return guideline != null ? guideline.Id : getArguments().getString("inpractice.String.GUIDELINE_ID");
	}

	@Override
	public String getHelpText() {
        return guideline != null ? guideline.ItemUrl : null;
    }
	
	@Override
	public void updateActionBar() {
		AppPrefs.updateActionBar(getActivity(), false);
	}
	
	private void loadGuideline(View layout) {
		try {
			// Starts from no registration; the exception from unregistering an absent receiver is
			// ignored.
			getActivity().unregisterReceiver(contentReceiver);
		} catch (Exception e) {
		}
		
		layout.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
		
		Object cached = AppPrefs.getCachedContent(getActivity(), getArguments().getString("inpractice.String.GUIDELINE_ID"));
		if (cached != null) {
			guideline = (Guideline) cached;
			showGuideline(layout, guideline);
		} else {
			requestGuideline(true);
		}
	}
	
	/**
	 * erase clears any earlier guideline, so until a result arrives getFooter falls back to the
	 * argument id and the PDF and link taps do nothing.
	 */
	private void requestGuideline(boolean erase) {
		if (erase) guideline = null;
		
		// Registered before the service starts so its result broadcast is not missed; the GUID
		// extra is what GuidelineReceiver compares against the argument.
		getActivity().registerReceiver(contentReceiver, ContentManager.getContentIntentFilter());
		
		Intent i = new Intent(getActivity(), ContentManager.class);
		i.setAction("inpractice.ContentManager.ACTION_UPDATE_CONTENT");
		i.putExtra("inpractice.String.EXTRA_GUID", getArguments().getString("inpractice.String.GUIDELINE_ID"));
		getActivity().startService(i);
	}
	
	void showGuideline(View layout, Guideline guideline) {
		AppPrefs.setFormattedText((TextView) layout.findViewById(R.id.titleText), guideline.Title);
		
		// A null body is cleared to an empty string so text from an earlier guideline is not left
		// behind.
		if (guideline.Content != null)
			AppPrefs.setFormattedText((TextView) layout.findViewById(R.id.bodyText), guideline.Content);
		else 
			((TextView) layout.findViewById(R.id.bodyText)).setText("");
		
		TextView sourceTextView = (TextView) layout.findViewById(R.id.sourceText);
		if (guideline.Source != null && guideline.Source.length() != 0) {
			sourceTextView.setVisibility(View.VISIBLE);
			AppPrefs.setFormattedText(sourceTextView, String.format(getString(R.string.source), guideline.Source));
		} else {
			sourceTextView.setVisibility(View.GONE);
		}
		
		TextView pubDateTextView = (TextView) layout.findViewById(R.id.publicationText);
		if (guideline.PublicationDate != null && guideline.PublicationDate.length() > 0) {
			pubDateTextView.setVisibility(View.VISIBLE);
			pubDateTextView.setText(String.format(getString(R.string.publication_date), AppPrefs.formatDate(guideline.PublicationDate)));
		} else {
			pubDateTextView.setVisibility(View.GONE);
		}
		
		// The PDF and web link views are shown only when their target is non-empty; onClick reads
		// the targets from the guideline field, not from these views.
		if (guideline.Pdf != null && guideline.Pdf.length() > 0) {
			((TextView) layout.findViewById(R.id.pdfLinkText)).setVisibility(View.VISIBLE);
		} else {
			((TextView) layout.findViewById(R.id.pdfLinkText)).setVisibility(View.GONE);
		}
		
		if (guideline.AssetUrl != null && guideline.AssetUrl.length() > 0) {
			((TextView) layout.findViewById(R.id.urlLinkText)).setVisibility(View.VISIBLE);
		} else {
			((TextView) layout.findViewById(R.id.urlLinkText)).setVisibility(View.GONE);
		}
		
		// Hiding loadingLayout marks the guideline as shown; GuidelineUiUpdate skips rendering
		// once it is no longer VISIBLE.
		layout.findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// The cast assumes the host activity is a HomeActivity.
		HomeActivity activity = (HomeActivity) getActivity();
		switch (v.getId()) {
			case R.id.upClickable: activity.showGuidTocFragment(getArguments().getString("inpractice.String.GUIDELINE_ID")); break; 
			// The null checks cover taps made before a guideline has loaded.
			case R.id.pdfLinkText: if (guideline != null) AppPrefs.openPdf(activity, guideline.Pdf); break;
			case R.id.urlLinkText: if (guideline != null) AppPrefs.openUrl(getActivity(), guideline.AssetUrl); break;
		}
	}
}
