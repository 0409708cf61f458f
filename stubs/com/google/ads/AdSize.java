/*
 * Stand-in for com.google.ads.AdSize of the Google AdMob SDK, which no registry serves.
 * Only the banner sizes SetupActivity picks from.
 */
package com.google.ads;

public class AdSize {

	/**
	 * No width or height, unlike AdMob's.
	 */
	public static final AdSize BANNER = new AdSize();
	public static final AdSize IAB_BANNER = new AdSize();
	public static final AdSize IAB_LEADERBOARD = new AdSize();
}
