package at.wetter.wetterpro;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * finds the device's location: a fix the device already knows is delivered at once,
 * else the first fix of an enabled provider
 */
public class LocationManagement {

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	public void getLocation(Context c, final LocationResult result) {
		final LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);

		for(String provider : lm.getProviders(true)) {
			Location location = lm.getLastKnownLocation(provider);
			if(location != null) {
				result.gotLocation(location);
				return;
			}
		}

		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				lm.removeUpdates(this);
				result.gotLocation(location);
			}
		};
		for(String provider : lm.getProviders(true))
			lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
	}
}
