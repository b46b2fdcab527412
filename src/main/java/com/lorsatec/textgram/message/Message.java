package com.lorsatec.textgram.message;

import org.json.JSONObject;

/**
 * One message from the server or from push; the parser fills it from its JSON.
 */
public class Message {

	String content;
	String head;
	String url;
	long id;
	JSONObject json;
	Parser parser;
	MessageType type;
	boolean notified;

	public Message() {
	}

	public Message(Parser parser, JSONObject json) {
		this.parser = parser;
		this.json = json;
		parser.parser(this, json);
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isNotified() {
		return notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	@Override
	public String toString() {
		return "Message [\n\tcontent=" + content + ", \n\thead=" + head
				+ ", \n\tid=" + id + ", \n\tjson=" + json + ", \n\tparser="
				+ parser + ", \n\ttype=" + type + ", \n\turl=" + url
				+ ", \n\tnotified=" + notified + "\n]";
	}
}
