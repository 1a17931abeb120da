package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the consent SDK (not served): a plain form that the player accepts or declines.
 */
public class ConsentForm {
	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError error);
	}

	private final UserMessagingPlatform.Store store;

	ConsentForm(UserMessagingPlatform.Store store) {
		this.store = store;
	}

	public void show(Activity activity, OnConsentFormDismissedListener listener) {
		new AlertDialog.Builder(activity)
				.setTitle("Your privacy")
				.setMessage("We and our partners use data to personalise ads and to measure the game. Do you agree?")
				.setCancelable(false)
				.setPositiveButton("Accept", (dialog, which) -> {
					// Only Accept stores OBTAINED here; the real SDK stores it after any choice,
					// Decline too.
					store.setStatus(ConsentInformation.ConsentStatus.OBTAINED);
					listener.onConsentFormDismissed(null);
				})
				.setNegativeButton("Decline", (dialog, which) -> listener.onConsentFormDismissed(null))
				.show();
	}
}
