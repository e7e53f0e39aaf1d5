/*
 * Lets a client ask for a password reset by entering an email. After the view is created, only the
 * email field and reset button stay visible, and setup either reuses the cached MobileApps config
 * or downloads it. onJsonDownload then applies localized texts and colors and attaches the reset
 * click handler. A click builds a ClientLoginRequest from the registration id, the typed email and
 * the client key and id from the config, shows a loading dialog and sends it through AdamClient.
 * The answer arrives in onRequestSuccess or onRequestError, which show a dialog and close the
 * loading dialog.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import cz.nordevio.adamviewer.model.ClientLoginRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientFragmentPasswordReset extends BaseFragment implements OnJsonDownloadListener, OnRequestListener<JSONObject> {

    /* ............................................................................................. */
    /* VARIABLES                                                                                     */
    /* ............................................................................................. */

    public static final String TAG = ClientFragmentPasswordReset.class.getSimpleName();

    /**
     * Each call to newInstance overwrites this with the newly created fragment.
     */
    public static ClientFragmentPasswordReset sInstance;

    /**
     * Created in the reset click handler just before a request is sent, and dismissed by
     * onJsonDownload and both request callbacks.
     */
    private LoadingDialog mLoading;
    /**
     * onResume acts only when both flags are true, and it clears this one so that call runs at
     * most once per instance.
     */
    private boolean mLogin = true;
    private boolean mRegistration = false;

    /**
     * Bound by ButterKnife in onCreateView and released in onDestroyView, so these views are
     * usable only between those two calls.
     */
    @Bind(R.id.login_edit) EditText loginEdit;
    @Bind(R.id.login_password_edit_cont) LinearLayout loginPasswordEdit;
    @Bind(R.id.login_confirm) Button loginButton;
    @Bind(R.id.registrationButton) cz.nordevio.adamviewer.view.Button registrationButton;
    @Bind(R.id.passwordResetButton) Button passResetButton;
    @Bind(R.id.loginTitle) TextView loginTitle;

    /* ............................................................................................. */
    /* CONSTRUCTORS                                                                                  */
    /* ............................................................................................. */

    public ClientFragmentPasswordReset(){
	}

    /* ............................................................................................. */
    /* PUBLIC METHODS                                                                                */
    /* ............................................................................................. */

    public static ClientFragmentPasswordReset newInstance() {

        sInstance = new ClientFragmentPasswordReset();

        return sInstance;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the shared client layout; onViewCreated hides the controls that a reset does not
        // need.
        View view = inflater.inflate(R.layout.fragment_client, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding releases the view references once the view hierarchy is gone.
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).getSupportActionBar().hide();

        // Only the email field and reset button stay visible; the password field and the login and
        // registration buttons are hidden.
        loginEdit.setVisibility(View.VISIBLE);
        loginPasswordEdit.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        registrationButton.setVisibility(View.GONE);
        passResetButton.setVisibility(View.VISIBLE);

        // When the config is cached, setup calls onJsonDownload at once, so the views must already
        // be configured here.
        setup();
        // The bar is hidden again, this time only when the activity provides one.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if(actionBar != null)
            actionBar.hide();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mLogin && mRegistration) {
            mLogin = false;
            callToNextFragment();
        }

        // Clears the email field on every resume, so text typed before the pause is not kept.
        if (loginEdit != null) loginEdit.setText("");
    }

    @Override
    public void onJsonDownload(final MobileApps mobileApps) {
        super.onJsonDownload(mobileApps);

        // Closes any loading dialog still open from an earlier request.
        if (mLoading != null) mLoading.dismiss();
        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        setupLanguage();
        // All three buttons take the primary font color from the downloaded color schema.
        registrationButton.setTextColor(mobileApps.getConfig().getColorSchema().getFontPrimaryInt());
        loginButton.setTextColor(mobileApps.getConfig().getColorSchema().getFontPrimaryInt());
        passResetButton.setTextColor(mobileApps.getConfig().getColorSchema().getFontPrimaryInt());
        
        // The handler is attached only here because the request needs the client key and id from
        // mobileApps, captured by this closure.
        passResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty email shows the localized reservation_error_email message instead of
                // sending anything.
                if (loginEdit.getText().toString().length() > 0) {

                    if (loginEdit.getText().toString().length() > 0) {
                        // Keeps the soft keyboard hidden for this window while the request runs.
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        if (loginEdit.getText().toString().length() > 0) {
                            String registrationId = App.getInstance().getRegistrationId(false);
                            ClientLoginRequest clientReq = new ClientLoginRequest(registrationId);
                            String email = loginEdit.getText().toString();
                            clientReq.setEmail(email);
                            String key = mobileApps.getClient().getKey();
                            clientReq.setKey(key);

                            // The config holds the client id as a string; a non-numeric value
                            // throws NumberFormatException here, before any dialog is shown or
                            // request sent.
                            int id = Integer.parseInt(mobileApps.getClient().getId());
                            clientReq.setId(id);

                            ((MainActivity)getActivity()).hideKeyboard();
                            mLoading = LoadingDialog.newInstance();
                            // Shown before sending so that the callbacks have a dialog to dismiss.
                            mLoading.show(getFragmentManager(), null);

                            AdamClient.getInstance().sendPassReset(clientReq, ClientFragmentPasswordReset.this);
                        } else {
                            ((BaseFragmentActivity)getActivity()).showAlertDialog(
                                    vocabulary.get("other_dialog_error"), "Zadejte email!");
                        }
                    }
                } else {
                    ((BaseFragmentActivity)getActivity()).showAlertDialog(
                            vocabulary.get("other_dialog_error"), vocabulary.get("reservation_error_email"));
                }
            }
        });
    }

    /**
     * Download failures are not reported, and the reset button gets its click handler only in
     * onJsonDownload.
     */
    @Override
    public void onErrorDownload(String error) {
        // nothing to do
    }

    @Override
    public void onRequestSuccess(JSONObject data) {

        try {
            // A status of "ok" shows the server message with an empty title, and "error" is parsed
            // into an AdamResponse. Any other status shows nothing. A missing status or message
            // throws JSONException, which is caught, and the loading dialog is still dismissed
            // below.
            String result = data.getString("status");
            if (result.equals("ok")) {
                ((BaseFragmentActivity)getActivity()).showAlertDialog("", data.getString("message"));
            } else if (result.equals("error")) {
                // The empty response is the fallback when parsing the error data fails.
                AdamResponse response = new AdamResponse();
                try {
                    // If the constructor throws, the empty response gets the localized no-internet
                    // text, so hasError still leads to a dialog.
                    response = new AdamResponse(data);
                } catch (Exception e) {
                    String error = Vocabulary.getFromPreferences(getActivity()).get("other_error_no_internet");
                    response.setError(error);
                }

                if (response.hasError()) {

                    String title = Vocabulary.getFromPreferences(getActivity()).get("other_error");
                    String message = response.getError();

                    // Error replies use a plain AlertDialog with a localized title and a single OK
                    // button that only closes it.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(title)
                            .setMessage(message)
                            .setNeutralButton("OK", null)
                            .show();
                }

            }

        } catch (JSONException ex) {
        }
        // Runs after every branch, including a caught JSONException, so the loading dialog closes
        // once the response is handled.
        mLoading.dismiss();
    }

    @Override
    public void onRequestError(String error) {
        // The error text from the client is shown as is under the localized error title and is
        // also logged.
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        ((BaseFragmentActivity)getActivity()).showAlertDialog(
                vocabulary.get("other_dialog_error"), error);
        mLoading.dismiss();
        Log.d("Client Fragment", "Request Error: " + error);
    }

    /* ............................................................................................. */
    /* PRIVATE METHODS                                                                               */
    /* ............................................................................................. */

    private void setup() {
        // Uses the config cached in App when present; otherwise downloads it with this fragment as
        // listener, so onJsonDownload runs when it arrives.
        MobileApps mobileApps = App.getInstance().getMobileApps();
        if (mobileApps == null) {
            AdamClient.getInstance().getMobileAppsData(this);
        } else {
            onJsonDownload(mobileApps);
        }
    }

    private void setupLanguage() {
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        // Each text is looked up by key in the vocabulary saved in preferences; the title is also
        // set to size 16.
        loginTitle.setText(vocabulary.get("client_login_title_reset"));
        loginTitle.setTextSize(16);
        loginEdit.setHint(vocabulary.get("other_login_user_name"));
        passResetButton.setText(vocabulary.get("client_password_reset_button"));
    }
    
    private void callToNextFragment() {
        // Downloads the config again; the result goes to onJsonDownload, which applies the texts
        // and the click handler again.
        AdamClient.getInstance().getMobileAppsData(this);
    }

    private User getUser(JSONObject userJson) {
        // optJSONObject returns null when "user" is absent, so the reply must contain it; missing
        // access_token or id become empty strings.
        JSONObject userJsonObj = userJson.optJSONObject("user");
        String token = userJsonObj.optString("access_token");
        String clientID = userJsonObj.optString("id");
        return new User(true, clientID, token);
    }

	/* ............................................................................................. */
	/* INHERITANCE                                                                                   */
	/* ............................................................................................. */
	
	@Override
	public void refreshFragmentContent() {
		// Turns on the activity's indeterminate progress indicator and downloads the config again,
		// handled by onJsonDownload.
		getActivity().setProgressBarIndeterminateVisibility(true);
        AdamClient.getInstance().getMobileAppsData(this);
	}
}
