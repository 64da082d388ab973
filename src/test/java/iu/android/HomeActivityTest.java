/*
 * Checks which URL HomeActivity loads and how it starts GCM registration, reading the last URL
 * loaded into the WebView that is its content view.
 */
package iu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * The context path joined with the home path, which HomeActivity loads by default.
	 */
	private static final String HOME = "http://localhost:18089/kme/home";

	private static String shownUrl(Activity activity) {
		return shadowOf((WebView) shadowOf(activity).getContentView()).getLastLoadedUrl();
	}

	@Test
	public void startShowsHomeAndAsksGcmForRegistration() {
		HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
		assertEquals(HOME, shownUrl(activity));

		// register broadcasts the REGISTRATION and idling delivers it, but the receiver's
		// startService is only recorded. The test therefore reads that intent: aimed at
		// GCMIntentService and carrying a fresh, non-empty id.
		shadowOf(Looper.getMainLooper()).idle();
		Intent registration = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
		assertEquals("coza.opencollab.mobility.android.GCMIntentService", registration.getComponent().getClassName());
		assertFalse(registration.getStringExtra("registration_id").isEmpty());
	}

	@Test
	public void notificationUrlIsShownOnCreateAndOnNewIntent() {
		String url = "http://localhost:18089/kme/news/7";
		Intent viewUrl = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
				.setAction("coza.opencollab.mobility.android.action.VIEW_URL")
				.putExtra("kme_notification_url", url);
		// A VIEW_URL intent at create time shows its URL instead of home.
		assertEquals(url, shownUrl(Robolectric.buildActivity(HomeActivity.class, viewUrl).setup().get()));

		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(HOME, shownUrl(home.get()));
		// Through onNewIntent, the same intent switches a page that is already showing home.
		home.newIntent(viewUrl);
		assertEquals(url, shownUrl(home.get()));
	}
}
