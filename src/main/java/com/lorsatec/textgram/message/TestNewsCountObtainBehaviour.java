/*
 * Returns the text that Tools.file.getStr reads for message_test.json, instead of making a server
 * request.
 */
package com.lorsatec.textgram.message;

import android.content.Context;

import com.wcw.utlis.Tools;

public class TestNewsCountObtainBehaviour implements ObtainBehaviour{
	
	@Override
	public String obtain(Context context) {
		String str=Tools.file.getStr(context,"message_test.json");
		return str;
	}

	
}
