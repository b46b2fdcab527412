/*
 * Copies each known field from the JSON into the message, falling back to Parser.DEFAULT or 0 for
 * missing keys.
 */
package com.lorsatec.textgram.message;

import org.json.JSONObject;

public class PicMessageParser implements Parser{

	@Override
	public void parser(Message msg, JSONObject jObject) {
		// The message must be a PicMessage, because the last step casts it to set unhandledpicn.
		msg.setHead(jObject.optString(HEAD, DEFAULT));
		msg.setContent(jObject.optString(CONTENT, DEFAULT));
		msg.setType(MessageType.getMessageTypeByCode(jObject.optInt(TYPE, 0)));
		msg.setUrl(jObject.optString(URL,DEFAULT));
		msg.setId(jObject.optLong(ID, 0));
		((PicMessage)msg).setUnhandledpicn(jObject.optInt(UNHANDLEDPICN, 0));
	}

}
