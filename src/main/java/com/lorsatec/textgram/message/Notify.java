/*
 * Declares a callback that receives a parsed Message together with an Android context.
 */
package com.lorsatec.textgram.message;

import android.content.Context;

public interface Notify {
	public void notify(Context context, Message nm);
}
