/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook), which can't be had. Facebook is not
 * rebuilt and nothing goes over the network: opening a session grants a stand-in account at once
 * (the same one on every sign-in from this device), and the Graph request "me" answers
 * with that account, so the app's FacebookLoginActivity and FaceBookSNS do their real storing
 * and binding. Only the members the app calls are here.
 */
package com.facebook;

public enum SessionState {
	OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
