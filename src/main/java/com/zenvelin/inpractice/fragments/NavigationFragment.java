/*
 * Drives the navigation screen of HomeActivity: top-bar icons, menu rows and a history list.
 * onClick routes each view id to a HomeActivity action, a share chooser or a tutorial step, and
 * onItemClick opens a Resources entry, a drug history page or a chapter page. The tutorial is a
 * step counter kept under "tutStep.pref"; advanceTutorial hides every overlay view, shows the ones
 * for the current step and stores the next step. shouldShowTutorial reports whether that counter
 * is still at most 6.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.BookmarkManager;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.adapters.NavigationAdapter;
import com.zenvelin.inpractice.data.objects.DrugHistoryItem;
import com.zenvelin.inpractice.data.objects.HistoryItem;

public class NavigationFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	NavigationAdapter adapter;
	
	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.app_name);
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public String getHelpText() {
		return null;
	}

	@Override
	public String getFooter() {
		return null;
	}
	
	@Override
	public boolean allowsBackNavigation() {
		return false;
	}

	@Override
	public void updateActionBar() {
		AppPrefs.updateActionBar(getActivity(), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		final View view = inflater.inflate(R.layout.navigation_fragment, null);

		// Add click listeners for the top bar
		view.findViewById(R.id.homeImage).setOnClickListener(this);
		view.findViewById(R.id.bookmarkImage).setOnClickListener(this);
		view.findViewById(R.id.shareImage).setOnClickListener(this);
		view.findViewById(R.id.infoImage).setOnClickListener(this);
		view.findViewById(R.id.menuImage).setOnClickListener(this);

		// Menu rows share this fragment as listener; onClick tells them apart by view id.
		view.findViewById(R.id.myFolderLayout).setOnClickListener(this);
		view.findViewById(R.id.tipBubblesLayout).setOnClickListener(this);
		view.findViewById(R.id.myCMELayout).setOnClickListener(this);
		view.findViewById(R.id.settingsLayout).setOnClickListener(this);
		view.findViewById(R.id.tutorialLayout).setOnClickListener(this);
		
		final ListView listView = (ListView) view.findViewById(R.id.navList);
		
		listView.setOnItemClickListener(this);
		adapter = new NavigationAdapter();
		listView.setAdapter(adapter);
		
		// Runs on every view creation, so each recreation of the view also moves the stored
		// tutorial step forward by one until it passes 6.
		advanceTutorial(view);

		return view;
	}

	@Override
	public void onClick(View v) {
		// The host is assumed to be HomeActivity; any other activity fails this cast.
		final HomeActivity activity = ((HomeActivity)getActivity());
		String tag = null;
		switch (v.getId()) {
		
			case R.id.menuImage:
				activity.updateHeader();
				break;
				
			case R.id.homeImage :
				final FragmentManager manager = activity.getSupportFragmentManager();
				// popBackStackImmediate pops synchronously, so the count drops each pass and the
				// loop ends at the root screen.
				while (manager.getBackStackEntryCount() != 0) {
					manager.popBackStackImmediate();
				}

				activity.updateHeader();
				activity.updateFragmentHeader(null, null);
				break;
				
			case R.id.bookmarkImage :
				// The star's tag holds the current page GUID; with no tag the click does nothing.
				tag = (String) v.getTag();

				if (tag != null) {
					final View headerView = getView();
					// The share icon's tag holds the page's share path; it is passed back
					// unchanged when the action buttons are refreshed.
					final String url = (String) headerView.findViewById(R.id.shareImage).getTag();
					BookmarkManager.toggleBookmark(activity, tag);

					// The current CME text is read from the activity's header so
					// updateActionButtons receives the same value.
					final TextView cmeText = (TextView) getActivity().findViewById(R.id.headerLayout)
							.findViewById(R.id.cmeLayout).findViewById(R.id.cmeText);
					activity.updateActionButtons(cmeText.getText().toString(), tag, url);
					
					activity.updateHeader();
				}
				break;
				
			case R.id.shareImage :
				// With a tag the message contains getShareUrlBase() followed by the tag; without
				// one a generic message is shared.
				tag = (String) getView().findViewById(R.id.shareImage).getTag();
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The chooser is cleared from the task when the task is reset.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));

				if (tag == null) {
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message_generic));
				} else {
					intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_message_item),
							ContentManager.getShareUrlBase() + tag));
				}

				startActivity(Intent.createChooser(intent, getString(R.string.share_dialog_title)));
				break;
				
			case R.id.infoImage :
				activity.showOverviewFragment();
				break;
				
			case R.id.myFolderLayout:
				activity.showBrowserUrl(ContentManager.getMyFolderUrl());
				break;
			case R.id.tipBubblesLayout:
				// Resetting to 0 and advancing shows the bookmark step at once and stores 1.
				AppPrefs.putInt(getActivity(), "tutStep.pref", 0);
				advanceTutorial(getView());
				break;
			case R.id.myCMELayout:
				activity.showBrowserUrl(ContentManager.getMyCmeUrl());
				break;
			case R.id.settingsLayout:
				activity.showSectionListFragment();
				break;
			case R.id.tutorialLayout:
				// Tapping the overlay moves the tutorial to its next step.
				advanceTutorial(getView());
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item's type decides what opens; null items are ignored.
		final Object object = parent.getAdapter().getItem(position);
		final HomeActivity activity = (HomeActivity) getActivity();
		if (object != null) {
			if (object instanceof Resources) {
				AppPrefs.openResource(activity, (Resources)object);
			} else if (object instanceof DrugHistoryItem) {
				final DrugHistoryItem drugItem = (DrugHistoryItem) object;
				activity.showGuidContent(drugItem.PageId, drugItem.ShareUrl);
			}
			else {
				// Any non-null item that is neither a Resources value nor a DrugHistoryItem is
				// treated as a HistoryItem; other types would fail this cast.
				final HistoryItem historyItem = (HistoryItem) object;
				activity.showChapter(historyItem.PageId);
				activity.showPageByGuid(historyItem.PageId, historyItem.ShareUrl, false);			}
		}
	}
	
	/**
	 * Used once the tutorial is done: the star shows only when its tag holds a GUID, and the
	 * overlay is removed.
	 */
	private void updateBookmarkVisibility(View v) {
		final ImageView bookmarkImage = (ImageView) v.findViewById(R.id.bookmarkImage);
		final String guid = (String) bookmarkImage.getTag();
		if (guid == null) {
			bookmarkImage.setVisibility(View.GONE);
		} else {
			bookmarkImage.setVisibility(View.VISIBLE);
		}
		(v.findViewById(R.id.tutorialLayout)).setVisibility(View.GONE);
	}

	/**
	 * Hides every highlight and text of all steps so only the current step's views remain after a
	 * show method runs; the overlay layout itself is left as it is.
	 */
	private void hideTutorial(View v) {

	    v.findViewById(R.id.dummyStar).setVisibility(View.INVISIBLE);
	    v.findViewById(R.id.dummyInfo).setVisibility(View.INVISIBLE);
	    v.findViewById(R.id.tutorialStar).setVisibility(View.INVISIBLE);
	    v.findViewById(R.id.tutorialInfo).setVisibility(View.INVISIBLE);
	    v.findViewById(R.id.topTutorialText).setVisibility(View.INVISIBLE);

	    v.findViewById(R.id.dummyCME).setVisibility(View.INVISIBLE);
	    v.findViewById(R.id.dummySettings).setVisibility(View.INVISIBLE);
	    v.findViewById(R.id.dummyFolder).setVisibility(View.INVISIBLE);
	    v.findViewById(R.id.dummyTip).setVisibility(View.INVISIBLE);
	    v.findViewById(R.id.tutorialFolder).setVisibility(View.INVISIBLE);
	    v.findViewById(R.id.tutorialTip).setVisibility(View.INVISIBLE);
	    v.findViewById(R.id.bottom2TutorialText).setVisibility(View.INVISIBLE);

	    v.findViewById(R.id.tutorialCME).setVisibility(View.INVISIBLE);
	    v.findViewById(R.id.tutorialSettings).setVisibility(View.INVISIBLE);
	    v.findViewById(R.id.bottom1TutorialText).setVisibility(View.INVISIBLE);
	}

	/**
	 * Each show method makes the overlay visible and reveals one dummy and highlight pair plus one
	 * text; bookmark and info use the top text, folder and tip the first bottom text, CME and
	 * settings the second.
	 */
	private void showBookmarkTutorial(View v) {
		v.findViewById(R.id.tutorialLayout).setVisibility(View.VISIBLE);
	    v.findViewById(R.id.dummyStar).setVisibility(View.VISIBLE);
	    v.findViewById(R.id.tutorialStar).setVisibility(View.VISIBLE);
	    TextView textView = (TextView)v.findViewById(R.id.topTutorialText);
	    textView.setVisibility(View.VISIBLE);
	    textView.setText(R.string.tutorial_bookmark);
	}

	private void showInfoTutorial(View v) {
		v.findViewById(R.id.tutorialLayout).setVisibility(View.VISIBLE);
	    v.findViewById(R.id.dummyInfo).setVisibility(View.VISIBLE);
	    v.findViewById(R.id.tutorialInfo).setVisibility(View.VISIBLE);
	    TextView textView = (TextView)v.findViewById(R.id.topTutorialText);
	    textView.setVisibility(View.VISIBLE);
	    textView.setText(R.string.tutorial_info);
	}

	private void showFolderTutorial(View v) {
		v.findViewById(R.id.tutorialLayout).setVisibility(View.VISIBLE);
	    v.findViewById(R.id.dummyFolder).setVisibility(View.VISIBLE);
	    v.findViewById(R.id.tutorialFolder).setVisibility(View.VISIBLE);
	    TextView textView = (TextView)v.findViewById(R.id.bottom1TutorialText);
	    textView.setVisibility(View.VISIBLE);
	    textView.setText(R.string.tutorial_folder);
	}

	private void showTipTutorial(View v) {
		v.findViewById(R.id.tutorialLayout).setVisibility(View.VISIBLE);
	    v.findViewById(R.id.dummyTip).setVisibility(View.VISIBLE);
	    v.findViewById(R.id.tutorialTip).setVisibility(View.VISIBLE);
	    
	    TextView textView = (TextView)v.findViewById(R.id.bottom1TutorialText);
	    textView.setVisibility(View.VISIBLE);
	    textView.setText(R.string.tutorial_tip);
	}

	private void showCmeTutorial(View v) {
		v.findViewById(R.id.tutorialLayout).setVisibility(View.VISIBLE);
	    v.findViewById(R.id.dummyCME).setVisibility(View.VISIBLE);
	    v.findViewById(R.id.tutorialCME).setVisibility(View.VISIBLE);
	    TextView textView = (TextView)v.findViewById(R.id.bottom2TutorialText);
	    textView.setVisibility(View.VISIBLE);
	    textView.setText(R.string.tutorial_cme);
	}

	private void showSettingsTutorial(View v) {
		v.findViewById(R.id.tutorialLayout).setVisibility(View.VISIBLE);
	    v.findViewById(R.id.dummySettings).setVisibility(View.VISIBLE);
	    v.findViewById(R.id.tutorialSettings).setVisibility(View.VISIBLE);
	    TextView textView = (TextView)v.findViewById(R.id.bottom2TutorialText);
	    textView.setVisibility(View.VISIBLE);
	    textView.setText(R.string.tutorial_settings);
	}

	
	/**
	 * Steps 0 to 6 still have a screen to show; 7 or more means the tutorial has ended.
	 */
	public static boolean shouldShowTutorial(Context c) {
		int step = AppPrefs.getInt(c, "tutStep.pref");
		return step <=6;
	}
	
	private void advanceTutorial(View v) {
		if (v != null) {
			int step = AppPrefs.getInt(getActivity(), "tutStep.pref");

			hideTutorial(v);
			// The star is forced visible because step 0 points at it; the finished branch then
			// sets it by tag.
			v.findViewById(R.id.bookmarkImage).setVisibility(View.VISIBLE);

			switch (step) {
			case 0: //Tap star tutorial
				showBookmarkTutorial(v);
				step ++;
	    		break;

			// Step 1 has no screen of its own: a stored 1 becomes 2, the info screen shows, and 3
			// is stored.
			case 1: // Skipped step, falls through to the info tutorial
				step ++;

			case 2: //Tap info tutorial
				showInfoTutorial(v);

				step ++;
				break;

			case 3: //tap Folder tutorial
				showFolderTutorial(v);
				step ++;
				break;

			case 4: //tap tip tutorial
				showTipTutorial(v);
				step ++;
				break;

			case 5: //tap CME tutorial
				showCmeTutorial(v);
				step ++;
				break;

			case 6:
				//tap settings tutorial
				showSettingsTutorial(v);
				step ++;
				break;

			// The step is left unchanged here, so a stored 7 or more stays finished on every later
			// call.
			default:
				// Tutorial finished
				updateBookmarkVisibility(v);
				break;
			}

			// Written after the switch so the next call shows the following step; for example a
			// stored 4 shows the tip screen and saves 5.
			AppPrefs.putInt(getActivity(), "tutStep.pref", step);
		}
	}

}
