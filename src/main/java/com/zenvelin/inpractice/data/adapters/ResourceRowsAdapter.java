/*
 * Base adapter whose rows are a subclass-supplied list followed by one row per Resources constant.
 * Positions below items.size() map to the list, and the rest map to Resources by offset. getView
 * takes a resource's label from LABELS and any other item's text from the subclass's getText, then
 * fills a single-TextView row.
 */
package com.zenvelin.inpractice.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.fragments.Resources;

import java.util.List;

/**
 * A list of items, then the Resources rows: the navigation pane's and the home screen's lists.
 */
abstract class ResourceRowsAdapter extends BaseAdapter {
    /**
     * Labels of the Resources rows, in the enum's order.
     */
    private static final int[] LABELS = {R.string.resource_specialties, R.string.resource_decision_tools,
            R.string.resource_drug_reference, R.string.resource_guidelines, R.string.resource_pubmed,
            R.string.resource_clinical_trials};

    private final int layout;
    /**
     * Package-visible so subclasses can swap the list. It must never be null, because getCount and
     * getItem call size() on it.
     */
    List<?> items;

    ResourceRowsAdapter(int layout, List<?> items) {
        this.layout = layout;
        this.items = items;
    }

    /**
     * The row text of one of the items.
     */
    abstract String getText(Object item);

    private static String getLabel(Context c, Resources resource) {
        // Indexed by ordinal, so LABELS must match the Resources constants in count and order. A
        // constant added without a label throws ArrayIndexOutOfBoundsException.
        return c.getString(LABELS[resource.ordinal()]);
    }

    /**
     * A one-TextView row of the layout showing text (convertView reused when given).
     */
    static View getRow(ViewGroup parent, View convertView, int layout, String text) {
        // The layout's root must be a TextView for this cast to hold. A recycled convertView is
        // reused as is, which assumes every row passed here uses the same layout.
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        row.setText(text);
        return row;
    }

    @Override
    public int getCount() {
        // For example, 3 items plus 6 Resources constants gives 9 rows.
        return items.size() + Resources.values().length;
    }

    @Override
    public Object getItem(int position) {
        // For example, with 3 items, position 4 gives Resources.values()[1], the second resource
        // row.
        return position < items.size() ? items.get(position) : Resources.values()[position - items.size()];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the item list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        String text = item instanceof Resources ? getLabel(parent.getContext(), (Resources) item) : getText(item);
        return getRow(parent, convertView, layout, text);
    }
}
