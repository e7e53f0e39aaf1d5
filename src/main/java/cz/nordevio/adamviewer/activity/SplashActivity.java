/*
 * Runs the app's startup splash screen. setup() picks the layout and start mode from the viewer
 * resource, resolves the app id, holds back any saved user, and requests the mobile-apps model
 * from AdamClient. The callback onJsonDownload(MobileApps) stores the model on App, starts
 * language and dictionary loading and beacon setup, then optionally loads the logo with Picasso
 * before handing off to MainActivity. isShowed and isMainPending work with onResume and onPause so
 * that, on this path, MainActivity starts only while the splash is resumed. Push extras from the
 * launching intent are passed on to MainActivity.
 */
package cz.nordevio.adamviewer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.listener.OnJsonDictionaryDownloadListener;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.Language;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.AppPreferences.Pref;
import cz.nordevio.adamviewer.util.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends BaseFragmentActivity implements OnJsonDownloadListener, OnJsonDictionaryDownloadListener {

    /**
     * Name of the preferences file whose "result" int records whether a saved user was found:
     * setup writes 0, then 1 if one was loaded.
     */
    public static final String KEY_SPLAHSCREEN_USERLOADED = "key_splash_userLoaded";

    private final String TAG = SplashActivity.class.getSimpleName();

    private final String ID_KEY = "id";
    private final String MESSAGE_KEY = "message";
    private final String DATE_KEY = "date";
    private final String URL_KEY = "url";

    /**
     * Null until setupLanguage runs; loadDictionary then leaves it non-null, so language setup
     * happens at most once per activity instance.
     */
    List<Language> languages;
    /**
     * User taken out of preferences in setup and held here until startMainActivity writes it back
     * and sets it on App.
     */
    private User userLoaded = null;

    /**
     * True between onResume and onPause.
     */
    private boolean isShowed = false;
    /**
     * Set when the model or logo finished while the splash was not resumed, so that onResume
     * starts MainActivity instead.
     */
    private boolean isMainPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setup();
    }

    @Override
    public void onJsonDownload(Vocabulary text) {
        // Callback for the dictionary request made in loadDictionary.
        Vocabulary.saveToPreferences(this, text);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        Vocabulary vocabulary = Vocabulary.getFromPreferences(this);

        if (mobileApps == null) {
            // A null model shows an error dialog whose button closes the splash.
            showAlertDialog(vocabulary.get("other_dialog_error"), vocabulary.get("other_downloading_xml_error"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else {
            // nastaveni cizych jazyku
            setupLanguage(mobileApps);

            User user = null;
            // A ClassCastException is swallowed, leaving user null, which skips the toast.
            try {
                user = (User) AppPreferences.getObjectBase64Preferences(this, Pref.USER_DATA, User.class);
            } catch (ClassCastException e) {
            }
            if (user != null) {
                if (user.isValid()) {
                    // pokud prihlaseni probehlo a je platne
                    Toast.makeText(this, vocabulary.get("client_you_were_logged_in"), Toast.LENGTH_SHORT).show();
                }
            }

            // Extras are read into finals so the Picasso callback can use them.
            Intent intent = getIntent();
            final String pushMessage = intent.getStringExtra(MESSAGE_KEY);
            final String date = intent.getStringExtra(DATE_KEY);
            final String url = intent.getStringExtra(URL_KEY);

            ((App) getApplication()).setMobileApps(mobileApps);

            // Off-screen target for Picasso, so the loaded drawable can be handed to App.
            final ImageView tempImageView = new ImageView(this);

            final Config config = mobileApps.getConfig();
            String logo = config.getLogo();
            // setupBeacons reads the config through App.getInstance().getMobileApps(), so it must
            // come after setMobileApps above.
            setupBeacons();
            // An empty logo URL skips the download and goes straight to the handoff.
            if (!logo.isEmpty()) {
                Picasso.with(this).load(logo).into(tempImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        ((App) getApplication()).setLogo(tempImageView.getDrawable());
                        // Success and failure end the same way: start MainActivity now if resumed,
                        // otherwise mark it pending.
                        isMainPending = !isShowed;
                        if (isShowed) {
                            startMainActivity(pushMessage, date, url);
                        }
                    }

                    @Override
                    public void onError() {
                        isMainPending = !isShowed;
                        if (isShowed) {
                            startMainActivity(pushMessage, date, url);
                        }
                    }
                });
            } else {
                isMainPending = !isShowed;
                if (isShowed) {
                    startMainActivity(pushMessage, date, url);
                }
            }
        }
    }

    @Override
    public void onErrorDownload(String message) {
        AdamLog.i("test", "mobileApps model is ERROR");

        // Starts MainActivity directly, without the isShowed check, without restoring userLoaded
        // and without the push extras.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    private void setup() {

        SharedPreferences settings = getSharedPreferences(KEY_SPLAHSCREEN_USERLOADED, MODE_PRIVATE);
        // Reset to 0 on every launch, before any user is looked up.
        settings.edit().putInt("result", 0).apply();

        // The viewer resource picks the start mode; a value other than these four leaves it unset
        // here.
        String viewer = getString(R.string.viewer);
        boolean isViewerDefault = viewer.equals("adam");
        boolean isViewerMH = viewer.equals("mh");
        boolean isViewerOK = viewer.equals("ok");
        boolean isViewerIDirection = viewer.equals("idirection");

        if (isViewerDefault) {
            ((App) getApplication()).setStartFrom(App.StartFrom.VIEWER);
        }
        if (isViewerMH) {
            ((App) getApplication()).setStartFrom(App.StartFrom.MH);
        }
        if (isViewerOK) {
            ((App) getApplication()).setStartFrom(App.StartFrom.OK);
        }
        if (isViewerIDirection) {
            ((App) getApplication()).setStartFrom(App.StartFrom.IDIRECTION);
        }

        // All three branches use the same layout and differ only in the text and font of tv1.
        if (isViewerMH) {
            setContentView(R.layout.splash);
            TextView tv1 = (TextView) findViewById(R.id.tv1);
            if (tv1 != null) {
                String splashText = Vocabulary.getFromPreferences(this).get("other_splash_created_with_anywhere");
                tv1.setText(splashText);
            }
        } else if (isViewerOK) {
            setContentView(R.layout.splash);
            TextView tv1 = (TextView) findViewById(R.id.tv1);
            tv1.setText(getString(R.string.url));

            final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/neuropol.ttf");
            tv1.setTypeface(typeface);
        } else {
            setContentView(R.layout.splash);
        }

        // getIdentifier returns 0 when the package has no drawable named custom_splash; only
        // otherwise is the image view shown with it.
        int checkExistence = getResources().getIdentifier("custom_splash", "drawable", getPackageName());
        if (checkExistence != 0) {
            findViewById(R.id.imageView).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.imageView)).setImageResource(checkExistence);
        }

        Intent intent = getIntent();
        String appID = intent.getStringExtra(ID_KEY);

        // An id extra from the launching intent overrides the app_id resource for both URL and app
        // id.
        if (appID != null) {
            ((App) getApplication()).setUrl(appID);
            ((App) getApplication()).setAppID(appID);
            String aux = getString(R.string.app_id);
            // When app_id is "0", the intent id is compared with the stored testingAppParam; e.g.
            // stored "abc" and intent "xyz" calls removeAppData, then push is registered for
            // "xyz".
            if (aux.equals("0")) {
                SharedPreferences preferences = App.getInstance().getGcmPreferences(this);
                String storedShortAppId = preferences.getString("testingAppParam", "");
                if (appID.equals(storedShortAppId)) {
                    LOG.print(this, "not deleted");
                } else {
                    LOG.print(this, "deleted");
                    App.getInstance().removeAppData();
                }
                ((App) getApplication()).registerPushNotifications(appID);
            }
        } else {
            ((App) getApplication()).setUrl(getString(R.string.app_id));
            ((App) getApplication()).setAppID(getString(R.string.app_id));
        }

        // If a user was saved, it is cleared from App and from preferences until startMainActivity
        // restores it, and result becomes 1.
        userLoaded = (User) AppPreferences.getObjectBase64Preferences(this, Pref.USER_DATA, User.class);

        if (userLoaded != null) {
            App.getInstance().setUser(null);
            AppPreferences.removePreferences(this, Pref.USER_DATA);
            SharedPreferences settings1 = getSharedPreferences(KEY_SPLAHSCREEN_USERLOADED, MODE_PRIVATE);
            settings1.edit().putInt("result", 1).apply();
        }

        // The reply arrives in onJsonDownload(MobileApps) or onErrorDownload.
        AdamClient.getInstance().getMobileAppsData(this);
    }

    private void setupLanguage(MobileApps mobileApps) {
        // Skipped for a model loaded offline and after the first run.
        if (languages == null && !mobileApps.loadedOffline) {
            languages = mobileApps.getLanguageList();
            if (languages != null && languages.size() > 0) {
                // An empty or null list is not saved, so loadDictionary reads whatever list was
                // stored before.
                AppPreferences.setPreferences(this, Pref.LANGUAGES, AppPreferences.serializeBase64(languages));
            }
            // sitahnuti slovniku
            loadDictionary();
        }
    }

    private void setupBeacons() {
        // pouze vuci API 18 (JellyBean) a vyssim
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (App.getInstance().getMobileApps().getConfig().getIbeacon() != null) {
                LOG.print(this, "LimeSDK: " + App.getInstance().getMobileApps().getConfig().getIbeacon());
                App.getInstance().setupIBeacon();
                LOG.print(this, "ibeacon started");
            } else {
                LOG.print(this, "ibeacon not started");
            }
        } else {
            LOG.print(this, "ibeacon not started version");
        }
    }

    public void startMainActivity(String message, String date, String url) {
        // Restores the user removed in setup; this may be null.
        App.getInstance().setUser(userLoaded); // uzivatel prihlaseny automaticky
        AppPreferences.setObjectBase64Preferences(this, Pref.USER_DATA, userLoaded);
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        if (message != null) {
            i.putExtra(MESSAGE_KEY, message);
            i.putExtra(DATE_KEY, date);
            i.putExtra(URL_KEY, url);

            // The flags are set only when a push message is present.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        startActivity(i);
    }

    private void loadDictionary() {
        // Re-reads the list from preferences, replacing the model's list with the stored one.
        languages = (ArrayList<Language>) AppPreferences.deserializeBase64(AppPreferences.getPreferences(this, Pref.LANGUAGES));
        if (languages == null) {
            languages = new ArrayList<>();
        }
        // Picks the id: "1", then the first language's id, then the last language whose code
        // occurs in the locale; e.g. locale "cs_cz" with [en:2, cs:5] gives "1", then "2", then
        // "5". Matching is by substring, so a code "cz" would also match.
        String lang = Locale.getDefault().toString().toLowerCase();
        String id = "1";
        if (languages.size() > 0) {
            id = languages.get(0).getId();
        }
        for (Language language : languages) {
            if (lang.toLowerCase().contains(language.getCode().toLowerCase())) {
                id = language.getId();
            }
        }
        // The result comes back through onJsonDownload(Vocabulary).
        String url = AdamClient.getUrl() + "translate.export/dictionary?language_id=" + id + "&platform=android";
        AdamClient.getInstance().getMobileAppsDictionary(url, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowed = true;
        // the app data came while the splash was away
        if (isMainPending) {
            // Cleared first so a later resume does not start MainActivity again; the extras are
            // read again from the launching intent.
            isMainPending = false;
            startMainActivity(getIntent().getStringExtra(MESSAGE_KEY), getIntent().getStringExtra(DATE_KEY), getIntent().getStringExtra(URL_KEY));
        }
    }
}
