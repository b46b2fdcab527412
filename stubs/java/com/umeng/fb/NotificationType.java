/*
 * Stand-in for the umeng feedback SDK (com.umeng.fb), which can't be had: how a new reply would be
 * announced. Only the value the app uses is here.
 */
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}
