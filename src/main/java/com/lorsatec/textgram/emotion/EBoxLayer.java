/*
 * Draws a selected item (the goods ELayer held in mGoodsLayer) with a rotated border and action
 * icons around it, and turns single-finger touches into rotate, scale, move or width changes on
 * that item. ACTION_DOWN records which icon or area was hit in the isIn* flags and sets state,
 * ACTION_MOVE applies the transform chosen by those flags, and ACTION_UP fires a listener when the
 * finger went down and up over the same icon. Drawing and hit testing share the same geometry:
 * corners from the goods layer are rotated about its center by its angle, so icons follow the
 * item's rotation. pushGoods must be called before any draw or touch call, since those use
 * mGoodsLayer without a null check.
 */
package com.lorsatec.textgram.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Data;

public class EBoxLayer extends ELayer {

	/**
	 * 1 is the idle look (full border and every icon), 0 is set on finger-down and 2 on move, and
	 * both of those draw a fainter border with only the icon that was pressed.
	 */
	private int state = 1;

	/**
	 * Tags passed to inBox to pick which rotated button rectangle to test.
	 */
	private static final int BUTTON_CHANGE_BG = 1;

	private static final int BUTTON_GO_EDIT = 2;

	private static final int BUTTON_CHANGE_SENTENCE = 3;

	// 按在旋转按钮的时候
	boolean contains = false;

	// 边框宽度
	private static final float mBorderWidth = 4.5F;
	// 边框与操作图标中点的距离
	private static float mShift = 4.5F;
	// 框的伸缩范围
	private static final float mBoxScope = 5;

	/**
	 * Used only for the border stroke; every icon is drawn with a null paint, so the alpha changes
	 * in onDraw never fade the icons.
	 */
	private Paint mPaint = new Paint();

	private ELayer mGoodsLayer;

	private Bitmap mOperateBitmap;

	private Bitmap mDeleteBitmap;

	private Bitmap mTextBoxBitmap;

	private Bitmap mSentenceBoxBitmap;

	private Bitmap mRefreshBoxBitmap;

	private Bitmap mWidthBitmap;

	/**
	 * Horizontal gap placed between side-by-side buttons when their offsets along the box are
	 * summed.
	 */
	private static float spaceWidth = 10;

	/**
	 * Static, so the value set by the latest constructor (the operate icon's height) is shared by
	 * every instance.
	 */
	private static float spaceHeight = 30;

	// 按键按下时在那个按钮上
	boolean isInRotateButton = false;
	boolean isInGoods = false;
	private boolean isInRight = false;
	private boolean isInChangeSentence = false;
	private boolean isInChangeFrame = false;
	private boolean isInEdit = false;

	private static final int	mVagueScope	= 10;

	/**
	 * Last finger position already applied; each move step updates it so rotate, scale and
	 * translate work on the change since the previous event.
	 */
	float x1;
	float y1;
	
	// 按下时的坐标
	float downX;
	float downY;

	// 点击删除回调接口
	private OnDeleteClickListener mOnDeleteClickListener;

	public void setOnChangSentensClickListener(
			OnChangSentensClickListener onChangSentensClickListener) {
		this.mOnChangSentensClickListener = onChangSentensClickListener;
	}

	private OnChangSentensClickListener mOnChangSentensClickListener;

	public void setOnDeleteClickListener(
			OnDeleteClickListener onDeleteClickListener) {
		this.mOnDeleteClickListener = onDeleteClickListener;
	}

	public void setOnFrameClickListener(
			OnChangFrameClickListener onFrameClickListener) {
		this.mOnFrameClickListener = onFrameClickListener;
	}

	private OnChangFrameClickListener mOnFrameClickListener;

	public void setOnInputAreaClickListener(
			OnInputAreaClickListener onInputAreaClickListener) {
		this.mOnInputAreaClickListener = onInputAreaClickListener;
	}

	private OnInputAreaClickListener mOnInputAreaClickListener;

	public void setOnOperateClickListener(
			OnOperateClickListener onOperateClickListener) {
		this.mOnOperateClickListener = onOperateClickListener;
	}

	private OnOperateClickListener mOnOperateClickListener;

	/**
	 * Loads the six icon bitmaps, then derives the static spacing values from them, so the operate
	 * and delete bitmaps must load non-null or this constructor throws.
	 */
	public EBoxLayer(Context context) {
		super(context);

		// Paint 部分
		mPaint.setColor(context.getResources().getColor(R.color.border));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderWidth);
		mPaint.setFakeBoldText(true);
		// 抗锯齿
		mPaint.setAntiAlias(true);

		mOperateBitmap = Data.load(context, "edit_operate.png");
		mDeleteBitmap = Data.load(context, "edit_delete.png");
		mTextBoxBitmap = Data.load(context, "edit_change_pao_normal.png");
		mSentenceBoxBitmap = Data.load(context, "edit_wenzi_normal.png");
		mRefreshBoxBitmap = Data.load(context, "edit_change_wenzi_normal.png");
		mWidthBitmap = Data.load(context, "edit_width.png");

		// The vertical offset of the button row equals the operate icon height, e.g. a 45 px icon
		// gives spaceHeight 45 for drawing and 40 for hit testing after mBoxScope is subtracted.
		spaceHeight = mOperateBitmap.getHeight();

		// Half the delete icon width minus the border width, e.g. a 40 px icon gives 20 - 4.5 =
		// 15.5; this value is passed to getRectF and getRightLineCenter for every corner lookup.
		mShift = (float) ((double) mDeleteBitmap.getWidth() / 2) - mBorderWidth;
	}

	/**
	 * This overload only forwards to the goods layer, so no border or icons are drawn on this
	 * path.
	 */
	@Override
	public void onDraw(Canvas canvas, float scaleX, float scaleY,
			float pianyiX, float pianyiY) {
		mGoodsLayer.onDraw(canvas, scaleX, scaleY, pianyiX, pianyiY);
	}

	/**
	 * Corners come from getRectF(mShift): index 0 anchors the delete icon and index 3 the rotate
	 * icon.
	 */
	@Override
	public void onDraw(Canvas canvas) {

		// 图片
		mGoodsLayer.onDraw(canvas);

		// 方框和四个角的图标

		float[][] point = mGoodsLayer.getRectF(mShift);

		// 标准显示状态
		if (state == 1) {
			// Full-strength border for the idle state; the text-related buttons appear only when
			// the item has a sentence.
			mPaint.setAlpha(100);

			drawBorder(canvas, point, mPaint);
			drawBtn0(canvas, point, null);
			if (mGoodsLayer.getSentence() != null) {
				drawChangeTextBox(canvas, null);
				drawRefreshBox(canvas, null);
				drawChangeSentenceBox(canvas, null);
				// 没有挂件的时候才有宽度调节按钮
				if (mGoodsLayer.getPendantInfo() == null) {
					drawBtn4(canvas, point, null);
				}

			}
			// The rotate icon is drawn last so it sits on top of the other icons in the idle
			// state.
			drawBtn3(canvas, point, null);
		}
		// 按下或移动时半透明显示
		if (state == 2 || state == 0) {
			// During a press or drag only the icon whose flag was set at finger-down is redrawn,
			// so the delete icon is hidden while touching.
			mPaint.setAlpha(50);
			drawBorder(canvas, point, mPaint);
			if (isInRotateButton) {
				drawBtn3(canvas, point, null);
			}
			// 底层包含文字范围框
			if (mGoodsLayer.getSentence() != null) {
				if (isInChangeFrame) {
					drawChangeTextBox(canvas, null);
				}
				if (isInChangeSentence) {
					drawRefreshBox(canvas, null);
				}
				if (isInEdit) {
					drawChangeSentenceBox(canvas, null);
				}
				// 没有挂件的时候才有宽度调节按钮
				if (mGoodsLayer.getPendantInfo() == null) {
					if (isInRight) {
						drawBtn4(canvas, point, null);
					}
				}
			}
		}

	}

	// 获取boxLayer的状态
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Always returns true, so this layer consumes the whole gesture; which branch acts on a move
	 * is fixed at ACTION_DOWN by the isIn* flags, not re-tested per move.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		// getAction is compared unmasked, so secondary-pointer down and up events carry pointer
		// index bits, match no case and are ignored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			state = 0;

			// x1/y1 move with the finger while downX/downY stay at the press point, which
			// ACTION_UP needs to require that press and release hit the same icon.
			x1 = event.getX();
			y1 = event.getY();
			
			downX = event.getX();
			downY = event.getY();

			// Several flags can be true at once; the move branch takes the first in the order
			// rotate, goods, width.
			isInRotateButton = inRotateButton(x1, y1);

			// 按中了物品
			isInGoods = mGoodsLayer.contains(event.getX(), event.getY());

			// 按中物品右侧宽度边框
			isInRight = inBtn4(x1, y1);
			// 按中了换个句子按键
			isInChangeSentence = inBox(BUTTON_CHANGE_SENTENCE, x1, y1);
			// 按中了换个层样式框
			isInChangeFrame = inBox(BUTTON_CHANGE_BG, x1, y1);
			// 按中了icon编辑按钮
			isInEdit = inBox(BUTTON_GO_EDIT, x1, y1);

			break;
		case MotionEvent.ACTION_UP:

			state = 1;
			contains = false;

			// Fires on every finger-up before any position check. After it, the chain fires at
			// most one more listener: delete first, then style frame, change-sentence and edit,
			// the last three only when the item has a sentence.
			if (mOnOperateClickListener != null) {
				mOnOperateClickListener.onOperateClick(this);
			}

			// 手指上抬的时候也要处于按钮上
			// 在删除按钮，并且按下时也在删除按钮
			if (inDeleteButton(event.getX(), event.getY())
					&& inDeleteButton(downX, downY)) {
				if(mOnDeleteClickListener != null) {
					mOnDeleteClickListener.onDeleteClick(this);
				}
			}
			// 更换样式框
			else if (mGoodsLayer.getSentence() != null
					&& inBox(BUTTON_CHANGE_BG, event.getX(), event.getY())
					&& inBox(BUTTON_CHANGE_BG, downX, downY)) {
				// A missing listener simply means the tap does nothing; the flags are still
				// cleared below.
				if(mOnFrameClickListener != null) {
					mOnFrameClickListener.onChangFrameClick(this);
				}
			}
			// 更换句子按键
			else if (mGoodsLayer.getSentence() != null
					&& inBox(BUTTON_CHANGE_SENTENCE, event.getX(), event.getY())
					&& inBox(BUTTON_CHANGE_SENTENCE, downX, downY)) {
				if(mOnChangSentensClickListener != null) {
					mOnChangSentensClickListener.onChangSentens(this);
				}
			}
			// 编辑框
			else if (mGoodsLayer.getSentence() != null
					&& inBox(BUTTON_GO_EDIT, event.getX(), event.getY())
					&& inBox(BUTTON_GO_EDIT, downX, downY)) {
				if(mOnInputAreaClickListener != null) {
					mOnInputAreaClickListener.onInputAreaClick(this);
				}
			}
			// Resetting the flags keeps a stale hit from steering the next gesture or the
			// pressed-state drawing.
			isInRotateButton = false;
			isInGoods = false;
			isInRight = false;
			isInChangeSentence = false;
			isInChangeFrame = false;
			isInEdit = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Every move event switches to the pressed look, even if no transform branch applies.
			state = 2;

			int pointerCount = event.getPointerCount();

			// Multi-finger moves change only the state; no transform is applied.
			if (pointerCount == 1) {

				// 旋转和缩放
				if (isInRotateButton) {

					float[] center = mGoodsLayer.getCenter();
					float centerx = center[0];
					float centery = center[1];

					float angle;
					float angle1;
					float length1;
					float length2;

					// Distances from the item center to the previous and current finger positions;
					// their ratio is the scale step, e.g. center (100,100), previous (150,100) and
					// current (160,100) give 50 and 60, a factor of 1.2.
					length1 = (float) Math.sqrt((x1 - centerx)
							* (x1 - centerx) + (y1 - centery)
							* (y1 - centery));
					length2 = (float) Math.sqrt((event.getX() - centerx)
							* (event.getX() - centerx) + (event.getY() - centery)
							* (event.getY() - centery));

					/* 手指移出范围、仍在旋转按钮上或在缩小时才缩放 */
					if (!contains(event.getX(), event.getY())
							|| inRotateButton(event.getX(), event.getY()) ||length2/length1<=1) {
						// Shrinking (ratio <= 1) is always applied, but growing only when the
						// finger is outside every hit area of this layer or still over the rotate
						// icon.
						mGoodsLayer.scale(length2 / length1);
					}

					// atan gives degrees only in (-90, 90), so the quadrant is lost and the
					// difference jumps by about 180 when the finger crosses the vertical through
					// the center.
					angle = (float) (Math.atan((y1 - centery)
							/ (x1 - centerx))
							* 180 / Math.PI);

					angle1 = (float) (Math
							.atan((event.getY() - centery)
									/ (event.getX() - centerx))
							* 180 / Math.PI);

					float jianju = (float) (angle1 - angle);

					// Folds the step back into [-90, 90]: previous 85 degrees and current -85 give
					// -170, which becomes +10.
					if (jianju > 90)// 防止旋转180
					{
						jianju = jianju - 180;
					} else if (jianju < -90)// 防止旋转180
					{
						jianju = 180 + jianju;
					}

					mGoodsLayer.rotate(jianju);

					// The new position becomes the base for the next step, so each move applies
					// only its own increment.
					x1 = event.getX();
					y1 = event.getY();
				}
				// 点中物体移动效果
				else if (isInGoods) {
					// The cast truncates toward zero and x1 is then set to the exact position, so
					// the fractional part of each step is not carried into the next one.
					int offsetX = (int) (event.getX() - x1);
					int offsetY = (int) (event.getY() - y1);
					mGoodsLayer.translate(offsetX, offsetY);
					x1 = event.getX();
					y1 = event.getY();

				}
				// 点中右侧调节宽度
				else if (isInRight) {

					// Width drag measures distances from the midpoint of corners 0 and 2 of the
					// border, not from getCenter.
					float[][] rect = mGoodsLayer.getRectF(mShift);

					float centerX = (rect[0][0] + rect[2][0]) / 2;

					float centerY = (rect[0][1] + rect[2][1]) / 2;

					float length1 = (float) Math.sqrt((x1 - centerX)
							* (x1 - centerX) + (y1 - centerY)
							* (y1 - centerY));

					float length2 = (float) Math.sqrt((event.getX() - centerX)
							* (event.getX() - centerX) + (event.getY() - centerY)
							* (event.getY() - centerY));

					// Same ratio scheme as rotate-scale: previous distance 40 and current 50 give
					// a width factor of 1.25, applied through scaleWidth.
					float dscale = length2 / length1;

					mGoodsLayer.scaleWidth(dscale);

					x1 = event.getX();
					y1 = event.getY();

				}

			}

			break;
		}

		return true;
	}

	/**
	 * Every draw, hit-test and touch path dereferences mGoodsLayer, so this must be called first.
	 */
	public void pushGoods(ELayer layer) {
		mGoodsLayer = layer;
	}

	/**
	 * After this, draw and touch calls on this layer fail until a new item is pushed.
	 */
	public void pullGoods() {
		mGoodsLayer = null;
	}

	public ELayer getGoods() {
		return mGoodsLayer;
	}

	/* 判断按下是否在旋转按钮上面 */
	public boolean inRotateButton(float x, float y) {

		float mWidth = mOperateBitmap.getWidth();
		float mHeight = mOperateBitmap.getHeight();

		// 得到规则的边框的四点位置
		float[][] point;
		point = mGoodsLayer.getRectF(mShift);

		// An axis-aligned square around corner 3, half the icon size plus 10 px each way and not
		// rotated, e.g. a 40 px icon at (200,300) accepts x in (170,230) and y in (270,330),
		// bounds excluded.
		if (x < point[3][0] + mWidth / 2 + 10
				&& x > point[3][0] - mWidth / 2 - 10) {

			if (y < point[3][1] + mHeight / 2 + 10
					&& y > point[3][1] - mHeight / 2 - 10) {

				return true;

			}
		}
		return false;
	}

	/**
	 * Returns false when the goods layer has no input area rectangle; the rectangle is used as
	 * returned, without applying rotation.
	 */
	@Deprecated
	public boolean inInputArea(float x, float y) {

		RectF areaRect = mGoodsLayer.getInputAreaRect();// 缩放后的矩形

		boolean inRet = false;// 判断是否在其中的bool

		if (areaRect != null) {

			inRet = areaRect.contains(x, y);
		}

		return inRet;
	}

	/* 判断按下是否在删除按钮上面 */
	public boolean inDeleteButton(float x, float y) {

		float mWidth = mDeleteBitmap.getWidth();
		float mHeight = mDeleteBitmap.getHeight();

		// 得到规则的边框的四点位置
		float[][] point;
		point = mGoodsLayer.getRectF(mShift);

		// Same square test as the rotate icon but around corner 0 and without the 10 px margin.
		if (x < point[0][0] + mWidth / 2 && x > point[0][0] - mWidth / 2) {

			if (y < point[0][1] + mHeight / 2 && y > point[0][1] - mHeight / 2) {

				return true;

			}
		}
		return false;
	}

	// 绘制规则的边框
	private void drawBorder(Canvas canvas, float[][] point, Paint paint) {

		// Visits 0, 2, 3, 1 so that consecutive points are neighbours (the same edge order inBox
		// walks: 0-1, 1-3, 3-2, 2-0) and the path does not cross itself.
		Path path = new Path();
		path.moveTo(point[0][0], point[0][1]);

		path.lineTo(point[2][0], point[2][1]);

		path.lineTo(point[3][0], point[3][1]);

		path.lineTo(point[1][0], point[1][1]);

		path.close();

		canvas.drawPath(path, paint);

	}

	// 删除按钮（左上角）
	private void drawBtn0(Canvas canvas, float[][] point, Paint paint) {

		// Centers the delete icon on corner 0; it is not rotated with the item.
		if (mDeleteBitmap != null) {

			float mWidth = mDeleteBitmap.getWidth();
			float mHeight = mDeleteBitmap.getHeight();

			canvas.drawBitmap(mDeleteBitmap, point[0][0] - mWidth / 2,
					point[0][1] - mHeight / 2, paint);
			
		}

	}

	// 缩放旋转按钮
	private void drawBtn3(Canvas canvas, float[][] point, Paint paint) {

		if (mOperateBitmap != null) {

			float mWidth = mOperateBitmap.getWidth();
			float mHeight = mOperateBitmap.getHeight();

			// Centers the operate icon on corner 3, matching the square that inRotateButton tests.
			canvas.drawBitmap(mOperateBitmap, point[3][0] - mWidth / 2,
					point[3][1] - mHeight / 2, paint);

		}

	}

	// 右侧宽度调节按钮
	private void drawBtn4(Canvas canvas, float[][] point, Paint paint) {

		if (mWidthBitmap != null) {

			float mWidth = mWidthBitmap.getWidth();
			float mHeight = mWidthBitmap.getHeight();

			// The icon's unrotated top-left corner is rotated about this center, and the bitmap is
			// then rotated by the same angle and moved there.
			float[] center = mGoodsLayer.getCenter();

			float centerX = center[0];
			float centerY = center[1];

			// 角度取反后，在转换为弧度
			float soh = (float) (Math.cos((360 - mGoodsLayer.getAngle()) * Math.PI / 180));
			// cos and sin of (360 - angle) equal cos(angle) and -sin(angle), so the formulas below
			// rotate by +angle, the same sense as Matrix.postRotate.
			float coh = (float) (Math.sin((360 - mGoodsLayer.getAngle()) * Math.PI / 180));

			// 按钮中心点放置的位置
			float[] RightLineCenter = mGoodsLayer.getRightLineCenter(mShift);

			float RightLineX = RightLineCenter[0];
			float RightLineY = RightLineCenter[1];

			// 如果elayer高度小于按钮高度 就直接放到右边
			float goodsH = mGoodsLayer.getHeight();

			// If the item is short, the button moves one icon width further out, e.g. operate
			// height 45 (int division gives 22) and icon height 40 give a limit of 82, so an item
			// 80 high triggers it.
			if (goodsH <= (mOperateBitmap.getHeight() / 2 + mHeight + 20)) {
				RightLineX = RightLineCenter[0] + mWidth;
				RightLineY = RightLineCenter[1];
			}

			// 逆时钟旋转后的左上角
			float leftTopX = RightLineX - mWidth / 2;
			float leftTopY = RightLineY - mHeight / 2;

			// Rotation about the center: with angle 90, soh is 0 and coh is -1, so an offset (10,
			// 0) from the center ends at (0, 10).
			float lastX = ((leftTopX - centerX) * soh + (leftTopY - centerY)
					* coh + centerX);

			float lastY = (-(leftTopX - centerX) * coh + (leftTopY - centerY)
					* soh + centerY);

			Matrix matrix = new Matrix();

			// Rotation is about the bitmap's own origin, so after translating, that origin lands
			// on the rotated top-left corner computed above.
			matrix.postRotate(mGoodsLayer.getAngle());

			// 平移到旋转后的左上角
			matrix.postTranslate(lastX, lastY);

			canvas.drawBitmap(mWidthBitmap, matrix, paint);

		}

	}

	private void drawChangeTextBox(Canvas canvas, Paint paint) {

		if (mRefreshBoxBitmap != null) {

			if (mTextBoxBitmap != null) {
				// The style-frame icon sits after the refresh icon plus a gap, e.g. refresh width
				// 40 and spaceWidth 10 give an offset of 50; the returned point is used directly
				// as the translation.
				float[] BoxLeftTop = mGoodsLayer
						.getBoxLeftTopPoint(
								spaceWidth + mRefreshBoxBitmap.getWidth(),
								spaceHeight);

				Matrix matrix = new Matrix();

				matrix.postRotate(mGoodsLayer.getAngle());

				matrix.postTranslate(BoxLeftTop[0], BoxLeftTop[1]);

				canvas.drawBitmap(mTextBoxBitmap, matrix, paint);
			}

		} else if (mTextBoxBitmap != null) {
			// Without a refresh icon the style-frame icon takes the first slot at offset 0.
			float[] BoxLeftTop = mGoodsLayer.getBoxLeftTopPoint(0, spaceHeight);

			Matrix matrix = new Matrix();

			matrix.postRotate(mGoodsLayer.getAngle());

			matrix.postTranslate(BoxLeftTop[0], BoxLeftTop[1]);

			canvas.drawBitmap(mTextBoxBitmap, matrix, paint);
		}

	}

	private void drawChangeSentenceBox(Canvas canvas, Paint paint) {

		// The edit icon is third in the row; its offset skips whichever of the other two icons
		// exist, e.g. 2*10 + 50 + 40 = 110 when both exist with widths 50 and 40.
		if (mTextBoxBitmap != null && mRefreshBoxBitmap != null) {

			if (mSentenceBoxBitmap != null) {
				float[] BoxLeftTop = mGoodsLayer.getBoxLeftTopPoint(
						(2 * spaceWidth + mTextBoxBitmap.getWidth() + mRefreshBoxBitmap
								.getWidth()), spaceHeight);

				Matrix matrix = new Matrix();

				matrix.postRotate(mGoodsLayer.getAngle());

				matrix.postTranslate(BoxLeftTop[0], BoxLeftTop[1]);

				canvas.drawBitmap(mSentenceBoxBitmap, matrix, paint);
			}
		}

		else if (mTextBoxBitmap == null && mRefreshBoxBitmap == null) {

			if (mSentenceBoxBitmap != null) {
				float[] BoxLeftTop = mGoodsLayer.getBoxLeftTopPoint(0,
						spaceHeight);

				Matrix matrix = new Matrix();

				matrix.postRotate(mGoodsLayer.getAngle());

				matrix.postTranslate(BoxLeftTop[0], BoxLeftTop[1]);

				canvas.drawBitmap(mSentenceBoxBitmap, matrix, paint);
			}
		}

		else if (mTextBoxBitmap == null && mRefreshBoxBitmap != null) {
			if (mSentenceBoxBitmap != null) {
				float[] BoxLeftTop = mGoodsLayer.getBoxLeftTopPoint(spaceWidth
						+ mRefreshBoxBitmap.getWidth(), spaceHeight);

				Matrix matrix = new Matrix();

				matrix.postRotate(mGoodsLayer.getAngle());

				matrix.postTranslate(BoxLeftTop[0], BoxLeftTop[1]);

				canvas.drawBitmap(mSentenceBoxBitmap, matrix, paint);
			}
		}

		else if (mTextBoxBitmap != null && mRefreshBoxBitmap == null) {
			if (mSentenceBoxBitmap != null) {
				float[] BoxLeftTop = mGoodsLayer.getBoxLeftTopPoint(spaceWidth
						+ mTextBoxBitmap.getWidth(), spaceHeight);

				Matrix matrix = new Matrix();

				matrix.postRotate(mGoodsLayer.getAngle());

				matrix.postTranslate(BoxLeftTop[0], BoxLeftTop[1]);

				canvas.drawBitmap(mSentenceBoxBitmap, matrix, paint);
			}
		}

	}

	private void drawRefreshBox(Canvas canvas, Paint paint) {

		if (mRefreshBoxBitmap != null) {
			// The refresh (change-sentence) icon always takes the first slot at offset 0.
			float[] BoxLeftTop = mGoodsLayer.getBoxLeftTopPoint(0, spaceHeight);

			Matrix matrix = new Matrix();

			matrix.postRotate(mGoodsLayer.getAngle());

			matrix.postTranslate(BoxLeftTop[0], BoxLeftTop[1]);

			canvas.drawBitmap(mRefreshBoxBitmap, matrix, paint);
		}

	}

	// 重写的contains
	@Override
	public boolean contains(float x, float y) {

		// Union of the item and every icon area, in unrotated screen coordinates for delete and
		// rotate; the scale rule in onTouchEvent uses it to stop growth while the finger is over
		// any of them.
		boolean b = mGoodsLayer.contains(x, y);
		// 删除按钮
		boolean b2 = inDeleteButton(x, y);
		// 缩放按钮
		boolean b3 = inRotateButton(x, y);
		// 大小调节
		boolean b6 = inBtn4(x, y);

		// 样式框、编辑框、换个句子按钮
		boolean b4 = inBox(BUTTON_CHANGE_BG, x, y);
		boolean b5 = inBox(BUTTON_GO_EDIT, x, y);
		boolean b7 = inBox(BUTTON_CHANGE_SENTENCE, x, y);

		// 任何一个位置都没有接触到的情况下才返回false
		return b || b2 || b3 || b4 || b5 || b6 || b7;
	}

	// 编辑框tag为2，样式框tag为1,换个句子tag为3
	private boolean inBox(int tag, float x, float y) {

		// 先得到框的四个角和中心
		float[][] point;

		// Any other tag falls back to the style-frame rectangle.
		if (tag == BUTTON_CHANGE_BG) {

			point = getChangeTextBoxRectPoint();

		} else if (tag == BUTTON_GO_EDIT) {

			point = getChangeSentenceBoxRectPoint();
		}

		else if (tag == BUTTON_CHANGE_SENTENCE) {

			point = getRefreshBoxRectPoint();
		}

		else {
			point = getChangeTextBoxRectPoint();
		}

		// Point 4 is the rectangle's center; the point is inside when, for each edge, it lies on
		// the same side as that center.
		float centerX = point[4][0];
		float centerY = point[4][1];

		// 判断点与中心是否在每条边的同一侧

		boolean contains;
		float fx1;
		float fy1;
		float fx2;
		float fy2;
		float fz;

		// FIRST
		fx1 = (centerX - point[0][0]) / (point[1][0] - point[0][0]);
		// Both terms share the denominators of the edge, so the sign of fx - fy tells which side
		// of the line through the edge the point is on; for an axis-parallel edge the division by
		// zero gives a signed infinity that still carries that side.
		fy1 = (centerY - point[0][1]) / (point[1][1] - point[0][1]);
		fx2 = (x - point[0][0]) / (point[1][0] - point[0][0]);
		fy2 = (y - point[0][1]) / (point[1][1] - point[0][1]);
		fz = fx1 - fy1;
		fz = fz * (fx2 - fy2);

		// A negative product means the point and center are on opposite sides of this edge, so the
		// point is outside; a NaN (point exactly on an axis-parallel edge line) fails this test
		// and is treated as inside.
		if (fz < 0) {
			return contains = false;
		}
		// SECOND

		fx1 = (centerX - point[1][0]) / (point[3][0] - point[1][0]);
		fy1 = (centerY - point[1][1]) / (point[3][1] - point[1][1]);
		fx2 = (x - point[1][0]) / (point[3][0] - point[1][0]);
		fy2 = (y - point[1][1]) / (point[3][1] - point[1][1]);
		fz = fx1 - fy1;
		fz = fz * (fx2 - fy2);

		if (fz < 0) {
			return contains = false;
		}

		// THIRD

		fx1 = (centerX - point[3][0]) / (point[2][0] - point[3][0]);
		fy1 = (centerY - point[3][1]) / (point[2][1] - point[3][1]);
		fx2 = (x - point[3][0]) / (point[2][0] - point[3][0]);
		fy2 = (y - point[3][1]) / (point[2][1] - point[3][1]);
		fz = fx1 - fy1;
		fz = fz * (fx2 - fy2);

		if (fz < 0) {
			return contains = false;
		}

		// FOURTH

		fx1 = (centerX - point[2][0]) / (point[0][0] - point[2][0]);
		fy1 = (centerY - point[2][1]) / (point[0][1] - point[2][1]);
		fx2 = (x - point[2][0]) / (point[0][0] - point[2][0]);
		fy2 = (y - point[2][1]) / (point[0][1] - point[2][1]);
		fz = fx1 - fy1;
		fz = fz * (fx2 - fy2);

		if (fz < 0) {
			return contains = false;
		}

		// Reached only when no edge separated the point from the center.
		return contains = true;
	}

	// 获得样式框四个角及中心坐标值
	private float[][] getChangeTextBoxRectPoint() {

		// 角度取反后转换为弧度求正余弦
		float coh = (float) Math.sin((360 - mGoodsLayer.getAngle()) * Math.PI
				/ 180);
		// Corners are built in the unrotated frame and rotated about the item center, with point
		// order top-left, top-right, bottom-left, bottom-right, center.
		float soh = (float) Math.cos((360 - mGoodsLayer.getAngle()) * Math.PI
				/ 180);

		float[] center = mGoodsLayer.getCenter();

		float centerX = center[0];
		float centerY = center[1];

		float[] boxLeftTop;

		// Uses the same horizontal offsets as drawChangeTextBox but the vertical offset minus
		// mBoxScope.
		if (mRefreshBoxBitmap != null) {
			boxLeftTop = mGoodsLayer.getBoxLeftTopPointNormal(spaceWidth
					+ mRefreshBoxBitmap.getWidth(), spaceHeight - mBoxScope);

		} else {
			boxLeftTop = mGoodsLayer.getBoxLeftTopPointNormal(0, spaceHeight
					- mBoxScope);
		}

		float leftTopX = boxLeftTop[0];
		float leftTopY = boxLeftTop[1];

		float mWidth = mTextBoxBitmap.getWidth();
		// The touch rectangle is 10 px taller than the drawn icon.
		float mHeight = mTextBoxBitmap.getHeight() + 10;

		float[][] point = new float[5][2];

		// point[i][0] 为X，point[i][1] 为Y，依次为左上、右上、左下、右下、中心

		// 1.
		point[0][0] = (((leftTopX) - centerX)) * soh + (((leftTopY) - centerY))
				* coh + centerX;
		point[0][1] = -(((leftTopX) - centerX)) * coh + (((leftTopY) - centerY))
				* soh + centerY;

		// 2.
		point[1][0] = (((leftTopX + mWidth) - centerX)) * soh
				+ (((leftTopY) - centerY)) * coh + centerX;
		point[1][1] = -(((leftTopX + mWidth) - centerX)) * coh
				+ (((leftTopY) - centerY)) * soh + centerY;

		// 3.
		point[2][0] = (((leftTopX) - centerX)) * soh
				+ (((leftTopY + mHeight) - centerY)) * coh + centerX;
		point[2][1] = -(((leftTopX) - centerX)) * coh
				+ (((leftTopY + mHeight) - centerY)) * soh + centerY;

		// 4.
		point[3][0] = (((leftTopX + mWidth) - centerX)) * soh
				+ (((leftTopY + mHeight) - centerY)) * coh + centerX;
		point[3][1] = -(((leftTopX + mWidth) - centerX)) * coh
				+ (((leftTopY + mHeight) - centerY)) * soh + centerY;

		// 中心点坐标
		point[4][0] = ((((leftTopX + mWidth / 2))) - centerX) * soh
				+ ((((leftTopY + mHeight / 2) - centerY))) * coh + centerX;
		point[4][1] = -((((leftTopX + mWidth / 2) - centerX))) * coh
				+ (((leftTopY + mHeight / 2) - centerY)) * soh + centerY;

		return point;
	}

	private float[][] getChangeSentenceBoxRectPoint() {

		// 角度取反后转换为弧度求正余弦
		float coh = (float) Math.sin((360 - mGoodsLayer.getAngle()) * Math.PI
				/ 180);
		float soh = (float) Math.cos((360 - mGoodsLayer.getAngle()) * Math.PI
				/ 180);

		float[] center = mGoodsLayer.getCenter();

		float centerX = center[0];
		float centerY = center[1];

		float[] boxLeftTop;

		if (mTextBoxBitmap != null && mRefreshBoxBitmap != null) {
			// Mirrors the four bitmap cases of drawChangeSentenceBox so the touch area follows the
			// drawn edit icon; the last branch covers only the style-frame icon being present.
			boxLeftTop = mGoodsLayer.getBoxLeftTopPointNormal((2 * spaceWidth
					+ mTextBoxBitmap.getWidth() + mRefreshBoxBitmap.getWidth()),
					spaceHeight - mBoxScope);

		} else if (mTextBoxBitmap == null && mRefreshBoxBitmap == null) {

			boxLeftTop = mGoodsLayer.getBoxLeftTopPointNormal(0, spaceHeight
					- mBoxScope);

		} else if (mTextBoxBitmap == null && mRefreshBoxBitmap != null) {
			boxLeftTop = mGoodsLayer.getBoxLeftTopPointNormal(spaceWidth
					+ mRefreshBoxBitmap.getWidth(), spaceHeight - mBoxScope);

		} else {
			boxLeftTop = mGoodsLayer.getBoxLeftTopPointNormal(spaceWidth
					+ mTextBoxBitmap.getWidth(), spaceHeight - mBoxScope);
		}

		float leftTopX = boxLeftTop[0];
		float leftTopY = boxLeftTop[1];

		float mWidth = mSentenceBoxBitmap.getWidth();
		float mHeight = mSentenceBoxBitmap.getHeight() + 10;

		float[][] point = new float[5][2];

		// 1.
		point[0][0] = ((leftTopX) - centerX) * soh + ((leftTopY) - centerY)
				* coh + centerX;
		point[0][1] = -((leftTopX) - centerX) * coh + ((leftTopY) - centerY)
				* soh + centerY;

		// 2.
		point[1][0] = ((leftTopX + mWidth) - centerX) * soh
				+ ((leftTopY) - centerY) * coh + centerX;
		point[1][1] = -((leftTopX + mWidth) - centerX) * coh
				+ ((leftTopY) - centerY) * soh + centerY;

		// 3.
		point[2][0] = ((leftTopX) - centerX) * soh
				+ ((leftTopY + mHeight) - centerY) * coh + centerX;
		point[2][1] = -((leftTopX) - centerX) * coh
				+ ((leftTopY + mHeight) - centerY) * soh + centerY;

		// 4.
		point[3][0] = ((leftTopX + mWidth) - centerX) * soh
				+ ((leftTopY + mHeight) - centerY) * coh + centerX;
		point[3][1] = -((leftTopX + mWidth) - centerX) * coh
				+ ((leftTopY + mHeight) - centerY) * soh + centerY;

		// 中心点坐标
		point[4][0] = ((((leftTopX + mWidth / 2))) - centerX) * soh
				+ ((((leftTopY + mHeight / 2) - centerY))) * coh + centerX;
		point[4][1] = -((((leftTopX + mWidth / 2) - centerX))) * coh
				+ (((leftTopY + mHeight / 2) - centerY)) * soh + centerY;

		return point;
	}

	private float[][] getRefreshBoxRectPoint() {

		// 角度取反后转换为弧度求正余弦
		float coh = (float) Math.sin((360 - mGoodsLayer.getAngle()) * Math.PI
				/ 180);
		float soh = (float) Math.cos((360 - mGoodsLayer.getAngle()) * Math.PI
				/ 180);

		float[] center = mGoodsLayer.getCenter();

		float centerX = center[0];
		float centerY = center[1];

		// Same first-slot offset as drawRefreshBox, with the vertical offset reduced by mBoxScope.
		float[] boxLeftTop = mGoodsLayer.getBoxLeftTopPointNormal(0,
				spaceHeight - mBoxScope);

		float leftTopX = boxLeftTop[0];
		float leftTopY = boxLeftTop[1];

		float mWidth = mRefreshBoxBitmap.getWidth();
		float mHeight = mRefreshBoxBitmap.getHeight() + 10;

		float[][] point = new float[5][2];

		// 1.
		point[0][0] = ((leftTopX) - centerX) * soh + ((leftTopY) - centerY)
				* coh + centerX;
		point[0][1] = -((leftTopX) - centerX) * coh + ((leftTopY) - centerY)
				* soh + centerY;

		// 2.
		point[1][0] = ((leftTopX + mWidth) - centerX) * soh
				+ ((leftTopY) - centerY) * coh + centerX;
		point[1][1] = -((leftTopX + mWidth) - centerX) * coh
				+ ((leftTopY) - centerY) * soh + centerY;

		// 3.
		point[2][0] = ((leftTopX) - centerX) * soh
				+ ((leftTopY + mHeight) - centerY) * coh + centerX;
		point[2][1] = -((leftTopX) - centerX) * coh
				+ ((leftTopY + mHeight) - centerY) * soh + centerY;

		// 4.
		point[3][0] = ((leftTopX + mWidth) - centerX) * soh
				+ ((leftTopY + mHeight) - centerY) * coh + centerX;
		point[3][1] = -((leftTopX + mWidth) - centerX) * coh
				+ ((leftTopY + mHeight) - centerY) * soh + centerY;

		// 中心点坐标
		point[4][0] = ((((leftTopX + mWidth / 2))) - centerX) * soh
				+ ((((leftTopY + mHeight / 2) - centerY))) * coh + centerX;
		point[4][1] = -((((leftTopX + mWidth / 2) - centerX))) * coh
				+ (((leftTopY + mHeight / 2) - centerY)) * soh + centerY;

		return point;
	}

	// 按钮是否在对象右侧按钮的位置上
	public boolean inBtn4(float x, float y) {

		boolean contains = false;
		// With pendant info present this always returns false, matching the rule that the width
		// icon is drawn only without a pendant.
		if (mGoodsLayer.getPendantInfo() == null) {
			// 得到右侧按钮点位置
			float[][] point4;
			point4 = getBtn4RectPoint();

			// Same four-edge side test as inBox, run on the width icon rectangle.
			float centerX = point4[4][0];
			float centerY = point4[4][1];

			// 判断点与中心是否在每条边的同一侧

			float fx1;
			float fy1;
			float fx2;
			float fy2;
			float fz;

			// FIRST
			fx1 = (centerX - point4[0][0]) / (point4[1][0] - point4[0][0]);
			fy1 = (centerY - point4[0][1]) / (point4[1][1] - point4[0][1]);
			fx2 = (x - point4[0][0]) / (point4[1][0] - point4[0][0]);
			fy2 = (y - point4[0][1]) / (point4[1][1] - point4[0][1]);
			fz = fx1 - fy1;
			fz = fz * (fx2 - fy2);

			if (fz < 0) {
				return contains = false;
			}
			// SECOND

			fx1 = (centerX - point4[1][0]) / (point4[3][0] - point4[1][0]);
			fy1 = (centerY - point4[1][1]) / (point4[3][1] - point4[1][1]);
			fx2 = (x - point4[1][0]) / (point4[3][0] - point4[1][0]);
			fy2 = (y - point4[1][1]) / (point4[3][1] - point4[1][1]);
			fz = fx1 - fy1;
			fz = fz * (fx2 - fy2);

			if (fz < 0) {
				return contains = false;
			}

			// THIRD

			fx1 = (centerX - point4[3][0]) / (point4[2][0] - point4[3][0]);
			fy1 = (centerY - point4[3][1]) / (point4[2][1] - point4[3][1]);
			fx2 = (x - point4[3][0]) / (point4[2][0] - point4[3][0]);
			fy2 = (y - point4[3][1]) / (point4[2][1] - point4[3][1]);
			fz = fx1 - fy1;
			fz = fz * (fx2 - fy2);

			if (fz < 0) {
				return contains = false;
			}

			// FOURTH

			fx1 = (centerX - point4[2][0]) / (point4[0][0] - point4[2][0]);
			fy1 = (centerY - point4[2][1]) / (point4[0][1] - point4[2][1]);
			fx2 = (x - point4[2][0]) / (point4[0][0] - point4[2][0]);
			fy2 = (y - point4[2][1]) / (point4[0][1] - point4[2][1]);
			fz = fx1 - fy1;
			fz = fz * (fx2 - fy2);

			if (fz < 0) {
				return contains = false;
			}

			return contains = true;

		}

		return contains;

	}

	private float[][] getBtn4RectPoint() {

		float mWidth = mWidthBitmap.getWidth();
		float mHeight = mWidthBitmap.getHeight();

		// 角度取反后转换为弧度求正余弦
		float coh = (float) Math.sin((360 - mGoodsLayer.getAngle()) * Math.PI
				/ 180);
		float soh = (float) Math.cos((360 - mGoodsLayer.getAngle()) * Math.PI
				/ 180);

		float[] center = mGoodsLayer.getCenter();

		float centerX = center[0];
		float centerY = center[1];

		float[] rightLineCenter = mGoodsLayer.getRightLineCenter(mShift);

		float rightLineX = rightLineCenter[0];
		float rightLineY = rightLineCenter[1];

		// 如果elayer高度小于按钮高度 就直接放到右边
		float goodsH = mGoodsLayer.getHeight();

		// Same short-item rule as drawBtn4, so the touch rectangle follows the drawn icon when it
		// is pushed outward.
		if (goodsH <= (mOperateBitmap.getHeight() / 2 + mHeight + 20)) {
			rightLineX = rightLineCenter[0] + mWidth;
			rightLineY = rightLineCenter[1];
		}

		float[][] point = new float[5][2];

		// 1.
		point[0][0] = ((rightLineX - mWidth / 2) - centerX) * soh
				+ ((rightLineY - mHeight / 2) - centerY) * coh + centerX;

		point[0][1] = -((rightLineX - mWidth / 2) - centerX) * coh
				+ ((rightLineY - mHeight / 2) - centerY) * soh + centerY;

		// 2.
		point[1][0] = ((rightLineX + mWidth / 2) - centerX) * soh
				+ ((rightLineY - mHeight / 2) - centerY) * coh + centerX;

		point[1][1] = -((rightLineX + mWidth / 2) - centerX) * coh
				+ ((rightLineY - mHeight / 2) - centerY) * soh + centerY;

		// 3.
		point[2][0] = ((rightLineX - mWidth / 2) - centerX) * soh
				+ ((rightLineY + mHeight / 2) - centerY) * coh + centerX;

		point[2][1] = -((rightLineX - mWidth / 2) - centerX) * coh
				+ ((rightLineY + mHeight / 2) - centerY) * soh + centerY;

		// 4.
		point[3][0] = ((rightLineX + mWidth / 2) - centerX) * soh
				+ ((rightLineY + mHeight / 2) - centerY) * coh + centerX;

		point[3][1] = -((rightLineX + mWidth / 2) - centerX) * coh
				+ ((rightLineY + mHeight / 2) - centerY) * soh + centerY;

		// 5.
		point[4][0] = ((rightLineX) - centerX) * soh
				+ ((rightLineY) - centerY) * coh + centerX;

		// Point 4 is the rotated button center, used as the inside reference by inBtn4.
		point[4][1] = -((rightLineX) - centerX) * coh
				+ ((rightLineY) - centerY) * soh + centerY;

		return point;

	}

	/**
	 * Called on finger-up only when both the press and the release points fall within the delete
	 * icon square.
	 */
	public interface OnDeleteClickListener {

		public void onDeleteClick(EBoxLayer eBoxLayer);

	}

	/**
	 * Called on finger-up when the item has a sentence and both press and release land in the
	 * style-frame icon rectangle.
	 */
	public interface OnChangFrameClickListener {

		public void onChangFrameClick(EBoxLayer eBoxLayer);

	}

	/**
	 * Called on finger-up when the item has a sentence and both press and release land in the edit
	 * icon rectangle.
	 */
	public interface OnInputAreaClickListener {

		public void onInputAreaClick(EBoxLayer eBoxLayer);
	}

	/**
	 * Called on every finger-up, wherever the finger is, before the other listeners are checked.
	 */
	public interface OnOperateClickListener {

		public void onOperateClick(EBoxLayer eBoxLayer);

	}
	
	/**
	 * Called on finger-up when the item has a sentence and both press and release land in the
	 * refresh icon rectangle.
	 */
	public interface OnChangSentensClickListener {
		
		public void onChangSentens(EBoxLayer eBoxLayer);
		
	}

}
