/*
 * Lists two fixed settings rows and opens the matching screen on HomeActivity. The row texts come
 * from string resources in a fixed order, and onItemClick relies on that order: position 0 is
 * Help, and any other position opens the overview fragment.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.activities.HomeActivity;

/**
 * The settings list opened from the navigation pane: Help, then Information.
 */
public class SectionListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the layout is the ListView itself, so the inflated view is cast and returned
        // directly.
        ListView list = (ListView) inflater.inflate(R.layout.section_list_fragment, null);

        String[] rows = { getString(R.string.settings_help), getString(R.string.settings_information) };
        // Reuses the search result row layout, whose R.id.textView holds each row's text.
        list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.search_item, R.id.textView, rows));
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public boolean allowsBackNavigation() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_title);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getFooter() {
        return null;
    }

    @Override
    public String getHelpText() {
        return null;
    }

    @Override
    public void updateActionBar() {
        AppPrefs.updateActionBar(getActivity(), false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HomeActivity activity = (HomeActivity) getActivity();
        // If a row is added, this branch must change too, because every position after 0 opens the
        // overview.
        if (position == 0) {
            activity.showHelpFragment();
        } else {
            activity.showOverviewFragment();
        }
    }
}
