/*
 * Data holder for one picture of an activity entry, holding an id and a URL, parsed from JSON the
 * same way as ActivityModel. A non-empty object becomes an instance; null or empty input returns
 * null, and list parsing skips elements that are not non-empty objects.
 */
package com.lorsatec.textgram.activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPicListModel implements Serializable
{

	private String picId;
	private String picUrl;
	/**
	 * Public and true for each new instance; none of the parsers here set it.
	 */
	public boolean to = true;


	public ActivityPicListModel(String picId, String picUrl)
	{
		this.picId = picId;
		this.picUrl = picUrl;
	}

	public String getPicId()
	{
		return picId;
	}

	public void setPicId(String picId)
	{
		this.picId = picId;
	}

	public String getPicUrl()
	{
		return picUrl;
	}

	public void setPicUrl(String picUrl)
	{
		this.picUrl = picUrl;
	}
	/**
	 * 将一个JSONObject解析为封装类对象 <br/>
	 * 注意，如果对象为空，那么这里只返回null，而不多创建一个空的对象
	 * 
	 * @param object
	 *            待解析的JSONObject
	 * @return 解析后得到的封装类对象
	 */
	public static ActivityPicListModel parseToModelFromJSONObject(JSONObject object)
	{
		ActivityPicListModel result = null;
		// Missing keys give "" through optString, so {"picId":"7"} yields a model whose picUrl is
		// "".
		if (object != null && object.length() > 0)
		{
			String picId = object.optString("picId");
			String picUrl = object.optString("picUrl");
			result = new ActivityPicListModel(picId, picUrl);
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
	public ActivityPicListModel parseToModelFromString(String json)
	{
		// Declared as an instance method though it reads no fields; malformed JSON is printed and
		// null is returned.
		ActivityPicListModel result = null;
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
	public static List<ActivityPicListModel> parseToListFromJSONArray(JSONArray array)
	{
		List<ActivityPicListModel> result = null;
		// Returns null, not an empty list, for a null or empty array; for example,
		// [{"picId":"1"},{}] yields a one-element list because the empty object parses to null.
		if (array != null && array.length() > 0)
		{
			int count = array.length();
			result = new ArrayList< >(count);
			for (int i = 0; i < count; i++)
			{
				try
				{
					ActivityPicListModel temp = parseToModelFromJSONObject(array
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

}
