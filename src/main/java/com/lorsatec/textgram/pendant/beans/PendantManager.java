/*
 * Keeps a process-wide, id-keyed map of pendant records loaded from PendantDB, and keeps that map,
 * the database rows and the image files in step when pendants are added or deleted. Changes are
 * pushed to the registered PDHandler listeners after the map is updated. Server JSON is turned
 * into PendantInfo objects through decode, and getPendantList drops records whose id is already in
 * the map. getPendants(int) filters the map by the device locale's language code and a tab bit
 * mask. Static helpers resolve image names under the app's files directory, cached in mPropDir,
 * and getInstance is the entry point that rebinds the context on every call.
 */
package com.lorsatec.textgram.pendant.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lorsatec.textgram.LorsatecApplication;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.data.Lang;
import com.lorsatec.textgram.utils.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挂件管理类
 * 此类主要是用来管理挂件
 */
public class PendantManager {

	/** 默认挂件数量 */
	public static final int DEFAULT_PENDANTS_NUM = 2588;
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	/** 挂件类型标记：表示该挂件是贴纸 */
	public static final int TYPE_PENDANT = 1;

	/** 文字挂件标记：表示该挂件是文字 */
	public static final int TYPE_TEXT = 3;
	/**
	 * Tab flags are single bits so that a pendant's tabCode can combine them: a tabCode of 5 (0x01
	 * | 0x04) matches both TAB_XUANTIEZHI and TAB_WENZI in getPendants(int).
	 */
	public static final int TAB_XUANTIEZHI = 0x01;
	public static final int TAB_XUANTAICI = 0x02;
	public static final int TAB_WENZI = 0x04;
	public static final String PENDANT_ASSET_PATH = "pendant.json";
	/** 挂件存放文件夹 */
	public static final String PENDANT_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "digufunny" + File.separator;

	private static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
	public static final String TAG = "PendantManager";
	public static final String TOTAL_PENDANT = "total_pendant";
	static PendantManager instance = null;
	/**
	 * Files-directory path with a trailing "/", set by initPropDir and shared by the static path
	 * helpers, which append file names to it directly.
	 */
	private static String mPropDir;

	private Context context;
	public static final String TEXT_AREA = "textArea";
	public static final String X = "x";
	public static final String Y = "y";
	/**
	 * Listeners that receive onAdd and onDel after the map has changed; null entries are skipped
	 * when notifying.
	 */
	Vector<PDHandler> handlerList = new Vector<PDHandler>();
	/**
	 * Id to record; the LinkedHashMap keeps the order from selectAll and later puts, so every
	 * filtered result follows it. Methods that iterate or change it lock on the map object itself.
	 */
	Map<Integer, PendantInfo> pendantMap = new LinkedHashMap<Integer, PendantInfo>();
	private PendantDB pendantDB;

	PendantManager(Context context) {
		this.context = context;
		initPendants(context);
	}

	/**
	 * If selectAll throws, pendantMap keeps its field initializer, an empty map, and
	 * getPendants(int) will try the load again.
	 */
	private void initPendants(Context ctx) {
		pendantDB = null;
		if (pendantDB == null) {
			pendantDB = new PendantDB(ctx);
			SQLiteDatabase db = pendantDB.getReadableDatabase();
			try {
				pendantMap = pendantDB.selectAll(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Falls back to DEFAULT_PENDANTS_NUM until setTotalCount has stored a value.
	 */
	public static int getTotalCount(Context ctx) {
		return Config.getSharedPreferences(ctx, Config.basicConfig).getInt(
				TOTAL_PENDANT, DEFAULT_PENDANTS_NUM);
	}

	public static void setTotalCount(Context ctx, int count) {
		Config.getEditor(ctx, Config.basicConfig)
				.putInt(TOTAL_PENDANT, count).commit();
	}

	/**
	 * Steps run in this order: the record is stored in the map and the listeners are told before
	 * the database insert, so a JSONException from insert is only printed while the map and
	 * listeners already hold the pendant. An existing id is replaced.
	 */
	public void addPendant(PendantInfo pd) {

		if (pd == null) {
			return;
		}
		// 进行挂件图片文件检测,大图和小图都存在才继续
		File bigFile = context.getFileStreamPath(pd.bigPath);
		File smallFile = context.getFileStreamPath(pd.smallPath);
		if (!bigFile.exists() || !smallFile.exists()) {
			return;
		}

		synchronized (pendantMap) {
			pendantMap.put(pd.id, pd);
		}
		// 构建变更文件
		LinkedHashMap<Integer, PendantInfo> temp = new LinkedHashMap<Integer, PendantInfo>();
		temp.put(pd.id, pd);
		// 向注册了监听的各处发出存在变更的通知
		for (PDHandler handler : handlerList) {
			if (handler != null) {
				handler.onAdd(pd);
			}
		}
		try {
			pendantDB.insert(pd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测该资源是否存在
	 * "/"开头的是文件绝对路径，否则是assets文件路径
	 */
	public boolean checkExist(String name) {
		boolean isExist = true;
		if (name.startsWith("/")) {
			File file = new File(name);
			isExist = file.exists();
		} else {
			try {
				context.getResources().getAssets().open(name);
			} catch (IOException e) {
				isExist = false;
			}

		}
		return isExist;
	}

	/**
	 * The bitmap is compressed as PNG at quality 100 into memory, then copied byte by byte to
	 * path. The result is true only when both the write and the closes succeed. If the
	 * FileOutputStream can't be created, bos stays null, closing it throws, and that is caught, so
	 * false is returned.
	 */
	public static boolean save(Bitmap bm, String path) {
		boolean result = false;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		initPropDir(LorsatecApplication.context);
		try {
			bos = new BufferedOutputStream(new FileOutputStream(path));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			bis = new BufferedInputStream(
					new ByteArrayInputStream(baos.toByteArray()));
			int read = 0;
			while ((read = bis.read()) != -1) {
				bos.write(read);
			}
			result = true;
		} catch (Exception e) {
			result = false;
		} finally {
			try {

				bos.close();
				bis.close();
			} catch (Exception e2) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Each field is read with opt*, so missing keys give 0, 0L or "" instead of throwing, and a
	 * record is always returned. A textArea is built only when superClassId is 3, the same value
	 * as TYPE_TEXT: element 0 supplies the left-top corner and element 1 the right-bottom one, and
	 * a missing element leaves its two values at 0.
	 */
	private PendantInfo decode(JSONObject object) {
		PendantInfo pd = new PendantInfo();
		pd.bigUrl = object.optString("bigUrl");
		pd.classId = object.optInt("classId");
		pd.className = object.optString("className");
		pd.downloadCount = object.optInt("downloadCount");
		pd.fileSize = object.optInt("fileSize");
		pd.id = object.optInt("id");
		pd.memo = object.optString("memo");
		pd.name = object.optString("name");
		pd.pass = object.optInt("pass");
		pd.size = object.optString("size");
		pd.smallUrl = object.optString("smallUrl");
		pd.superClassId = object.optInt("superClassId");
		pd.superClassName = object.optString("superClassName");
		pd.tabCode = object.optInt("tabCode");
		if (pd.superClassId == 3) {
			JSONArray obj = object.optJSONArray(TEXT_AREA);
			if (obj != null) {
				TextArea ta = new TextArea();

				JSONObject anchor1 = obj.optJSONObject(0);
				if (anchor1 != null) {
					ta.setLeftTopX(anchor1.optInt(X));
					ta.setLeftTopY(anchor1.optInt(Y));
				}
				JSONObject anchor2 = obj.optJSONObject(1);
				if (anchor2 != null) {
					ta.setRightBottomX(anchor2.optInt(X));
					ta.setRightBottomY(anchor2.optInt(Y));
				}

				pd.textArea = ta;
			}
		}
		pd.top = object.optInt("top");
		pd.uploadTime = object.optString("uploadTime");
		pd.uploadUserName = object.optString("uploadUserName");
		pd.uploadUserId = object.optLong("uploadUserId");
		pd.emotion_id = object.optString("emotion_id");
		pd.direction_id = object.optString("direction_id");
		pd.viewSuperClassId = object.optString("viewSuperClassId");
		return pd;
	}

	/**
	 * Only the contents are removed and the directory at path is kept. Subdirectories are emptied
	 * recursively, then removed by delFolder. The separator check avoids a doubled "/" when
	 * building child paths.
	 */
	public void delAllFile(String path) {
		File file = new File(path);
		if (!file.exists())
			return;
		if (!file.isDirectory())
			return;
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
			}
		}
	}

	/** 递归删除文件及文件夹 */
	public boolean delDir(File path) {
		// Returns false for null, a missing path or a plain file; otherwise the result of deleting
		// the now-emptied top directory.
		if ((path == null) || !path.exists() || path.isFile()) {
			return false;
		}
		for (File s : path.listFiles()) {
			if (s.isFile()) {
				s.delete();
			} else if (s.isDirectory()) {
				delDir(s);
			}
		}

		return path.delete();
	}

	/**
	 * All rows are deleted in one transaction while the map is locked. Listeners are called after
	 * the lock is released and receive the full id list, including ids that were not in the map.
	 */
	public void deletePendants(Vector<Integer> ids) {
		synchronized (pendantMap) {
			SQLiteDatabase db = pendantDB.getWritableDatabase();
			db.beginTransaction();
			for (Integer id : ids) {
				PendantInfo pd = pendantMap.remove(id);
				// A downloaded pendant's two images go with its row.
				if (pd != null && pd.source == 1) {
					new File(getBigPath(context, pd.bigPath)).delete();
					new File(getIconPath(context, pd.smallPath)).delete();
				}
				pendantDB.delete(db, id);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		// 向注册了监听的各处发出存在变更的通知
		for (PDHandler handler : handlerList) {
			if (handler != null) {
				handler.onDel(ids);
			}
		}

	}

	/**
	 * Empties the folder first, because File.delete removes only an empty directory.
	 */
	public void delFolder(String folderPath) {
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath;
			filePath = filePath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			System.out.println("删除文件夹操作出错");
			e.printStackTrace();
		}

	}

	/**
	 * Decoding stops at the first JSONException but keeps the items decoded before it. Records
	 * already in pendantMap are then dropped: for an array with ids 5 and 7 where 7 is stored, the
	 * list holds only 5.
	 */
	public List<PendantInfo> getPendantList(JSONArray array) {
		List<PendantInfo> temp = new ArrayList<PendantInfo>();
		if (array != null) {
			try {
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject object = array.getJSONObject(i);
					PendantInfo pd = decode(object);
					if (pd != null) {
						temp.add(pd);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		List<PendantInfo> list = new ArrayList<PendantInfo>();
		for (int i = 0; i < temp.size(); i++) {
			PendantInfo pendantInfo = temp.get(i);
			if (pendantInfo != null) {
				boolean isDowned = isPendantDownloaded(pendantInfo.id);
				if (!isDowned) {
					list.add(pendantInfo);
				}
			}
		}
		return list;
	}

	/**
	 * 按类型获得相应类型的全部挂件
	 */
	public LinkedHashMap<Integer, PendantInfo> getPendants(int tabType) {
		LinkedHashMap<Integer, PendantInfo> temp = new LinkedHashMap<Integer, PendantInfo>();

		// An empty map is reloaded from the database before filtering.
		if (pendantMap.size() == 0) {
			SQLiteDatabase db = pendantDB.getReadableDatabase();
			try {
				pendantMap = pendantDB.selectAll(db);
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		synchronized (pendantMap) {
			for (Integer id : pendantMap.keySet()) {
				PendantInfo pendant = pendantMap.get(id);
				// The locale country is tried first, with "cn" mapped to "zh". If Lang has no code
				// for it, the locale language is tried, and if that also gives -1, the code 4 is
				// used.
				String code = Locale.getDefault().getCountry().toLowerCase();

				if (code.equals("cn")) {
					code = "zh";
				}
				Integer language = Lang.getCode(code);

				if (language == -1) {
					language = Lang.getCode(Locale.getDefault().getLanguage().toLowerCase());
				}

				if (language == -1) {
					language = 4;
				}

				// A pendant passes when its lang text contains the code's decimal text, or when it
				// has source 1 whatever its lang.
				if (pendant.lang.contains(language.toString()) || pendant.source == 1) { // 本地的表情不要判断语言
					int tabcode = pendant.tabCode;
					// With tabCode 0 the group decides: TAB_XUANTIEZHI and TAB_XUANTAICI take
					// superClassId 1, and TAB_WENZI takes 3. Otherwise every bit of tabType must
					// be set in tabCode, so tabCode 3 with tabType 2 gives 3 & 2 == 2 and is
					// included.
					if (tabcode == 0) {
						int group = pendant.superClassId;
						switch (tabType) {
						case TAB_XUANTIEZHI:
							if (group == 1) {
								temp.put(id, pendant);
							}
							break;
						case TAB_XUANTAICI:
							if (group == 1) {
								temp.put(id, pendant);
							}
							break;
						case TAB_WENZI:
							if (group == 3) {
								temp.put(id, pendant);
							}
							break;
						default:
							break;
						}
					} else {
						if ((pendant.tabCode & tabType) == tabType) {
							temp.put(id, pendant);
						}
					}
				}

			}
			return temp;
		}
	}

	/**
	 * 从json的results中解析挂件
	 */
	public Map<Integer, PendantInfo> getPendants(JSONObject object, boolean checkJson) {
		// Keyed by id, so for a duplicate id the later record wins but keeps the first one's
		// position. A JSONException returns what was parsed so far.
		LinkedHashMap<Integer, PendantInfo> temp = new LinkedHashMap<Integer, PendantInfo>();
		try {
			JSONArray array = object.getJSONArray("results");
			int len = array.length();
			for (int i = 0; i < len; i++) {
				object = array.getJSONObject(i);
				PendantInfo pd = decode(object);
				if (pd != null) {
					temp.put(pd.id, pd);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 从json字符串的results中解析挂件
	 */
	public Map<Integer, PendantInfo> getPendants(String content) {
		// Text that isn't valid JSON, or has no "results" array, gives an empty map.
		LinkedHashMap<Integer, PendantInfo> temp = new LinkedHashMap<Integer, PendantInfo>();
		try {
			JSONObject object = new JSONObject(content);
			JSONArray array = object.getJSONArray("results");
			int len = array.length();
			for (int i = 0; i < len; i++) {
				object = array.getJSONObject(i);
				PendantInfo pd = decode(object);
				if (pd != null) {
					temp.put(pd.id, pd);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 获得所有挂件的信息
	 */
	public Map<Integer, PendantInfo> getRemotePendants() {
		// Returns the shared map itself, so callers see later adds and deletes.
		return pendantMap;
	}

	/** 通过path将文件或assets中的文件转换成String. */
	private String getStr(String path) {
		InputStream fin = null;
		String res = null;
		try {
			if (path.startsWith("/")) {
				fin = new FileInputStream(path);
			} else {
				fin = context.getResources().getAssets().open(path);
			}
			// The whole file is read with a single read into a buffer sized by available(), then
			// decoded as UTF-8. The result is null when opening or reading throws IOException.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (IOException e) {
			Trace.log("read txt fail: " + path + e.getMessage());
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	public boolean isPendantDownloaded(Integer id) {
		synchronized (pendantMap) {
			for (Integer key : pendantMap.keySet()) {
				// Compares each stored record's id rather than looking up the key.
				if (pendantMap.get(key).id == id) {
					return true;
				}
			}
			return false;
		}

	}

	private void mkNoMediaDir() {
		// ".nomedia" is created as a read-only directory under PENDANT_PATH.
		File file = new File(PENDANT_PATH + ".nomedia");
		if (!file.exists()) {
			file.mkdirs();
			file.setReadOnly();
		}

	}

	/**
	 * 注册挂件变更监听器
	 */
	public void registerHandler(PDHandler handler) {
		handlerList.add(handler);
	}

	public static String getBigPath(Context context, String fileUrl) {
		initPropDir(context);
		// The file name is lowercased, so a fileUrl of "A.PNG" becomes ".../files/a.png".
		return mPropDir + fileUrl.toLowerCase();
	}

	private static void initPropDir(Context context) {
		String dir = context.getFilesDir().getPath() + "/";
		// The comparison skips the mkdir check when the directory is unchanged since the last
		// call.
		if (!dir.equals(mPropDir)) {
			// Follows the app's files directory (the one addPendant checks). mkdir creates just the
			// last directory level.
			mPropDir = dir;
			File file = new File(mPropDir);
			if (!file.exists()) {
				file.mkdir();
			}
		}
	}

	/**
	 * Resolves exactly like getBigPath, so the big and small images differ only by the names
	 * passed in.
	 */
	public static String getIconPath(Context context, String fileUrl) {
		initPropDir(context);
		return mPropDir + fileUrl.toLowerCase();
	}

	/**
	 * The instance is created on the first call only. Each later call stores the context passed
	 * in, which addPendant and checkExist then use, and refreshes mPropDir.
	 */
	public static PendantManager getInstance(Context context) {
		if (instance == null) {
			synchronized (PendantManager.class) {
				instance = new PendantManager(context);
			}
		}

		if (instance.context != context) {
			instance.context = context;
		}
		initPropDir(context);
		return instance;
	}
}
