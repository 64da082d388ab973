/*
 * Stand-in for Cordova 2.x's plugin base class, which no registry reached here serves.
 */
package org.apache.cordova.api;

import org.json.JSONArray;

/**
 * Cordova's execute is not abstract and throws JSONException.
 */
public abstract class CordovaPlugin {

	/** Set by the host before execute is called. */
	public CordovaInterface cordova;

	/** Runs an action; answers through the callback and returns whether the action is known. */
	public abstract boolean execute(String action, JSONArray args, CallbackContext callbackContext);
}
