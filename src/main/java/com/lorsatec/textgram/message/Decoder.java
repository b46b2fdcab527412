package com.lorsatec.textgram.message;

import java.util.List;

public interface Decoder {
	/**
	 * 处理service返回的msg字符串
	 * 
	 * @param msg
	 *            - 消息内容
	 * @param messageList
	 *            - 要填充的messageList
	 */
	public void decode(String msg, List<Message> messageList);
}
