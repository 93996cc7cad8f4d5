/*
 * Callbacks for CompassListener, which passes Compass objects and calls only onSuccess.
 */
package com.galvovik.advantage.controller.resulthandler;

public interface CompassResultHandler {

	void onSuccess(Object res);
	
	void onError(Object error);
}
