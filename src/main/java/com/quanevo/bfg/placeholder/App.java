package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quanevo.analytics.AnalyticsWrapper;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumMap;
import java.util.Map;

/**
 * The application: loads the engine's native library once and gives the game activity and the
 * analytics systems to the rest of the shell.
 */
public class App extends Application {
	private static App app = null;

	static {
		// The engine library is loaded when this class is loaded. As the Application class, that
		// happens before any activity can call GameCoreLib.
		System.loadLibrary("game");
	}

	public static App getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getApp returns null until this has run.
		app = this;
	}

	public GameActivity getGameActivity() {
		return GameActivity.getGameActivity();
	}

	/**
	 * Digital Markets Act consent: with consent the analytics may store and use ad data.
	 */
	public void initDMASystem(boolean consentGranted) {
		FirebaseAnalytics.ConsentStatus status = consentGranted ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
		Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
		// Analytics storage is granted whatever the answer. Only the three ad consent types follow
		// consentGranted.
		consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
		consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status);
		consent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, status);
		consent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, status);
		FirebaseAnalytics.getInstance(this).setConsent(consent);
	}

	public void initAnalyticsSystem(Activity activity) {
		new FlurryAgent.Builder().build(this, getString(com.quanevo.cc5.R.string.flurry_api_key));
		AnalyticsWrapper.init(activity);
	}

	/**
	 * Return-on-investment tracking: marks the app open in the analytics.
	 */
	public void initROI360System() {
		// Each call logs one more APP_OPEN event. Nothing here limits it to once per launch.
		FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.APP_OPEN, new Bundle());
	}
}
