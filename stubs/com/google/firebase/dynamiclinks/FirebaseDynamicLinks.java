package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Dynamic Links (see DynamicLink): keeps the short links made in this
 * process and reads the deep link out of a received link.
 */
public class FirebaseDynamicLinks {
	private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();
	private final Map<String, Uri> longLinks = new HashMap<>();

	public static FirebaseDynamicLinks getInstance() {
		return instance;
	}

	public DynamicLink.Builder createDynamicLink() {
		return new DynamicLink.Builder();
	}

	synchronized Uri shorten(Uri longLink) {
		String code = Integer.toString(longLink.toString().hashCode() & 0x7fffffff, 36);
		Uri shortLink = new Uri.Builder().scheme(longLink.getScheme()).authority(longLink.getAuthority()).appendPath(code).build();
		longLinks.put(shortLink.toString(), longLink);
		return shortLink;
	}

	/**
	 * The deep link of the intent's dynamic link, or no data when the intent has none.
	 */
	public synchronized Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
		Uri data = intent == null ? null : intent.getData();
		if (data == null) return Tasks.forResult(null);
		// Short links made in another process give no data here, whereas the service resolves
		// them.
		Uri longLink = longLinks.containsKey(data.toString()) ? longLinks.get(data.toString()) : data;
		String link = longLink.isHierarchical() ? longLink.getQueryParameter("link") : null;
		return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
	}
}
