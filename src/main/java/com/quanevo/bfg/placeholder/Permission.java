/*
 * Runs the Android runtime-permission flow for one or more permissions and reports outcomes
 * through a PermissionCallback. Denied permissions are sorted into three cases: previously denied
 * with a rationale, never asked (tracked in a private SharedPreferences file), or permanently
 * denied, which can lead to the app settings screen. The activity must forward
 * onRequestPermissionsResult here. That call re-runs the same check with the stored callback, so
 * the flow repeats until everything is granted or the callback stops asking.
 */
package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.PermissionChecker;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class Permission {
	/**
	 * Per-permission boolean flags keyed by the permission name; a missing key reads as true,
	 * meaning not asked yet.
	 */
	private static String m_srPrefName = "Permissions";
	/**
	 * Only results carrying this request code are handled in onRequestPermissionsResult.
	 */
	private static final int REQUEST_READ_WRITE = 200;
	private static final int PERMISSION_REQUEST_CODE = 1;
	private Activity m_Activity;
	/**
	 * Callback from the latest getPermissions call; it is replaced on each call and reused when
	 * results come back.
	 */
	private PermissionCallback m_Callback;

	public Permission(Activity context) {
		m_Activity = context;
	}

	private void firstTimeAskingPermission(String permission, boolean isFirstTime) {
		m_Activity.getSharedPreferences(m_srPrefName, Context.MODE_PRIVATE).edit().putBoolean(permission, isFirstTime).apply();
	}

	private boolean isFirstTimeAskingPermission(String permission) {
		return m_Activity.getSharedPreferences(m_srPrefName, Context.MODE_PRIVATE).getBoolean(permission, true);
	}

	private void openApplicationSettings() {
		Intent appSettingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + m_Activity.getPackageName()));
		// Launched with the settings request code, whose result this class does not handle.
		safedk_Activity_startActivityForResult(m_Activity, appSettingsIntent, PERMISSION_REQUEST_CODE);
	}

	public void getPermission(String permission, PermissionCallback function) {
		ArrayList<String> permissions = new ArrayList<>();
		permissions.add(permission);
		getPermissions(permissions, function);
	}

	public void getPermissions(ArrayList<String> permissions, PermissionCallback function) {
		m_Callback = function;

		// If every permission is already granted, onPermissionsGranted is called at once and
		// nothing is requested.
		ArrayList<String> denied_permissions = checkPermission(permissions);

		if (denied_permissions.isEmpty()) {
			// Permissions are already granted
			m_Callback.onPermissionsGranted();
		} else {
			boolean openSettings = false;
			ArrayList<String> askPermission = new ArrayList<>();

			for (String current_permission : denied_permissions) {
				// The rationale flag is false both before the first request and after "Don't ask
				// again", so the stored first-time flag is what separates those two cases.
				if (m_Activity.shouldShowRequestPermissionRationale(current_permission)) {
					// have denied this permission before (but have not selected "Don't ask me again")

					boolean show_dialog = function.onPermissionPreviouslyDenied(current_permission);

					if (show_dialog) {
						askPermission.add(current_permission);
					}
				} else if (isFirstTimeAskingPermission(current_permission)) {
					// The flag is written before the request goes out, so a later denial without a
					// rationale is treated as permanently disabled.
					firstTimeAskingPermission(current_permission, false);
					askPermission.add(current_permission);

				} else {
					// have selected "Don't ask me again": only the settings can grant it now
					boolean open_settings_accepted = function.onPermissionDisabled(current_permission);
					if (open_settings_accepted) {
						openSettings = true;
					}
				}

			}

			// Settings open at most once even if several disabled permissions were accepted, and
			// this can happen alongside a new request.
			if (openSettings) {
				// open settings
				openApplicationSettings();
			}

			if (!askPermission.isEmpty()) {
				requestPermission(askPermission);
			}

		}

	}

	private ArrayList<String> checkPermission(ArrayList<String> permissions) {
		ArrayList<String> denied_permissions = new ArrayList<String>();

		for (String permission : permissions) {
			// PermissionChecker can also report an app-op denial; anything other than GRANTED
			// counts as denied.
			int result = PermissionChecker.checkSelfPermission(m_Activity, permission);
			if (result != PackageManager.PERMISSION_GRANTED) {
				denied_permissions.add(permission);
			}
		}

		return denied_permissions;
	}

	private void requestPermission(ArrayList<String> askPermission) {
		String[] array = askPermission.toArray(new String[0]);

		m_Activity.requestPermissions(array, REQUEST_READ_WRITE);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_READ_WRITE:
			// The returned permissions are re-checked instead of reading grantResults. Granted
			// ones drop out, so when all are granted the callback gets onPermissionsGranted.
			getPermissions(new ArrayList<>(Arrays.asList(permissions)), m_Callback);
			break;
		}
	}

	public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
		// A null intent returns after the log line without starting anything.
		if (intent == null) {
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
