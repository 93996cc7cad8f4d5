/*
 * Defines the built-in plugin for the "advantage" protocol. It passes its id, JS interface name,
 * protocol name and bootstrap script to Plugin, then attaches its JS bridge and its function
 * handler, each given this plugin. The constants make up the shared vocabulary of command names,
 * argument keys and literal values. AdvantagePluginJSBridge uses them as keys when it builds
 * argument maps for handleCommand.
 */
package com.galvovik.advantage;

import com.galvovik.advantage.plugin.Plugin;

class AdvantagePlugin extends Plugin {
	private static final String PROTOCOL_NAME = "advantage";
	private static final String JSI_NAME = "AdvantagePlugin";
	private static final String UNIQUE_ID = "new Advantage";

	/**
	 * The script creates ADvantageObjectSDK only when a global Advantage constructor exists.
	 * ADvantage_fireEvent prefers _ADvantage.fireEvent when that is present and otherwise falls
	 * back to the SDK object. Any error is swallowed, so pages without the ad script are
	 * unaffected.
	 */
	protected static final String ADVANTAGE_JS = "var ADvantageObjectSDK;if(typeof(Advantage)==='function'){ADvantageObjectSDK=new Advantage()}function ADvantage_fireEvent(evtStatus){try{if(typeof(_ADvantage)=='object'&&typeof(_ADvantage.fireEvent)=='function'){_ADvantage.fireEvent(evtStatus,'SDK')}else if(typeof(Advantage)==='function'){ADvantageObjectSDK.fireEvent(evtStatus,'SDK')}}catch(e){}}";

	/**
	 * The %s receives an event status; for example, VIEWABLE yields
	 * ADvantage_fireEvent('visible').
	 */
	static final String JS_FIRE_EVENT = "ADvantage_fireEvent('%s')";

	/**
	 * Boolean and visibility values are exchanged as strings; note that VIEWABLE is "visible", not
	 * "viewable".
	 */
	static final String FALSE = "false";
	static final String TRUE = "true";
	static final String VIEWABLE = "visible";
	static final String NOT_VIEWABLE = "invisible";
	static final String ONETIME = "onetime";

	/**
	 * Repetition keywords; the trailing comments give the days each weekday group covers.
	 */
	static final String EVERYYEAR = "everyyear";
	static final String EVERYMONTH = "everymonth";
	static final String EVERYWEEK = "everyweek";
	static final String EVERYDAY = "everyday";
	static final String WEEKEND = "weekend"; // Sunday, Saturday
	static final String WEEKDAYS = "weekdays"; // Monday to Friday
	static final String WEEKDAYSPLUS = "weekdaysplus"; // Monday To Saturday

	// JavaScript callback parameters
	static final String JS_OPTIONS = "options";
	/**
	 * Keys under which the bridge stores the names of the JavaScript callbacks.
	 */
	static final String JS_ONERROR = "onError";
	static final String JS_ONSUCCESS = "onSuccess";

	// adopensafari/browser
	static final String OPEN_BROWSER = "adopenbrowser";
	/**
	 * Alias command; the bridge forwards adopensafari to adopenbrowser.
	 */
	static final String OPEN_BROWSER_SAFARI = "adopensafari";
	static final String OPEN_BROWSER_URL = "url";

	// admaps
	static final String OPEN_MAPS = "admaps";
	/**
	 * The bridge's admaps sends latitude/longitude or an address straight to the toolbox, without
	 * these keys.
	 */
	static final String OPEN_MAPS_LAT = "lat";
	static final String OPEN_MAPS_LNG = "lng";
	static final String OPEN_MAPS_ADDRESS = "address";

	// adaddcontact
	static final String ADD_CONTACT = "adaddcontact";
	static final String ADD_CONTACT_FIRSTNAME = "firstname";
	static final String ADD_CONTACT_LASTNAME = "lastname";
	static final String ADD_CONTACT_COMPANY = "company";
	static final String ADD_CONTACT_PHONE = "phone";
	static final String ADD_CONTACT_EMAIL = "email";
	/**
	 * Several commands share the key "url"; this causes no clash, because each argument map
	 * belongs to a single command.
	 */
	static final String ADD_CONTACT_URL = "url";

	// adsms
	static final String SEND_SMS = "adsms";
	static final String SEND_SMS_PHONE = "phone";
	static final String SEND_SMS_TEXT = "text";

	// getConnection
	static final String GET_CONNECTION = "getConnection";

	// adaddcalendar
	static final String ADD_CALENDAR = "adaddcalendar";
	static final String ADD_CALENDAR_TITLE = "title";
	static final String ADD_CALENDAR_DATE = "date";
	/**
	 * The key is spelled "occurence", and callers must match that spelling exactly.
	 */
	static final String ADD_CALENDAR_OCCURRENCE = "occurence";
	static final String ADD_CALENDAR_ENDDATE = "enddate";
	static final String ADD_CALENDAR_REMINDER = "reminder";
	static final String ADD_CALENDAR_LOCATION = "location";
	static final String ADD_CALENDAR_TIMEZONE = "timezone";

	// adopen
	static final String OPEN = "adopen";
	static final String OPEN_URL = "url";
	static final String OPEN_WIDTH = "width";
	static final String OPEN_HEIGHT = "height";
	static final String USE_CUSTOME_CLOSE = "usecustomclose";
	static final String RESET_TO_DEFAULT = "reset2Default";

	// adclose
	static final String CLOSE = "adclose";

	// adresize
	static final String RESIZE = "adresize";

	// adstorepicture
	static final String STORE_PICTURE = "adstorepicture";
	static final String STORE_PICTURE_URL = "url";

	// adopenvideo
	static final String PLAY_VIDEO = "adopenvideo";
	/**
	 * Video commands use the key "videourl", not "url".
	 */
	static final String PLAY_VIDEO_URL = "videourl";

	/**
	 * Sensor commands come in get/stop pairs; a get call carries callbacks and options, a stop
	 * call carries none.
	 */
	static final String GET_ACCE = "getAcceleration";
	static final String STOP_ACCE = "stopAcceleration";
	static final String GET_GYRO = "getGyroscope";
	static final String STOP_GYRO = "stopGyroscope";
	static final String GET_COMPASS = "getCompass";
	static final String STOP_COMPASS = "stopCompass";
	static final String GET_GEOLOCATION = "getGeoLocation";
	static final String STOP_GEOLOCATION = "stopGeoLocation";
	static final String GET_VERSION = "getVersion";
	static final String GET_ROTATION = "getRotation";
	static final String GET_WEBVIEWDIMENSION = "getWebviewDimension";
	static final String GET_SUPPORTEDFEATURES = "getSupportedFeatures";
	static final String GET_MAXWEBVIEWDIMENSION = "getMaxWebviewDimension";

	/**
	 * A JavaScript undefined that arrives as the literal string "undefined"; admaps treats it like
	 * an empty longitude.
	 */
	static final String UNDEFINED = "undefined";

	AdvantagePlugin() {
		// Plugin is built first, so the bridge and function objects created below receive a fully
		// constructed plugin.
		super(UNIQUE_ID, JSI_NAME, PROTOCOL_NAME, ADVANTAGE_JS );

		// set the jsBridge and plugin public functions
		this.setJSBridge(new AdvantagePluginJSBridge(this));

		this.setPluginFunctions(new AdvantagePluginFunctions(this));
	}
}
