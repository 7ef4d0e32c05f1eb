package com.facebook;

/**
 * Stand-in for the Facebook SDK's login behaviours.
 */
public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
