/*
 * Listens for location provider changes and tells the user, through short German toasts in the
 * stored context, when a provider is enabled or disabled.
 */
package at.wetter.wetterpro;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

public class WLocationListener implements LocationListener {
	/**
	 * Set once by the constructor and used for every toast.
	 */
	Context context;
	
	public WLocationListener(Context c){
		this.context=c;
	}
	
	@Override
	public void onLocationChanged(Location loc) {
		loc.getLatitude();
		loc.getLongitude();
	}

	@Override
	public void onProviderDisabled(String provider) {
		Toast.makeText(this.context, "GPS deaktiviert!", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(this.context, "GPS aktiviert!", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
