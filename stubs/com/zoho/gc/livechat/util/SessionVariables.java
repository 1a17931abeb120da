package com.zoho.gc.livechat.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/** Stand-in for the Zoho chat SDK: the session variables that a chat is started with. */
public class SessionVariables {
	static ArrayList<HashMap<String, Object>> variables = new ArrayList<>();

	public static void setSessionVariables(ArrayList<HashMap<String, Object>> sessionVariables) {
		variables = sessionVariables;
	}

	public static void updateSessionVariables(Context context, String orgId, String botId, ArrayList<HashMap<String, Object>> sessionVariables) {
		variables.addAll(sessionVariables);
	}
}
