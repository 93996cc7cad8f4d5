/*
 * Stand-in for Play services' exception: Play services are missing on the device.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services are not available (error " + errorCode + ")");
		this.errorCode = errorCode;
	}
}
