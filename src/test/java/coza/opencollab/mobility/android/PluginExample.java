/*
 * Calls KMEDevice.execute once as Cordova would and prints both its answer and any activity it
 * started.
 */
package coza.opencollab.mobility.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import coza.opencollab.mobility.android.plugins.KMEDevice;

import iu.android.HomeActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does Cordova's part for the KMEDevice plugin under Robolectric: hands it the launched
 * HomeActivity, runs the action given by the system properties action and args (a JSON array) and
 * prints the answer. Run with, for example,
 * {@code mvn -q test -Dtest=PluginExample -Daction=openInExternal -Dargs='["https://example.org"]'}.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

	@Test
	public void run() throws JSONException {
		HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
		KMEDevice plugin = new KMEDevice();
		// CordovaInterface has just getActivity, so a lambda returning the launched activity
		// serves as the host.
		plugin.cordova = () -> activity;

		CallbackContext callbackContext = new CallbackContext();
		// Without properties it runs homeURL with no arguments; args must parse as a JSON array,
		// or the JSONArray constructor throws JSONException.
		String action = System.getProperty("action", "homeURL");
		boolean known = plugin.execute(action, new JSONArray(System.getProperty("args", "[]")), callbackContext);

		// Only the first result sent is kept; the answer is null if the plugin sent none.
		PluginResult answer = callbackContext.getResult();
		System.out.println(action + ": execute returned " + known + ", answer " + answer.getStatus() + " " + answer.getMessage());
		// Robolectric records started activities instead of launching them; openInExternal with a
		// URL shows here as a VIEW intent carrying that URL.
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println("Activity started: " + (started == null ? "none" : started.getAction() + " " + started.getData()));
	}
}
