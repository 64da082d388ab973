/*
 * Stand-in for Cordova 2.x's callback, which no registry reached here serves. It answers its call
 * once: the first result sent is the answer, later ones are ignored.
 */
package org.apache.cordova.api;

import org.json.JSONObject;

public class CallbackContext {

	private PluginResult result;

	/**
	 * Cordova's version keeps the call open while results set keepCallback.
	 */
	public void sendPluginResult(PluginResult pluginResult) {
		if (result == null) {
			result = pluginResult;
		}
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	public void success(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	/** The answer, or null before one is sent. */
	public PluginResult getResult() {
		return result;
	}
}
