/*
 * Models one draggable sticker on a canvas: an optional background picture plus a block of wrapped
 * caption text, with a position, a size, a rotation angle and a text area given as offsets inside
 * the box. The makeLayer factories size the box, either from the picture (setPendant/initWH) or
 * from the text (initText). After that, translate, rotate, scale and scaleWidth change the
 * geometry, and contains and getRectF test touches against the rotated corners. Text layout is
 * computed once into tli by initText, updateText or scaleWidth, and the drawText overloads replay
 * those lines, first as a white stroke and then as a black fill on top.
 */
package com.lorsatec.textgram.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.lorsatec.textgram.pendant.beans.TextArea;
import com.lorsatec.textgram.textpendant.util.FontUtil;

import java.util.ArrayList;

/**
 * 表情包
 */
public class ELayer {
    protected Context mContext;

    /**
     * Position and size captured when the layer is built; hasChanged compares the live values
     * against them.
     */
    private float mInitialX;
    private float mInitialY;
    private float mInitialWidth;
    private float mInitialHeight;

    private float mX;
    private float mY;
    private float mWidth;
    private float mHeight;

    /**
     * Text area corners as offsets from (mX, mY), not absolute coordinates; scale and scaleWidth
     * multiply them together with the box.
     */
    private float mTextLeftTopX = 0;
    private float mTextLeftTopY = 0;
    private float mTextRightBottomX = 228;
    private float mTextRightBottomY = 1;
    private float mAngle = 0;

    /**
     * Pixel size of the loaded picture, used by getMatrix to map the bitmap onto the current box
     * size.
     */
    private float mBmpH = 0;
    private float mBmpW = 0;

    private TextPaint mPaint;
    private PendantInfo mPendantInfo;
    /**
     * Bitmap pixels per layer unit; for example an 800px-wide picture fitted to a 200-wide box
     * gives 4, and TextArea coordinates (in bitmap pixels) are divided by it.
     */
    private float mRate = 1;
    /**
     * Width bounds for scale/scaleWidth; mMin starts at 10 and measureMin replaces it with the
     * width of the first character, and mMax is widened by the makeLayer factories after
     * construction.
     */
    private float mMin;
    private float mMax;// 图片有多大缩放到多大

    private String mText = "";
    private Emotions mEmotions;
    private Sentences sentence;

    /**
     * Line spacing multiplier passed to StaticLayout in getTextHeight.
     */
    private static final float lineSpace = 1.1f;
    private static float _init_text_size = 35;// 初始字体大小
    private float mTextSize = _init_text_size;

    public ELayer(Context context) {
        mContext = context;
        _init_text_size = context.getResources().getDimension(R.dimen.elayertextsize);

        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);// 创建画笔
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(mTextSize);
        mPaint.setTypeface(Typeface.DEFAULT);
        mPaint.setAntiAlias(true)// 设置画笔的锯齿效果
        ;
        mPaint.setDither(true);
        mPaint.setFakeBoldText(false);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mMax = context.getResources().getDisplayMetrics().widthPixels * 3.0f / 5;// 屏幕宽度的3/5
        mMin = 10;// 为按下的文字的大小
    }

    /**
     * 移动 或者 更多
     *
     * @return
     */
    public boolean hasChanged() {
        // Compares only position and size with the values captured at creation; a sentence whose
        // content was edited also counts as a change.
        return (mX != mInitialX || mY != mInitialY || mInitialWidth != mWidth || mInitialHeight != mHeight)
                || (sentence != null && sentence.contentChanged);// taici到大.taici大小的改变
    }

    /**
     * Half-plane test: for each edge of the rotated box, walked 0→1→3→2→0, the click point must
     * lie on the same side of that edge's line as the box centre, or the method returns false. A
     * point exactly on an edge yields a product of 0 and is kept inside.
     */
    public boolean contains(float x, float y) { // 包括点击事件和移动
        float[][] point = getRectF();
        float x0 = mX + mWidth / 2;
        float y0 = mY + mHeight / 2;
        // t is zero on the line through the two corners and changes sign across it, so t1*t2 < 0
        // means the centre and the point are on opposite sides.
        float t1 = (x0 - point[0][0]) / (point[1][0] - point[0][0]) - (y0 - point[0][1]) / (point[1][1] - point[0][1]);
        float t2 = (x - point[0][0]) / (point[1][0] - point[0][0]) - (y - point[0][1]) / (point[1][1] - point[0][1]);
        if (t1 * t2 < 0)
            return false;
        t1 = (x0 - point[1][0]) / (point[3][0] - point[1][0]) - (y0 - point[1][1]) / (point[3][1] - point[1][1]);
        t2 = (x - point[1][0]) / (point[3][0] - point[1][0]) - (y - point[1][1]) / (point[3][1] - point[1][1]);
        if (t1 * t2 < 0)
            return false;
        t1 = (x0 - point[3][0]) / (point[2][0] - point[3][0]) - (y0 - point[3][1]) / (point[2][1] - point[3][1]);
        t2 = (x - point[3][0]) / (point[2][0] - point[3][0]) - (y - point[3][1]) / (point[2][1] - point[3][1]);
        if (t1 * t2 < 0)
            return false;
        t1 = (x0 - point[2][0]) / (point[0][0] - point[2][0]) - (y0 - point[2][1]) / (point[0][1] - point[2][1]);
        t2 = (x - point[2][0]) / (point[0][0] - point[2][0]) - (y - point[2][1]) / (point[0][1] - point[2][1]);
        if (t1 * t2 < 0)
            return false;
        return true;
    }

    // 绘制表情背景
    private void drawPendant(Canvas canvas) {
        // With no picture nothing is drawn here; the unscaled matrix places the bitmap at the
        // layer's own rotated box.
        if (mPendantInfo != null) {
            Bitmap bmp = getBitmap();

            Matrix matrix = getMatrix(1, 1, 0, 0);
            canvas.drawBitmap(bmp, matrix, null);
        }
    }

    /**
     * 绘制文字【传入缩放比】
     */
    public void drawText(Canvas canvas, float scale, float scaleHeight, float translateX, float translateY) {
        // Lines come from tli, so this relies on tli having been set by initText, updateText or
        // scaleWidth.
        if (sentence == null) {
            return;
        }

        // Layer coordinates are shifted by the translate values and then multiplied by scale, so
        // the same layer can be drawn onto a canvas of a different size; the rotation pivot is the
        // scaled box centre.
        int centerX = (int) ((mX + mWidth / 2 - translateX) * scale);
        int centerY = (int) ((mY + mHeight / 2 - translateY) * scale);
        float x = (mX + mTextLeftTopX - translateX) * scale;
        float y = (mY + mTextLeftTopY - translateY) * scale;
        float textSize = mTextSize * scale;

        canvas.save();
        canvas.rotate(mAngle, centerX, centerY);
        // First pass draws the white outline with STROKE style; the second pass below fills in
        // black over it, so the outline shows only around the glyph edges.
        updateTextPaint(true);

        ArrayList<String> lines = tli.lines;

        // A copy of mPaint is used so the scaled text size does not overwrite the paint's own
        // size.
        TextPaint targetPaint = new TextPaint(mPaint);
        targetPaint.setTextSize(textSize);

        int linesSize = tli.lines.size();
        for (int i = 0; i < linesSize; i++) {
            // Subtracting the negative top metric puts the baseline so the top of the glyphs sits
            // at y; each following line moves down by bottom - top.
            canvas.drawText(lines.get(i), x, y - targetPaint.getFontMetrics().top, targetPaint);
            y = y - targetPaint.getFontMetricsInt().top + targetPaint.getFontMetricsInt().bottom;
        }
        canvas.restore();

        canvas.save();
        canvas.rotate(mAngle, centerX, centerY);
        // Resetting x and y before the fill pass makes both passes land on exactly the same
        // positions.
        updateTextPaint(false);

        TextPaint targetFillPaint = new TextPaint(mPaint);
        targetFillPaint.setTextSize(textSize);
        x = (mX + mTextLeftTopX - translateX) * scale;
        y = (mY + mTextLeftTopY - translateY) * scale;

        for (int i = 0; i < linesSize; i++) {
            canvas.drawText(lines.get(i), x, y - targetFillPaint.getFontMetrics().top, targetFillPaint);
            y = y - targetFillPaint.getFontMetricsInt().top + targetFillPaint.getFontMetricsInt().bottom;
        }

        canvas.restore();
    }

    /**
     * 绘制文字
     */
    public void drawText(Canvas canvas) {
        // Unscaled version of the two-pass stroke-then-fill drawing, using mPaint directly at the
        // layer's own coordinates.
        if (sentence == null) {
            return;
        }
        float x = mX + mTextLeftTopX;
        float y = mY + mTextLeftTopY;
        int centerX = (int) (mX + mWidth / 2);
        int centerY = (int) (mY + mHeight / 2);

        canvas.save();
        canvas.rotate(mAngle, centerX, centerY);
        updateTextPaint(true);

        ArrayList<String> lines = tli.lines;

        int linesSize = tli.lines.size();
        for (int i = 0; i < linesSize; i++) {
            canvas.drawText(lines.get(i), x, y - mPaint.getFontMetrics().top, mPaint);
            y = y - mPaint.getFontMetricsInt().top + mPaint.getFontMetricsInt().bottom;
        }
        canvas.restore();

        canvas.save();
        canvas.rotate(mAngle, centerX, centerY);
        updateTextPaint(false);
        x = mX + mTextLeftTopX;
        y = mY + mTextLeftTopY;

        for (int i = 0; i < linesSize; i++) {
            canvas.drawText(lines.get(i), x, y - mPaint.getFontMetrics().top, mPaint);
            y = y - mPaint.getFontMetricsInt().top + mPaint.getFontMetricsInt().bottom;
        }

        canvas.restore();
    }

    /**
     * Measures character and string sizes for getP and getPerfectFontSizeAndLines, which wrap by
     * these integer widths rather than by mPaint.
     */
    FontUtil fontUtil = new FontUtil();

    /**
     * Greedy wrap at the current mTextSize: widths are summed per character and a line is cut
     * before the character that overflows. Example with width 100 and 30-wide characters, "abcd":
     * sums 30, 60, 90, 120; at 'd' the line "abc" is stored, i-- makes the loop revisit 'd', which
     * then becomes the final line "d".
     */
    public TextLineInfo getP(float width, String text) {
        TextLineInfo tli = new TextLineInfo();
        tli.textSize = mTextSize;

        int len = text.length();

        int sum = 0;
        int istart = 0;

        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            String c_string = String.valueOf(c);

            int c_size = fontUtil.getStringWidth(mTextSize, c_string);
            // A newline ends the line without being included; text ending in a newline produces no
            // trailing empty line.
            if (c == '\n') {
                tli.lines.add(text.substring(istart, i));
                istart = i + 1;
                sum = 0;
            } else {
                sum += c_size;
                // The i > istart check lets a single character wider than the limit still form its
                // own line instead of looping forever.
                if (sum > width && i > istart) {
                    tli.lines.add(text.substring(istart, i));
                    istart = i;
                    i--;
                    sum = 0;
                } else {
                    // The last piece of text is only flushed here, when the final character does
                    // not itself trigger a break.
                    if (i == len - 1) {
                        tli.lines.add(text.substring(istart, len));
                    }
                }
            }
        }

        return tli;
    }

    /**
     * Picks the font size by stepping down from 70 in steps of 3 until both one line height and
     * the estimated total height fit. The line count is estimated from the whole text width, e.g.
     * width 500 in a 200-wide area gives 500/200 = 2 plus 1 for the remainder, so 3 lines. It then
     * wraps the text at that size with the same greedy rules as getP.
     */
    public TextLineInfo getPerfectFontSizeAndLines(float height, float width, String text) {
        TextLineInfo tli = new TextLineInfo();

        int maxTextSize = 70;
        int textSize = maxTextSize;

        while (true) {
            int lineHeight = fontUtil.getStringHeight(textSize);

            if (lineHeight > height) {
                textSize -= 3;
            } else {
                int textWidth = fontUtil.getStringWidth(textSize, text);
                // Integer division of the total width by the line width; the check below adds one
                // line for any partial remainder.
                int lineNums = (int) (textWidth / width);

                if ((textWidth - lineNums * width) > 0) {
                    lineNums++;
                }

                if ((lineNums * lineHeight) > height) {
                    textSize -= 3;
                } else {
                    break;
                }
            }
        }
        tli.textSize = textSize;

        int len = text.length();

        int sum = 0;
        int istart = 0;

        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            String c_string = String.valueOf(c);

            int c_size = fontUtil.getStringWidth(textSize, c_string);
            if (c == '\n') {
                tli.lines.add(text.substring(istart, i));
                istart = i + 1;
                sum = 0;
            } else {
                sum += c_size;
                if (sum > width && i > istart) {
                    tli.lines.add(text.substring(istart, i));
                    istart = i;
                    i--;
                    sum = 0;
                } else {
                    if (i == len - 1) {
                        tli.lines.add(text.substring(istart, len));
                    }
                }
            }
        }

        return tli;
    }

    /**
     * Wrapped lines and the size they were wrapped at; the drawText overloads read lines from
     * here.
     */
    private TextLineInfo tli;

    /**
     * Result holder pairing a font size with the lines wrapped at that size.
     */
    class TextLineInfo {
        float textSize;
        ArrayList<String> lines = new ArrayList<String>();
    }

    /**
     * 提供缩放等其他处理之后 图片旋转的角度
     *
     * @return
     */
    public float getAngle() {
        return mAngle;
    }

    /**
     * Star-marked packs (source != 0) store the large picture under a different name, so the path
     * is remapped through PendantManager before loading.
     */
    public Bitmap getBitmap() {
        String path = mPendantInfo.bigPath;
        if (mPendantInfo.source != 0)// 星标包，大图片的名字需要改变。
        {
            path = PendantManager.getBigPath(mContext, path);
        }
        return Data.load(mContext, path);
    }

    /**
     * 方框左上角的坐标 为了绘制方框
     *
     * @return
     */
    public float[] getBoxLeftTopPoint(float pic_box_w, float pic_box_h) {
        // Using 360 - mAngle with this sign pattern amounts to a rotation by +mAngle, which on
        // screen (y pointing down) is clockwise, matching canvas.rotate.
        float cosr = (float) Math.cos((360 - mAngle) * Math.PI / 180);
        float sinr = (float) Math.sin((360 - mAngle) * Math.PI / 180);
        float x0 = mX + mWidth / 2;
        float y0 = mY + mHeight / 2;
        float[] f = {0.f, 0.f};
        f[0] = (mX + pic_box_w - x0) * cosr + (mY + mHeight + pic_box_h - y0) * sinr + x0;
        f[1] = -(mX + pic_box_w - x0) * sinr + (mY + mHeight + pic_box_h - y0) * cosr + y0;
        return f;
    }

    /**
     * 无方向无缩放的区域 纯移动
     *
     * @param pic_box_w
     * @param pic_box_h
     * @return
     */
    public float[] getBoxLeftTopPointNormal(float pic_box_w, float pic_box_h) {
        // Same point as getBoxLeftTopPoint but without applying the rotation.
        float[] f = {0.f, 0.f};
        f[0] = mX + pic_box_w;
        f[1] = mY + mHeight + pic_box_h;
        return f;
    }

    public float[] getCenter() {
        float[] f = {0.f, 0.f};
        f[0] = mX + mWidth / 2;
        f[1] = mY + mHeight / 2;
        return f;
    }

    public float getHeight() {
        return mHeight;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    /**
     * 获取区域的相对矩形
     */
    public RectF getInputAreaRect() {
        // Converts the stored offsets into absolute canvas coordinates by adding the layer origin.
        float left = mX + mTextLeftTopX;
        float top = mY + mTextLeftTopY;
        float right = left + Math.abs(mTextRightBottomX - mTextLeftTopX);
        float bottom = top + (mTextRightBottomY - mTextLeftTopY);

        RectF rectF = new RectF(left, top, right, bottom);
        return rectF;
    }

    public float getInputHeight() {
        return mTextRightBottomY - mTextLeftTopY;
    }

    public float getInputWidth() {
        return mTextRightBottomX - mTextLeftTopX;
    }

    /**
     * Scales the bitmap from its pixel size to the box size, rotates it about the scaled box
     * centre, then moves it to the layer position, shifted and scaled the same way as drawText.
     * With scale 1 and no translation the bitmap fills the box exactly.
     */
    public Matrix getMatrix(float scale, float scaleHeight, float translateX, float translateY) {
        Matrix matrix = new Matrix();
        matrix.postScale(mWidth * scale / mBmpW, mHeight * scaleHeight / mBmpH);
        matrix.postRotate(mAngle, mWidth * scale / 2, mHeight * scaleHeight / 2);
        matrix.postTranslate(mX * scale - translateX * scale, mY * scale - translateY * scale);
        return matrix;
    }

    /**
     * 返回表情包信息
     *
     * @return
     */
    public PendantInfo getPendantInfo() {
        return mPendantInfo;
    }

    /**
     * Same as getRectF() but with each side pushed out by d before rotating, giving a slightly
     * larger frame around the sticker. Example at angle 90, box (0,0) 100x50, d 0: the top-left
     * corner maps to (75, -25).
     */
    public float[][] getRectF(float d) {
        float cosr = (float) Math.cos((360 - mAngle) * Math.PI / 180);
        float sinr = (float) Math.sin((360 - mAngle) * Math.PI / 180);
        float x0 = mX + mWidth / 2;
        float y0 = mY + mHeight / 2;

        float[][] point = new float[4][2];
        // 0--1,左上角、右上角、左下、右下
        point[0][0] = (mX - d - x0) * cosr + (mY - d - y0) * sinr + x0;
        point[0][1] = -(mX - d - x0) * sinr + (mY - d - y0) * cosr + y0;
        point[1][0] = (mX + d + mWidth - x0) * cosr + (mY - d - y0) * sinr + x0;
        point[1][1] = -(mX + d + mWidth - x0) * sinr + (mY - d - y0) * cosr + y0;
        point[2][0] = (mX - d - x0) * cosr + (mY + d + mHeight - y0) * sinr + x0;
        point[2][1] = -(mX - d - x0) * sinr + (mY + d + mHeight - y0) * cosr + y0;
        point[3][0] = (mX + d + mWidth - x0) * cosr + (mY + d + mHeight - y0) * sinr + x0;
        point[3][1] = -(mX + d + mWidth - x0) * sinr + (mY + d + mHeight - y0) * cosr + y0;

        return point;
    }

    /**
     * Rotated corners used by contains; index order is top-left, top-right, bottom-left,
     * bottom-right, so walking 0→1→3→2 follows the perimeter.
     */
    public float[][] getRectF() {
        float cosr = (float) Math.cos((360 - mAngle) * Math.PI / 180);
        float sinr = (float) Math.sin((360 - mAngle) * Math.PI / 180);
        float x0 = mX + mWidth / 2;
        float y0 = mY + mHeight / 2;

        float[][] point = new float[4][2];
        // 0--1,左上角、右上角、左下、右下
        point[0][0] = (mX - x0) * cosr + (mY - y0) * sinr + x0;
        point[0][1] = -(mX - x0) * sinr + (mY - y0) * cosr + y0;
        point[1][0] = (mX + mWidth - x0) * cosr + (mY - y0) * sinr + x0;
        point[1][1] = -(mX + mWidth - x0) * sinr + (mY - y0) * cosr + y0;
        point[2][0] = (mX - x0) * cosr + (mY + mHeight - y0) * sinr + x0;
        point[2][1] = -(mX - x0) * sinr + (mY + mHeight - y0) * cosr + y0;
        point[3][0] = (mX + mWidth - x0) * cosr + (mY + mHeight - y0) * sinr + x0;
        point[3][1] = -(mX + mWidth - x0) * sinr + (mY + mHeight - y0) * cosr + y0;
        return point;
    }

    /**
     * 右边线的中点
     *
     * @param pic_box_w 表情包边框增加值
     * @return
     */
    public float[] getRightLineCenter(float pic_box_w) {
        float[] f = {0.f, 0.f};
        f[0] = mX + mWidth + pic_box_w;
        f[1] = mY + mHeight / 2;
        return f;
    }

    /**
     * 返回文字信息
     *
     * @return
     */
    public String getText() {
        return mText;
    }

    /**
     * @return 表情的风格
     */
    public Emotions getEmotions() {
        return mEmotions;
    }

    public void setEmotions(Emotions newEmotion) {
        mEmotions = newEmotion;
    }

    public Sentences getSentence() {
        return sentence;
    }

    /**
     * Lower width bound for scaleWidth: the box may not get narrower than one character, so a line
     * never has to hold less than a single character. Empty text keeps the previous mMin.
     */
    private void measureMin() {
        if (TextUtils.isEmpty(mText))
            return;
        mMin = mPaint.measureText(mText.substring(0, 1));// 返回字符串中的实际字符数的宽度。
    }

    /**
     * Picture first, then text, so the caption is painted over the background.
     */
    public void onDraw(Canvas canvas) {
        drawPendant(canvas);
        drawText(canvas);
    }

    /**
     * 编辑。 绘制图片和文字，有旋转缩放
     */
    public void onDraw(Canvas canvas, float scale, float scaleHeight, float translateX, float translateY) {

        // Unlike drawPendant, this path skips drawing when the bitmap could not be loaded.
        if (mPendantInfo != null) // 绘制表情背景
        {
            Bitmap bitmap = getBitmap();
            if (bitmap != null) {
                Matrix matrix = getMatrix(scale, scaleHeight, translateX, translateY);
                canvas.drawBitmap(bitmap, matrix, null);
            }
        }
        drawText(canvas, scale, scaleHeight, translateX, translateY);
    }

    /**
     * 旋转指定角度，顺时针旋转，纯旋转
     */
    public void rotate(float degree) {
        // Adding 360 before the modulo keeps the result in 0..360 for small negative steps, e.g.
        // 10 + (-30) + 360 = 340.
        mAngle = (mAngle + degree + 360) % 360;
    }

    /**
     * Uniform resize about the box centre, with the new width clamped to [mMin, mMax]. Example:
     * width 200, mMax 300, scale 2 gives mscale = min(400, 300)/200 = 1.5, and mX moves left by
     * 200*0.5/2 = 50 so the centre stays put. Text area offsets and font size are multiplied by
     * the same factor.
     */
    public void scale(float scale) {

        float mscale;
        if (scale > 1) {
            mscale = Math.min(mWidth * scale, mMax) / mWidth;
        } else {
            mscale = Math.max(mWidth * scale, mMin) / mWidth;
        }
        mX -= mWidth * (mscale - 1) / 2;
        mY -= mHeight * (mscale - 1) / 2;
        mWidth = mWidth * mscale;
        mHeight = mHeight * mscale;
        mTextLeftTopX = mTextLeftTopX * mscale;
        mTextLeftTopY = mTextLeftTopY * mscale;
        mTextRightBottomX = mTextRightBottomX * mscale;
        mTextRightBottomY = mTextRightBottomY * mscale;
        mTextSize = mTextSize * mscale;// 字体跟着修改
    }

    /**
     * 缩放宽度
     */
    public void scaleWidth(float scale) {
        measureMin();
        float mscale;
        if (scale > 1) {
            mscale = Math.min(mWidth * scale, mMax) / mWidth;
        } else {
            mscale = Math.max(mWidth * scale, mMin) / mWidth;
        }

        float cosr = (float) Math.cos((360 - mAngle) * Math.PI / 180);
        float sinr = (float) Math.sin((360 - mAngle) * Math.PI / 180);
        // Half the width change, moved along the box's rotated horizontal axis. At angle 0 with
        // width 200 and mscale 1.2, d = 20 and the centre moves right by 20, so mX ends unchanged
        // and the box grows to the right.
        float d = (mscale - 1) * mWidth / 2;
        float x1 = d * cosr;
        float y1 = d * sinr;
        float x0 = mX + mWidth / 2;
        float y0 = mY + mHeight / 2;
        x0 = x0 + x1;
        y0 = y0 - y1;

        mWidth = mWidth * mscale;
        mTextLeftTopX = mTextLeftTopX * mscale;
        mTextLeftTopY = mTextLeftTopY * mscale;
        mTextRightBottomX = mTextRightBottomX * mscale;
        mTextRightBottomY = mTextRightBottomY * mscale;
        updateTextPaint(true);

        // Height comes from laying the text out at the new input width with the stroke paint, so a
        // narrower box grows taller as lines wrap.
        mHeight = getTextHeight(mPaint, mText, getInputWidth());
        mX = x0 - mWidth / 2;
        mY = y0 - mHeight / 2;

        // Lines are re-wrapped at the unchanged mTextSize, so the font size is not refitted here.
        tli = getP(getInputWidth(), mText);
    }

    /**
     * 为文字p次补丁
     *
     * @param pi
     */
    public void setPendant(PendantInfo pi) {
        // First picture: the box is fitted to the bitmap with its longer side bounded by the
        // current width, which is at least 200, and the text area comes from the picture's
        // TextArea divided by mRate. Replacing a picture keeps mWidth and recomputes height from
        // the new aspect ratio. Null removes the picture and makes the text area the whole box.
        if (pi != null) {
            if (mPendantInfo == null) {
                mPendantInfo = pi;

                Bitmap bmp = getBitmap(mContext, pi);
                mBmpH = bmp.getHeight();
                mBmpW = bmp.getWidth();

                boolean c;
                float l = mWidth;
                // c selects which side initWH bounds by l: the width when the box is wider than
                // tall, otherwise the height. A fresh layer has 0x0, so c is false and l becomes
                // 200.
                if (mWidth > mHeight) {
                    c = true;
                } else {
                    c = false;
                }

                if (l < 200) {
                    l = 200;
                }

                initWH(l, c);

                if (mPendantInfo.textArea != null) {
                    TextArea textArea = mPendantInfo.textArea;
                    mTextLeftTopX = textArea.getLeftTopX() / mRate;
                    mTextLeftTopY = textArea.getLeftTopY() / mRate;
                    mTextRightBottomX = textArea.getRightBottomX() / mRate;
                    mTextRightBottomY = textArea.getRightBottomY() / mRate;
                }
                updateText(true);
            } else {
                mPendantInfo = pi;
                Bitmap bmp = getBitmap(mContext, pi);
                mBmpH = bmp.getHeight();
                mBmpW = bmp.getWidth();
                float d = mWidth / mInitialWidth;
                // mRate is recomputed so the new bitmap still maps onto the initial width; the
                // initial height follows the new bitmap's aspect ratio.
                mRate = mBmpW / mInitialWidth;
                mInitialHeight = mBmpH / mRate;
                mHeight = mInitialHeight * d;
                if (mPendantInfo.textArea != null) {
                    TextArea textArea = mPendantInfo.textArea;
                    // A replacement pendant keeps the current width; mRate follows the new bitmap.
                    // Its area is also scaled by how far the box has been resized since first fitted.
                    mTextLeftTopX = textArea.getLeftTopX() * d / mRate;
                    mTextLeftTopY = textArea.getLeftTopY() * d / mRate;
                    mTextRightBottomX = textArea.getRightBottomX() * d / mRate;
                    mTextRightBottomY = textArea.getRightBottomY() * d / mRate;
                }
                updateText(true);
            }
        } else {
            mPendantInfo = null;
            mTextLeftTopX = 0;
            mTextLeftTopY = 0;
            mTextRightBottomX = mWidth;
            mTextRightBottomY = mHeight;
            // Without a picture, updateText(false) grows or shrinks the box height to fit the text
            // instead of changing the font size.
            updateText(false);
        }
    }

    /**
     * Sets the initial and current size from the bitmap, bounding either width (c true) or height
     * (c false) by l. l == -1 means fit to half the screen width. Example with c true, bitmap
     * 800x400 and l 200: width 200, mRate 4, height 100. When l exceeds the bitmap side, the
     * bitmap's natural size is used and mRate is left as it was.
     */
    private void initWH(float l, boolean c) {
        float _len = mContext.getResources().getDisplayMetrics().widthPixels / 2.0f;
        if (c) {
            if (l == -1)
                if (mBmpW <= _len) {
                    mInitialWidth = mBmpW;
                    mInitialHeight = mBmpH;
                } else {
                    mRate = mBmpW / _len;
                    mInitialWidth = _len;
                    mInitialHeight = mBmpH / mRate;
                }
            else if (l <= mBmpW) {
                mInitialWidth = l;
                mRate = mBmpW / l;
                mInitialHeight = mBmpH / mRate;
            } else {
                mInitialHeight = mBmpH;
                mInitialWidth = mBmpW;
            }
        } else {
            if (l == -1) {
                if (mBmpH <= _len) {
                    mInitialWidth = mBmpW;
                    mInitialHeight = mBmpH;
                } else {
                    mRate = mBmpH / _len;
                    mInitialHeight = _len;
                    mInitialWidth = mBmpW / mRate;
                }
            } else if (l <= mBmpH) {
                mInitialHeight = l;
                mRate = mBmpH / l;
                mInitialWidth = mBmpW / mRate;
            } else {
                mInitialHeight = mBmpH;
                mInitialWidth = mBmpW;
            }
        }
        mHeight = mInitialHeight;
        mWidth = mInitialWidth;
    }

    /**
     * 为文字p次补丁
     *
     * @param title
     */
    public void setSentence(Sentences title) {
        // A null sentence is ignored and the current text is kept.
        if (title != null) {
            sentence = title;
            mText = title.content;
            if (mPendantInfo == null) {
                mTextLeftTopX = 0;
                mTextLeftTopY = 0;
                mTextRightBottomX = mWidth;
                mTextRightBottomY = mHeight;
                updateText(false);
            } else {
                updateText(true);
            }
        }
    }

    /**
     * b is true when a picture is present. The font size is then nudged in 0.05 steps until the
     * StaticLayout height just fits the text area: shrinking while too tall, or growing until it
     * overflows and then stepping back once. When b is false, the box and text area height are set
     * to the text height instead. Either way, the final mTextSize and lines are taken from
     * getPerfectFontSizeAndLines.
     */
    private void updateText(boolean b) {

        updateTextPaint(true);
        float lineWidth = getInputWidth();
        float lineHeight = getInputHeight();
        float textHeight = getTextHeight(mPaint, mText, lineWidth);
        if (textHeight > lineHeight) {
            if (b) {
                while (textHeight > lineHeight) {
                    mTextSize -= 0.05;
                    updateTextPaint(true);
                    textHeight = getTextHeight(mPaint, mText, lineWidth);
                }
            } else {
                // The text area's top offset is kept, and the box height is set to reach the text
                // area's bottom.
                mTextRightBottomY = mTextLeftTopY + textHeight;
                mHeight = mTextRightBottomY;
            }
        } else {
            if (b) {
                while (textHeight < lineHeight) {
                    mTextSize += 0.05;
                    updateTextPaint(true);
                    textHeight = getTextHeight(mPaint, mText, lineWidth);
                }
                mTextSize -= 0.05;
                updateTextPaint(true);
            } else {
                mTextRightBottomY = textHeight;
                mHeight = textHeight;
            }
        }

        tli = getPerfectFontSizeAndLines(getInputHeight(), getInputWidth(), mText);
        mTextSize = tli.textSize;// p次后的新字体大小.
    }

    /**
     * 设置文字
     */
    public void setText(String text) {
        mText = text;
    }

    public void translate(int dx, int dy) {
        mX += dx;
        mY += dy;
    }

    /**
     * true prepares the white outline pass, with a stroke width of 4 at the base text size that
     * grows in proportion, e.g. 8 at twice the size; false prepares the black fill pass.
     */
    private void updateTextPaint(boolean isMiaobian) {

        mPaint.setTextSize(mTextSize);

        if (isMiaobian) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);

            float scale = mTextSize / _init_text_size;
            mPaint.setStrokeWidth(4 * scale);

            if (mPendantInfo == null) {
            }
        } else {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(0);
            mPaint.setFakeBoldText(false);
            mPaint.setColor(Color.BLACK);

            if (mPendantInfo == null) {
            }
        }
    }

    /**
     * Sizes a text-only layer: one line at its measured width if it fits within mMax, otherwise
     * mMax wide with a wrapped StaticLayout height. The text area is then made equal to the whole
     * box.
     */
    private void initText() // 文字宽度和高度
    {
        updateTextPaint(true);

        float w = mPaint.measureText(mText);
        float h;
        // This runs before makeLayer widens mMax, so the wrap limit here is the constructor's 3/5
        // of the screen width, e.g. 600 on a 1000px-wide screen.
        if (w > mMax) {

            w = mMax;
            h = getTextHeight(mPaint, mText, mMax);
        } else {
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            h = (float) Math.ceil(metrics.descent - metrics.ascent);
        }

        mWidth = w;
        mInitialWidth = w;

        mHeight = h;
        mInitialHeight = h;

        mTextLeftTopX = 0;
        mTextLeftTopY = 0;
        mTextRightBottomX = w;
        mTextRightBottomY = h;

        tli = getPerfectFontSizeAndLines(getInputHeight(), getInputWidth(), mText);
        mTextSize = tli.textSize;// p次后的新字体大小.
    }

    public static Bitmap getBitmap(Context context, PendantInfo pi) {
        String path = pi.bigPath;
        if (pi.source != 0)// 星标包，大图片的名字需要改变。
        {
            path = PendantManager.getBigPath(context, path);
        }
        return Data.load(context, path);
    }

    /**
     * Lays the text out at the given width, truncated to int, with a 1.1 line spacing multiplier
     * and no extra padding, and returns the total pixel height of all lines.
     */
    public static float getTextHeight(TextPaint paint, String text, float maxWidth) {
        StaticLayout staticLayout = new StaticLayout(text, paint, (int) maxWidth, Layout.Alignment.ALIGN_NORMAL,
                lineSpace, 1.0f, false);
        return staticLayout.getHeight();
    }

    /**
     * Builds a picture layer placed at (x, y). setPendant must run after the position is set and
     * while the size is still 0x0, so the picture's height is bounded by 200. The len and c
     * parameters are not used here.
     */
    public static ELayer makeLayer(Context context, Emotions emotions, PendantInfo pi, float x, float y, float len,
            boolean c) {
        ELayer eLayer = new ELayer(context);
        if (pi != null) {

            Bitmap bmp = getBitmap(context, pi);

            eLayer.mX = x;
            eLayer.mInitialX = x;
            eLayer.mY = y;
            eLayer.mInitialY = y;

            eLayer.mBmpW = bmp.getWidth();
            eLayer.mBmpH = bmp.getHeight();

            eLayer.setPendant(pi);// 放在设置位置的后面。

            // Widens the maximum scaled width to three screen widths, replacing the constructor's
            // 3/5 bound.
            eLayer.mMax = context.getResources().getDisplayMetrics().widthPixels * 3;// 为屏幕宽度的3倍
        }
        eLayer.mEmotions = emotions;
        return eLayer;
    }

    /**
     * Picture-only variant: the size comes straight from initWH with the caller's len and c. The
     * text area offsets keep their field defaults, because the TextArea is not read here.
     */
    public static ELayer makeLayer(Context context, PendantInfo pi, float x, float y, float len, boolean c) {
        ELayer eLayer = new ELayer(context);
        if (pi != null) {

            Bitmap bmp = getBitmap(context, pi);

            eLayer.mX = x;
            eLayer.mInitialX = x;
            eLayer.mY = y;
            eLayer.mInitialY = y;

            eLayer.mBmpW = bmp.getWidth();
            eLayer.mBmpH = bmp.getHeight();
            eLayer.initWH(len, c);
            eLayer.mPendantInfo = pi;
            eLayer.mMax = context.getResources().getDisplayMetrics().widthPixels * 3;// 为屏幕宽度的3倍
        }
        return eLayer;
    }

    /**
     * Text layer that also records the chosen emotion style.
     */
    public static ELayer makeLayer(Context context, Emotions mEmotions, Sentences sentences, float x, float y) {
        ELayer layer = makeLayer(context, sentences, x, y);
        layer.mEmotions = mEmotions;
        return layer;
    }

    /**
     * Text-only layer sized by initText; the caption's content becomes mText, and title must not
     * be null because its content is read directly.
     */
    private static ELayer makeLayer(Context context, Sentences title, float x, float y) {
        ELayer layer = new ELayer(context);

        layer.mX = x;
        layer.mInitialX = x;
        layer.mY = y;
        layer.mInitialY = y;

        layer.sentence = title;
        layer.mText = title.content;
        layer.initText();

        layer.mMax = context.getResources().getDisplayMetrics().widthPixels * 3;// 为屏幕宽度的3倍
        return layer;
    }
}
