/*
 * Holds one location fix as seven values set in the constructor and read back only through
 * getters, so an instance never changes after construction. The constructor always overwrites the
 * fields' zero initialisers, so those zeros are never seen.
 */
package com.galvovik.advantage.objects;

/**
 * Immutable location fix; GeoLocationListener takes the bearing as heading and sets watchID to 0.
 */
public class GeoLocation {

	private double latitude = 0;
	private double longitude = 0;
	private double altitude = 0;
	private float accuracy = 0;
	private float heading = 0;
	private float speed = 0;
	private int watchID = 0;

	public GeoLocation(double _latitude, double _longitude, double _altitude, float _accuracy, float _heading, float _speed, int _watchID){
		latitude = _latitude;
		longitude = _longitude;
		altitude = _altitude;
		accuracy = _accuracy;
		heading = _heading;
		speed = _speed;
		watchID = _watchID;
	}

	public double getLatitude(){
		return latitude;
	}
	public double getLongitude(){
		return longitude;
	}
	public double getAltitude(){
		return altitude;
	}
	public float getAccuracy(){
		return accuracy;
	}
	public float getHeading(){
		return heading;
	}
	public float getSpeed(){
		return speed;
	}
	public int getWatchID(){
		return watchID;
	}
}
