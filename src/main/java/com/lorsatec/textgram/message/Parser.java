/*
 * Declares how a Message is filled from a JSON object, and the JSON key names implementations
 * read.
 */
package com.lorsatec.textgram.message;

import org.json.JSONObject;

public interface Parser {

	/**
	 * Fallback for missing string fields.
	 */
	public static final String DEFAULT = "no value";
	public static final String RESULTS = "results";
	public static final String HEAD = "head";
	public static final String CONTENT = "content";
	public static final String TYPE = "type";
	public static final String URL = "url";
	public static final String ID = "id";
	public static final String UNHANDLEDPICN="unhandledpicn";
	
	public void parser(Message msg,JSONObject jObject);
}
