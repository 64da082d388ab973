/*
 * Acts as a Cordova plugin that serves device actions to the web layer. execute dispatches on the
 * action name. "openInExternal" passes a URL to another app through an ACTION_VIEW intent.
 * "homeURL" returns a JSON object whose url joins two string resources. The helper methods reach
 * the host activity, and its application context, through the plugin's cordova field.
 * getRegistrationId wraps the stored push id in a plugin result, and startPlayer streams audio
 * from a URL.
 */
package coza.opencollab.mobility.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import coza.opencollab.mobility.android.R;

import java.io.IOException;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KMEDevice extends CordovaPlugin{

	private static final String TAG = "KMEDevicePlugin";


	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
		
		try {
			// A missing first argument makes data.getString(0) throw, which is reported below as
			// JSON_EXCEPTION.
			if("openInExternal".equals(action)){
				this.openInExternal(data.getString(0));
				callbackContext.success();
				return true;
			}
			else if ("homeURL".equals(action)) {
				callbackContext.success(getHomeUrl());
				return true;
			}
		} catch (JSONException e) {
			// Returning true here marks the action as handled, even though it failed, so Cordova
			// does not also report it as unknown.
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
			return true;
		}

		// Returning false, together with INVALID_ACTION, tells Cordova that no action with this
		// name exists.
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
		return false;
	}
	
	public JSONObject getHomeUrl() throws JSONException {
		String url = getActivity().getString(R.string.urlContextPath) + getActivity().getString(R.string.urlHome);

		JSONObject jobj = new JSONObject();
		// On a fresh object, accumulate behaves like put, so the result is {"url": "..."}.
		jobj.accumulate("url", url);

		return jobj;
	}

	private PluginResult getRegistrationId() throws JSONException{

		String regId = GCMRegistrar.getRegistrationId(getContext());
		PluginResult result;

		// A null or empty id means the device has no stored registration. The caller then gets
		// NO_RESULT instead of an OK result with an empty id.
		if (regId == null || regId.length() == 0) {
			result =  new PluginResult(PluginResult.Status.NO_RESULT);

		}else{

			JSONObject jobj = new JSONObject();
			jobj.accumulate("registrationId", regId);

			result = new PluginResult(PluginResult.Status.OK,jobj);
		}

		return result;
	}

	/**
	 * Let some other app handle the url in another browser 
	 * @param url
	 */
	public void openInExternal(String url) {
		// A null or empty URL is ignored silently, with no intent sent and no error raised.
		if (url != null && !url.equals("")) {
			Uri uriUrl = Uri.parse(url);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			getActivity().startActivity(launchBrowser);
		}
	}

	/**
	 * Start media player for public audio url
	 * @param url
	 * @return
	 */
	public PluginResult startPlayer(String url) {

		PluginResult pluginResult = null;

		try {

			// Create a new MediaPlayer to preapre and play the streaming audio
			Log.w("MediaPlayer", "MediaPlayer url: " + url);

			final MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(url);
			// Preparation runs in the background, so this call returns before the stream is ready.
			// Playback begins only when the prepared listener calls start.
			mediaPlayer.prepareAsync(); // prepare async to not block main
			// thread

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Start the media player
					mediaPlayer.start();

				}
			});

			// This log line records only that setup was requested; playback itself starts later.
			Log.w("MediaPlayer", "MediaPlayer started!");

		} catch (IllegalArgumentException e) {
			Log.e("MediaPlayer", "IllegalArgumentException: " + e.getMessage());

			pluginResult = new PluginResult(PluginResult.Status.ERROR);

		} catch (SecurityException e) {
			Log.e("MediaPlayer", "SecurityException: " + e.getMessage());
			pluginResult = new PluginResult(PluginResult.Status.ERROR);

		} catch (IllegalStateException e) {
			Log.e("MediaPlayer", "IllegalStateException: " + e.getMessage());
			pluginResult = new PluginResult(PluginResult.Status.ERROR);

		} catch (IOException e) {
			Log.e("MediaPlayer", "IOException: " + e.getMessage());
			pluginResult = new PluginResult(PluginResult.Status.ERROR);
		}
		
		// OK means only that setup threw nothing. Errors during the background preparation are not
		// reflected in this result.
		if(pluginResult == null){
			pluginResult = new PluginResult(PluginResult.Status.OK);
		}
		
		return pluginResult;
	}

	private Context getContext() {
		// Uses the application context, which outlives the activity, for the registrar lookup.
		return cordova.getActivity().getApplicationContext();
	}
	private Activity getActivity() {
		return cordova.getActivity();
	}
}
