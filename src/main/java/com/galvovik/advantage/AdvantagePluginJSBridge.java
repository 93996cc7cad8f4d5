/*
 * Exposes methods that page JavaScript can call through the plugin's JavaScript interface. Most
 * methods pack their arguments into a String map keyed by AdvantagePlugin constants and pass a
 * command name to handleCommand, which hands both to the parent plugin's functions object. admaps
 * instead calls the parent plugin's toolbox directly. adopensafari and adgooglemaps are aliases
 * for other methods. The sensor get methods send success and error callback names plus options,
 * and the matching stop methods pass a null map.
 */
package com.galvovik.advantage;

import android.webkit.JavascriptInterface;

import com.galvovik.advantage.plugin.Plugin;
import com.galvovik.advantage.plugin.PluginJSBridge;
import com.galvovik.advantage.util.Log;

import java.util.HashMap;

class AdvantagePluginJSBridge extends PluginJSBridge {
	AdvantagePluginJSBridge(final Plugin ctr) {
		// parentPlugin comes from PluginJSBridge and must be set before any command is forwarded.
		parentPlugin = ctr;
	}

	/**
	 * sharedHandle is the command name, for example AdvantagePlugin.OPEN.
	 */
	protected void handleCommand(final String sharedHandle, final HashMap<String, String> arguments) {
		parentPlugin.getPluginFunctions().handleCommand(sharedHandle, arguments);
	}

	//############################ AD_LANDING_PAGE #############################

	@JavascriptInterface
	public void adopen(final String content) {
		// The single-argument form stores only the URL, with no width or height keys.
		HashMap<String, String> arguments = new HashMap<String, String>();
		arguments.put(AdvantagePlugin.OPEN_URL, content);

		handleCommand(AdvantagePlugin.OPEN, arguments);
	}

	@JavascriptInterface
	public void adopen(final String content, final int width, final int height) {
		HashMap<String, String> arguments = new HashMap<String, String>();
		arguments.put(AdvantagePlugin.OPEN_URL, content);
		// The map holds only strings, so the sizes are converted; for example, width 320 is stored
		// as "320".
		arguments.put(AdvantagePlugin.OPEN_WIDTH, String.valueOf(width));
		arguments.put(AdvantagePlugin.OPEN_HEIGHT, String.valueOf(height));

		handleCommand(AdvantagePlugin.OPEN, arguments);
	}

	//############################ AD_CLOSE #############################

	@JavascriptInterface
	public void adclose() {
		// An empty map is sent, not null as the stop commands send.
		HashMap<String, String> arguments = new HashMap<String, String>();

		handleCommand(AdvantagePlugin.CLOSE, arguments);
	}

	//############################ AD_BROWSER #############################

	@JavascriptInterface
	public void adopensafari(final String address) {
		// Alias; behaves exactly like adopenbrowser.
		adopenbrowser(address);
	}

	@JavascriptInterface
	public void adopenbrowser(final String address) {
		HashMap<String, String> arguments = new HashMap<String, String>();
		arguments.put(AdvantagePlugin.OPEN_BROWSER_URL, address);

		handleCommand(AdvantagePlugin.OPEN_BROWSER, arguments);
	}

	//############################ AD_CONTACT #############################

	@JavascriptInterface
	public void adaddcontact(final String i_firstname, final String i_lastname, final String i_company, final String i_phone, final String i_email) {
		// Arguments that arrive null from JavaScript are stored as null values, which HashMap
		// allows.
		HashMap<String, String> arguments = new HashMap<String, String>();
		arguments.put(AdvantagePlugin.ADD_CONTACT_FIRSTNAME, i_firstname);
		arguments.put(AdvantagePlugin.ADD_CONTACT_LASTNAME, i_lastname);
		arguments.put(AdvantagePlugin.ADD_CONTACT_COMPANY, i_company);
		arguments.put(AdvantagePlugin.ADD_CONTACT_PHONE, i_phone);
		arguments.put(AdvantagePlugin.ADD_CONTACT_EMAIL, i_email);

		handleCommand(AdvantagePlugin.ADD_CONTACT, arguments);
	}

	//############################ AD_CALENDAR #############################

	@JavascriptInterface
	public void adaddcalendar(final String i_title, final String i_date, final String i_occurence, final String i_enddate, final String i_reminder, final String i_location, final String i_timezone) {
		// The seven positional arguments map to keys in this fixed order, so the JavaScript caller
		// must pass them in the same order.
		HashMap<String, String> arguments = new HashMap<String, String>();
		arguments.put(AdvantagePlugin.ADD_CALENDAR_TITLE, i_title);
		arguments.put(AdvantagePlugin.ADD_CALENDAR_DATE, i_date);
		arguments.put(AdvantagePlugin.ADD_CALENDAR_OCCURRENCE, i_occurence);
		arguments.put(AdvantagePlugin.ADD_CALENDAR_ENDDATE, i_enddate);
		arguments.put(AdvantagePlugin.ADD_CALENDAR_REMINDER, i_reminder);
		arguments.put(AdvantagePlugin.ADD_CALENDAR_LOCATION, i_location);
		arguments.put(AdvantagePlugin.ADD_CALENDAR_TIMEZONE, i_timezone);

		handleCommand(AdvantagePlugin.ADD_CALENDAR, arguments);
	}

	//############################ AD_MAPS #############################

	@JavascriptInterface
	public void adgooglemaps(final String latOrAddress, final String lng) {
		// Alias that logs and then delegates to admaps.
		Log.l("adgooglemaps(): calling admaps(String arg0, String arg1)");
		admaps(latOrAddress, lng);
	}

	@JavascriptInterface
	public void admaps(final String latOrAddress, final String lng) {
		String lat = null, address = null;

		// The longitude decides the mode. admaps("48.2", "16.3") is treated as coordinates.
		// admaps("some address", "undefined") or admaps("some address", "") uses the first
		// argument as an address and ignores the second.
		if (lng != null && !lng.equals("") && !lng.equals(AdvantagePlugin.UNDEFINED)) {
			lat = latOrAddress;
			parentPlugin.getToolBox().admaps(lat, lng);
			Log.l("admaps(): lat=" + lat + ", lng=" + lng);
		} else {
			address = latOrAddress;
			parentPlugin.getToolBox().admaps(address);
			Log.l("admaps(): address=" + address);
		}
	}

	//############################ AD_SMS #############################

	@JavascriptInterface
	public void adsms(final String phone, final String text) {
		// Phone number and message text are forwarded as given.
		HashMap<String, String> arguments = new HashMap<String, String>();
		arguments.put(AdvantagePlugin.SEND_SMS_PHONE, phone);
		arguments.put(AdvantagePlugin.SEND_SMS_TEXT, text);

		handleCommand(AdvantagePlugin.SEND_SMS, arguments);
	}

	//############################ AD_SENSORS #############################

	@JavascriptInterface
	public void JSBridge_getVersion(final String successCallback) {
		HashMap<String, String> arguments = new HashMap<String, String>();
		// Getter commands carry only the success callback name.
		arguments.put(AdvantagePlugin.JS_ONSUCCESS, successCallback);

		handleCommand(AdvantagePlugin.GET_VERSION, arguments);
	}

	@JavascriptInterface
	public void JSBridge_getConnection(final String successCallback) {
		HashMap<String, String> arguments = new HashMap<String, String>();
		arguments.put(AdvantagePlugin.JS_ONSUCCESS, successCallback);

		handleCommand(AdvantagePlugin.GET_CONNECTION, arguments);
	}

	@JavascriptInterface
	public void JSBridge_getRotation(final String successCallback) {
		HashMap<String, String> arguments = new HashMap<String, String>();
		arguments.put(AdvantagePlugin.JS_ONSUCCESS, successCallback);

		handleCommand(AdvantagePlugin.GET_ROTATION, arguments);
	}

	@JavascriptInterface
	public void JSBridge_getWebViewDimension(final String successCallback) {
		HashMap<String, String> arguments = new HashMap<String, String>();
		arguments.put(AdvantagePlugin.JS_ONSUCCESS, successCallback);

		handleCommand(AdvantagePlugin.GET_WEBVIEWDIMENSION, arguments);
	}

	@JavascriptInterface
	public void JSBridge_getAcceleration(final String successCallback, final String errorCallback, final String options) {
		HashMap<String, String> arguments = new HashMap<String, String>();
		// Sensor requests carry success and error callback names plus a raw options string.
		arguments.put(AdvantagePlugin.JS_ONSUCCESS, successCallback);
		arguments.put(AdvantagePlugin.JS_ONERROR, errorCallback);
		arguments.put(AdvantagePlugin.JS_OPTIONS, options);

		handleCommand(AdvantagePlugin.GET_ACCE, arguments);
	}

	@JavascriptInterface
	public void JSBridge_stopAcceleration() {
		// Stop commands pass a null map, so the handler must accept null arguments.
		handleCommand(AdvantagePlugin.STOP_ACCE, null);
	}

	@JavascriptInterface
	public void JSBridge_getGyro(final String successCallback, final String errorCallback, final String options) {
		HashMap<String, String> arguments = new HashMap<String, String>();
		arguments.put(AdvantagePlugin.JS_ONSUCCESS, successCallback);
		arguments.put(AdvantagePlugin.JS_ONERROR, errorCallback);
		arguments.put(AdvantagePlugin.JS_OPTIONS, options);

		handleCommand(AdvantagePlugin.GET_GYRO, arguments);
	}

	@JavascriptInterface
	public void JSBridge_stopGyro() {
		handleCommand(AdvantagePlugin.STOP_GYRO, null);
	}

	@JavascriptInterface
	public void JSBridge_getCompass(final String successCallback, final String errorCallback, final String options) {
		HashMap<String, String> arguments = new HashMap<String, String>();
		arguments.put(AdvantagePlugin.JS_ONSUCCESS, successCallback);
		arguments.put(AdvantagePlugin.JS_ONERROR, errorCallback);
		arguments.put(AdvantagePlugin.JS_OPTIONS, options);

		handleCommand(AdvantagePlugin.GET_COMPASS, arguments);
	}

	@JavascriptInterface
	public void JSBridge_stopCompass() {
		handleCommand(AdvantagePlugin.STOP_COMPASS, null);
	}

	@JavascriptInterface
	public void JSBridge_getGeoLocation(final String successCallback, final String errorCallback, final String options) {
		HashMap<String, String> arguments = new HashMap<String, String>();
		arguments.put(AdvantagePlugin.JS_ONSUCCESS, successCallback);
		arguments.put(AdvantagePlugin.JS_ONERROR, errorCallback);
		arguments.put(AdvantagePlugin.JS_OPTIONS, options);

		handleCommand(AdvantagePlugin.GET_GEOLOCATION, arguments);
	}

	@JavascriptInterface
	public void JSBridge_stopGeoLocation() {
		handleCommand(AdvantagePlugin.STOP_GEOLOCATION, null);
	}
}
