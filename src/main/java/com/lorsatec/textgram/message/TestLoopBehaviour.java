/*
 * Returns a fixed sleep time: 1000*60*60*24*16 = 1382400000, within int range.
 */
package com.lorsatec.textgram.message;

public class TestLoopBehaviour implements LoopBehaviour{

	@Override
	public long sleepTime() {
		return (1000*60)*60*24*16;
	}

}
