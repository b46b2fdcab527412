/*
 * Serializable record of one pendant, holding catalog data such as URLs, class names, size and
 * uploader, plus local state such as file paths, download time and use rate. Every field is public
 * and mutable. Defaults are empty strings or zero, except textArea, emotion_id and direction_id,
 * which start null. toString prints each field on its own tab-indented line, and clone makes a
 * field-by-field copy.
 */
package com.lorsatec.textgram.pendant.beans;

import java.io.Serializable;

public class PendantInfo implements Serializable{
	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -2867348849741997351L;
	public String bigUrl = "";
	public int classId = 0;
	public String className = "";
	public int downloadCount = 0;
	public int fileSize = 0;
	public int id = 0;
	public String memo = "";
	public String name = "";
	public int pass = 0;
	public String size = "";
	public String smallUrl = "";
	public int superClassId = 0;
	public String superClassName = "";
	public int tabCode = 0;
	/**
	 * The only field holding another object; clone shares this reference rather than copying the
	 * object.
	 */
	public TextArea textArea = null;
	public int top = 0;
	public String uploadTime = "";
	public long uploadUserId = 0;
	public String uploadUserName = "";
	public String bigPath = "";
	public String smallPath = "";
	public long downloadTime = 0;
	public String viewSuperClassId = "";
	public int source = 0;
	public int useRate = 0;
	public String emotion_id;
	public String direction_id;
	public String lastUseTime = "";
	public String lang = "";
	
	@Override
	public String toString() {
		return "PendantInfo [\n\tbigUrl=" + bigUrl + ", \n\tclassId=" + classId
				+ ", \n\tclassName=" + className + ", \n\tdownloadCount="
				+ downloadCount + ", \n\tfileSize=" + fileSize + ", \n\tid="
				+ id + ", \n\tmemo=" + memo + ", \n\tname=" + name + ", \n\tpass="
				+ pass + ", \n\tsize=" + size + ", \n\tsmallUrl=" + smallUrl
				+ ", \n\tsuperClassId=" + superClassId + ", \n\tsuperClassName="
				+ superClassName + ", \n\ttabCode=" + tabCode + ", \n\ttextArea="
				+ textArea + ", \n\ttop=" + top + ", \n\tuploadTime="
				+ uploadTime + ", \n\tuploadUserId=" + uploadUserId
				+ ", \n\tuploadUserName=" + uploadUserName + ", \n\tbigPath="
				+ bigPath + ", \n\tsmallPath=" + smallPath + ", \n\tdownloadTime="
				+ downloadTime + ", \n\tviewSuperClassId=" + viewSuperClassId
				+ ", \n\tsource=" + source + ", \n\tuseRate=" + useRate
				+ ", \n\tlastUseTime=" + lastUseTime + ", \n\tlang=" + lang
				+ ", \n\temotion_id=" + emotion_id + ", \n\tdirection_id="
				+ direction_id + "\n]";
	}
	
	
	
	/**
	 * Builds a new instance and assigns fields directly instead of calling Object.clone, so the
	 * class needs no Cloneable. The strings and textArea are shared with the original.
	 */
	@Override
	public PendantInfo clone(){
		PendantInfo p = new PendantInfo();
		p.bigPath = bigPath;
		p.bigUrl = bigUrl;
		p.classId = classId;
		p.className = className;
		p.downloadCount = downloadCount;
		p.fileSize = fileSize;
		p.id = id;
		p.memo = memo;
		p.name = name;
		p.pass = pass;
		p.size = size;
		p.smallUrl = smallUrl;
		p.superClassId = superClassId;
		p.superClassName = superClassName;
		p.tabCode = tabCode;
		p.textArea = textArea;
		p.top = top;
		p.uploadTime = uploadTime;
		p.uploadUserId = uploadUserId;
		p.uploadUserName = uploadUserName;
		p.downloadTime = downloadTime;
		p.bigPath = bigPath;
		p.smallPath = smallPath;
		p.source = source;
		p.useRate = useRate;
		p.emotion_id = emotion_id;
		p.direction_id = direction_id;
		p.lastUseTime = lastUseTime;
		p.lang = lang;
		p.viewSuperClassId = viewSuperClassId;
		return p;
	}
	
	
	
}
