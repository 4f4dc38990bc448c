/*
 * Fills the About screen's list after a 250 ms pause on a background thread. onPostExecute builds
 * a SubItemsAdapter from owner.aboutResponse.SubItems, uses it as both adapter and item-click
 * listener, and hides the loading layout.
 */
package com.zenvelin.inpractice.fragments;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.data.adapters.SubItemsAdapter;

class ListLoadTask extends AsyncTask<Object, Object, Object> {
						
	final AboutFragment owner;
	
	ListLoadTask(AboutFragment owner) {
		this.owner = owner;
	}
	
	@Override 
    protected Object doInBackground(Object...params) {
    	// short delay before the list is filled
    	try {
    		// An interruption is swallowed, so the list is still filled afterwards.
    		Thread.sleep(250);
    	} catch (Exception e) {}
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		SubItemsAdapter adapter = new SubItemsAdapter(owner.getActivity(), owner.aboutResponse.SubItems);

		ListView list = (ListView)owner.getView().findViewById(R.id.listView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(adapter);
		owner.getView().findViewById(R.id.loadingLayout).setVisibility(View.GONE);	
	}
}
