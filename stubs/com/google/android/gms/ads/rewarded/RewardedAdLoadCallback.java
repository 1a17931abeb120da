package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/** Stand-in for the Mobile Ads SDK: a rewarded ad's load result. */
public abstract class RewardedAdLoadCallback {
	public void onAdLoaded(RewardedAd ad) { }

	public void onAdFailedToLoad(LoadAdError error) { }
}
