package com.zoho.gc.gc_base;

/** Stand-in for the Zoho chat SDK: the chat service's domain. */
public class ZohoGCUtil {
	private static String domain = "";

	public static void setDomain(String chatDomain) {
		domain = chatDomain;
	}

	public static String getDomain() {
		return domain;
	}
}
