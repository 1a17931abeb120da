package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the consent SDK (not served). Consent is required in the European Economic Area,
 * judged by the device's country, until the player accepts the form; the status is kept in the
 * app's preferences. An update needs a network.
 */
public class UserMessagingPlatform {
	public interface OnConsentFormLoadSuccessListener {
		void onConsentFormLoadSuccess(ConsentForm form);
	}

	public interface OnConsentFormLoadFailureListener {
		void onConsentFormLoadFailure(FormError error);
	}

	private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "CH");

	static class Store implements ConsentInformation {
		private final SharedPreferences prefs;

		Store(Context context) {
			prefs = context.getSharedPreferences("consent_standin", Context.MODE_PRIVATE);
		}

		void setStatus(int status) {
			prefs.edit().putInt("status", status).apply();
		}

		@Override
		public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
			NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (network == null || !network.isConnected()) {
				activity.runOnUiThread(() -> onFailure.onConsentInfoUpdateFailure(new FormError(2, "No network to update the consent information")));
				return;
			}
			if (getConsentStatus() != ConsentStatus.OBTAINED) {
				// The region comes from the device locale's country here, while the real SDK has
				// Google's servers judge it from the device's location.
				setStatus(EEA.contains(Locale.getDefault().getCountry()) ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED);
			}
			activity.runOnUiThread(onSuccess::onConsentInfoUpdateSuccess);
		}

		@Override
		public int getConsentStatus() {
			return prefs.getInt("status", ConsentStatus.UNKNOWN);
		}

		@Override
		public boolean canRequestAds() {
			int status = getConsentStatus();
			return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
		}
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return new Store(context);
	}

	public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess, OnConsentFormLoadFailureListener onFailure) {
		Store store = new Store(context);
		if (store.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
			onFailure.onConsentFormLoadFailure(new FormError(3, "No form is needed"));
			return;
		}
		onSuccess.onConsentFormLoadSuccess(new ConsentForm(store));
	}
}
