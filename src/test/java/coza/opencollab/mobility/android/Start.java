/*
 * Follows one launch through the GCM chain it sets off until no service is pending, and reports
 * the outcome on standard output.
 */
package coza.opencollab.mobility.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import iu.android.HomeActivity;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as Android does, under Robolectric, beside the application server stand-in:
 * launches HomeActivity, runs the GCM services that the launch leads to, and prints what the
 * screen shows and what the server received. Run with {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID makes the deviceId in the registration body predictable.
		Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
		String contextUrl = application.getString(R.string.urlContextPath);
		// The server must be listening on the context URL's host and port before the services
		// below post to it.
		AppServer server = new AppServer(contextUrl);
		try {
			HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
			System.out.println("Screen shows: " + shadowOf((WebView) shadowOf(activity).getContentView()).getLastLoadedUrl());

			shadowOf(Looper.getMainLooper()).idle();
			// Loops because running one service can queue another: SERVICE_NOT_AVAILABLE makes
			// GCMRegistrar register again. Idling after each run delivers that broadcast, so its
			// service is recorded.
			for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null;) {
				Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
				shadowOf(Looper.getMainLooper()).idle();
			}

			// Bodies are filed by request path, so the path is cut from the full registration URL.
			String path = URI.create(contextUrl + application.getString(R.string.urlForRegistration)).getPath();
			System.out.println("Server received at " + path + ": " + server.received(path));
		} finally {
			server.stop();
		}
	}
}
