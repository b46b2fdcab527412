/*
 * Shows a list of ARGB color ints as rounded square swatches, each row inflated from
 * text_color_panel_item and reused through a ViewHolder. getItem returns the Integer color at a
 * position, and every getView call builds a new GradientDrawable filled with that color. An
 * onClick handler draws a red stroked rectangle together with the clicked button, then invalidates
 * it.
 */
package com.lorsatec.textgram.textpendant.beans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.lorsatec.textgram.R;

import java.util.List;

public class ColorAdapter extends BaseAdapter implements View.OnClickListener {
	private int focusColor = 0xfff10908;
	private Drawable  lastDraw;
	private Button lastbtn;
	public class ViewHolder {
		ImageView btn;
		
	}
	private List<Integer> colorsList;
	private Context context;
	private LayoutInflater inflater;
	
	
	public ColorAdapter(Context context,List<Integer> colors) {
		super();
		this.context = context;
		this.colorsList = colors;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return colorsList != null ? colorsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return colorsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New views are inflated once and tagged with their holder, and recycled views reuse that
		// holder to skip findViewById.
		if(convertView==null) {
			holder=new ViewHolder();
			
			convertView = inflater.inflate(
					R.layout.text_color_panel_item, null);
			holder.btn = (ImageView) convertView.findViewById(R.id.color_btn);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
			GradientDrawable d = new GradientDrawable();
			d.setColor(colorsList.get(position));
			d.setShape(GradientDrawable.RECTANGLE);
			// Eight values are x and y radius pairs for the four corners, giving 10-pixel rounding
			// on each.
			d.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
			Canvas ca = new Canvas();			
			// Square bounds whose side comes from the text_color_btn dimension, converted from
			// float to whole pixels.
			Rect rect = new Rect(0, 0,(int) context.getResources().getDimension(R.dimen.text_color_btn) ,(int) context.getResources().getDimension(R.dimen.text_color_btn) );
			d.setBounds(rect);
			d.draw(ca);
			
			holder.btn.setImageDrawable(d);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The clicked view must be a Button, otherwise this cast throws ClassCastException.
		Button btn = (Button)v;
		Canvas ca = new Canvas();			
		Rect _rec = ca.getClipBounds();
		// Pulling right and bottom in by one pixel keeps a stroke along those edges inside the
		// bounds.
		_rec.bottom--;
		_rec.right--;
		Paint paint = new Paint();
		paint.setColor(0xffff0000);
		paint.setStyle(Paint.Style.STROKE);
		ca.drawRect(_rec, paint );
		btn.draw(ca );
		btn.invalidate();
	}

}
