package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Stand-in for the Mobile Ads SDK's rewarded ad: it loads at once, shows a plain full-screen
 * dialog in place of the video, and completes when the player closes it.
 */
public class RewardedAd {
	private FullScreenContentCallback callback;

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
		// Always loads; onAdFailedToLoad is never called, unlike the Mobile Ads SDK.
		new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		new AlertDialog.Builder(activity)
				.setMessage("Rewarded video")
				.setCancelable(false)
				.setPositiveButton("Close", (dialog, which) -> {
					listener.onUserEarnedReward(new RewardItem(1));
					if (callback != null) callback.onAdDismissedFullScreenContent();
				})
				.show();
	}
}
