/*
 * A Message that also carries an unhandledpicn count, which PicMessageParser fills from the JSON
 * key of the same name.
 */
package com.lorsatec.textgram.message;

import org.json.JSONObject;

public class PicMessage extends Message{
	public PicMessage() {
	}
	public PicMessage(Parser parser,JSONObject json) {
		super(parser,json);
	}

	int unhandledpicn;
	
	public int getUnhandledpicn() {
		return unhandledpicn;
	}

	public void setUnhandledpicn(int unhandledpicn) {
		this.unhandledpicn = unhandledpicn;
	}

	@Override
	public String toString() {
		// Lists the inherited Message fields as well, each on its own tab-indented line.
		return "PicMessage [\n\tunhandledpicn=" + unhandledpicn + ", \n\tcontent=" + content + ", \n\thead="
				+ head + ", \n\tid=" + id + ", \n\tjson=" + json + ", \n\tparser="
				+ parser + ", \n\ttype=" + type + ", \n\turl=" + url + ", \n\tnotified="
				+ notified + "\n]";
	}

	
}
