/*
 * Declares an activity that adds no members to BaseActivity.
 */
package com.lorsatec.textgram.share;

import com.lorsatec.textgram.BaseActivity;

public class Test extends BaseActivity {

}
