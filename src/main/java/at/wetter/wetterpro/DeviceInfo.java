package at.wetter.wetterpro;

import android.os.Build;

/**
 * the device as the app names it to the site
 */
public class DeviceInfo {
	public String DeviceName = Build.MODEL;
	public String DeviceType = Build.DEVICE;
	public String OSVersion = Build.VERSION.RELEASE;
}
