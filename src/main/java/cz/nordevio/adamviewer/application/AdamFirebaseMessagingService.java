/*
 * Turns incoming Firebase data messages into one system notification that opens SplashActivity.
 * onMessageReceived hands each non-empty data map to sendNotification. That method reads the
 * "message" and "url_schema" entries, unwraps an embedded JSON payload when present and drops a
 * repeat of the first stored message from the same minute. It then stores the message through
 * PushPreferences and calls showNotification. sendNotification must assign mNotificationManager
 * before showNotification runs, because showNotification uses it without a null check.
 */
package cz.nordevio.adamviewer.application;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.adamviewer.model.PushMessage;
import cz.nordevio.adamviewer.preferences.PushPreferences;
import cz.nordevio.adamviewer.util.AnalyticsEvent;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.LOG;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdamFirebaseMessagingService extends FirebaseMessagingService {

	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	public static final int NOTIFICATION_ID = 1;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage){
		if(!remoteMessage.getData().isEmpty()){
            sendNotification(remoteMessage.getData());
        }
    }

	/**
	 * Returns without storing or showing anything when the map is null, the "message" entry is
	 * missing or empty, or the embedded JSON fails to parse.
	 */
	private void sendNotification(Map<String, String> msg) {
		if(msg!=null) {
			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			String alert = msg.get("message");
			String url = msg.get("url_schema");
			if (alert != null && !alert.isEmpty()) {
				// Parses only when the text contains the literal aps/alert prefix; the nested
				// "aps"."alert" replaces the text, and a top-level "url" replaces the url_schema
				// value.
				if(alert.contains("{\"aps\":{\"alert\":\"")){
					try {
						JSONObject jsonObject = new JSONObject(alert);
						if (jsonObject.has("aps")) {
							alert = jsonObject.getJSONObject("aps").getString("alert");
						}
						if (jsonObject.has("url")) {
							url = jsonObject.getString("url");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
				}
				Intent launchIntent = new Intent(this, SplashActivity.class);
				// CLEAR_TOP closes any activities above an existing SplashActivity instead of
				// stacking a second copy.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				launchIntent.putExtra(App.EXTRA_MESSAGE, alert);
				launchIntent.putExtra("url", url);
				launchIntent.putExtra("date", getDate());
				List<PushMessage> pm = PushPreferences.getAllMessages(this);
				if (pm.size() > 0) {
					String lastDate = pm.get(0).getDate();
					// Cutting the last three characters removes ":ss", so "d.M.yyyy - HH:mm:ss"
					// becomes "d.M.yyyy - HH:mm" and the comparison works per minute.
					lastDate = lastDate.substring(0, lastDate.length() - 3);
					String date = getDate().substring(0, getDate().length() - 3);

					LOG.print(this, " dat1>" + date + "<" + "alert>" + alert);
					LOG.print(this, "date>" + lastDate + "<" + "alert>" + pm.get(pm.size() - 1).getMessage());

					// Skip a duplicate of the last stored message received within the same minute
					if (date.equals(lastDate) && alert.equals(pm.get(0).getMessage())) {
						return;
					}
				}

				// getDate is called again here, so the stored time can differ by a second from the
				// "date" extra.
				PushPreferences.addMessage(getDate(), alert, this);
				// When the app_id resource is "0", the notification's intent also carries
				// startFromViewer and the id saved under AppPreferences APP_ID.
				if (this.getString(R.string.app_id).equals("0")) {
					String id = AppPreferences.getPreferences(this, AppPreferences.Pref.APP_ID);
					launchIntent.putExtra("startFromViewer", true);
					launchIntent.putExtra("id", id);
					showNotification(launchIntent, alert);

				} else {
					showNotification(launchIntent, alert);
				}
			}
		}
	}

	void showNotification(Intent launchIntent, String alert){
		App.getInstance().sendAnalyticsEvent(AnalyticsEvent.PUSH, "Notification send");
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so tapping
		// opens the newest extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		String CHANNEL_ID = "notifications";
		// Notification channels exist only from Android O onward; recreating a channel with the
		// same id does not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = "Notifikace";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
			mNotificationManager.createNotificationChannel(mChannel);
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
				.setContentText(alert)
				.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
				.setAutoCancel(true)
				.setVibrate(new long[] { 0, 100, 200, 100});
		mBuilder.setContentIntent(contentIntent);
		// The fixed NOTIFICATION_ID makes each new push replace the previous notification rather
		// than add another.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Local time formatted as "d.M.yyyy - HH:mm:ss"; the duplicate check relies on the final ":ss"
	 * being exactly three characters.
	 */
	private String getDate() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("d.M.yyyy - HH:mm:ss");
		Date d = cal.getTime();
		return sdf.format(d);
	}
}
