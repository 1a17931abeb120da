package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Stand-in for the Mobile Ads SDK: the player watched a rewarded ad to its end. */
public interface OnUserEarnedRewardListener {
	void onUserEarnedReward(RewardItem reward);
}
