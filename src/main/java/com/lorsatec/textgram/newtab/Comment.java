/*
 * Holds one comment on a picture, with its author, the comment it replies to and their display
 * data, and builds a list of comments from a JSON array. parse returns null for a null array and
 * an empty list for an empty one.
 */
package com.lorsatec.textgram.newtab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment implements Serializable{
public int id=-1;
public int userId=-1;

public String nickName="";

public int picId=-1;
public String headPic="";

public String picUrl="";

public String content="";

public int replyId=-1;
public int replyUserId=-1;
public String replyNickName="";

public static List<Comment> parse(JSONArray optJSONArray) {
	List<Comment> list=null;
	if(optJSONArray!=null){
		list=new ArrayList<Comment>();
		 int len = optJSONArray
				.length();
		 for(int i=0;i<len;i++){
			 JSONObject j= optJSONArray.optJSONObject(i);
			 Comment t=new Comment();
			 // The opt getters yield 0 or an empty string for missing keys, so an absent key
			 // replaces a -1 default with 0.
			 t.id=j.optInt("id");
			 t.userId=j.optInt("userId");
			 t.nickName=j.optString("nickName");
			 t.picId=j.optInt("picId");
			 t.headPic=j.optString("headPic");
			 t.picUrl=j.optString("picUrl");
			 t.content=j.optString("content");
			 t.replyId=j.optInt("replyId");
			 t.replyUserId=j.optInt("replyUserId");
			 t.replyNickName=j.optString("replyNickName");
			 list.add(t);
		 }
	}
	return list;
}

}
