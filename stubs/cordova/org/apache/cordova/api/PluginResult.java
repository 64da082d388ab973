/*
 * Stand-in for Cordova 2.x's plugin result, which no registry reached here serves: a status and an
 * optional JSON message.
 */
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {

	/**
	 * Cordova's Status has more values, such as IO_EXCEPTION.
	 */
	public enum Status {
		NO_RESULT, OK, ERROR, JSON_EXCEPTION, INVALID_ACTION
	}

	private final Status status;
	private final JSONObject message;

	public PluginResult(Status status) {
		this(status, null);
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public JSONObject getMessage() {
		return message;
	}
}
