/*
 * Sends JSON POST requests to the app server. Each endpoint joins the urlContextPath resource with
 * a path resource of its own. register describes the device and posts it up to MAX_ATTEMPTS times
 * with a randomized exponential backoff, and marks the device as registered on the server only
 * after a post succeeds. informReceivedMessage sends a single acknowledgement with no retry and
 * lets IOException reach the caller. Both use post, which blocks on the network, so callers must
 * run off the main thread.
 */
package coza.opencollab.mobility.android.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import coza.opencollab.mobility.android.R;

import java.io.IOException;
import java.util.Random;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerUtilities {

	/**
	 * Register this account/device pair within the applicationServer.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            The registration ID for this device obtained from GCM server after registration.
	 * @throws JSONException 
	 */
	public static boolean register(Context context, final String regId) throws JSONException {
		Log.i(TAG, "registering device (regId = " + regId + ")");
		String serverUrl = context.getString(R.string.urlContextPath) + context.getString(R.string.urlForRegistration);

		JSONObject jobj = new JSONObject();
		jobj.accumulate("name",Build.DEVICE);
		// ANDROID_ID is sent here and in informReceivedMessage, so the server can link
		// acknowledgements to this registration.
		jobj.accumulate("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		jobj.accumulate("regId", regId);
		jobj.accumulate("type", "Android");

		// The first wait is 2000 ms plus 0 to 999 ms of jitter. Starting from 2500, the waits
		// between the five attempts are 2500, 5000, 10000 and 20000 ms.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

		boolean result = false;

		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d(TAG, "Attempt #" + i + " to register");

			try {
				Log.d(TAG, "Attempting to register device on KME");
				post(serverUrl, jobj.toString());
				// Reached only if post returned without throwing, so the flag is never set after a
				// failed request.
				GCMRegistrar.setRegisteredOnServer(context, true);

				result = true;
				break;
			} catch (IOException e) {
				/*
				 * Retrying on any error.
				 */
				Log.e(TAG, "Failed to register on attempt " + i, e);
				// There is no sleep after the final attempt; the loop simply ends with result
				// still false.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Interrupted - exit.
					Log.d(TAG, "Thread interrupted: abort remaining retries!");
					// Restores the interrupt flag that the catch cleared, so the caller can still
					// see the interruption, then gives up at once without trying again.
					Thread.currentThread().interrupt();
					return false;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}

		if (!result) {
			Log.d(TAG, "Could not register device");
		}

		return result;
	}

	/**
	 * To unregister GCM. Currently does nothing.
	 * @param context
	 * @param regId
	 */
	static void unregister(Context context, final String regId) {
	}

	/**
	 * Informs the server that the notification was received.
	 * 
	 * @param context
	 * @param notificationId
	 * @throws JSONException 
	 * @throws IOException 
	 */
	public static void informReceivedMessage (Context context, String notificationId) throws JSONException, IOException {
		
		String serverUrl = context.getString(R.string.urlContextPath) + context.getString(R.string.urlForNotification);

		JSONObject jobj = new JSONObject();
		jobj.accumulate("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		jobj.accumulate("notificationId", notificationId);

		post(serverUrl, jobj.toString());
	}

	private static final String TAG = "ServerUtilities";

	/**
	 * Total number of POST tries in register, counting the first one.
	 */
	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	/**
	 * Shared source of jitter for the initial backoff, so that devices do not all retry at the
	 * same moments.
	 */
	private static final Random random = new Random();

	private static void post(String endpoint, String jsonObj) throws 
	IOException {
		Log.d(TAG, jsonObj);

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(endpoint);

		httpost.setHeader("Accept", "application/json");
		httpost.setHeader("Content-type", "application/json");
		httpost.setEntity(new StringEntity(jsonObj));

		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {
			// BasicResponseHandler returns the body for status codes below 300 and throws an
			// IOException subclass otherwise. Because of that, register retries on server error
			// responses as well as on network failures.
			String response = httpclient.execute(httpost, responseHandler);
			Log.d(TAG, "Got response: " + response);
		} finally {
			// Runs even when execute throws, so every call releases the connections of its own
			// client; no client is reused between calls.
			httpclient.getConnectionManager().shutdown();
		}
	}

}
