/*
 * Shows the help page in a WebViewFragment; getUrl returns ContentManager.getHelpUrl() instead of
 * an EXTRA_URL argument, and the title is the settings_help string.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.os.Bundle;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.data.ContentManager;

/**
 * The help page, opened from the settings list.
 */
public class HelpFragment extends WebViewFragment {

    public HelpFragment() {
        // HomeActivity passes no arguments; the empty set means no tools, no back key handling.
        setArguments(new Bundle());
    }

    @Override
    String getUrl() {
        return ContentManager.getHelpUrl();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_help);
    }
}
