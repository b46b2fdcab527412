/*
 * Wraps another ObtainBehaviour and records when it last returned a non-empty result, passing the
 * result through unchanged.
 */
package com.lorsatec.textgram.message;

import android.content.Context;

/**
 * 装饰模式, 给ObtainBehaviour做对象继承的替代
 */
public class RecordableObtainBehaviour implements ObtainBehaviour {
	
	/**
	 * Stays 0 until the first non-empty result.
	 */
	long recordTime;
	ObtainBehaviour obtainBehaviour;
	public RecordableObtainBehaviour(ObtainBehaviour obtainBehaviour) {
		this.obtainBehaviour=obtainBehaviour;
	}
	
	
	@Override
	public String obtain(Context context) {
		String source= obtainBehaviour.obtain(context);
		// The wrapped behaviour must return a non-null string, since equals is called on it.
		if(!source.equals("")){
			recordTime=System.currentTimeMillis();
			System.out.println("============RecordableObtainBehaviour.obtain"+recordTime);
		}
		
		return source;
	}
	
	@Override
	public String toString() {
		return "RecordableObtainBehaviour [\n\trecordTime=" + recordTime
				+ "\n]";
	}


	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

	
	

}
