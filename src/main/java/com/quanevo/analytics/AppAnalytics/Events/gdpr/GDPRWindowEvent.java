/*
 * Sends one named consent-window event with an empty parameter map through AnalyticsWrapper, using
 * the activity held since construction; a null activity means the event is only logged.
 */
package com.quanevo.analytics.AppAnalytics.Events.gdpr;

import android.app.Activity;

import com.quanevo.analytics.AnalyticsWrapper;

import java.util.HashMap;

/**
 * An event of the consent (GDPR) window.
 */
public class GDPRWindowEvent {
	private final String m_Name;
	private final Activity m_Activity;

	public GDPRWindowEvent(String name, Activity activity) {
		m_Name = name;
		m_Activity = activity;
	}

	public void sendEvent() {
		AnalyticsWrapper.sendEvent(m_Activity, m_Name, new HashMap<>());
	}
}
