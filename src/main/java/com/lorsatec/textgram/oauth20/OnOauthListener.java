/*
 * Hooks that an authorization web view calls as pages start, load, finish or fail; each default
 * does nothing or reports unprocessed, so subclasses override only what they need.
 */
package com.lorsatec.textgram.oauth20;

public abstract class OnOauthListener {
	
	public final static int ACTION_UNPROCCESS             = 0;
	public final static int ACTION_PROCCESSED             = 1;
	public final static int ACTION_DIALOG_PROCCESS        = 2;
	
	int onPageBegin(String failingUrl){
		
		return ACTION_UNPROCCESS;
		
	}
	
	boolean onPageLoad(String failingUrl){
		
		return false;
	}
	
	void onPageFinished(String aUrl){
		
	}
	
	void onReceivedError(int errorCode, String description, String failingUrl){
		
		
	}

}
