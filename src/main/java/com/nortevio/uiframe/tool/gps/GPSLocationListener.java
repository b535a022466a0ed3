/*
 * Declares three callbacks, receiving a Location, an int status code, or a provider name with a
 * status and extras Bundle.
 */
package com.nortevio.uiframe.tool.gps;

import android.location.Location;
import android.os.Bundle;

public interface GPSLocationListener {
	
	public void UpdateLocation(Location location);
	
	public void UpdateGPSProviderStatus(int status);
	
	public void UpdateStatus(String provider, int status, Bundle extras);
}
