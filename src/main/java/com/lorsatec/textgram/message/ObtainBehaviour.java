/*
 * Declares a source of raw message text, read using an Android context.
 */
package com.lorsatec.textgram.message;

import android.content.Context;

public interface ObtainBehaviour {

	public String obtain(Context context);
}
