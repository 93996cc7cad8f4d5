/*
 * Holds orientation settings: whether orientation change is allowed, three orientation enum values
 * and a degree value. The no-argument constructor gives false, NONE and 0. toString renders the
 * fields as brace-delimited text with lowercased enum names, and toJSONObject parses that text
 * into a JSONObject.
 */
package com.galvovik.advantage.objects;

import com.galvovik.advantage.util.ENUM;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OrientationProperties {
	
	public boolean allowOrientationChange;
    public ENUM.FORCE_ORIENTATION_PROPERTIES deviceOrientation;
    public ENUM.FORCE_ORIENTATION_PROPERTIES adOrientation;
    public int orientationDegree;
    public ENUM.FORCE_ORIENTATION_PROPERTIES forceOrientation;
		  
    public OrientationProperties(){
    	this.allowOrientationChange = false;
    	this.deviceOrientation= ENUM.FORCE_ORIENTATION_PROPERTIES.NONE;
    	this.adOrientation = ENUM.FORCE_ORIENTATION_PROPERTIES.NONE;
    	this.orientationDegree=0;
    	this.forceOrientation = ENUM.FORCE_ORIENTATION_PROPERTIES.NONE;	
    }
    
    public OrientationProperties(boolean _allowOrientationChange,ENUM.FORCE_ORIENTATION_PROPERTIES _deviceOrientation,ENUM.FORCE_ORIENTATION_PROPERTIES _adOrientation,int _orientationDegree,ENUM.FORCE_ORIENTATION_PROPERTIES _forceOrientation){
    	this.allowOrientationChange=_allowOrientationChange;
    	this.deviceOrientation= _deviceOrientation;
    	this.adOrientation=_adOrientation;
    	this.orientationDegree=_orientationDegree;
    	this.forceOrientation=_forceOrientation;
    }
    
    @Override
    public String toString(){
    	
    	StringBuilder sb = new StringBuilder();
		sb.append('{');
	    sb.append("allowOrientationChange=");sb.append(this.allowOrientationChange);
	    // Locale.ENGLISH makes the lowercasing independent of the device locale, so "NONE" always
	    // becomes "none" and never takes locale-specific letters.
	    sb.append(",deviceOrientation=");sb.append(this.deviceOrientation.name().toLowerCase(Locale.ENGLISH));
	    sb.append(",adOrientation=");sb.append(this.adOrientation.name().toLowerCase(Locale.ENGLISH));
	    sb.append(",orientationDegree=");sb.append(this.orientationDegree);
	    sb.append(",forceOrientation="); sb.append(this.forceOrientation.name().toLowerCase(Locale.ENGLISH));
	    sb.append('}');
	    return sb.toString();
    }
    
    /**
     * Example: the defaults give
     * {allowOrientationChange=false,deviceOrientation=none,adOrientation=none,orientationDegree=0,forceOrientation=none},
     * which parses into a boolean, three strings and an int. A null enum field makes toString
     * throw; the exception is caught and the method returns null.
     */
    public JSONObject  toJSONObject(){
		JSONObject resultObj = null;
		 try{
			 resultObj = new JSONObject(this.toString());
		 	} 
		 catch (JSONException e) {
             
		 }
		 catch (Exception e) {
        	 
		 }
		return resultObj;
		
	}
    

}
