/*
 * Stand-in for the Baidu location SDK (locSDK), a device service this project cannot have.
 * Only the members HomeFragment calls. It does no locating: requestLocation() after start() (until
 * stop()) hands the registered listener one BDLocation whose province is the system property
 * "baidu.location.province" (a setting the run or test gives); with no such setting there is no fix
 * and the listener is not called. The option's GPS, coordinate type and scan span are ignored.
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String PROVINCE_PROPERTY = "baidu.location.province";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		String province = System.getProperty(PROVINCE_PROPERTY);
		if (!started || province == null) {
			return;
		}
		BDLocation location = new BDLocation(province);
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}
}
