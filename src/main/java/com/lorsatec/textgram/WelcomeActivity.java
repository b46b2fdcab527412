/*
 * Splash screen that prepares app-wide services when created and, once its window gains focus,
 * decides which screen comes next. onCreate sets up analytics, the layout, an optional cache purge
 * and push binding. init then starts background services, reads the stored "digu" account and the
 * version comparison, and posts a code to the handler. The handler turns that code into an intent
 * for the main tab screen or the login screen, passes on the launching intent's extras, starts it
 * with a fade and finishes this activity. compareVersion keeps the last seen version in the
 * "digufunny" preferences, so its result drives both this launch's routing and the next launch.
 */
package com.lorsatec.textgram;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;

import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.message.CountRunnable;
import com.lorsatec.textgram.message.M2LoopBehaviour;
import com.lorsatec.textgram.message.MessageCenter;
import com.lorsatec.textgram.message.NewsCountObtainBehaviour;
import com.lorsatec.textgram.message.PositionableObtainBehaviour;
import com.lorsatec.textgram.message.RecordableObtainBehaviour;
import com.lorsatec.textgram.newtab.MainTabActivity;
import com.lorsatec.textgram.newtab.TimelineItem2;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.lorsatec.textgram.push.BaiduPushUtils;
import com.lorsatec.textgram.tongji.IPTools;
import com.umeng.analytics.MobclickAgent;
import com.wcw.utlis.Tools;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper;
	 * messages posted from init are handled after init returns, not inline.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = null;
			// Codes 0, 2 and 500 open the main tab screen and code 1 opens the login screen. Each
			// case copies the launching intent's extras, so data passed to this screen reaches the
			// next one.
			switch (msg.what) {
			case 0:
				// 有账号信息且版本未变高，进入主页
				intent = new Intent();

				intent.putExtras(getIntent());
				intent.setClass(getApplicationContext(), MainTabActivity.class);

				// CLEAR_TOP removes any activities above an existing instance of the target in the
				// task, if one is there.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				transite(intent);
				break;
			case 1:
				// 如果无账号信息则进入登录页
				intent = new Intent();
				int classCode = 1;
				if (classCode == 0) {
					intent.putExtras(getIntent());
				} else if (classCode == 1) {
					intent.putExtras(getIntent());
					intent.setClass(getApplicationContext(), LoginActivity2.class);
				} else {
					intent.putExtras(getIntent());
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				transite(intent);
				break;
			case 2:
				intent = new Intent();

				intent.putExtras(getIntent());
				intent.setClass(getApplicationContext(), MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				transite(intent);
				break;
			case 500:
				intent = new Intent();

				intent.putExtras(getIntent());
				intent.setClass(getApplicationContext(), MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				transite(intent);
				break;
			default:
				break;
			}
			// Runs for every code, unknown ones included, so this screen closes whenever any
			// message arrives.
			finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.setDebugMode(true);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);

		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);

		fitView();

		// 是否删除缓存
		SharedPreferences sp = Config.getSharedPreferences(this, null);
		// When this preference is true, the stored timeline backup is deleted at creation; the
		// flag is only read here, not reset.
		boolean isDel = sp.getBoolean("是否删除缓存", false);

		if (isDel) {
			TimelineItem2.deleteBackUp(this);
		}

		IPTools.loadToFile(this.getApplicationContext());

		//百度推送
		BaiduPushUtils.bindBaiduPushService(this.getApplicationContext());
	}

	private void start() {
		startService(new Intent(this, NewMessageService.class).putExtra(NewMessageService.REQUESTFIRST, true));
		startService(new Intent(this, NewsCountService.class));
	}

	private void init() {

		// init runs on each focus gain, so these startService calls can reach services that are
		// already running, which then get another start request.
		start();

		Tools.init(getApplicationContext());
		
		//初始化挂件数据库
		PendantManager.getInstance(this.getApplicationContext());

		// 读取账号信息
		SnsDbHelper.Model mDigu = Utils.getSnsById_NAME(this, "digu");
		// 比较版本
		int versionFlag = compareVersion();
		
		// An account with a non-empty access token gives code 2 when the version rose and 0
		// otherwise; a missing account or an empty token gives code 1, the login screen.
		if (mDigu != null) {
			// 账号信息是否为空
			String accessToken = mDigu.accessToken;
			if (!TextUtils.isEmpty(accessToken)) {
				// 账号与版本信息都已经OK！
				if (versionFlag == 2) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(0);
				}
			} else {
				handler.sendEmptyMessage(1);
			}
		} else {
			handler.sendEmptyMessage(1);
		}

	}

	@Deprecated
	private void startMessageCenterForOnce() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MessageCenter messageCenter = MessageCenter
							.getMessageCenter(getApplicationContext());
					messageCenter.setLoopBehaviour(new M2LoopBehaviour());
					messageCenter
							.setObtainBehaviour(new RecordableObtainBehaviour(
									new PositionableObtainBehaviour()));
					messageCenter.forceGet();

					CountRunnable countRunnable = CountRunnable
							.getCountRunnable(getApplicationContext());
					countRunnable.setLoopBehaviour(new M2LoopBehaviour());
					countRunnable.setObtainBehaviour(new RecordableObtainBehaviour(
							new NewsCountObtainBehaviour()));
					countRunnable.getNewsCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 比较版本信息。返回0:跟以前一样；1:版本变低；2:版本变高。
	 */
	private int compareVersion() {
		// A missing key yields "", which fails parsing below and leaves the flag at 2.
		String lastVersion = getSharedPreferences("digufunny", 0).getString(
				"lastVersion", "");
		String currentVersion = Tools.os.GetAppVersion(getApplicationContext());
		if (lastVersion.equals("")) {
		}
		int versionFlag = 2;
		// Compares only the part before the first dot and the part between the first and last
		// dots. With "2.3.1" stored and "2.4.0" running, lastM is 3 and nowM is 4, giving 2. A
		// string with fewer than two dots, such as "2.3", makes substring throw, so the flag stays
		// 2.
		try {
			int index = lastVersion.indexOf('.');
			int endindex = lastVersion.lastIndexOf('.');
			int lastH = Integer.parseInt(lastVersion.substring(0, index));
			int lastM = Integer.parseInt(lastVersion.substring(index + 1,
					endindex));
			index = currentVersion.indexOf('.');
			endindex = currentVersion.lastIndexOf('.');
			int nowH = Integer.parseInt(currentVersion.substring(0, index));
			int nowM = Integer.parseInt(currentVersion.substring(index + 1,
					endindex));

			if (nowH > lastH) {
				versionFlag = 2;
			} else if (nowM > lastM) {
				versionFlag = 2;
			} else if (nowH < lastH) {
				versionFlag = 1;
			} else if (nowM < lastM) {
				versionFlag = 1;
			} else {
				versionFlag = 0;
			}

		} catch (Exception ex) {

		}
		// Any non-zero result stores the current version, so the launch after an upgrade sees the
		// same version and gets 0. commit writes synchronously.
		if (versionFlag != 0) {
			SharedPreferences.Editor editor = getSharedPreferences("digufunny", 0).edit();
			editor.putString("lastVersion", currentVersion);
			editor.commit();
		}

		return versionFlag;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 判断窗口是否获取焦点
		if (hasFocus) {
			// Can run more than once if focus returns before the activity finishes, starting the
			// services again and posting another routing message.
			init();
		}

	}

	private void test(Intent intent) {
		intent.putExtras(getIntent());
		intent.setClass(getApplicationContext(), MainTabActivity.class);
	}

	/**
	 * 
	 * 界面传输（界面传输界面）
	 * 
	 * 
	 * 
	 * @param intent
	 * 
	 */

	public void transite(Intent intent) {

		// overridePendingTransition must follow startActivity directly for the fade to apply to
		// this transition.
		startActivity(intent);

		overridePendingTransition(android.R.anim.fade_in,

		android.R.anim.fade_out);

	}

	private void fitView() {
		// Resizes the welcome image from the screen width, using the fixed measurements passed to
		// Tools.ui.
		ImageView iv = (ImageView) findViewById(R.id.imageView1);
		Tools.ui.fitViewByWidth(getApplicationContext(), iv, 568.0, 603.0, 640.0);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
