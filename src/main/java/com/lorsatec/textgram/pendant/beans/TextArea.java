/*
 * Holds the two corners of a text pendant's text region and converts them to and from JSON of the
 * form {"textArea":[{"x":..,"y":..},{"x":..,"y":..}]}, using the key constants from
 * PendantManager. The first array element is the left-top corner and the second is the
 * right-bottom corner.
 */
package com.lorsatec.textgram.pendant.beans;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextArea implements Serializable {
	private static final long serialVersionUID = 6699350218024836121L;
	private int leftTopX;
	private int leftTopY;
	private int rightBottomX;
	private int rightBottomY;

	public TextArea() {

	}

	/**
	 * Empty or unparsable text, or an array with fewer than two objects, leaves all four values at
	 * 0. A key missing from an anchor defaults to 0 for left-top and to 200 for right-bottom, so
	 * {"textArea":[{"x":10},{}]} gives (10,0) to (200,200).
	 */
	public TextArea(String content) {
		JSONObject jb = null;
		if (TextUtils.isEmpty(content)) {
			return;
		}
		try {
			jb = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jb == null) {
			return;
		}
		JSONArray obj = jb.optJSONArray(PendantManager.TEXT_AREA);
		if (obj == null || obj.optJSONObject(0) == null || obj.optJSONObject(1) == null) {
			return;
		}
		JSONObject anchor1 = obj.optJSONObject(0);
		setLeftTopX(anchor1.optInt(PendantManager.X, 0));
		setLeftTopY(anchor1.optInt(PendantManager.Y, 0));
		JSONObject anchor2 = obj.optJSONObject(1);
		setRightBottomX(anchor2.optInt(PendantManager.X, 200));
		setRightBottomY(anchor2.optInt(PendantManager.Y, 200));
	}

	@Override
	public String toString() {
		JSONObject jbPendant = new JSONObject();
		try {
			JSONArray jsArray = new JSONArray();
			JSONObject jbAchor1 = new JSONObject();
			jbAchor1.put(PendantManager.X, getLeftTopX());
			jbAchor1.put(PendantManager.Y, getLeftTopY());
			jsArray.put(jbAchor1);
			JSONObject jbAchor2 = new JSONObject();
			jbAchor2.put(PendantManager.X, getRightBottomX());
			jbAchor2.put(PendantManager.Y, getRightBottomY());
			jsArray.put(jbAchor2);
			jbPendant.put(PendantManager.TEXT_AREA, jsArray);
		} catch (JSONException e) {

		}
		return jbPendant.toString();
	}

	public int getLeftTopX() {
		return leftTopX;
	}

	public int getLeftTopY() {
		return leftTopY;
	}

	public int getRightBottomX() {
		return rightBottomX;
	}

	public int getRightBottomY() {
		return rightBottomY;
	}

	public void setLeftTopX(int leftTopX) {
		this.leftTopX = leftTopX;
	}

	public void setLeftTopY(int leftTopY) {
		this.leftTopY = leftTopY;
	}

	public void setRightBottomX(int rightBottomX) {
		this.rightBottomX = rightBottomX;
	}

	public void setRightBottomY(int rightBottomY) {
		this.rightBottomY = rightBottomY;
	}

}
