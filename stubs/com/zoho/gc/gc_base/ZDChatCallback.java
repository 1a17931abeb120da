package com.zoho.gc.gc_base;

/** Stand-in for the Zoho chat SDK's callbacks. */
public interface ZDChatCallback {
	interface ZDClearDataCallback {
		void onSuccess();

		void onFailed();
	}
}
