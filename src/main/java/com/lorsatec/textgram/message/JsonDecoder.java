package com.lorsatec.textgram.message;

import com.lorsatec.textgram.utils.Trace;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDecoder implements Decoder {

	@Override
	public void decode(String msg, List<Message> messageList) {
		JSONArray msgArray = null;
		JSONObject json = null;
		try {
			json = new JSONObject(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json != null) {
			msgArray = json.optJSONArray("results");

		}
		JSONObject mes;
		Message message;
		try {
			int length = msgArray.length();
			for (int i = 0; i < length; i++) {
				mes = msgArray.getJSONObject(i);
				String unhandledpicn = mes.optString("unhandledpicn",
						"no value");
				if (unhandledpicn != "no value") {// 说明是图片
					message = new PicMessage(new PicMessageParser(), mes);
					messageList.add(message);
				} else {
					message = new Message(new MessageParser(), mes);
					messageList.add(message);
				}
			}
		} catch (Exception e) {
			Trace.log("JsonDecoder Exception null!");
		}
	}
}
