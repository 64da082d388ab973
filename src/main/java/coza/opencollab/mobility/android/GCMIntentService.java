/*
 * Receives push messaging callbacks and forwards them to the app server and the notification tray.
 * The sender id is read once from a string resource and kept in a static field. On registration
 * the new id is posted to the server through ServerUtilities.register. On each message the server
 * is told the message arrived, and then a notification is built from the message extras. Only
 * messages whose "emer" extra is "YES" produce a visible notification.
 */
package coza.opencollab.mobility.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import coza.opencollab.mobility.android.util.ServerUtilities;

import iu.android.HomeActivity;

import org.json.JSONException;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	private static String[] senderIds = null; 

	@Override
	protected String[] getSenderIds(Context context) {
		/*
		 * look for senderId in strings
		 */
		if(senderIds == null){
			// The resource is read only on the first call; later calls in the same process return
			// the cached array.
			senderIds = new String[] { context.getString(R.string.senderId) };
		}

		return senderIds;
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		try {
			// Network failures do not reach this catch, because register retries and then returns
			// false; only errors while building the JSON body are logged here.
			ServerUtilities.register(context, registrationId);
		} catch (JSONException e) {
			Log.e(TAG, "Exception while trying to send registration ID to host", e);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		try {
			// Any failure of the acknowledgement, including a network error, is logged and
			// swallowed, so the notification step below still runs.
			ServerUtilities.informReceivedMessage(context, intent.getStringExtra("id"));
		} catch (Exception exception) {
			Log.e(TAG, "Exception while handeling message", exception);
		}
		generateNotification(context, intent);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		// Stub implementation 
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Create a notification from the content in the extras of messageIntent and 
	 * launch the notification.
	 * 
	 * @param context
	 * @param messageIntent
	 */
	private static void generateNotification(Context context, Intent messageIntent) {
		//Get data values from the intent that was launched by onMessage(Context, intent) in GCMIntentService class
		long when = System.currentTimeMillis();
		String title = messageIntent.getStringExtra("title");
		String url = messageIntent.getStringExtra("url");
		// The id serves as both the PendingIntent request code and the notification id after an
		// int cast, which keeps the low 32 bits; for example 4294967297 becomes 1.
		long id = Long.parseLong(messageIntent.getStringExtra("id"));
		
		String message = messageIntent.getStringExtra("message");
		// Calling equalsIgnoreCase on the literal makes a missing "emer" extra count as not an
		// emergency instead of throwing.
		boolean isEmergency = "YES".equalsIgnoreCase(messageIntent.getStringExtra("emer"));

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, HomeActivity.class);
		notificationIntent.setAction("coza.opencollab.mobility.android.action.VIEW_URL");
		if (url != null) {
			notificationIntent.putExtra("kme_notification_url", url);
		}
		// With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity instance is brought forward and
		// receives the intent, rather than a new instance being stacked on top.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Flags of 0 mean that a PendingIntent already held for the same request code is reused
		// with its old extras, so a repeated id keeps the earlier URL.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) id, notificationIntent, 0);

		Notification notification = null;
		
		// Non-emergency messages leave the notification null, so nothing is shown even though the
		// server was already told the message was received.
		if (isEmergency) {
			notification = new Notification(R.drawable.ic_launcher_nwu, message, when);
		
			//Set up the notification methods
			notification.setLatestEventInfo(context, title, message,pendingIntent);
			
			// Set the state of the notification
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		}
		
		//Launch the intent
		if (notification != null) {
			// Posting again with the same int id replaces the earlier notification instead of
			// adding a new one.
			notificationManager.notify((int)id, notification);
		}
	}

}
