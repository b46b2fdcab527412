package com.lorsatec.textgram.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 图层管理器: the photo being edited and the layers drawn on it. The photo is fitted into the view
 * (EView) and centred; layers live in view coordinates. The selected layer sits in the list wrapped
 * in the view's shared EBoxLayer, at the place the layer had.
 */
public class ELayerManager {

	private Context mContext;

	private Bitmap mBitmap;

	private List<ELayer> mLayerList = new ArrayList<ELayer>();

	// 显示区域: view size, and the photo's scale and offset in it
	private int mViewWidth;
	private int mViewHeight;
	private float mScale = 1;
	private int mBitmapX;
	private int mBitmapY;

	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	private Random mRandom = new Random();

	private OnBitmapLoadListener mOnBitmapLoadListener;
	private OnBitmapSizeChangedListener mOnBitmapSizeChangedListener;

	public ELayerManager(Context context) {
		mContext = context;
	}

	public void release() {
		mLayerList.clear();
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
		mOnBitmapLoadListener = null;
		mOnBitmapSizeChangedListener = null;
	}

	public void loadBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		fit();
		if (mOnBitmapLoadListener != null) {
			mOnBitmapLoadListener.onBitmapLoad(bitmap);
		}
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * 旋转图片, clockwise. The layers placed on the old picture are cleared (the caller asks first).
	 */
	public void rotateBitmap(int degree) {
		if (mBitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		if (rotated != mBitmap) {
			mBitmap.recycle();
		}
		releaseBox();
		mLayerList.clear();
		loadBitmap(rotated);
	}

	public int getSize() {
		return mLayerList.size();
	}

	public List<ELayer> getLayerList() {
		return mLayerList;
	}

	/**
	 * 生成图片: the photo at the given width with every layer on it (the box draws its goods only).
	 */
	public Bitmap generatePhoto(int width) {
		if (mBitmap == null || mBitmap.isRecycled()) {
			return null;
		}
		int height = Math.round((float) mBitmap.getHeight() * width / mBitmap.getWidth());
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawBitmap(mBitmap, null, new RectF(0, 0, width, height), mPaint);

		// 显示宽度到输出宽度的比例
		float scale = width / (mBitmap.getWidth() * mScale);
		for (ELayer layer : mLayerList) {
			layer.onDraw(canvas, scale, scale, mBitmapX, mBitmapY);
		}
		return photo;
	}

	/**
	 * 当前选中的图层是否被移动、缩放或改了文字
	 */
	public boolean isCurrentSelectedLayerChanged() {
		int index = containBox();
		if (index < 0) {
			return false;
		}
		ELayer goods = ((EBoxLayer) mLayerList.get(index)).getGoods();
		return goods != null && goods.hasChanged();
	}

	/**
	 * @return 选中框在列表中的位置, -1 没有选中
	 */
	public int containBox() {
		for (int i = 0; i < mLayerList.size(); i++) {
			if (mLayerList.get(i) instanceof EBoxLayer) {
				return i;
			}
		}
		return -1;
	}

	public void changSize(int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
		fit();
	}

	// 图片适应VIEW并居中
	private void fit() {
		if (mBitmap == null || mViewWidth <= 0 || mViewHeight <= 0) {
			return;
		}
		mScale = Math.min((float) mViewWidth / mBitmap.getWidth(), (float) mViewHeight / mBitmap.getHeight());
		mBitmapX = Math.round((mViewWidth - mBitmap.getWidth() * mScale) / 2);
		mBitmapY = Math.round((mViewHeight - mBitmap.getHeight() * mScale) / 2);
		if (mOnBitmapSizeChangedListener != null) {
			mOnBitmapSizeChangedListener.onBitmapSizeChanged(mScale, mBitmapX, mBitmapY);
		}
	}

	public void setOnBitmapLoadListener(OnBitmapLoadListener onBitmapLoadListener) {
		mOnBitmapLoadListener = onBitmapLoadListener;
	}

	public void setOnBitmapSizeChangedListener(OnBitmapSizeChangedListener onBitmapSizeChangedListener) {
		mOnBitmapSizeChangedListener = onBitmapSizeChangedListener;
	}

	public void drawLayer(Canvas canvas) {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, null, new RectF(mBitmapX, mBitmapY, mBitmapX + mBitmap.getWidth() * mScale,
					mBitmapY + mBitmap.getHeight() * mScale), mPaint);
		}
		for (ELayer layer : mLayerList) {
			layer.onDraw(canvas);
		}
	}

	/**
	 * @return 最上面包含该点的图层, -1 没有
	 */
	public int findTouchLayerIndex(float x, float y) {
		for (int i = mLayerList.size() - 1; i >= 0; i--) {
			if (mLayerList.get(i).contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 选中第index个图层: it goes into the box, and the box's former goods go back to the list. An
	 * index outside the list releases the selection.
	 *
	 * @return 选中图层的位置, -1 没有选中
	 */
	public int updateLayerList(int index, EBoxLayer box) {
		if (index < 0 || index >= mLayerList.size()) {
			releaseBox();
			return -1;
		}
		ELayer layer = mLayerList.get(index);
		if (layer != box) {
			releaseBox();
			box.pushGoods(layer);
			mLayerList.set(index, box);
		}
		return index;
	}

	public void remove(ELayer layer) {
		if (mLayerList.remove(layer) && layer instanceof EBoxLayer) {
			((EBoxLayer) layer).pullGoods();
		}
	}

	/**
	 * 删除同一句子拆分出来的所有图层
	 *
	 * @param keepBox true 时保留选中的图层
	 */
	public void removeLayerBySentenceTag(long tag, boolean keepBox) {
		for (int i = mLayerList.size() - 1; i >= 0; i--) {
			ELayer layer = mLayerList.get(i);
			ELayer goods = layer;
			if (layer instanceof EBoxLayer) {
				if (keepBox) {
					continue;
				}
				goods = ((EBoxLayer) layer).getGoods();
			}
			if (goods != null && goods.getSentence() != null && goods.getSentence().tag == tag) {
				remove(layer);
			}
		}
	}

	/**
	 * 随机位置: a point in the top-left half of the photo's area, so a new layer starts on the photo.
	 */
	public float[] getXY(int bitmapX, int bitmapY, int viewHeight, int viewWidth) {
		int left = Math.max(bitmapX, 0);
		int top = Math.max(bitmapY, 0);
		int photoWidth = Math.max(viewWidth - 2 * left, 0);
		int photoHeight = Math.max(viewHeight - 2 * top, 0);
		float x = left + mRandom.nextFloat() * photoWidth / 2;
		float y = top + mRandom.nextFloat() * photoHeight / 2;
		return new float[]{x, y};
	}

	/**
	 * 取消选中: the box's goods go back to the list in its place.
	 */
	public void releaseBox() {
		int index = containBox();
		if (index >= 0) {
			EBoxLayer box = (EBoxLayer) mLayerList.get(index);
			mLayerList.set(index, box.getGoods());
			box.pullGoods();
		}
	}

	public void addLayer(ELayer layer) {
		mLayerList.add(layer);
	}

	public interface OnBitmapLoadListener {
		public void onBitmapLoad(Bitmap bitmap);
	}

	public interface OnBitmapSizeChangedListener {
		public void onBitmapSizeChanged(float scale, int x, int y);
	}
}
