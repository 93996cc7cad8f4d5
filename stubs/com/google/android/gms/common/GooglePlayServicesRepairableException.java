/*
 * Stand-in for Play services' exception: Play services are there but need the user's repair.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
