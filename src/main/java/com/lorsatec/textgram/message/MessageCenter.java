package com.lorsatec.textgram.message;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorsatec.textgram.data.Config;
import com.umeng.analytics.MobclickAgent;
import com.wcw.utlis.Tools;

import java.util.List;
import java.util.Vector;

/**
 * 被动消息接收中心，消息中心负责分辨出是哪些消息（会产生弹窗），选择哪些派发给notifier<br/>
 * 每个程序只有一个单例对象
 * 
 */
public class MessageCenter implements Runnable {

	private static final int COUNT = 10;
	private boolean run = true;
	private Object lock = new Object();
	private Notify notifier;
	private Decoder decoder;
	private ObtainBehaviour obtainBehaviour;
	private LoopBehaviour loopBehaviour;
	private Context context;
	private Thread thread;
	private List<Message> messageList;
	private static MessageCenter messageCenter;
	private boolean rootPermission = true;
	private boolean requestFirst = false;// 是否在进入程序的时候马上请求一次

	private final static int BACK_REPEAT_TIME = 1000 * 60 * 5;
	private final static int FRONT_REPEAT_TIME = 1000 * 60 * 2;

	@Override
	public String toString() {
		return "MessageCenter [context=" + context + ", decoder=" + decoder
				+ ", loopBehaviour=" + loopBehaviour + ", messageList="
				+ messageList + ", notifier=" + notifier
				+ ", obtainBehaviour=" + obtainBehaviour + ", requestFirst="
				+ requestFirst + ", run=" + run + ", thread=" + thread
				+ ", rootPermission=" + rootPermission + ", lock=" + lock
				+ "]";
	}

	public static MessageCenter getMessageCenter(Context context) {
		if (messageCenter == null) {
			synchronized (MessageCenter.class) {
				messageCenter = new MessageCenter(context);
			}
		}
		if (messageCenter.context != context) {
			messageCenter.setContext(context);
		}
		return messageCenter;
	}

	private MessageCenter(Context context) {
		notifier = new ConfigurableAndroidNotify(context, new AndroidNotify());
		messageList = new Vector<Message>();
		decoder = new JsonDecoder();
		obtainBehaviour = new HttpObtainBehaviour();
		loopBehaviour = new H2LoopBehaviour();
	}

	public Context getContext() {
		return context;
	}

	public Decoder getDecoder() {
		return decoder;
	}

	public Intent getIntentByMessage() {
		return null;
	}

	public LoopBehaviour getLoopBehaviour() {
		return loopBehaviour;
	}

	public Message getMessageById(String id) {
		return null;
	}

	public void removeMessageByType(MessageType type) {
		synchronized (this) {// 多线程遍历删除要用到遍历锁
			int size = messageList.size();

			for (int i = size - 1; i >= 0; i--) {
				Message mes = messageList.get(i);
				if (mes.getType() == type) {
					messageList.remove(i);
				}
			}
		}

	}

	public List<Message> getMessageByType(MessageType type) {
		List<Message> mesTypes = new Vector<Message>();
		for (Message mes : messageList) {
			if (mes.getType() == type) {
				mesTypes.add(mes);
			}

		}
		return mesTypes;
	}

	public List<Message> getMessageList() {
		return messageList;
	}

	public Notify getNotifier() {
		return notifier;
	}

	public Notification getNotifycationByMessage() {
		return null;
	}

	public ObtainBehaviour getObtainBehaviour() {
		return obtainBehaviour;
	}

	@Override
	public void run() {
		System.out.println("run && rootPermission== " + run + " && "
				+ rootPermission);
		while (run && rootPermission == true) {
			long l = loopBehaviour.sleepTime();
			System.out.println("run " + Thread.currentThread().getId()
					+ " ; sleep time" + l);
			/** 第一次进入应用要不要立即发送一次请求 **/
			System.out.println("requestFirst" + requestFirst);
			if (requestFirst) {
				getAndshow();
				try {
					synchronized (lock) {
						lock.wait(l);
					}
				} catch (InterruptedException e) {
				}
				continue;
			}
			try {
				synchronized (lock) {
					lock.wait(l);
				}
			} catch (InterruptedException e) {
			}

			getAndshow();
		}
	}

	/**
	 * 外部强制懒加载
	 */
	public void forceGet() {
		System.out.println("forceGet");
		getAndshow();
	}

	public long getBackTime() {
		SharedPreferences sp = Config.getSharedPreferences(getContext(), null);
		return sp.getLong("backTime", 1000 * 60 * 5);
	}

	public long getFrontTime() {
		SharedPreferences sp = Config.getSharedPreferences(getContext(), null);
		return sp.getLong("frontTime", 1000 * 60 * 2);
	}

	private void getAndshow() {
		long waitTime = 0;
		int s = Tools.activityhelper.getStackSize(); 
		if (s > 0) {
			waitTime = getFrontTime();
		}else{
			waitTime = getBackTime();
		}
		synchronized (this) {

			if (obtainBehaviour instanceof RecordableObtainBehaviour) {
				long now = System.currentTimeMillis();
				long recordtime = ((RecordableObtainBehaviour) obtainBehaviour)
						.getRecordTime();
				long tmpstamp = now
						- ((RecordableObtainBehaviour) obtainBehaviour)
								.getRecordTime();
				System.out.println("=============mistimin"
						+ (tmpstamp / 1000 / 60));
				if (tmpstamp < waitTime) {

				} else {
					String callback = obtainBehaviour.obtain(context);
					if (!TextUtils.isEmpty(callback)) {
						decoder.decode(callback, messageList);
					}
					if (messageList.size() > 0) {
						for (Message mes : messageList) {
							if (!mes.isNotified()) {
								notifier.notify(context, mes);
							}
						}
					}
				}
			}

		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDecoder(Decoder decoder) {
		this.decoder = decoder;
	}

	public void setLoopBehaviour(LoopBehaviour loopBehaviour) {
		this.loopBehaviour = loopBehaviour;
	}

	public void setMessageList(List<Message> messageList) {
		this.messageList = messageList;
	}

	public void setNotifier(Notify notifier) {
		this.notifier = notifier;
	}

	public void setObtainBehaviour(ObtainBehaviour obtainBehaviour) {
		this.obtainBehaviour = obtainBehaviour;
	}

	public void start(boolean requestFirst) {
		updateConfiguration();
		this.requestFirst = requestFirst;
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
		checkMessageList();
	}

	private void checkMessageList() {
		synchronized (this) {
			int size = messageList.size();
			if (size > COUNT) {
				for (int i = size - COUNT - 1; i >= 0; i--) {
					messageList.remove(i);
				}
			}
		}
	}

	public void updateConfiguration() {
		boolean isloop=true;
		String isloopS = MobclickAgent.getConfigParams(context,
				"messageloop");
		if(!TextUtils.isEmpty(isloopS)){
			isloop = Boolean.parseBoolean(isloopS);
		}
		rootPermission=isloop;
	}
}
