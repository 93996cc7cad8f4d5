package com.galvovik.advantage;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 *  Handles features that are permitted by the user and features that are supported by the device
 *  (which is determined natively).
 *  A feature must be permitted AND supported in order to be available to use in the application.
 * 
 */
public class PermittedAndSupportedFeatures
{
    // You will need to inspect the AndroidManifest.xml to check if you've added in the required permissions.
	public static enum PermittedAndSupportedFeature {SMS, TEL, CALENDAR, STORE_PICTURE, INLINE_VIDEO, LOCATION, ROTATION, COMPASS, ACCELEROMETER, GYROSCOPE, CONTACT };

	// Initialize all our permissions to allowed by default.
    public boolean smsAllowed = true;
    /**
     * These flags are public, so writing one directly has the same effect as the setter. Each
     * starts true, so the user-level check passes until a flag is cleared.
     */
    public boolean telAllowed = true;
    public boolean calendarAllowed = true;
    public boolean storePictureAllowed = true;
    public boolean inlineVideoAllowed = true;
    public boolean locationAllowed = true;
    public boolean rotationAllowed = true;
    public boolean compassAllowed = true;
    public boolean accelerometerAllowed = true;
    public boolean gyroscopeAllowed = true;
    public boolean contactAllowed = true;

    private Context context;

    /**
     * The context is used only by isActionPermittedByUserAndNativePermission, for permission and
     * system-feature queries.
     */
    PermittedAndSupportedFeatures(Context context)
    {
    	this.context = context;
    }
    
    /**
     * Set whether a permitted feature is allowed or not.
     */
    public void setPermittedAndSupportedFeature(PermittedAndSupportedFeature pasf, boolean allow)
    {
    	switch(pasf)
    	{
    		case SMS:
    			this.smsAllowed = allow;
    			break;
    		case TEL:
    			this.telAllowed = allow;
    			break;
    		case CALENDAR:
    			this.calendarAllowed = allow;
    			break;
    		case STORE_PICTURE:
    			this.storePictureAllowed = allow;
    			break;
    		case INLINE_VIDEO:
    			this.inlineVideoAllowed = allow;
    			break;
    		case LOCATION:
    			this.locationAllowed = allow;
    			break;
    		case ROTATION:
    			this.rotationAllowed = allow;
    			break;
    		case COMPASS:
    			this.compassAllowed = allow;
    			break;
    		case ACCELEROMETER:
    			this.accelerometerAllowed = allow;
    			break;
    		case GYROSCOPE:
    			this.gyroscopeAllowed = allow;
    			break;
    		case CONTACT:
    			this.contactAllowed = allow;
    	}
    	
    }

    /**
     * Get whether a permitted feature is allowed or not.
     */
    public boolean getPermittedAndSupportedFeature(PermittedAndSupportedFeature pasf)
    {
    	// Every enum constant has a case, so false here is only a fallback. A null argument throws
    	// a NullPointerException at the switch.
    	boolean allowed = false;
    	
    	switch(pasf)
    	{
    		case SMS:
    			allowed = this.smsAllowed;
    			break;
    		case TEL:
    			allowed = this.telAllowed;
    			break;
    		case CALENDAR:
    			allowed = this.calendarAllowed;
    			break;
    		case STORE_PICTURE:
    			allowed = this.storePictureAllowed;
    			break;
    		case INLINE_VIDEO:
    			allowed = this.inlineVideoAllowed;
    			break;
    		case LOCATION:
    			allowed = this.locationAllowed;
    			break;
    		case ROTATION:
    			allowed = this.rotationAllowed;
    			break;
    		case COMPASS:
    			allowed = this.compassAllowed;
    			break;
    		case ACCELEROMETER:
    			allowed = this.accelerometerAllowed;
    			break;
    		case GYROSCOPE:
    			allowed = this.gyroscopeAllowed;
    			break;
    		case CONTACT:
    			allowed = this.contactAllowed;
    			break;
    	}
 
    	return allowed;
    }
    
    /**
     * Is the requested action permitted?
     * 
     * First checks against user's requested permitted state.
     * Second, checks against what the system has actually granted/supports.
     */
    public boolean isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature pasf)
    {
    	boolean isPermitted = false;
    	
		// The user flag is checked first, so no permission or hardware query runs for a feature
		// the user has switched off, and the result is then false.
		if(getPermittedAndSupportedFeature(pasf))
    	{
    		switch(pasf)
    		{
    			// SMS and TEL fall through to CALENDAR, so all three report true whenever their
    			// user flag is set, with no native check.
    			case SMS:
    				// TODO: not sure how to detect if device has SMS abilities or not.
    			case TEL:
    				// TODO: not sure how to detect if device has tel. abilities or not. For the moment, just set as permitted if this gets past the user level.
    			case CALENDAR:
    				isPermitted = true;
    				break;
    				
    			case STORE_PICTURE:
    				// checkCallingOrSelfPermission also grants when only the calling process, not
    				// this app, holds the permission.
    				if(context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
    					isPermitted = true;
    				break;
    						
    			case INLINE_VIDEO:
    				// Inline video is only supported from Honeycomb (API level 11) on.
    				isPermitted = false;
    				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    				{
    				    isPermitted = true;
    				}
    				break;
    				
    			case LOCATION:
    				// Either the fine or the coarse location permission is sufficient.
    				if(context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)
    				{
    					isPermitted = true;
    				}
    				break;
    				
    			case ROTATION:
    				// Rotation counts as supported only if the device reports both landscape and
    				// portrait screens; one orientation alone gives false.
    				if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT))
    				{
    					isPermitted = true;
    				}
    				break;
    			
    			case COMPASS:
    				if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS))
    				{
    					isPermitted = true;
    				}
    				break;
    			case ACCELEROMETER:
    				if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER))
    				{
    					isPermitted = true;
    				}
    				break;
    			case GYROSCOPE:
    				if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE))
    				{
    					isPermitted = true;
    				}
    				break;
    			
    			case CONTACT:
    				// Both read and write contact permissions must be granted, unlike location,
    				// where either one is enough.
    				if(context.checkCallingOrSelfPermission("android.permission.WRITE_CONTACTS") == PackageManager.PERMISSION_GRANTED && context.checkCallingOrSelfPermission("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED)
    				{
    					isPermitted = true;
    				}
    				break;
    		}
    	}
    	
		return isPermitted;
    }

}
