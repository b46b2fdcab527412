package com.lorsatec.textgram.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorsatec.textgram.data.Config;
import com.umeng.analytics.MobclickAgent;
import com.wcw.utlis.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拿到有消息提示的计数
 * 
 * 
 */
public class CountRunnable implements Runnable {
	private boolean run = true;
	private boolean isLoop = true;
	private Thread thread;
	private Context mContext;
	private final Object lock = new Object();
	private ObtainBehaviour obtainBehaviour;
	private LoopBehaviour loopBehaviour;
	private static CountRunnable countRunnable;
	

	@Override
	public void run() {
		long l = loopBehaviour.sleepTime();
		System.out.println("news cout test-run");
		while (run) {
			System.out.println("news cout test-run");
			try {
				synchronized (lock) {
					lock.wait(l);
				}
			} catch (InterruptedException e) {
			}

			getAndshow();
		}
	}

	public void getNewsCount() {
		System.out.println("get news count");
		get();
	}

	/**
	 * 主界面请求展示计数 可拉取
	 */
	private void getAndshow() {
		long waitTime = 0;
		int s = Tools.activityhelper.getStackSize();
		if (s > 0) {
			waitTime = 2 * 60 * 1000;
		}
		synchronized (this) {

			if (obtainBehaviour instanceof RecordableObtainBehaviour) {

				long now = System.currentTimeMillis();
				long recordtime = ((RecordableObtainBehaviour)obtainBehaviour).getRecordTime();
				long tmpstamp = now - ((RecordableObtainBehaviour)obtainBehaviour).getRecordTime();
				System.out.println("=============mistimin countrunnable "
						+ (tmpstamp / 1000 / 60));
				if (tmpstamp < waitTime) {

				} else {
					// waitTime stays 0 while no activity is open: no request then
					if(waitTime==0){
						
					}else{
					get();
					}
				}
			}

		}
	}

	private void get() {

		String callback = obtainBehaviour.obtain(mContext);
		if (!TextUtils.isEmpty(callback)) {
			try {
				JSONObject json = new JSONObject(callback);
				int timeLineNew = json.optInt("timeLineNew", 0);
				int feedNew = json.optInt("feedNew", 0);
				int ownNewsNum = json.optInt("ownNewsNum", 0);
				int newFansNum = json.optInt("newFansNum", 0);
				int newActivityNum = json.optInt("newActivityNum", 0);
				int pendantVersion = json.optInt("pendantVersion", 0);
				String pendantTips = json.optString("pendantTips", "");
				Config
						.getEditor(mContext, Config.basicConfig)
						.putInt("new_timeLineNew",
								timeLineNew).commit();
				Config
						.getEditor(mContext, Config.basicConfig)
						.putInt("new_feedNew",
								feedNew).commit();
				Config
						.getEditor(mContext, Config.basicConfig)
						.putInt("new_ownNewsNum",
								ownNewsNum).commit();
				Config
						.getEditor(mContext, Config.basicConfig)
						.putInt("new_newfansnum",
								newFansNum).commit();
				Config
						.getEditor(mContext, Config.basicConfig)
						.putInt("new_newActivityNum",
								newActivityNum).commit();
				Config
						.getEditor(mContext, Config.basicConfig)
						.putInt("new_pendantVersion",
								pendantVersion).commit();
				Config
						.getEditor(mContext, Config.basicConfig)
						.putString("new_pendantTips",
								pendantTips).commit();
				mContext.sendBroadcast(new Intent("com.lorsatec.textgram.notify"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public ObtainBehaviour getObtainBehaviour() {
		return obtainBehaviour;
	}

	public static CountRunnable getCountRunnable(Context context) {
		if (countRunnable == null) {
			synchronized (MessageCenter.class) {
				countRunnable = new CountRunnable(context);
			}

		}
		if (countRunnable.mContext != context) {
			countRunnable.setmContext(context);
		}
		return countRunnable;
	}

	public void setObtainBehaviour(ObtainBehaviour obtainBehaviour) {
		this.obtainBehaviour = obtainBehaviour;
	}

	public LoopBehaviour getLoopBehaviour() {
		return loopBehaviour;
	}

	public void setLoopBehaviour(LoopBehaviour loopBehaviour) {
		this.loopBehaviour = loopBehaviour;
	}

	private CountRunnable(Context context) {
		super();
		obtainBehaviour = new NewsCountObtainBehaviour();
		loopBehaviour = new M2LoopBehaviour();
	}
	public void updateConfiguration() {
		boolean isloop=true;
		String isloopS = MobclickAgent.getConfigParams(mContext,
				"isnewscountloop");
		if(!TextUtils.isEmpty(isloopS)){
			isloop = Boolean.parseBoolean(isloopS);
		}
		isLoop=isloop;
	}
	public void start() {
		updateConfiguration();
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
			run = true;
		} else {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	public void stop() {
		if (thread == null) {
			run = false;
		} else {
			try {
				Thread hub = thread;
				thread = null;
				if (hub != null)
					hub.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			run = false;
		}
	}
}
