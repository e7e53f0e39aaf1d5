/*
 * Application singleton that holds app-wide state (export URL, logo, vouchers, user, location,
 * analytics tracker) and runs the push registration with the backend. onCreate runs setup, which
 * starts Crashlytics, publishes the instance, builds the default export URL and initialises
 * Firebase before checking push registration. Registration runs in this order:
 * registerPushNotifications, then registerInBackground, then unregisterFromBackend for the old id,
 * then sendRegistrationIdToBackend. On HTTP 200 that last step runs checkIfIdIschanged and
 * storeRegistrationId. The registration id, app versionCode and testing parameter live in one
 * SharedPreferences file named after MainActivity.
 */
package cz.nordevio.adamviewer.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.Client;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.network.Util;
import cz.nordevio.adamviewer.preferences.PushPreferences;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.util.AnalyticsEvent;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.GPSTracker;
import cz.nordevio.adamviewer.util.LOG;

import eu.sollatix.sdk.LimeSDK;
import eu.sollatix.sdk.data.LimeRule;
import eu.sollatix.sdk.notification.NotificationDelegate;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class App extends Application {

	public static final String TAG = App.class.getSimpleName();
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static final boolean DEBUG = true;
	public static final boolean KLADNO = true;
	public static final boolean DEBUG2 = true;

	public static final String SHORT_APP_ID = "testingAppParam"; // KEY for two-mode version of viewer


	public enum StartFrom{
		VIEWER,
		MH,
		OK,
		IDIRECTION
	}

	/********************************************************************************
	 *
	 * FOR ALL
	 *
	 ********************************************************************************/
	private static App instance;
	/**
	 * Token cached in memory, written from background tasks as well as from getGcmRegId.
	 */
	private String gcmRegId;
	Context context;
	private String senderId;
	private boolean popupWasDisplayed;
	private Drawable logo;
	private String url;
	private String appID;
	/**
	 * Value sent as "testing_app" and stored under SHORT_APP_ID; checkIfIdIschanged compares the
	 * stored copy against it.
	 */
	private String testingAppParam;
	private Tracker mTracker;

	private StartFrom startFrom;
	private List<Voucher> vouchers;

	private static MobileApps mobileApps;
	private User user;

	/**
	 * getInstance returns null until setup has assigned the instance.
	 */
	public void onCreate() {
		super.onCreate();
		setup();
	}

	private void setup() {
		setupFabric();
		instance = this;
		// Default export URL without the platform and language query that setUrl adds.
		url = AdamClient.getUrl() + "export/" + getString(R.string.app_id) + ".json";
		senderId = getString(R.string.sender_id);
		// Must be set before setupPushNotifications, because getRegistrationId passes this context
		// to getAppVersion.
		context = getApplicationContext();
		FirebaseApp.initializeApp(context);
		setupPushNotifications();
	}

	private void setupFabric() {
		Fabric.with(this, new Crashlytics());
	}

	/**
	 * Registers only when the app_id resource is not "0" and no stored id matches the current
	 * versionCode; the app id is passed as the testing parameter.
	 */
	public void setupPushNotifications(){
		String appID = this.getString(R.string.app_id);
		int registrationIDSize = this.getRegistrationId(true).length();
		if (!appID.contentEquals("0") && registrationIDSize == 0) {
			registerPushNotifications(appID);
		}
	}

	/**
	 * Analytics
	 * @return
	 */
	synchronized public Tracker getDefaultTracker() {
		// Created lazily once; the method is synchronized so concurrent callers share one tracker.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(getString(R.string.analytics_id));
		}
		return mTracker;
	}

	public void sendAnalyticsEvent(AnalyticsEvent event, String s){
		// An analytics_id resource of "0" turns off all three event kinds.
		if(!getString(R.string.analytics_id).equals("0")){
			Tracker tracker = getDefaultTracker();
			switch (event){
				case BUTTON:
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Button")
							.setAction(s)
							.build());
					break;
				case SCREEN:
					tracker.setScreenName(s);
					tracker.send(new HitBuilders.ScreenViewBuilder().build());
					break;
				case PUSH:
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Push")
							.setAction(s)
							.build());
					break;

			}
		}

	}

	/**
	 * Needs getMobileApps() and its config to be set, because the scanner's key is read from them.
	 */
	public void setupIBeacon(){
		NotificationDelegate notificationDelegate = new NotificationDelegate() {
			@Override
			public boolean shouldDisplayNotification(LimeRule limeRule) {
				LOG.print(this, "shouldDisplayNotification: " + limeRule.getBeaconInfo().toString());
				HashMap<String, String> params = new HashMap<>();
				params.put("ibeacon_id", limeRule.getBeaconInfo().getId());
				params.put("ibeacon_uuid", limeRule.getBeaconInfo().getUuid());
				params.put("ibeacon_major", "" + limeRule.getBeaconInfo().getMajor());
				params.put("ibeacon_minor", "" + limeRule.getBeaconInfo().getMinor());
				AdamClient.getInstance().sendIBeaconInfo(params, new OnJsonResponseListener() {
					@Override
					public void onResponse(Object object) {

					}

					@Override
					public void onVolleyError(VolleyError error) {

					}
				});
				// Returning true lets every beacon notification show; the beacon report is sent
				// first and its responses are ignored.
				return true;
			}

			@Override
			public void onNotificationDisplayed(LimeRule limeRule) {
				LOG.print(this, "onNotificationDisplayed: " + limeRule.getBeaconInfo().toString());
			}

			@Override
			public void onNotificationSurpressed(LimeRule limeRule) {
				LOG.print(this, "onNotificationSurpressed: " + limeRule.getBeaconInfo().toString());
			}
		};
		LimeSDK.with(this)
				.setNotificationDelegate(notificationDelegate)
				.setAppKey(getInstance().getMobileApps().getConfig().getIbeacon())
				.startScanning();
	}

	/********************************************************************************
	 *
	 * SETTERS
	 *
	 ********************************************************************************/
	public void setGcmRegId(String gcmRegId) {
		this.gcmRegId = gcmRegId;
	}

	public void setLogo(Drawable logo) {
		this.logo = logo;
	}

	public void setMobileApps(MobileApps mobileApps) {
		this.mobileApps = mobileApps;
	}

	public void setUrl(String url) {
		// For example, setUrl("123") under an English locale gives base +
		// "export/123.json?platform=android&language=en".
		String lang =  Locale.getDefault().getLanguage().toString().toLowerCase();
		this.url = AdamClient.getUrl() + "export/" + url + ".json" + "?platform=android" + "&language=" + lang;
	}

	public void setTestingAppParam(String s) { this.testingAppParam = s; }

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setStartFrom(StartFrom startFrom) {
		this.startFrom = startFrom;
	}

	public void setAppID(String appID) { this.appID = appID; }

	public void setPopupWasDisplayed(boolean popupWasDisplayed) {
		this.popupWasDisplayed = popupWasDisplayed;
	}

	public void setVouchers(List<Voucher> vouchers) {
		this.vouchers = vouchers;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@SuppressWarnings("deprecation")
	public void setFacebook() {
	}

	/********************************************************************************
	 *
	 * PUSH
	 * REG. ID and etc.
	 *
	 ********************************************************************************/
	public static int getAppVersion(Context context) {
		// A missing package is turned into an unchecked RuntimeException, so callers get no
		// fallback value.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			AdamLog.e(TAG, "Could not get package name");
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Gets the stored push registration id of the application.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration id, or empty string if the registration is not
	 *         complete.
	 */
	public String getRegistrationId(boolean comparingVersions) {
		final SharedPreferences prefs = getGcmPreferences(this);
		// Since removeGCMIdFromPreferences stores "", an empty value and a missing key both mean
		// no registration.
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			AdamLog.i(TAG, "Registration not found.");
			return "";
		}
		// An id stored by another app version is treated as missing
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion && comparingVersions) {
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	public SharedPreferences getGcmPreferences(Context context) {
		// The context argument isn't used; the file is always this application's private
		// preferences named after MainActivity.
		return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/********************************************************************************
	 *
	 * GETTERS
	 *
	 ********************************************************************************/
	public String getGcmRegId() {
		// Fills the cache only while it is null, so an empty result is also cached and not read
		// again.
		if (gcmRegId == null) {
			gcmRegId = getRegistrationId(true);
		}
		return gcmRegId;
	}

	Location location;

	public Location getLocation() {
		// A fresh GPSTracker is made on each call; when no fix is available the last location is
		// returned, or null if none was ever obtained.
		GPSTracker gps = new GPSTracker(App.getInstance());
		if (gps.canGetLocation()) {
			location = gps.getLocation();
			return location;
		} else {
			if (location == null) {
				return null;
			} else {
				return location;
			}
		}
	}

	public StartFrom getStartFrom() {
		return startFrom;
	}

	public Drawable getLogo() {
		return logo;
	}

	public MobileApps getMobileApps() {
		return mobileApps;
	}

	public String getUrl() {
		return url;
	}

	public String getTestingAppParam(){ return testingAppParam; }

	public String getSenderId() {
		return senderId;
	}

	public List<Voucher> getVouchers() {
		return vouchers;
	}

	public int getAppIDInteger() {
		// Falls back to the app_id resource; Integer.parseInt throws NumberFormatException for
		// text that is not a number.
		if (appID == null){
			this.setAppID(this.getString(R.string.app_id));
		}
		return Integer.parseInt(appID);
	}

	public String getAppID() {
		return appID;
	}

	public static App getInstance() {
		return instance;
	}

	public User getLoggedUser() {
		if (user == null) {
			// Returns a new empty User each time without storing it, so callers never get null.
			return new User();
		}
		return user;
	}

	/********************************************************************************
	 *
	 * REGISTER BY BACKEND SERVER
	 *
	 ********************************************************************************/

	/**
	 * Stores the registration id, app versionCode and testing app parameter in the
	 * application's {@code SharedPreferences}.
	 *
	 * @param sContext
	 *            context used for the preferences, application's context if null.
	 * @param regId
	 *            registration id
	 */
	public void storeRegistrationId(Context sContext, String regId) {
		// A null context falls back to the application context kept by setup.
		if(sContext == null) sContext = context;

		final SharedPreferences prefs = this.getGcmPreferences(sContext);
		int appVersion = getAppVersion(sContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.putString(SHORT_APP_ID, testingAppParam);
		// commit writes synchronously; this runs on the background thread of
		// sendRegistrationIdToBackend.
		editor.commit();
	}

	/**
	 * Gets the FCM token asynchronously, unregisters the old id from the backend
	 * and then sends the new one to it.
	 */
	public void registerInBackground() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				// Runs off the main thread; the token may be null if Firebase has none yet.
				gcmRegId = FirebaseInstanceId.getInstance().getToken();
				String msg = "Device registered, registration ID=" + gcmRegId;

				// Passing false unregisters the stored id even if it was saved under another app
				// version.
				App.getInstance().unregisterFromBackend(App.getInstance().getRegistrationId(false), new OnJsonResponseListener() {
					@Override
					public void onResponse(Object object) {
						// Every unregisterFromBackend outcome arrives through onResponse ("OK",
						// "ERROR:…" or "BAD_ID"), so the old id is always cleared and the new one
						// is always sent.
						removeGCMIdFromPreferences();
						sendRegistrationIdToBackend();
					}
					@Override
					public void onVolleyError(VolleyError error) {
					}
				});

				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				AdamLog.i(TAG, msg);
			}
		}.execute(null, null, null);
	}

	/**
	 * Only applies when the app_id resource is "0"; for example, a stored SHORT_APP_ID "" against
	 * a testingAppParam "abc" wipes the app data and returns true.
	 */
	public boolean checkIfIdIschanged() {
		// pokud se zobrazuje vychozi (tzn kdyz AppID neni namapovano)
		SharedPreferences prefs = getGcmPreferences(context);
		String storedShortAppId = prefs.getString(SHORT_APP_ID, "");
		if (!storedShortAppId.equals(testingAppParam) && this.getString(R.string.app_id).equals("0")) {
			//pokud se Testing App Id (tedy 'storedShortAppId') liši ted od toho jiny (tedy testingAppParam)  a appID je nula, tedy nenalezeno
			Log.i("test", "AAA App version changed.");

			removeAppData();

			return true;
		}
		Log.i("test", "AAA App version not changed.");
		return false;
	}

	/**
	 * Sends the registration ID to the backend server using HTTP
	 */
	public void sendRegistrationIdToBackend() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					URL url = new URL(AdamClient.getUrl() + "mobileapps_api.php");

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Read timeout 10 s, connect timeout 15 s; a timeout lands in the catch block
					// below.
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					HashMap<String, String> requestParams = new HashMap<>();
					requestParams.put("cmd", "register");
					requestParams.put("device_os", "android");
					requestParams.put("app_id", getString(R.string.app_id));
					requestParams.put("app_version", Integer.toString(getAppVersion(context)));
					requestParams.put("gcm_regid", gcmRegId);
					requestParams.put("lang", Locale.getDefault().getLanguage());

					// "testing_app" is sent only when a testing parameter has been set.
					if (getTestingAppParam() != null) {
						requestParams.put("testing_app", getTestingAppParam());
					}

					String response = new String();
					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(Util.getPostDataString(requestParams));
					writer.flush();
					writer.close();
					os.close();

					// The new id is stored only on HTTP 200; otherwise the id cleared earlier
					// stays empty, so setupPushNotifications registers again on the next start.
					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String line;
						while ((line = br.readLine()) != null) {
							AdamLog.i(TAG, line);
						}
						// Called before storeRegistrationId, so it compares the newly set
						// parameter with the one saved by the previous registration.
						checkIfIdIschanged();
						storeRegistrationId(context, gcmRegId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	public void unregisterFromBackend(final String oldId, final OnJsonResponseListener listener) {
		// Ids of zero or one character are rejected synchronously on the caller's thread without a
		// request.
		if (oldId.length() > 1) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						URL url = new URL(AdamClient.getUrl() + "mobileapps_api.php");

						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setReadTimeout(10000);
						conn.setConnectTimeout(15000);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);

						HashMap<String, String> requestParams = new HashMap<>();
						requestParams.put("cmd", "unregister");
						requestParams.put("device_os", "android");
						requestParams.put("app_id", getString(R.string.app_id));
						requestParams.put("gcm_regid", oldId);

						OutputStream os = conn.getOutputStream();
						BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
						writer.write(Util.getPostDataString(requestParams));
						writer.flush();
						writer.close();
						os.close();

						if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
							BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
							String line;
							while ((line = br.readLine()) != null) {
								AdamLog.i(TAG, line);
							}
							// The listener runs on the background thread, not the main thread.
							listener.onResponse("OK");
						} else {
							listener.onResponse("ERROR:" + conn.getResponseCode());
						}
					} catch (Exception e) {
						e.printStackTrace();
						listener.onResponse("ERROR:" + e.toString());
					}
					return null;
				}
			}.execute();
		}else {
			listener.onResponse("BAD_ID");
		}
	}


	/********************************************************************************
	 *
	 * DELETION - functions associated with push notifications
	 *
	 ********************************************************************************/

	/**
	 * Removes the push registration ID from Shared preferences
	 */
	public void removeGCMIdFromPreferences(){
		// Stores "" rather than removing the key; getRegistrationId treats both the same way.
		SharedPreferences.Editor editor = getGcmPreferences(this).edit();
		editor.putString(PROPERTY_REG_ID, "");
		editor.commit();
	}

	/********************************************************************************
	 *
	 * PUSH NOTIFICATIONS
	 *
	 ********************************************************************************/

	/**
	 * Register Push notification ID to backend server and save it to app's SharedPreferences
	 */

	public void registerPushNotifications(String testingAppParam) {
		// Must be set before registering, because sendRegistrationIdToBackend and
		// storeRegistrationId read this value.
		this.setTestingAppParam(testingAppParam);  // save value to app's global settings
		// Register only when an FCM token is available.
		if (FirebaseInstanceId.getInstance().getToken() != null) {
			registerInBackground();		// background task
		} else {
			AdamLog.i(TAG, "No valid Google Play Services APK found.");
		}
	}


	/********************************************************************************
	 *
	 *
	 *
	 ********************************************************************************/
	public void removeAppData(){
		// Clears the saved preference groups, stored push messages and in-memory vouchers and
		// user, and gives the loaded mobile apps an empty Client.
		AppPreferences.removePreferences(this, AppPreferences.Pref.VOUCHER);
		AppPreferences.removePreferences(this, AppPreferences.Pref.USER_DATA);
		AppPreferences.removePreferences(this, AppPreferences.Pref.AUTOPLAY_RADIO);
		AppPreferences.removePreferences(this, AppPreferences.Pref.BACKGROUND_IMG);
		AppPreferences.removePreferences(this, AppPreferences.Pref.MOBILE_APP);

		PushPreferences.removeAllMessages(context);
		this.vouchers = null;
		this.user = null;
		if (App.getInstance().getMobileApps() != null) {
			App.getInstance().getMobileApps().setClient(new Client());
		}
	}

	public boolean isPopupWasDisplayed(){
		return popupWasDisplayed;
	}
}
