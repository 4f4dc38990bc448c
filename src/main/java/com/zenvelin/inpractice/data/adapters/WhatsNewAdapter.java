package com.zenvelin.inpractice.data.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.data.objects.WhatsNewObject;
import com.zenvelin.inpractice.fragments.Resources;

import java.util.ArrayList;

/**
 * Home screen list: the what's-new items, then the Resources rows.
 */
public class WhatsNewAdapter extends BaseAdapter {
    private ArrayList<WhatsNewObject> items = new ArrayList<WhatsNewObject>();

    public void setItems(ArrayList<WhatsNewObject> items) {
        this.items = items == null ? new ArrayList<WhatsNewObject>() : items;
    }

    @Override
    public int getCount() {
        return items.size() + Resources.values().length;
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : Resources.values()[position - items.size()];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        String text = item instanceof Resources ? NavigationAdapter.getLabel(parent.getContext(), (Resources) item) : ((WhatsNewObject) item).Title;
        return NavigationAdapter.getRow(parent, convertView, R.layout.whats_new_item, text);
    }
}
