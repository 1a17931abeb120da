package com.zoho.gc.livechat.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import androidx.fragment.app.FragmentActivity;

import com.zoho.gc.gc_base.ZDChatCallback;
import com.zoho.gc.gc_base.ZohoGCUtil;
import com.zoho.gc.livechat.ZohoGC;
import com.zoho.gc.livechat.asap.ChatFragment;

/**
 * Stand-in for the Zoho chat SDK's launcher: the chat service can't be had, so a bot or a flow
 * opens a plain chat screen (ChatFragment) over the activity.
 */
public class ChatLauncher {
	public static void clearData(Context context, ZDChatCallback.ZDClearDataCallback callback, String botId) {
		SessionVariables.variables = new ArrayList<>();
		callback.onSuccess();
	}

	public static void launchBot(Activity activity, String orgId, String botId) {
		show(activity, orgId, botId);
	}

	public static void launchFlow(Activity activity, String orgId, String flowId) {
		show(activity, orgId, flowId);
	}

	private static void show(Activity activity, String orgId, String botId) {
		Bundle args = new Bundle();
		args.putString(ChatFragment.ARG_ORG_ID, orgId);
		args.putString(ChatFragment.ARG_BOT_ID, botId);
		args.putString(ChatFragment.ARG_USER_ID, ZohoGC.Companion.getUserId());
		args.putString(ChatFragment.ARG_DOMAIN, ZohoGCUtil.getDomain());
		ChatFragment fragment = new ChatFragment();
		fragment.setArguments(args);
		((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "support_chat").commit();
	}
}
