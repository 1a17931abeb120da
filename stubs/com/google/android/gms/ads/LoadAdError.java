package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK: why an ad failed to load. */
public class LoadAdError extends AdError {
	public LoadAdError(String message) {
		super(message);
	}
}
