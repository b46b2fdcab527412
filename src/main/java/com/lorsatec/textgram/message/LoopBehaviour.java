package com.lorsatec.textgram.message;

public interface LoopBehaviour {	
	public long sleepTime();
}
