/*
 * Holds one sentence and can split it into several. giveBirthTo cuts content at each separator
 * into copies made by birth, which copies the other fields but not content, tag or top.
 * updateContent records in contentChanged whether an edit altered the text and ignores null.
 * compareTo orders sentences by ascending countUse.
 */
package com.lorsatec.textgram.emotion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 句子
 * 
 */
public class Sentences implements Comparable<Sentences>, Serializable{

	/**
	 * split treats this as a regular expression; it has no special characters, so it matches
	 * literally.
	 */
	public static final String SEPERATE = "&&&";

	public int id;
	public String content;
	public String memo;
	public String emotionId;
	public String locale;
	public long lastUseTime = 0;
	public long insertTime = 0;
	public int countUse = 0;
	public long tag = -1;
	public boolean contentChanged = false;
	public long top = -1;// 置顶时间搓

	@Override
	public String toString() {
		return "Sentences [id=" + id + ", content=" + content + ", emotionId="
				+ emotionId + ", locale=" + locale + ", lastUseTime="
				+ lastUseTime + ", insertTime=" + insertTime + ", countUse="
				+ countUse + ", memo=" + memo + "]";
	}

	@Override
	public int compareTo(Sentences another) {
		return countUse - another.countUse;
	}

	public Sentences birth() {
		Sentences s = new Sentences();
		s.id = id;
		s.emotionId = emotionId;
		s.locale = locale;
		s.memo = memo;
		s.lastUseTime = lastUseTime;
		s.insertTime = insertTime;
		s.countUse = countUse;
		s.contentChanged = contentChanged;

		return s;

	}

	public List<Sentences> giveBirthTo() {
		List<Sentences> list = null;

		if (content != null && content.contains(SEPERATE)) {

			list = new ArrayList<Sentences>();

			// Every piece gets the same timestamp in tag, marking them as cut from one sentence. A
			// trailing separator yields no empty piece, e.g. "a&&&" gives one sentence "a";
			// without any separator the result is null, not an empty list.
			long _tag = System.currentTimeMillis();
			String[] ss = content.split(SEPERATE);

			for (int i = 0, size = ss.length; i < size; i++) {

				Sentences s = birth();
				s.content = ss[i];
				s.tag = _tag;

				list.add(s);
			}

		}

		return list;
	}

	public void updateContent(String editTxt) {
		if (editTxt != null) {
			if (editTxt.equals(content)) {
				contentChanged = false;
			} else {
				contentChanged = true;
				content = editTxt;
			}
		}

	}

}
