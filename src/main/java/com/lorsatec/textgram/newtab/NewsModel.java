package com.lorsatec.textgram.newtab;

import android.content.Context;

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

/**
 * One row of the message list (huotusns/sns/userNews), with the offline backup of the raw reply.
 */
public class NewsModel extends UiModel implements Serializable
{
	private String userId;
	private String nickName;
	private String headPic;
	private String type;
	private String picId;
	private String picUrl;
	private String content;
	private String newContent;
	private String time;
	private String id;

	public NewsModel(String userId, String nickName, String headPic,
			String type, String picId, String picUrl, String content,
			String newContent, String time, String id)
	{
		this.userId = userId;
		this.nickName = nickName;
		this.headPic = headPic;
		this.type = type;
		this.picId = picId;
		this.picUrl = picUrl;
		this.content = content;
		this.newContent = newContent;
		this.time = time;
		this.id = id;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getHeadPic()
	{
		return headPic;
	}

	public String getType()
	{
		return type;
	}

	public String getPicId()
	{
		return picId;
	}

	public String getPicUrl()
	{
		return picUrl;
	}

	public String getContent()
	{
		return content;
	}

	public String getNewContent()
	{
		return newContent;
	}

	public String getTime()
	{
		return time;
	}

	/**
	 * 将一个JSONObject解析为封装类对象，对象为空时返回null <br/>
	 * 没有图片的消息picId为"-1"
	 */
	public static NewsModel parseToModelFromJSONObject(JSONObject object)
	{
		NewsModel result = null;
		if (object != null && object.length() > 0)
		{
			result = new NewsModel(object.optString("userId"),
					object.optString("nickName"), object.optString("headPic"),
					object.optString("type"), object.optString("picId", "-1"),
					object.optString("picUrl"), object.optString("content"),
					object.optString("newContent"), object.optString("time"),
					object.optString("id"));
		}
		return result;
	}

	/**
	 * 将一个JSONArray解析为封装类对象列表，数组为空时返回null，解析不了的元素被忽略
	 */
	public static List<NewsModel> parseToListFromJSONArray(JSONArray array)
	{
		List<NewsModel> result = null;
		if (array != null && array.length() > 0)
		{
			int count = array.length();
			result = new ArrayList<NewsModel>(count);
			for (int i = 0; i < count; i++)
			{
				try
				{
					NewsModel temp = parseToModelFromJSONObject(array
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

	private static File getBackUpFile(Context mContext)
	{
		return new File(mContext.getExternalCacheDir().getAbsolutePath() + "/newsmodel.bak");
	}

	/**
	 * 将数据备份到本地文件
	 * @return 返回是否备份成功
	 */
	public static boolean backPendant(Context mContext, String map)
	{
		boolean flag = true;
		try
		{
			File file = getBackUpFile(mContext);
			if (!file.exists())
			{
				file.createNewFile();
			}
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					new FileOutputStream(file));
			objectOutputStream.writeObject(map);
			objectOutputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * 删除本地备份文件
	 * @return 是否删除成功
	 */
	public static boolean deleteBackUp(Context mContext)
	{
		boolean flag = false;
		try
		{
			File file = getBackUpFile(mContext);
			if (file.exists())
			{
				flag = file.delete();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 从本地备份文件读取数据，失败时返回null
	 */
	public static String recoverPendantDB(Context mContext)
	{
		String map = null;
		try
		{
			ObjectInputStream objectInputStream = new ObjectInputStream(
					new FileInputStream(getBackUpFile(mContext)))
			{
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException
				{
					throw new InvalidClassException(desc.getName(), "only String is expected");
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces)
						throws IOException, ClassNotFoundException
				{
					throw new InvalidClassException("proxy", "only String is expected");
				}
			};
			map = (String) objectInputStream.readObject();
			objectInputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return map;
	}
}
