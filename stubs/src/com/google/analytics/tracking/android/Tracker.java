package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Analytics v3 tracker: fields set on it go with every later hit; sent hits are
 * kept in hits.
 */
public class Tracker {
	final Map<String, String> mFields = new HashMap<String, String>();
	public final List<Map<String, String>> hits = new CopyOnWriteArrayList<Map<String, String>>();

	public void set(String key, String value) {
		mFields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mFields);
		hit.putAll(params);
		hits.add(hit);
		System.out.println("Analytics stand-in: hit " + hit);
	}
}
