/*
 * Plays an internet radio stream with ExoPlayer inside a foreground service, polls a metadata URL,
 * and mirrors the current song in a custom notification and in broadcasts. onStartCommand stores
 * the stream URL, info URL, title and color from the intent extras. A runnable posted in onCreate
 * then shows the notification, builds the player and calls startRadio, which starts playback and a
 * polling loop that feeds onResponse. The static metadata fields are the state that other classes
 * can read. A start intent carrying music=stop, sent by the notification's close button, cancels
 * both handlers and stops the service, and onDestroy releases the player.
 */
package cz.nordevio.adamviewer.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;

import org.json.JSONObject;

public class BackgroundAudioService extends Service implements Response.Listener<JSONObject>, Response.ErrorListener
{

	/**
	 * Set true when playback starts and false in onDestroy; the metadata polling loop keeps
	 * rescheduling itself only while it is true.
	 */
	public static boolean userSelectedPlaying;
	SimpleExoPlayer player;
	String streamUrl = "";
	String title = "";
	String infoUrl = "";
	/**
	 * Used both for startForeground and for later notify calls, so each update replaces the same
	 * notification instead of adding one.
	 */
	public static int NOTIFICATION_ID = 1337;
	public static String CHANNEL_ID = "audioNotifications";
	/**
	 * Last metadata values from onResponse; a response that lacks a key leaves the previous value
	 * in place.
	 */
	public static String artist;
	public static String song;
	public static String img;
	public static String timestamp;
	public static int color;
	/**
	 * Starts at -1 and is set to 1 by startRadio.
	 */
	public static int playing = -1;
	/**
	 * Guards the telephony listener registration so only the first startRadio call of this service
	 * instance registers one.
	 */
	private boolean added = false;
	private int volume = 0;
	/**
	 * Stream URL kept by initPlayStream so startRadio can rebuild the media source, including
	 * after a phone call ends.
	 */
	private String mLink;

	private RemoteViews mContentView;
	private android.support.v4.app.NotificationCompat.Builder mBuilder;

	private AlertDialog dialog;

	private Handler handler = new Handler();

	private SimpleExoPlayer getPlayerInstance()
	{
		return player;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// This runnable is posted only here, so playback starts once per service instance, 100 ms
		// after creation, by which time the extras from onStartCommand are normally stored.
		handler.postDelayed(runnable, 100);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		Log.d("Audio Service", "On Start Command 1");
		if (intent != null) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				Log.d("Audio Service", "Have Extras");
				String music = extras.getString("music");

				// A stop request broadcasts music=stop off the main thread, then tears down on the
				// main thread in onPostExecute.
				if (music != null && music.contentEquals("stop")) {
					Log.d("Audio Service", "On Stop 1");
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params)
						{
							Log.d("Audio Service", "Do In Background 1");
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.truiton.broadcast.string");
							broadcastIntent.putExtra("music", "stop");

							sendBroadcast(broadcastIntent);
							Log.d("Audio Service", "Do In Background 2");
							return null;
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							Log.d("Audio Service", "On Post Execute 1");
							// Clears pending runs of the start runnable and the polling runnable
							// so neither fires after the stop; stopService then leads to
							// onDestroy.
							handler.removeCallbacksAndMessages(null);
							jsonHandler.removeCallbacksAndMessages(null);
							BackgroundAudioService.this.onUnbind(intent);
							stopService(intent);
							Log.d("Audio Service", "On Post Execute 2");
						}
					}.execute();
				}

				infoUrl = extras.getString("infoUrl");
				streamUrl = extras.getString("streamUrl");
				title = extras.getString("title");
				color = extras.getInt("color");
			}

		}

		Log.d("Audio Service", "On Start Command 2");
		// START_NOT_STICKY: if the process is killed, the system does not restart the service with
		// a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		userSelectedPlaying = false;
		// If stop throws IllegalStateException, release is still attempted in the catch so the
		// player's resources are freed.
		try
		{
			if (getPlayerInstance() != null)
			{
				getPlayerInstance().stop();
				getPlayerInstance().release();
			}
		}
		catch (IllegalStateException ex)
		{
			if (getPlayerInstance() != null)
				getPlayerInstance().release();
		}

		// Nulling the player makes the phone-state listener skip any later call-state changes.
		player = null;

		// true also removes the foreground notification.
		stopForeground(true);

		super.onDestroy();
	}

	public void onCompletion(MediaPlayer _mediaPlayer)
	{
		stopSelf();
	}

	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// An empty or missing URL leaves the service running without a player or notification.
			if (streamUrl != null && streamUrl.length() > 0)
			{
				startForeground();

				initPlayStream(streamUrl);
			}
		}
	};

	@Override
	public void onResponse(JSONObject response)
	{
		try
		{
			if (response.has("artist"))
				artist = response.getString("artist");
			Log.d("Audio Service", "Artist: " + artist);
			if (response.has("img"))
				img = response.getString("img");
			Log.d("Audio Service", "Image: " + img);
			if (response.has("song"))
				song = response.getString("song");
			Log.d("Audio Service", "Song: " + song);

			if (response.has("timestamp"))
				timestamp = response.getString("timestamp");

			// mContentView exists only after showNotification has run, so metadata that arrives
			// before the notification is stored but not shown.
			if (mContentView != null)
			{
				AppPreferences.setPreferences(this, AppPreferences.Pref.SONG, song);
				// setupTitleAndSong reads the title field rather than its argument, so title is
				// updated first for the rebuilt notification to show the new song.
				title = song;
				updateNotification(song);
				// The broadcast carrying artist, image and song is sent from a new thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.truiton.broadcast.string");
						broadcastIntent.putExtra("artist", artist);
						broadcastIntent.putExtra("img", img);
						broadcastIntent.putExtra("song", song);

						sendBroadcast(broadcastIntent);
						Log.d("Audio Service", "Send Song & Artist Information Broadcast");
					}
				}).start();
			}

		}
		catch (Exception ex)
		{

		}
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
	}

	Handler jsonHandler = new Handler();
	Runnable jsonRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			stopSelf(NOTIFICATION_ID);
			if (userSelectedPlaying)
			{
				// Each pass requests metadata only when an info URL is set, then reschedules
				// itself 5000 ms later; the loop ends once userSelectedPlaying is false.
				if (infoUrl != null && infoUrl.length() > 0)
					AdamClient.getInstance().getRadio(infoUrl, BackgroundAudioService.this, BackgroundAudioService.this);

				jsonHandler.postDelayed(jsonRunnable, 5000);
			}
		}
	};

	private void startForeground()
	{
		Notification note = showNotification(title);

		startForeground(NOTIFICATION_ID, note);
	}

	private void initPlayStream(String link)
	{

		// Any earlier player is released before a new one replaces it in the field.
		if (getPlayerInstance() != null)
		{
			getPlayerInstance().release();
		}

		BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
		TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

		//create the player
		player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
		mLink = link;

		startRadio();
	}

	private void startRadio()
	{

		// A new listener is created on every call, but only the first is registered. Ringing or
		// off-hook stops the player, and idle calls startRadio again to rebuild and restart the
		// stream from mLink.
		PhoneStateListener phoneStateListener = new PhoneStateListener()
		{
			@Override
			public void onCallStateChanged(int state, String incomingNumber)
			{
				try
				{
					if (player != null)
					{
						if (state == TelephonyManager.CALL_STATE_RINGING)
						{
							//Incoming call: stop playback
							player.stop();
						}
						else if (state == TelephonyManager.CALL_STATE_IDLE)
						{
							//Not in call: restart the stream
							startRadio();
						}
						else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
						{
							//A call is dialing, active or on hold
							player.stop();
						}
					}
				}
				catch (IllegalStateException ex)
				{
					ex.printStackTrace();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (!added && mgr != null)
		{
			added = true;
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}


		DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(),
				Util.getUserAgent(this, getResources().getString(R.string.app_name)));
		ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

		// The two trailing nulls pass no event handler or listener, so load errors are not
		// reported here.
		MediaSource videoSource = new ExtractorMediaSource(Uri.parse(mLink), dataSourceFactory, extractorsFactory, null, null);

		//prepare the player
		player.setPlayWhenReady(true);
		// setPlayWhenReady(true) is set before prepare, so playback begins as soon as enough data
		// is buffered.
		player.prepare(videoSource);
		playing = 1;
		userSelectedPlaying = true;

		// Starts the metadata polling loop; the first request goes out after 100 ms, the rest
		// every 5 s.
		jsonHandler.postDelayed(jsonRunnable, 100);
	}

	private Notification showNotification(String song)
	{
		// The millisecond clock truncated to int serves as a request code; the stop intent uses
		// requestID + 1, for example 1000 for the activity and 1001 for stop, so the two
		// PendingIntents do not collide.
		int requestID = (int) System.currentTimeMillis();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			CharSequence name = "Audio notifikace";
			// Runs on every rebuild; creating a channel with an existing id does not add a second
			// channel.
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
			NotificationManager mNotificationManager =
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.createNotificationChannel(mChannel);
		}

		// The builder and content view are recreated on each call, so every update yields a fresh
		// notification object.
		mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
		mBuilder.setSmallIcon(R.drawable.ic_play);

		mContentView = new RemoteViews(getPackageName(), R.layout.mp3_notification_layout);

		// White before Lollipop and black from Lollipop on, for the title text and the icon tints.
		int primaryColor = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? Color.WHITE : Color.BLACK;
		int secondaryColor = Color.GRAY;
		setupPlayButton(primaryColor);
		setupTitleAndSong(primaryColor, secondaryColor);
		setupCloseNotification(requestID, primaryColor);

		PendingIntent contentIntent = createActivityPendingIntent(requestID);
		mBuilder.setContentIntent(contentIntent);

		mBuilder.setContent(mContentView);

		return mBuilder.build();
	}

	private void setupPlayButton(int color)
	{
		mContentView.setInt(R.id.image, "setColorFilter", color);
	}

	private void setupTitleAndSong(int primaryColor, int secondaryColor)
	{
		mContentView.setInt(R.id.title, "setTextColor", primaryColor);
		mContentView.setTextViewText(R.id.title, getString(R.string.app_name));
		mContentView.setInt(R.id.song, "setTextColor", secondaryColor);
		// The song line shows the title field, which holds the extras title at start and the
		// latest song after onResponse.
		mContentView.setTextViewText(R.id.song, title);
	}


	private void setupCloseNotification(int requestID, int primaryColor)
	{
		mContentView.setInt(R.id.close, "setColorFilter", primaryColor);
		PendingIntent pendingIntent = createStopPendingIntent(requestID);
		// Tapping the close icon sends the stop intent to onStartCommand.
		mContentView.setOnClickPendingIntent(R.id.close, pendingIntent);
	}

	private void updateNotification(String song)
	{
		Notification notification = showNotification(song);
		NotificationManager nmn = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nmn.notify(NOTIFICATION_ID, notification);
	}

	private PendingIntent createActivityPendingIntent(int requestID)
	{
		Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
		// A time-based action makes each intent distinct, so an older PendingIntent is not matched
		// and reused.
		intent.setAction(Long.toString(System.currentTimeMillis()));
		// CLEAR_TOP with SINGLE_TOP brings an existing SplashActivity to the front instead of
		// stacking another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent createStopPendingIntent(int requestID)
	{
		Intent intent = new Intent(getApplicationContext(), BackgroundAudioService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction(Long.toString(System.currentTimeMillis()));
		intent.putExtra("music", "stop");
		// FLAG_UPDATE_CURRENT keeps the extras current if a PendingIntent with the same code and
		// intent already exists.
		return PendingIntent.getService(this, requestID + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
