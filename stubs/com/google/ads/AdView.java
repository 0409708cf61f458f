/*
 * Stand-in for com.google.ads.AdView of the Google AdMob SDK, which no registry serves.
 * An ad service is not rebuilt: this is a plain empty layout that shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

	// from a layout
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Size and unit id are ignored here.
	 */
	public AdView(Activity activity, AdSize size, String ad_unit_id) {
		super(activity);
	}

	// no ad is loaded
	public void loadAd(AdRequest request) {
	}
}
