/*
 * Holds one comment and turns a JSON array into a list. A separator item carrying only a time and
 * id -1 is inserted whenever a comment's createTime is more than 180000 past the previous
 * separator's time.
 */
package com.lorsatec.textgram.friends;

import com.lorsatec.textgram.newtab.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment{
	public int id;
	public User user;
	public int picId;
	public String content;//评论内容
	public int replyId; 
	public int replyUserId;
	public String replyNickName;
	public String createTime;
	public String time;
	public boolean isMySelf;
	
	@Override
	public String toString() {
		return "Comment [id=" + id + ", user=" + user + ", content=" + content
				+ ", createTime=" + createTime + "]";
	}
	public boolean isMySelf(){
		return isMySelf;
	}
	public static List<Comment> parse(JSONArray jsonArray) {
		List<Comment> list = new ArrayList<Comment>();
		long preDate = 0;
		if (jsonArray != null) {
			final int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				Comment comment = new Comment();
				comment.id = jsonObject.optInt("id");
				User user = new User();
				user.userId = jsonObject.optInt("userId");
				user.nickName = jsonObject.optString("nickName");
				user.headPic=jsonObject.optString("headPic");
				comment.user = user;
				comment.picId = jsonObject.optInt("picId");
				comment.content = jsonObject.optString("content");
				comment.replyId = jsonObject.optInt("replyId");
				comment.replyUserId = jsonObject.optInt("replyUserId");
				comment.replyNickName = jsonObject.optString("replyNickName");
				comment.time = jsonObject.optString("time");
				long date = jsonObject.optLong("createTime");
				// preDate starts at 0. Dates 1000000, 1100000 and 1300000 give a separator at
				// 1000000 followed by the first two comments, then a separator at 1300000 (300000
				// > 180000) followed by the third. A first date of 180000 or less gets no
				// separator.
				if (!inTheSameRange(preDate, date)) {
					preDate = date;
					Comment timeItem = new Comment();
					timeItem.createTime = String.valueOf(preDate);
					timeItem.id = -1;
					list.add(timeItem);
				}
				// Every comment takes its group's separator time, not its own createTime.
				comment.createTime = String.valueOf(preDate);
				list.add(comment);
			}
		}
		return list;
	}

	/**
	 * A later date that is smaller gives a negative difference, so it counts as the same range.
	 */
	private static boolean inTheSameRange(long one, long another) {
		return another - one <= 180000;
	}
}
