package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Dynamic Links, whose link service no longer exists. A long link is built
 * from the builder's parameters under the domain prefix; a short one is made here on the device
 * and leads back to its long link (FirebaseDynamicLinks.getDynamicLink).
 */
public class DynamicLink {
	private final Uri uri;

	DynamicLink(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}

	public static class AndroidParameters {
		final String packageName;
		Uri fallbackUrl;

		AndroidParameters(String packageName) {
			this.packageName = packageName;
		}

		public static class Builder {
			private final AndroidParameters params;

			public Builder(String packageName) {
				params = new AndroidParameters(packageName);
			}

			public Builder setFallbackUrl(Uri fallbackUrl) {
				params.fallbackUrl = fallbackUrl;
				return this;
			}

			public AndroidParameters build() {
				return params;
			}
		}
	}

	public static class GoogleAnalyticsParameters {
		String source, medium, campaign;

		public static class Builder {
			private final GoogleAnalyticsParameters params = new GoogleAnalyticsParameters();

			public Builder setSource(String source) {
				params.source = source;
				return this;
			}

			public Builder setMedium(String medium) {
				params.medium = medium;
				return this;
			}

			public Builder setCampaign(String campaign) {
				params.campaign = campaign;
				return this;
			}

			public GoogleAnalyticsParameters build() {
				return params;
			}
		}
	}

	public static class Builder {
		private Uri link, longLink;
		private String domainUriPrefix;
		private AndroidParameters android;
		private GoogleAnalyticsParameters analytics;

		public Builder setLink(Uri link) {
			this.link = link;
			return this;
		}

		public Builder setDomainUriPrefix(String prefix) {
			domainUriPrefix = prefix;
			return this;
		}

		public Builder setAndroidParameters(AndroidParameters params) {
			android = params;
			return this;
		}

		public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters params) {
			analytics = params;
			return this;
		}

		public Builder setLongLink(Uri longLink) {
			this.longLink = longLink;
			return this;
		}

		public DynamicLink buildDynamicLink() {
			Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", link.toString());
			if (android != null) {
				uri.appendQueryParameter("apn", android.packageName);
				if (android.fallbackUrl != null) uri.appendQueryParameter("afl", android.fallbackUrl.toString());
			}
			if (analytics != null) {
				uri.appendQueryParameter("utm_source", analytics.source).appendQueryParameter("utm_medium", analytics.medium).appendQueryParameter("utm_campaign", analytics.campaign);
			}
			return new DynamicLink(uri.build());
		}

		public Task<ShortDynamicLink> buildShortDynamicLink() {
			// Only a long link given by setLongLink is shortened here; the real builder shortens
			// from the other parameters when none is set.
			Uri shortLink = FirebaseDynamicLinks.getInstance().shorten(longLink);
			return Tasks.forResult(new ShortDynamicLink(shortLink));
		}
	}
}
