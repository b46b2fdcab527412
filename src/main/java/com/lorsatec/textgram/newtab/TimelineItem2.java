/*
 * Holds one timeline post parsed from a response object and manages the cache file for the raw
 * timeline response. parse maps JSON keys to fields and hands nested user, tag, like and comment
 * data to their own parsers. backPendant, deleteBackUp and recoverPendantDB write, remove and read
 * one file, timeline.bak, in the app's external cache directory. The file holds a single
 * serialized String, so a restart can redisplay the last refresh before the network answers.
 */
package com.lorsatec.textgram.newtab;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lorsatec.textgram.huotuactivity.LorsatecActivityModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class TimelineItem2 extends UiModel implements Serializable {
    /**
     * Fixed id, so serialized instances are not rejected by a recomputed default id after
     * compatible class changes.
     */
    private static final long serialVersionUID = -8954937904840152240L;
    /**
     * The -1 and "" defaults only hold for objects not built by parse; parse overwrites every
     * field, and optInt yields 0 for a missing key.
     */
    public int srcPicId = -1;
    public int funnyPicId = -1;
    public long createTime = -1;
    public String srcPicUrl = "";
    public String funnyPicUrl = "";
    public String funnyPicBigUrl = "";
    public int picType = -1;
    public String content = "";
    public int zantimes = -1;
    public int commenttimes = -1;
    public String time = "";
    public User user = null;
    public List<Tag> tag = null;
    public List<Zan> zan = null;
    public List<Comment> comment = null;
    public LorsatecActivityModel activity = null;
    /**
     * The annotation maps the JSON key for Gson; parse reads the same key by hand.
     */
    @SerializedName("copyurl")
    public String copyUrl = "";
    /**
     * The viewer's own like state, read from the "zan" key; the list of likers comes from
     * "zanList" instead.
     */
    public int zan_state_for_me = -1;
    public int width = -1;
    public int height = -1;

    @Override
    public String toString() {
        return "TimelineItem2 [srcPicId=" + srcPicId + ", funnyPicId="
                + funnyPicId + ", createTime=" + createTime + ", srcPicUrl="
                + srcPicUrl + ", funnyPicUrl=" + funnyPicUrl
                + ", funnyPicBigUrl=" + funnyPicBigUrl + ", picType=" + picType
                + ", content=" + content + ", zantimes=" + zantimes
                + ", commenttimes=" + commenttimes + ", time=" + time
                + ", user=" + user + ", tag=" + tag + ", zan=" + zan
                + ", comment=" + comment + ", activity=" + activity
                + ", copyUrl=" + copyUrl + ", zan_state_for_me="
                + zan_state_for_me + ", width=" + width + ", height=" + height
                + "]";
    }

    /**
     * Never returns null. Nested parsers receive optJSONObject/optJSONArray results, which are
     * null when the key is absent. The activity model is parsed from the whole post object, not
     * from a sub-object.
     */
    public static TimelineItem2 parse(JSONObject j) {
        TimelineItem2 t = new TimelineItem2();
        t.srcPicId = j.optInt("srcPicId");
        t.funnyPicId = j.optInt("funnyPicId");
        t.createTime = j.optLong("createTime");
        t.time = j.optString("time");
        t.srcPicUrl = j.optString("srcPicUrl");
        t.funnyPicUrl = j.optString("funnyPicUrl");
        t.funnyPicBigUrl = j.optString("funnyPicBigUrl");
        t.picType = j.optInt("picType");
        t.zan_state_for_me = j.optInt("zan");
        t.content = j.optString("content");
        t.zantimes = j.optInt("zantimes");
        t.commenttimes = j.optInt("commenttimes");
        t.user = User.parse(j.optJSONObject("user"));
        t.tag = Tag.parse(j.optJSONArray("tagList"));
        t.zan = Zan.parse(j.optJSONArray("zanList"));
        t.comment = Comment.parse(j.optJSONArray("commentList"));
        t.activity = LorsatecActivityModel.parse(j);
        t.copyUrl = j.optString("copyurl");
        t.width = j.optInt("width");
        t.height = j.optInt("height");
        return t;
    }

    /**
     * Stores the raw response string, not parsed items. getExternalCacheDir returns null when
     * external storage is unavailable; that failure, like any I/O error, is caught and reported as
     * false. Opening the output stream truncates any earlier backup.
     */
    public static boolean backPendant(Context mContext, String map) { // 备份数据
        try {
            File file = new File(mContext.getExternalCacheDir()
                    .getAbsolutePath() + "/timeline.bak");// 改文件存在与程序自己的路径下
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream outStream = new FileOutputStream(file);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                    outStream);
            objectOutputStream.writeObject(map);// 写入时间线数据
            outStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only if a backup existed and was removed; it returns false when there was no
     * file.
     */
    public static boolean deleteBackUp(Context mContext) { // 删除备份
        boolean result = false;
        try {
            File file = new File(mContext.getExternalCacheDir()
                    .getAbsolutePath() + "/timeline.bak");// 改文件存在与程序自己的路径下
            if (file.exists()) {
                result = file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Returns null when the file is missing, unreadable or holds anything but a String. A String
     * is stored without a class descriptor and never reaches resolveClass, while any other object
     * needs one, which the override rejects.
     */
    public static String recoverPendantDB(Context mContext) { // 获取备份的数据，也为了app秒开加快速度
        String s = null;
        try {
            File file = new File(mContext.getExternalCacheDir()
                    .getAbsolutePath() + "/timeline.bak");
            ObjectInputStream oin = new ObjectInputStream(new FileInputStream(
                    file)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException {
                    throw new InvalidClassException(desc.getName(), "only String is expected");
                }
            };
            s = (String) oin.readObject(); // 读取数据
            oin.close();
        } catch (Exception e) {
            e.printStackTrace();
            s = null;
        }
        return s;
    }

}
