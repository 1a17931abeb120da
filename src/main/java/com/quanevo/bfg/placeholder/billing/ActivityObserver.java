package com.quanevo.bfg.placeholder.billing;

import android.content.Intent;

/**
 * A part of the game that follows the activity's lifecycle through ActivityObservable.
 */
public interface ActivityObserver {
	/**
	 * Every callback defaults to nothing, so an observer overrides only the calls it needs.
	 */
	default void onCreate() { }

	default void onStart() { }

	default void onResume() { }

	default void onPause() { }

	default void onStop() { }

	default void onDestroy() { }

	default void onNewIntent(Intent intent) { }

	default void onBackPressed() { }

	default void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
