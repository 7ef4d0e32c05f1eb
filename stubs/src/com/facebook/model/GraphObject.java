package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API object.
 */
public interface GraphObject {
	public JSONObject getInnerJSONObject();
}
