/*
 * Lists ContentItem titles in sub_item rows using ResourceRowsAdapter's shared row builder. It is
 * also the list's click listener, so a tap asks the hosting activity to navigate to that item's Id
 * and Title.
 */
package com.zenvelin.inpractice.data.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.activities.BaseFragmentHostActivity;
import com.zenvelin.inpractice.data.objects.ContentItem;

import java.util.ArrayList;

/**
 * The About (info pages) rows; a tap opens the row's item.
 */
public class SubItemsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Must be a BaseFragmentHostActivity, because onItemClick casts it to one.
     */
    private final Context context;
    /**
     * Holds the caller's list by reference, so outside changes to it show up at the next redraw.
     */
    private final ArrayList<ContentItem> items;

    public SubItemsAdapter(Context context, ArrayList<ContentItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ResourceRowsAdapter.getRow(parent, convertView, R.layout.sub_item, items.get(position).Title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes items directly, so it must match the adapter position.
        ContentItem item = items.get(position);
        ((BaseFragmentHostActivity) context).navigateTo(item.Id, item.Title, false);
    }
}
