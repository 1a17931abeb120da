package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Mobile Ads SDK: the ad service is not rebuilt. */
public class MobileAds {
	public static void initialize(Context context) {
		Log.d("MobileAds", "initialized");
	}
}
