package com.galvovik.advantage;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.galvovik.advantage.controller.resulthandler.AccelerationResultHandler;
import com.galvovik.advantage.controller.resulthandler.CompassResultHandler;
import com.galvovik.advantage.controller.resulthandler.GeoLocationResultHandler;
import com.galvovik.advantage.controller.resulthandler.GyroResultHandler;
import com.galvovik.advantage.objects.CalendarEvent;
import com.galvovik.advantage.objects.ExpandProperties;
import com.galvovik.advantage.objects.OrientationProperties;
import com.galvovik.advantage.objects.ResizeProperties;
import com.galvovik.advantage.objects.Size;
import com.galvovik.advantage.util.ENUM;
import com.galvovik.advantage.util.ENUM.AD_TYPES;
import com.galvovik.advantage.util.ENUM.PLACEMENT_TYPES;
import com.galvovik.advantage.util.ENUM.SIZE_MEASURES;
import com.galvovik.advantage.util.ENUM.STATES;
import com.galvovik.advantage.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A facade that forwards every call to Core or its helper. The core may be null. Each method then
 * logs a warning and returns a fixed fallback instead of throwing, except convertToPixel and
 * convertToDpi, which rely on a caught exception.
 */
public class SF {

	private Core core;

	/**
	 * A null core is accepted here, and every method guards against it.
	 */
	public SF(Core _core) {
		core = _core;
	}
	
	/**
	 * The text of the toast shown after adaddcontact succeeds.
	 */
	public static final String MESSAGE_CONTACT_ADDED="Contact added...";
	
	/**
	 * Evaluates JavaScript code in the main page of the Ad Container.
	 * 
	 * @param string The JavaScript code to be injected in order to be evaluated.
	 */
	public void injectJavaScript(String string) {

		if (core != null) {
			core.injectJavaScript(string);
		} else
			Log.w("injectJavaScript(): Couldn't instantiate the Core object!");
	}
	
	public void showToast(String msg) {
		// The message is logged even when no core exists to show the toast.
		if(core != null) Toast.makeText(core.getContext(), msg, Toast.LENGTH_SHORT).show();
		Log.d("TOASTED MESSAGE: "+msg);
	}
	
	/**
	 * Displays alert or warning dialog
	 * 
	 * @param type 		the dialog type, e.g. "posneg" for a dialog with positive and negative buttons
	 * @param title 		the dialog headline/title
	 * @param text 		the alert/warning dialog message
	 * @param dc 				a callback class being up to be called on user input, the positive button press, and the negative button press
	 */
	public void showDialog(String type, String title, String text, DialogCallbackHandler dc) {
		if (core != null)
			core.showDialog(type, title, text, dc);
		else
			Log.w("showDialog(): Couldn't instantiate the Core object!");
	}

	/**
	 * Closes and removes the Ad container from the webpage.
	 */
	public void adclose() {
		if (core != null)
			core.close();
		else
			Log.w("adclose(): Couldn't instantiate the Core object!");
	}

	/**
	 * Opens a URL either in native browser or internal WebView
	 * @param url The URL to be opened
	 */
	public void adopenbrowser(String url) {
		if (core != null)
			core.openBrowser(url);
		else
			Log.w("adopenbrowser(): Couldn't instantiate the Core object!");
	}

	/**
	 * Opens Google Maps with the specially entered latitude-longitude coordinates, placing the marker at this point
	 * @param latitude the latitude coordinate as a floating point number
	 * @param longitude the longitude coordinate as a floating point number
	 */
	public void admaps(String latitude, String longitude) {
		if (core != null)
			core.getHelper().openGoogleMaps(latitude, longitude);
		else
			Log.w("admaps(): Couldn't instantiate the Core object!");
	}
	
	/**
	 * Opens Google Maps with the specially entered address, placing the marker at this point
	 * @param address the address located on map
	 */
	public void admaps(String address) {
		if (core != null)
			core.getHelper().openGoogleMaps(address);
		else
			Log.w("admaps(): Couldn't instantiate the Core object!");
	}

	/**
	 * Tries to add a contact to the device contacts and shows a toast on success
	 * 
	 * @return true if the contact was added
	 */
	public boolean adaddcontact(String firstname, String lastname, String company, String phone, String email) {
		// A SecurityException, which is raised when the contacts permission is missing, and any
		// other exception both leave the result false. The toast is shown only for a true result.
		boolean retValue = false;
		
		if (core != null) {
			try {
				retValue = core.getHelper().addContact(firstname, lastname, company, phone, email);
			} catch (SecurityException se) {
				Log.e("addContact(): adding contact not permitted. SecurityException="+se.getMessage());
			} catch (Exception e) {
				Log.e("addContact(): could not add contact. Exception="+e.getMessage());
			}
		} else {
			Log.w("adaddcontact(): Couldn't instantiate the Core object!");
		}

		if(retValue) showToast(MESSAGE_CONTACT_ADDED);
		
		return retValue;
	}

	/**
	 * Tries to add a calendar entry
	 * 
	 * @return true if the calendar event was added
	 */
	public boolean adaddcalendar(CalendarEvent ce) {

		boolean retValue = false;
		
		if (core != null) {
			// Any exception is swallowed without logging and turns into a false result.
			try { retValue = core.getHelper().addCalendarEvent(ce); } catch (Exception e) {}
		} else {
			Log.w("adaddcalendar(): Couldn't instantiate the Core object!");
		}
				
		return retValue;
	}	
	
	
	/**
	 * Sends SMS with a text to a specific number
	 * 
	 * @return true if sending did not throw
	 */
	public boolean adsms(String number, String text) {

		// A true result only means sendSms returned without throwing, not that the message was
		// delivered.
		boolean retValue = false;
		
		if (core != null) {
			try { 
				core.getHelper().sendSms(number, text);
				retValue = true;
			} catch (Exception e) { }
		} else {
			Log.w("adsms(): Couldn't instantiate the Core object!");
		}

		return retValue;
	}
	
	/**
	 * Starts to play a specified video file at ad container
	 */
	public void playVideo(String url) {
		if (core != null)
			core.playVideo(url);
		else
			Log.w("playVideo(): Couldn't instantiate the Core object!");
	}	
	
	public String getConnectionType() {
		// The name of UNKNOWN is returned when there is no core.
		String connectionType = ENUM.ConnectionType.UNKNOWN.name();
		if (core != null)
			connectionType = core.getHelper().getConnectionType();
		else
			Log.w("getConnectionType(): Couldn't instantiate the Core object!");

		return connectionType;
	}

	public int getRotation() {
		// 0 is returned when there is no core.
		int retval = 0;
		if (core != null)
			retval = core.getHelper().getRotation();
		else
			Log.w("getRotation(): Couldn't instantiate the Core object!");
		return retval;
	}
	
	/**
	 * @return the current orientation from the activity's configuration, or -2 if no activity is available
	 */
	public int getCurrentOrientation() {
		// -2 lies outside the Configuration orientation constants, so callers can tell "no
		// activity" apart from a real orientation. A missing activity logs the same warning as a
		// missing core.
		int retval = -2;

		if (core != null && core.getActivity() != null) {
			retval = core.getActivity().getResources().getConfiguration().orientation;
		} else
			Log.w("getCurrentOrientation(): Couldn't instantiate the Core object!");

		return retval;
	}

	/**
	 * Gets the advantage API version
	 * @return the API version of Advantage, or "2.x" without a Core
	 */
	public String getVersion() {
		// The core only gates the call. The version itself comes from a static Helper method that
		// is given null.
		String retval = "2.x";
		if (core != null)
			retval = Helper.getVersion(null);
		
		return retval;
	}
	
	/**
	 * Gets the build date of the advantage API
	 * @return String of the build date, empty without a Core
	 */
	public String getBuildDate() {
		// An empty string means no core was available.
		String retval = "";
		if (core != null)
			retval = core.getHelper().getBuildDate();
		else
			Log.w("getBuildDate(): Couldn't instantiate the Core object!");
		
		return retval;
	}
	
	/**
	 * Returns with the size of the Ad Container's WebView where the Ad content is located.
	 * 
	 * @return Size with the width and height fields in the requested measurement unit.
	 */
	public Size getWebViewDimension(SIZE_MEASURES sizeMeasure) {
		// getAdWebViewSize checks the core again and logs on its own, so a null core is handled in
		// either path.
		Size retval = new Size();
		if (core != null)
			retval = getAdWebViewSize(sizeMeasure);
		else
			Log.w("getWebViewDimension(): Couldn't instantiate the Core object!");
		
		return retval;
	}
	
	/**
	 * Stops registered GeoLocation handling instance.
	 */
	public void stopGeoLocation() {
		if (core != null)
			core.getHelper().stopGeoLocation();
		else
			Log.w("stopGeoLocation(): Couldn't instantiate the Core object!");		
	}

	/**
	 * Stops registered Compass callback handler instance.
	 */
	public void stopCompass() {
		if (core != null)
			core.getHelper().stopCompass();
		else
			Log.w("stopCompass(): Couldn't instantiate the Core object!");	
	}
	
	/**
	 * Stops registered Acceleration callback handler instance.
	 */
	public void stopAcceleration() {
		if (core != null)
			core.getHelper().stopAcceleration();
		else
			Log.w("stopAcceleration(): Couldn't instantiate the Core object!");	
	}	
	
	/**
	 * Stops registered Gyro callback handler instance.
	 */
	public void stopGyro() {
		if (core != null)
			core.getHelper().stopGyro();
		else
			Log.w("stopGyro(): Couldn't instantiate the Core object!");	
	}	

	/**
	 * Sets the advantage (expansion) current state.
	 * @param state new state
	 */
	public void setState(STATES state) {
		if (core != null)
			core.setState(state);
		else
			Log.w("setState(): Couldn't instantiate the Core object!");
	}
	
	/**
	 * Returns with the current state of the container.
	 * @return current state
	 */
	public STATES getState() {
		// ERROR is the fallback without a core, so it cannot be told apart from a core that
		// reports ERROR itself.
		STATES retVal = STATES.ERROR;
		if (core != null)
			retVal = core.getState();
		else
			Log.w("getState(): Couldn't instantiate the Core object!");
		
		return retVal;
	}
	
	/**
	 * Returns with the current ad type.
	 * @return current ad type
	 */
	public AD_TYPES getAdType() {
		// NONE is returned without a core.
		AD_TYPES retVal = AD_TYPES.NONE;
		if (core != null)
			retVal = core.getAdType();
		else
			Log.w("getAdType(): Couldn't instantiate the Core object!");
		
		return retVal;
	}
	
	/**
	 * Gets the current placement type of advantage.
	 * @return the current placement type, INLINE without a Core
	 */
	public PLACEMENT_TYPES getPlacementType() {
		// INLINE is returned without a core, so it is indistinguishable from a real inline
		// placement.
		PLACEMENT_TYPES retVal = PLACEMENT_TYPES.INLINE;
		if (core != null)
			retVal = core.getPlacementType();
		else
			Log.w("getPlacementType(): Couldn't instantiate the Core object!");
		
		return retVal;		
	}	
	
	/**
	 * Sets the view properties in which the creative should be expanded to.
	 * @param _expandProperties Defines the expand properties in which the creative should be expanded.
	 */
	public void setExpandProperties(ExpandProperties _expandProperties) {
		if (core != null)
			core.setExpandProperties(_expandProperties);
		else
			Log.w("setExpandProperties(): Couldn't instantiate the Core object!");
	}

	
	/**
	 * Gets the current expand view position and size settings.
	 * @return View properties to which will be expanded to
	 */
	public ExpandProperties getExpandProperties() { 
		// A new default object is returned without a core, so a change made to it is not stored
		// anywhere.
		ExpandProperties retVal = new ExpandProperties();
		if(core != null)
			retVal = core.getExpandProperties();
		else
			Log.w("getExpandProperties(): Couldn't instantiate the Core object!");
		
		return retVal; 
	}	
	
	/**
	 * Sets the advantage resize properties which the current ad should be handled in.
	 * @param _resizeProperties Resize properties for the Ad Container
	 */
	public void setResizeProperties(ResizeProperties _resizeProperties) {
		if (core != null)
			core.setResizeProperties(_resizeProperties);
		else
			Log.w("setResizeProperties(): Couldn't instantiate the Core object!");
	}
	
	/**
	 * Gets the current resize properties.
	 * @return The properties for the resize
	 */
	public ResizeProperties getResizeProperties() { 
		ResizeProperties retVal = new ResizeProperties();
		if(core != null)
			retVal = core.getResizeProperties();
		else
			Log.w("getResizeProperties(): Couldn't instantiate the Core object!");
		
		return retVal; 
	}
	
	/**
	 * Clamps the size to the screen and moves the offsets so the specified rectangle lies entirely on the screen.
	 * @param resizeProperties Resize properties which may contain an off-screen position; they are updated in place.
	 * @return Resize properties with valid position and size data.
	 */
	public ResizeProperties handleResizeOffScreen(ResizeProperties resizeProperties) {
		// The screen size is taken in pixels, so the resize properties must be in pixels as well.
		Size size = getScreenSize(SIZE_MEASURES.PX);
		
		if(resizeProperties.width > size.width)
			resizeProperties.width = size.width;
		
		if(resizeProperties.height > size.height)
			resizeProperties.height = size.height;
		
		// A width of 300 at offsetX 900 on a 1080 px screen overshoots by 120, so offsetX becomes
		// 780.
		if((resizeProperties.offsetX + resizeProperties.width) > size.width)
			resizeProperties.offsetX -= (resizeProperties.offsetX + resizeProperties.width - size.width);
		
		if((resizeProperties.offsetY + resizeProperties.height) > size.height)
			resizeProperties.offsetY -= (resizeProperties.offsetY + resizeProperties.height - size.height);
		
		return resizeProperties;
	}
	
	/**
	 * Sets the orientation properties at the advantage.
	 * @param _orientationProperties The orientation properties read from the creative's JavaScript
	 */
	public void setOrientationProperties(OrientationProperties _orientationProperties) {
		if (core != null)
			core.setOrientationProperties(_orientationProperties);
		else
			Log.w("setOrientationProperties(): Couldn't instantiate the Core object!");
	}
	
	/**
	 * Gets the orientation properties currently set.
	 * @return The orientation properties currently set
	 */
	public OrientationProperties getOrientationProperties() { 
		OrientationProperties retVal = new OrientationProperties();
		if(core != null)
			retVal = core.getOrientationProperties();
		else
			Log.w("getOrientationProperties(): Couldn't instantiate the Core object!");
		
		return retVal; 
	}
	
	/**
	 * Sets the requested orientation through the Core.
	 * @param requestedOrientation The orientation
	 */
	public void SetRequestedOrientation(int requestedOrientation) {
		if (core != null)
			core.setRequestedOrientation(requestedOrientation);
		else
			Log.w("SetRequestedOrientation(): Couldn't instantiate the Core object!");
	}
	
	/**
	 * Gets the current requested orientation.
	 * @return The requested orientation, or -2 without a Core
	 */
	public int getCurrentRequestedOrientation() { 
		// -2 is returned when there is no core, so callers can tell that case apart from a value
		// the core supplies.
		int retVal = -2;
		if(core != null)
			retVal = core.getRequestedOrientation();
		else
			Log.w("getCurrentRequestedOrientation(): Couldn't instantiate the Core object!");
		
		return retVal; 
	}
	
	/**
	 * Sets whether the ad uses its own custom close control.
	 */
	public void useCustomClose(boolean use) {
		if (core != null)
			core.setUseCustomClose(use);
		else
			Log.w("useCustomClose(): Couldn't instantiate the Core object!");
	}
	
	
	/**
	 * Shows close area image.
	 */
	public void showCloseArea() {
		// getCloseArea is dereferenced without a check, so the core must already have created its
		// close area.
		if (core != null)
			core.getCloseArea().showCloseArea();
		else
			Log.w("showCloseArea(): Couldn't instantiate the Core object!");
	}
	
	/**
	 * Hides close area image.
	 */
	public void hideCloseArea() {
		if (core != null)
			core.getCloseArea().hideCloseArea();
		else
			Log.w("hideCloseArea(): Couldn't instantiate the Core object!");
	}
	
	/**
	 * Expands the Ad to replace the user app view.
	 */
	public void expand() {
		if (core != null)
			core.expand();
		else
			Log.w("expand(): Couldn't instantiate the Core object!");
	}
	
	/**
	 * Expands the Ad to replace the user app view. The expanded view will contain the selected URL at the WebView from this time.
	 * @param url The URL to be provided at the Expanded Ad view.
	 */
	public void expand(String url) {
		if (core != null)
			core.expand(url);
		else
			Log.w("expand(): Couldn't instantiate the Core object!");
	}
	
	/**
	 * Set the Advantage View to the calculated resized position.
	 */
	public void resize() {
		if (core != null)
			core.resize();
		else
			Log.w("resize(): Couldn't instantiate the Core object!");
	}
	
	/**
	 * Updates the position of the expanded Advantage View.
	 * @param offsetX The distance of the left side of the view from the left side of the parent container
	 * @param offsetY The distance of the top side of the view from the top side of the parent container
	 */
	public void updateExpandedViewPosition(int offsetX, int offsetY) {
		if (core != null)
			core.updateExpandedViewPosition(offsetX, offsetY);
		else
			Log.w("updateExpandedViewPosition(): Couldn't instantiate the Core object!");		
	}
	
	// ---------------------------------------------
	// SCREEN / SIZE RELATED
	// ---------------------------------------------

	/**
	 * @return the max screen size of the device
	 */
	public Size getMaxScreenSize(SIZE_MEASURES sizeMeasure) {
		Size retVal = new Size();
		
		if (core != null)
			retVal = core.getHelper().getMaxScreenSize(sizeMeasure, core.getActivity());
		else
			Log.w("getMaxScreenSize(): Couldn't instantiate the Core object!");
		
		return retVal;
	}
	
	/**
	 * @return the screen size of the device
	 */
	public Size getScreenSize(SIZE_MEASURES sizeMeasure) {
		Size retVal = new Size();
		
		if (core != null)
			retVal = core.getHelper().getScreenSize(sizeMeasure);
		else
			Log.w("getScreenSize(): Couldn't instantiate the Core object!");
		
		return retVal;
	}	
	
	/**
	 * @return the display density, 1.0 without a Core
	 */
	public float getDensity() {
		// A density of 1.0 without a core means the unit conversions leave pixel values unchanged.
		float retVal = 1.0f;
		if (core != null)
			retVal = core.getHelper().getDensity();
		else
			Log.w("getDensity(): Couldn't instantiate the Core object!");		
		
		return retVal; 
	}
	
	/**
	 * Gets the width and height of Ad Container size in specified measurement unit.
	 * @param sizeMeasure The required measurement unit for return value; anything but PX is divided by the density
	 * @return Size of Ad Container by the specified view size measurements
	 */
	public Size getContainerSize(SIZE_MEASURES sizeMeasure) {
		Size retVal;
		if (core != null) {
			// Every unit except PX is divided by the density, and the int cast truncates. At a
			// density of 2.625, a width of 1080 px gives 411.
			float ratio = sizeMeasure == SIZE_MEASURES.PX ? 1.0f : getDensity();
			retVal = new Size((int)(core.getWidth() / ratio), (int)(core.getHeight() / ratio));
		} else {
			retVal = new Size();
			Log.w("getContainerSize(): Couldn't instantiate the Core object!");
		}
		return retVal;
	}
	
	/**
	 * Get the Ad View current position (x, y coordinates) in the window.
	 * @param sizeMeasure The required measurement unit for return value
	 * @return Point of the active web view by the specified view size measurements
	 */
	public Point getCurrentAdViewPoint(SIZE_MEASURES sizeMeasure) {
		Point retVal;
		if (core != null) {
			int l[] = new int[2];
			float ratio = sizeMeasure == SIZE_MEASURES.PX ? 1.0f : getDensity();
			// getLocationInWindow fills l with the x and y position relative to the window, not
			// relative to the parent.
			core.getActiveWebView().getLocationInWindow(l);
			retVal = new Point((int)(l[0] / ratio), (int)(l[1] / ratio));
		} else {
			retVal = new Point();
			Log.w("getCurrentAdViewPoint(): Couldn't instantiate the Core object!");
		}
		return retVal;
	}
	
	/**
	 * @param sizeMeasure The required measurement unit for return value
	 * @return the position of the advantage view, containing the web view, in the window
	 */
	public Point getDefaultContainerPoint(SIZE_MEASURES sizeMeasure) {
		Point retVal;
		if (core != null) {
			int l[] = new int[2];
			// The position of the container itself, not of its web view, converted like the other
			// points.
			float ratio = sizeMeasure == SIZE_MEASURES.PX ? 1.0f : getDensity();
			core.getLocationInWindow(l);
			retVal = new Point((int)(l[0]/ratio), (int)(l[1]/ratio));
		} else {
			retVal = new Point();
			Log.w("getDefaultContainerPoint(): Couldn't instantiate the Core object!");
		}
		return retVal;
	}
	
	/**
	 * Returns with the active ad WebView size.
	 * 
	 * @param sizeMeasure The required measurement unit for return value
	 * @return Size of Ad WebView by the specified view size measurements
	 */
	public Size getAdWebViewSize(SIZE_MEASURES sizeMeasure) {
		// A new default Size is returned without a core.
		Size retVal = new Size();
		if (core != null)
			retVal = core.getActiveAdWebViewSize(sizeMeasure);
		else
			Log.w("getAdWebViewSize(): Couldn't instantiate the Core object!");
		
		return retVal;
	}

	/**
	 * Get the Ad WebView current position (x, y coordinates) inside its parent.
	 * @param sizeMeasure The required measurement unit for return value
	 * @return Point of Ad WebView current point by the specified view size measurements
	 */
	public Point getCurrentAdWebViewPoint(SIZE_MEASURES sizeMeasure) {
		Point retVal;
		if (core != null) {
			float ratio = sizeMeasure == SIZE_MEASURES.PX ? 1.0f : getDensity();
			// getLeft and getTop are relative to the parent view, unlike the window coordinates in
			// getCurrentAdViewPoint. The active web view is used here, while
			// getDefaultAdWebViewPoint reads getAdWebView.
			retVal = new Point((int)(core.getActiveWebView().getLeft() / ratio), (int)(core.getActiveWebView().getTop() / ratio));
		} else {
			retVal = new Point();
			Log.w("getCurrentAdWebViewPoint(): Couldn't instantiate the Core object!");
		}
		return retVal;
	}	
	
	/**
	 * @param sizeMeasure The required measurement unit for return value
	 * @return the default position of the ad web view inside the advantage view
	 */
	public Point getDefaultAdWebViewPoint(SIZE_MEASURES sizeMeasure) {
		Point retVal;
		if (core != null) {
			// The position of getAdWebView inside its parent, independent of which web view is
			// currently active.
			float ratio = sizeMeasure == SIZE_MEASURES.PX ? 1.0f : getDensity();
			retVal = new Point((int)(core.getAdWebView().getLeft() / ratio), (int)(core.getAdWebView().getTop() / ratio));
		} else {
			retVal = new Point();
			Log.w("getDefaultAdWebViewPoint(): Couldn't instantiate the Core object!");
		}
		return retVal;
	}
	
	/**
	 * Returns with information if the ad web view is visible or not.
	 * @return true if the view is visible
	 */
	public boolean isAdWebViewVisible() {
		int retVal = View.INVISIBLE;
		if (core != null)
			retVal = core.getAdWebView().getVisibility();
		else
			Log.w("isAdWebViewVisible(): Couldn't instantiate the Core object!");
		
		// The fallback of INVISIBLE makes this false without a core. GONE and INVISIBLE both count
		// as not visible.
		return (boolean)(retVal == View.VISIBLE);
	}
	
	/**
	 * Gets information if the Ad Container is viewable or not.
	 * @return True if the Ad Container view is VISIBLE
	 */
	public boolean isViewable() {
		boolean retVal = false;
		if (core != null) {
			// Only the container's own visibility flag is checked, not that of its ancestors or
			// whether it is on screen.
			retVal = (boolean)((core.getVisibility() == View.VISIBLE) ? true : false);
		} else
			Log.w("isViewable(): Couldn't instantiate the Core object!");
		
		return retVal;
	}
	
	/**
	 * @return permitted and supported features, null without a Core
	 */
	public PermittedAndSupportedFeatures getPermittedAndSupportedFeatures() {
		// Without a core this returns null and not an empty object, so callers must check for
		// null.
		PermittedAndSupportedFeatures retVal = null;
		if (core != null)
			retVal = core.getHelper().getPermittedAndSupportedFeatures();
		else
			Log.w("getPermittedAndSupportedFeatures(): Couldn't instantiate the Core object!");	
			
		return retVal;
	}
	
	/**
	 * Opens a dialog asking the user if he/she wants to store the picture to the phone image gallery.
	 * @param uri The uri of the image.
	 */
	public void storePicture(final String uri) {
		// Without a core no dialog is shown, and neither the positive nor the negative branch ever
		// runs.
		if(core == null)
			Log.w("Couldn't instantiate the Core object!");
		else {
			if(uri == null) 
				Log.e("storePicture(): invalid picture uri.");
			else {
				String title = "Store Picture";
				String message = "Do you want to store this picture to local photo gallery? \r\n\r\nURI: " + uri;

				// The callback runs later on user input and reads core then. core is only assigned
				// in the constructor, so the null check above still holds at that point. uri is
				// final so the anonymous class can capture it.
				showDialog("posneg", title, message, new DialogCallbackHandler() {
					private static final long serialVersionUID = 1L;

					@Override
					public void onPositive() {
						Log.l("storePicture(): onPositive()");
						if (core.getHelper().storePicture(uri)) Log.i("storePicture(): picture stored. uri=" + uri);
						else Log.e("storePicture(): could not store picture. uri=" + uri);
					}

					@Override
					public void onNegative() {
						Log.l("storePicture(): onNegative()");
						Log.i("storePicture(): picture not stored due to user action. uri=" + uri);
					}

					@Override
					public void onNeutral() {
						Log.l("storePicture(): onNeutral()");
					}
				});
			}
		}
	}	
	
	public HashMap<String, String> getHashMapFromPropertiesString(String s) {
		// An empty map is returned without a core.
		HashMap<String, String> retVal = new HashMap<String, String>();
		if(core != null)
			retVal = core.getHelper().getHashMapFromPropertiesString(s);
		else 
			Log.w("getHashMapFromPropertiesString(): Couldn't instantiate the Core object!");
		
		return retVal;
	}	
	
	public String createCallbackOnSuccess(String eventName, String identifier, String resultText) {
		// Null without a core. Callers that inject the result as JavaScript must check for it.
		String retVal = null;
		if(core != null)
			retVal = core.getHelper().createCallbackOnSuccess(eventName, identifier, resultText);
		else 
			Log.w("createCallbackOnSuccess(): Couldn't instantiate the Core object!");
		
		return retVal;
	}
	
	public String createCallbackOnError(String eventName, String identifier, String errorCode, String errorMessage) {
		String retVal = null;
		if(core != null)
			retVal = core.getHelper().createCallbackOnError(eventName, identifier, errorCode, errorMessage);
		else 
			Log.w("createCallbackOnError(): Couldn't instantiate the Core object!");
		
		return retVal;
	}
	
	/**
	 * A JSONException raised by the helper is passed on to the caller. Without a core an empty map
	 * is returned instead.
	 */
	public HashMap<String, String> convertToOptionsList(String str) throws JSONException {
		HashMap<String, String> retVal = new HashMap<String, String>();
		if(core != null)
			retVal = core.getHelper().convertToOptionsList(str);
		else 
			Log.w("convertToOptionsList(): Couldn't instantiate the Core object!");
		
		return retVal;
	}
	
	/**
	 * Static and independent of the core, so this works even when core is null.
	 */
	public JSONObject parseJSON(String string) {
		return Helper.parseJSON(string);
	}
	
	public void startGeoLocation(int frequency, boolean enableHighAccuracy, int timeout, int maximumAge, GeoLocationResultHandler geoLocationResultHandler) {
		if(core != null)
			core.getHelper().startGeoLocation(frequency, enableHighAccuracy, timeout, maximumAge, geoLocationResultHandler);
		else 
			Log.w("startGeoLocation(): Couldn't instantiate the Core object!");
	}
	
	public void startCompass(int refreshRate, CompassResultHandler compassResultHandler) {
		if(core != null)
			core.getHelper().startCompass(refreshRate, compassResultHandler);
		else 
			Log.w("startCompass(): Couldn't instantiate the Core object!");
	}
	
	public void startAcceleration(int refreshRate, AccelerationResultHandler accelerationResultHandler) {
		if(core != null)
			core.getHelper().startAcceleration(refreshRate, accelerationResultHandler);
		else 
			Log.w("startAcceleration(): Couldn't instantiate the Core object!");
	}
	
	public void startGyro(int refreshRate, GyroResultHandler gyroResultHandler) {
		if(core != null)
			core.getHelper().startGyro(refreshRate, gyroResultHandler);
		else 
			Log.w("startGyro(): Couldn't instantiate the Core object!");
	}
	
	public void notify(Object obj) {
		if(core != null)
			core.notify(obj);
		else 
			Log.w("notify(): notify(): Couldn't instantiate the Core object!");
	}
	
	public void onError(String errorMessage) {
		if(core != null)
			core.onError(errorMessage);
		else 
			Log.w("onError(): Couldn't instantiate the Core object!");
	}
	
	/**
	 * If core or its context is missing, the exception is swallowed and the input comes back
	 * unchanged. With a density of 2.0, 50 dp gives 100 px, and a fractional result is truncated
	 * by the int cast.
	 */
	public int convertToPixel(int value) {
		int result = value;
		
		try {
			Resources r = core.getContext().getResources();
			result = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics());
		} catch (Exception e) {		}
		
	    return result;
	}
	
	/**
	 * Pixels to dp: with a density of 2.0, 100 px give 50 dp. On any exception the input value is
	 * returned unchanged.
	 */
	public int convertToDpi(int value) {
		int result = value;
		
		try {
			Resources r = core.getContext().getResources();
			result = (int)(value / r.getDisplayMetrics().density);
		} catch (Exception e) { }
		
		return result;
	}
}
