/*
 * Stand-in for the maker's own utility library (com.wcw), which can't be had: written from its
 * one caller, which turns the last path segment of a web link to a user page into a user id.
 * The maker's encoding is not known; this reads the segment as URL-safe Base64 of the numeric id
 * and gives the segment back unchanged when it is not that (e.g. the plain id itself).
 */
package com.wcw.utlis;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class EncryUtil {

	public static String decode(String text) {
		if (text == null || text.matches("[0-9]+")) {
			return text;
		}
		try {
			byte[] bytes = Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
			String decoded = new String(bytes, StandardCharsets.UTF_8);
			return decoded.matches("[0-9]+") ? decoded : text;
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
}
