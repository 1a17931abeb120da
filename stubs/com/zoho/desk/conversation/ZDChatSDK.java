package com.zoho.desk.conversation;

/** Stand-in for the Zoho chat SDK (the chat service can't be had here). */
public class ZDChatSDK {
	static boolean autoDownload = false;

	public static void setAutoDownload(boolean enabled) {
		autoDownload = enabled;
	}
}
