/*
 * Shows ContentManager's history list followed by the fixed Resources rows. Each history row is
 * labelled with its Title.
 */
package com.zenvelin.inpractice.data.adapters;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.objects.HistoryItem;

/**
 * Navigation list: the recently viewed pages and drugs (HistoryItem / DrugHistoryItem), then the
 * Resources rows.
 */
public class NavigationAdapter extends ResourceRowsAdapter {

    public NavigationAdapter() {
        super(R.layout.navigation_item, ContentManager.getHistory());
    }

    /**
     * Replaces the list with a fresh getHistory() result and redraws. notifyDataSetChanged is
     * meant to be called on the UI thread.
     */
    public void refresh() {
        items = ContentManager.getHistory();
        notifyDataSetChanged();
    }

    @Override
    String getText(Object item) {
        // Casts to HistoryItem, so every history entry must be a HistoryItem or a subclass of it.
        return ((HistoryItem) item).Title;
    }
}
