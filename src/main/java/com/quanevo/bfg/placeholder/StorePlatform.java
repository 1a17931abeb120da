package com.quanevo.bfg.placeholder;

/**
 * The store this build is published on: the manifest's meta-data "store_platform".
 */
public class StorePlatform {
	public enum StorePlatformType {
		GOOGLE_PLAY,
		AMAZON_APPSTORE
	}

	public static StorePlatformType getStorePlatformType() {
		// Throws if store_platform is missing or is not GOOGLE_PLAY or AMAZON_APPSTORE.
		return StorePlatformType.valueOf(ObbProvider.getManifestSetting("store_platform"));
	}
}
