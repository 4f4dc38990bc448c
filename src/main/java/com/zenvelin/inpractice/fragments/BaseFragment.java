/*
 * Abstract base for the app's screens. It keeps its runtime class's toString() as a tag and
 * declares the title, subtitle, footer, help text, back-navigation and action-bar hooks that each
 * screen supplies.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment
{
    String tag;

    public BaseFragment()
    {
        // getClass().toString() gives "class " plus the fully qualified name, so each subclass
        // gets a distinct tag.
        this.tag = getClass().toString();
    }

    public String getFragmentTag()
    {
        return this.tag;
    }

    public abstract boolean allowsBackNavigation();

    public abstract String getFooter();

    public abstract String getHelpText();

    public abstract String getSubtitle();

    public abstract String getTitle(Context context);

    public abstract void updateActionBar();
}
