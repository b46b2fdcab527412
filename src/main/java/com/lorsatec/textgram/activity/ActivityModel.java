/*
 * Data holder for one activity entry, built from JSON and also backed up to a local file. The
 * static JSON parsers turn an object or array into ActivityModel instances and hand each picture
 * list to ActivityPicListModel; null or empty input yields null rather than an empty object. The
 * backup methods share one file, activitymodel.bak in the external cache directory: backPendant
 * serializes a String into it, recoverPendantDB reads it back and deleteBackUp removes it.
 */
package com.lorsatec.textgram.activity;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lorsatec.textgram.newtab.UiModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ActivityModel extends UiModel implements Serializable
{
	private int id;
	private String userId;
	private String nickName;
	private String type;
	private String picContent;
	private String createTime;
	private String time;
	private List<ActivityPicListModel> picList;
	private String content;

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getPicContent()
	{
		return picContent;
	}

	public void setPicContent(String picContent)
	{
		this.picContent = picContent;
	}

	public String getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public List<ActivityPicListModel> getPicList()
	{
		return picList;
	}

	public void setPicList(List<ActivityPicListModel> picList)
	{
		this.picList = picList;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	/**
	 * picList may be null; parseToModelFromJSONObject passes null when the picList array is
	 * missing or empty.
	 */
	public ActivityModel(int id, String userId, String nickName, String type,
			String picContent, String createTime, String time,
			List<ActivityPicListModel> picList, String content)
	{
		this.setId(id);
		this.userId = userId;
		this.nickName = nickName;
		this.type = type;
		this.picContent = picContent;
		this.createTime = createTime;
		this.time = time;
		this.picList = picList;
		this.content = content;
	}

	/**
	 * 将一个JSONObject解析为封装类对象 <br/>
	 * 注意，如果对象为空，那么这里只返回null，而不多创建一个空的对象
	 * 
	 * @param object
	 *            待解析的JSONObject
	 * @return 解析后得到的封装类对象
	 */
	public static ActivityModel parseToModelFromJSONObject(JSONObject object)
	{
		ActivityModel result = null;
		if (object != null && object.length() > 0)
		{
			// The opt getters do not throw: a missing key gives 0 for id and "" for strings, so
			// any non-empty object becomes a model even if it lacks every expected key.
			int id = object.optInt("id");
			String userId = object.optString("userId");
			String nickName = object.optString("nickName");
			String type = object.optString("type");
			String picContent = object.optString("picContent");
			String createTime = object.optString("createTime");
			String time = object.optString("time");
			List<ActivityPicListModel> picList = ActivityPicListModel
					.parseToListFromJSONArray(object.optJSONArray("picList"));
			String content = object.optString("content");
			
			result = new ActivityModel(id, userId, nickName, type, picContent,
					createTime, time, picList, content);
		}
		return result;
	}

	/**
	 * 将一个字符串解析为封装类对象 <br/>
	 * 注意，如果对象为空或解析失败，那么这里只返回null，而不多创建一个空的对象
	 * 
	 * @param json
	 *            待解析的字符串
	 * @return 解析后得到的封装类对象
	 */
	public ActivityModel parseToModelFromString(String json)
	{
		// Declared as an instance method though it reads no fields; malformed JSON is printed and
		// null is returned.
		ActivityModel result = null;
		try
		{
			JSONObject object = new JSONObject(json);
			result = parseToModelFromJSONObject(object);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将一个JSONArray解析为封装类对象列表 <br/>
	 * 注意，如果对象为空，那么这里只返回null，而不多创建一个空的对象。每个对象也是如此 <b>如果元素的解析结果为空，则会被直接忽略</b>
	 * 
	 * @param array
	 *            待解析的JSONArray
	 * @return 解析后得到的封装类对象所组成的列表
	 */
	public static List<ActivityModel> parseToListFromJSONArray(JSONArray array)
	{
		List<ActivityModel> result = null;
		// An element that is not a JSONObject makes getJSONObject throw and is logged and skipped,
		// and empty objects are skipped too. For example, [{"id":1},{},5] gives a one-element
		// list.
		if (array != null && array.length() > 0)
		{
			int count = array.length();
			result = new ArrayList< >(count);
			for (int i = 0; i < count; i++)
			{
				try
				{
					ActivityModel temp = parseToModelFromJSONObject(array
							.getJSONObject(i));
					if (temp != null)
					{
						result.add(temp);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	
	/**
	 * 将数据备份到本地文件
	 * @param mContext
	 * @param map
	 * @return 返回是否备份成功
	 */
	public static boolean backPendant(Context mContext, String map){
		
		// Starts true and is cleared only by an exception, so any failure returns false, including
		// getExternalCacheDir returning null when external storage is unavailable.
		boolean flag = true;
		
		try{
			
			File file = new File(mContext.getExternalCacheDir().getAbsolutePath() + "/activitymodel.bak");
			if (!file.exists()) {
				file.createNewFile();
			}
			// FileOutputStream truncates an existing file, so each backup replaces the previous
			// one.
			FileOutputStream outStream = new FileOutputStream(file);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(outStream);
			objectOutputStream.writeObject(map);
			// 关闭对象流以写出缓冲数据，同时关闭底层文件流
			objectOutputStream.close();
			
		}catch(Exception e){
			e.printStackTrace();
			flag = false;
		}
		
		return flag;
	}
	
	
	/**
	 * 删除本地备份文件
	 * @param mContext
	 * @return 是否删除成功
	 */
	public static boolean deleteBackUp(Context mContext){
		// Stays false when no file exists; otherwise it holds the result of File.delete.
		boolean flag = false;
		try{
			
			File file = new File(mContext.getExternalCacheDir().getAbsolutePath() + "/activitymodel.bak");
			if(file.exists()){
				flag = file.delete();
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return flag;
	}
	

	/**
	 * 从本地备份文件读取数据，失败时返回null
	 * @param mContext
	 */
	public static String recoverPendantDB(Context mContext){
		
		// Stays null on any failure, such as a missing file making FileInputStream throw, or a
		// null cache directory.
		String map = null;
		try {
			
			File file = new File(mContext.getExternalCacheDir().getAbsolutePath() + "/activitymodel.bak");
			ObjectInputStream objectInputStream = new ObjectInputStream(
					new FileInputStream(file)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException {
					throw new InvalidClassException(desc.getName(), "only String is expected");
				}
			};
			// A missing file returns null. So does a file holding something other than a String,
			// whose class is refused before it is read.
			map = (String) objectInputStream.readObject();
			objectInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
