/*
 * Stand-in for the old Facebook Android SDK (com.fb20), which can't be had. Facebook is not
 * rebuilt and nothing goes over the network: authorize grants a stand-in account at once (the
 * same one on every sign-in from this device) and the Graph request "me" answers with
 * that account, so the app's own FaceBookSNS does its real storing and binding. Only the members
 * the app calls are here.
 */
package com.fb20;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
