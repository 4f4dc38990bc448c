/*
 * Array adapter whose suggestions are read from AppPrefs search terms once, at construction.
 */
package com.zenvelin.inpractice.data.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zenvelin.inpractice.AppPrefs;

/**
 * Search suggestions from the saved search terms.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

    public AutoCompleteAdapter(Context context, int layout) {
        super(context, layout, AppPrefs.getSearchTerms(context));
    }
}
