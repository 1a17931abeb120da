package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in for Firebase Dynamic Links: the deep link that a received dynamic link carries. */
public class PendingDynamicLinkData {
	private final Uri link;

	PendingDynamicLinkData(Uri link) {
		this.link = link;
	}

	public Uri getLink() {
		return link;
	}
}
