package com.lorsatec.textgram;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorsatec.textgram.message.CountRunnable;
import com.lorsatec.textgram.message.M2LoopBehaviour;
import com.lorsatec.textgram.message.NewsCountObtainBehaviour;
import com.lorsatec.textgram.message.RecordableObtainBehaviour;

/**
 * Unbound service that drives the shared CountRunnable.
 */
public class NewsCountService extends Service {
	private CountRunnable countRunnable;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		countRunnable = CountRunnable.getCountRunnable(getApplicationContext());
	}
	@Override
	public void onDestroy() {
		countRunnable.stop();
		super.onDestroy();
		System.exit(0);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command sets up the behaviours again and calls start.
		start_2();
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Behaviours are set before start; counts come from NewsCountObtainBehaviour wrapped in
	 * RecordableObtainBehaviour.
	 */
	private void start_2(){
		countRunnable.setLoopBehaviour(new M2LoopBehaviour());
		countRunnable.setObtainBehaviour(new RecordableObtainBehaviour(new NewsCountObtainBehaviour()));
		countRunnable.start();
	}

}
