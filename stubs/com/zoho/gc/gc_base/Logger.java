package com.zoho.gc.gc_base;

import android.util.Log;

/** Stand-in for the Zoho chat SDK's logger. */
public class Logger {
	private static boolean enabled = true;

	public static void setLogsEnabled(boolean logsEnabled) {
		enabled = logsEnabled;
	}

	public static void checkAndLogMessage(String message) {
		if (enabled) Log.w("ZohoGC", message);
	}
}
