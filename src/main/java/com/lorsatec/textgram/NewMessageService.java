package com.lorsatec.textgram;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorsatec.textgram.message.M2LoopBehaviour;
import com.lorsatec.textgram.message.MessageCenter;
import com.lorsatec.textgram.message.PositionableObtainBehaviour;
import com.lorsatec.textgram.message.RecordableObtainBehaviour;

/**
 * Unbound service that owns the shared MessageCenter.
 */
public class NewMessageService extends Service {
	
	/**
	 * Names used as keys or values between components; REQUESTFIRST is read as a boolean extra of
	 * the start intent.
	 */
	public static String loop_behaviour = "loop_behaviour";
	public static String REQUESTFIRST = "requestFirst";
	public static String two_minute = "2minutes";
	public static String two_hour = "2hours";
	private MessageCenter messageCenter;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		messageCenter.stop();
		super.onDestroy();
		System.exit(0);
	}

	@Override
	public void onCreate() {
		messageCenter = MessageCenter.getMessageCenter(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		start_2(intent != null && intent.getBooleanExtra(REQUESTFIRST, false));
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Both behaviours must be set before start. The obtain behaviour wraps the positionable one in
	 * a recordable one.
	 */
	private void start_2(boolean requestFirst) {
		messageCenter.setLoopBehaviour(new M2LoopBehaviour());
		messageCenter.setObtainBehaviour(new RecordableObtainBehaviour(
				new PositionableObtainBehaviour()));
		
		System.out.println("=============requestFirst========="+requestFirst);
		messageCenter.start(requestFirst);
	}

}
