/*
 * Stand-in for com.google.ads.AdRequest of the Google AdMob SDK, which no registry serves.
 * It holds nothing: no ad is ever requested.
 */
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/**
	 * Ignored; AdMob's records the device.
	 */
	public void addTestDevice(String device) {
	}
}
