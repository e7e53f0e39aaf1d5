/*
 * Client login screen. It binds its inputs through ButterKnife, labels them with texts from the
 * stored Vocabulary and clears the credentials whenever it resumes. When an AdamResponse arrives
 * with no error, it opens MainActivity; otherwise it shows the response's error text in a dialog.
 */
package cz.nordevio.adamviewer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.ClientLoginRequest;
import cz.nordevio.adamviewer.model.Vocabulary;

/**
 * Přihlášení klienta
 */
public class ClientActivity extends BaseFragmentActivity implements OnJsonResponseListener<AdamResponse> {

    @Bind(R.id.login_edit)
    EditText loginEdit;

    @Bind(R.id.login_password_edit)
    EditText loginPasswordEdit;

    @Bind(R.id.login_confirm)
    Button loginButton;

    @Bind(R.id.progress)
    View progressBar;

    @Bind(R.id.checkbox_autologin)
    CheckBox checkboxAutologin;

    // ID for Google Play services
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Empties both credential fields each time the screen comes back to the foreground, for
     * example on returning from MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The fields are null until ButterKnife.bind has run and again after unbind, so the check
        // avoids touching views that are not bound.
        if (loginEdit != null) {
            loginEdit.setText("");
            loginPasswordEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.client);

        // This must follow setContentView, because the generated binder looks up the views in the
        // inflated layout and fails on any required id that is missing.
        ButterKnife.bind(this);

        App.getInstance().getMobileApps();

        // Hints and labels come from vocabulary keys such as other_login rather than from string
        // resources.
        Vocabulary vocabulary = Vocabulary.getFromPreferences(this);
        loginEdit.setHint(vocabulary.get("other_login_user_name"));
        loginPasswordEdit.setHint(vocabulary.get("other_login_user_password"));
        loginButton.setText(vocabulary.get("other_login"));
        checkboxAutologin.setText(vocabulary.get("other_login_checkbox_stay_logged"));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClientLoginRequest clientReq = new ClientLoginRequest("");
                clientReq.setEmail(loginEdit.getText().toString());
                clientReq.setPassword(loginPasswordEdit.getText().toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the bound view fields through the generated ClientActivity$$ViewBinder.
        ButterKnife.unbind(this);
    }

    @Override
    public void onBackPressed() {
        // Shows the action bar again before the default back handling finishes or leaves the
        // screen.
        getSupportActionBar().show();
        super.onBackPressed();
    }

    @Override
    public void onResponse(AdamResponse result) {
        // On success, a new MainActivity is started. On failure, an alert shows the vocabulary's
        // other_error text as its title and the response's error as its message.
        if (!result.hasError()) {
            if (checkboxAutologin.isChecked()) {
            }
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(Vocabulary.getFromPreferences(this).get("other_error"))
                    .setMessage(result.getError())
                    .setNeutralButton("OK", null)
                    .show();
        }
    }

    @Override
    public void onVolleyError(VolleyError error) {

    }
}
