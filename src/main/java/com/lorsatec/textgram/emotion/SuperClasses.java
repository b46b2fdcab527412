/*
 * Record for one category, compared by value. equals and hashCode both use all six fields (name,
 * childrenCount, classId, pendantCount, viewSuperClassId and top), so any difference makes two
 * instances unequal.
 */
package com.lorsatec.textgram.emotion;

public class SuperClasses {
	/** 分类名字 */
	public String name;
	/** 关联分类数目 */
	public int childrenCount;
	/** 分类id */
	public int classId ;
	/** 关联贴纸数目 */
	public int pendantCount;
	/** 该分类属于哪个上级分类 */
	public int viewSuperClassId;
	/** 是否置顶 0-无置顶 1-置顶 */
	public int top;

	@Override
	public String toString() {
		return "SuperClasses [name" + name + "childrenCount" + childrenCount
				+ "classId" + classId + "pendantCount" + pendantCount
				+ "viewSuperClassId" + viewSuperClassId + "]";
	}

	/**
	 * Sets every number to -1, whereas the empty constructor leaves them at 0, so
	 * SuperClasses("a") and a default instance named "a" are not equal.
	 */
	public SuperClasses(String name) {
		this.name = name;
		this.childrenCount = -1;
		this.classId = -1;
		this.pendantCount = -1;
		this.viewSuperClassId = -1;
		this.top = -1;

	}

	public SuperClasses() {
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field is folded in as result*31 + field, starting from 1, over the same fields that
		// equals checks.
		result = prime * result + childrenCount;
		result = prime * result + classId;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + pendantCount;
		result = prime * result + top;
		result = prime * result + viewSuperClassId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SuperClasses other = (SuperClasses) obj;
		if (childrenCount != other.childrenCount)
			return false;
		if (classId != other.classId)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (pendantCount != other.pendantCount)
			return false;
		if (top != other.top)
			return false;
		if (viewSuperClassId != other.viewSuperClassId)
			return false;
		return true;
	}

}
