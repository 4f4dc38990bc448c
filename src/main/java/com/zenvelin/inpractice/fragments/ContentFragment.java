/*
 * Web view screen that uploads pending player piano file sets to the server one request at a time,
 * then reloads its content. onCreateView sends the first set; each successful onResponse removes
 * that set locally and through PlayerPianoManager, then sends the next. The pianoFiles table is
 * the queue they share, and when it is empty, reload runs on the UI thread through
 * RefreshRunnable. Server errors, bad status lines and exceptions end the chain with an error
 * dialog.
 */
package com.zenvelin.inpractice.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.DialogUtils;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.NetworkManager;
import com.zenvelin.inpractice.data.PlayerPianoManager;
import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.requests.SubmitPlayerRequest;
import com.zenvelin.inpractice.widgets.EmbedsWebView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.StatusLine;

public class ContentFragment extends WebViewFragment implements ResponseListener
{
    /**
     * Stays empty if the package lookup in onCreateView fails; it is sent with every upload
     * request.
     */
    private String versionName = "";
    /**
     * Pending file sets, keyed by the value sent as each request's key; onCreateView and
     * onResponse treat the first enumerated key as the set currently being uploaded.
     */
    private Hashtable<String, ArrayList<PlayerPianoManager.PianoFile>> pianoFiles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.captive_browser_fragment, null);

        EmbedsWebView webView = (EmbedsWebView)layout.findViewById(R.id.webView);
        webView.setEmbedsEnabled(true);

        // submit the first pending set of player piano files
    	pianoFiles = PlayerPianoManager.getPendingFiles();
    	// Only the first set is sent here. The rest are sent from onResponse one after
    	// another. Hashtable key order is unspecified, so which set goes first is arbitrary.
    	String key = pianoFiles.keys().nextElement();
    	ArrayList<PlayerPianoManager.PianoFile> files = pianoFiles.get(key);
    	// Any failure in the version lookup is ignored, and versionName stays empty.
    	try {
    		PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        	versionName = pinfo.versionName;
    	} catch (Exception e) {}
    	
    	NetworkManager.getInstance().addRequest(new SubmitPlayerRequest(this,key, "", versionName, PlayerPianoManager.serializeFiles(files)));
        
        
        return layout;
    }

    @Override
    public boolean isLocalOnly() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        if(ContentManager.getMyFolderUrl().equals(getArguments().getString("inpractice.String.EXTRA_URL"))) {
            return context.getString(R.string.my_folder);
        } else if(ContentManager.getMyCmeUrl().equals(getArguments().getString("inpractice.String.EXTRA_URL"))) {
            return context.getString(R.string.my_cme);
        } else  {
            return context.getString(R.string.app_name);
        }
    }

    @Override
    public void onStatusError(StatusLine status)
    {
    	showNetworkError();
    }

    @Override
    public void onException(Exception e)
    {
    	Activity activity = getActivity();
    	if(activity != null) {
	    	// Only an unknown-host exception gets the online-only message; a null or any other
	    	// exception gets the generic update error.
	    	if (e != null && e.toString().contains("UnknownHostException"))
	            DialogUtils.showDialog(activity, activity.getString(R.string.error_network_required_title), activity.getString(R.string.error_online_only_content_body), activity.getString(R.string.ok), null);
	    	else
	            DialogUtils.showDialog(activity, activity.getString(R.string.network_error), activity.getString(R.string.network_error_updating_content), activity.getString(R.string.ok), null);
    	}
    }
    

	@Override
	public void onResponse(ResponseObject response) {
		// A server error stops the chain: the current set stays in the table and no further sets
		// are sent.
		if(response.Status.hasError()) {
			Log.d("My Content Fragment", "Server error: " + response.Status.Code + " : " + response.Status.Description + " : " + response.Status.Message);
			showNetworkError();	
			return;
		}
		// remove last set of files from the player piano
		if(pianoFiles.size() > 0) {
			// With no changes to the table since the send, the first enumerated key is the set
			// that was just uploaded.
			String key = pianoFiles.keys().nextElement();
			pianoFiles.remove(key);
			PlayerPianoManager.removeFiles(getActivity(), key);
		}
		
		// Once every set has been removed, the content reloads; otherwise the next set is
		// submitted, and this method runs again on its response.
		if(pianoFiles.size() == 0) {
			refreshContent();
		} else {
			String key = pianoFiles.keys().nextElement();
	    	ArrayList<PlayerPianoManager.PianoFile> files = pianoFiles.get(key);
	    	NetworkManager.getInstance().addRequest(new SubmitPlayerRequest(this,key, "", versionName, PlayerPianoManager.serializeFiles(files)));
		}
	}
	
	private void refreshContent()
	{
        getActivity().runOnUiThread(new RefreshRunnable(this));
	}
	
	private void showNetworkError() 
	{
        DialogUtils.showDialog(getActivity(), getString(R.string.network_error), getString(R.string.network_error_updating_content), getString(R.string.ok), this);
	}

}
