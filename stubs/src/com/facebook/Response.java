package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Stand-in for the Facebook SDK's Graph API response.
 */
public class Response {
	private final GraphObject mGraphObject;

	Response(GraphObject graphObject) {
		mGraphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return mGraphObject;
	}
}
