/*
 * Reads string meta-data from the app's manifest and turns the obb_provider entry into an
 * ObbProviderType; StorePlatform reads its setting through getManifestSetting too.
 */
package com.quanevo.bfg.placeholder;

import android.content.pm.PackageManager;

/**
 * Where the game's resources come from: the manifest's meta-data "obb_provider".
 */
public class ObbProvider {
	public enum ObbProviderType {
		GOOGLE,
		GOOGLE_PLAY_ASSET_DELIVERY,
		INTERNAL_APK,
		EXTERNAL
	}

	static String getManifestSetting(String name) {
		App app = App.getApp();
		try {
			// getString returns null when the key is absent from the meta-data.
			return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed, so this case is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	public static ObbProviderType getObbProviderType() {
		// The value must match a constant name exactly, such as "GOOGLE"; any other string, or
		// null, makes valueOf throw.
		return ObbProviderType.valueOf(getObbProviderTypeString());
	}

	public static String getObbProviderTypeString() {
		return getManifestSetting("obb_provider");
	}
}
