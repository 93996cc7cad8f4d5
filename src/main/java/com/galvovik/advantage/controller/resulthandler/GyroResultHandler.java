/*
 * Callbacks for GyroListener, which passes Gyro readings and calls only onSuccess.
 */
package com.galvovik.advantage.controller.resulthandler;

public interface GyroResultHandler {

	void onSuccess(Object res);
	
	void onError(Object error);
}
