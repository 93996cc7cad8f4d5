/*
 * Read-only heading record: the heading in degrees, a direction name such as "NNE", trueHeading,
 * headingAccuracy and watchID. CompassListener fills only heading and direction from the sensor
 * and passes 0, false and 0 for the rest.
 */
package com.galvovik.advantage.objects;

public class Compass {
	
	private float heading = 0;
	private String direction ="";
	private int trueHeading = 0;
	private boolean headingAccuracy = false;
	private int watchID=0;
	
	public Compass(float _heading, String _direction, int _trueHeading, boolean _headingAccuracy, int _watchID){
		heading=_heading;
		direction=_direction;
		trueHeading=_trueHeading;
		headingAccuracy=_headingAccuracy;
		watchID=_watchID;
	}
	
	public float getHeading(){
		return heading;
	}
	public String getDirection(){
		return direction;
	}
	public int getTrueHeading(){
		return trueHeading;
	}
	public boolean getHeadingAccuracy(){
		return headingAccuracy;
	}
	public int getWatchID(){
		return watchID;
	}
}
