package com.lorsatec.textgram.message;

public class M2LoopBehaviour implements LoopBehaviour {

	@Override
	public long sleepTime() {
		return 2 * 60 * 1000;
	}

}
