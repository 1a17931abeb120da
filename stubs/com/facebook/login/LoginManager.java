package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login. The login screen belongs to Facebook's app, which isn't
 * here: the login asks for it with ACTION_LOGIN, and its result comes back through the callback
 * manager as that screen sends it (RESULT_OK with EXTRA_ACCESS_TOKEN and EXTRA_USER_ID, or
 * EXTRA_ERROR; RESULT_CANCELED when the player cancels).
 */
public class LoginManager {
	public static final String ACTION_LOGIN = "com.facebook.katana.LOGIN";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_ERROR = "error";
	public static final int LOGIN_REQUEST_CODE = 64206;

	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> loginCallback) {
		callback = loginCallback;
		callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
			if (resultCode != Activity.RESULT_OK) {
				callback.onCancel();
			} else if (data == null || data.hasExtra(EXTRA_ERROR)) {
				callback.onError(new FacebookException(data == null ? "No login result" : data.getStringExtra(EXTRA_ERROR)));
			} else {
				callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN), data.getStringExtra(EXTRA_USER_ID))));
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
		try {
			activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			callback.onError(new FacebookException("Facebook login is not available on this device"));
		}
	}
}
