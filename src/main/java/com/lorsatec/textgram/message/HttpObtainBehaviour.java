package com.lorsatec.textgram.message;

import android.content.Context;

import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.http.HttpUtility;
import com.lorsatec.textgram.http.PostParameter;
import com.wcw.utlis.Tools;

public class HttpObtainBehaviour implements ObtainBehaviour {

	private Context context;

	@Override
	public String obtain(Context context) {
		String callback = "";
		this.context = context;
		try {
			if (Tools.os.networkDetect(context)) {
				String url = Config.getHost(context, "轮询")
						+ "pendantNew/androidNews";
				callback = HttpUtility.openUrl(context, url, "POST",
						new PostParameter[0]);
				System.out.println(toString() + callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return callback;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HttpObtainBehaviour.obtain : ");
		return builder.toString();
	}

}
