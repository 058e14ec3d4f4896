// Stand-in for the ad service's request (Google Mobile Ads), which is not rebuilt here:
// it only holds the test device ids that the app adds.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";
	final List<String> testDevices;

	AdRequest(List<String> testDevices) {
		this.testDevices = testDevices;
	}

	public static final class Builder {
		private final List<String> testDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(testDevices);
		}
	}
}
