/*
 * Keeps at most one loaded rewarded ad. A load starts when the activity is created and again after
 * each use or miss. showVideoAds takes the ad off the field on the UI thread before showing it, so
 * each ad plays once. A missing ad or a failed show pushes MSG_VIDEO_NOT_AVAILABLE, and an earned
 * reward pushes MSG_VIDEO_WATCHED with the placement and the reward amount as text.
 */
package com.quanevo.bfg.placeholder.videoAds;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.billing.ActivityObserver;
import com.quanevo.cc5.R;

/**
 * Prepares a rewarded video when the activity is created and plays it on request. The engine
 * hears the outcome: MSG_VIDEO_WATCHED or MSG_VIDEO_NOT_AVAILABLE, with the placement.
 */
public class VideoAdsManager implements ActivityObserver {
	public static final int MSG_VIDEO_WATCHED = 7000;
	public static final int MSG_VIDEO_NOT_AVAILABLE = 7001;
	private static final String TAG = "VideoAdsManager";

	private RewardedAd m_RewardedAd;
	private boolean m_bLoading = false;

	@Override
	public void onCreate() {
		loadVideo();
	}

	private void loadVideo() {
		GameActivity activity = GameActivity.getGameActivity();
		// Returns early while a load is in flight or an ad is waiting, so repeated calls never
		// start a second request.
		if (m_bLoading || m_RewardedAd != null || activity == null) return;
		m_bLoading = true;
		RewardedAd.load(activity, activity.getString(R.string.rewarded_video_unit_id), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
			@Override
			public void onAdLoaded(RewardedAd ad) {
				m_bLoading = false;
				m_RewardedAd = ad;
			}

			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				m_bLoading = false;
				Log.w(TAG, "Rewarded video failed to load: " + error.getMessage());
			}
		});
	}

	public void showVideoAds() {
		// An empty placement reaches the engine as an empty argument.
		showVideoAds("");
	}

	public void showVideoAds(final String placementId) {
		final GameActivity activity = GameActivity.getGameActivity();
		activity.runOnUiThread(() -> {
			RewardedAd ad = m_RewardedAd;
			if (ad == null) {
				activity.m_GameNativeMsgProcessor.pushMessage(MSG_VIDEO_NOT_AVAILABLE, placementId, "");
				loadVideo();
				return;
			}
			// Cleared before showing, so a call made while this ad is on screen reports not
			// available instead of replaying it.
			m_RewardedAd = null;
			ad.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					loadVideo();
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError error) {
					activity.m_GameNativeMsgProcessor.pushMessage(MSG_VIDEO_NOT_AVAILABLE, placementId, "");
					loadVideo();
				}
			});
			ad.show(activity, reward -> activity.m_GameNativeMsgProcessor.pushMessage(MSG_VIDEO_WATCHED, placementId, String.valueOf(reward.getAmount())));
		});
	}
}
