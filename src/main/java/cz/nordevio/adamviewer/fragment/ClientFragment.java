/*
 * Shows a client login form, sends login requests and, after a successful login, reloads the app
 * data so the loyalty-program tab can be shown. onViewCreated takes one of three paths: it clears
 * the back stack after a finished login, logs in automatically with saved credentials after
 * registration, or shows the form and calls setup. setup either downloads the app data or passes
 * the cached copy straight to onJsonDownload, which opens the tab when a user is stored and
 * otherwise styles the form and wires its buttons. Login replies arrive in onRequestSuccess or
 * onRequestError. The flags mLogin and mRegistration carry state between these callbacks.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.fragment.dialog.LoadingDialog;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.listener.OnRequestListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.Authentication;
import cz.nordevio.adamviewer.model.ClientLoginRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.parser.JsonParser;
import cz.nordevio.adamviewer.util.AppPreferences;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener both for app-data downloads (onJsonDownload, onErrorDownload) and for login
 * requests (onRequestSuccess, onRequestError).
 */
public class ClientFragment extends BaseFragment implements OnJsonDownloadListener, OnRequestListener<JSONObject> {

	public static final String TAG = ClientFragment.class.getSimpleName();
	@Bind(R.id.login_edit)
	EditText loginEdit;
	@Bind(R.id.login_password_edit)
	EditText loginPasswordEdit;
	@Bind(R.id.login_confirm)
	Button loginButton;
	@Bind(R.id.registrationButton)
	cz.nordevio.adamviewer.view.Button registrationButton;
	@Bind(R.id.passwordResetButton)
	Button passResetButton;
	@Bind(R.id.progress)
	View progressBar;
	@Bind(R.id.checkbox_autologin)
	CheckBox checkboxAutologin;
	@Bind(R.id.loginTitle)
	TextView loginTitle;

	private LoadingDialog mLoading;
	/**
	 * Every call to newInstance overwrites this, so it holds the most recently created fragment.
	 */
	public static ClientFragment sInstance;
	/**
	 * Starts true and turns false once a login has been sent or has succeeded; when it is false,
	 * the next onViewCreated clears the stack instead of showing the form.
	 */
	private boolean mLogin = true;
	/**
	 * Set by the registration button's listener and cleared at the end of every onRequestSuccess.
	 */
	private boolean mRegistration = false;

	public static ClientFragment newInstance(int tabID) {
		sInstance = new ClientFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("tabId", tabID);
		sInstance.setArguments(bundle);

		return sInstance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.fragment_client, container, false);

		ButterKnife.bind(this, view);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		ButterKnife.unbind(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        String email = AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.LOGIN);
        String password = AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.PASSWORD);

        // Once a login has completed, coming back to this view unwinds the back stack instead of
        // showing the form again.
        if (!mLogin) {
            ((MainActivity) getActivity()).clearStack(true);
        } else if (mRegistration && password.length() != 0 && email.length() != 0 ) {
            // Cleared before the request so that the following onResume does not also call
            // callToNextFragment.
            mLogin = false;
            String registrationID = App.getInstance().getRegistrationId(false);
            ClientLoginRequest clientReq = new ClientLoginRequest(registrationID);
            clientReq.setEmail(email);
            clientReq.setPassword(password);
            if(password.length() != 0 && email.length() != 0 ){
                String key = App.getInstance().getMobileApps().getClient().getKey();
                clientReq.setKey(key);

                // The client id is held as a string, so parseInt throws NumberFormatException if
                // it is not numeric.
                int id = Integer.parseInt(App.getInstance().getMobileApps().getClient().getId());
                clientReq.setId(id);

                ((MainActivity)getActivity()).hideKeyboard();

                // Create and show loading dialog
                mLoading = LoadingDialog.newInstance();
                mLoading.show(getFragmentManager(), null);

                // The reply comes back to onRequestSuccess or onRequestError on this fragment.
                AdamClient.getInstance().sendClientLogin(clientReq, this);
            }

        } else {
            super.onViewCreated(view, savedInstanceState);

            loginEdit.setVisibility(View.VISIBLE);
            loginPasswordEdit.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            registrationButton.setVisibility(View.VISIBLE);
            passResetButton.setVisibility(View.VISIBLE);
            // setup leads to onJsonDownload, which fills in the texts and attaches the click
            // listeners to the buttons made visible above.
            setup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fires only when onViewCreated did not start an auto-login, for example when the
        // registration flag is set but no credentials were saved; it reloads the data instead.
        if(mLogin && mRegistration) {
            mLogin = false;
            callToNextFragment();
        }

        // The inputs are emptied on every resume. The null check covers the time when no views are
        // bound, because ButterKnife.unbind nulls these fields.
        if(loginEdit != null) {
            loginEdit.setText("");
            loginPasswordEdit.setText("");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}

    @Override
    public void onJsonDownload(final MobileApps apps) {
        super.onJsonDownload(apps);

        // The dialog is also dismissed here because this callback ends the post-login data reload
        // started by callToNextFragment.
        if(mLoading != null) {
            mLoading.dismiss();
        }
        // A stored user with an id means someone is logged in, so the tab is shown instead of the
        // form.
        final User user = (User) AppPreferences.getObjectBase64Preferences(getActivity(), AppPreferences.Pref.USER_DATA, User.class);
        if(user != null && user.getId() != null) { // Uz je prihlaseny
            tab = getTab(mobileApp);
            // The freshly downloaded object takes the authentication from the current app data, so
            // the login survives the reload.
            apps.setAuthentication(App.getInstance().getMobileApps().getAuthentication());
            cz.nordevio.adamviewer.model.Menu loyaltyProgram = tab.getLoyaltyProgram();
            // The tab is opened only when its loyalty program has at least one item; otherwise
            // nothing happens.
            if (loyaltyProgram != null && loyaltyProgram.getItems() != null && loyaltyProgram.getItems().size() > 0) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showFragment(tab);
                }
            }
        } else if (passResetButton != null && loginTitle != null && loginEdit != null) { // Jen pro jistotu
            final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
            setupLanguage();
            registrationButton.setTextColor(apps.getConfig().getColorSchema().getFontPrimaryInt());
            passResetButton.setTextColor(apps.getConfig().getColorSchema().getFontPrimaryInt());
            loginButton.setTextColor(apps.getConfig().getColorSchema().getFontPrimaryInt());

            // This must run after setupLanguage, which hides the button; it reappears only when
            // the client has a registration form.
            if(mobileApp.getClient().getRegistrationForm() != null) {
                registrationButton.setVisibility(View.VISIBLE);
            }

            passResetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).replaceFragment(ClientFragmentPasswordReset.newInstance(),
                            ClientFragmentPasswordReset.TAG, true);
                }
            });

            loginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // An empty login shows the other_login_name alert, and an empty password shows
                    // other_login_short_password. Any non-empty password passes, so "a" is sent.
                    int size_login = loginEdit.getText().toString().length();
                    if (size_login > 0) {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        int size_password = loginPasswordEdit.getText().toString().length();
                        if (size_password > 0) {
                            String registrationID = App.getInstance().getRegistrationId(false);
                            ClientLoginRequest clientReq = new ClientLoginRequest(registrationID);
                            String email = loginEdit.getText().toString();
                            clientReq.setEmail(email);
                            String password = loginPasswordEdit.getText().toString();
                            clientReq.setPassword(password);
                            // Key and id come from the apps object passed in here, while the
                            // auto-login path reads them from App.
                            String key = apps.getClient().getKey();
                            clientReq.setKey(key);

                            int id = Integer.parseInt(apps.getClient().getId());
                            clientReq.setId(id);

                            ((MainActivity) getActivity()).hideKeyboard();

                            // Create and show loading dialog
                            mLoading = LoadingDialog.newInstance();
                            mLoading.show(getFragmentManager(), null);

                            AdamClient.getInstance().sendClientLogin(clientReq, ClientFragment.this);
                        } else {
                            ((BaseFragmentActivity) getActivity()).showAlertDialog(vocabulary.get("other_dialog_error"), vocabulary.get("other_login_short_password"));
                        }
                    } else {
                        ((BaseFragmentActivity) getActivity()).showAlertDialog(vocabulary.get("other_dialog_error"), vocabulary.get("other_login_name"));
                    }
                }
            });
        }
    }

	@Override
	public void onErrorDownload(String messageRes) {
		// Only the loading dialog is closed; no message is shown.
		if(mLoading != null)
			mLoading.dismiss();
	}

	@Override
	public void onRequestSuccess(JSONObject result) {
		Vocabulary.getFromPreferences(getActivity());

        try {
            // The saved credentials are removed before the status is read, so an auto-login uses
            // them only once, whatever the reply is.
            AppPreferences.removePreferences(getActivity(), AppPreferences.Pref.PASSWORD);
            AppPreferences.removePreferences(getActivity(), AppPreferences.Pref.LOGIN);

            String status = result.getString("status");

            // Both "ok" and "logged" count as a successful login.
            if(status.equals("ok") || status.equals("logged")) { // Je ok

                User user = getUser(result);
                Authentication authentication = JsonParser.getInstance().getAuthentication(result);
                App.getInstance().getMobileApps().setAuthentication(authentication);
                // The client gets the first loyalty card, or null when the authentication has no
                // card list.
                App.getInstance().getMobileApps().getClient().setLoyaltyCard(authentication.getLoyaltyCards() == null ? null : authentication.getLoyaltyCards().get(0));
                App.getInstance().setVouchers(null);

                // Without "stay logged in", validUntil is set to three minutes from now; a login
                // at 10:00 gets 10:03.
                if(!checkboxAutologin.isChecked()) {
                    // Uzivatel bude odhlasen max. po 3 minutach
                    Date today = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(today);
                    calendar.add(Calendar.MINUTE, 3);
                    Date validUntil = calendar.getTime();
                    user.setValidUntil(validUntil);
                }

                // Storing the user is what sends the next onJsonDownload down the logged-in
                // branch.
                AppPreferences.setObjectBase64Preferences(getActivity(), AppPreferences.Pref.USER_DATA, user);

                ((MainActivity) getActivity()).getmActionBarMenuAdapter().update();

                mLogin = false;
                // Navigation happens indirectly: the reload calls onJsonDownload, which finds the
                // stored user and shows the tab.
                callToNextFragment();

            } else if(status.equals("error")) { // Nastala chyba

                if(mLoading != null) {
                    mLoading.dismiss();
                }

                // If the result cannot be parsed, the default response is used with the
                // no-internet text as its error, so a dialog is still shown.
                AdamResponse response = new AdamResponse();
                try {
                    response = new AdamResponse(result);
                } catch (Exception e) { // Nestava data, nebo jiny error
                    String message = Vocabulary.getFromPreferences(getActivity()).get("other_error_no_internet");
                    response.setError(message);
                }

                if (response.hasError()) {

                    String title, message;
                    title = Vocabulary.getFromPreferences(getActivity()).get("other_error");

                    message = response.getError();

                    new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setNeutralButton("OK", null).show();

                    // A failed login after registration unwinds the back stack.
                    if(mRegistration) {
                        ((MainActivity)getActivity()).clearStack(true);
                    }
                }
            }
        } catch (JSONException e) {
            // A reply without a "status" string is only logged; no dialog is shown.
            e.printStackTrace();
        }

        // Reached after every reply, including the JSONException path, so the registration
        // auto-login is tried only once.
        mRegistration = false;
    }

    @Override
    public void onRequestError(String error) {
        if(mLoading != null) {
            mLoading.dismiss();
        }

        // The error text passed in is only logged; the user always sees the generic no-internet
        // message.
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        new AlertDialog.Builder(getActivity()).setTitle(vocabulary.get("other_error")).setMessage(vocabulary.get("other_error_no_internet")).setNeutralButton("OK", null).show();
        Log.d("Client Fragment", "Request Error: " + error);
    }

	/**
	 * Uses the cached app data when it exists. Either way onJsonDownload is the next step, called
	 * directly here or later by the download.
	 */
	private void setup() {
		final MobileApps mobileApp = App.getInstance().getMobileApps();
		if(mobileApp == null) {
			AdamClient.getInstance().getMobileAppsData(this);
		} else {
			onJsonDownload(mobileApp);
		}
	}

	/**
	 * Hides the registration button every time; onJsonDownload decides whether to show it again.
	 */
	private void setupLanguage() {
		final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
		loginTitle.setText(vocabulary.get("client_login_button"));
		loginEdit.setHint(vocabulary.get("other_login_user_name"));
		loginPasswordEdit.setHint(vocabulary.get("other_login_user_password"));
		loginButton.setText(vocabulary.get("client_login_button"));
		passResetButton.setText(vocabulary.get("client_password_forgot_button"));
		checkboxAutologin.setText(vocabulary.get("other_login_checkbox_stay_logged"));
		registrationButton.setText(vocabulary.get("other_login_new_user"));
		registrationButton.setVisibility(View.GONE);
		registrationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // The flag is set before switching fragments so that coming back here triggers the
                // auto-login in onViewCreated or the reload in onResume.
                mRegistration = true;
				((MainActivity) getActivity()).replaceFragment(ClientRegistrationFragment.newInstance(), ClientRegistrationFragment.TAG, true);
			}
		});
	}

    /**
     * Only starts a data download. The real navigation is done by onJsonDownload once the data
     * arrives.
     */
    private void callToNextFragment() {
        AdamClient.getInstance().getMobileAppsData(this);
    }

	/**
	 * optString returns an empty string for a missing field, and optJSONObject returns null when
	 * "user" is absent.
	 */
	private User getUser(JSONObject jsonObject) {
		JSONObject jsonUser = jsonObject.optJSONObject("user");
		String accessToken = jsonUser.optString("access_token");
		String userID = jsonUser.optString("id");
		return new User(true, userID, accessToken);
	}

    /**
     * Shows the activity's indeterminate progress and downloads the app data again, which ends in
     * onJsonDownload.
     */
    @Override
    public void refreshFragmentContent() {
        getActivity().setProgressBarIndeterminateVisibility(true);
        AdamClient.getInstance().getMobileAppsData(this);
    }
}
