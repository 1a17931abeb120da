package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK: its login and Graph need Facebook's app and servers. */
public class FacebookSdk {
	public static void sdkInitialize(Context context) {
	}
}
