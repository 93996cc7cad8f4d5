/*
 * Bundles device and platform services behind one instance built from a Context: screen and
 * density measurement, network type detection, action-URL parsing, sensor listeners, contact and
 * calendar entries, map and SMS intents, downloads and file storage, callback JSON strings and
 * close-area placement. Each sensor or device action first asks the PermittedAndSupportedFeatures
 * object built in the constructor whether the feature is allowed, and returns early when it is
 * not. The four sensor listeners live in fields, so a start stops and replaces any running
 * listener of the same kind and the matching stop releases it. The debug flag is static and shared
 * by every instance, and both the constructor and setDebugEnable push it into AdvantageColor and
 * Log.
 */
package com.galvovik.advantage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvovik.advantage.PermittedAndSupportedFeatures.PermittedAndSupportedFeature;
import com.galvovik.advantage.controller.listener.AccelerationListener;
import com.galvovik.advantage.controller.listener.CompassListener;
import com.galvovik.advantage.controller.listener.GeoLocationListener;
import com.galvovik.advantage.controller.listener.GyroListener;
import com.galvovik.advantage.controller.resulthandler.AccelerationResultHandler;
import com.galvovik.advantage.controller.resulthandler.CompassResultHandler;
import com.galvovik.advantage.controller.resulthandler.GeoLocationResultHandler;
import com.galvovik.advantage.controller.resulthandler.GyroResultHandler;
import com.galvovik.advantage.objects.CalendarEvent;
import com.galvovik.advantage.objects.Size;
import com.galvovik.advantage.util.AdvantageColor;
import com.galvovik.advantage.util.ENUM;
import com.galvovik.advantage.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private; most members are protected instance methods that need the Context given to the
 * constructor, while the URL, JSON, version and ad-server URL parsing helpers are static.
 */
class Helper {
	public static final String AD_WEBVIEW_TAG = "ADWEBVIEW"; // TAG of AdWebView
	public static final String DEFAULT_BG_TAG = "DEFAULT_BG"; // TAG of default background image
	
	public static final int AD_WEBVIEW_DEFAULT_WIDTH_PX = 320;
	public static final int AD_WEBVIEW_DEFAULT_HEIGHT_PX = 50;
	
	public static final int CONNECTION_TIMEOUT = 5000;
	public static final int CLOSEAREA_TIMER_MS = 3000;
	
	public static final String RESOURCE_MRAID_JS = "mraid.js";
	public static final String RESOURCE_CORE_JS = "advantage-core-android.js";
	public static final String RESOURCE_ADVANTAGE_JS = "advantage-android.js";
	
	public static final String MESSAGE_TASK_CANNOT_BE_PERFORMED = "Task cannot be performed...";
	public static final String MESSAGE_CONTACT_ADDED = "Contact added...";
	
	public static final String NO_PLUGIN_UNIQUE_ID_FOUND = "not_found";
	
	private PermittedAndSupportedFeatures pasfs;
	
	/**
	 * Fed in this order to the format in getVersion, so with the default format they print as
	 * 02.04.05.00.
	 */
	private static final int major_release = 2;
	private static final int minor_release = 4;
	private static final int revision_number = 5;
	private static final int build_number = 0;
	private static final String buildDate = "2014-08-12";
	
	/**
	 * Static, so one setting covers every Helper instance; change it through setDebugEnable so Log
	 * and AdvantageColor are reinitialised with it.
	 */
	private static boolean debugEnable = false;
	
	/**
	 * Used for system services, the package manager, the content resolver, assets and starting
	 * activities; only getConnectionType checks it for null before use.
	 */
	private Context context = null;
	
	/* listener */
	GeoLocationListener geoLocationListener = null;
	/**
	 * With geoLocationListener above, each field holds the running listener of its kind or null
	 * after a stop; the start methods stop the old listener before replacing it, so restarting
	 * with a new frequency does not leave the previous one delivering results.
	 */
	CompassListener compassListener = null;
	AccelerationListener accelerationListener = null;
	GyroListener gyroListener = null;

	/* listener state */
	boolean isGeoLocationEnabled = false;
	boolean isCompassEnabled = false;
	boolean isAccelerationEnabled = false;
	
	/* intialization */
	Helper(Context context) {
		// The features object is built from the same context and is what every permission check in
		// this class consults.
		this.context = context;
		this.pasfs = new PermittedAndSupportedFeatures(this.context);
		
		/* set log debug mode */
		AdvantageColor.init(debugEnable);
		// Reapplies the current static flag, so an instance created after setDebugEnable(true)
		// keeps debug logging on.
		Log.init(debugEnable);
	}
	
	/**
	 * Reinitialises Log and AdvantageColor only when the flag actually changes; passing the
	 * current value does nothing.
	 */
	protected static void setDebugEnable(boolean enable) {
		if(Helper.debugEnable != enable) {
			Helper.debugEnable = enable;
			/* set log debug mode */
			AdvantageColor.init(debugEnable);
			Log.init(debugEnable);	
		}
	}
	
	protected static boolean getDebugEnable() {
		return debugEnable;
	}
	
	/**
	 * Forwards the flag to the features object; the null check turns it into a no-op when that
	 * object is absent.
	 */
	protected void setPermittedAndSupportedFeature(PermittedAndSupportedFeature pasf, boolean b) {
		if(getPermittedAndSupportedFeatures() != null)
			getPermittedAndSupportedFeatures().setPermittedAndSupportedFeature(pasf, b);
	}
	
	protected PermittedAndSupportedFeatures getPermittedAndSupportedFeatures() {
		return pasfs;
	}	
	
	/**
	 * Formats the four release numbers in order; a null or empty format falls back to four
	 * zero-padded two-digit groups, giving 02.04.05.00. If String.format throws, for example on a
	 * format asking for more arguments than the four supplied, the exception is swallowed and
	 * UNKNOWN is returned.
	 */
	protected static String getVersion(String format) {
		String verString = "UNKNOWN";
		try {
			if(TextUtils.isEmpty(format)) {
				format = "%02d.%02d.%02d.%02d";
			}
			
			verString = String.format(format, major_release, minor_release, revision_number, build_number);
		} catch(Exception e) { }
		return verString;
	}
	
	protected String getBuildDate() {
		return buildDate;
	}
		
	/**
	 * Returns an ENUM.ConnectionType name, or the literal WiFi for wireless networks; UNKNOWN
	 * comes back with no context, no active network, or when the lookup throws, including a
	 * SecurityException raised by the platform, which is logged.
	 */
	protected String getConnectionType() {
		String connectionType = ENUM.ConnectionType.UNKNOWN.name();
		if(this.context == null) return connectionType;
			
		ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try{
			// Check for an unknown connection type
			if(cm.getActiveNetworkInfo() == null) {
				return connectionType;
			}
			// The active network's type and subtype are passed on to getConnectionTypeAsString,
			// which makes the mobile generation distinction.
			connectionType = getConnectionTypeAsString(cm.getActiveNetworkInfo().getType(), cm.getActiveNetworkInfo().getSubtype());
		} catch(SecurityException se) {
			Log.e("getConnectionType(): not permitted. SecurityException=" + se);
		} catch(Exception ex) {
			Log.e("getConnectionType(): " + ex.getMessage());
		}
		return connectionType;
	}
	
	/**
	 * Returns the default display's rotation constant, one of the Surface.ROTATION_0 to
	 * ROTATION_270 values.
	 */
	protected int getRotation() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getRotation();
	}
	
	/**
	 * Divides the display size in pixels by the density for DP, or by 1 for PX, and truncates; for
	 * example a 1080-pixel-wide display at density 3.0 gives a width of 360 DP, and at density
	 * 2.625 it gives 411 after truncation.
	 */
	@SuppressLint("NewApi") protected Size getScreenSize(ENUM.SIZE_MEASURES sm) {
		Size screenSize = new Size(0, 0);
		
		/* Adjust Screen Size to DP(device independent pixels)/PX(pixels) device screen. */
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		float density = (sm == ENUM.SIZE_MEASURES.PX) ? 1 : getDensity();
		
		// Display.getSize exists from API level 13; older releases read the same pixel sizes from
		// DisplayMetrics.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		    Point size = new Point(0,0);
		    display.getSize(size);
		    screenSize = new Size((int)(size.x/density), (int)(size.y/density));
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
		    display.getMetrics(metrics);
		    screenSize = new Size((int)(metrics.widthPixels/density), (int)(metrics.heightPixels/density));
		}	
		return screenSize;
	}
	
	/*
	 * @return: maximum size without status/nav bar
	 */
	protected Size getMaxScreenSize(ENUM.SIZE_MEASURES sm, Activity activity) {
		// Subtracts the system bar height, in the same measure, from the full height; for example
		// 1920 px minus a 75 px bar leaves 1845. With a null activity nothing is subtracted and
		// the full screen size is returned.
		Size maxScreenSize = getScreenSize(sm);
		maxScreenSize.height -= getSystemBarHeight(activity, sm);
		return maxScreenSize;
	}
	
	/*
	 * @return: system bar height in the given measures (DP or PX)
	 */
	protected int getSystemBarHeight(Activity activity, ENUM.SIZE_MEASURES sm) {
		// The top edge of the decor view's visible display frame is taken as the bar height and
		// divided by the density, truncated; it reflects whatever frame the window reports at call
		// time, and a null activity yields 0.
		float density = (sm == ENUM.SIZE_MEASURES.PX) ? 1 : getDensity();
		int systemBarHeight = 0;
		if(activity != null) {
			Rect rectangle= new Rect();
			Window window= activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			systemBarHeight = (int)(rectangle.top/density);
		}
		return systemBarHeight;
	}
	
	/**
	 * Falls back to 1, so DP and PX sizes coincide, whenever reading the metrics throws, for
	 * example when the context is null.
	 */
	protected float getDensity() {
		float density = 1;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE); 
			wm.getDefaultDisplay().getMetrics(metrics);
			density = metrics.density;
		} catch(Exception ex) { }
		return density;
	}
	
	/**
	 * Returns null instead of throwing when the text is not a valid JSON object, so callers must
	 * check the result before use.
	 */
	protected static JSONObject parseJSON(String jsonString) {
		JSONObject jsonObject = null;
		try { 
		    jsonObject = new JSONObject(jsonString);
		}catch (JSONException e) {
			Log.e("parseJSON(): JSONException=" + e.getMessage());
		} catch (Exception e) {
			Log.e("parseJSON(): Exception=" + e.getMessage());
		}
		return jsonObject;
	}
	
	protected static String getProtocol(String actionUrl) {
		String protocol = null;
		try {
			protocol = actionUrl.substring(0,actionUrl.indexOf("://"));
		} catch(Exception e) {
			Log.w("getProtocol(): invalid protocol. Exception=" + e.getMessage());
		}
		return protocol;
	}
	
	protected static String getCommand(String actionUrl) {
		String command = null;
		try {
			int endIndex;
			if(actionUrl.indexOf("?") >= 0) endIndex = actionUrl.indexOf("?");
			else endIndex = actionUrl.length();
			
			command = actionUrl.substring(actionUrl.indexOf("://") + 3, endIndex);
		} catch(Exception e) {
			Log.e("getCommand(): invalid command. Exception=" + e.getMessage());
		}
		return command;
	}
	
	/**
	 * Splits the text after the first ? on & and each piece on =, URL-decoding name and value as
	 * UTF-8; ?a=1&b=x%20y gives a mapped to 1 and b to x y. A piece without = maps to an empty
	 * value, a repeated name keeps the last value, text after a second = in a piece is dropped,
	 * and a piece that fails to decode is logged and skipped. Without ? the map is empty.
	 */
	@SuppressWarnings("deprecation") protected static HashMap<String,String> getParameters(String actionUrl) {
		HashMap<String,String> params = new HashMap<String,String>();
		int beginIndex = actionUrl.indexOf("?"); // dec index begin
		if(beginIndex>=0) {
			String[] paramSplit = actionUrl.substring(beginIndex+1, actionUrl.length()).split("&");
			for(int i = 0; i < paramSplit.length; i++) {
				try {
					String[] paramPairSplit = paramSplit[i].split("=");
					// Decoding happens after splitting, so an encoded %26 or %3D ends up inside a
					// name or value instead of separating pairs.
					String paramName = URLDecoder.decode(paramPairSplit[0],"UTF-8");
					String paramValue = "";
					if(paramPairSplit.length>1) {												
						paramValue = URLDecoder.decode(paramPairSplit[1],"UTF-8");
					}
					params.put(paramName, paramValue);
				} catch(Exception e) {
					Log.w("getParameters(): Exception=" + e.getMessage());
				}
			}
			return params;
		} else return params;
	}
	
	/**
	 * When the feature is not permitted this only logs and returns, so the handler hears nothing;
	 * a missing GPS feature, or any exception while building or starting the listener, is reported
	 * through resultHandler.onError instead.
	 */
	protected void startGeoLocation(int frequency, boolean enableHighAccuracy, int timeout, int maximumAge, GeoLocationResultHandler resultHandler) {
		if(!getPermittedAndSupportedFeatures().isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.LOCATION)) {
			Log.w("startGeoLocation(): Action is not permitted (either by user setting or native permission).");
			return;
		}
		try {			
			// Checks for GPS hardware specifically, so a device reporting only other location
			// sources takes the unsupported branch.
			if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
				// The previous listener is stopped before the field is overwritten, because
				// afterwards nothing here could reach it to stop it.
				if(this.geoLocationListener != null) {
					this.geoLocationListener.stop();
				}
				this.geoLocationListener = new GeoLocationListener(context, resultHandler, frequency, enableHighAccuracy, maximumAge);
				this.geoLocationListener.start();
			} else {
				resultHandler.onError("This feature (GPS) is not supported by this device.");
			}
		} catch(Exception e) {
			resultHandler.onError("startGeoLocation(): " + e.getMessage());
		}
	}
	
	/**
	 * Does nothing when no listener is held; clearing the field means the next start creates a
	 * fresh listener.
	 */
	protected void stopGeoLocation() {
		if(this.geoLocationListener != null) {
			this.geoLocationListener.stop();
			this.geoLocationListener = null;
		}
	}
	
	/**
	 * Same flow as startGeoLocation, gated on the COMPASS feature and the compass sensor;
	 * frequency is handed to CompassListener unchanged.
	 */
	protected void startCompass(int frequency, CompassResultHandler resultHandler) {
		if(!getPermittedAndSupportedFeatures().isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.COMPASS)) {
			Log.w("startCompass(): Action is not permitted (either by user setting or native permission).");
			return;
		}
		try {
			if(this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
				if(this.compassListener != null) {
					this.compassListener.stop();
				}
				this.compassListener = new CompassListener(context, resultHandler, frequency);
				this.compassListener.start();
			} else {
				resultHandler.onError("This feature (Compass sensor) is not supported by this device.");
			}
		} catch(Exception e) {
			resultHandler.onError("startCompass(): " + e.getMessage());
		}
	}

	protected void stopCompass() {
		if(this.compassListener != null) {
			this.compassListener.stop();
			this.compassListener = null;
		}
	}
	
	/**
	 * Same flow as startGeoLocation, gated on the ACCELEROMETER feature and the accelerometer
	 * sensor; errors reach the handler through onError.
	 */
	protected void startAcceleration(int frequency, AccelerationResultHandler resultHandler) {
		if(!getPermittedAndSupportedFeatures().isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.ACCELEROMETER)) {
			Log.w("startAcceleration(): Action is not permitted (either by user setting or native permission).");
			return;
		}
		try {
			if(this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
				if(this.accelerationListener != null) {
					this.accelerationListener.stop();
				}
				this.accelerationListener = new AccelerationListener(context, resultHandler, frequency);
				this.accelerationListener.start();
			} else {
				resultHandler.onError("This feature (Accelerometer sensor) is not supported by this device.");
			}
		} catch(Exception e) {
			resultHandler.onError("startAcceleration(): " + e.getMessage());
		}
	}	
	
	protected void stopAcceleration() {
		if(this.accelerationListener != null) {
			this.accelerationListener.stop();
			this.accelerationListener = null;
		}
	}
	
	/**
	 * Same flow as startGeoLocation, gated on the GYROSCOPE feature and the gyroscope sensor;
	 * stopGyro releases the listener it stores.
	 */
	protected void startGyro(int frequency, GyroResultHandler resultHandler) {
		if(!getPermittedAndSupportedFeatures().isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.GYROSCOPE)) {
			Log.w("startGyro(): Action is not permitted (either by user setting or native permission).");
			return;
		}
		try {
			if(this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
				if(this.gyroListener != null) {
					this.gyroListener.stop();
				}
				this.gyroListener = new GyroListener(context, resultHandler, frequency);
				this.gyroListener.start();
			} else {
				resultHandler.onError("This feature (Gyroscope sensor) is not supported by this device.");
			}
		} catch(Exception e) {
			resultHandler.onError("startGyro(): " + e.getMessage());
		}
	}	
	
	protected void stopGyro() {
		if(this.gyroListener != null) {
			this.gyroListener.stop();
			this.gyroListener = null;
		}
	}
	
    
	/**
	 * Add a contact to the native contact list
	 * @param firstname
	 * @param lastname
	 * @param company
	 * @param phone
	 * @param email
	 * @throws SecurityException
	 * @throws Exception
	 */
    protected boolean addContact(String firstname, String lastname, String company, String phone, String email) throws SecurityException, Exception {
    	// Returns false when the feature is not permitted or the batch yields no first result; an
    	// empty phone, or a first result without a URI, throws instead of returning.
    	if(!getPermittedAndSupportedFeatures().isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.CONTACT)) {
			Log.w("addContact(): Action is not permitted (either by user setting or native permission).");
			return false;
		}
    	// Null fields become empty strings so the equals checks and concatenation below cannot
    	// fail; the display name is firstname, a space and lastname, so a contact with only a last
    	// name of Smith gets the display name " Smith".
    	if(firstname == null) firstname = "";
    	if(lastname == null) lastname = "";
    	if(company == null) company = "";
    	if(phone == null) phone = "";
    	if(email == null) email = "";
    	if(phone.equals("")) {
    		throw new Exception("Invalid parameters. Parameter phone is required.");
    	}
    	
        // The raw contact insert is added first, at index 0, so every data row below can take
        // RAW_CONTACT_ID from that operation's result through a back reference when the batch is
        // applied.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        int rawContactInsertIndex = ops.size();
        // Null account type and name make the raw contact not tied to any account.
        ops.add(ContentProviderOperation
        		.newInsert(ContactsContract.RawContacts.CONTENT_URI)
        		.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
        		.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
        		.build()
        	);
        // name
        ops.add(ContentProviderOperation
        		.newInsert(ContactsContract.Data.CONTENT_URI)
           	   	.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
           	   	.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
           	   	.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, firstname + " " + lastname)
           	   	.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastname)
           	   	.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstname)
        		.build()
           	);
        // phone
        if(!phone.equals("")) {
        	// Phone and email rows are stored with the work type; each optional row is only added
        	// when its value is not empty.
        	ops.add(ContentProviderOperation
        		.newInsert(ContactsContract.Data.CONTENT_URI)
        		.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
        		.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
        		.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
        		.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
        		.build()
        	);
        }
        // email
        if(!email.equals("")) {
      	    ops.add(ContentProviderOperation
      	    		.newInsert(ContactsContract.Data.CONTENT_URI)
      	    		.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
      	    		.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
      	    		.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
      	    		.withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
      	    		.build()
      	    	);
        }
        // company
        if(!company.equals("")) {
        	ops.add(ContentProviderOperation
        			.newInsert(ContactsContract.Data.CONTENT_URI)
        			.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
        			.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
        			.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
        			.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
        			.build()
        		);
        }
        // applyBatch runs all operations in one call; its RemoteException or
        // OperationApplicationException propagates through the method's throws Exception clause.
        ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        // Success is judged only by the raw contact insert, whose result must carry the new
        // contact's URI.
        if(results != null && results[0] != null) {
	        Uri newContactUri = results[0].uri;
	        if (newContactUri != null) {
	        	Log.d("addContact(): contact added. URI="+newContactUri);
	        	return true;
	        }
	        else throw new Exception();
        }
        return false;
    }
	

	//method to add Calendar event
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected boolean addCalendarEvent(CalendarEvent calendarEvent) throws SecurityException {
		// Writes nothing to the calendar itself: it builds an ACTION_EDIT intent with the event
		// MIME type, prefilled with whatever fields are present, and returns true once an activity
		// has been started for it.
		if(!getPermittedAndSupportedFeatures().isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.CALENDAR)) {
			Log.w("addCalendarEvent(): Action is not permitted (either by user setting or native permission).");
			return false;
		}
		// Start and end are tried first as date and time and then as date only; a date-only value
		// parses to midnight of that day in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.GERMAN);
		SimpleDateFormat sdfAlternative = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);

		// Gives the English short weekday name, such as Mon, whose first two letters upper-cased
		// form the BYDAY code MO used for weekly recurrence.
		SimpleDateFormat day = new SimpleDateFormat("EEE", Locale.US);

		Date startDate = null;
		Date endDate = null;

		// An empty or unparsable start leaves startDate null, so no beginTime extra is added and
		// the weekly rule below has no weekday.
		if (calendarEvent.startdate != null && !calendarEvent.startdate.equals("")) {
			try {
				startDate = sdf.parse(calendarEvent.startdate);
			} catch (ParseException e) { // fallback parser: yyyy-MM-dd
				try {
					startDate = sdfAlternative.parse(calendarEvent.startdate);
				} catch (ParseException ee) {
					Log.w("addCalendarEvent(): cannot parse startDate");
					startDate = null;
				}
			} catch(Exception ex) {
				Log.e("addCalendarEvent(): " + ex.getMessage());
			}
		}

		if (calendarEvent.enddate != null && !calendarEvent.enddate.equals("")) {
			try {
				endDate = sdf.parse(calendarEvent.enddate);
			} catch (ParseException e) { // fallback parser: yyyy-MM-dd
				try {
					endDate = sdfAlternative.parse(calendarEvent.enddate);
				} catch (ParseException ee) {
					Log.w("addCalendarEvent(): cannot parse endDate");
				}
			} catch(Exception ex) {
				Log.e("addCalendarEvent(): " + ex.getMessage());
			}
		}

		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (calendarEvent.title != null && !calendarEvent.title.equals(""))
			intent.putExtra(Events.TITLE, calendarEvent.title);

		if (calendarEvent.description != null && !calendarEvent.description.equals(""))
			intent.putExtra(Events.DESCRIPTION, calendarEvent.description);

		if (startDate != null)
			intent.putExtra("beginTime", startDate.getTime());

		// Without a parsed end date the event is flagged all-day; begin and end times are passed
		// as milliseconds since the epoch.
		if (endDate != null) {
			intent.putExtra("endTime", endDate.getTime());
		} else {
			intent.putExtra("allDay", true);
		}

		if (calendarEvent.location != null && !calendarEvent.location.equals(""))
			intent.putExtra(Events.EVENT_LOCATION, calendarEvent.location);

		// Maps occurrence keywords to iCalendar recurrence rules; onetime and any unknown keyword
		// leave the rule empty, and an empty rule is not added to the intent.
		if (calendarEvent.occurrence != null && !calendarEvent.occurrence.equals(""))
		{
			String rrule = "";
			if (calendarEvent.occurrence.equals("onetime")) {
				rrule = "";
			} else if (calendarEvent.occurrence.equals("everyday")) {
				rrule = "FREQ=DAILY";
			} else if (calendarEvent.occurrence.equals("everyweek")) {
				String weekday = "";
				try {
					// With startDate null, format throws; the exception is logged, weekday stays
					// empty and no weekly rule is set.
					weekday = day.format(startDate).toUpperCase(Locale.getDefault()).substring(0, 2);
				} catch(Exception ex) {
					Log.w("addCalendarEvent(): " + ex.getMessage());
				}
				if (weekday != null && !weekday.equals("")) {
					rrule = "FREQ=WEEKLY;BYDAY="+weekday;
				}
			} else if (calendarEvent.occurrence.equals("everymonth")) {
				rrule = "FREQ=MONTHLY";
			} else if (calendarEvent.occurrence.equals("everyyear")) {
				rrule = "FREQ=YEARLY";
			} else if (calendarEvent.occurrence.equals("weekdays")) {
				rrule = "FREQ=WEEKLY;WKST=MO;BYDAY=MO,TU,WE,TH,FR;";
			} else if (calendarEvent.occurrence.equals("weekdaysplus")) {
				rrule = "FREQ=WEEKLY;WKST=MO;BYDAY=MO,TU,WE,TH,FR,SA;";
			} else if (calendarEvent.occurrence.equals("weekend")) {
				rrule = "FREQ=WEEKLY;WKST=MO;BYDAY=SA,SU;";
			}
			Log.l("RRULE="+rrule);
			if (!rrule.equals("")) {
				intent.putExtra("rrule", rrule);
			}
		}

		// Any failure to start the activity, such as no app handling the intent, shows a toast and
		// returns false.
		try {
			context.startActivity(intent);
			return true;
		} catch(Exception ex) {
			Toast.makeText(context, MESSAGE_TASK_CANNOT_BE_PERFORMED, Toast.LENGTH_LONG).show();
			Log.e("addCalendarEvent(): cannot be performed. Exception=" + ex.getMessage());
			return false;
		}
	}

	/**
	 * Both coordinates start at 0 and a parse failure leaves the failing one at 0; for example an
	 * unparsable longitude with latitude 48.1 still ends in the invalid-parameter branch.
	 */
	protected void openGoogleMaps(String latString, String lngString) {
		double lat = 0, lng = 0;
		try {
			lat = Double.parseDouble(latString);
			lng = Double.parseDouble(lngString);
		} catch(Exception ex) {
			Log.w("openGoogleMaps(String lat, String lng): Exception occurred while parsing lat and/or lng. Exception=" + ex.getMessage());
		}
		
		// A coordinate equal to 0 takes the invalid branch; range checks follow, so latitude 95
		// logs an error and returns without starting anything.
		if(lat!=0 && lng!=0) {
			if(lat < -90 || lat > 90) {
				Log.e("openGoogleMaps(String lat, String lng): latitude value out of range of -90 > lng < 90.");
				return;
			}
			if(lng < -180 || lng > 180) {
				Log.e("openGoogleMaps(String lat, String lng): longitude value out of range of -180 > lng < 180.");
				return;
			}
			// The URI is built from the parsed doubles, for example geo:48.1,11.5 for latitude
			// 48.1 and longitude 11.5.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch(Exception ex) {
				Toast.makeText(context, MESSAGE_TASK_CANNOT_BE_PERFORMED, Toast.LENGTH_LONG).show();
				Log.e("openGoogleMaps(String lat, String lng): cannot be performed. Exception=" + ex.getMessage());
			}
		} else {
			Log.e("openGoogleMaps(String lat, String lng): invalid parameter(s).");
		}
	}
	
	protected void openGoogleMaps(String address) {
		if(address != null && !address.equals("")) {
			// The address is appended to a geo:0,0?q= query as given, leaving the search to
			// whatever app handles the geo URI.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + address));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch(Exception ex) {
				Toast.makeText(context, MESSAGE_TASK_CANNOT_BE_PERFORMED, Toast.LENGTH_LONG).show();
				Log.e("openGoogleMaps(String address): cannot be performed. Exception=" + ex.getMessage());
			}
		} else {
			Log.e("openGoogleMaps(String address): invalid parameter(s).");
		}
	}
	
	/**
	 * Opens a message composer with number and text prefilled through the address and sms_body
	 * extras; a refused permission or a null argument only logs and returns.
	 */
	protected void sendSms(String phone, String text) throws SecurityException {
		if(!getPermittedAndSupportedFeatures().isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.SMS)) {
			Log.w("sendSms(): Action is not permitted (either by user setting or native permission).");
			return;
		}
		
		if(phone == null || text == null) {
			Log.e("sendSms(): invalid parameter(s).");
			return;
		}
		
		// The messaging MIME type together with ACTION_VIEW selects the composer;
		// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("address", phone); 
		intent.putExtra("sms_body", text);
		intent.setType("vnd.android-dir/mms-sms");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch(Exception ex) {
			Toast.makeText(context, MESSAGE_TASK_CANNOT_BE_PERFORMED, Toast.LENGTH_LONG).show();
			Log.e("sendSms(): cannot be performed. Exception=" + ex.getMessage());
		}
	}

	/**
	 * Returns true as soon as the download thread has been started, so the result only says the
	 * action was permitted; download and write failures are logged inside the thread. synchronized
	 * covers only the setup and thread start, not the download.
	 */
	protected synchronized boolean storePicture(final String uri) {
		if(!getPermittedAndSupportedFeatures().isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.STORE_PICTURE)) {
			Log.w("storePicture(): Action is not permitted (either by user setting or native permission).");
			return false;
		}
		// process the action in thread because it requires internet access
		Thread storePictureThread = new Thread() {
			public void run() {
				try {
					// The network read runs on this worker thread because downloadData performs a
					// blocking request; a response without a body gives null, and storeFile then
					// throws, which the catch below logs.
					InputStream inputStream = downloadData(uri);
					File storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					storePath.mkdirs();
					// The file is named after the current time in milliseconds and saved with a
					// .jpg extension regardless of the downloaded content.
					File outputFile = new File(storePath, "picture-" + System.currentTimeMillis() + ".jpg");
					if(outputFile != null) {
						storeFile(inputStream, outputFile);
						// add to media library
						MediaScannerConnection.scanFile(context,
                                new String[]{outputFile.toString()}, null,
				                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
				                    public void onScanCompleted(String path, Uri uri) {
                                        Log.l("storePicture(): storing picture completed.");
				                    }
						});
					}	
				} catch(Exception e) {
					Log.w("storePicture(): Exception=" + e.getMessage());
				}
			}
		};
        storePictureThread.setName("storePicture");
		storePictureThread.start();
		return true;
	}
	
	/* return a callback and set result */
	protected String createCallbackOnSuccess(String callback, String nativeCallbackName, String result) {
		callback = callback.replace("%@", getJsonFormattedResultOnSuccess(nativeCallbackName, result));
		return callback;
	}
	
	/* return a callback and set error information */
	protected String createCallbackOnError(String callback, String nativeCallbackName, String errorcode, String errormsg) {
		callback = callback.replace("%@", getJsonFormattedResultOnError(nativeCallbackName, errorcode, errormsg));
		return callback;
	}
	
	/**
	 * result and nativeCallbackName are pasted in by plain concatenation, so result must already
	 * be JSON text, such as {} or a quoted string, and the name must hold no quote or backslash
	 * for the object to stay valid.
	 */
	private String getJsonFormattedResultOnSuccess(String nativeCallbackName, String result) {
		String resulttosend = "";
		resulttosend += "{";
		resulttosend += "\"status\":\"success\",";
		resulttosend += "\"nativeCallbackName\":" + "\"" + nativeCallbackName + "\",";
		resulttosend += "\"timestamp\":" + System.currentTimeMillis() + ",";
		resulttosend += "\"result\":" + result;
		resulttosend += "}";
		return resulttosend;
	}	
	
	/**
	 * Every string goes through JSONObject.quote, which escapes quotes and control characters and
	 * turns a null into an empty quoted string.
	 */
	private String getJsonFormattedResultOnError(String nativeCallbackName, String errorcode, String errormsg) {
		String resulttosend = "";
		resulttosend += "{";
		resulttosend += "\"status\":\"error\",";
		resulttosend += "\"nativeCallbackName\":" + JSONObject.quote(nativeCallbackName) + ",";
		resulttosend += "\"timestamp\":" + System.currentTimeMillis() + ",";
		resulttosend += "\"errorcode\":" + JSONObject.quote(errorcode) + ",";
		// String.valueOf turns a null message into the text null before quoting, unlike the other
		// fields.
		resulttosend += "\"errormsg\":" + JSONObject.quote(String.valueOf(errormsg));
		resulttosend += "}";
		return resulttosend;
	}
	
	/**
	 * Copies the top-level members of a JSON object into strings through getString, so numbers and
	 * nested objects arrive in their text form; any parse failure is swallowed and the map comes
	 * back empty or as filled so far.
	 */
	protected HashMap<String,String> convertToOptionsList(String options) throws JSONException {
		HashMap<String,String> optionsList = new HashMap<String,String>();
		try {
		JSONObject jso = new JSONObject(options);
		
		Iterator<?> keys = jso.keys();
		
		while(keys.hasNext() ){
			String key = (String)keys.next();
			optionsList.put(key, jso.getString(key));
		}
		} catch(JSONException ex) {
		} catch(Exception ex) {
		}
		return optionsList;
	}
	
	/**
	 * Mobile subtypes map to CELL_2G for GPRS and EDGE, CELL_3G for UMTS and HSDPA, CELL_4G for
	 * LTE, and plain CELL for every other subtype, including unknown ones; Wi-Fi gives the literal
	 * WiFi, ethernet gives ETHERNET and any other type UNKNOWN.
	 */
	@SuppressLint("InlinedApi") private String getConnectionTypeAsString(int type, int subType) {
		String connectionType = "";
		if(type == ConnectivityManager.TYPE_MOBILE ) {
			switch(subType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:  // ~ 100 kbps 
                  connectionType = ENUM.ConnectionType.CELL_2G.name();
                  break;
			case TelephonyManager.NETWORK_TYPE_EDGE:  // ~ 50-100 kbps 
                  connectionType = ENUM.ConnectionType.CELL_2G.name(); 
                  break;
			case TelephonyManager.NETWORK_TYPE_UMTS:  // ~ 400-7000 kbps
                  connectionType = ENUM.ConnectionType.CELL_3G.name();
                  break;
			case TelephonyManager.NETWORK_TYPE_CDMA:  // ~ 14-64 kbps
                  connectionType = ENUM.ConnectionType.CELL.name();
                  break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:  // ~ 400-1000 kbps
                  connectionType = ENUM.ConnectionType.CELL.name();
                  break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:  // ~ 600-1400 kbps 
                  connectionType = ENUM.ConnectionType.CELL.name();
                  break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:  // ~ 50-100kbps
                  connectionType = ENUM.ConnectionType.CELL.name(); 
                  break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:  // ~ 2-14 Mbps 
                  connectionType = ENUM.ConnectionType.CELL_3G.name();
                  break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:  // ~ 1-23 Mbps
                  connectionType = ENUM.ConnectionType.CELL.name();
                  break;
			case TelephonyManager.NETWORK_TYPE_HSPA:  // ~ 700-1700 kbps 
                  connectionType = ENUM.ConnectionType.CELL.name();
                  break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
                  connectionType = ENUM.ConnectionType.CELL.name();
                  break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
                  connectionType = ENUM.ConnectionType.CELL.name();
                  break;
			case TelephonyManager.NETWORK_TYPE_LTE:
                  connectionType = ENUM.ConnectionType.CELL_4G.name();
                  break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
                  connectionType = ENUM.ConnectionType.CELL.name();
                  break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
                  connectionType = ENUM.ConnectionType.CELL.name();
                  break;
			default:
                  connectionType = ENUM.ConnectionType.CELL.name();
                  break;
			}
		} else if(type == ConnectivityManager.TYPE_WIFI) {
			connectionType = "WiFi";
		} else if(type == ConnectivityManager.TYPE_ETHERNET) {
			connectionType = ENUM.ConnectionType.ETHERNET.name();
		} else {
			connectionType = ENUM.ConnectionType.UNKNOWN.name();
		}
		return connectionType;
	}
	
	/**
	 * Same splitting as getParameters but without looking for ? and without URL-decoding; a=1&b
	 * gives a mapped to 1 and b to an empty value, and a repeated key keeps its last value.
	 */
	protected HashMap<String,String> getHashMapFromPropertiesString(String properties) {// <key>=<value>&<key>=<value>
		HashMap<String,String> params = new HashMap<String,String>();
		String[] pairStrings = properties.split("&");
		for(int i = 0; i < pairStrings.length; i++) {
			String[] pair = pairStrings[i].split("=");
			String key = pair[0];
			String value = "";
			if(pair.length>1) {
				value = pair[1];
			} 
			params.put(key, value);
		}
		return params;
	}
	
	/**
	 * Sizes the buffer from available() and fills it with a single read, then decodes with the
	 * platform default charset; it relies on the asset stream reporting its full length and
	 * delivering it in that one read.
	 */
	protected String getStringfromAssetFile(String filename) throws IOException {
		InputStream input = context.getAssets().open(filename);
		int size = input.available();
		byte[] buffer = new byte[size];
		input.read(buffer);
		input.close();
		return new String(buffer);
	}
	
	/**
	 * Performs a blocking GET with a new client on every call, so it is called from a worker
	 * thread; it returns the open body stream, which the caller closes, or null when the response
	 * carries no entity.
	 */
	protected InputStream downloadData(String url) throws IllegalStateException, IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity responseEntity = response.getEntity();
		return (responseEntity!=null) ? responseEntity.getContent() : null;
	}
	
	/**
	 * Returns null on any failure. The whole download is turned into text with the platform's
	 * default charset; the stream is closed also when a read fails.
	 */
	protected String downloadDataAsString(String url) {
		String dataAsString = null;
		InputStream inputStream = null;
		try {
			// A null stream from downloadData makes the read below throw, which the generic catch
			// logs before null is returned.
			inputStream = this.downloadData(url);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4 KB chunks until read returns -1, so the whole body is held in memory
			// before conversion.
			for (int n; (n = inputStream.read(buffer)) != -1;) {
		        out.write(buffer, 0, n);
		    }
			dataAsString = out.toString();
		} catch(IOException ie) {
			Log.e("downloadDataAsString(): IOException=" + ie.getMessage());
		}  catch (Exception e) {
			Log.e("downloadDataAsString(): Exception=" + e.getMessage());
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) { }
		}
		return dataAsString;
	}
	
	/**
	 * Both streams are closed here, also when a read or write fails, so the caller hands over the
	 * input stream. A null input throws IOException, which is what downloadData's null for a
	 * missing body leads to. Returns the written file's absolute path.
	 */
	protected String storeFile(InputStream in, File writeFile) throws IllegalStateException, IOException {
		int numread;
		byte[] buff = new byte[1024];
		FileOutputStream out = null;
		if(in != null) {
			try {
				out = new FileOutputStream(writeFile);
				// The loop ends on a read of 0 as well as on -1.
				while ((numread = in.read(buff)) > 0) {
					out.write(buff, 0, numread);
				}
			} finally {
				in.close();
				if(out != null) {
					out.flush();
					out.close();	
				}
			}
		} else {
			throw new IOException("storeFile(): throw new IOException().");
		}
		return writeFile.getAbsolutePath();
	}
	
	/**
	 * Places the close area by left and top margins inside a RelativeLayout, from the ad view's
	 * current left and top and its layout-param width and height; a 320x50 view at (0,0) with a
	 * 50x50 close area at BOTTOM_RIGHT gives margins (270,0). The close area's own size comes from
	 * getWidth and getHeight, so it counts as 0 by 0 until it has been laid out.
	 */
	protected void setCustomCloseButtonAtPosition(AdWebView adWebView, LinearLayout closeArea, ENUM.RESIZE_CUSTOM_CLOSE_POSITION customClosePosition) {
		Point currentContainerPoint = new Point(0,0);
		currentContainerPoint.x = adWebView.getLeft();
		currentContainerPoint.y = adWebView.getTop();
		int currentContainer_width = adWebView.getLayoutParams().width;
		int currentContainer_height = adWebView.getLayoutParams().height;
		
		Point closeAreaPosition = new Point(0,0);
		closeAreaPosition.x = closeArea.getLeft();
		closeAreaPosition.y = closeArea.getTop();
		
		int closeArea_width = closeArea.getWidth();
		int closeArea_height = closeArea.getHeight();
		
		switch(customClosePosition) {
			case TOP_LEFT:
				closeAreaPosition = new Point(currentContainerPoint.x, currentContainerPoint.y); 
				break;
			case TOP_CENTER:
				closeAreaPosition = new Point(currentContainerPoint.x + currentContainer_width/2 - closeArea_width/2,
                        currentContainerPoint.y);
				break;
			case CENTER:
				closeAreaPosition = new Point(currentContainerPoint.x + currentContainer_width/2 - closeArea_width/2,
                        currentContainerPoint.y + currentContainer_height/2 - closeArea_height/2);
				break;
			case BOTTOM_LEFT:
				closeAreaPosition = new Point(currentContainerPoint.x,
                        currentContainerPoint.y + currentContainer_height - closeArea_height);
				break;
			case BOTTOM_RIGHT:
				closeAreaPosition = new Point(currentContainerPoint.x + currentContainer_width - closeArea_width,
                        currentContainerPoint.y + currentContainer_height - closeArea_height);
				break;
			case BOTTOM_CENTER:
			    closeAreaPosition = new Point(currentContainerPoint.x + currentContainer_width/2 - closeArea_width/2,
                        currentContainerPoint.y + currentContainer_height - closeArea_height);
				break;
			// The default branch covers TOP_RIGHT and any value not listed above.
			default: // TOP_RIGHT
			    closeAreaPosition = new Point(currentContainerPoint.x + currentContainer_width - closeArea_width,
                        currentContainerPoint.y);
				break;					
		}
		
		// Wrapping MarginLayoutParams carries the close area's width and height into fresh
		// RelativeLayout params, replacing any rules or margins it had before.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(closeArea_width, closeArea_height));
		lp.setMargins(closeAreaPosition.x, closeAreaPosition.y, 0, 0);
		closeArea.setLayoutParams(lp);
		
		Log.l("setCustomCloseButtonAtPosition(): set closeAreaPosition to " + closeAreaPosition.x + "," + closeAreaPosition.y);
	}
	
	/**
	 * Fills the placeholders in the template: %1% applicationId, %2% siteId, %4% format, %3%
	 * Math.abs of a random int and %5% the current time in milliseconds; for example
	 * app/%1%/%2%?r=%3% with ids a and s gives app/a/s?r= followed by that number. Null ids and
	 * format become empty strings, and a null url returns an empty string.
	 */
	protected static String parseAdServerUrl(String url, String applicationId, String siteId, String format) {
		String parsedURL = "";
		if(url == null) return parsedURL;
		parsedURL = url;
		try {
			String randomNumber = String.valueOf(Math.abs(new Random().nextInt()));
			String current_time_millis = String.valueOf(System.currentTimeMillis());
			applicationId = (applicationId == null) ? "" : applicationId;
			siteId = (siteId == null) ? "" : siteId;
			format = (format == null) ? "" : format;

			// Ids and format are substituted first, so a placeholder text such as %3% inside one
			// of them is replaced by the later steps as well.
			parsedURL = parsedURL.replace("%1%", applicationId);
			parsedURL = parsedURL.replace("%2%", siteId);
			parsedURL = parsedURL.replace("%4%", format);
			parsedURL = parsedURL.replace("%3%", randomNumber); // random
			parsedURL = parsedURL.replace("%5%", current_time_millis); // current_time_millis
		} catch(Exception ex) {
			Log.e("parseAdServerUrl(): " + ex.getMessage());
		}
		
		return parsedURL;
	}
}
