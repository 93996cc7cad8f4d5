package com.galvovik.advantage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Surface;

import at.wetter.wetterpro.R;

import com.galvovik.advantage.util.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

class AdServerParams extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	private final String UNKNOWN = "unknown";
	private final String YES = "yes";
	private final String NO = "no";

	private Core core;

	/**
	 * The map stays empty until the advertising-ID lookup finishes, because it is filled only from
	 * onPostExecute.
	 */
	AdServerParams(Core _core) {

		core = _core;

		new GetAdvertisingId().execute();
	}
	@SuppressLint("DefaultLocale")
	protected void initAdServerParams(String advertisingId) {

		String[] adserverParameters = null;
		
		try {
			adserverParameters = core.getResources().getStringArray(R.array.adserver_parameters);
		} catch (Resources.NotFoundException e) {
			Log.w("No AdserverParameter found in /res/values/arrays.xml.");
		}
		TelephonyManager tm = (TelephonyManager)core.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String networkoperator = "";
		if (tm != null) {
			networkoperator = tm.getNetworkOperator();
		}
		// A missing or empty operator code is sent as "unknown", so the key is always present.
		if (networkoperator == null || networkoperator.equals("")) {
			networkoperator = UNKNOWN;
		}
		put("networkoperator", networkoperator);
		put("ADvantageSDK", "true");
		put("ADvantageSDKVersion", Helper.getVersion("%02d%02d%02d%02d"));
		put("prf[ADvantageSDKVersion]", Helper.getVersion("%02d%02d%02d%02d"));
		put("ADMinute", String.valueOf(Calendar.getInstance().get(Calendar.MINUTE)));
		// Without a helper, orientation and network are sent as "unknown" rather than left out.
		put("ADorientation", core.getHelper() != null ? getDeviceOrientation(core.getHelper().getRotation()) : UNKNOWN); 
		put("ADNetwork", core.getHelper() != null ? core.getHelper().getConnectionType() : UNKNOWN);  
		// This is "unknown" when the ID lookup failed.
		put("ADvertisementID", advertisingId);
		put("ADDate", new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()));
		put("prf[ADdate]", new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()));
		put("ADosversion", String.valueOf(android.os.Build.VERSION.SDK_INT));
		put("prf[ADosversion]", String.valueOf(android.os.Build.VERSION.SDK_INT));
		put("ADos", "Android");

		// The optional telephony keys are added only when both the service and the resource array
		// exist.
		if (tm != null && adserverParameters != null) {
			try {
				// Only the parameters listed in the resource array are added
				for (String param : adserverParameters) {
					// A SecurityException skips only this one key, and the loop goes on with the
					// next name. Names that match no branch are ignored.
					try {
						if (param.equals("devicetype")) {
							put("devicetype", String.valueOf(tm.getPhoneType()));
						} else if (param.equals("networkoperatorname")) {
							put("networkoperatorname", tm.getNetworkOperatorName());
						} else if (param.equals("networktype")) {
							put("networktype", String.valueOf(tm.getNetworkType()));
						} else if (param.equals("simcountryiso")) {
							put("simcountryiso", tm.getSimCountryIso());
						} else if (param.equals("simoperator")) {
							put("simoperator", tm.getSimOperator());
						} else if (param.equals("simoperatorname")) {
							put("simoperatorname", tm.getSimOperatorName());
						} else if (param.equals("isroaming")) {
							put("isroaming", tm.isNetworkRoaming() ? YES : NO);
						} else if (param.equals("systemversion")) {
							put("systemversion", tm.getDeviceSoftwareVersion());
						} else if (param.equals("udid")) {
							put("udid", tm.getDeviceId());
						} else if (param.equals("line1number")) {
							put("line1number", tm.getLine1Number());	
						} else if (param.equals("simserialnumber")) {
							put("simserialnumber", tm.getSimSerialNumber());
						} else if (param.equals("subscriberid")) {
							put("subscriberid", tm.getSubscriberId());
						}
					} catch (SecurityException se) {
						Log.w("AdServerParams.init(): SecurityException occurred when using TelephonyManager. SecurityException=" + se.getMessage());
					}
				}
			} catch (Exception e) {
				Log.w("AdServerParams.init(): Exception=" + e.getMessage());
			}
		}
	}

	/**
	 * Rotation is a Surface.ROTATION_* value: 0 and 2 (0 and 180 degrees) give portrait, and every
	 * other value, such as 1, 3 or an unexpected one, gives landscape.
	 */
	private String getDeviceOrientation(int rotation) {
		String result;
		
		switch (rotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				result = "portrait";
				break;
			default:
				result = "landscape";
				break;
		}
		return result;
	}

	private class GetAdvertisingId extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... unused) {

			try {
				// This is a blocking call, so it runs on the background thread.
				return (AdvertisingIdClient.getAdvertisingIdInfo(core.getContext()).getId());
			} catch (IllegalStateException e) {
				Log.e("GetAdvertisingId(): " + e.getMessage());
			} catch (GooglePlayServicesRepairableException e) {
				Log.e("GetAdvertisingId(): " + e.getMessage());
			} catch (IOException e) {
				Log.e("GetAdvertisingId(): " + e.getMessage());
			} catch (GooglePlayServicesNotAvailableException e) {
				Log.e("GetAdvertisingId(): " + e.getMessage());
			} catch (Exception e) {
				Log.e("GetAdvertisingId(): " + e.getMessage());
			}
			// Any failure yields "unknown", so initAdServerParams is always called.
			return(UNKNOWN);
		}

		@Override
		protected void onPostExecute(String advertisingId) {
			// This runs on the main thread after the lookup, so each put runs there.
			initAdServerParams(advertisingId);
		}
	}}
