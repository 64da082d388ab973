/*
 * Hosts the app in one WebView: onCreate loads the URL a notification's VIEW_URL intent carries,
 * or else the context path joined with the home path, and asks GCM to register; onNewIntent
 * reloads only for such a URL, so other intents keep the current page.
 */
package iu.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;

import coza.opencollab.mobility.android.R;

/**
 * The app's screen: a web view showing the home page, or the page a notification points at.
 */
public class HomeActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);

		String url = notificationUrl(getIntent());
		webView.loadUrl(url != null ? url : getString(R.string.urlContextPath) + getString(R.string.urlHome));

		// Registers only while no id is stored, so launches after a saved registration skip this
		// step.
		if (GCMRegistrar.getRegistrationId(this).length() == 0) {
			GCMRegistrar.register(this, getString(R.string.senderId));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String url = notificationUrl(intent);
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/** The URL a notification's VIEW_URL intent carries, or null. */
	private static String notificationUrl(Intent intent) {
		if ("coza.opencollab.mobility.android.action.VIEW_URL".equals(intent.getAction())) {
			return intent.getStringExtra("kme_notification_url");
		}
		return null;
	}
}
