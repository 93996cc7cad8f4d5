/*
 * Callbacks for AccelerationListener, which passes an Acceleration on success and a String on
 * error.
 */
package com.galvovik.advantage.controller.resulthandler;

public interface AccelerationResultHandler {

	void onSuccess(Object res);
	
	void onError(Object error);
}
