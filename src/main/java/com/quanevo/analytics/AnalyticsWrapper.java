/*
 * Connects the game's analytics calls to Firebase Analytics and passes the link that opened the
 * app to DynamicLinkHelper. init turns collection on and sets the flag that isInited reports and
 * shutdown clears. sendEvent converts a parameter map to a Bundle, logs it and records the event.
 * The pause, resume and ready hooks do nothing.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.quanevo.dominiclub.DynamicLinkHelper;

import java.util.Map;

/**
 * The game's analytics over Firebase Analytics. Each event is also written to the log (tag
 * "AnalyticsWrapper").
 */
public class AnalyticsWrapper {
	private static final String TAG = "AnalyticsWrapper";
	private static boolean m_bInited = false;

	/** Firebase Analytics follows the activity's lifecycle itself. */
	public static void activityIsReady(Activity activity) {
	}

	public static void init(Activity activity) {
		FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(true);
		m_bInited = true;
	}

	public static boolean isInited() {
		return m_bInited;
	}

	/**
	 * Hands the link that opened the app, if any, to the club.
	 */
	public static void requestDeepLink(Activity activity) {
		// The listener is bound to the activity, so it is dropped when the activity stops. data is
		// null when the intent holds no link, and then nothing is passed on.
		FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent()).addOnSuccessListener(activity, data -> {
			Uri link = data == null ? null : data.getLink();
			if (link != null) {
				DynamicLinkHelper.onLinkReceived(activity, link.toString());
			}
		});
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void shutdown(Activity activity) {
		m_bInited = false;
	}

	public static void sendEvent(Activity activity, String name, Map<String, Object> params) {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			Object value = param.getValue();
			// Integer and Long are stored as long, and every other Number (Float, Double, Short
			// and so on) as double. For example, 3 is stored as 3L and 2.5f as 2.5.
			if (value instanceof Integer || value instanceof Long) {
				bundle.putLong(param.getKey(), ((Number) value).longValue());
			} else if (value instanceof Number) {
				bundle.putDouble(param.getKey(), ((Number) value).doubleValue());
			} else {
				// Any other value is stored as its string, so true becomes "true" and null becomes
				// "null".
				bundle.putString(param.getKey(), String.valueOf(value));
			}
		}
		Log.d(TAG, name + " " + params);
		// With a null activity the event is only written to the log.
		if (activity != null) {
			FirebaseAnalytics.getInstance(activity).logEvent(name, bundle);
		}
	}
}
