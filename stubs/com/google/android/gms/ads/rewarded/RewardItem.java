package com.google.android.gms.ads.rewarded;

/** Stand-in for the Mobile Ads SDK: a rewarded ad's reward. */
public class RewardItem {
	private final int amount;

	RewardItem(int amount) {
		this.amount = amount;
	}

	public int getAmount() {
		return amount;
	}
}
