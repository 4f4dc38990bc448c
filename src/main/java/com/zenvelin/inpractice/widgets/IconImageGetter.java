/*
 * Supplies the inline icon for each img tag when text is rendered through Html, choosing a table
 * icon or a figure icon by the image source name. Each icon is loaded once and reused.
 */
package com.zenvelin.inpractice.widgets;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.zenvelin.android.inpractice.rheumatology.R;

class IconImageGetter implements Html.ImageGetter {
	final EmbedsTextView textView;
	Drawable tableIcon;
	Drawable figureIcon;
	
	IconImageGetter(EmbedsTextView textView) {
		this.textView = textView;
		this.tableIcon = null;
		this.figureIcon = null;
	}

	@Override
	public Drawable getDrawable(String source) {
		Drawable icon;
		// The match ignores case, so a source such as "Table2" gets the table icon and any other
		// source gets the figure icon.
		if(source.toLowerCase().contains("table")) {
			if(tableIcon == null) {
				tableIcon = textView.getResources().getDrawable(R.drawable.table_icon);
				// Bounds are set to the drawable's natural size because a drawable without bounds
				// would render at zero size.
				tableIcon.setBounds(0, 0, tableIcon.getIntrinsicWidth(), tableIcon.getIntrinsicHeight());
			}
			icon = tableIcon;
		} else {
			if(figureIcon == null) {
				figureIcon = textView.getResources().getDrawable(R.drawable.figure_icon);
				figureIcon.setBounds(0, 0, figureIcon.getIntrinsicWidth(), figureIcon.getIntrinsicHeight());
			}
			icon = figureIcon;
		}
		return icon;
	}
}
