/*
 * Keeps two picture-saving flags and a privacy flag in SettingsParameters and shows each as a
 * toggle. The picture toggles write their flag on every checked change. The privacy toggle instead
 * uses a click listener, installed in onActivityCreated once setparams exists, and that listener
 * asks the server first. Turning privacy on needs OK in JiamiDialogFragment and a POST of
 * privateState 1, while turning it off posts privateState 0 directly. In both cases the toggle and
 * the stored flag follow the server reply rather than the tap.
 */
package com.lorsatec.textgram.newsettings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.utils.Constant;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.Map;

public class FragmentSettingsBottomPart extends Fragment implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{
	
	View funnyedLayout,originalLayout,jiamiLayout;
	ToggleButton funnyedBtn,originalBtn,jiamiBtn;
	SettingsParameters setparams;
	
	/**
	 * The same endpoint the push-settings uploader in FragmentSettingsTuisongTongzhi posts to;
	 * only method privateState is sent from here.
	 */
	private static final String URL = Constant.SERVER_HOST + "huotusns/sns/setting";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v =inflater.inflate(R.layout.fragment_newsettings_bottompart, container, false);
		funnyedLayout = v.findViewById(R.id.tog_funnyed_pic_layout);
		originalLayout = v.findViewById(R.id.tog_original_pic_layout);
		jiamiLayout = v.findViewById(R.id.tog_jiami_layout);
		funnyedBtn = (ToggleButton) v.findViewById(R.id.tog_funnyed_pic);
		originalBtn = (ToggleButton) v.findViewById(R.id.tog_original_pic);
		jiamiBtn = (ToggleButton) v.findViewById(R.id.tog_jiami);
		
		funnyedLayout.setOnClickListener(this);
		originalLayout.setOnClickListener(this);
		jiamiLayout.setOnClickListener(this);
		funnyedBtn.setOnCheckedChangeListener(this);
		// jiamiBtn gets no checked-change listener, so setChecked on it never writes
		// save_jiami_pic; only the server replies below do. Nor does it restore a tap still waiting
		// for the dialog after a rotation: it shows the stored flag.
		jiamiBtn.setSaveEnabled(false);
		originalBtn.setOnCheckedChangeListener(this);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		
		// setparams must be set before the setChecked calls below, because a call that changes a
		// picture toggle fires onCheckedChanged, which writes through setparams.
		setparams = SettingsParameters.getInstance(getActivity());
		
		boolean parameters1 = setparams.getParameters("save_funnyed_pic");
		funnyedBtn.setChecked(parameters1);
		boolean parameters2 = setparams
				.getParameters("save_original_pic", 2);
		originalBtn.setChecked(parameters2);
		// Writing both flags back stores them even when setChecked left the button unchanged and
		// so fired no listener; the value from the two-argument read is persisted here too.
		setparams.setParameters("save_funnyed_pic", parameters1);
		setparams.setParameters("save_original_pic", parameters2);
		
		jiamiBtn.setChecked(setparams.getParameters("save_jiami_pic"));
		
		View.OnClickListener click = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The network is checked again here because the button can be tapped directly, not
				// only through jiamiLayout.
				if(!Tools.os.networkDetect(getActivity())){
					// The tap has already flipped the button; it goes back to the stored flag.
					jiamiBtn.setChecked(setparams.getParameters("save_jiami_pic"));
					Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.wangluoyichang), Toast.LENGTH_LONG).show();
					return;
				}
				
				// The stored flag, not the button's already-flipped state, picks the direction:
				// false means privacy is being turned on, true means it is being turned off.
				final boolean saveflag = setparams.getParameters("save_jiami_pic");
				if(!saveflag){
					final JiamiDialogFragment jiamiDialogFragment = new JiamiDialogFragment();
					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
					jiamiDialogFragment.show(ft, "dialog");
					jiamiDialogFragment.setClickLisnter(new DialogClickListener() {
						
						@Override
						public void okClick() {
							
							// dismiss runs right after postData, not from the reply callbacks, so
							// the button is only settled later in onFinish or onFail.
							DataLoader2 loader = new DataLoader2();
							Map<String, String> parameters = new HashMap<String, String>();
							parameters.put("method", "privateState");
							parameters.put("privateState", String.valueOf(1));
							loader.postData(URL, parameters, getActivity(), new DataLoader.DataListener() {
								
								@Override
								public void onFinish(String source) {
									// Only a reply containing "success" counts as accepted; any
									// other reply leaves the stored flag unchanged and the button
									// off again.
									if(source.contains("success")){
										jiamiBtn.setChecked(true);
										setparams.setParameters("save_jiami_pic", true);
									}else{
										jiamiBtn.setChecked(false);
									}
								}
								
								@Override
								public void onFail(String msg) {
									jiamiBtn.setChecked(false);
								}
							});
							jiamiDialogFragment.dismiss();
						}
						
						@Override
						public void cancleClick() {
							// Cancel undoes the tap's flip to on without sending any request.
							jiamiBtn.setChecked(false);
							jiamiDialogFragment.dismiss();
						}
					});
				}else{
					// Turning off needs no confirmation; the tap has already flipped the button
					// off, and a failure or a reply without success turns it back on.
					Map<String, String> params = new HashMap<String, String>();
					params.put("method", "privateState");
					params.put("privateState", "0");
					DataLoader2 loader = new DataLoader2();
					loader.postData(URL, params, getActivity(),new DataLoader.DataListener() {
						
						@Override
						public void onFinish(String source) {
							if(source.contains("success")){
								jiamiBtn.setChecked(false);
								setparams.setParameters("save_jiami_pic", false);
							}else{
								jiamiBtn.setChecked(true);
							}
						}
						
						@Override
						public void onFail(String msg) {
							jiamiBtn.setChecked(true);
						}
					});
				}
			}
		};
		jiamiBtn.setOnClickListener(click);
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Only the two picture toggles are registered for this listener, so the privacy button
		// never reaches here.
		if(view == funnyedBtn)
			setparams.setParameters("save_funnyed_pic", isChecked);
		else if(view == originalBtn)
			setparams.setParameters("save_original_pic", isChecked);
	}

	@Override
	public void onClick(View v) {
		// A row tap calls performClick on its toggle, which flips it and then runs the toggle's
		// listeners just as a direct tap would.
		if (v == funnyedLayout) {
			funnyedBtn.performClick();
		}else if(v==originalLayout){
			originalBtn.performClick();
		}else if(v==jiamiLayout){
			// Without network the privacy row shows the error and leaves the button alone, so
			// there is no flip to undo.
			if(!Tools.os.networkDetect(getActivity())){
				Toast.makeText(getActivity().getApplicationContext(), getActivity().getString(R.string.wangluoyichang), Toast.LENGTH_LONG).show();
				return;
			}
			jiamiBtn.performClick();
		}
	}
	
	/**
	 * Callback through which JiamiDialogFragment reports OK or cancel to the privacy click
	 * listener.
	 */
	interface DialogClickListener{
		public void okClick();
		public void cancleClick();
	}
	
}
