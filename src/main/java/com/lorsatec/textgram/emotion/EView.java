/*
 * A custom view that draws the layers held by an ELayerManager and turns touches into selection,
 * dragging and taps on empty space. One shared EBoxLayer wraps whichever layer is current.
 * setLayerManager must be called before the first layout, draw or touch, because the layout
 * listener, onDraw and onTouchEvent all use the manager without a null check. The box callbacks
 * reach PendantDB and EEditSentencesActivity to change sentences, open the editor, delete the
 * boxed layer or swap the pendant by direction. addPendant builds and boxes new layers, and
 * updateSentence may split one sentence into several layers.
 */
package com.lorsatec.textgram.emotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lorsatec.textgram.pendant.beans.PendantDB;
import com.lorsatec.textgram.pendant.beans.PendantInfo;

import java.util.List;

public class EView extends View {

    private ViewTreeObserver mViewTreeObserver;

    private ELayerManager mLayerManager;
    private EBoxLayer mBoxLayer;

    private PaintFlagsDrawFilter mSetfil;
    private int mHeight;
    private int mWidth;

    /**
     * Bitmap position reported by the manager's size-change callback. Both stay -1 until the first
     * report and are passed to getXY for placement when no position is given.
     */
    private int mBitmapX = -1;
    private int mBitmapY = -1;

    public int getBitmapX() {
        return mBitmapX;
    }
    public int getBitmapY() {
        return mBitmapY;
    }


    /**
     * Runs on every global layout pass and forwards the measured size to the manager. addPendant
     * also uses the stored size.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mHeight = getMeasuredHeight();
            mWidth = getMeasuredWidth();

            mLayerManager.changSize(mWidth, mHeight);
        }
    };

    /**
     * Replaces the boxed layer's sentence with one from queryRandomSentence for the same emotion,
     * passing the current sentence id as well. It acts only when the layer has both an emotion and
     * a sentence.
     */
    private EBoxLayer.OnChangSentensClickListener mOnChangSentensClickListener = new EBoxLayer.OnChangSentensClickListener() {
        @Override
        public void onChangSentens(EBoxLayer boxLayer) {
            ELayer layer = null;
            if (boxLayer != null) {
                layer = boxLayer.getGoods();
            }

            if (layer != null) {
                Emotions emotion = layer.getEmotions();
                if (emotion != null && layer.getSentence() != null) {
                    PendantDB pDb = new PendantDB(mContext);
                    int emotionId = emotion.id;
                    Sentences sen = pDb.queryRandomSentence(emotionId, layer.getSentence().id);
                    layer.setEmotions(emotion);
                    updateSentence(layer, sen);

                }
            }
        }
    };

    /**
     * Opens the sentence editor with the emotion id and current sentence under request code 5. It
     * does so only when the context is an EActivity and the boxed layer has both an emotion and a
     * sentence.
     */
    private EBoxLayer.OnInputAreaClickListener mInputAreaClickListener = new EBoxLayer.OnInputAreaClickListener() {

        @Override
        public void onInputAreaClick(EBoxLayer boxLayer) {

            if (boxLayer != null) {
                ELayer layer = boxLayer.getGoods();

                if (layer != null && layer.getEmotions() != null && layer.getSentence() != null) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, EEditSentencesActivity.class);
                    intent.putExtra("emoId", layer.getEmotions().id);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("sen", layer.getSentence());
                    intent.putExtras(mBundle);

                    if (mContext instanceof EActivity) {
                        ((Activity) mContext).startActivityForResult(intent, 5);
                    }

                }

            }

        }
    };

    /**
     * Removes the box, then passes the new layer count to updateLayerList together with the box.
     */
    private EBoxLayer.OnDeleteClickListener mOnDeleteClickListener = new EBoxLayer.OnDeleteClickListener() {
        @Override
        public void onDeleteClick(EBoxLayer layer) {
            mLayerManager.remove(layer);
            int size = mLayerManager.getSize();
            mLayerManager.updateLayerList(size, mBoxLayer);

        }
    };

    /**
     * Finds another pendant for the layer's emotion with the same direction id. A missing pendant
     * or an unparsable direction_id leaves direction at -1. The first query result becomes the
     * pendant, and an empty result clears it. Nothing happens when the layer has no emotion.
     */
    private EBoxLayer.OnChangFrameClickListener mOnFrameClickListener = new EBoxLayer.OnChangFrameClickListener() {

        @Override
        public void onChangFrameClick(EBoxLayer boxLayer) {
            ELayer layer = null;
            if (boxLayer != null) {
                layer = boxLayer.getGoods();
            }

            if (layer != null) {
                int direction = -1;
                if (layer.getPendantInfo() != null) {
                    try {
                        direction = Integer.parseInt(layer.getPendantInfo().direction_id);
                    } catch (Exception e3) {
                    }
                }

                PendantDB emoDB = new PendantDB(mContext);
                Emotions emoItem = layer.getEmotions();
                if (emoItem != null) {
                    List<PendantInfo> pendantInfo = emoDB.queryPendantInfoByEmoIdAndDirectionId(emoItem.id, direction);
                    if (pendantInfo != null && pendantInfo.size() > 0) {
                        layer.setPendant(pendantInfo.get(0));

                    } else {
                        layer.setPendant(null);
                    }
                }
            }
        }
    };


    private EBoxLayer.OnOperateClickListener mOnOperateClickListener = new EBoxLayer.OnOperateClickListener() {
        @Override
        public void onOperateClick(EBoxLayer layer) {
        }
    };

    private Context mContext;
    public EView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Registers the layout listener from the constructor, so size changes reach the manager
        // from the first layout on.
        mViewTreeObserver = getViewTreeObserver();
        mViewTreeObserver.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mBoxLayer = new EBoxLayer(context);
        mBoxLayer.setOnChangSentensClickListener(mOnChangSentensClickListener);
        mBoxLayer.setOnDeleteClickListener(mOnDeleteClickListener);
        mBoxLayer.setOnFrameClickListener(mOnFrameClickListener);
        mBoxLayer.setOnOperateClickListener(mOnOperateClickListener);
        mBoxLayer.setOnInputAreaClickListener(mInputAreaClickListener);

        // Adds bitmap filtering to every draw on the canvas, which smooths scaled pendant bitmaps.
        mSetfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

    }

    /**
     * Both callbacks only redraw. The size callback also stores the new bitmap origin and ignores
     * the scale.
     */
    public void setLayerManager(ELayerManager layerManager) {
        mLayerManager = layerManager;

        mLayerManager.setOnBitmapLoadListener(new ELayerManager.OnBitmapLoadListener() {
            @Override
            public void onBitmapLoad(Bitmap bitmap) {
                invalidate();
            }
        });

        mLayerManager.setOnBitmapSizeChangedListener(new ELayerManager.OnBitmapSizeChangedListener() {

            @Override
            public void onBitmapSizeChanged(float scale, int x, int y) {
                mBitmapX = x;
                mBitmapY = y;
                invalidate();
            }

        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(mSetfil);

        mLayerManager.drawLayer(canvas);

    }

    /**
     * Pinch tracking: the two pointer positions, their midpoint (x, y), their distance z12 and the
     * angle of the line between them in degrees.
     */
    float x1, y1, x2, y2, x, y, z12, angleXY;

    /**
     * Whether the current gesture began inside the box. If so, every event of the gesture is also
     * forwarded to the box.
     */
    private boolean mInBox = false;

    /**
     * The drag anchor. Each single-finger move translates by the offset from it and then moves the
     * anchor to the new point.
     */
    float touchX, touchY;

    /**
     * Clears the pinch fields after a tap on empty space.
     */
    private void reset() {
        x1 = 0;
        y1 = 0;

        x2 = 0;
        y2 = 0;

        x = 0;
        y = 0;

        z12 = 0;
        angleXY = 0;

    }

    /**
     * Always returns true, so the view receives the whole gesture after the down event, and every
     * event ends with a redraw. The "+ 1 > 0" tests hold whenever containBox() returns 0 or more
     * and fail on -1.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

            {
                if (mLayerManager.containBox() + 1 > 0) {
                    mBoxLayer.setState(0);
                }

                touchX = event.getX();
                x1 = touchX;
                touchY = event.getY();
                y1 = touchY;

                int touchLayerIndex = mLayerManager.findTouchLayerIndex(event.getX(), event.getY());
                // Only a hit on a layer, meaning an index of 0 or more, changes the boxed layer.
                // The index comes back from updateLayerList.
                if (touchLayerIndex + 1 > 0) {
                    mCurrentBoxLayerIndex = mLayerManager.updateLayerList(touchLayerIndex, mBoxLayer);
                }

                // Tested after the hit test, so a down that just selected a layer can start inside
                // its box right away.
                if (mLayerManager.containBox() + 1 > 0) {
                    mInBox = mBoxLayer.contains(touchX, touchY);
                } else {
                    mInBox = false;
                }


            }

            break;

            case MotionEvent.ACTION_MOVE:
                if (mLayerManager.containBox() + 1 > 0) {
                    mBoxLayer.setState(2);
                    int i = event.getPointerCount();
                    // Moving starts only with one pointer on a gesture that began outside the box.
                    // For example, an anchor at (50, 50) and a move to (58, 45) translate the
                    // goods by (8, -5).
                    if (i == 1 && !mInBox) {//移动
                        int translateX = (int) (event.getX() - touchX);
                        int translateY = (int) (event.getY() - touchY);
                        mBoxLayer.getGoods().translate(translateX, translateY);

                        touchX = event.getX();
                        touchY = event.getY();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mLayerManager.containBox() + 1 > 0) {
                    mBoxLayer.setState(1);
                }


                // Tap detection uses the down point, not the up point. Under 20 px of movement on
                // each axis within 500 ms, with no layer at the down point, the gesture counts as
                // a tap. For example, down at (100, 100) and up at (110, 95) after 300 ms on empty
                // space passes -1 to updateLayerList and resets the pinch fields.
                int index1 = mLayerManager.findTouchLayerIndex(x1, y1);

                float _x = Math.abs(event.getX() - x1);
                float _y = Math.abs(event.getY() - y1);
                long _t = event.getEventTime() - event.getDownTime();
                if (_x < 20 && _y < 20 && _t < 500 && index1 == -1) {
                    mLayerManager.updateLayerList(index1, mBoxLayer);
                    reset();
                }


                break;

            // Stores pointer 0 as (x1, y1) and recomputes the midpoint, distance and angle against
            // the last stored (x2, y2).
            case 5:
                if (mLayerManager.containBox() + 1 > 0) {
                    mBoxLayer.setState(0);
                }


                x1 = event.getX(0);
                y1 = event.getY(0);
                x = (x1 + x2) / 2;
                y = (y1 + y2) / 2;

                // For example, (x1, y1) = (0, 0) and (x2, y2) = (3, 4) give a midpoint of (1.5,
                // 2), z12 = 5 and angleXY = atan(4/3) ≈ 53.13. When x2 equals x1, the float
                // division gives an infinite or NaN slope, so atan yields ±90 or NaN.
                z12 = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
                angleXY = Double.valueOf(Math.atan((y2 - y1) / (x2 - x1)) * 180 / Math.PI).floatValue();

                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (mLayerManager.containBox() + 1 > 0) {
                    mBoxLayer.setState(1);
                }

                // After a pointer lifts, the drag anchor moves to the last stored second-pointer
                // position, so the next move does not jump.
                touchX = x2;
                touchY = y2;
                break;

            // Stores pointer 1 as (x2, y2) and recomputes the same midpoint, distance and angle.
            case 261:
                if (mLayerManager.containBox() + 1 > 0) {
                    mBoxLayer.setState(0);
                }


                x2 = event.getX(1);
                y2 = event.getY(1);
                x = (x1 + x2) / 2;
                y = (y1 + y2) / 2;

                z12 = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
                angleXY = Double.valueOf(Math.atan((y2 - y1) / (x2 - x1)) * 180 / Math.PI).floatValue();

                break;

            case 262:
                if (mLayerManager.containBox() + 1 > 0) {
                    mBoxLayer.setState(1);
                }

                // Here the anchor moves to the stored first-pointer position instead.
                touchX = x1;
                touchY = y1;

                break;

            default:
                break;
        }

        // Forwarding happens after the switch, so the box sees each event after this view has
        // updated its state and anchor.
        if (mInBox) {
            if (mLayerManager.containBox() + 1 > 0) {
                mBoxLayer.onTouchEvent(event);
            }
        }

        postInvalidate();
        return true;
    }

    /**
     * Updated on each down that hits a layer. It keeps the value returned by updateLayerList.
     */
    private int mCurrentBoxLayerIndex = -1;

    /**
     * @param x 随机放置时传-1
     * @param y 同上
     */
    public void addPendant(Emotions emotion, PendantInfo pendantInfo, Sentences sen, float x, float y) {
        // Builds a layer from whichever inputs are present and makes it the boxed layer. Passing
        // -1 for both x and y asks the manager for a position from the bitmap origin and view
        // size. The accepted combinations are: a sentence alone (with its emotion), a pendant
        // alone, or an emotion with a pendant plus an optional sentence. Any other combination,
        // such as a pendant and sentence without an emotion, adds nothing.
        float[] xy;
        if (x == -1.0 && y == -1.0) {
            xy = mLayerManager.getXY(mBitmapX, mBitmapY, mHeight, mWidth);
        } else {
            xy = new float[]{x, y};
        }
        ELayer layer = null;
        if (pendantInfo == null && sen != null && !TextUtils.isEmpty(sen.content) && emotion != null) {//只有句子
            layer = ELayer.makeLayer(mContext, emotion, sen, xy[0], xy[1]);
        } else if (emotion == null && sen == null && pendantInfo != null) {//只有贴纸

            layer = ELayer.makeLayer(mContext, pendantInfo, xy[0], xy[1], -1, true);

        } else if (emotion != null && pendantInfo != null) {//贴纸和句子都有的

            layer = ELayer.makeLayer(mContext, emotion, pendantInfo, xy[0], xy[1], -1, true);

            if (sen != null && !TextUtils.isEmpty(sen.content)) {
                layer.setSentence(sen);
            }

        }

        if (layer != null) {
            // The current box contents are released before the shared box takes the new layer, and
            // the box itself is added back to the manager.
            mLayerManager.releaseBox();
            mBoxLayer.pushGoods(layer);
            mLayerManager.addLayer(mBoxLayer);
            invalidate();
        }
    }

    public EBoxLayer getCurrentBox() {
        return mBoxLayer;
    }

    /**
     * Does nothing when the layer has no sentence. A plain swap only sets the new sentence on the
     * same layer. When the old sentence has a tag of 0 or more, or the new content contains "&&&",
     * the old layers are removed and new ones are added through addPendant.
     */
    public void updateSentence(ELayer layer, Sentences sen) {
        Sentences sentence = layer.getSentence();
        boolean theOldSentenceIsMulty = false;
        if (sentence != null) {
            long tag = sentence.tag;
            if ((tag + 1) > 0) {//如果有兄弟姐妹
                theOldSentenceIsMulty = true;
            }

            boolean theNewSentenceIsMulty = false;
            if (sen != null && sen.content != null && sen.content.contains("&&&")) {
                theNewSentenceIsMulty = true;
            }

            if (theOldSentenceIsMulty || theNewSentenceIsMulty) {
                float x = layer.getX();
                float y = layer.getY();
                // An unchanged multi-part sentence drops every layer sharing its tag. Otherwise
                // only the current box is removed.
                if (theOldSentenceIsMulty && !sen.contentChanged) {//删除原语句包含的所有图层
                    mLayerManager.removeLayerBySentenceTag(tag, false);
                } else {
                    mLayerManager.remove(mBoxLayer);
                }


                // Each part returned by giveBirthTo gets its own layer at a manager-chosen spot. A
                // single sentence goes back to the old layer's position.
                if (theNewSentenceIsMulty) {//添加新语句包含的所有图层
                    List<Sentences> sens = sen.giveBirthTo();
                    for (int i = 0; i < sens.size(); i++) {
                        addPendant(layer.getEmotions(), null, sens.get(i), -1, -1);
                    }
                } else {
                    addPendant(layer.getEmotions(), null, sen, x, y);
                }
            } else {
                layer.setSentence(sen);
            }


            postInvalidate();

        }

    }

    /**
     * True only when the box holds goods that carry a sentence.
     */
    public boolean isCurrentSelectedLayerSentence() {
        boolean result = false;
        if (mBoxLayer.getGoods() != null) {
            if (mBoxLayer.getGoods().getSentence() == null) {
                result = false;
            } else {
                result = true;
            }
        } else {
            result = false;
        }

        return result;
    }


}
