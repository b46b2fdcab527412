package com.lorsatec.textgram;

/**
 * Receives the zero-based index of the page now shown.
 */
public interface OnViewChangeListener {
	public void OnViewChange(int position);
}
