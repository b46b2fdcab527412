package com.lorsatec.textgram.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorsatec.textgram.AppTestRunner;

@RunWith(AppTestRunner.class)
public class XListViewTest {

	@Test
	public void pullingDownAtTopRefreshesAndPullingUpAtEndLoadsMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity, null);
		String[] rows = new String[40];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = "row " + i;
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		list.setPullLoadEnable(true);
		final int[] calls = new int[2];
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls[0]++;
			}

			@Override
			public void onLoadMore() {
				calls[1]++;
			}
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		// A short pull does not reach past the header's height.
		drag(list, 100, 130);
		assertEquals(0, calls[0]);
		drag(list, 100, 400);
		assertEquals(1, calls[0]);
		assertEquals(0, calls[1]);

		list.stopRefresh();
		// The last row, so that the footer shows at the bottom.
		list.setSelection(rows.length);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 400, 100);
		assertEquals(1, calls[1]);
		assertEquals(1, calls[0]);
	}

	private static void drag(XListView list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
