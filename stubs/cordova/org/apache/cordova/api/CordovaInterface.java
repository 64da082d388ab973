/*
 * Stand-in for Cordova 2.x's host interface, which no registry reached here serves: what a plugin
 * asks of the app.
 */
package org.apache.cordova.api;

import android.app.Activity;

/**
 * Cordova's interface declares more, such as startActivityForResult.
 */
public interface CordovaInterface {

	Activity getActivity();
}
