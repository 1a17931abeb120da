package com.quanevo.bfg.placeholder.support.ZohoDesk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.quanevo.cc5.R;
import com.quanevo.dominiclub.UserInfoHelper;
import com.zoho.gc.livechat.ZohoGC;

import java.util.Locale;
import java.util.UUID;

/**
 * The support chat: registers the player (the club's user id where there is one, else an id kept
 * on the device) and shows the chat of the organisation and bot set in the app's resources.
 */
public class ZohoDeskManager {
	private static ZohoDeskManager instance = null;

	public static ZohoDeskManager getInstance() {
		if (instance == null) {
			instance = new ZohoDeskManager();
		}
		return instance;
	}

	/**
	 * The club's user id wins when it is non-empty. Otherwise a random UUID is made on the first
	 * call and kept in the "support" preferences, so later calls return the same id. A stored
	 * empty string counts as no id and is replaced.
	 */
	private String getPlayerId(Context context) {
		String clubId = UserInfoHelper.Companion.getCrtUserId();
		if (!clubId.isEmpty()) return clubId;
		SharedPreferences prefs = context.getSharedPreferences("support", Context.MODE_PRIVATE);
		String id = prefs.getString("player_id", "");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("player_id", id).apply();
		}
		return id;
	}

	public void registerOrLogin(Activity activity) {
		ZohoGC.Companion.setUserId(getPlayerId(activity));
		ZohoGC.Companion.setLocale(Locale.getDefault());
		// The id and locale are set on the calling thread. Only showing the chat is posted to the
		// UI thread.
		activity.runOnUiThread(() -> ZohoGC.Companion.getInstance(activity.getApplicationContext()).show(activity,
				activity.getString(R.string.zoho_org_id), activity.getString(R.string.zoho_bot_id), activity.getString(R.string.zoho_domain)));
	}
}
