/*
 * Lists the titles of the WhatsNewObject items from the CONTENT_ARRAY argument and opens a row's
 * page on HomeActivity. items is kept in a field so that a click position, which matches the
 * adapter's titles, maps back to the item's PageId.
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
import com.zenvelin.inpractice.data.objects.WhatsNewObject;

import java.util.ArrayList;

/**
 * Lists the what's-new items passed under CONTENT_ARRAY; a row opens its page.
 */
public class WhatsNewFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String CONTENT_ARRAY = "inpractice.WhatsNewObjectArray.CONTENT_ARRAY";

    private ArrayList<WhatsNewObject> items;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.whats_new_fragment, null);

        // The unchecked cast needs the argument to have been put as an ArrayList of
        // WhatsNewObject; a missing argument gives an empty list instead of null.
        items = (ArrayList<WhatsNewObject>) getArguments().getSerializable(CONTENT_ARRAY);
        if (items == null) items = new ArrayList<WhatsNewObject>();

        ArrayList<String> titles = new ArrayList<String>();
        for (WhatsNewObject item : items) {
            // A null Title becomes an empty row, so positions still match items one for one.
            titles.add(item.Title != null ? item.Title : "");
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.search_item, R.id.textView, titles));
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public boolean allowsBackNavigation() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.whats_new_title);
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

    /**
     * The host must be HomeActivity; items is set in onCreateView, which runs before any row can
     * be clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((HomeActivity) getActivity()).showPage(items.get(position).PageId);
    }
}
