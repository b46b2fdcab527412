/*
 * Keeps the state of one picture-sharing draft in a key-value store obtained through Config under
 * the name SEND_PIC_API, so the draft outlives a single screen. Each getter reads one key and
 * falls back to "" for strings, false for the boolean and 0 for the int. Each setter writes one
 * key and commits at once, mostly through the private getParameters and setParameters helpers. The
 * public fields are a separate in-memory copy that only toString reports, and no accessor reads or
 * writes them. A Context must be set before any accessor or reset runs.
 */
package com.lorsatec.textgram.share;

import android.content.Context;

import com.lorsatec.textgram.data.Config;

import java.io.Serializable;

public class SendFunnyPicApi implements Serializable {

	private static final long serialVersionUID = 1L;
	private static SendFunnyPicApi instance;
	private transient Context mContext;

	/**
	 * Returns instance when it is set; otherwise builds a fresh object around the given context
	 * without storing it.
	 */
	public static SendFunnyPicApi getInstance(Context context) {
		if (instance != null)
			return instance;
		else
			return new SendFunnyPicApi(context);
	}

	/**
	 * Supplies the context every accessor needs, for example after deserialization or after the
	 * no-argument constructor.
	 */
	public void setContext(Context con) {
		this.mContext = con;
	}

	public SendFunnyPicApi(Context context) {
		mContext = context;
	}

	/**
	 * Prints the in-memory public fields and the context rather than the stored values, so its
	 * output can differ from what the getters return.
	 */
	@Override
	public String toString() {
		return "SendFunnyPicApi [mContext=" + mContext + ", client_id="
				+ client_id + ", client_secret=" + client_secret
				+ ", blog_name=" + blog_name + ", tagNames=" + tagNames
				+ ", photourl=" + photourl + ", originalphoto=" + originalphoto
				+ ", content=" + content + ", issquare=" + issquare
				+ ", picidp=" + picidp + ", plocalid=" + plocalid
				+ ", pfaillocalid=" + pfaillocalid + ", useitemid=" + useitemid
				+ ", nametel=" + nametel + ", picid=" + picid
				+ ", frompicdetail=" + frompicdetail + ", send_pic_api="
				+ send_pic_api + ", draft_key=" + draft_key + ", usertext="
				+ usertext + ", useemotionsid=" + useemotionsid
				+ ", usetextid=" + usetextid + ", labels=" + labels
				+ ", eventsId=" + eventsId + ", timeLong=" + timeLong
				+ ", timeStr=" + timeStr + "]";
	}

	/**
	 * Leaves mContext null, so setContext must be called before any accessor or reset.
	 */
	public SendFunnyPicApi() {
	}

	/**
	 * Clears every key in the store at once, including fromPicdetail and issquare, so later
	 * getters return their defaults: "", false and 0.
	 */
	public void reset() {
		Config.getEditor(mContext, SEND_PIC_API).clear().commit();
	}

	/**
	 * Common read path for the string keys; a key never written yields "" rather than null, so
	 * callers can test with isEmpty.
	 */
	private final String getParameters(String key) {
		return Config.getSharedPreferences(mContext, SEND_PIC_API).getString(
				key, "");
	}

	/**
	 * commit writes synchronously before returning, so a getter called right afterwards sees the
	 * new value.
	 */
	private final void setParameters(String key, String value) {
		Config.getEditor(mContext, SEND_PIC_API).putString(key, value).commit();
	}

	public String send_pic_api;
	private static final String SEND_PIC_API = "sendFunnyPicApi";

	private static final String DRAFT_KEY = "draftKey";

	public String getDraftKey() {
		return getParameters("draftKey");
	}

	public void setDraftKey(String draftKey) {
		setParameters("draftKey", draftKey);
	}

	public boolean frompicdetail;
	private static final String FROMPICDETAIL = "fromPicdetail";

	public String draft_key;
	/**
	 * Stored as a real boolean rather than through setParameters; getIsFromPicdetail reads it back
	 * with false as the default.
	 */
	public void setIsFromPicdetail(boolean b) {
		Config.getEditor(mContext, SEND_PIC_API).putBoolean(FROMPICDETAIL, b)
				.commit();
	}

	public boolean getIsFromPicdetail() {
		return Config.getSharedPreferences(mContext, SEND_PIC_API).getBoolean(
				FROMPICDETAIL, false);
	}
	public String eventsId;
	private static final String EVENTSID = "eventsId";
	public void setEventsId(String eventsId) {
		setParameters("eventsId", eventsId);
	}

	public String getEventsId() {
		return getParameters("eventsId");
	}
	public String labels;
	public String tagNames;
	private static final String LABELS = "labels";

	/**
	 * Tag ids live under the "labels" key, so this setter and getTagIds share that one entry.
	 */
	public void setTagIds(String value) {
		setParameters("labels", value);
	}

	public String getTagIds() {
		return getParameters("labels");
	}

	public String  picid;
	private static final String PICID = "picId";

	public void setPicid(String value) {
		setParameters("picId", value);
	}

	public String getPicid() {
		return getParameters("picId");
	}
	public String client_id,client_secret;
	 
	 
	private static final String CLIENT_ID = "client_id";
	private static final String CLIENT_SECRET = "client_secret";

	public String getClientId() {
		return getParameters("client_id");
	}

	public void setClientId(String value) {
		setParameters("client_id", value);
	}

	public String getClientSecret() {
		return getParameters("client_secret");
	}

	public void setClientSecret(String value) {
		setParameters("client_secret", value);
	}
	public String blog_name;
	private static final String BLOG_NAME = "blog_name";

	public String getBlogName() {
		return getParameters("blog_name");
	}

	public void setBlogName(String value) {
		setParameters("blog_name", value);
	}
	
	public String photourl;
	private static final String PHOTOURL = "photoUrl";

	public String getPhotoUrl() {
		return getParameters("photoUrl");
	}

	public void setPhotoUrl(String value) {
		setParameters("photoUrl", value);
	}

	public String originalphoto;
	private static final String ORIGINALPHOTO = "originalPhoto";
	
	public void setOriginalphoto(String value) {
		setParameters("originalPhoto", value);
	}
	public String getOriginalphoto() {
		return getParameters("originalPhoto");
	}

	
	public  String content;
	private static final String CONTENT = "content";
	
	public String getContent() {
		return getParameters("content");
	}

	public void setContent(String value) {
		setParameters("content", value);
	}
	public int issquare;
	private static final String ISSQUARE = "issquare";
	
	/**
	 * Returns 0 when nothing is stored under issquare, including after reset.
	 */
	public int getIssquare() {
		return Config.getSharedPreferences(mContext, SEND_PIC_API).getInt(
				ISSQUARE, 0);
	}
	
	/**
	 * This int overload writes the issquare key, the entry getIssquare reads, while
	 * setContent(String) writes the separate content key.
	 */
	public void setContent(int value) {
		Config.getEditor(mContext, SEND_PIC_API).putInt(ISSQUARE, value)
				.commit();
	}
	public String picidp;
	private static final String PICIDP = "picIdP";
	public String getPicidp() {
		return getParameters("picIdP");
	}
	public void setPicidp(String value) {
		setParameters("picIdP", value);
	}
	 

	public String plocalid;
	private static final String PLOCALID = "pLocalID";

	public String getPlocalid() {
		return getParameters("pLocalID");
	}
	
	public String pfaillocalid;
	private static final String PFAILLOCALID = "pFailLocalID";
	public void setPlocalid(String value) {
		setParameters("pLocalID", value);
	}

	public String getPFaillocalid() {
		return getParameters("pFailLocalID");
	}	

	public void setPFaillocalid(String value) {
		setParameters("pFailLocalID", value);
	}
	
	public String useitemid;
	private static final String USEITEMID = "useItemId";

	public String getUseitemid() {
		return getParameters("useItemId");
	}
	
	public String usertext;
	private static final String USERTEXT = "userText";
	
	public void setUseitemid(String value) {
		setParameters("useItemId", value);
	}
	
	public String getUserText() {
		return getParameters("userText");
	}
	
	public void setUserText(String value) {
		setParameters("userText", value);
	}
	

	public String useemotionsid;
	
	public String usetextid;
	private static final String USETEXTID = "useTextId";

	private static final String USEEMOTIONSID = "useEmotionsId";
	
	public String timeLong,timeStr;
	

	public String getUseEmotionsId() {
		return getParameters("useEmotionsId");
	}
	
	public void setUseEmotionsId(String value) {
		setParameters("useEmotionsId", value);
	}
	
	public String getUseTextId() {
		return getParameters("useTextId");
	}
	
	public void setUseTextId(String value) {
		setParameters("useTextId", value);
	}
	private static final String NAMETEL = "nameTel";
	public String nametel;
	public String getNametel() {
		return getParameters("nameTel");
	}

	public void setNametel(String value) {
		setParameters("nameTel", value);
	}
	
	
}
