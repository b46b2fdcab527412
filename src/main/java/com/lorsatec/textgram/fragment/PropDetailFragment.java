/*
 * Shows one PendantInfo as a pager page: its large image, name, size and download count, with
 * cancel and download buttons. The fragment must be made by newIntance, because onCreate reads pi
 * back from the arguments and onCreateView uses it without a check. Button presses go, with the
 * fragment and its pi, to the OnEvent set through setOnEvent; with none set they do nothing.
 */
package com.lorsatec.textgram.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.wcw.imgcache.ImageCallback;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

public class PropDetailFragment extends Fragment {
	private ImageResizer mImageWorker;
	private ImageCallback callback;
	
	private PendantManager pendantManager;

	/**
	 * Not kept in the arguments, unlike pi; it is set only through setOnEvent.
	 */
	OnEvent mOnEvent;

	public void setOnEvent(OnEvent mOnEvent) {
		this.mOnEvent = mOnEvent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A page the pager rebuilds from its saved state gets pi back from its arguments.
		pi = (PendantInfo) getArguments().getSerializable("pi");
		// The image worker and callback are built once per fragment; onCreateView uses them to
		// load pi.bigUrl into the icon.
		mImageWorker = Utils.getImageResizer(getActivity());
		callback = new ImageCallback(getActivity(), mImageWorker);
		pendantManager = PendantManager.getInstance(getActivity().getApplicationContext());
	}

	PendantInfo pi;
	private View panel2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// pi is read without a null check. newIntance keeps it in the arguments, so a page rebuilt
		// by the system has it too.
		panel = inflater.inflate(R.layout.prop_item_detail, container, false);
		panel2 = panel.findViewById(R.id.pendant_info_dialog);
		ImageView iconImage = (ImageView) panel.findViewById(R.id.pendant_info_image);
		callback.loadImage(pi.bigUrl, iconImage, null);
		
		TextView name = (TextView)panel.findViewById(R.id.pendant_info_name);
		name.setText(pi.name);
		
		// The size gets a k suffix, so a fileSize of 120 shows as "120k" after the daxiao label.
		String fileSize = pi.fileSize + "k";
		TextView size = (TextView)panel.findViewById(R.id.pendant_info_size);
		size.setText(getString(R.string.daxiao) + fileSize);
		
		TextView downloads = (TextView)panel.findViewById(R.id.pendant_info_downloads);
		downloads.setText(getString(R.string.xiazaicishu) + pi.downloadCount);
		
		cancel = (Button)panel.findViewById(R.id.pendant_info_cancel);
		cancel.setOnClickListener(onClickListener);
		down = (Button)panel.findViewById(R.id.pendant_info_download);
		down.setOnClickListener(onClickListener);
		return panel;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so panel2 has already been found; the numbers go unchanged to
		// Tools.ui.fitViewByWidth.
		Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), panel2, 540, 640,640);
	}

	private View panel;
	
	private Button cancel;
	private Button down;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Buttons are matched by identity against the fields set in onCreateView.
			if(v == down){
				if(mOnEvent != null){
					mOnEvent.ondownload(PropDetailFragment.this, pi);
				}
			}else if(v == cancel){
				if(mOnEvent != null){
					mOnEvent.oncancel(PropDetailFragment.this, pi);
				}
			}
		}
	};
	
	/**
	 * The only path that sets pi, and the arguments it is read back from.
	 */
	public static PropDetailFragment newIntance(PendantInfo pi){
		// pi is set on the field as well as in the arguments, and putSerializable needs
		// PendantInfo to be Serializable.
		PropDetailFragment propDetailFragment = new PropDetailFragment();
		propDetailFragment.pi = pi;
		Bundle args = new Bundle();
		args.putSerializable("pi", pi);
		propDetailFragment.setArguments(args);
		return propDetailFragment;
	}

	public interface OnEvent {
		void oncancel(PropDetailFragment propDetailFragment, PendantInfo pi);

		void ondownload(PropDetailFragment propDetailFragment, PendantInfo pi);
	}

}
