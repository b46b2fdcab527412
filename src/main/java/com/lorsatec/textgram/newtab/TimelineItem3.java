/*
 * Empty serializable row type under UiModel with no fields.
 */
package com.lorsatec.textgram.newtab;

import java.io.Serializable;

public class TimelineItem3 extends UiModel implements Serializable {

}
