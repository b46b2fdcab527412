package com.lorsatec.textgram.message;

import org.json.JSONObject;

public class MessageParser implements Parser {

	@Override
	public void parser(Message message, JSONObject mes) {
		message.setHead(mes.optString("head", "no value"));
		message.setContent(mes.optString("content", "no value"));
		message.setType(MessageType.getMessageTypeByCode(mes.optInt("type", 0)));
		message.setUrl(mes.optString("url", "no value"));
		message.setId(mes.optLong("id", 0));// 消息id
	}
}
