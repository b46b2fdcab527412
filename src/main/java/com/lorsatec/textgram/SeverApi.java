/*
 * Declares a static handler that takes an activity and a URI string; its body does nothing.
 */
package com.lorsatec.textgram;

public class SeverApi {
	public static void handleUri(BaseActivity baseActivity,String uri){
	}
}
