/*
 * Wraps LocationManager updates for one provider, chosen at construction, and forwards each fix to
 * a GeoLocationResultHandler as a GeoLocation. start replaces any earlier request with one that
 * uses frequency as the minimum time between updates. onLocationChanged counts deliveries down
 * from quantity and calls stop after the last. A disabled provider, an out-of-service status or a
 * failed request is reported through onError.
 */
package com.galvovik.advantage.controller.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.galvovik.advantage.controller.resulthandler.GeoLocationResultHandler;
import com.galvovik.advantage.objects.GeoLocation;
import com.galvovik.advantage.util.Log;

public class GeoLocationListener implements LocationListener{

	protected Context context;
	private int frequency;
	private int quantity=0;
	private String mProvider;
	private LocationManager mLocationManager;
	private GeoLocationResultHandler resultHandler;
	
	@SuppressLint("InlinedApi")
	public GeoLocationListener(Context _context , GeoLocationResultHandler _resultHandler, int _frequency, boolean enableHighAccuracy, int maximumAge){
		context = _context;
		resultHandler = _resultHandler;
		frequency= _frequency;
		// Number of updates still to deliver within maximumAge
		quantity= _frequency != 0 ? maximumAge/_frequency : 0;
		mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	    Criteria criteria = new Criteria();
	    if (enableHighAccuracy) {  
            criteria.setAccuracy(Criteria.ACCURACY_FINE);  
        } 
        // Without high accuracy the Criteria sets no accuracy requirement. Passing false for
        // enabledOnly lets a currently disabled provider be chosen.
        mProvider = mLocationManager.getBestProvider(criteria, false);
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		
		resultHandler.onError("onProviderDisabled: " + "provider=" + provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (status == LocationProvider.OUT_OF_SERVICE)
		{
			resultHandler.onError("onStatusChanged: " + "provider=" + provider);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// A one-shot request removes its updates before handling this fix, and quantity 0 then
		// allows this single delivery.
		if(frequency==0)
			stop();
		// Fixes that arrive after the count is used up are dropped here.
		if(quantity>=0){
			GeoLocation geo = new GeoLocation(location.getLatitude(), 
					  location.getLongitude(), 
					  location.getAltitude(), 
					  location.getAccuracy(), 
					  location.getBearing(), 
					  location.getSpeed(),
					  0);
			resultHandler.onSuccess(geo);
			// After the decrement, a value below 0 means the requested number of fixes has been
			// sent.
			quantity--;
			// the last fix asked for: the provider is released
			if(quantity<0)
				stop();
		}
		
	}

	public void start() {
		stop();
		long minTime = frequency;
		// With a minimum distance of zero, updates are paced by time alone.
		float minDistance = 0.0f;
		try
		{
			// Failures here, such as a missing location permission or no provider, go to onError.
			mLocationManager.requestLocationUpdates(mProvider, minTime, minDistance, this);
			Log.i("location listener started for provider " + mProvider + " with frequency of " + minTime);
		}
		catch (Exception e)
		{
			Log.e("GeoLocationListener.start(): Cannot request location updates.");
			resultHandler.onError("start: Cannot request location updates. " + e.getMessage());
		}
	}
	
	public void stop(){
		try
		{
			// Every start calls this first, so it also runs when nothing is registered; exceptions
			// are only logged.
			mLocationManager.removeUpdates(this);
			if (mProvider != null)
			{
				Log.i("location listener stopped for provider " + mProvider);
			}
		}
		catch (Exception e)
		{
			Log.e("GeoLocationListener.start(): Cannot remove location updates.");
		}
	}

}
