/*
 * Shows an information screen whose data comes either from a copy saved locally under the info
 * GUID or from a network request. onCreateView reads the saved object and, on a hit, goes straight
 * to loadPages; on a miss it sends a GetInfoRequest with this fragment as the listener. onResponse
 * parses the first manifest item's JSON into an AboutResponse, saves each sub item and the
 * response under their own Ids, then calls loadPages. Status errors and exceptions both end in an
 * error dialog.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.DialogUtils;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.NetworkManager;
import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.objects.AboutResponse;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.requests.GetInfoRequest;

import org.apache.http.StatusLine;

import java.util.Iterator;

public class AboutFragment extends BaseFragment implements ResponseListener {

	/**
	 * Set on both paths before loadPages runs: from the local copy in onCreateView, or from the
	 * parsed JSON in onResponse.
	 */
	AboutResponse aboutResponse;
	
	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.mobile_information);
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public String getHelpText() {
		return null;
	}

	@Override
	public String getFooter() {
		return null;
	}
	
	@Override
	public boolean allowsBackNavigation() {
		return false;
	}

	@Override
	public void updateActionBar() {
		AppPrefs.updateActionBar(getActivity(), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		final View view = inflater.inflate(R.layout.about_fragment, null);

		final String infoGuid = ContentManager.getInfoGuid();
		// A non-null result skips the network entirely, so pages appear without a request.
		final Object localCopy = AppPrefs.readObject(getActivity(), infoGuid);

		// When hosted by HomeActivity the fragment's own header text is removed.
		if (getActivity() instanceof HomeActivity) {
			view.findViewById(R.id.headerText).setVisibility(View.GONE);
		}
		
		if (localCopy != null) {
			aboutResponse = (AboutResponse) localCopy;
			loadPages();
		} else {
			// The reply comes back through onResponse, onStatusError or onException on this
			// fragment.
			NetworkManager.getInstance().send(new GetInfoRequest(this, infoGuid));
		}

		return view;
	}

	@Override
	public void onStatusError(StatusLine status) {
		// A bad HTTP status gives no message text, so the dialog is shown with a null message.
		showError(null);
	}

	@Override
	public void onException(Exception e) {
		showError(e.toString());
	}

	@Override
	public void onResponse(ResponseObject response) {

		try {
			final FragmentActivity activity = getActivity();
			// If the fragment is detached, the response is dropped without saving or loading
			// anything.
			if (activity != null) {
				final GetInfoRequest.GetInfoResponseObject infoResponse = (GetInfoRequest.GetInfoResponseObject) response;
				// Only the first manifest item is read; an empty list throws, and the catch below
				// turns that into an error dialog.
				aboutResponse = (AboutResponse) AppPrefs.fromJson(infoResponse.ManifestItems.get(0).JsonContent, AboutResponse.class);

				final Iterator<ContentItem> iterator = aboutResponse.SubItems.iterator();

				while (iterator.hasNext()) {
					final ContentItem item = iterator.next();
					// Each sub item is stored under its own Id so it can later be read back
					// individually.
					AppPrefs.saveObject(activity, item.Id, item);
				}

				AppPrefs.saveObject(activity, aboutResponse.Id, aboutResponse);

				loadPages();
			}
		} catch (final Exception e) {
			// Any failure in the cast, the parsing or the saving reaches here and shows the
			// exception text.
			showError(e.toString());
			e.printStackTrace();
		}
	}

	private void showError(final String message) {

		DialogUtils.showErrorDialog(getActivity(), message, false);
	}

	private void loadPages() {
		new ListLoadTask(this).execute((Void)null, (Void)null);
	}
}
