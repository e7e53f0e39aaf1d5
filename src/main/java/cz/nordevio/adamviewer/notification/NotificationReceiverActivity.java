/*
 * Screen opened from a notification; it only shows the mp3 notification layout and holds no other
 * logic.
 */
package cz.nordevio.adamviewer.notification;

import android.app.Activity;
import android.os.Bundle;

import cz.nordevio.adamviewer.R;

public class NotificationReceiverActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp3_notification_layout);
	}
}
