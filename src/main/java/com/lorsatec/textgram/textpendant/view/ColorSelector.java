/*
 * Image view that works as a horizontal colour strip: its width is split into equal slots, one per
 * entry of the colors array. A touch-down or drag picks the slot under the finger, stores its
 * index and fires the registered callback. The callback takes no argument, so listeners read the
 * choice back through getCurrentSelectedColor. That method returns black until the first touch.
 */
package com.lorsatec.textgram.textpendant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ColorSelector extends ImageView {

	
	public static interface ColorSelectCallBack{
		void callBack();
	} 
	
	
	public ColorSelector(Context context,AttributeSet att) {
		super(context,att);
	}

	public ColorSelector(Context context) {
		super(context);
	}

	// 可选颜色，按控件宽度等分
	private static int[] colors = {
		0xffe82100,
		0xffff8200,
		0xffa93208,
		0xffd20b59,
		0xff8b09a3,
		0xffa60d84,
		0xffc8076d,
		0xff5da900,
		0xff1277d5,
		0xff2c99f6,
		0xff0b39cd,
		0xff28a69a,
		0xff0e5999,
		0xff1b5149,
		0xff52ec00,
		0xffffff00,
		0xff646400,
		0xfff07c00,
		0xff3c7db8,
		0xffd7187e,
		0xff5f5e96,
		0xff6e7071,
		0xff000000,
		0xffffffff,
		};
	
	
	private ColorSelectCallBack  callBack;
	
	public void setCallBack(ColorSelectCallBack callBack) {
		this.callBack = callBack;
	}
	
	private int nowColorIndex = -1;

	private int count;
	private int unitWidth;

	private boolean hasInit;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();	
		
		
		// Slot width is computed once, on the first touch, from the view width at that moment, and
		// is not recomputed later; with 24 colours and a 480 px width, each slot is 20 px.
		if(!hasInit){
			this.count = colors.length;
			this.unitWidth = getWidth()/count;
			hasInit = true;
		}
		if(action==MotionEvent.ACTION_MOVE || action==MotionEvent.ACTION_DOWN){
			int nt = x /  unitWidth;
			// Clamping keeps drags past either edge on the first or last colour. On a 480 px view,
			// x = -25 gives -1, clamped to 0, and x = 490 gives 24, clamped to 23.
			if(nt < 0) nt = 0;
			else if(nt >=count) nt = count-1;
			nowColorIndex = nt;
			
			if(callBack!=null){
				callBack.callBack();
			}
		}
		// Every event is consumed, including ACTION_DOWN, so the following move events keep coming
		// to this view.
		return true;
    }

	public int getCurrentSelectedColor(){
		if(nowColorIndex < 0)  return 0xff000000;//默认为黑色
		
		return colors[nowColorIndex];
	}

}
