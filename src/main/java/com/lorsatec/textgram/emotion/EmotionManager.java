/*
 * Fills a NoScrollGridView with a single row of emotion icons: it reads all emotions from
 * PendantDB, appends an extra entry with id -1 titled by R.string.other_emo, and sizes the columns
 * from a 640-pixel design width. The list is kept in listEmo, so getEmotionsAtPosition returns
 * null until initEmotionsGridView has run.
 */
package com.lorsatec.textgram.emotion;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.pendant.beans.PendantDB;
import com.lorsatec.textgram.pendant.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class EmotionManager {
	Context mContext;
	List<Emotions> listEmo;
	int mScreenWidth = 0;

	public EmotionManager(Context context) {
		mContext = context;
		if (mContext != null) {
			mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		}
	}

	public List<Emotions> getAllEmotions(PendantDB mPendantDB) {

		return mPendantDB != null ? mPendantDB.queryAll() : null;
	}

	public Emotions getEmotionsAtPosition(int position) {
		return listEmo != null && !listEmo.isEmpty() ? listEmo.get(position)
				: null;
	}

	/**
	 * Scales a size from a 640-wide design: for example, 105 on a 1080-pixel screen gives
	 * 1080*105/640 = 177. With no screen width it returns the size unchanged.
	 */
	private final int measureRealWidth(int width) {

		return mScreenWidth != 0 ? (int) (mScreenWidth * width / 640.0f) : width;
	}

	public GridView initEmotionsGridView(PendantDB mPendantDB,
			NoScrollGridView gridView) {
		listEmo = getAllEmotions(mPendantDB);
		if (listEmo == null) {
			listEmo = new ArrayList<Emotions>();
		}
		// 表情管理
		Emotions emo = new Emotions();
		emo.id = -1;
		emo.name = mContext.getResources().getString(R.string.other_emo);
		emo.iconPath = "test.png";
		listEmo.add(emo);
		BottomEmotionGalleryAdapter emotionAdapter = new BottomEmotionGalleryAdapter(
				mContext, listEmo);
		int emotionSize = listEmo.size();
		int emoIconWidth = measureRealWidth(105);
		// There is one column per entry: for example, 3 stored emotions plus the extra one give
		// 4*177+16 = 724 pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				emoIconWidth * 1 * emotionSize + 16, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView.setScrollAble(false);
		gridView.setSelector(R.drawable.transparent);
		gridView.setLayoutParams(params);
		gridView.setGravity(Gravity.CENTER);
		gridView.setColumnWidth(emoIconWidth);
		gridView.setNumColumns(emotionSize);
		gridView.setAdapter(emotionAdapter);

		return gridView;
	}

}
