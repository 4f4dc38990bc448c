/*
 * Runs the login screen. A LoginRequest is sent from the login button, or from onResume when the
 * static pendingLogin flag is set, and onResponse handles the reply. After a good login the
 * response is stored, the two startup flags are reset, the startup receiver is registered and the
 * StartupManager service is started. finishLoginIfReady moves to HomeActivity once both flags are
 * true and entitlements exist. The loading overlay's visibility is saved across recreation, and a
 * restored view that was loading registers the receiver again.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.AppPrefs;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.LoginActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.NetworkManager;
import com.zenvelin.inpractice.data.ResponseListener;
import com.zenvelin.inpractice.data.StartupManager;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.requests.LoginRequest;

import org.apache.http.StatusLine;

public class LoginFragment extends BaseFragment
  implements View.OnClickListener, ResponseListener, DialogInterface.OnClickListener
{
  /**
   * Both flags must be true before finishLoginIfReady leaves the screen. onResponse resets both to
   * false for each successful login.
   */
  boolean entitlementsLoaded;
  boolean loginSucceeded;
  /**
   * Registered when startup begins in onResponse, or when a view is restored mid-load. It is
   * unregistered in finishLoginIfReady and onDestroyView.
   */
  BroadcastReceiver loginStatusReceiver = new StartupReceiver(this);
  /**
   * Shared by all instances. When set, onResume() clears it and resends the login using the fields'
   * current text.
   */
  static boolean pendingLogin = false;
  private final String loadingExtraKey = "LoginFragment.boolean.EXTRA_LOADING_DISPLAYED";

  @Override
  public boolean allowsBackNavigation()
  {
    return false;
  }

  @Override
  public String getFooter()
  {
    return null;
  }

  @Override
  public String getHelpText()
  {
    return null;
  }

  @Override
  public String getSubtitle()
  {
    return null;
  }

  @Override
  public String getTitle(Context context)
  {
    return context.getString(R.string.login);
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.forgotPasswordText:
      AppPrefs.openUrl(getActivity(), ContentManager.getForgotPasswordUrl());
      break;
    case R.id.loginButton:
    {
      // The fields are read at tap time, so an empty field is sent as an empty string.
      EditText usernameEdit = (EditText)getView().findViewById(R.id.usernameEdit);
      EditText passwordEdit = (EditText)getView().findViewById(R.id.passwordEdit);
      String userName = usernameEdit.getText().toString();
      String password = passwordEdit.getText().toString();
      NetworkManager.getInstance().addRequest(new LoginRequest(this, userName, password));
      // The keyboard is hidden for both fields' windows before the loading overlay covers the
      // form.
      InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
      inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
      getView().findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
      break;
    }
    case R.id.notRegisteredText:
      // Unlike the other links, this one is a fixed address and does not come from ContentManager.
      AppPrefs.openUrl(getActivity(), "http://www.medsite.example/Member/My-Subscriptions.aspx");
      break;
    case R.id.aboutText:
      ((LoginActivity)getActivity()).showAbout();
      break;
    default:
      break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
		AppPrefs.setupActionBar(getActivity(), false);
		View view = inflater.inflate(R.layout.login_fragment, null);
		view.findViewById(R.id.loginButton).setOnClickListener(this);
		view.findViewById(R.id.forgotPasswordText).setOnClickListener(this);
		view.findViewById(R.id.notRegisteredText).setOnClickListener(this);
		view.findViewById(R.id.aboutText).setOnClickListener(this);
		// On a fresh create the layout's own default visibility is kept, and on restore the saved
		// flag decides it. If the overlay was showing, the receiver is registered again so startup
		// broadcasts still reach this fragment.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.getBoolean(loadingExtraKey))
			{
				view.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
				getActivity().registerReceiver(this.loginStatusReceiver, StartupManager.buildIntentFilter());
			}
			else
				view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
		}
		return view;
  }

  @Override
  public void onDestroyView()
  {
    // Unless a login has completed, the stored login is cleared when the view goes away, so an
    // unfinished login is not kept.
    if (!AppPrefs.getBoolean(getActivity(), "com.zenvelin.inpractice.fragments.KEY_LOGIN_SUCCESSFULL"))
      ContentManager.setLogin(getActivity(), null);
    try
    {
      // The receiver may never have been registered, or may already have been unregistered by
      // finishLoginIfReady. Either exception is swallowed.
      getActivity().unregisterReceiver(this.loginStatusReceiver);
    }
    catch (Exception e)
    {
    }
    super.onDestroyView();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    if (!pendingLogin)
      return;
    pendingLogin = false;
    ((LoginActivity)getActivity()).onPendingLogin();
    EditText usernameEdit = (EditText)getView().findViewById(R.id.usernameEdit);
    EditText passwordEdit = (EditText)getView().findViewById(R.id.passwordEdit);
    String userName = usernameEdit.getText().toString();
    String password = passwordEdit.getText().toString();
    NetworkManager.getInstance().addRequest(new LoginRequest(this, userName, password));
    getView().findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // With no view the flag is not written, so a restore reads the Bundle default of false and
    // hides the overlay.
    if (getView() != null)
    {
      outState.putBoolean(loadingExtraKey, getView().findViewById(R.id.loadingLayout).getVisibility() == View.VISIBLE);
    }
    super.onSaveInstanceState(outState);
  }

  // Opens the home screen once both startup flags are set and the user has entitlements
  final void finishLoginIfReady()
  {
    if (this.entitlementsLoaded && this.loginSucceeded)
    {
      // With zero entitlements the user stays on this screen, and the alert runs on the UI thread.
      if (ContentManager.getEntitlements().size() > 0)
      {
        // The flag is written before the activity switch, so the check in onDestroyView() keeps the stored
        // login.
        AppPrefs.putBoolean(getActivity(), "com.zenvelin.inpractice.fragments.KEY_LOGIN_SUCCESSFULL", true);
        // Unregistered here without a guard. The later attempt in onDestroyView() tolerates the receiver
        // already being gone.
        getActivity().unregisterReceiver(this.loginStatusReceiver);
        getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
        getActivity().finish();
      }
      else
        getActivity().runOnUiThread(new NoEntitlementsRunnable(this));
    }
  }

  @Override
  public void onStatusError(StatusLine status)
  {
    // Transport and HTTP status failures both show the generic login error with no code.
    showLoginError(null);
  }

  @Override
  public void onException(Exception e)
  {
    showLoginError(null);
  }

  private void showLoginError(String code)
  {
    getActivity().runOnUiThread(new StartErrorRunnable(this, code));
  }

  @Override
  public void onResponse(ResponseObject response)
  {
    // A server-reported error passes its status code to the error runnable.
    if (response.Status.hasError())
    {
      Log.d("Login Fragment", "Server error: " + response.Status.Code + " : " + response.Status.Description + " : " + response.Status.Message);
      showLoginError(response.Status.Code);
    }
    else
    {
      // The cast requires LoginRequest to deliver a LoginResponseObject.
      LoginRequest.LoginResponseObject loginResponse = (LoginRequest.LoginResponseObject)response;
      if (loginResponse.Status.hasError())
        getActivity().runOnUiThread(new LoginErrorRunnable(this));
      else
      {
        // The login is stored before startup begins. The flags are cleared so results from an
        // earlier attempt cannot complete this one. The receiver is registered before the service
        // starts so no startup broadcast arrives before it can be received.
        ContentManager.setLogin(getActivity(), loginResponse);
        this.loginSucceeded = false;
        this.entitlementsLoaded = false;
        getActivity().registerReceiver(this.loginStatusReceiver, StartupManager.buildIntentFilter());
        getActivity().startService(new Intent(getActivity(), StartupManager.class));
      }
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The positive button opens the forgot-password page inside the app. Any button dismisses the
    // dialog.
    if (which == DialogInterface.BUTTON_POSITIVE)
      ((LoginActivity)getActivity()).showWebPage(ContentManager.getForgotPasswordUrl(), ContentManager.getForgotPasswordTitle(), false);
    dialog.dismiss();
  }

  @Override
  public void updateActionBar()
  {
    AppPrefs.setupActionBar(getActivity(), false);
  }
}
