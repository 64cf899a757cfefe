/*
 * Shows Firebase Cloud Messaging notifications while a game activity is registered, and prepares
 * the device for remote notifications. A lifecycle callback on the application watches for an
 * activity whose simple class name matches a NativeHelper string. When one is created, it stores
 * the activity in static gameActivity and calls the native Attach, and its destruction clears the
 * field and calls Detach. InitRemoteNotification uses that activity to create the default channel,
 * ask for the notification permission and request a token. Incoming messages reach
 * onMessageReceived on the service instance Android creates, which posts a notification through
 * the same stored activity and does nothing while none is stored.
 */
package com.ixvetor.util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ixvetor.myteam.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import app.bridge.NativeHelper;

public class vcfirebasemessagingservice extends FirebaseMessagingService {
	private static final String TAG = null;

	private static final int REQ_POST_NOTIFICATION_PERMISSION = 0;

	static {
		NativeHelper.registerClass(vcfirebasemessagingservice.class, 36);
	}
	
	/**
	 * Instance is a separate object from the service Android instantiates to deliver messages, so
	 * the two share state only through static gameActivity.
	 */
	private static final vcfirebasemessagingservice Instance = new vcfirebasemessagingservice();
	public static vcfirebasemessagingservice getInstance()
	{
		return Instance;
	}

	/**
	 * This is not an Android override and must be called with the Application; after that, the
	 * callbacks below drive Initialize and Deinitialize. A registration failure is swallowed,
	 * leaving gameActivity null, so the notification paths return early.
	 */
	public void onCreate(Application application) {
		try { application.registerActivityLifecycleCallbacks(new FirebaseMessagingLifecycleCallbacks()); }
		catch (Exception e) { }
	}
	
	private static final class FirebaseMessagingLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// Matching is by simple class name, so renaming the activity class stops
			// initialization.
			if (activity.getClass().getSimpleName().equals(NativeHelper.getString(299)))
				getInstance().Initialize(activity);
		}
		@Override public void onActivityDestroyed(Activity activity) {
			if (activity.getClass().getSimpleName().equals(NativeHelper.getString(300)))
				getInstance().Deinitialize();
		}

		@Override public void onActivityPaused(Activity activity) { }
		@Override public void onActivityResumed(Activity activity) { }
		@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
		@Override public void onActivityStarted(Activity activity) { }
		@Override public void onActivityStopped(Activity activity) { }
	}
	
	/**
	 * Static so that both Instance and the system-created service see the same activity; every
	 * method here that reads it checks for null first.
	 */
	private static Activity gameActivity = null;
	
	/**
	 * Sets the activity before calling the native Attach, and Deinitialize reverses the order by
	 * clearing it before Detach.
	 */
	public void Initialize(Activity gameActivity) { vcfirebasemessagingservice.gameActivity = gameActivity;  Attach(); }

	public void Deinitialize() { gameActivity = null;  Detach(); }

	private static native boolean Attach();

	private static native void Detach();
	
	public static void InitRemoteNotification() {
		String permission = NativeHelper.getString(2085);
		try {
			if (gameActivity == null) {
				Log.e(TAG, NativeHelper.getString(2086));
				return;
			}
			// Auto-init lets Firebase generate and refresh the registration token on its own.
			FirebaseMessaging.getInstance().setAutoInitEnabled(true);
			try {
				// Creates the default channel that sendNotification falls back to; creating a
				// channel whose id already exists leaves the user's settings for it unchanged.
				String id = gameActivity.getString(R.string.default_notification_channel_id);
				String nm = gameActivity.getString(R.string.default_notification_channel_name);
				NotificationManager nmanager = gameActivity.getSystemService(NotificationManager.class);
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel cnl = new NotificationChannel(id, nm, importance);
				nmanager.createNotificationChannel(cnl);
				} catch (Exception e) { }
			// The runtime notification permission exists only from Android 13 (TIRAMISU), so older
			// versions need no request. When the system says a rationale should be shown, the
			// request is skipped and the user is not asked.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				try {
					if (ContextCompat.checkSelfPermission(gameActivity, permission) != PackageManager.PERMISSION_GRANTED) {
						if (!gameActivity.shouldShowRequestPermissionRationale(permission)) {
							gameActivity.requestPermissions(new String[]{ permission }, 111);
						}
					}
				} catch (Exception e) { }

				// The token request is asynchronous, and a failure is only logged with the task's
				// exception.
				FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
					@Override public void onComplete(Task<String> task) {
						try {
							if (!task.isSuccessful()) {
									Log.w(TAG, NativeHelper.getString(507), task.getException());
									return;
								}
							String token = task.getResult();
						} catch (Exception e) { }
					}
				});
		}
		catch (Exception e) { }
	}
	
	/**
	 * Only messages carrying a notification payload are shown, and data-only messages are ignored
	 * here.
	 */
	@Override public void onMessageReceived(RemoteMessage remoteMessage) {
		try {
			if (remoteMessage.getNotification() != null)
				sendNotification(remoteMessage.getNotification());
		} catch (Exception e) { }
	}
	
	@Override public void onNewToken(String s) { }
	private void sendNotification(RemoteMessage.Notification notification) {
		try {
			if (gameActivity == null)
				return;
			// When the user has turned notifications off for the app, nothing is built or
			// downloaded.
			NotificationManager nmanager = (NotificationManager) gameActivity.getSystemService(NativeHelper.getString(2087));
			if (nmanager.areNotificationsEnabled() == false)
				return;
			// Tapping the notification reopens the game activity's class, and CLEAR_TOP closes
			// activities above an existing instance instead of stacking a new one. An immutability
			// flag is required for PendingIntents on recent Android versions.
			Intent intent = new Intent(gameActivity, gameActivity.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(gameActivity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			// A channel named by the message wins; a message without one goes to the default
			// channel created in InitRemoteNotification.
			String cnlID = notification.getChannelId();
			if (cnlID == null)
				cnlID = gameActivity.getString(R.string.default_notification_channel_id);
			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(gameActivity, cnlID)
					.setPriority(NotificationCompat.PRIORITY_DEFAULT).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setSound(defaultSoundUri)
					.setContentIntent(pendingIntent)
					.setAutoCancel(false);
			if (notification.getTitle() != null)
				notificationBuilder.setContentTitle(notification.getTitle());
			if (notification.getBody() != null)
					notificationBuilder.setContentText(notification.getBody());
			// The image is downloaded synchronously through a connection instrumented by Firebase
			// Performance. Any failure skips the large icon but still posts the notification.
			if (notification.getImageUrl() != null)
				try {
					URL url = new URL(notification.getImageUrl().toString());
					URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
					try (InputStream inputStream = urlConnection.getInputStream()) {
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						notificationBuilder.setLargeIcon(bitmap);
					}
				} catch (Exception e) { }
			// Ensures the chosen channel exists before notifying, since a message may name a
			// channel the app never created; such a channel gets the default name.
			try {
					String channelName = gameActivity.getString(R.string.default_notification_channel_name);
					int importance = NotificationManager.IMPORTANCE_DEFAULT;
					NotificationChannel notificationChannel = new NotificationChannel(cnlID, channelName, importance);
					nmanager.createNotificationChannel(notificationChannel);
				} catch (Exception e) { }
			// The notification id is always 0, so each new message replaces the one still showing.
			nmanager.notify(0, notificationBuilder.build());
		} catch (Exception e) { }
	}
}
