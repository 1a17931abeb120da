package com.quanevo.bfg.placeholder;

/**
 * The outcome of a Permission request.
 */
public interface PermissionCallback {
	void onPermissionsGranted();

	/** Returns true to ask again for a permission that the player denied before. */
	boolean onPermissionPreviouslyDenied(String permission);

	/** Returns true to open the app's settings for a permission the player blocked. */
	boolean onPermissionDisabled(String permission);
}
