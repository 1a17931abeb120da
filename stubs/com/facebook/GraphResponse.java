package com.facebook;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK: a Graph response. */
public class GraphResponse {
	private final JSONObject json;

	GraphResponse(JSONObject json) {
		this.json = json;
	}

	public JSONObject getJSONObject() {
		return json;
	}
}
