/*
 * ContentFragment variant that reports itself as local only and takes its title from a string
 * argument. It falls back to the My CME string when that argument is missing or empty.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.data.ResponseListener;

public class SavedTitleFragment extends ContentFragment implements ResponseListener {

    @Override
    public boolean isLocalOnly() {
        return true;
    }
    @Override
    public String getTitle(Context context) {
        String title = getArguments().getString("com.zenvelin.inpractice.fragments", "");
        if(title == null || title.isEmpty()) {
            title = context.getString(R.string.my_cme);
        }
        return title;
    }
}
