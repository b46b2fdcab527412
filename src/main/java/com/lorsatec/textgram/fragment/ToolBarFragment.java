/*
 * Hosts a tool bar whose at and chat images pass clicks on to registered listeners, a thumbnail
 * view that takes a bitmap as its background, and a counter text. The views are looked up in
 * onCreateView, so setThumbnail and set140 work only after that has run. Listeners can be added at
 * any time; they are kept in the order added, and duplicates are kept too.
 */
package com.lorsatec.textgram.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsatec.textgram.R;

import java.util.ArrayList;
import java.util.List;

public class ToolBarFragment extends Fragment implements View.OnClickListener {
	View atView;
	View chatView;
	View thumbnailView;
	TextView tv140;
	int i = 140;

	List<OnAtClickListener> atListenerList = new ArrayList<OnAtClickListener>();
	List<OnChatClickListener> chatListenerList = new ArrayList<OnChatClickListener>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tool_bar, container,
				false);
		atView = view.findViewById(R.id.imageview_at);
		chatView = view.findViewById(R.id.imageview_chat);
		thumbnailView = view.findViewById(R.id.imageview_thumbnail);
		tv140 = (TextView) view.findViewById(R.id.textview_140);

		atView.setOnClickListener(this);
		chatView.setOnClickListener(this);

		return view;
	}

	public void setThumbnail(Bitmap bitmap) {
		thumbnailView.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}

	/**
	 * Each call appends, and nothing removes a listener, so adding the same one twice means it is
	 * called twice per click.
	 */
	public void setOnAtClickListener(OnAtClickListener onAtClickListener) {
		atListenerList.add(onAtClickListener);
	}

	public void setOnChatClickListener(OnChatClickListener onChatClickListener) {
		chatListenerList.add(onChatClickListener);
	}

	/**
	 * Shows 140 minus the argument, with no clamping: 20 gives "120" and 150 gives "-10".
	 */
	public void set140(int remain) {
		tv140.setText(String.valueOf(i - remain));
	}
	@Override
	public void onClick(View v) {
		if (v == atView) {
			for (OnAtClickListener onAtClickListener : atListenerList) {
				onAtClickListener.onClick(v);
			}
		} else if (v == chatView) {
			for (OnChatClickListener onChatClickListener : chatListenerList) {
				// Each chat listener receives the text of the R.string.chat resource, not the
				// clicked view.
				String str = getString(R.string.chat);
				onChatClickListener.onClick(str);
			}
		}
	}

	public interface OnAtClickListener {
		public void onClick(View v);
	}

	public interface OnChatClickListener {
		public void onClick(String s);
	}

}
