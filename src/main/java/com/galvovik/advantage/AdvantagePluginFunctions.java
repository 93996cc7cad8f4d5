/*
 * Turns named commands from an ad's JavaScript, each a string plus a string-to-string parameter
 * map, into calls on the parent plugin's toolbox, and answers by injecting JavaScript callbacks.
 * handleCommand maps the string to ADVANTAGE_COMMANDS and dispatches to a do* method. While the
 * toolbox is not yet set, recognised commands wait in commandQueue; init stores the toolbox and
 * then replays them. Query commands answer once through createCallbackOnSuccess with a JSON
 * string, while sensor commands register handlers that keep pushing JSON readings or error
 * callbacks. Lifecycle hooks (state, visibility, activity pause and resume, orientation) fire
 * visible or invisible events through setViewable, which also stops every sensor listener whenever
 * the ad turns invisible.
 */
package com.galvovik.advantage;

import android.content.res.Configuration;
import android.graphics.Point;
import android.webkit.URLUtil;

import com.galvovik.advantage.controller.resulthandler.AccelerationResultHandler;
import com.galvovik.advantage.controller.resulthandler.CompassResultHandler;
import com.galvovik.advantage.controller.resulthandler.GeoLocationResultHandler;
import com.galvovik.advantage.controller.resulthandler.GyroResultHandler;
import com.galvovik.advantage.objects.Acceleration;
import com.galvovik.advantage.objects.CalendarEvent;
import com.galvovik.advantage.objects.Compass;
import com.galvovik.advantage.objects.ExpandProperties;
import com.galvovik.advantage.objects.GeoLocation;
import com.galvovik.advantage.objects.Gyro;
import com.galvovik.advantage.objects.ResizeProperties;
import com.galvovik.advantage.objects.Size;
import com.galvovik.advantage.plugin.Plugin;
import com.galvovik.advantage.plugin.PluginFunctions;
import com.galvovik.advantage.util.ENUM;
import com.galvovik.advantage.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Overrides the PluginFunctions hooks. Every method reaches the device through
 * parentPlugin.getToolBox(), so the toolbox stored in init is the state all of them share.
 */
class AdvantagePluginFunctions extends PluginFunctions {

	// in the order the commands came, each one kept
	List<Map.Entry<String, HashMap<String, String>>> commandQueue = new ArrayList<Map.Entry<String, HashMap<String, String>>>();

	/**
	 * Only the parent plugin is set here. The toolbox arrives later through init, and until then
	 * handleCommand queues every recognised command.
	 */
	AdvantagePluginFunctions(Plugin _parentPlugin) {
		parentPlugin = _parentPlugin;
	}

	/**
	 * One constant per recognised command. The JavaScript-facing strings live only in
	 * convertCommandStringToEnum, so adding a command needs a constant, a string mapping there and
	 * a case in handleCommand.
	 */
	private enum ADVANTAGE_COMMANDS {
		OPEN, CLOSE, OPEN_BROWSER, OPEN_MAPS, ADD_CALENDAR, ADD_CONTACT, SEND_SMS, PLAY_VIDEO, RESIZE, USE_CUSTOME_CLOSE, GET_VERSION, GET_CONNECTION, GET_ROTATION, GET_WEBVIEWDIMENSION, GET_SUPPORTEDFEATURES, GET_ACCE, STOP_ACCE, GET_GYRO, STOP_GYRO, GET_COMPASS, STOP_COMPASS, GET_GEOLOCATION, STOP_GEOLOCATION, GET_MAXWEBVIEWDIMENSION, STORE_PICTURE;
	}

	/**
	 * Matching is exact and case-sensitive. Both adopenbrowser and adopensafari give OPEN_BROWSER;
	 * any other string, the empty string included, gives null, which handleCommand treats as
	 * unknown.
	 */
	private ADVANTAGE_COMMANDS convertCommandStringToEnum(String _command) {

		return (_command.equals("adopen")) ? ADVANTAGE_COMMANDS.OPEN
				: (_command.equals("adclose")) ? ADVANTAGE_COMMANDS.CLOSE
				: (_command.equals("adopenbrowser") || _command.equals("adopensafari")) ? ADVANTAGE_COMMANDS.OPEN_BROWSER
				: (_command.equals("admaps")) ? ADVANTAGE_COMMANDS.OPEN_MAPS
				: (_command.equals("adaddcalendar")) ? ADVANTAGE_COMMANDS.ADD_CALENDAR
				: (_command.equals("adaddcontact")) ? ADVANTAGE_COMMANDS.ADD_CONTACT
				: (_command.equals("adsms")) ? ADVANTAGE_COMMANDS.SEND_SMS
				: (_command.equals("adopenvideo")) ? ADVANTAGE_COMMANDS.PLAY_VIDEO
				: (_command.equals("adresize")) ? ADVANTAGE_COMMANDS.RESIZE
				: (_command.equals("usecustomclose")) ? ADVANTAGE_COMMANDS.USE_CUSTOME_CLOSE
				: (_command.equals("getMaxWebviewDimension")) ? ADVANTAGE_COMMANDS.GET_MAXWEBVIEWDIMENSION
				: (_command.equals("adstorepicture")) ? ADVANTAGE_COMMANDS.STORE_PICTURE
				: (_command.equals("getVersion")) ? ADVANTAGE_COMMANDS.GET_VERSION
				: (_command.equals("getConnection")) ? ADVANTAGE_COMMANDS.GET_CONNECTION
				: (_command.equals("getRotation")) ? ADVANTAGE_COMMANDS.GET_ROTATION
				: (_command.equals("getWebviewDimension")) ? ADVANTAGE_COMMANDS.GET_WEBVIEWDIMENSION
				: (_command.equals("getSupportedFeatures")) ? ADVANTAGE_COMMANDS.GET_SUPPORTEDFEATURES
				: (_command.equals("getAcceleration")) ? ADVANTAGE_COMMANDS.GET_ACCE
				: (_command.equals("stopAcceleration")) ? ADVANTAGE_COMMANDS.STOP_ACCE
				: (_command.equals("getGyroscope")) ? ADVANTAGE_COMMANDS.GET_GYRO
				: (_command.equals("stopGyroscope")) ? ADVANTAGE_COMMANDS.STOP_GYRO
				: (_command.equals("getCompass")) ? ADVANTAGE_COMMANDS.GET_COMPASS
				: (_command.equals("stopCompass")) ? ADVANTAGE_COMMANDS.STOP_COMPASS
				: (_command.equals("getGeoLocation")) ? ADVANTAGE_COMMANDS.GET_GEOLOCATION
				: (_command.equals("stopGeoLocation")) ? ADVANTAGE_COMMANDS.STOP_GEOLOCATION
				: null;
	}

	/**
	 * Receives the toolbox, settles the initial state, then replays the commands that arrived
	 * before it.
	 */
	@Override
	protected void init(SF _toolBox) {
		// A null toolbox leaves the queue untouched, so queued commands keep waiting for a later
		// init with a real toolbox.
		if (_toolBox == null)
			Log.w("AdvantagePluginFunctions.init(): toolBox is null.");
		else {
			Log.l("AdvantagePluginFunctions.init(): setting SF parentPlugin.getToolBox().");

			// Stored before the state check and the replay, since both read it back through
			// getToolBox; handleCommand's null check must pass or the replayed commands would be
			// queued again.
			parentPlugin.setToolBox(_toolBox);

			// A toolbox still in LOADING is moved to DEFAULT here, so the first notification is
			// DEFAULT, which fires visible and then reset2Default. Any other state is reported as
			// it is.
			if (parentPlugin.getToolBox().getState().equals(ENUM.STATES.LOADING)) {
				parentPlugin.getToolBox().setState(ENUM.STATES.DEFAULT);
				this.onStateChanged(ENUM.STATES.DEFAULT);
			} else {
				this.onStateChanged(parentPlugin.getToolBox().getState());
			}

			// HANDLE ALL PENDING COMMANDS IN COMMANDQUEUE
			Iterator<Map.Entry<String, HashMap<String, String>>> i = commandQueue.iterator();
			// Replays in arrival order. remove runs only after handleCommand returns, so a command
			// that throws stays in the queue while the loop goes on with the next one.
			while (i.hasNext()) {
				try {
					Map.Entry<String, HashMap<String, String>> entry = i.next();
					handleCommand(entry.getKey(), entry.getValue());
					i.remove();
				} catch (Exception e) {
					Log.e("AdvantagePluginFunctions.init(): a queued command failed. Exception=" + e.getMessage());
				}
			}

		}
	}

	@Override
	public boolean handleCommand(String _command, HashMap<String, String> _params) {
		// Becomes true for every recognised command, whether it ran, was queued or only logged an
		// error for bad parameters. It stays false only when the command string is unknown, so it
		// reports recognition, not success.
		boolean expected = false;

		Log.l("AdvantagePluginFunctions.handleCommand():command=" + _command);

		ADVANTAGE_COMMANDS anyCommand = convertCommandStringToEnum(_command);

		if (anyCommand == null) {
			Log.w("handleCommand(): not a valid command match found for \"" + _command + "\"");
		} else {
			// If SF instance is null we put the commands in the queue and they will executed once SF is paased
			if (parentPlugin.getToolBox() == null) {
				// Only recognised commands reach the queue, so unknown strings are never kept. The
				// params map is stored by reference, not copied, and is read again at replay.
				Log.w("AdvantagePluginFunctions.handleCommand(): toolBox is null.");

				// Save the command and params to the commandQueue
				commandQueue.add(new AbstractMap.SimpleEntry<String, HashMap<String, String>>(_command, _params));
				expected = true;
			} else {
				switch (anyCommand) {
				case OPEN:
					doOpen(_params);
					expected = true;
					break;
				case CLOSE:
					doClose();
					expected = true;
					break;
				case OPEN_BROWSER:
					doOpenBrowser(_params);
					expected = true;
					break;
				case OPEN_MAPS:
					doOpenMaps(_params);
					expected = true;
					break;
				case ADD_CALENDAR:
					doAddCalendar(_params);
					expected = true;
					break;
				case ADD_CONTACT:
					doAddContact(_params);
					expected = true;
					break;
				case SEND_SMS:
					doSendSms(_params);
					expected = true;
					break;
				case RESIZE:
					doResize(_params);
					expected = true;
					break;
				case USE_CUSTOME_CLOSE:
					// Sets the custom-close flag straight on the toolbox and ignores any params.
					parentPlugin.getToolBox().useCustomClose(true);
					expected = true;
					break;

					/**
					 * * * * * *New JS interface* * * * *
					 */
				case GET_VERSION:
					doGetVersion(_params);
					expected = true;
					break;
				case GET_CONNECTION:
					doGetConnection(_params);
					expected = true;
					break;
				case GET_ROTATION:
					doGetRotation(_params);
					expected = true;
					break;
				case GET_WEBVIEWDIMENSION:
					doGetWebViewDimension(_params);
					expected = true;
					break;
				case GET_SUPPORTEDFEATURES:
					doGetSupportedFeatures(_params);
					expected = true;
					break;
				case GET_ACCE:
					doGetAcce(_params);
					expected = true;
					break;
				case STOP_ACCE:
					doStopAcce(_params);
					expected = true;
					break;
				case GET_GYRO:
					doGetGyro(_params);
					expected = true;
					break;
				case STOP_GYRO:
					doStopGyro(_params);
					expected = true;
					break;
				case GET_COMPASS:
					doGetCompass(_params);
					expected = true;
					break;
				case STOP_COMPASS:
					doStopCompass(_params);
					expected = true;
					break;
				case GET_GEOLOCATION:
					doGetGeoLocation(_params);
					expected = true;
					break;
				case STOP_GEOLOCATION:
					doStopGeoLocation(_params);
					expected = true;
					break;
				case GET_MAXWEBVIEWDIMENSION:
					doGetMaxWebViewDimension(_params);
					expected = true;
					break;
				case PLAY_VIDEO:
					// The URL under AdvantagePlugin.PLAY_VIDEO_URL is passed on without the
					// URLUtil check the open commands use. A missing URL only logs and still
					// counts as handled.
					if (_params.get(AdvantagePlugin.PLAY_VIDEO_URL) != null)
						parentPlugin.getToolBox().playVideo(_params.get(AdvantagePlugin.PLAY_VIDEO_URL));
					else
						Log.e("handleCommand(): invalid video url.");
					expected = true;
					break;
				case STORE_PICTURE:
					doStorePicture(_params);
					expected = true;
					break;

				default:
					break;
				}
			}
		}

		return expected;
	}

	/**
	 * If width and height are both 0, the expanded view is modal.
	 * 
	 * @param _params
	 */
	private void doOpen(HashMap<String, String> _params) {
		String expand_url = null;
		int width = 0;
		int height = 0;

		// A missing url leaves expand_url null, which later skips the expand but not the property
		// update.
		if ((_params != null) && (_params.containsKey("url"))) {
			expand_url = _params.get("url");
		}
		try {
			// Integer.parseInt throws on a missing or non-numeric value, and a null params map
			// throws here too; the catch then leaves width at 0. A parsed value goes through
			// convertToPixel, so "300" becomes whatever 300 maps to in pixels.
			width = Integer.parseInt(_params.get("width"));
			width = this.parentPlugin.getToolBox().convertToPixel(width);
		} catch (Exception _e) {
			Log.w("doOpen(): no width set.");
		}
		try {
			height = Integer.parseInt(_params.get("height"));
			height = this.parentPlugin.getToolBox().convertToPixel(height);
		} catch (Exception _e) {
			Log.w("doOpen(): no height set.");
		}

		ExpandProperties ep = new ExpandProperties();
		ep.width = width;
		ep.height = height;
		// Example: with only url given, both sizes stay 0 and the view is modal. With width "200"
		// and no height, the view is non-modal and its height is 0.
		if (width == 0 && height == 0) {
			ep.isModal = true;
		} else {
			ep.isModal = false;
		}
		// Every open sets useCustomClose to false and records the current ad web view size in
		// pixels.
		ep.useCustomClose = false;
		ep.webViewSize = this.parentPlugin.getToolBox().getAdWebViewSize(ENUM.SIZE_MEASURES.PX);

		// Properties are stored before the URL check, so an invalid url still replaces the
		// previous expand properties.
		this.parentPlugin.getToolBox().setExpandProperties(ep);

		// Only a non-null url that passes Android's URLUtil.isValidUrl is expanded.
		// setViewable(false) runs first, which stops all sensor listeners and fires the invisible
		// event before the toolbox expands.
		if (expand_url != null && URLUtil.isValidUrl(expand_url)) {

			this.setViewable(false, "Two-Part expand");
			this.parentPlugin.getToolBox().expand(expand_url);
		} else
			Log.e("doOpen(): invalid url.");
	}

	/**
	 * Closes through the toolbox. Any params sent with adclose are ignored.
	 */
	private void doClose() {
		parentPlugin.getToolBox().adclose();
	}

	/**
	 * Opens the url only when it is present and accepted by URLUtil.isValidUrl; otherwise it logs
	 * and does nothing.
	 */
	private void doOpenBrowser(HashMap<String, String> _params) {
		String open_url = null;

		if ((_params != null) && (_params.containsKey("url"))) {
			open_url = _params.get("url");
		}

		if ((open_url != null) && URLUtil.isValidUrl(open_url))
			parentPlugin.getToolBox().adopenbrowser(open_url);
		else
			Log.e("doOpenBrowser(): invalid url.");
	}

	/**
	 * Every field is optional here, and absent keys pass null to adaddcontact. A false return is
	 * only logged, so the JavaScript side gets no error callback.
	 */
	private void doAddContact(HashMap<String, String> _params) {
		String firstname = null;
		String lastname = null;
		String company = null;
		String phone = null;
		String email = null;

		if ((_params != null) && (_params.containsKey("firstname"))) {
			firstname = _params.get("firstname");
		}
		if ((_params != null) && (_params.containsKey("lastname"))) {
			lastname = _params.get("lastname");
		}
		if ((_params != null) && (_params.containsKey("company"))) {
			company = _params.get("company");
		}
		if ((_params != null) && (_params.containsKey("phone"))) {
			phone = _params.get("phone");
		}
		if ((_params != null) && (_params.containsKey("email"))) {
			email = _params.get("email");
		}

		boolean addcontact_success = parentPlugin.getToolBox().adaddcontact(firstname, lastname, company, phone, email);

		if (!addcontact_success)
			Log.e("doAddContact(): an (unknown) error occurred.");
	}

	/**
	 * Reads the repeat rule from the key occurence and the start from date. Every value is
	 * optional at this stage.
	 */
	private void doAddCalendar(HashMap<String, String> _params) {
		String title = null;
		String date = null;
		String occurrence = null;
		String enddate = null;
		String reminder = null;
		String location = null;
		String timezone = null;

		if ((_params != null) && (_params.containsKey("title"))) {
			title = _params.get("title");
		}
		if ((_params != null) && (_params.containsKey("date"))) {
			date = _params.get("date");
		}
		if ((_params != null) && (_params.containsKey("occurence"))) {
			occurrence = _params.get("occurence");
		}
		if ((_params != null) && (_params.containsKey("enddate"))) {
			enddate = _params.get("enddate");
		}
		if ((_params != null) && (_params.containsKey("reminder"))) {
			reminder = _params.get("reminder");
		}
		if ((_params != null) && (_params.containsKey("location"))) {
			location = _params.get("location");
		}
		if ((_params != null) && (_params.containsKey("timezone"))) {
			timezone = _params.get("timezone");
		}

		// The text "undefined", which a JavaScript undefined becomes once turned into a string, is
		// treated like a missing key. Both become an empty string, so the checks below compare
		// against "" only.
		if (title == null || title.equals("undefined")) {
			title = "";
		}
		if (date == null || date.equals("undefined")) {
			date = "";
		}
		if (occurrence == null || occurrence.equals("undefined")) {
			occurrence = "";
		}
		if (enddate == null || enddate.equals("undefined")) {
			enddate = "";
		}
		if (reminder == null || reminder.equals("undefined")) {
			reminder = "";
		}
		if (location == null || location.equals("undefined")) {
			location = "";
		}
		if (timezone == null || timezone.equals("undefined")) {
			timezone = "";
		}

		// The second constructor argument is always the empty string; the other values are passed
		// in the order they were read above.
		CalendarEvent ce = new CalendarEvent(title, "", date, occurrence, enddate, reminder, location, timezone);

		// title, startdate and occurrence must be non-empty, while enddate, reminder, location and
		// timezone may stay empty. Example: title and date set but no occurence key gives
		// occurrence "" and only the error log.
		if (ce.title.equals("") || ce.startdate.equals("") || ce.occurrence.equals("")) {
			Log.e("doAddCalendar(): invalid parameter(s).");
		} else {
			if (parentPlugin.getToolBox().adaddcalendar(ce))
				Log.l("doAddCalendar(): opened native Calendar App.");
			else
				Log.l("doAddCalendar(): (unknown) error occurred.");

		}
	}

	private void doOpenMaps(HashMap<String, String> _params) {

		// lat and lng are both required and take priority over address when present. All values
		// are passed as strings without parsing.
		if ((_params != null) && (_params.get("lat") != null) && (_params.get("lng") != null))
			parentPlugin.getToolBox().admaps(_params.get("lat"), _params.get("lng"));
		else if ((_params != null) && (_params.get("address") != null))
			parentPlugin.getToolBox().admaps(_params.get("address"));
		else
			Log.e("doOpenMaps(): invalid parameter(s).");
	}

	private void doSendSms(HashMap<String, String> _params) {
		String sms_phone = null;
		String sms_text = null;

		if ((_params != null) && (_params.containsKey("phone")))
			sms_phone = _params.get("phone");
		if ((_params != null) && (_params.containsKey("text")))
			sms_text = _params.get("text");

		// convert from js version
		if (sms_phone == null)
			sms_phone = "";
		if (sms_text == null)
			sms_text = "";

		// A missing or empty phone blocks the send. A missing text is sent as an empty message.
		if (!sms_phone.equals(""))
			parentPlugin.getToolBox().adsms(sms_phone, sms_text);
		else
			Log.e("doSendSms(): invalid parameter(s).");
	}

	private void doResize(HashMap<String, String> _params) {
		int width = 0;
		int height = 0;

		// As in doOpen, a missing or non-numeric size, or a null params map, lands in the catch
		// and leaves 0. A parsed size is converted to pixels.
		try {
			width = Integer.parseInt(_params.get("width"));
			width = this.parentPlugin.getToolBox().convertToPixel(width);
		} catch (Exception _e) {
			Log.w("doResize(): no width set.");
		}
		try {
			height = Integer.parseInt(_params.get("height"));
			height = this.parentPlugin.getToolBox().convertToPixel(height);
		} catch (Exception _e) {
			Log.w("doResize(): no height set.");
		}

		ResizeProperties rp = new ResizeProperties();
		rp.width = width;
		rp.height = height;

		// webViewSize is filled only in DEFAULT state. When already resized or expanded, it keeps
		// whatever a new ResizeProperties starts with.
		if (this.parentPlugin.getToolBox().getState() == ENUM.STATES.DEFAULT)
			rp.webViewSize = this.parentPlugin.getToolBox().getAdWebViewSize(ENUM.SIZE_MEASURES.PX);
		rp.allowOffscreen = false;
		// Both offsets are taken from the default container point in pixels. Off-screen placement
		// is disallowed, and the close control goes to the top right.
		Point point = parentPlugin.getToolBox().getDefaultContainerPoint(ENUM.SIZE_MEASURES.PX);
		rp.offsetX = point.x;
		rp.offsetY = point.y;
		rp.customClosePosition = ENUM.RESIZE_CUSTOM_CLOSE_POSITION.TOP_RIGHT;

		// The properties must be stored before resize(), which takes no arguments and reads them
		// from the toolbox.
		parentPlugin.getToolBox().setResizeProperties(rp);

		parentPlugin.getToolBox().resize();
	}

	/**
	 * GET VERSION * * * * * * * * * *NEW JS INTERFACE * * * * * * * * * *
	 * 
	 * @param _params
	 */
	private void doGetVersion(HashMap<String, String> _params) {
		String onSuccess = null;
		if ((_params != null) && (_params.containsKey("onSuccess")))
			onSuccess = _params.get("onSuccess");

		// compose result
		if (onSuccess == null || onSuccess.equals("")) {
			Log.e("doGetVersion(): invalid parameter \"onSuccess\" method.");
		} else {
			// The callback name is required; without it nothing is injected. Values are joined
			// into JSON as quoted strings, giving {"version":"<v>","builddate":"<d>"}.
			String result = "{\"version\":\"" + this.parentPlugin.getToolBox().getVersion() + "\",\"builddate\":\""
					+ parentPlugin.getToolBox().getBuildDate() + "\"}";

			// return success
			String js_callback = this.parentPlugin.getToolBox().createCallbackOnSuccess(onSuccess,
					"getVersion", result);
			// createCallbackOnSuccess combines the callback name, the command name and the JSON
			// into script text, and injectJavaScript runs that text in the ad.
			this.parentPlugin.getToolBox().injectJavaScript(js_callback);
		}
	}

	/**
	 * Follows doGetVersion: it requires onSuccess and answers {"connection":"<type>"}, with the
	 * value from getConnectionType in quotes.
	 */
	private void doGetConnection(HashMap<String, String> _params) {
		String onSuccess = null;
		if ((_params != null) && (_params.containsKey("onSuccess")))
			onSuccess = _params.get("onSuccess");
		if (onSuccess == null || onSuccess.equals("")) {
			Log.e("doGetConnection(): invalid parameter \"onSuccess\" method.");
		} else {
			String result = "{\"connection\":\"" + this.parentPlugin.getToolBox().getConnectionType() + "\"}";

			// return success
			String js_callback = this.parentPlugin.getToolBox().createCallbackOnSuccess(onSuccess,
					"getConnection", result);
			this.parentPlugin.getToolBox().injectJavaScript(js_callback);
		}
	}

	/***
	 * GET ROTATION * * * * * * * * * * * * * * * *
	 * 
	 * @param _params
	 */
	private void doGetRotation(HashMap<String, String> _params) {
		String onSuccess = null;
		if ((_params != null) && (_params.containsKey("onSuccess")))
			onSuccess = _params.get("onSuccess");

		// compose result
		if (onSuccess == null || onSuccess.equals("")) {
			Log.e("doGetRotation(): invalid parameter \"onSuccess\" method.");
		} else {
			// The rotation is written unquoted, so a numeric value arrives as a JSON number; for
			// example, 90 gives {"rotation":90}.
			String result = "{\"rotation\":" + this.parentPlugin.getToolBox().getRotation() + "}";

			// return success
			String js_callback = this.parentPlugin.getToolBox().createCallbackOnSuccess(onSuccess,
					"getRotation", result);
			this.parentPlugin.getToolBox().injectJavaScript(js_callback);
		}
	}

	/**
	 * GET WEBVIEW DIMENSION * * * * * * * * * * * * * *
	 * 
	 * @param _params
	 */
	private void doGetWebViewDimension(HashMap<String, String> _params) {
		String onSuccess = null;
		if ((_params != null) && (_params.containsKey("onSuccess")))
			onSuccess = _params.get("onSuccess");

		// compose result
		if (onSuccess == null || onSuccess.equals("")) {
			Log.e("doGetWebViewDimension(): invalid parameter \"onSuccess\" method.");
		} else {
			// Measured in DIP, not pixels. A null size is reported as width 0 and height 0 rather
			// than failing.
			Size wvd = this.parentPlugin.getToolBox().getWebViewDimension(ENUM.SIZE_MEASURES.DIP);

			if (wvd == null) {
				wvd = new Size(0, 0);
			}

			String result = "{\"width\":" + wvd.width + ",\"height\":" + wvd.height + "}";

			// return success
			String js_callback = this.parentPlugin.getToolBox().createCallbackOnSuccess(onSuccess,
					"getWebviewDimension", result);
			this.parentPlugin.getToolBox().injectJavaScript(js_callback);
		}
	}

	private void doGetMaxWebViewDimension(HashMap<String, String> _params) {
		String onSuccess = null;
		if ((_params != null) && (_params.containsKey("onSuccess")))
			onSuccess = _params.get("onSuccess");

		// compose result
		if (onSuccess == null || onSuccess.equals("")) {
			Log.e("doGetMaxWebViewDimension(): invalid parameter \"onSuccess\" method.");
		} else {
			// Reports getMaxScreenSize in DIP under the command name getMaxWebviewDimension, with
			// the same 0 by 0 fallback for null.
			Size wvd = this.parentPlugin.getToolBox().getMaxScreenSize(ENUM.SIZE_MEASURES.DIP);

			if (wvd == null) {
				wvd = new Size(0, 0);
			}

			String result = "{\"width\":" + wvd.width + ",\"height\":" + wvd.height + "}";

			// return success
			String js_callback = this.parentPlugin.getToolBox().createCallbackOnSuccess(onSuccess,
					"getMaxWebviewDimension", result);
			this.parentPlugin.getToolBox().injectJavaScript(js_callback);
		}
	}

	/**
	 * GET SUPPORT FEATURES * * * * * * * * * * * * * * *
	 * 
	 * @param _params
	 */
	private void doGetSupportedFeatures(HashMap<String, String> _params) {
		String onSuccess = null;

		if ((_params != null) && (_params.containsKey("onSuccess")))
			onSuccess = _params.get("onSuccess");

		// get supported features
		PermittedAndSupportedFeatures pasfs = parentPlugin.getToolBox().getPermittedAndSupportedFeatures();

		// A null feature set is logged with the same onSuccess message, so that log line can mean
		// either cause.
		if ((onSuccess == null || onSuccess.equals("")) || pasfs == null) {
			Log.e("doGetSupportedFeatures(): invalid parameter \"onSuccess\" method.");
		} else {
			// Every feature value is quoted, so JavaScript receives each one as a string whatever
			// type getPermittedAndSupportedFeature returns. The key order is fixed here.
			String result = "{\"supportsSMS\":\""
					+ pasfs.getPermittedAndSupportedFeature(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.SMS)
					+ "\",\"supportsTel\":\""
					+ pasfs.getPermittedAndSupportedFeature(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.TEL)
					+ "\",\"supportsCalendar\":\""
					+ pasfs.getPermittedAndSupportedFeature(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.CALENDAR)
					+ "\",\"supportsStorePicture\":\""
					+ pasfs.getPermittedAndSupportedFeature(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.STORE_PICTURE)
					+ "\",\"supportsInlineVideo\":\""
					+ pasfs.getPermittedAndSupportedFeature(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.INLINE_VIDEO)
					+ "\",\"supportsLocation\":\""
					+ pasfs.getPermittedAndSupportedFeature(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.LOCATION)
					+ "\",\"supportsRotation\":\""
					+ pasfs.getPermittedAndSupportedFeature(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.ROTATION)
					+ "\",\"supportsCompass\":\""
					+ pasfs.getPermittedAndSupportedFeature(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.COMPASS)
					+ "\",\"supportsAccelerometer\":\""
					+ pasfs.getPermittedAndSupportedFeature(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.ACCELEROMETER)
					+ "\",\"supportsGyroscope\":\""
					+ pasfs.getPermittedAndSupportedFeature(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.GYROSCOPE)
					+ "\",\"supportsContact\":\""
					+ pasfs.getPermittedAndSupportedFeature(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.CONTACT)
					+ "\"}";

			// return success
			String js_callback = this.parentPlugin.getToolBox().createCallbackOnSuccess(onSuccess,
					"getSupportedFeatures", result);
			this.parentPlugin.getToolBox().injectJavaScript(js_callback);
		}
	}

	/**
	 * GET ACCELERATION * * *
	 * 
	 * @param _params
	 */
	private void doGetAcce(HashMap<String, String> _params) {
		String onSuccess = null;
		String onError = null;
		String options = null;

		if ((_params != null) && (_params.containsKey("onSuccess")))
			onSuccess = _params.get("onSuccess");
		if ((_params != null) && (_params.containsKey("onError")))
			onError = _params.get("onError");
		if ((_params != null) && (_params.containsKey("options")))
			options = _params.get("options");

		// convertToOptionsList parses the options text. A JSONException, or any other exception
		// from it or from startAcceleration, goes to the onError callback with its message instead
		// of escaping.
		try {

			HashMap<String, String> optionsList = this.parentPlugin.getToolBox().convertToOptionsList(options);
			int frequency = 0;

			// frequency is kept only within 50..5000 inclusive. For example, "20" or "6000"
			// becomes 0 and "100" stays 100. A non-numeric value also leaves 0, because the
			// assignment never happens.
			if (optionsList.containsKey("frequency")) {
				try {
					frequency = Integer.parseInt(optionsList.get("frequency"));
					if (frequency < 50 || frequency > 5000) {
						frequency = 0;
					}
				} catch (Exception _ex) {
				}
			}

			// Final copies are required for the anonymous handler to capture the names. Both may
			// be null when their keys are absent, and they are passed on unchecked.
			final String successCallback = onSuccess;
			final String errorCallback = onError;

			this.parentPlugin.getToolBox().startAcceleration(frequency, new AccelerationResultHandler() {

				@Override
				public void onSuccess(Object result) {

					try {
						Acceleration acceleration = (Acceleration) result;

						// String.replace swaps every occurrence, so @@x@@, @@y@@ and @@z@@ fill
						// sphere and axis with the same reading; x=0.5 gives "x":0.5 in both
						// objects.
						String resultFormat = "{\"sphere\":{\"x\":@@x@@,\"y\":@@y@@,\"z\":@@z@@},\"axis\":{\"x\":@@x@@,\"y\":@@y@@,\"z\":@@z@@},\"watchID\":@@watchID@@}";
						String resultString = resultFormat.replace("@@x@@", "" + acceleration.getX()).replace("@@y@@", "" + acceleration.getY())
								.replace("@@z@@", "" + acceleration.getZ()).replace("@@watchID@@", "" + acceleration.getWatchID());

						String js_callback = parentPlugin.getToolBox().createCallbackOnSuccess(successCallback,
								"getAcceleration", resultString);
						parentPlugin.getToolBox().injectJavaScript(js_callback);

					} catch (Exception _e) {
						// A result that is not an Acceleration, or any failure while building or
						// injecting the callback, becomes an error callback instead.
						this.onError("[from onSuccess(): result is not a Acceleration]");
					}

				}

				@Override
				public void onError(Object result) {
					Log.l("AccelerationResultHandler.onError()");

					// A non-String result fails the cast and leaves the message empty. A null
					// result gives a null message.
					String errorMsg = "";
					try {
						errorMsg = (String) result;
					} catch (Exception _ex) {
					}

					getAcceleration_onError(errorCallback, errorMsg);
				}

			});
		} catch (JSONException _jsonException) {
			getAcceleration_onError(onError, _jsonException.getMessage());
		} catch (Exception _e) {
			getAcceleration_onError(onError, _e.getMessage());
		}
	}

	/**
	 * Shared by the handler and both catch blocks. The error code is the fixed text ErrorCodeX,
	 * and the command name is getAcceleration.
	 */
	protected void getAcceleration_onError(String errorCallback, String errorMsg) {
		String js_callback = this.parentPlugin.getToolBox().createCallbackOnError(errorCallback,
				"getAcceleration", "ErrorCodeX", errorMsg);
		this.parentPlugin.getToolBox().injectJavaScript(js_callback);
	}

	/**
	 * Stops the running acceleration listener; params are ignored.
	 */
	private void doStopAcce(HashMap<String, String> _params) {

		this.parentPlugin.getToolBox().stopAcceleration();
	}

	/**
	 * GET GYRO * *
	 * 
	 * @param _params
	 */
	private void doGetGyro(HashMap<String, String> _params) {
		// Mirrors doGetAcce, using startGyro, Gyro readings and the command name getGyroscope. The
		// same 50..5000 frequency rule and error routing apply.
		String onSuccess = null;
		String onError = null;
		String options = null;

		if ((_params != null) && (_params.containsKey("onSuccess")))
			onSuccess = _params.get("onSuccess");
		if ((_params != null) && (_params.containsKey("onError")))
			onError = _params.get("onError");
		if ((_params != null) && (_params.containsKey("options")))
			options = _params.get("options");

		try {

			HashMap<String, String> optionsList = this.parentPlugin.getToolBox().convertToOptionsList(options);
			int frequency = 0;

			if (optionsList.containsKey("frequency")) {
				try {
					frequency = Integer.parseInt(optionsList.get("frequency"));
					if (frequency < 50 || frequency > 5000) {
						frequency = 0;
					}
				} catch (Exception _ex) {
				}
			}

			final String successCallback = onSuccess;
			final String errorCallback = onError;

			this.parentPlugin.getToolBox().startGyro(frequency, new GyroResultHandler() {

				@Override
				public void onSuccess(Object result) {

					try {
						Gyro gyro = (Gyro) result;

						// As with acceleration, each placeholder appears in both sphere and axis,
						// so both carry the same x, y and z.
						String resultFormat = "{\"sphere\":{\"x\":@@x@@,\"y\":@@y@@,\"z\":@@z@@},\"axis\":{\"x\":@@x@@,\"y\":@@y@@,\"z\":@@z@@},\"watchID\":@@watchID@@}";
						String resultString = resultFormat.replace("@@x@@", "" + gyro.getX()).replace("@@y@@", "" + gyro.getY())
								.replace("@@z@@", "" + gyro.getZ()).replace("@@watchID@@", "" + gyro.getWatchID());

						String js_callback = parentPlugin.getToolBox().createCallbackOnSuccess(successCallback,
								"getGyroscope", resultString);
						parentPlugin.getToolBox().injectJavaScript(js_callback);

					} catch (Exception _e) {
						this.onError("[from onSuccess(): result is not a Gyro]");
					}

				}

				@Override
				public void onError(Object result) {
					Log.l("GyroResultHandler.onError()");

					String errorMsg = "";
					try {
						errorMsg = (String) result;
					} catch (Exception _ex) {
					}

					getGyro_onError(errorCallback, errorMsg);
				}

			});
		} catch (JSONException _jsonException) {
			getGyro_onError(onError, _jsonException.getMessage());
		} catch (Exception _e) {
			getGyro_onError(onError, _e.getMessage());
		}
	}

	/**
	 * Reports gyro errors under getGyroscope with code ErrorCodeX, for both handler errors and
	 * exceptions thrown while starting.
	 */
	protected void getGyro_onError(String errorCallback, String errorMsg) {
		String js_callback = this.parentPlugin.getToolBox().createCallbackOnError(errorCallback,
				"getGyroscope", "ErrorCodeX", errorMsg);
		this.parentPlugin.getToolBox().injectJavaScript(js_callback);
	}

	private void doStopGyro(HashMap<String, String> _params) {

		this.parentPlugin.getToolBox().stopGyro();
	}

	/**
	 * GET COMPASS >>> azimuth * *
	 * 
	 * @param _params
	 */
	private void doGetCompass(HashMap<String, String> _params) {
		// Follows the acceleration flow, using startCompass and reporting under getCompass with
		// the same frequency rule.
		String onSuccess = null;
		String onError = null;
		String options = null;

		if ((_params != null) && (_params.containsKey("onSuccess")))
			onSuccess = _params.get("onSuccess");
		if ((_params != null) && (_params.containsKey("onError")))
			onError = _params.get("onError");
		if ((_params != null) && (_params.containsKey("options")))
			options = _params.get("options");

		try {

			HashMap<String, String> optionsList = this.parentPlugin.getToolBox().convertToOptionsList(options);
			int frequency = 0;

			if (optionsList.containsKey("frequency")) {
				try {
					frequency = Integer.parseInt(optionsList.get("frequency"));
					if (frequency < 50 || frequency > 5000) {
						frequency = 0;
					}
				} catch (Exception _ex) {
				}
			}

			final String successCallback = onSuccess;
			final String errorCallback = onError;

			this.parentPlugin.getToolBox().startCompass(frequency, new CompassResultHandler() {

				@Override
				public void onSuccess(Object result) {

					try {
						Compass compass = (Compass) result;

						// direction and headingAccuracy are quoted strings in the JSON, while
						// heading, trueHeading and watchID are written bare.
						String resultFormat = "{\"heading\":@@heading@@,\"direction\":\"@@direction@@\",\"trueHeading\":@@trueHeading@@,\"headingAccuracy\":\"@@headingAccuracy@@\",\"watchID\":@@watchID@@}";
						String resultString = resultFormat.replace("@@heading@@", "" + compass.getHeading())
								.replace("@@direction@@", "" + compass.getDirection()).replace("@@trueHeading@@", "" + compass.getTrueHeading())
								.replace("@@headingAccuracy@@", "" + compass.getHeadingAccuracy()).replace("@@watchID@@", "" + compass.getWatchID());

						String js_callback = parentPlugin.getToolBox().createCallbackOnSuccess(successCallback,
								"getCompass", resultString);
						parentPlugin.getToolBox().injectJavaScript(js_callback);

					} catch (Exception _e) {
						this.onError("[from onSuccess(): result is not a Compass]");
					}

				}

				@Override
				public void onError(Object result) {
					Log.l("CompassResultHandler.onError()");

					String errorMsg = "";
					try {
						errorMsg = (String) result;
					} catch (Exception _ex) {
					}

					getCompass_onError(errorCallback, errorMsg);
				}

			});
		} catch (JSONException _jsonException) {
			getCompass_onError(onError, _jsonException.getMessage());
		} catch (Exception _e) {
			getCompass_onError(onError, _e.getMessage());
		}
	}

	protected void getCompass_onError(String errorCallback, String errorMsg) {
		String js_callback = this.parentPlugin.getToolBox().createCallbackOnError(errorCallback,
				"getCompass", "ErrorCodeX", errorMsg);
		this.parentPlugin.getToolBox().injectJavaScript(js_callback);
	}

	private void doStopCompass(HashMap<String, String> _params) {

		this.parentPlugin.getToolBox().stopCompass();
	}

	/**
	 * GET GEOLOCATION *
	 * 
	 * @param _params
	 */
	private void doGetGeoLocation(HashMap<String, String> _params) {
		String onSuccess = null;
		String onError = null;
		String options = null;

		if ((_params != null) && (_params.containsKey("onSuccess")))
			onSuccess = _params.get("onSuccess");
		if ((_params != null) && (_params.containsKey("onError")))
			onError = _params.get("onError");
		if ((_params != null) && (_params.containsKey("options")))
			options = _params.get("options");

		try {

			HashMap<String, String> optionsList = this.parentPlugin.getToolBox().convertToOptionsList(options);

			// These defaults apply when an option is absent or fails to parse: frequency 0,
			// enableHighAccuracy false, timeout 30000 and maximumAge 18000.
			int frequency = 0;
			boolean enableHighAccuracy = false;
			int timeout = 30000;
			int maximumAge = 18000;

			// Each option has its own try, so one bad value keeps only that option at its default.
			// For example, timeout "abc" with maximumAge "500" gives 30000 and 500.
			try {
				if (optionsList.containsKey("frequency")) {
					frequency = Integer.parseInt(optionsList.get("frequency"));
					if (frequency < 50 || frequency > 5000) {
						frequency = 0;
					}
				}
			} catch (Exception _ex) {
			}
			try {
				if (optionsList.containsKey("enableHighAccuracy")) {
					// Boolean.parseBoolean never throws and yields true only for "true" in any
					// letter case; any other text, such as "yes", gives false.
					enableHighAccuracy = Boolean.parseBoolean(optionsList.get("enableHighAccuracy"));
				}
			} catch (Exception _ex) {
			}
			try {
				// timeout and maximumAge are not range-checked the way frequency is, so zero or
				// negative values pass through to startGeoLocation.
				if (optionsList.containsKey("timeout")) {
					timeout = Integer.parseInt(optionsList.get("timeout"));
				}
			} catch (Exception _ex) {
			}
			try {
				if (optionsList.containsKey("maximumAge")) {
					maximumAge = Integer.parseInt(optionsList.get("maximumAge"));
				}
			} catch (Exception _ex) {
			}

			final String successCallback = onSuccess;
			final String errorCallback = onError;

			this.parentPlugin.getToolBox().startGeoLocation(frequency, enableHighAccuracy, timeout, maximumAge, new GeoLocationResultHandler() {

				@Override
				public void onSuccess(Object result) {

					try {
						GeoLocation geoLocation = (GeoLocation) result;

						// All seven values are written bare, so each arrives in JavaScript as
						// whatever literal its string form gives.
						String resultFormat = "{\"latitude\":@@latitude@@,\"longitude\":@@longitude@@,\"altitude\":@@altitude@@,\"accuracy\":@@accuracy@@,\"heading\":@@heading@@,\"speed\":@@speed@@,\"watchID\":@@watchID@@}";
						String resultString = resultFormat.replace("@@latitude@@", "" + geoLocation.getLatitude())
								.replace("@@longitude@@", "" + geoLocation.getLongitude()).replace("@@altitude@@", "" + geoLocation.getAltitude())
								.replace("@@accuracy@@", "" + geoLocation.getAccuracy()).replace("@@heading@@", "" + geoLocation.getHeading())
								.replace("@@speed@@", "" + geoLocation.getSpeed()).replace("@@watchID@@", "" + geoLocation.getWatchID());

						String js_callback = parentPlugin.getToolBox().createCallbackOnSuccess(successCallback,
								"getGeoLocation", resultString);
						parentPlugin.getToolBox().injectJavaScript(js_callback);

					} catch (Exception _e) {
						this.onError("[from onSuccess(): result is not a GeoLocation]");
					}

				}

				@Override
				public void onError(Object result) {
					Log.l("GeoLocationResultHandler.onError()");

					String errorMsg = "";
					try {
						errorMsg = (String) result;
					} catch (Exception _ex) {
					}

					getGeoLocation_onError(errorCallback, errorMsg);
				}

			});
		} catch (JSONException _jsonException) {
			getGeoLocation_onError(onError, _jsonException.getMessage());
		} catch (Exception _e) {
			getGeoLocation_onError(onError, _e.getMessage());
		}
	}

	/**
	 * Reports geolocation errors under getGeoLocation with code ErrorCodeX.
	 */
	protected void getGeoLocation_onError(String errorCallback, String errorMsg) {
		String js_callback = this.parentPlugin.getToolBox().createCallbackOnError(errorCallback,
				"getGeoLocation", "ErrorCodeX", errorMsg);
		this.parentPlugin.getToolBox().injectJavaScript(js_callback);
	}

	private void doStopGeoLocation(HashMap<String, String> _params) {
		this.parentPlugin.getToolBox().stopGeoLocation();
	}

	/**
	 * STORE PICTURE *
	 * 
	 * @param _params
	 */
	private void doStorePicture(HashMap<String, String> _params) {
		// url stays null when the key is absent. It is passed to storePicture unchecked, without
		// the URLUtil test the open commands apply.
		String url = null;

		if ((_params != null) && (_params.containsKey("url")))
			url = _params.get("url");

		this.parentPlugin.getToolBox().storePicture(url);
	}

	/**
	 * SET VIEWABLE * *
	 * 
	 * @param isViewable
	 */
	protected void setViewable(boolean isViewable, String _log) {
		// Without a toolbox nothing is stopped or fired; only the error is logged.
		if (parentPlugin.getToolBox() == null)
			Log.e("setViewable: Tool box cannot be NULL.");
		else {
			/**
			 * * * * * *Stop Sensorlistener* * * * * * * * * * * * *
			 */
			if (!isViewable) {
				// Turning invisible stops all four sensor listeners before the event fires.
				// Turning visible restarts none of them here.
				stopSensorListeners();
			}

			String eventState = isViewable ? "visible" : "invisible";
			// Injects either ADvantage_fireEvent('visible') or ADvantage_fireEvent('invisible').
			String js_callback = String.format("ADvantage_fireEvent('%s')", eventState);
			parentPlugin.getToolBox().injectJavaScript(js_callback);

			Log.l("ADvantagePlugin.setViewable()>" + _log + "> " + eventState);
		}
	}

	/**
	 * Listener for State Change in the SF instance * * * * * * * * * * * * * * * * NEW JS INTERFACE * * * * * * * * *
	 * 
	 * @param _state
	 *            The new Sf-State
	 */
	@Override
	protected void onStateChanged(ENUM.STATES _state) {
		if (parentPlugin.getToolBox() == null)
			Log.e("onStateChanged: Tool box cannot be NULL.");
		else {
			// Only DEFAULT, EXPANDED, RESIZED and HIDDEN react. Any other state, such as LOADING,
			// changes nothing.
			switch (_state) {
			case DEFAULT: {
				// DEFAULT fires visible first and reset2Default second, in that order.
				setViewable(true, "setState(default)");
				String js_callback = String.format("ADvantage_fireEvent('%s')", "reset2Default");
				parentPlugin.getToolBox().injectJavaScript(js_callback);
				break;
			}
			case EXPANDED:
				setViewable(true, "setState(expand)");
				break;
			case RESIZED:
				setViewable(true, "setState(resize)");
				break;
			case HIDDEN:
				// HIDDEN goes through setViewable(false), so it also stops every sensor listener.
				setViewable(false, "setState(hidden)");
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onSizeChanged(Size _size) {

	}

	@Override
	protected void onOrientationChanged(Configuration _newConfig) {
		Log.l("onOrientationChanged(): new Orientation= " + String.valueOf(_newConfig.orientation));
		if (parentPlugin.getToolBox() == null)
			Log.e("ADvantagePluginFunction: Tool box cannot be NULL.");
		else {
			// A modal expanded view is not moved. A non-modal expanded view and a resized view
			// move to the default container point in pixels, which is fetched once for x and once
			// for y.
			switch (parentPlugin.getToolBox().getState()) {
			case EXPANDED:
				if (!parentPlugin.getToolBox().getExpandProperties().isModal)
					parentPlugin.getToolBox().updateExpandedViewPosition(parentPlugin.getToolBox().getDefaultContainerPoint(ENUM.SIZE_MEASURES.PX).x,
							parentPlugin.getToolBox().getDefaultContainerPoint(ENUM.SIZE_MEASURES.PX).y);
				break;
			case RESIZED:
				parentPlugin.getToolBox().updateExpandedViewPosition(parentPlugin.getToolBox().getDefaultContainerPoint(ENUM.SIZE_MEASURES.PX).x,
						parentPlugin.getToolBox().getDefaultContainerPoint(ENUM.SIZE_MEASURES.PX).y);
				break;
			default:
				break;
			}
		}
	}


	@Override
	protected void onActivityStateChanged(Advantage.ActivityState _state) {
		// Pause hides the ad and stops sensors, and resume only fires visible. Other activity
		// states are ignored.
		switch (_state) {
		case PAUSE:
			setViewable(false, "onPause()");
			break;
		case RESUME:
			setViewable(true, "onResume()");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onVisibilityChanged(boolean isVisible) {
		// Passes the flag straight to setViewable, so hiding also stops sensors.
		setViewable(isVisible, "onVisibilityChanged()");
	}


	/**
	 * Stops the geolocation, gyroscope, acceleration and compass listeners; errors are ignored.
	 */
	private void stopSensorListeners() {
		// Called only from setViewable, after it has checked that the toolbox is set. All four
		// stops share one try, in the order geolocation, gyroscope, acceleration, compass, so an
		// exception from an earlier stop skips the later ones.
		try {
			this.parentPlugin.getToolBox().stopGeoLocation();
			this.parentPlugin.getToolBox().stopGyro();
			this.parentPlugin.getToolBox().stopAcceleration();
			this.parentPlugin.getToolBox().stopCompass();

		} catch (Exception _e) {
		}
	}

}
