/*
 * Checks KMEDevice's actions with a launched HomeActivity as host. execute's return value says
 * whether an action is known, and the CallbackContext captures its one answer. Started activities
 * are only recorded, so browser launches are read from the activity's shadow.
 */
package coza.opencollab.mobility.android.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import iu.android.HomeActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class KMEDeviceTest {

	private final KMEDevice plugin = new KMEDevice();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(HomeActivity.class);
		// Set before any execute, as the host would set it, so that actions can reach the
		// activity.
		plugin.cordova = () -> activity;
	}

	private CallbackContext execute(String action, JSONArray args, boolean known) {
		CallbackContext callbackContext = new CallbackContext();
		assertEquals(known, plugin.execute(action, args, callbackContext));
		return callbackContext;
	}

	@Test
	public void actionsAnswerOk() throws JSONException {
		CallbackContext home = execute("homeURL", new JSONArray(), true);
		assertEquals(Status.OK, home.getResult().getStatus());
		// homeURL answers with the same address HomeActivity loads first: the context path plus
		// the home path.
		assertEquals("http://localhost:18089/kme/home", home.getResult().getMessage().getString("url"));

		String url = "https://example.org/page";
		assertEquals(Status.OK, execute("openInExternal", new JSONArray().put(url), true).getResult().getStatus());
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(url), browser.getData());
	}

	@Test
	public void errorsAndEmptyUrlAnswerTheirStatus() {
		// An unknown action returns false with INVALID_ACTION. A missing URL still returns true
		// but answers JSON_EXCEPTION, and an empty URL answers OK and starts no activity.
		assertEquals(Status.INVALID_ACTION, execute("vibrate", new JSONArray(), false).getResult().getStatus());
		assertEquals(Status.JSON_EXCEPTION, execute("openInExternal", new JSONArray(), true).getResult().getStatus());
		assertEquals(Status.OK, execute("openInExternal", new JSONArray().put(""), true).getResult().getStatus());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void startPlayerPlaysOrAnswersError() {
		String url = "http://localhost:18089/kme/audio.mp3";
		// Robolectric's MediaInfo(1000, 0) describes a 1000 ms clip with no preparation delay,
		// registered for this URL only. The listener captures the player the plugin creates.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] created = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);

		assertEquals(Status.OK, plugin.startPlayer(url).getStatus());
		// isPlaying is checked only after the main looper runs what startPlayer queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(created[0].isPlaying());

		// No media is registered for this URL, and startPlayer answers ERROR.
		assertEquals(Status.ERROR, plugin.startPlayer("http://localhost:18089/kme/missing.mp3").getStatus());
	}
}
