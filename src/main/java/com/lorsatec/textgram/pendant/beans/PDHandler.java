/*
 * Callbacks for adding pendants, one at a time or as an Integer-keyed map, and for removing them
 * by Integer list.
 */
package com.lorsatec.textgram.pendant.beans;

import java.util.LinkedHashMap;
import java.util.Vector;

public interface PDHandler {
	public void onAdd(LinkedHashMap<Integer, PendantInfo> addPDList, int type);
	public void onAdd(PendantInfo pd);
	public void onDel(Vector<Integer> delPDList);
	
}
