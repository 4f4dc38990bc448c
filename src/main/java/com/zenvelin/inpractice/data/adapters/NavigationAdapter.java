package com.zenvelin.inpractice.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.objects.HistoryItem;
import com.zenvelin.inpractice.fragments.Resources;

import java.util.ArrayList;

/**
 * Navigation list: the recently viewed pages and drugs (HistoryItem / DrugHistoryItem), then the
 * Resources rows.
 */
public class NavigationAdapter extends BaseAdapter {
    /**
     * Labels of the Resources rows, in the enum's order.
     */
    private static final int[] LABELS = {R.string.resource_specialties, R.string.resource_decision_tools,
            R.string.resource_drug_reference, R.string.resource_guidelines, R.string.resource_pubmed,
            R.string.resource_clinical_trials};

    private ArrayList<HistoryItem> history = ContentManager.getHistory();

    static String getLabel(Context c, Resources resource) {
        return c.getString(LABELS[resource.ordinal()]);
    }

    /**
     * A one-TextView row of the layout showing text (convertView reused when given).
     */
    static View getRow(ViewGroup parent, View convertView, int layout, String text) {
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        row.setText(text);
        return row;
    }

    public void refresh() {
        history = ContentManager.getHistory();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return history.size() + Resources.values().length;
    }

    @Override
    public Object getItem(int position) {
        return position < history.size() ? history.get(position) : Resources.values()[position - history.size()];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        String text = item instanceof Resources ? getLabel(parent.getContext(), (Resources) item) : ((HistoryItem) item).Title;
        return getRow(parent, convertView, R.layout.navigation_item, text);
    }
}
