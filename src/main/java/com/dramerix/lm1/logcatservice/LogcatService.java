/*
 * Foreground service that tails logcat, with handleLogLine choosing a reaction (launching apps or
 * opening system settings) for a given tag and message. onCreate posts an ongoing notification on
 * channel "lm_sw_nw", calls startForeground, then creates a LogcatReader and starts its read
 * thread. onStartCommand binds the service to itself through serviceConnection, whose callbacks
 * add or remove a LogcatEntryListener built from this service, holding the reader's lock.
 * LogcatServiceBinding records whether that self-binding is held or closed. The service is sticky,
 * schedules its own restart by alarm when its task is removed, and onDestroy closes the reader,
 * unbinds and deletes the channel.
 */
package com.dramerix.lm1.logcatservice;


import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;


import app.logcat.LogcatEntryListener;
import app.logcat.LogcatServiceBinding;
import app.logreader.LogcatReadTask;
import app.logreader.LogcatReader;

import com.dramerix.lm1.R;
import com.dramerix.lm1.utils.BaseClass;
import com.dramerix.lm1.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;


import w.f_2;
import w.g_2;
import w.i_2;

public final class LogcatService extends Service {
	public final LogcatBinder binder = new LogcatBinder();
	public final LogcatEntryListener listener = new LogcatEntryListener(this);
	/**
	 * These callbacks fire for the service's binding to itself. onCreate always runs before
	 * onStartCommand and onBind, so reader is already set when they arrive.
	 */
	public final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			LogcatReader reader = LogcatService.this.reader;
			// The reader's listener list is guarded by its lock
			ReentrantLock lock = reader.lock;
			lock.lock();
			try {
				// Each connect adds the same listener instance and the matching disconnect removes
				// it, so one connect and disconnect pair leaves the list as it was.
				reader.listeners.add(listener);
			} finally {
				lock.unlock();
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName componentName) {
			LogcatReader reader = LogcatService.this.reader;
			ReentrantLock lock = reader.lock;
			lock.lock();
			try {
				reader.listeners.remove(listener);
			} finally {
				lock.unlock();
			}
		}
	};
	/**
	 * Replaced on each onStartCommand. Its bound flag tells whether the self-binding is currently
	 * held, and its closed flag stops onBind from binding again.
	 */
	public LogcatServiceBinding binding;
	/**
	 * Created in onCreate and closed in onDestroy. The connection callbacks take its lock before
	 * changing its listeners.
	 */
	public LogcatReader reader;

	// Reacts to a single logcat line by its tag and message
	public final void handleLogLine(String tag, String message) {
		// The trigger rule is checked first and wins over every later rule. A line whose tag
		// contains the chosen trigger and whose message contains the trigger-app text launches
		// with a null intent and returns. Both tests are substring matches, not exact comparisons.
		if (tag.contains(BaseClass.AppPreferencesHolder.getInstance().selectedTrigger)
				&& message.contains(BaseClass.AppPreferencesHolder.getInstance().triggerApp)) {
			SystemUtils.launchIntent(null);
			return;
		}

		// Shortcut keys are handled only while shortcutHook is on. Each of the four key codes maps
		// to one stored package, which is force-relaunched; for example, a message containing
		// KEYCODE_APP_2 relaunches shortcutApp2.
		if (BaseClass.AppPreferencesHolder.getInstance().shortcutHook && tag.contains("OZ-DCS:KeyPressReceiver")) {
			if (message.contains("Received keyCode: KEYCODE_APP_1")) {
				SystemUtils.forceRelaunchPackage(BaseClass.AppPreferencesHolder.getInstance().shortcutApp1);
				return;
			}
			if (message.contains("Received keyCode: KEYCODE_APP_2")) {
				SystemUtils.forceRelaunchPackage(BaseClass.AppPreferencesHolder.getInstance().shortcutApp2);
				return;
			}
			if (message.contains("Received keyCode: KEYCODE_APP_3")) {
				SystemUtils.forceRelaunchPackage(BaseClass.AppPreferencesHolder.getInstance().shortcutApp3);
				return;
			}
			if (message.contains("Received keyCode: KEYCODE_APP_4")) {
				SystemUtils.forceRelaunchPackage(BaseClass.AppPreferencesHolder.getInstance().shortcutApp4);
				return;
			}
		}
		
		// When the HUD activity logs that it could not start its settings tab for the package
		// named here, the service opens the platform settings screen itself. Any failure to start
		// it is ignored, so one bad line never stops log handling.
		if (tag.contains("ST-HudActivity")) {
			if (message.contains("Unable to start settings tab") && message.contains("com.amazon.tv.launcher")) {
				try {
					// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
					// CLEAR_TASK clears the task that settings would join before it launches.
					startActivity(new Intent("android.settings.SETTINGS")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				} catch (Exception ignored) {
				}
			}
		}
	}

	@Override
	public final IBinder onBind(Intent intent) {
		// When a self-binding exists and is not closed, binding is requested again with
		// BIND_ABOVE_CLIENT and marked bound. The returned binder carries no methods.
		LogcatServiceBinding binding = this.binding;

		if (binding != null && !binding.closed) {
			this.bindService(new Intent(this, binding.serviceClass), binding.connection, Context.BIND_ABOVE_CLIENT);
			binding.bound = true;
		}

		return binder;
	}

	@Override
	public final void onCreate() {
		super.onCreate();

		List<f_2> actions = new ArrayList<>();
		List<i_2> persons = new ArrayList<>();
		List<f_2> invisibleActions = new ArrayList<>();
		Notification notification = new Notification();
		notification.when = System.currentTimeMillis();
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		// The platform refuses a foreground notification without a small icon.
		notification.icon = R.mipmap.ic_launcher;
		List<String> extraPeople = new ArrayList<>();
		List<String> people = extraPeople;
		// Title and text are capped at 5120 characters before being set on the builder.
		CharSequence contentTitle = "LM Services";
		if (contentTitle.length() > 5120) {
			contentTitle = contentTitle.subSequence(0, 5120);
		}
		CharSequence contentText = "";
		if (contentText.length() > 5120) {
			contentText = contentText.subSequence(0, 5120);
		}
		Bundle publicExtras = new Bundle();

		Notification.Builder builder;
		// From Android O the builder takes the channel id. The channel with that id is created
		// further down, before startForeground posts the notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(this, "lm_sw_nw");
		} else {
			builder = new Notification.Builder(this);
		}
		// Most values are read from a freshly constructed Notification whose flags are zero. The
		// result is not ongoing, not auto-cancelled and has no content intent.
		builder.setWhen(notification.when)
				.setSmallIcon(notification.icon, notification.iconLevel)
				.setContent(notification.contentView)
				.setTicker(notification.tickerText, null)
				.setVibrate(notification.vibrate)
				.setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
				.setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
				.setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
				.setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				.setDefaults(notification.defaults)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentInfo(null)
				.setContentIntent(null)
				.setDeleteIntent(notification.deleteIntent)
				.setFullScreenIntent(null,
						(notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
				.setLargeIcon((Bitmap) null)
				.setNumber(0)
				.setProgress(0, 0, false);

		builder.setSubText(null)
					.setUsesChronometer(false)
					.setPriority(Notification.PRIORITY_DEFAULT);
		for (f_2 action : actions) {
			int actionApiLevel = Build.VERSION.SDK_INT;
			Notification.Action.Builder actionBuilder =
					new Notification.Action.Builder(null, null, null);
			Bundle actionExtras = new Bundle();
			boolean allowGeneratedReplies = false;
			actionExtras.putBoolean("android.support.allowGeneratedReplies",
					allowGeneratedReplies);

			actionBuilder.setAllowGeneratedReplies(allowGeneratedReplies);

			actionExtras.putInt("android.support.action.semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
			if (actionApiLevel >= Build.VERSION_CODES.P) {
				actionBuilder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
			}
			if (actionApiLevel >= Build.VERSION_CODES.Q) {
				actionBuilder.setContextual(false);
			}

			actionExtras.putBoolean("android.support.action.showsUserInterface", false);
			actionBuilder.addExtras(actionExtras);

			builder.addAction(actionBuilder.build());
		}
		int apiLevel = Build.VERSION.SDK_INT;

		builder.setShowWhen(true);

		builder.setLocalOnly(false)
				.setGroup(null)
				.setGroupSummary(false)
				.setSortKey(null);

				builder.setCategory(null)
						.setColor(Notification.COLOR_DEFAULT)
						.setVisibility(Notification.VISIBILITY_PRIVATE)
						.setPublicVersion(null)
						.setSound(notification.sound, notification.audioAttributes);

		if (apiLevel < Build.VERSION_CODES.P) {
			people = g_2.a(g_2.b(persons), extraPeople);
		}

		if (people != null && !people.isEmpty()) {
			for (String person : people) {
				builder.addPerson(person);
			}
		}

		Bundle wearExtensions;
		if (invisibleActions.size() > 0) {
			wearExtensions = new Bundle();
			Bundle existingWearableBundle =
					wearExtensions.getBundle("android.car.EXTENSIONS");
			if (existingWearableBundle == null) {
				existingWearableBundle = new Bundle();
			}

			Bundle wearableBundle = new Bundle(existingWearableBundle);

			Bundle actionsBundle = new Bundle();

			for (int i = 0; i < invisibleActions.size(); i++) {
				String key = Integer.toString(i);
				Bundle actionExtras = new Bundle();
				actionExtras.putInt("icon", 0);
				actionExtras.putCharSequence("title", null);
				actionExtras.putParcelable("actionIntent", null);
				Bundle remoteInputExtras = new Bundle();
				remoteInputExtras.putBoolean(
						"android.support.allowGeneratedReplies", false);
				actionExtras.putBundle("extras", remoteInputExtras);
				actionExtras.putParcelableArray("remoteInputs", null);
				actionExtras.putBoolean("showsUserInterface", false);
				actionExtras.putInt("semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
				actionsBundle.putBundle(key, actionExtras);
			}

			existingWearableBundle.putBundle("invisible_actions", actionsBundle);
			wearableBundle.putBundle("invisible_actions", actionsBundle);

			wearExtensions.putBundle("android.car.EXTENSIONS", existingWearableBundle);
			publicExtras.putBundle("android.car.EXTENSIONS", wearableBundle);
		} else {
			wearExtensions = null;
		}
		int apiLevel2 = Build.VERSION.SDK_INT;
		builder.setExtras(wearExtensions)
				.setRemoteInputHistory((CharSequence[]) null);

		if (apiLevel2 >= Build.VERSION_CODES.O) {

			builder.setBadgeIconType(Notification.BADGE_ICON_NONE)
					.setSettingsText(null)
					.setShortcutId(null)
					.setTimeoutAfter(0L)
					.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
			// The channel id is a non-empty literal, so on O and later this branch always runs. It
			// clears the sound, defaults, lights and vibration set earlier, leaving those choices
			// to the channel.
			if (!TextUtils.isEmpty("lm_sw_nw")) {
				builder.setSound(null)
						.setDefaults(0)
						.setLights(0, 0, 0)
						.setVibrate(null);
			}
		}

		if (apiLevel2 >= Build.VERSION_CODES.P) {
			for (i_2 person : persons) {
				builder.addPerson(i_2.a());
			}
		}
		int apiLevel3 = Build.VERSION.SDK_INT;

		if (apiLevel3 >= Build.VERSION_CODES.Q) {
			builder.setAllowSystemGeneratedContextualActions(true);
			builder.setBubbleMetadata(null);
		}

		Notification built = builder.build();

		// On O and later the channel must exist before startForeground posts a notification on it.
		// IMPORTANCE_LOW, with lights and vibration turned off, keeps it quiet.
		if (apiLevel3 >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel =
					new NotificationChannel("lm_sw_nw", "Launcher Manager", NotificationManager.IMPORTANCE_LOW);
			notificationChannel.enableLights(false);
			notificationChannel.enableVibration(false);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		// Id 1 identifies this notification; startForeground does not accept an id of zero.
		startForeground(1, built);

		// The buffer size of 250000 and the poll interval of 250 are parsed from literal strings,
		// so they never vary. Buffers are set to the reader's defaults before its thread is
		// started.
		int bufferSize = Integer.parseInt("250000");
		reader = new LogcatReader(bufferSize);
		reader.pollInterval = Long.parseLong("250");
		reader.readyCondition.open();
		reader.buffers = LogcatReader.DEFAULT_BUFFERS;
		LogcatReader reader = this.reader;
		// The read thread, named "logcat", is started only when the reader has no logcat process
		// yet. Otherwise only a debug line is logged.
		if (reader.logcatProcess == null) {
			reader.thread = new Thread(new LogcatReadTask(reader), "logcat");
			reader.thread.start();
		} else {
			Log.d("LogcatReader",
					"[" + LogcatReader.class.getSimpleName() + "] Logcat is already running!");
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// The reader is closed before the self-binding is released and the channel is deleted.
		reader.close();
		// The self-binding made in onStartCommand ends with the service.
		if (this.binding != null && this.binding.bound) {
			unbindService(this.binding.connection);
			this.binding.bound = false;
		}
		int apiLevel = Build.VERSION.SDK_INT;
		// On O and later the channel is deleted and the binding is marked closed. A closed binding
		// makes onBind skip its rebind.
		if (apiLevel >= Build.VERSION_CODES.O) {
			if (apiLevel >= Build.VERSION_CODES.O) {
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).deleteNotificationChannel("lm_sw_nw");
			}
			LogcatServiceBinding binding = this.binding;
			if (binding != null) {
				binding.closed = true;
			}
		}
	}

	@Override
	public final int onStartCommand(Intent originalIntent, int flags, int startId) {
		// Each start replaces the binding with a new open one and binds the service to itself with
		// BIND_ABOVE_CLIENT. That self-binding is what delivers serviceConnection, which registers
		// the listener with the reader.
		ServiceConnection connection = this.serviceConnection;
		LogcatServiceBinding selfBinding = new LogcatServiceBinding(LogcatService.class, connection);
		binding = selfBinding;
		if (!selfBinding.closed) {
			this.bindService(new Intent(LogcatService.this, LogcatService.class), connection, Context.BIND_ABOVE_CLIENT);
			selfBinding.bound = true;
		}

		super.onStartCommand(originalIntent, flags, startId);
		// START_STICKY asks the system to recreate the service after the process is killed.
		return Service.START_STICKY;
	}

	@Override
	public final void onTaskRemoved(Intent rootIntent) {
		// When the app's task is swiped away, two alarms one second ahead each start the service
		// again. Request codes 1 and 2 keep one PendingIntent from replacing the other, and the
		// first is FLAG_ONE_SHOT. ELAPSED_REALTIME does not wake the device, so a sleeping device
		// delays the restart until it wakes.
		AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

		alarmManager.set(
				AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 1000,
				PendingIntent.getService(getApplicationContext(), 1, new Intent(
						getApplicationContext(),
						LogcatService.class)
						.setPackage(getPackageName()),
						PendingIntent.FLAG_ONE_SHOT));
		alarmManager.set(
				AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 1000,
				PendingIntent.getService(getApplicationContext(), 2, new Intent(
						BaseClass.instance
								.getApplicationContext(),
						LogcatService.class)
						.setPackage(getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
						0));

		super.onTaskRemoved(rootIntent);
	}

	@Override
	public final boolean onUnbind(Intent intent) {
		// The self-binding is released when clients unbind. The default onUnbind result is false,
		// so onRebind is not requested for later clients.
		LogcatServiceBinding binding = this.binding;
		if (binding != null && binding.bound) {
			this.unbindService(binding.connection);
			binding.bound = false;
		}

		return super.onUnbind(intent);
	}

	/**
	 * Has no methods, so a bound client holds only the connection and cannot reach the service
	 * object through it.
	 */
	public static final class LogcatBinder extends Binder {
	}
}
