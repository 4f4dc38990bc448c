/*
 * Runs the app's main screen: a header bar with a title, a search box, a menu button and a CE/CME
 * link, above two fragment containers, tocFrame for lists and navigation and contentFrame for
 * detail pages. Most show methods follow one path: resetNavigation may empty the back stack and
 * refreshes the header buttons, a transaction adds or replaces a fragment and pushes it under its
 * fragment tag, then the header title is taken from the new fragment. updateHeader and
 * restoreHeaderAfterBack later pass that tag to findFragmentByName to rebuild the header after
 * back presses or recreation. When the layout holds a drawerLayout, navigation_fragment lives in a
 * sliding drawer; otherwise setNavigationPanel shows it as a side panel. One broadcast receiver
 * lives as long as the activity, the other only while it is resumed.
 */
package com.zenvelin.inpractice.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.DialogUtils;
import com.zenvelin.inpractice.data.BookmarkManager;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.StartupManager;
import com.zenvelin.inpractice.data.adapters.AutoCompleteAdapter;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.WhatsNewObject;
import com.zenvelin.inpractice.fragments.AboutFragment;
import com.zenvelin.inpractice.fragments.BaseFragment;
import com.zenvelin.inpractice.fragments.CaptiveBrowserFragment;
import com.zenvelin.inpractice.fragments.ContentFragment;
import com.zenvelin.inpractice.fragments.DrugFragment;
import com.zenvelin.inpractice.fragments.GraphicFragment;
import com.zenvelin.inpractice.fragments.GuidelineFragment;
import com.zenvelin.inpractice.fragments.HelpFragment;
import com.zenvelin.inpractice.fragments.HomeFragment;
import com.zenvelin.inpractice.fragments.NavigationFragment;
import com.zenvelin.inpractice.fragments.PageFragment;
import com.zenvelin.inpractice.fragments.PdfFragment;
import com.zenvelin.inpractice.fragments.SavedTitleFragment;
import com.zenvelin.inpractice.fragments.SearchFragment;
import com.zenvelin.inpractice.fragments.SectionListFragment;
import com.zenvelin.inpractice.fragments.SpecialtiesFragment;
import com.zenvelin.inpractice.fragments.TocFragment;
import com.zenvelin.inpractice.fragments.WebViewFragment;
import com.zenvelin.inpractice.fragments.WhatsNewFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseFragmentHostActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * Registered in onResume and unregistered in onPause, so startup broadcasts reach this screen
     * only while it is in the foreground.
     */
    BroadcastReceiver startupReceiver = new StartupReceiver(this);
    /**
     * Registered once in onCreate and unregistered in onDestroy, so content broadcasts arrive even
     * while the activity is paused or stopped.
     */
    private BroadcastReceiver contentReceiver = new ContentReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_activity);

        // The receiver is registered before the first fragment is shown, so no content broadcast
        // sent during setup is missed.
        registerReceiver(contentReceiver, ContentManager.getIntentFilter());

        // A null bundle means a fresh start, so the home list is built. On recreation the fragment
        // manager has already restored the back stack, and only the header has to be rebuilt from
        // its top entry.
        if (savedInstanceState == null) {

            updateHeader();

            showHomeFragment();

        } else {

            restoreHeaderAfterBack();

        }

        // Set on every creation, so any code reading this flag sees that the home screen has been
        // reached at least once.
        AppPrefs.setBoolean(this, "HAS_LOGGED_IN", true);

        findViewById(R.id.searchLayout).setOnClickListener(this);
        findViewById(R.id.logoImage).setOnClickListener(this);
        findViewById(R.id.searchGraphicLayout).setOnClickListener(this);
        findViewById(R.id.headerLayout).findViewById(R.id.menuImage).setOnClickListener(this);
        findViewById(R.id.headerLayout).findViewById(R.id.loadingLayout).setOnClickListener(this);
        findViewById(R.id.headerLayout).findViewById(R.id.cmeLayout).setOnClickListener(this);

        // Starts background data loading on every creation, including recreation after a
        // configuration change.
        new DataLoadTask(this).execute(null, null);

        AutoCompleteTextView searchEdit = (AutoCompleteTextView) findViewById(R.id.headerLayout).findViewById(R.id.searchEdit);

        // Enter on the keyboard submits the query; see onEditorAction for which key events count.
        searchEdit.setOnEditorActionListener(this);
        // Choosing a suggestion from the drop-down submits the search at once.
        searchEdit.setOnItemClickListener(this);

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Registered before the service is started, so a broadcast sent as soon as the service
        // starts is not lost.
        registerReceiver(startupReceiver, StartupManager.buildIntentFilter());

        // Asks the startup service to run on every resume, not just on first launch.
        startService(new Intent(this, StartupManager.class));
    }

    @Override
    protected void onPause() {

        // unregisterReceiver throws when the receiver is not registered; the exception is
        // swallowed so onPause still reaches super.
        try {
            unregisterReceiver(startupReceiver);
        } catch (Exception e) {
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Only the default state is saved; the fragment back stack that super saves is what
        // onCreate uses to rebuild the header.
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onDestroy() {

        // Same guard as in onPause: a failed unregister must not keep super.onDestroy from
        // running.
        try {
            this.unregisterReceiver(contentReceiver);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the logo only leaves search mode; it does not navigate anywhere.
            case R.id.logoImage: {

                closeSearch();

                break;

            }

            case R.id.searchGraphicLayout: {

                // The search icon has two roles: while the search field is showing it submits the
                // query, otherwise it opens the field.
                if (findViewById(R.id.searchEdit).getVisibility() == View.VISIBLE) {

                    submitSearch();

                } else {

                    openSearch();

                }

                break;

            }

            case R.id.menuImage: {

                toggleDrawer();

                break;

            }

            case R.id.cmeLayout: {

                // The label shown in the CE/CME box decides which accreditation URL is built, and
                // its parent view's tag is the AppPrefs key for the stored ContentItem.
                String cme = ((TextView) view.findViewById(R.id.cmeText)).getText().toString();

                ContentItem contentItem = (ContentItem) AppPrefs.getObject(this,(String) ((View)view.findViewById(R.id.cmeText).getParent()).getTag());

                // Case-insensitive, so "ce" or "Ce" opens the CE page; any other label, such as
                // "CME", opens the CME page.
                if (cme.equalsIgnoreCase("CE")) {

                    showUrlFragment(ContentManager.getCeUrl(contentItem.AccreditationId), getString(R.string.ce));

                } else {

                    showUrlFragment(ContentManager.getCmeUrl(contentItem.AccreditationId), getString(R.string.cme));

                }

                break;

            }

            case R.id.searchLayout: {

                openSearch();

                break;

            }

            case R.id.loadingLayout: {

                // Only the Yes button gets a listener, so choosing No just dismisses the dialog
                // and loading goes on.
                DialogUtils.showConfirmDialog(this, getString(R.string.cancel_loading_title), getString(R.string.cancel_loading_message), getString(R.string.yes), new CancelLoadingListener(this), getString(R.string.no), null);

                break;

            }
        }
    }

    private void submitSearch() {

        AutoCompleteTextView searchEdit = (AutoCompleteTextView) findViewById(R.id.headerLayout).findViewById(R.id.searchEdit);

        // The drop-down is closed before the text is read, so it does not stay over the results
        // screen.
        searchEdit.dismissDropDown();

        String searchTerm = searchEdit.getEditableText().toString();

        // Blank input, for example "   " (which trims to length 0), starts no search, but the
        // keyboard is still hidden and the search field still closed.
        if (searchTerm.trim().length() != 0) {

            showSearchResults(searchTerm);

        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        // Restores the title and, when a CE/CME label is set, the CE/CME box.
        closeSearch();

    }

    public void openSearch() {

        // When search is not available only an alert is shown, and the header is left as it was.
        if (!AppPrefs.isSearchAvailable(this)) {

            DialogUtils.showAlertDialog(this, null, getString(R.string.error_search_body), getString(R.string.ok));

        } else {

            findViewById(R.id.searchImage).setVisibility(View.INVISIBLE);
            findViewById(R.id.searchText).setVisibility(View.VISIBLE);
            // The CE/CME box is hidden while typing and the search box's anchor to it is dropped,
            // so the search box can use that space; closeSearch puts both back.
            findViewById(R.id.headerLayout).findViewById(R.id.cmeLayout).setVisibility(View.GONE);
            alignSearchToCme(false);

            View headerTextView = findViewById(R.id.headerTitleText);

            AutoCompleteTextView searchEdit = (AutoCompleteTextView) findViewById(R.id.searchEdit);

            // A new suggestion adapter is attached each time search opens, so suggestions never
            // carry over from an earlier session.
            searchEdit.setAdapter(new AutoCompleteAdapter(this, R.layout.auto_complete_item));

            headerTextView.setVisibility(View.GONE);
            searchEdit.setVisibility(View.VISIBLE);
            // The field takes focus before showSoftInput, because the input method shows the
            // keyboard only for the focused view.
            searchEdit.requestFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.showSoftInput(searchEdit, 0);

        }

    }

    private void closeSearch() {

        findViewById(R.id.searchImage).setVisibility(View.VISIBLE);
        findViewById(R.id.searchText).setVisibility(View.INVISIBLE);

        View headerTextView = findViewById(R.id.headerTitleText);

        View searchEdit = findViewById(R.id.searchEdit);

        // On tablets the field becomes INVISIBLE and keeps its space in the header; on other
        // devices GONE removes it from the layout.
        if (getResources().getBoolean(R.bool.isTablet)) {
            searchEdit.setVisibility(View.INVISIBLE);
        } else {
            searchEdit.setVisibility(View.GONE);
        }

        headerTextView.setVisibility(View.VISIBLE);
        // Focus moves to the title so the hidden search field no longer holds it.
        headerTextView.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        View cmeLayout = findViewById(R.id.headerLayout).findViewById(R.id.cmeLayout);
        TextView cmeTextView = (TextView) cmeLayout.findViewById(R.id.cmeText);

        // The CE/CME box comes back only when it has both a label and a tag; updateActionButtons
        // sets the tag to the current guid, so pages without a guid keep it hidden.
        if (cmeTextView.getText().length() > 0 && cmeLayout.getTag() != null) {

            cmeLayout.setVisibility(View.VISIBLE);

            alignSearchToCme(true);

        }
    }

    /**
     * Places the search box to the left of the CE/CME box when hasCme is true, or removes that
     * anchor when it is false.
     */
    void alignSearchToCme(boolean hasCme) {

        View cmeView = findViewById(R.id.headerLayout).findViewById(R.id.cmeLayout);
        RelativeLayout searchView = (RelativeLayout) findViewById(R.id.headerLayout).findViewById(R.id.searchLayout);

        if (hasCme) {

            // The rule change is posted to the CE/CME view's message queue, so it runs on a later
            // pass of the UI thread, after the visibility change just made.
            cmeView.post(new NavRuleUpdater(this, searchView, cmeView, hasCme));

        } else {

            RelativeLayout.LayoutParams searchParams = (RelativeLayout.LayoutParams) searchView.getLayoutParams();

            // In this branch hasCme is always false, so the anchor is 0, which clears the LEFT_OF
            // rule in RelativeLayout.
            searchParams.addRule(RelativeLayout.LEFT_OF, hasCme ? R.id.cmeLayout : 0);

            searchView.setLayoutParams(searchParams);
        }
    }

    public void setNavigationPanel(boolean show) {

        // Only layouts without a drawerLayout have a side panel; with a drawer this method does
        // nothing.
        if (findViewById(R.id.drawerLayout) == null) {

            if (show) {

                // Detail mode: the navigation panel is hidden, tocFrame is narrowed to
                // navigation_width, and the menu buttons are shown so the panel can be brought
                // back.
                findViewById(R.id.navigation_fragment).setVisibility(View.GONE);
                findViewById(R.id.tocFrame).setVisibility(View.VISIBLE);
                findViewById(R.id.tocFrame).getLayoutParams().width = (int) getResources().getDimension(R.dimen.navigation_width);
                findViewById(R.id.headerLayout).findViewById(R.id.menuImage).setVisibility(View.VISIBLE);
                findViewById(R.id.navigation_fragment).findViewById(R.id.menuImage).setVisibility(View.VISIBLE);

            } else {

                // Top-level mode: both panes show, tocFrame fills its parent, and the menu buttons
                // are hidden because there is nothing to bring back.
                findViewById(R.id.tocFrame).setVisibility(View.VISIBLE);
                findViewById(R.id.navigation_fragment).setVisibility(View.VISIBLE);
                findViewById(R.id.tocFrame).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                findViewById(R.id.headerLayout).findViewById(R.id.menuImage).setVisibility(View.INVISIBLE);
                findViewById(R.id.navigation_fragment).findViewById(R.id.menuImage).setVisibility(View.INVISIBLE);

            }
        }
    }

    public void updateHeader() {

        View drawer = findViewById(R.id.drawerLayout);

        // With a drawer this method only closes it; the title is not touched in this branch.
        if (drawer != null) {

            ((DrawerLayout) drawer).closeDrawer(findViewById(R.id.navigation_fragment));

        } else {

            findViewById(R.id.navigation_fragment).findViewById(R.id.menuImage).setVisibility(View.INVISIBLE);
            findViewById(R.id.headerLayout).findViewById(R.id.menuImage).setVisibility(View.INVISIBLE);

            FragmentManager manager = getSupportFragmentManager();

            int count = manager.getBackStackEntryCount();

            // An empty back stack means the home list from showHomeFragment is showing, so the app
            // name is used as the title.
            if (count == 0) {

                ((TextView) findViewById(R.id.headerTitleText)).setText(getString(R.string.app_name));

                setNavigationPanel(false);

            } else {

                // Each fragment is pushed under its fragment tag, so the name of the top back
                // stack entry finds the fragment currently on top.
                BaseFragment fragment = findFragmentByName(manager.getBackStackEntryAt(count - 1).getName());

                if (fragment != null) {

                    ((TextView) findViewById(R.id.headerTitleText)).setText(fragment.getTitle(this));

                    // The top fragment decides whether the side panel shrinks into detail mode.
                    setNavigationPanel(fragment.allowsBackNavigation());

                } else {

                    ((TextView) findViewById(R.id.headerTitleText)).setText(getString(R.string.app_name));

                    setNavigationPanel(false);

                }
            }
        }
    }

    /**
     * Always false for layouts without a drawerLayout.
     */
    public boolean isDrawerOpen() {

        View v = findViewById(R.id.drawerLayout);

        return v != null && ((DrawerLayout) v).isDrawerOpen(findViewById(R.id.navigation_fragment));

    }

    public void toggleDrawer() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden first, so it does not cover the drawer or panel that is about to
        // appear.
        imm.hideSoftInputFromWindow(findViewById(R.id.searchEdit).getWindowToken(), 0);

        View drawer = findViewById(R.id.drawerLayout);

        // With a drawer this method only opens it; updateHeader, called from onBackPressed and
        // resetNavigation, closes it.
        if (drawer != null) {

            ((DrawerLayout) drawer).openDrawer(findViewById(R.id.navigation_fragment));

        } else {

            // Without a drawer, tocFrame is hidden and the navigation panel takes its place until
            // setNavigationPanel shows tocFrame again.
            findViewById(R.id.tocFrame).setVisibility(View.GONE);
            findViewById(R.id.navigation_fragment).setVisibility(View.VISIBLE);

            findViewById(R.id.headerLayout).findViewById(R.id.menuImage).setVisibility(View.INVISIBLE);

        }
    }

    /**
     * The three arguments drive three controls: headerText is the CE/CME label, guid feeds the
     * bookmark star and the CE/CME tag, and shareText feeds the share button. For example,
     * resetNavigation(false, "abc", "Title") shows a bookmark for "abc", shows share with tag
     * "Title", and hides the CE/CME box because headerText is null.
     */
    public void updateActionButtons(String headerText, String guid, String shareText) {

        ImageView bookmarkImage = (ImageView) findViewById(R.id.navigation_fragment).findViewById(R.id.bookmarkImage);
        ImageView shareImage = (ImageView) findViewById(R.id.navigation_fragment).findViewById(R.id.shareImage);

        // The tags carry the guid and the share text to whatever handles taps on these buttons.
        bookmarkImage.setTag(guid);
        shareImage.setTag(shareText);

        if (guid == null) {

            // With no guid the bookmark is hidden, unless the navigation tutorial still has to be
            // shown, in which case its current visibility is left alone.
            if (!NavigationFragment.shouldShowTutorial(this)) {

                bookmarkImage.setVisibility(View.GONE);

            }

        } else {

            bookmarkImage.setVisibility(View.VISIBLE);

            // The star image shows whether the guid is already bookmarked right now.
            if (BookmarkManager.isBookmarked(guid)) {

                bookmarkImage.setImageResource(R.drawable.star);

            } else {

                bookmarkImage.setImageResource(R.drawable.star_empty);

            }
        }

        if (shareText == null) {

            shareImage.setVisibility(View.GONE);

        } else {

            shareImage.setVisibility(View.VISIBLE);

        }

        // Leaves search mode before the CE/CME box is updated; at this point closeSearch still
        // checks the previous label and tag.
        closeSearch();

        View cmeLayout = findViewById(R.id.headerLayout).findViewById(R.id.cmeLayout);
        TextView cmeTextView = (TextView) cmeLayout.findViewById(R.id.cmeText);

        cmeLayout.setTag(guid);

        // The CE/CME box needs both a label and a guid; null and empty strings both count as
        // missing.
        if (headerText == null || guid == null || headerText.length() == 0 || guid.length() == 0) {

            cmeLayout.setVisibility(View.GONE);

            cmeTextView.setText("");

            alignSearchToCme(false);

        } else {

            // A second closeSearch makes sure search is closed before the box is shown again with
            // its new label.
            closeSearch();

            cmeLayout.setVisibility(View.VISIBLE);

            cmeTextView.setText(headerText);

            alignSearchToCme(true);

        }

    }

    public void storeContentAndRefresh(String guid, String title, String shareUrl, boolean isDrug) {

        // The content store is updated first, so the navigation adapter refresh posted next sees
        // the new entry.
        ContentManager.updateContent(this, guid, title, shareUrl, isDrug);

        // runOnUiThread runs the refresh at once when called on the UI thread and posts it
        // otherwise, so this method can be called from a background thread.
        runOnUiThread(new NavAdapterRefresher(this));

    }

    public void showHomeFragment() {

        // Clearing the stack first makes home the base screen.
        resetNavigation(true, null, null);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        HomeFragment homeFragment = new HomeFragment();

        // Replaced without addToBackStack, so the back stack stays empty and a back press from
        // home leaves the activity.
        fragmentTransaction.replace(R.id.tocFrame, homeFragment, homeFragment.getFragmentTag());
        fragmentTransaction.commit();

        applyFragmentHeader(homeFragment);

    }

    public void showSectionListFragment() {

        // Like the other tocFrame screens it clears the stack first, so this screen sits alone
        // above home and one back press returns to home.
        resetNavigation(true, null, null);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        SectionListFragment sectionListFragment = new SectionListFragment();

        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        // Added on top of home rather than replacing it, so home keeps its state under this
        // screen.
        fragmentTransaction.add(R.id.tocFrame, sectionListFragment, sectionListFragment.getFragmentTag());
        fragmentTransaction.addToBackStack(sectionListFragment.getFragmentTag());
        fragmentTransaction.commit();

        applyFragmentHeader(sectionListFragment);

    }

    public void showOverviewFragment() {

        resetNavigation(true, null, null);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        AboutFragment aboutFragment = new AboutFragment();

        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        fragmentTransaction.add(R.id.tocFrame, aboutFragment, aboutFragment.getFragmentTag());
        fragmentTransaction.addToBackStack(aboutFragment.getFragmentTag());
        fragmentTransaction.commit();

        applyFragmentHeader(aboutFragment);

    }

    /**
     * If a SearchFragment is already on top it is reused and given the new term, so repeated
     * searches do not stack up result screens.
     */
    public void showSearchResults(String searchTerm) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        List<Fragment> frags = fragmentManager.getFragments();

        // The last entry of getFragments is treated as the fragment on top; null entries are
        // allowed, hence the null check.
        Fragment top = frags.get(frags.size() - 1);

        if (top != null && (top instanceof SearchFragment)) {

            Bundle args = top.getArguments();

            // The term is written into the fragment's own arguments before performSearch, so the
            // search reads the new term and it survives fragment recreation.
            args.putString(SearchFragment.EXTRA_SEARCH_TERM, searchTerm);

            ((SearchFragment) top).performSearch();

        } else {

            // A new search screen clears the stack and starts directly above home.
            resetNavigation(true, null, null);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            SearchFragment searchFragment = new SearchFragment();

            // The size passed to Bundle is only a starting capacity; the bundle grows as needed.
            Bundle args = new Bundle(1);

            args.putString(SearchFragment.EXTRA_SEARCH_TERM, searchTerm);

            searchFragment.setArguments(args);

            fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
            fragmentTransaction.add(R.id.tocFrame, searchFragment, searchFragment.getFragmentTag());
            fragmentTransaction.addToBackStack(searchFragment.getFragmentTag());
            fragmentTransaction.commit();

            applyFragmentHeader(searchFragment);

        }
    }

    /**
     * Same reuse rule as showSearchResults, but it passes the option to select instead of a search
     * term.
     */
    public void showSearchOption(int defaultOption) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        List<Fragment> frags = fragmentManager.getFragments();

        Fragment top = frags.get(frags.size() - 1);

        if (top != null && (top instanceof SearchFragment)) {

            Bundle args = top.getArguments();

            // The option is stored in the arguments as well as passed to selectOption, so a
            // recreated fragment keeps the same selection.
            args.putInt(SearchFragment.EXTRA_DEFAULT_OPTION, defaultOption);

            ((SearchFragment) top).selectOption(defaultOption, true);

        } else {

            resetNavigation(true, null, null);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            SearchFragment searchFragment = new SearchFragment();

            Bundle args = new Bundle(1);

            args.putInt(SearchFragment.EXTRA_DEFAULT_OPTION, defaultOption);

            searchFragment.setArguments(args);

            fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
            fragmentTransaction.add(R.id.tocFrame, searchFragment, searchFragment.getFragmentTag());
            fragmentTransaction.addToBackStack(searchFragment.getFragmentTag());
            fragmentTransaction.commit();

            applyFragmentHeader(searchFragment);

        }
    }

    /**
     * Always shown as a non-PDF page.
     */
    public void showWebPage(String url, boolean allowExternal) {

        showExternalPage(url, allowExternal, false);

    }

    public void showExternalPage(String url, boolean allowExternal, boolean isPdf) {

        // The stack is kept, so back returns to whatever was in contentFrame before.
        resetNavigation(false, null, null);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // A PdfFragment is used for both web pages and PDFs; EXTRA_IS_PDF tells it which one it is
        // showing.
        WebViewFragment webViewFragment = new PdfFragment();

        Bundle args = new Bundle(1);

        args.putBoolean(WebViewFragment.EXTRA_GOTO_EXTERNAL, allowExternal);
        args.putBoolean(WebViewFragment.EXTRA_IS_PDF, isPdf);
        args.putString(WebViewFragment.EXTRA_URL, url);

        webViewFragment.setArguments(args);

        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        // replace removes the current contentFrame fragment, and back brings it back.
        fragmentTransaction.replace(R.id.contentFrame, webViewFragment, webViewFragment.getFragmentTag());
        fragmentTransaction.addToBackStack(webViewFragment.getFragmentTag());
        fragmentTransaction.commit();

        applyFragmentHeader(webViewFragment);

    }

    public void showBrowserUrl(String url) {

        // Clears the stack, then replaces the tocFrame screen with the browser content.
        resetNavigation(true, null, null);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        ContentFragment contentFragment = new ContentFragment();

        Bundle args = new Bundle(1);

        args.putString(WebViewFragment.EXTRA_URL, url);

        contentFragment.setArguments(args);

        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        fragmentTransaction.replace(R.id.tocFrame, contentFragment, contentFragment.getFragmentTag());
        fragmentTransaction.addToBackStack(contentFragment.getFragmentTag());
        fragmentTransaction.commit();

        applyFragmentHeader(contentFragment);

    }

    public void showWebViewPage(String url, boolean backKeyEnabled) {

        // Opens a web page without external links or tools, with only the back-key choice passed
        // on.
        showWebViewPageWithOptions(url, backKeyEnabled, false, false);

    }

    public void showWebViewPageWithOptions(String url, boolean backKeyEnabled, boolean external, boolean showTools) {

        // Unlike showWebPage, this clears the back stack and shows the page in tocFrame.
        resetNavigation(true, null, null);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        WebViewFragment webViewFragment = new WebViewFragment();

        Bundle args = new Bundle(1);

        args.putString(WebViewFragment.EXTRA_URL, url);
        args.putBoolean(WebViewFragment.EXTRA_GOTO_EXTERNAL, external);
        args.putBoolean(WebViewFragment.EXTRA_HANDLE_TOOLS, showTools);
        args.putBoolean(WebViewFragment.EXTRA_HANDLE_BACK_KEY, backKeyEnabled);

        webViewFragment.setArguments(args);

        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        fragmentTransaction.replace(R.id.tocFrame, webViewFragment, webViewFragment.getFragmentTag());
        fragmentTransaction.addToBackStack(webViewFragment.getFragmentTag());
        fragmentTransaction.commit();

        applyFragmentHeader(webViewFragment);

    }

    public void showUrlFragment(String url, String header) {

        // The stack is kept, so the page opened from the CE/CME box is stacked over the page it
        // came from.
        resetNavigation(false, null, null);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        SavedTitleFragment webViewFragment = new SavedTitleFragment();

        Bundle args = new Bundle(2);

        args.putString(WebViewFragment.EXTRA_URL, url);
        args.putBoolean(WebViewFragment.EXTRA_HANDLE_BACK_KEY, true);
        // The header is stored under this package-name key, where the fragment can read it for its
        // title.
        args.putString("com.zenvelin.inpractice.fragments", header);

        webViewFragment.setArguments(args);

        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        fragmentTransaction.add(R.id.contentFrame, webViewFragment, webViewFragment.getFragmentTag());
        fragmentTransaction.addToBackStack(webViewFragment.getFragmentTag());
        fragmentTransaction.commit();

        applyFragmentHeader(webViewFragment);

    }

    public void showGuidTocFragment(String guid) {

        // Reached from the list side, so navigation starts fresh above home with the topics for
        // this guid.
        resetNavigation(true, null, null);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        SpecialtiesFragment specialtiesFragment = new SpecialtiesFragment();

        Bundle args = new Bundle();

        args.putString("inpractice.String.EXTRA_GUID", guid);

        specialtiesFragment.setArguments(args);

        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        fragmentTransaction.add(R.id.tocFrame, specialtiesFragment, specialtiesFragment.getFragmentTag());
        fragmentTransaction.addToBackStack(specialtiesFragment.getFragmentTag());
        fragmentTransaction.commit();

        applyFragmentHeader(specialtiesFragment);

    }

    public void showChapterList() {

        resetNavigation(true, null, null);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        TocFragment chapterListFragment = new TocFragment();

        // An empty bundle is still set, so the fragment gets non-null arguments and shows the
        // chapter list; showChapter puts a guid into the same kind of fragment.
        Bundle args = new Bundle();

        chapterListFragment.setArguments(args);

        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        fragmentTransaction.add(R.id.tocFrame, chapterListFragment, chapterListFragment.getFragmentTag());
        fragmentTransaction.addToBackStack(chapterListFragment.getFragmentTag());
        fragmentTransaction.commit();

        applyFragmentHeader(chapterListFragment);

    }

    public void showChapter(String guid) {

        resetNavigation(true, null, null);

        FragmentManager manager = getSupportFragmentManager();

        TocFragment displayFragment = new TocFragment();

        Bundle fragmentParams = new Bundle();

        // With this guid the same TocFragment shows one chapter instead of the full list.
        fragmentParams.putString("inpractice.ChapterContent.GUID", guid);

        displayFragment.setArguments(fragmentParams);

        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        fragmentTransaction.add(R.id.tocFrame, displayFragment, displayFragment.getFragmentTag());
        fragmentTransaction.addToBackStack(displayFragment.getFragmentTag());
        fragmentTransaction.commit();

        applyFragmentHeader(displayFragment);

    }

    public void showWhatsNew(ArrayList<WhatsNewObject> list) {

        // Stacks over the current content without clearing, so back returns to the previous
        // content.
        resetNavigation(false, null, null);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        WhatsNewFragment whatsNewFragment = new WhatsNewFragment();

        Bundle args = new Bundle();

        // The list goes in as a Serializable, so it is stored in the arguments and kept when the
        // fragment is recreated.
        args.putSerializable(WhatsNewFragment.CONTENT_ARRAY, list);

        whatsNewFragment.setArguments(args);

        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        fragmentTransaction.add(R.id.contentFrame, whatsNewFragment, whatsNewFragment.getFragmentTag());
        fragmentTransaction.addToBackStack(whatsNewFragment.getFragmentTag());
        fragmentTransaction.commit();

        applyFragmentHeader(whatsNewFragment);

    }

    public void showHelpFragment() {

        resetNavigation(true, null, null);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        HelpFragment helpFragment = new HelpFragment();

        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        fragmentTransaction.add(R.id.tocFrame, helpFragment, helpFragment.getFragmentTag());
        fragmentTransaction.addToBackStack(helpFragment.getFragmentTag());
        fragmentTransaction.commit();

        applyFragmentHeader(helpFragment);

    }

    public void showGuidContent(String guid, String header) {

        // Passing the guid shows the bookmark star for this drug; the header becomes the share
        // text.
        resetNavigation(false, guid, header);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        DrugFragment displayFragment = new DrugFragment();

        Bundle args = new Bundle();

        args.putString("inpractice.String.GUID", guid);

        displayFragment.setArguments(args);

        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        // replace swaps out the current content fragment, and back brings it back.
        fragmentTransaction.replace(R.id.contentFrame, displayFragment, displayFragment.getFragmentTag());
        fragmentTransaction.addToBackStack(displayFragment.getFragmentTag());
        fragmentTransaction.commit();

        applyFragmentHeader(displayFragment);

    }

    @Override
    public void navigateTo(String guid, String header, boolean enableImageHack) {

        // Navigation requests count as non-content, so no bookmark is offered for them.
        showContentItemDetail(guid, header, enableImageHack, false);

    }

    public void showContentItemDetail(String guid, String header, boolean enableImageHack, boolean isContent) {

        // A null guid does nothing, and the current screen stays as it is.
        if (guid != null) {

            FragmentManager fragmentManager = getSupportFragmentManager();

            List<Fragment> frags = fragmentManager.getFragments();

            Fragment top = frags.get(frags.size() - 1);

            // When the captive browser is already on top it loads the new guid in place and the
            // back stack does not grow; the enable-image-hack flag keeps the value it was created
            // with.
            if (top != null && (top instanceof CaptiveBrowserFragment)) {

                // Only the bookmark and share buttons change; the title keeps the value set when
                // the fragment was pushed.
                updateActionButtons(null, guid, header);

                Bundle extra = top.getArguments();

                extra.putString("inpractice.String.GUID", guid);
                // The guid and flag are written into the fragment's own arguments before
                // loadContent, which presumably reads them from there.
                extra.putBoolean("inpractice.Boolean.IS_CONTENT", isContent);

                ((CaptiveBrowserFragment) top).loadContent(null);

            } else {

                // Only content items get a bookmark guid; other pages show the header only as
                // share text.
                if (isContent) {

                    resetNavigation(false, guid, header);

                } else {

                    resetNavigation(false, null, header);

                }

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                CaptiveBrowserFragment displayFragment = new CaptiveBrowserFragment();

                Bundle args = new Bundle();

                args.putString("inpractice.String.GUID", guid);
                args.putBoolean("inpractice.Boolean.ENABLE_IMAGE_HACK", enableImageHack);
                args.putBoolean("inpractice.Boolean.IS_CONTENT", isContent);

                displayFragment.setArguments(args);

                fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
                fragmentTransaction.replace(R.id.contentFrame, displayFragment, displayFragment.getFragmentTag());
                fragmentTransaction.addToBackStack(displayFragment.getFragmentTag());
                fragmentTransaction.commit();

                applyFragmentHeader(displayFragment);

            }
        }
    }

    public void showGuidSection(String guid, String header) {

        FragmentManager manager = getSupportFragmentManager();

        // The guid enables the bookmark, and the graphic is stacked over the current content
        // rather than replacing it.
        resetNavigation(false, guid, header);

        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        GraphicFragment displayFragment = new GraphicFragment();

        Bundle fragmentParams = new Bundle();

        fragmentParams.putString("inpractice.String.GUID", guid);

        displayFragment.setArguments(fragmentParams);

        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        fragmentTransaction.add(R.id.contentFrame, displayFragment, displayFragment.getFragmentTag());
        fragmentTransaction.addToBackStack(displayFragment.getFragmentTag());
        fragmentTransaction.commit();

        applyFragmentHeader(displayFragment);

    }

    /**
     * Pops entries one at a time with popBackStackImmediate and reads the count again after each
     * pop, so the stack is empty when the method returns and a transaction started next begins
     * from that state.
     */
    public void clearBackStack() {

        FragmentManager manager = getSupportFragmentManager();

        int count = manager.getBackStackEntryCount();

        while (count > 0) {

            manager.popBackStackImmediate();

            count = manager.getBackStackEntryCount();

        }
    }

    /**
     * A new PageFragment is pushed when none is found, when its isRemoving() returns true, or when
     * isDocument is set. Otherwise the existing one reloads with the new guid, and the stack does
     * not grow.
     */
    public void showPageByGuid(String guid, String header, boolean isDocument) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = findFragmentByClass(PageFragment.class);

        if (fragment == null || fragment.isRemoving() || isDocument) {

            // A new page is pushed over the current content; the stack is not cleared, so back
            // returns to the previous page.
            resetNavigation(false, guid, header);

            PageFragment displayFragment = new PageFragment();

            Bundle fragmentParams = new Bundle();

            fragmentParams.putSerializable("inpractice.String.EXTRA_PAGE_GUID", guid);

            displayFragment.setArguments(fragmentParams);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
            fragmentTransaction.add(R.id.contentFrame, displayFragment, displayFragment.getFragmentTag());
            fragmentTransaction.addToBackStack(displayFragment.getFragmentTag());
            fragmentTransaction.commit();

            // The header is updated from the new fragment; the guid is passed along as well.
            updateFragmentHeader(displayFragment, guid);

        } else {

            // In-place reload: buttons follow the new guid, but the title is not changed.
            updateActionButtons(null, guid, header);

            Bundle extra = fragment.getArguments();
            // The new guid is written into the arguments before loadPage, so a recreated fragment
            // also opens this page.
            extra.putSerializable("inpractice.String.EXTRA_PAGE_GUID", guid);

            ((PageFragment) fragment).loadPage(null);

        }
    }

    public void showPage(String guid) {

        FragmentManager manager = getSupportFragmentManager();

        // Unlike showPageByGuid, this always pushes a new page and shows no bookmark, because no
        // guid is passed to resetNavigation.
        resetNavigation(false, null, null);

        PageFragment displayFragment = new PageFragment();

        Bundle fragmentParams = new Bundle();

        fragmentParams.putSerializable("inpractice.String.EXTRA_PAGE_GUID", guid);

        displayFragment.setArguments(fragmentParams);

        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        fragmentTransaction.add(R.id.contentFrame, displayFragment, displayFragment.getFragmentTag());
        fragmentTransaction.addToBackStack(displayFragment.getFragmentTag());
        fragmentTransaction.commit();

        updateFragmentHeader(displayFragment, guid);

    }

    public void showGuideline(String guid, String header) {

        FragmentManager manager = getSupportFragmentManager();

        GuidelineFragment guidelineFragment = new GuidelineFragment();

        Bundle fragmentParams = new Bundle();

        fragmentParams.putSerializable("inpractice.String.GUIDELINE_ID", guid);

        guidelineFragment.setArguments(fragmentParams);

        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        // This transaction is committed before resetNavigation runs; with clearStack false nothing
        // is popped, so the order does not drop the new entry.
        fragmentTransaction.replace(R.id.contentFrame, guidelineFragment, guidelineFragment.getFragmentTag());
        fragmentTransaction.addToBackStack(guidelineFragment.getFragmentTag());
        fragmentTransaction.commit();

        resetNavigation(false, guid, header);

        applyFragmentHeader(guidelineFragment);

    }

    /**
     * Runs before a new fragment is pushed. With clearStack true the stack is emptied at once,
     * then the buttons and header are reset from the remaining stack. The CE/CME box is always
     * hidden, because headerText is passed as null.
     */
    public void resetNavigation(boolean clearStack, String guid, String header) {

        if (clearStack) {

            clearBackStack();

        }

        updateActionButtons(null, guid, header);
        // This also closes an open drawer, so opening any screen from the drawer closes it.
        updateHeader();

    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer, then leaves search mode; only when neither applies
        // does it go back a screen.
        if (isDrawerOpen()) {

            updateHeader();

        } else {

            if (findViewById(R.id.searchEdit).getVisibility() == View.VISIBLE) {

                closeSearch();

            } else {

                // Sets a static flag on WebViewFragment before super handles back, so a web view
                // fragment can tell that the change came from a back press.
                WebViewFragment.backPressed = true;

                // Pops the top back stack entry, or finishes the activity when the stack is empty.
                super.onBackPressed();

                // Called after super, so the header is rebuilt from the stack as it is after the
                // back press.
                restoreHeaderAfterBack();

            }
        }
    }

    private void restoreHeaderAfterBack() {

        FragmentManager manager = getSupportFragmentManager();

        int count = manager.getBackStackEntryCount();

        // Back at home: app name title, full-width panes, and no bookmark, share or CE/CME
        // controls.
        if (count == 0) {

            ((TextView) findViewById(R.id.headerTitleText)).setText(getString(R.string.app_name));

            setNavigationPanel(false);

            updateActionButtons(null, null, null);

        } else {

            BaseFragment fragment = findFragmentByName(manager.getBackStackEntryAt(count - 1).getName());

            // A stack entry whose fragment cannot be found is handled like home, and table mode is
            // switched off as well.
            if (fragment == null) {

                ((TextView) findViewById(R.id.headerTitleText)).setText(getString(R.string.app_name));

                setNavigationPanel(false);

                updateActionButtons(null, null, null);

                AppPrefs.storeTableMode(this, false);

            } else {

                ((TextView) findViewById(R.id.headerTitleText)).setText(fragment.getTitle(this));

                setNavigationPanel(fragment.allowsBackNavigation());

                // The fragment's subtitle becomes the CE/CME label, its footer the bookmark guid,
                // and its help text the share text.
                updateActionButtons(fragment.getSubtitle(), fragment.getFooter(), fragment.getHelpText());

                fragment.updateActionBar();

            }
        }

        // The CE/CME check is delayed 100 ms so it runs after the back-press transition has
        // started and the restored views are in place.
        findViewById(R.id.searchLayout).postDelayed(new CmeVisibilityUpdater(this), 100);

    }

    /**
     * Used when a fragment is pushed; it sets the title straight from the new instance, because
     * commit is asynchronous and the back stack does not hold the fragment yet.
     */
    private void applyFragmentHeader(BaseFragment fragment) {

        updateFragmentHeader(fragment, null);

    }

    public void updateFragmentHeader(BaseFragment fragment, String guid) {

        // With no fragment the app name is used as the title; both branches schedule the same
        // delayed CE/CME update.
        if (fragment == null) {

            ((TextView) findViewById(R.id.headerTitleText)).setText(getString(R.string.app_name));

            findViewById(R.id.searchLayout).postDelayed(new CmeVisibilityUpdater(this), 100);
        } else {

            ((TextView) findViewById(R.id.headerTitleText)).setText(fragment.getTitle(this));

            findViewById(R.id.searchLayout).postDelayed(new CmeVisibilityUpdater(this), 100);

            // Only a real fragment can switch the side panel into or out of detail mode.
            setNavigationPanel(fragment.allowsBackNavigation());

        }
    }

    public boolean onEditorAction(TextView view, int actionId, KeyEvent e) {

        // Only an Enter key-down with a real KeyEvent submits; editor actions that arrive with a
        // null event, and key-up events, return false so the default handling runs.
        if (e != null && e.getAction() == KeyEvent.ACTION_DOWN && e.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            submitSearch();

            return true;
        } else {

            return false;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Submits whatever text the field holds when a suggestion is tapped.
        submitSearch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Makes the header visible again when another activity returns a result; it is checked for
        // null because not every layout has a headerLayout.
        if (findViewById(R.id.headerLayout) != null) {

            findViewById(R.id.headerLayout).setVisibility(View.VISIBLE);

        }

        super.onActivityResult(requestCode, resultCode, data);

    }
}
