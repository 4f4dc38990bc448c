/*
 * Shows a splash screen and starts content loading on a background thread when its view is
 * created. The package-level methods are the hooks for that background work: showErrorMessage,
 * showExitPrompt and showContentStatus each post a runnable to the UI thread, and only while an
 * activity is attached. verifyApplication either sends a VerifyApplicationRequest whose callback
 * holds this fragment or goes straight to showContentStatus.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.NetworkManager;
import com.zenvelin.inpractice.data.requests.VerifyApplicationRequest;

public class SplashFragment extends BaseFragment {

	@Override
	public String getTitle(Context c) {
		return c.getString(R.string.app_name);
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
		AppPrefs.updateActionBar(getActivity(), false);
		final View view = inflater.inflate(R.layout.splash_fragment, null);

		// A new loading thread is started each time the view is created.
		new Thread(new ContentLoadRunnable(this)).start();

		return view;
	}

	final void showErrorMessage() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new ShowErrorRunnable(this));
		}
	}

	/**
	 * Built once per fragment instance and holds a reference back to it.
	 */
	DialogInterface.OnClickListener exitListener = new ExitDialogListener(this);

	final void showExitPrompt() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new ShowExitPromptRunnable(this));
		}
	}

	final void showContentStatus() {

		// Success needs both a session and a content root; either one missing reports failure.
		final boolean success = ContentManager.getSession() != null && ContentManager.getContentRoot() != null;

		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new ShowStatusRunnable(this, success));
		}
	}

	final void verifyApplication() {
		boolean shouldVerify = true;
		// An app variant containing "android" skips verification, as does a missing session; both
		// go straight to the content status.
		if (AppPrefs.getAppVariant().contains("android")) {
			shouldVerify = false;
		} else if (ContentManager.getSession() == null) {
			shouldVerify = false;
		}

		if (shouldVerify) {
			final NetworkManager nm = NetworkManager.getInstance();
			nm.send(new VerifyApplicationRequest(new VerifyCallback(this)));
		} else {
			showContentStatus();
		}
	}
}
