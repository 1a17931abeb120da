package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for the consent SDK (not served): the player's consent, kept on the device.
 */
public interface ConsentInformation {
	class ConsentStatus {
		public static final int UNKNOWN = 0;
		public static final int NOT_REQUIRED = 1;
		public static final int REQUIRED = 2;
		public static final int OBTAINED = 3;
	}

	interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError error);
	}

	void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure);

	int getConsentStatus();

	/**
	 * The real interface also has reset and isConsentFormAvailable, which this stub lacks.
	 */
	boolean canRequestAds();
}
