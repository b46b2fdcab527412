/*
 * Returns the text Tools.file.getStr reads for message_test.json and prints it to standard output,
 * with no network request.
 */
package com.lorsatec.textgram.message;

import android.content.Context;

import com.wcw.utlis.Tools;

public class TestObtainBehaviour implements ObtainBehaviour{

	@Override
	public String obtain(Context context) {
		String str=Tools.file.getStr(context,"message_test.json");
		System.out.println("test message:"+str);
		return str;
	}


}
