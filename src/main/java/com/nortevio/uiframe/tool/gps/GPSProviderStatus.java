package com.nortevio.uiframe.tool.gps;

public class GPSProviderStatus {
	// GPS 是否开启
	public static final int GPS_ENABLED = 0;
	public static final int GPS_DISABLED = 1;
	
	// GPS 现状
	/**
	 * Constant indicating that the GPS is out of service.
	 */
	public static final int GPS_OUT_OF_SERVICE = 2;
	
	/**
	 * Constant indicating that the GPS is temporarily unavailable.
	 */
	public static final int GPS_TEMPORARILY_UNAVAILABLE = 3;
	
	/**
	 * Constant indicating that the GPS is available for use.
	 */
	public static final int GPS_AVAILABLE = 4;
}
