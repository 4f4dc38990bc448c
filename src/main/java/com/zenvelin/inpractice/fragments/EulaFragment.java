/*
 * Shows the licence text in a web view and records its acceptance. onCreateView loads the page
 * named by the WebViewFragment EXTRA_URL argument through ContentManager.resolveUrl. The accept
 * button stores the version passed in the arguments and pops the back stack, so the fragment needs
 * a back stack entry and both arguments set when it is added.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.data.ContentManager;

/**
 * The EULA page shown above the login form. Accept stores the version and pops back to the form,
 * which resends the pending login when it resumes.
 */
public class EulaFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.app_name);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eula_fragment, null);
        ((WebView) view.findViewById(R.id.webView)).loadUrl(ContentManager.resolveUrl(getArguments().getString(WebViewFragment.EXTRA_URL)));
        view.findViewById(R.id.acceptButton).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The version comes from the arguments, not from the page, so a missing extra passes null
        // to setAcceptedEulaVersion.
        ContentManager.setAcceptedEulaVersion(getActivity(), getArguments().getString("inpractice.String.EXTRA_EULA_VERSION"));
        // The version is stored before the pop, so the screen that comes back can already read it
        // when it resumes.
        getFragmentManager().popBackStack();
    }
}
