/*
 * Base for activities that host BaseFragment instances: it gives subclasses lookups over the
 * support fragment manager's current fragments and requires them to implement navigation by guid
 * and title.
 */
package com.zenvelin.inpractice.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zenvelin.inpractice.fragments.BaseFragment;

public abstract class BaseFragmentHostActivity extends FragmentActivity {

    public abstract void navigateTo(String guid, String title, boolean enableImageHack);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requires the exact runtime class, so a subclass of fragmentClass does not match. Null
     * entries are skipped, the first match wins, and null means none was found.
     */
    protected BaseFragment findFragmentByClass(Class fragmentClass) {
        BaseFragment fragment = null;
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass().equals(fragmentClass)) {
                fragment = (BaseFragment) f;
                break;
            }
        }
        return fragment;
    }

    /**
     * Compares each fragment's own tag with name using equals and skips null entries. Returns the
     * first match, or null when none matches.
     */
    protected BaseFragment findFragmentByName(String name) {
        BaseFragment fragment = null;
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null && ((BaseFragment) f).getFragmentTag().equals(name)) {
                fragment = (BaseFragment) f;
                break;
            }
        }
        return fragment;
    }
}
