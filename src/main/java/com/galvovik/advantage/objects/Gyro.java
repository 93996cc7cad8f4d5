/*
 * Read-only gyroscope sample with x, y and z rates and a watchID, which GyroListener always sets
 * to 0.
 */
package com.galvovik.advantage.objects;

public class Gyro {

	private float x=0;
	private float y=0;
	private float z=0;
	private int watchID=0;
	
	public Gyro(float _x, float _y, float _z, int _watchID){
		x=_x;
		y=_y;
		z=_z;
		watchID=_watchID;
	}
	
	public float getX(){
		return x;
	}
	public float getY(){
		return y;
	}
	public float getZ(){
		return z;
	}
	
	public int getWatchID(){
		return watchID;
	}
}
