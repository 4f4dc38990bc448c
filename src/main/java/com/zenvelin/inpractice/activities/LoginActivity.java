/*
 * Hosts every pre-login screen in one container, fragmentContainer, swapping fragments by
 * transaction. The splash is added once, the login form replaces it without a back stack entry,
 * and every other screen goes through showOnBackStack, so back returns from it to the screen
 * beneath. Each fragment is added under its own getFragmentTag, which also names its back stack
 * entry. onPendingLogin clears everything stacked above the form before a pending login is resent.
 */
package com.zenvelin.inpractice.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.fragments.AboutFragment;
import com.zenvelin.inpractice.fragments.BaseFragment;
import com.zenvelin.inpractice.fragments.CaptiveBrowserFragment;
import com.zenvelin.inpractice.fragments.EulaFragment;
import com.zenvelin.inpractice.fragments.LoginFragment;
import com.zenvelin.inpractice.fragments.SplashFragment;
import com.zenvelin.inpractice.fragments.WebViewFragment;

/**
 * The launcher. Starts on the splash screen, which either opens HomeActivity or calls showLogin.
 * The login form's side screens (about, info items, web pages, EULA) go on the back stack above it.
 */
public class LoginActivity extends BaseFragmentHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // On recreation the fragment manager restores the current screen itself.
        if (savedInstanceState == null) {
            SplashFragment splashFragment = new SplashFragment();
            // add rather than replace, since the container is still empty on first creation.
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, splashFragment, splashFragment.getFragmentTag()).commit();
        }
    }

    /**
     * Replaces the splash with the login form. No back stack entry, so back leaves the app.
     */
    public void showLogin() {
        LoginFragment loginFragment = new LoginFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, loginFragment, loginFragment.getFragmentTag()).commit();
    }

    public void showAbout() {
        showOnBackStack(new AboutFragment(), null);
    }

    @Override
    public void navigateTo(String guid, String title, boolean enableImageHack) {
        Bundle args = new Bundle();
        args.putString("inpractice.String.GUID", guid);
        args.putBoolean("inpractice.Boolean.IS_CONTENT", false);
        showOnBackStack(new CaptiveBrowserFragment(), args);
    }

    public void showWebPage(String url, String title, boolean external) {
        Bundle args = new Bundle();
        args.putString(WebViewFragment.EXTRA_URL, url);
        args.putBoolean(WebViewFragment.EXTRA_GOTO_EXTERNAL, external);
        args.putBoolean(WebViewFragment.EXTRA_HANDLE_BACK_KEY, true);
        showOnBackStack(new WebViewFragment(), args);
        setTitle(title);
    }

    /**
     * Accepting pops back to the login form; with pending set the callers have marked the login
     * pending, so the form resends it when it resumes.
     */
    public void showEula(String eulaUrl, String version, boolean pending) {
        Bundle args = new Bundle();
        args.putString(WebViewFragment.EXTRA_URL, eulaUrl);
        args.putString("inpractice.String.EXTRA_EULA_VERSION", version);
        showOnBackStack(new EulaFragment(), args);
    }

    /**
     * Called by the login form just before it resends the pending login: drops whatever is still
     * stacked above it. Not immediate, since the form calls this while it is being resumed.
     */
    public void onPendingLogin() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving the login form;
            // with an empty stack there is nothing to pop, so the count check only skips a call
            // that would do nothing.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void showOnBackStack(BaseFragment fragment, Bundle args) {
        // A null args leaves the fragment without arguments, as showAbout does.
        fragment.setArguments(args);
        // The four animations are enter, exit, pop enter and pop exit; the same pair is used both
        // ways, so new screens slide in from the right and the screen coming back on a pop also
        // slides in from the right.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right)
                .replace(R.id.fragmentContainer, fragment, fragment.getFragmentTag())
                .addToBackStack(fragment.getFragmentTag())
                .commit();
    }
}
