/*
 * Enumerates the message kinds, each with a numeric code, a display name and an optional key
 * string; getMessageTypeByCode turns a code received in JSON back into a constant, as
 * PicMessageParser does with the type field.
 */
package com.lorsatec.textgram.message;

public enum MessageType {
	ACTIVITY_REMIND(2, "活动通知"),NEW_PENDANTS(3, "道具屋更新"),NEW_VERSION(1, "版本更新"),NUM_FUNNYME(4, "多少玩家搞了我的照片","message_beigaoguai"), NUM_LIKEME(5,
			"多少玩家喜欢被我搞"), INFO_INVITEME(6, "玩家邀请我搞怪"),INFO_ZAN(7, "赞提醒","receive_beizan"), INFO_NEAR(8, "旁边","message_pangbian"), INFO_FOCUS(9,
			"关注","receive_xinfensi"), INFO_MSGCENTER(10, "消息中心"),INFO_FOCUSPASS(11, "通过关注的申请"),INFO_FOCUS_INVITE(12,
					"关注申请","focus_apply"),INFO_ORIGINAL_TAG(13,
							"原创中提到","receive_beibiaoji"),INFO_ORIGINAL_COMMENT(14,"评论原创","receive_xinpinglun"), 
					INFO_REPLAY_COMMENTS(15,"回复评论","receive_xinpinglun"),INFO_TOHOT(16, "上热榜"),INFO_FRIENDS_UPDATE(17, "好友更新","receive_gengxin"),INFO_FIND_FRIENDS(18, "找到好友"),
					INFO_LORSATEC_NOTIFY(19, "官方推送的通知,不可点击");
	
	public static MessageType getMessageTypeByCode(int code) {
		// Compares the code against each constant in declaration order and returns the first
		// match, or null when none matches. For example, 7 returns INFO_ZAN, while 0 (the parser's
		// default for a missing type) returns null. Codes 1 to 19 are each used once, so the order
		// never changes the result.
		return ACTIVITY_REMIND.getCode() == code ? ACTIVITY_REMIND:
		    NEW_PENDANTS.getCode() == code ? NEW_PENDANTS:
			NEW_VERSION.getCode() == code ? NEW_VERSION
				: NUM_FUNNYME.getCode() == code ? NUM_FUNNYME : NUM_LIKEME
						.getCode() == code ? NUM_LIKEME : INFO_INVITEME
						.getCode() == code ? INFO_INVITEME : INFO_ZAN.getCode() == code ? INFO_ZAN 
								: INFO_NEAR.getCode() == code ? INFO_NEAR : INFO_FOCUS.getCode() == code ? INFO_FOCUS :
									INFO_MSGCENTER.getCode() == code ? INFO_MSGCENTER: INFO_FOCUSPASS.getCode() == code ? INFO_FOCUSPASS
									: INFO_FOCUS_INVITE.getCode() == code ? INFO_FOCUS_INVITE: 
										INFO_ORIGINAL_TAG.getCode() == code ? INFO_ORIGINAL_TAG:
											INFO_ORIGINAL_COMMENT.getCode() == code ? INFO_ORIGINAL_COMMENT:
												INFO_REPLAY_COMMENTS.getCode() == code ? INFO_REPLAY_COMMENTS:
													INFO_TOHOT.getCode() == code ? INFO_TOHOT:
													INFO_FRIENDS_UPDATE.getCode() == code ? INFO_FRIENDS_UPDATE:INFO_FIND_FRIENDS.getCode() == code ? INFO_FIND_FRIENDS:
		INFO_LORSATEC_NOTIFY.getCode() == code ? INFO_LORSATEC_NOTIFY:
													null;
	}

	private int code;
	private String name;
	/**
	 * Constants built with the two-argument constructor keep this empty default.
	 */
	private String key="";
	
	MessageType(int code,String name) {
		this.code=code;
		this.name=name;
	}
	MessageType(int code,String name,String key) {
		this.code=code;
		this.name=name;
		this.key=key;
	}

	public String getKey() {
		return key;
	}
	/**
	 * Enum constants are single shared instances, so this changes the key for every user of that
	 * constant.
	 */
	public void setKey(String key) {
		this.key = key;
	}
	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
	@Override
	public String toString() {
		return "MessageType [code=" + code + ", name=" + name + "]";
	}
	
	
}
