/*
 * Runs an optional network survey in two phases, controlled by stored preferences. loadToFile
 * fetches a JSON list over HTTP in a background task, writes its "working" flag to the preference
 * KEY, and caches the raw response as a serialized String in the external cache directory. begin
 * later reads that cache, parses its "data" array into IpAddrModel entries and pings them through
 * Ping. When pinging completes, begin packs the results as JSON, posts them as the form field
 * "result", then stores the upload time and raises an upload counter. canPing allows a run only
 * when the flag is on, at least a day has passed since the stored time, and fewer than two uploads
 * are recorded; each entry point first checks a local open flag and returns when it is false.
 */
package com.lorsatec.textgram.tongji;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorsatec.textgram.data.Config;
import com.wcw.androidapi.DataStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  ip 网络数据获取/使用
 * 
 * 1.每次程序运行，检测是否满足条件（去线上地址获取带有KEY的json，查看是否需要运行本地ping操作）
 * 2.如果满足条件，则本地ping一系列的ip，和记录网络状态，时间
 * 3.将测试结果打包，上传
 * 4.上传后更新本地存储，更新需要运行的时间
 * 
 */
public class IPTools {

	/**
	 * Both values are in milliseconds and apply only to the client in uploadResult;
	 * getIpListFromNet builds its client with default parameters.
	 */
	private static final int SET_CONNECTION_TIMEOUT = 50000; // 连接超时
	private static final int SET_SOCKET_TIMEOUT = 200000; // 读取数据的接收超时

	/**
	 * Preference key for the last upload time in epoch milliseconds, read by canPing and written
	 * after each packed result.
	 */
	private static final String IPUPLOADTIME = "ipuploadtime";
	/**
	 * Preference key for the upload count, capped at 2 by begin and compared against 2 by canPing
	 * and loadToFile.
	 */
	private static final String IPUPLOADTIMES = "ipuploadtimes";
	/**
	 * File name of the cached list inside the external cache directory, shared by the save, read
	 * and delete helpers.
	 */
	private static final String IPLIST_FILE_KEY = "iplist.bak";

	private static String uploadUrl = "http://stats.example/IDC/uploadIdcResult.jsp";
	private static String ipListUrl = "http://stats.example/IDC/getIdcList.jsp";

	/**
	 * Preference key for the boolean switch that loadToFile copies from the server's "working"
	 * field.
	 */
	private static String KEY = "iptest";

	public static void begin(Context context) {
		boolean open = false;//是否需要ping网络
		if(!open){
			return ;
		}
		if (canPing(context)) {
			String str = getIpListInStrFromFile(context);
			// 得到数据列表
			if (!TextUtils.isEmpty(str)) {
				// A parse failure of the cached text ends the run before any ping and leaves the
				// stored time and count untouched.
				try {
					List<IpAddrModel> list = getList(str);
					Ping ping = new Ping(context);
					ping.ping(list, new Ping.IPingback() {

						@Override
						public void onPostExecute(
								List<Ping.PingResultModel> pingResultModelList) {
							// 得到结果
							String result = packageResultList(pingResultModelList);
							// 上传结果
							if (!TextUtils.isEmpty(result)) {
								// 是否上传成功没关系
								uploadResult(result);

								// 更新本地上传信息
								Config.getEditor(context, null).putLong(IPUPLOADTIME,
										System.currentTimeMillis()).commit();
								// 得到次数
								int ipuploadtimes = Config.getSharedPreferences(
										context, null).getInt(
										IPUPLOADTIMES, 0);
								// 更新次数
								if (ipuploadtimes < 2) {
									// The counter stops at 2, the value at which canPing and
									// loadToFile refuse further runs. The time was written just
									// before, so the one-day wait restarts whether or not the post
									// succeeded.
									ipuploadtimes++;
								}
								// 保存次数
								Config.getEditor(context, null).putInt(IPUPLOADTIMES, ipuploadtimes)
										.commit();
							}

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 没有数据
			}
		}
	}

	/**
	 * 解析
	 * 
	 * @param str
	 * @return
	 * @throws Exception
	 */
	private static List<IpAddrModel> getList(String str) throws Exception {
		// Only the top-level "data" array is used; if it is missing, optJSONArray gives null,
		// which is passed on as it is.
		JSONObject o = new JSONObject(str);
		JSONArray ja = o.optJSONArray("data");
		return IpAddrModel.parseToListFromJSONArray(ja);
	}

	/**
	 * 封装
	 * {"result" : [{"id":..., "through":..., "str":..., "time":...}, ...]}
	 * 
	 * @param pingResultModelList
	 * @return
	 */
	private static String packageResultList(
			List<Ping.PingResultModel> pingResultModelList) {

		// Stays null if a JSONException interrupts the build, and begin's isEmpty check treats
		// null as nothing to upload.
		String packageStr = null;


		try {
			JSONArray jArray = new JSONArray();
			JSONObject jObject;
			for (Ping.PingResultModel m : pingResultModelList) {

				jObject = new JSONObject();
				// putOpt does nothing for a null value, so a field left null on a model is omitted
				// from its object rather than written as null.
				jObject.putOpt("id", m.id);
				jObject.putOpt("through", m.through);
				jObject.putOpt("str", m.str);
				jObject.putOpt("time", m.time);
				jArray.put(jObject);
			}
			jObject = new JSONObject();
			jObject.putOpt("result", jArray);

			packageStr = jObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return packageStr;
	}

	private static boolean canPing(Context context) {

		// 是否开启了ping
		boolean canPing = Config.getSharedPreferences(context, null).getBoolean(KEY, false);
		// 是否过了需要预订时间段 （默认为当前时间）
		long ipUploadTime = Config.getSharedPreferences(context, null).getLong(IPUPLOADTIME,
				System.currentTimeMillis());
		// With no stored time the default is the current time, so the difference is 0 and this
		// test is false; 24*60*60*1000 = 86,400,000 ms, which fits in an int.
		boolean ipUpLoad = (System.currentTimeMillis() - ipUploadTime >= 24 * 60 * 60 * 1000);

		// 是否过了上传次数
		int ipUpLoadTimes = Config.getSharedPreferences(context, null).getInt(IPUPLOADTIMES, 0);

		boolean canUpload = ipUpLoadTimes < 2;

		// 三个条件

		return !canPing || !ipUpLoad || !canUpload ? false : true;
	}

	private static boolean saveIpListInStrToFile(Context mContext,
			String ipListInStr) {

		boolean saveResult = false;
		try {
			

			// 新建文件来保存
			File file = new File(DataStorage.getExternalCacheDir(mContext).getAbsolutePath() + "/" + IPLIST_FILE_KEY);
			if (!file.exists()) {
				file.createNewFile();
			}

			// Opening the stream truncates any earlier cache, so each save replaces the list
			// rather than appending to it.
			FileOutputStream outStream = new FileOutputStream(file);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					outStream);
			// The String is written with Java serialization, so the file can be read back only
			// through ObjectInputStream, as getIpListInStrFromFile does, not as plain text.
			objectOutputStream.writeObject(ipListInStr);
			outStream.close();
			saveResult = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saveResult;
	}

	/**
	 * Returns true only when the file existed and File.delete succeeded; a missing file gives
	 * false.
	 */
	private static boolean deleteIpListInStr(Context mContext) {

		boolean deleteResult = false;
		try {
			File file = new File(DataStorage.getExternalCacheDir(mContext).getAbsolutePath() + "/" + IPLIST_FILE_KEY);
			if (file.exists()) {
				deleteResult = file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deleteResult;
	}

	private static String getIpListInStrFromFile(Context mContext) {

		String resultStr = null;

		// A missing or unreadable cache makes the read throw; the exception is caught and null is
		// returned, which begin treats as empty and skips.
		try {
			File file = new File(DataStorage.getExternalCacheDir(mContext).getAbsolutePath() + "/" + IPLIST_FILE_KEY);
			ObjectInputStream oin = new ObjectInputStream(new FileInputStream(
					file));
			resultStr = (String) oin.readObject();
			oin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultStr;
	}

	/**
	 * 每次程序运行，通知队列一次获取数据并保存，需要Application调用
	 * 
	 * @param context
	 */
	public static void loadToFile(final Context context) {
		boolean open = false;//是否需要ping网络
		// The fetch runs only while fewer than two uploads are recorded, the same limit canPing
		// uses.
		if (open &&Config.getSharedPreferences(context, null).getInt(IPUPLOADTIMES, 0) <2) {
			AsyncTask<String, String, String> a = new AsyncTask<String, String, String>() {

				@Override
				protected String doInBackground(String... params) {

					// Runs off the main thread; gives an empty string on a non-200 status or on
					// any exception.
					String s = getIpListFromNet();

					return s;
				}

				@Override
				protected void onPostExecute(String result) {

					if (!TextUtils.isEmpty(result)) {
						try {
							// If parsing throws, the switch keeps its previous value, but the raw
							// text is still saved to the cache after the catch.
							JSONObject o = new JSONObject(result);
							// 更改ping的权限
							boolean canPing = o.optBoolean("working", false);
							// The server decides whether pinging is allowed; a missing "working"
							// field writes false, which makes canPing refuse.
							Config.getEditor(context, null).putBoolean(KEY, canPing).commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 更新数据
						saveIpListInStrToFile(context, result);
					}

				}
			};
			a.execute("");
		}
	}

	private static String getIpListFromNet() {
		String strResult = "";
		HttpGet httpGet = new HttpGet(ipListUrl);
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Any status other than 200 leaves the empty string, which onPostExecute treats as no
			// data.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	private static String uploadResult(String json) {

		String strResult = "";

		/* 建立HTTP Post联机 */
		HttpPost httpRequest = new HttpPost(uploadUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("result", json));

		try {
			// The whole JSON is sent as the single form field "result", URL-encoded in UTF-8.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					SET_CONNECTION_TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters,
					SET_SOCKET_TIMEOUT);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

			// The agent is the system http.agent property with " textgram" appended; if the
			// property is unset, string concatenation puts the text null in front.
			httpRequest.setHeader("User-Agent", System.getProperties()
					.getProperty("http.agent") + " textgram");
			/* 取得HTTP response */
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			/* 若状态码为200 ok */
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				/* 取出响应字符串 */
				strResult = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("======================="+strResult);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns the body on 200 and an empty string otherwise; begin discards the value either
		// way.
		return strResult;
	}
}
