/*
 * Base class whose progress hook does nothing until a subclass overrides it.
 */
package com.lorsatec.textgram.pendant.beans;

public abstract class Patch {
	public void progress(long completeBytes, long totalBytes){};
}
