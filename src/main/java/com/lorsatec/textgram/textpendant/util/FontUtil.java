/*
 * Measures text with one shared Paint. Setting a size recomputes two cached values: a line height
 * taken from the font metrics (bottom minus top), and a glyph width taken from the bounds of the
 * first character of the sample text. getFontHeight and getFontWidth return these cached values.
 * The no-argument constructor leaves both at zero until setTextSize runs. stringWidth measures at
 * the cached size, while getStringWidth and getStringHeight reset the paint to the size they are
 * given, and getStringHeight also overwrites the cached height.
 */
package com.lorsatec.textgram.textpendant.util;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 计算字体大小的工具类
 * 
 */
public class FontUtil {
	
	// 默认的字体大小
	public static final float DEFAULT_FONT_SIZE = 14;
	
	// 用于测量文字的画笔
	private Paint paint = new Paint();
	
	// 字体高度 px
	private int fontHeight;
	
	// 字体宽度 px
	private int fontWidth;
	
	// 字体大小px
	private float text_size = DEFAULT_FONT_SIZE;
	
	// 用于计算的字体内容，默认为汉字“嘀”
	private String text_content = DEFAUT_FONT_TEXT;
	
	private static final String DEFAUT_FONT_TEXT = "嘀";
	
	public FontUtil(){};
	
	/**
	 * 构造函数
	 * 
	 * @param _textSize 当前需要的字体大小
	 */
	public FontUtil(float _textSize){
		
		text_size = _textSize;
		text_content = DEFAUT_FONT_TEXT;
		init();		// 该方法用于计算文本内容的高度和宽度
	}
	
	/**
	 * 注意该方法为提前调用setTextSize方法后才准确；首先调用setTextSize方法
	 * @return
	 */
	public int getFontHeight()
	{
		return fontHeight;
	}
	
	/**
	 * 注意该方法为提前调用setTextSize方法后才准确；首先调用setTextSize方法
	 * @return
	 */
	public int getFontWidth()
	{
		return fontWidth;
	}
	
	/**
	 * 设置文本的大小
	 * 
	 * @param textSize
	 */
	public void setTextSize(float textSize){
		text_size = textSize;
		init();		// 该方法用于计算文本内容的高度和宽度
	}
	
	/**
	 * 设置需要用于计算高度的内容，默认为汉字“嘀”
	 * 
	 * @param textContent 默认为汉字“嘀”
	 */
	@Deprecated
	public void setTextContent(String textContent){
		
		// The new content is read only by the next init, so setTextSize must run afterwards for
		// the cached width to follow it; init reads characters 0 to 1 only.
		text_content = textContent;
	}
	
	/**
	 * 用于计算文本内容的高度和宽度
	 */
	private void init(){
		
		paint.setTextSize(text_size);
		Rect rect = new Rect();
		// 只取第一个字符计算宽度
		paint.getTextBounds(text_content,0,1,rect);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Top-to-bottom extent of the font, so the height is the same for any text at this size,
		// not just for the sample glyph.
		fontHeight = fm.bottom - fm.top;
		fontWidth = rect.right - rect.left;
	}
	
	public int stringWidth(String textContent){
		// The size is reset to the cached one because getStringWidth and getStringHeight leave the
		// paint at whatever size they were given; the fractional width from measureText is
		// truncated.
		paint.setTextSize(text_size);
		return (int)paint.measureText(textContent);
	}
	
	public int getStringWidth(float textSize,String textContent){
		paint.setTextSize(textSize);
		return (int)paint.measureText(textContent);
	}
	
	public int getStringHeight(int textSize){
		paint.setTextSize(textSize);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		fontHeight = fm.bottom - fm.top;
		return fontHeight;
	}
}
