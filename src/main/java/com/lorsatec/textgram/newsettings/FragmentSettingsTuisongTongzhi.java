/*
 * Shows five push-notification toggles and a quiet-time label, keeps each toggle's flag in
 * SettingsParameters and reports every change to the server. Each checked change first stores its
 * flag, then builds a ParamsUploader in update mode with a numeric type code and 1 or 0. Tapping
 * the quiet-time row opens FragmentSettingsTuisongTongzhiQuiet. When that dialog reports a new
 * start and end, the label is refreshed and a restTime request is sent. Server replies are only
 * logged, and the local flag is kept either way.
 */
package com.lorsatec.textgram.newsettings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Trace;

import java.util.HashMap;
import java.util.Map;

public class FragmentSettingsTuisongTongzhi extends DialogFragment implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{

	View quietLayout,gengxinLayout,beizanLayout,xinpinglunLayout,xinfensiLayout,beibiaojiLayout;
	ToggleButton gengxinBtn,beizanBtn,xinpinglunBtn,xinfensiBtn,beibiaojiBtn;
	TextView quietTxt;
	SettingsParameters setparams;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.MyFragmentStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v =inflater.inflate(R.layout.fragment_settings_tuisongtongzhi, container, false);
		
		quietLayout = v.findViewById(R.id.tog_quiet_layout);
		gengxinLayout = v.findViewById(R.id.tog_gengxin_layout);
		beizanLayout = v.findViewById(R.id.tog_beizan_layout);
		xinpinglunLayout = v.findViewById(R.id.tog_youxinpinglun_layout);
		xinfensiLayout = v.findViewById(R.id.tog_youxinfensi_layout);
		beibiaojiLayout = v.findViewById(R.id.tog_beibiaoji_layout);
		gengxinBtn = (ToggleButton) v.findViewById(R.id.tog_gengxin);
		beizanBtn = (ToggleButton) v.findViewById(R.id.tog_beizan);
		xinpinglunBtn = (ToggleButton) v.findViewById(R.id.tog_youxinpinglun);
		xinfensiBtn = (ToggleButton) v.findViewById(R.id.tog_youxinfensi);
		beibiaojiBtn = (ToggleButton) v.findViewById(R.id.tog_beibiaoji);
		quietTxt = (TextView) v.findViewById(R.id.quiet_time_txt);
		
		quietLayout.setOnClickListener(this);
		gengxinLayout.setOnClickListener(this);
		beizanLayout.setOnClickListener(this);
		xinpinglunLayout.setOnClickListener(this);
		xinfensiLayout.setOnClickListener(this);
		beibiaojiLayout.setOnClickListener(this);
		gengxinBtn.setOnCheckedChangeListener(this);
		beizanBtn.setOnCheckedChangeListener(this);
		xinpinglunBtn.setOnCheckedChangeListener(this);
		xinfensiBtn.setOnCheckedChangeListener(this);
		beibiaojiBtn.setOnCheckedChangeListener(this);
		
		View back = v.findViewById(R.id.header_left);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentSettingsTuisongTongzhi.this.dismiss();
			}
		});
		
		// The label starts from the stored quiet_time_str text, or the resttime_default string
		// when none is stored.
		String quietStr = Config.getSharedPreferences(getActivity(), null).getString("quiet_time_str", getString(R.string.resttime_default));
		quietTxt.setText(quietStr);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		
		setparams = SettingsParameters.getInstance(getActivity());
		
		// setparams is already set, so any of these calls that changes a button fires
		// onCheckedChanged, which stores and uploads that same value again.
		gengxinBtn.setChecked(setparams.getParameters("receive_gengxin"));
		beizanBtn.setChecked(setparams.getParameters("receive_beizan"));
		xinpinglunBtn.setChecked(setparams.getParameters("receive_xinpinglun"));
		xinfensiBtn.setChecked(setparams.getParameters("receive_xinfensi"));
		beibiaojiBtn.setChecked(setparams.getParameters("receive_beibiaoji"));
		
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Listeners are attached in onCreateView but setparams only in onActivityCreated, so a
		// change before then is neither stored nor uploaded.
		if(setparams == null)
			return;
		
		// Type codes per toggle are gengxin 1, beizan 2, xinpinglun 3, xinfensi 4 and beibiaoji 5.
		// For example, switching beizan off posts method=update, type=2, value=0.
		int  type = 0,value;
		value =isChecked?1:0;
		if(view == gengxinBtn){
			type = 1;
			setparams.setParameters("receive_gengxin", isChecked);
		}else if (view == beizanBtn) {
			type = 2;
			setparams.setParameters("receive_beizan", isChecked);
		}else if (view == xinpinglunBtn) {
			type = 3;
			setparams.setParameters("receive_xinpinglun", isChecked);
		}else if (view == xinfensiBtn) {
			type = 4;
			setparams.setParameters("receive_xinfensi", isChecked);
		}else if (view == beibiaojiBtn) {
			type = 5;
			setparams.setParameters("receive_beibiaoji", isChecked);
		}
		
		// A detached fragment still stores the flag above but skips the upload.
		FragmentActivity fa = getActivity();
		if (fa == null)
			return;
		
		ParamsUploader paramsUploader = new ParamsUploader(getActivity(), ParamsUploader.UPDATE);
		paramsUploader.setPushParams(String.valueOf(type), String.valueOf(value));
		paramsUploader.excute();
		
	}


	/**
	 * Holds one request's fields; method picks which of them excute sends.
	 */
	class ParamsUploader{
		
		/**
		 * Same endpoint as the privateState requests in FragmentSettingsBottomPart.
		 */
		final String baseUrl = Constant.SERVER_HOST + "huotusns/sns/setting"; 
		final DataLoader2 dataLoader = new DataLoader2();
		
		public static final String UPDATE = "update";
		public static final String RESTTIME = "restTime";
		
		public String method;
		/**
		 * Defaults used when setRestTime is not called: start 0, end 8.
		 */
		private int sTime = 0;
		private int eTime = 8;
		private String type = "0";
		private String value = "0";//0、1分别对应关,开
		private Context mC;
		
		public ParamsUploader(Context mContext,String method){
			this.method = method;
			this.mC = mContext;
		}
		
		public void setPushParams(String type,String value){
			this.type = type;
			this.value = value;
		}
		
		public void setRestTime(int sTime,int eTime){
			this.sTime = sTime;
			this.eTime = eTime;
		}
		
		public void excute(){
			Map<String, String> params = new HashMap<String, String>();
			// A method other than UPDATE or RESTTIME posts an empty parameter map.
			if(UPDATE.equals(method)){
				params.put("method", "update");
				params.put("type", type);
				params.put("value", value);
			}else if(RESTTIME.equals(method)){
				params.put("method", "restTime");
				params.put("sTime", String.valueOf(sTime));
				params.put("eTime", String.valueOf(eTime));
			}
			// Both outcomes are only logged; nothing is rolled back or retried.
			dataLoader.postData(baseUrl, params, mC, new DataLoader.DataListener() {
				
				@Override
				public void onFinish(String source) {
					Trace.log("update success...");
				}
				
				@Override
				public void onFail(String msg) {
					Trace.log("update fail...");
				}
			});
		}
	}
	

	@Override
	public void onClick(View v) {
		if (v == gengxinLayout) {
			gengxinBtn.performClick();
		}else if (v == beizanLayout) {
			beizanBtn.performClick();
		}else if (v == xinpinglunLayout) {
			xinpinglunBtn.performClick();
		}else if (v == xinfensiLayout) {
			xinfensiBtn.performClick();
		}else if (v == beibiaojiLayout) {
			beibiaojiBtn.performClick();
		}else if (v == quietLayout) {
			final FragmentSettingsTuisongTongzhiQuiet dialogMarkFragment = new FragmentSettingsTuisongTongzhiQuiet();
			FragmentTransaction ft = getActivity()
			.getSupportFragmentManager().beginTransaction();
			dialogMarkFragment.show(ft, "dialog");
			// The listener is attached after show(); the quiet dialog calls dismiss with the
			// chosen start and end.
			dialogMarkFragment.setDismissListener(new FragmentSettingsTuisongTongzhiQuiet.QuietTimeDismissListener() {
				
				@Override
				public void dismiss(int start, int end) {
					
					// The fragment may be detached by the time the quiet dialog closes; then
					// nothing is refreshed or sent.
					FragmentActivity fa = getActivity();
					if (fa == null)
						return;
					
					// The label is re-read from the stored quiet_time_str rather than built from
					// start and end.
					String quietStr = Config.getSharedPreferences(fa, null).getString("quiet_time_str", getString(R.string.resttime_default));
					quietTxt.setText(quietStr);
					
					ParamsUploader paramsLoader = new ParamsUploader(fa, ParamsUploader.RESTTIME);
					paramsLoader.setRestTime(start, end);
					paramsLoader.excute();
				}
			});
		}
	}
}
