package com.lorsatec.textgram.message;

public class H2LoopBehaviour implements LoopBehaviour {

	@Override
	public long sleepTime() {
		return 2 * 3600 * 1000;
	}

}
