package com.lorsatec.textgram.http;

/**
 * 请求参数：名称与值。值为 null 的参数不发送。
 * 值也可以指明本地文件，形如 "images:/a.jpg|funyimages:/b.jpg"，HttpUtility 把它们作为文件上传。
 */
public class PostParameter {
	final String name;
	final String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public PostParameter(String name, int value) {
		this(name, String.valueOf(value));
	}

	public PostParameter(String name, long value) {
		this(name, String.valueOf(value));
	}
}
