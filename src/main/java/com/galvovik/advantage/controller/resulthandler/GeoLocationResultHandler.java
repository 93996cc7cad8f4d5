/*
 * Receives GeoLocation fixes and String error messages from GeoLocationListener.
 */
package com.galvovik.advantage.controller.resulthandler;

public interface GeoLocationResultHandler {

	void onSuccess(Object res);
	
	void onError(Object error);
}
