/*
 * Lists font choices as maps with "name" and "type" keys and shows each name rendered in its own
 * typeface. The types default, monospace, sans_serif and serif map to the platform's built-in
 * Typefaces, and any other value is treated as an asset path and loaded with
 * Typeface.createFromAsset. getItem returns the resolved Typeface, and getView repeats the same
 * mapping to style the label. onClick does nothing.
 */
package com.lorsatec.textgram.textpendant.beans;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsatec.textgram.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TypefaceAdapter extends BaseAdapter implements View.OnClickListener {

	public class ViewHolder {
		TextView btn;
	}

	private List<Map<String, String>> typeList = new ArrayList<Map<String, String>>();
	private Context context;
	private LayoutInflater inflater;

	public TypefaceAdapter(Context context, List<Map<String, String>> typeList) {
		super();
		this.context = context;
		this.typeList = typeList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The constructor replaces the initial empty list with its argument, so typeList must be
		// non-null.
		return typeList.size();
	}

	@Override
	public Object getItem(int position) {
		String type = typeList.get(position).get("type");
		Typeface tf = null;
		// Matching is exact and case-sensitive, and a map without a "type" entry throws
		// NullPointerException here.
		if (type.equals("default")) {
			tf = Typeface.DEFAULT;
		} else if (type.equals("monospace")) {
			tf = Typeface.MONOSPACE;
		} else if (type.equals("sans_serif")) {
			tf = Typeface.SANS_SERIF;
		} else if (type.equals("serif")) {
			tf = Typeface.SERIF;
		} else {
			// For example, a type of "fonts/a.ttf" loads that asset file, building a new Typeface
			// on every call.
			tf = Typeface.createFromAsset(context.getAssets(), type); 
		}
		return tf;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and findViewById run only for new views, and recycled views bring their holder
		// in their tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.text_type_panel_item, null);
			holder.btn = (TextView) convertView.findViewById(R.id.type_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name=typeList.get(position).get("name");
		String type=typeList.get(position).get("type");
		Typeface tf = null;
		if (type.equals("default")) {
			tf = Typeface.DEFAULT;
		} else if (type.equals("monospace")) {
			tf = Typeface.MONOSPACE;
		} else if (type.equals("sans_serif")) {
			tf = Typeface.SANS_SERIF;
		} else if (type.equals("serif")) {
			tf = Typeface.SERIF;
		} else {
				tf = Typeface.createFromAsset(context.getAssets(), type); 
		}
		// The label and its typeface are set on every call because a recycled view still shows the
		// previous row's values.
		holder.btn.setText(name);
		holder.btn.setTypeface(tf);
		return convertView;
	}

	@Override
	public void onClick(View v) {
	}

}
