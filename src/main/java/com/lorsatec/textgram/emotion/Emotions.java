/*
 * Plain record for one emotion whose identity is its id alone. equals compares only id and
 * hashCode is derived from id, so two instances with the same id count as one in hash sets and
 * maps, whatever their other fields hold.
 */
package com.lorsatec.textgram.emotion;

/**
 * 
 * 表情
 * 
 */
public class Emotions {
	public int id;
	public String bubble_ids;
	public String name;
	public String iconPath;
	public String sentence_ids;
	public String pendant_ids;
	public long lastUseTime = 0;
	public long insertTime = 0;
	public int countUse = 0;
	/** 是否置顶 0-无置顶 1-置顶 */
	public int top = 0;

	@Override
	public int hashCode() {
		final int prime = 31;
		return prime + id;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null)
			return false;
		if (getClass() != object.getClass())
			return false;
		Emotions other = (Emotions) object;
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Emotions [id=" + id + ", bubble_ids=" + bubble_ids + ", name="
				+ name + ", iconPath=" + iconPath + ", sentence_ids="
				+ sentence_ids + ", pendant_ids=" + pendant_ids
				+ ", lastUseTime=" + lastUseTime + ", insertTime="
				+ insertTime + ", countUse=" + countUse + "]";
	}

}
