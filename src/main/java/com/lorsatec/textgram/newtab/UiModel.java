/*
 * Common row type that the fragment's timeline list and item clicks use.
 */
package com.lorsatec.textgram.newtab;

public class UiModel {
}
