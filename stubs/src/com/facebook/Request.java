package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the Facebook SDK's Graph API request. "me" of an open session answers the stand-in
 * user's id, name and gender from stubs/facebook/user.json; anything else has no graph object.
 */
public class Request {
	private final Session mSession;
	private final String mGraphPath;

	public Request(Session session, String graphPath) {
		mSession = session;
		mGraphPath = graphPath;
	}

	public Response executeAndWait() {
		if (!"me".equals(mGraphPath) || !mSession.isOpened())
			return new Response(null);
		final JSONObject me = new JSONObject();
		try {
			JSONObject user = standInUser();
			for (String field : new String[] { "id", "name", "gender" })
				me.put(field, user.get(field));
		} catch (Exception e) {
			throw new FacebookException("Stand-in user unreadable: " + e);
		}
		System.out.println("Facebook stand-in: me is " + me);
		return new Response(new GraphObject() {
			public JSONObject getInnerJSONObject() {
				return me;
			}
		});
	}

	/** The stand-in user, with id, name, gender and friends' ids. */
	public static JSONObject standInUser() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/facebook/user.json")), "UTF-8"));
	}
}
