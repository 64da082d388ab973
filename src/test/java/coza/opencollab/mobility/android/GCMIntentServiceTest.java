/*
 * Drives GCMIntentService under Robolectric against an AppServer bound to the context URL. Each
 * test broadcasts an intent as GCM would, lets the app's receiver start the service and runs that
 * service by hand. It then checks the JSON bodies the server got, the GCM preferences and the
 * posted notifications. setUp fixes ANDROID_ID so deviceId can be asserted, and tearDown stops the
 * server so the next test can bind the same port.
 */
package coza.opencollab.mobility.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;

import iu.android.HomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private final Application application = RuntimeEnvironment.getApplication();
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		server = new AppServer(application.getString(R.string.urlContextPath));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Sends the intent as GCM does and runs the service that the app's receiver starts. */
	private void deliver(Intent intent) {
		// setPackage makes the broadcast reach this app's receiver, and idling the main looper
		// delivers it. Robolectric only records startService, so the recorded intent is run
		// through a freshly created service directly.
		application.sendBroadcast(intent.setPackage(application.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(application).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
	}

	/**
	 * Reads the flag that GCMRegistrar.setRegisteredOnServer writes; it is false when it was never
	 * set.
	 */
	private boolean registeredOnServer() {
		return application.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getBoolean("onServer", false);
	}

	@Test
	public void registrationIsSentToServer() throws Exception {
		deliver(new Intent(REGISTRATION).putExtra("registration_id", "reg-1"));

		JSONObject body = new JSONObject(server.received("/kme/push/register").get(0));
		assertEquals(Build.DEVICE, body.getString("name"));
		assertEquals("device-1", body.getString("deviceId"));
		assertEquals("reg-1", body.getString("regId"));
		assertEquals("Android", body.getString("type"));
		assertTrue(registeredOnServer());
		assertEquals("reg-1", GCMRegistrar.getRegistrationId(application));

		// With reg-1 now stored, launching HomeActivity must not register again, so no service is
		// started.
		Robolectric.setupActivity(HomeActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(application).getNextStartedService());
	}

	@Test
	public void registrationRetriesAfterServerError() {
		// One queued 503 fails the first POST. Two bodies at the path, plus the flag, show that
		// the service posted again and then succeeded.
		server.failNext(1);
		deliver(new Intent(REGISTRATION).putExtra("registration_id", "reg-2"));

		assertEquals(2, server.received("/kme/push/register").size());
		assertTrue(registeredOnServer());
	}

	/**
	 * Builds a RECEIVE intent as GCM delivers a message. The emer extra chooses the emergency
	 * case, and id 42 serves as both the acknowledged notificationId and the notification's id.
	 */
	private Intent message(String emer) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("id", "42").putExtra("title", "Storm")
				.putExtra("message", "Take cover").putExtra("url", "http://localhost:18089/kme/alert").putExtra("emer", emer);
	}

	@Test
	public void emergencyMessageIsAcknowledgedAndNotified() throws Exception {
		deliver(message("yes"));

		JSONObject ack = new JSONObject(server.received("/kme/push/received").get(0));
		assertEquals("device-1", ack.getString("deviceId"));
		assertEquals("42", ack.getString("notificationId"));

		// Tapping the notification must open HomeActivity with the VIEW_URL action and the message
		// URL, which HomeActivity then loads.
		Notification notification = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
		assertEquals("Take cover", notification.tickerText.toString());
		assertEquals("Storm", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Take cover", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("coza.opencollab.mobility.android.action.VIEW_URL", tap.getAction());
		assertEquals("http://localhost:18089/kme/alert", tap.getStringExtra("kme_notification_url"));
	}

	@Test
	public void otherMessageIsOnlyAcknowledged() {
		// Every message is acknowledged, but "NO" is not an emergency, so nothing is posted.
		deliver(message("NO"));

		assertEquals(1, server.received("/kme/push/received").size());
		assertEquals(0, shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void errorsReachOnErrorOrRegisterAgain() {
		// Errors other than SERVICE_NOT_AVAILABLE go to onError, which logs them, and start
		// nothing further.
		deliver(new Intent(REGISTRATION).putExtra("error", "ACCOUNT_MISSING"));
		assertTrue(ShadowLog.getLogsForTag("GCMIntentService").stream().anyMatch(log -> log.msg.equals("Received error: ACCOUNT_MISSING")));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(application).getNextStartedService());

		// SERVICE_NOT_AVAILABLE is recoverable: GCMRegistrar.register runs again and broadcasts a
		// new REGISTRATION with a fresh id, which the receiver hands back to the service.
		deliver(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent again = shadowOf(application).getNextStartedService();
		assertEquals(REGISTRATION, again.getAction());
		assertNotNull(again.getStringExtra("registration_id"));
	}
}
