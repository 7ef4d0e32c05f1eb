/*
 * Robolectric tests of KaniFacebook against the stub Facebook Session and WebDialog, checked
 * through the native calls they record. They cover logging in with publish rights and out, a
 * refused publish grant, friend invites with and without cancelling, and opening the studio's
 * page.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

import org.junit.Test;

import java.util.Arrays;

public class FacebookTest extends PhoneTest {
	@Test
	public void loginWithPublishRightsThenLogout() throws Exception {
		start();
		// Logged out, the user ID reads "-2" and the name and token are empty.
		assertEquals("-2", KaniFacebook.getUserID());
		assertEquals("", KaniFacebook.getUserName());
		assertEquals("", KaniFacebook.getAccessToken());

		KaniFacebook.authorize();
		waitFor(() -> calls("actionComplete").size() == 2);
		assertEquals(Arrays.asList(Arrays.asList(2)), calls("stateChanged"));
		// Login completes two actions, 0 and 5, in either order, hence containsAll.
		assertTrue(calls("actionComplete").containsAll(Arrays.asList(Arrays.asList(0), Arrays.asList(5))));
		assertEquals("100004217311", KaniFacebook.getUserID());
		assertEquals("AnnaMaria+Virtanen", KaniFacebook.getUserName());
		assertTrue(Session.getActiveSession().getPermissions().containsAll(Arrays.asList("basic_info", "publish_actions")));
		assertTrue(KaniFacebook.currentlyLogged());
		assertEquals(2, KaniFacebook.currentState());
		assertEquals(Session.getActiveSession().getAccessToken(), KaniFacebook.getAccessToken());

		KaniFacebook.logout();
		waitFor(() -> calls("stateChanged").size() == 2);
		assertEquals(Arrays.asList(1), calls("stateChanged").get(1));
		// Logout reports state 1 and completes action 1, then the user data reads as logged out
		// again.
		assertEquals(Arrays.asList(1), calls("actionComplete").get(2));
		assertEquals("-2", KaniFacebook.getUserID());
		assertEquals("", KaniFacebook.getUserName());
	}

	@Test
	public void refusedPublishRightsCloseTheSession() throws Exception {
		start();
		// When the stub refuses publish rights, the session closes to state 1 with no completed
		// actions.
		Session.userGrantsPublish = false;
		KaniFacebook.authorize();
		waitFor(() -> !calls("stateChanged").isEmpty());
		assertEquals(Arrays.asList(Arrays.asList(1)), calls("stateChanged"));
		assertEquals(Arrays.asList(), calls("actionComplete"));
		assertFalse(KaniFacebook.currentlyLogged());
		assertEquals(1, KaniFacebook.currentState());
	}

	@Test
	public void invitesCountTheRecipientsAndCancelsTellNothing() throws Exception {
		start();
		KaniFacebook.inviteFriends("Come play!");
		idle();
		// An invite completes action 10 with 3 recipients, and a cancelled invite adds no call.
		assertEquals(Arrays.asList(Arrays.asList(10, 3)), calls("actionCompleteWithUserdata"));
		WebDialog.userCancels = true;
		KaniFacebook.inviteFriends("Come play!");
		idle();
		assertEquals(1, calls("actionCompleteWithUserdata").size());
	}

	@Test
	public void likeUsOpensTheStudiosPage() throws Exception {
		start();
		KaniFacebook.likeUs();
		idle();
		Intent page = nextStarted();
		// Opens the studio's page in a view intent.
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse("http://www.facebook.com/ExampleGameStudio"), page.getData());
	}
}
