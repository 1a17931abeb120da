/*
 * Keeps an ordered list of observers and forwards each lifecycle call it receives to all of them.
 * The activity must call these methods from its own callbacks, or observers such as the billing
 * classes hear nothing.
 */
package com.quanevo.bfg.placeholder.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Hands the activity's lifecycle calls to every registered observer, in the order they were added.
 */
public class ActivityObservable {
	private final Activity m_Activity;
	private final ArrayList<ActivityObserver> m_Observers = new ArrayList<>();

	public ActivityObservable(Activity activity) {
		m_Activity = activity;
	}

	/**
	 * There is no duplicate check, so an observer added twice gets every call twice. Adding one
	 * from inside a dispatched call changes the list mid-iteration and throws
	 * ConcurrentModificationException.
	 */
	public void addObserver(ActivityObserver observer) {
		m_Observers.add(observer);
	}

	public void onCreate() { for (ActivityObserver o : m_Observers) o.onCreate(); }

	public void onStart() { for (ActivityObserver o : m_Observers) o.onStart(); }

	public void onResume() { for (ActivityObserver o : m_Observers) o.onResume(); }

	public void onPause() { for (ActivityObserver o : m_Observers) o.onPause(); }

	public void onStop() { for (ActivityObserver o : m_Observers) o.onStop(); }

	public void onDestroy() { for (ActivityObserver o : m_Observers) o.onDestroy(); }

	public void onNewIntent(Intent intent) { for (ActivityObserver o : m_Observers) o.onNewIntent(intent); }

	public void onBackPressed() { for (ActivityObserver o : m_Observers) o.onBackPressed(); }

	/**
	 * Every observer sees every result; matching requestCode is left to the observer.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ActivityObserver o : m_Observers) o.onActivityResult(requestCode, resultCode, data);
	}
}
