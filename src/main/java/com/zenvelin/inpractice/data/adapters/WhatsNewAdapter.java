/*
 * Home list that starts with an empty item list, so only the Resources rows show until setItems
 * supplies what's-new items.
 */
package com.zenvelin.inpractice.data.adapters;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.data.objects.WhatsNewObject;

import java.util.ArrayList;

/**
 * Home screen list: the what's-new items, then the Resources rows.
 */
public class WhatsNewAdapter extends ResourceRowsAdapter {

    public WhatsNewAdapter() {
        super(R.layout.whats_new_item, new ArrayList<WhatsNewObject>());
    }

    public void setItems(ArrayList<WhatsNewObject> items) {
        // A null list becomes an empty one, so getCount never fails. No redraw happens here, so
        // the caller must call notifyDataSetChanged.
        this.items = items == null ? new ArrayList<WhatsNewObject>() : items;
    }

    @Override
    String getText(Object item) {
        return ((WhatsNewObject) item).Title;
    }
}
