package com.lorsatec.textgram.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorsatec.textgram.newsettings.SettingsParameters;

public class ConfigurableAndroidNotify implements Notify {

	Context mContext;
	AndroidNotify notifier;
	SettingsParameters settingsParameters;
	private SharedPreferences sp;

	public ConfigurableAndroidNotify(Context context, AndroidNotify notifier) {
		this.mContext = context;
		this.notifier = notifier;
		settingsParameters = SettingsParameters.getInstance(context);
		sp = context.getSharedPreferences("lorsatec_sp", Context.MODE_PRIVATE);
	}

	@Override
	public void notify(Context context, Message mes) {

		MessageType type = mes.getType();
		String key = "";
		if (type != null) {
			key = type.getKey();
		}
		boolean yes = sp.getBoolean(key, true);

		if (yes) {
			notifier.notify(context, mes);
		}

	}
}
