/*
 * A ListView that drives a floating letter label: while the list scrolls, the label shows the
 * letter of the first visible row, and it is hidden once scrolling stops. The letter comes from
 * the adapter, which must be a ClassifyListAdapter, and setLetterView must be called before any
 * scroll event.
 */
package com.lorsatec.textgram.share.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.textgram.share.beans.ClassifyListAdapter;

public class ClassifyListView extends ListView implements AbsListView.OnScrollListener{
	private TextView letterView;
	String nowLetter = "";
	int firstVisibleItem;
	boolean dataReady;
	int firstVisibleItemIndex = -1;
	public ClassifyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}
	
	public int getScollVerticalOffset() {
		return computeVerticalScrollOffset();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if(getAdapter()!= null && getAdapter().getCount() > 0){
			// The lookup runs only when the top row changes. reset() sets this cache to -1, so the
			// next callback refreshes the label even at the same position.
			if (firstVisibleItemIndex != firstVisibleItem) {
				firstVisibleItemIndex = firstVisibleItem;
				String thisLetter = ((ClassifyListAdapter)getAdapter()).getLetter(firstVisibleItem);
				if(!TextUtils.isEmpty(thisLetter)){
					nowLetter = thisLetter;
					letterView.setText(thisLetter);
				}else{
					// A row without its own letter keeps showing the last letter seen.
					letterView.setText(nowLetter);
				}
			}
			
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			letterView.setVisibility(View.INVISIBLE);
		}else{
			letterView.setVisibility(View.VISIBLE);
		}
	}

	public void setLetterView(TextView letterView) {
		this.letterView = letterView;
	}
	
	public void reset(){
		firstVisibleItemIndex = -1;
	}

}
