/*
 * Builds each event from an id and a parameter map and sends it through AnalyticsWrapper with the
 * current game activity. The nested Events classes fix the ids, and for device info they also fix
 * the parameters.
 */
package com.quanevo.bfg.placeholder;

import android.os.Build;

import com.quanevo.analytics.AnalyticsWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's analytics events.
 */
public class AppAnalytics {

	public static class SessionEvent {
		private final String m_EventId;
		private final Map<String, Object> m_Params = new HashMap<>();

		public SessionEvent(String eventId) {
			m_EventId = eventId;
		}

		/**
		 * Returns this so calls can be chained. A repeated key replaces its earlier value.
		 */
		public SessionEvent addParam(String key, Object value) {
			m_Params.put(key, value);
			return this;
		}

		/**
		 * The parameters stay in the map after sending, so a second call sends the same event
		 * again.
		 */
		public void sendEvent() {
			AnalyticsWrapper.sendEvent(GameActivity.getGameActivity(), m_EventId, m_Params);
		}
	}

	public static class Events {
		/** The previous launch ended before the engine started. */
		public static class FailedStartEvent extends SessionEvent {
			public FailedStartEvent() {
				super("failed_start");
			}
		}

		public static class FirstStartEvent extends SessionEvent {
			public FirstStartEvent() {
				super("first_start");
			}
		}

		public static class FirstStartDeviceInfoEvent extends SessionEvent {
			public FirstStartDeviceInfoEvent() {
				super("first_start_device_info");
				addParam("manufacturer", Build.MANUFACTURER);
				addParam("model", Build.MODEL);
				// SDK_INT is an Integer, so AnalyticsWrapper stores it as a long, while the
				// manufacturer and model are stored as strings.
				addParam("api_level", Build.VERSION.SDK_INT);
			}
		}
	}
}
