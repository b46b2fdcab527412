/*
 * Lists five social accounts with a toggle each and shares their on/off flags with
 * SettingsParameters. A toggle for an account whose database record is bound only stores its new
 * checked state. A toggle for an unbound account starts that network's authorization through
 * SNSTemplete. The result of that authorization is stored as the flag, and on success the returned
 * model is inserted into SnsDbHelper. The toggle is then set through the handler, using
 * currentClick to know which button the result belongs to.
 */
package com.lorsatec.textgram.newsettings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.oauth20.BindCallback;
import com.lorsatec.textgram.oauth20.SNSTemplete;
import com.lorsatec.textgram.oauth20.Utils;

public class FragmentSettingsSNS extends DialogFragment implements View.OnClickListener{

	View fbLayout,twitterLayout,sinaLayout,qzoneLayout,qweiboLayout;
	ToggleButton fbBtn,twitterBtn,sinaBtn,qzoneBtn,qweiboBtn;
	
	SettingsParameters set;
	
	/**
	 * Last toggle tapped; the handler sets its state when an authorization result arrives.
	 */
	ToggleButton currentClick;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate so it is in place before the dialog is built.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.MyFragmentStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings_sns, container,
				false);

		fbLayout = v.findViewById(R.id.sns_facebook_layout);
		twitterLayout = v.findViewById(R.id.sns_twitter_layout);
		sinaLayout = v.findViewById(R.id.sns_sina_layout);
		qzoneLayout = v.findViewById(R.id.sns_qzone_layout);
		qweiboLayout = v.findViewById(R.id.sns_qweibo_layout);

		fbBtn = (ToggleButton) v.findViewById(R.id.sns_facebook);
		twitterBtn = (ToggleButton) v.findViewById(R.id.sns_twitter);
		sinaBtn = (ToggleButton) v.findViewById(R.id.sns_sina);
		qzoneBtn = (ToggleButton) v.findViewById(R.id.sns_qzone);
		qweiboBtn = (ToggleButton) v.findViewById(R.id.sns_qweibo);

		fbLayout.setOnClickListener(this);
		twitterLayout.setOnClickListener(this);
		sinaLayout.setOnClickListener(this);
		qzoneLayout.setOnClickListener(this);
		qweiboLayout.setOnClickListener(this);

		fbBtn.setOnClickListener(toggleBtnClickListener);
		twitterBtn.setOnClickListener(toggleBtnClickListener);
		sinaBtn.setOnClickListener(toggleBtnClickListener);
		qzoneBtn.setOnClickListener(toggleBtnClickListener);
		qweiboBtn.setOnClickListener(toggleBtnClickListener);
		
		/**
		 * 如果有绑定ID则根据SetParams的set值设置开关状态；
		 * 如果没有绑定ID则直接将开关状态设置为关闭；
		 * SetParams的点击事件中绑定的事件中，如果已经有绑定的ID，则直接更改SetParams的set值；
		 * 如果没有绑定的ID，则直接绑定，绑定后更改Set
		 */
		set = SettingsParameters.getInstance(getActivity());
		fbBtn.setChecked(set.getParameters("facebook",isBind("facebook")));
		twitterBtn.setChecked(set.getParameters("twitter",isBind("twitter")));
		sinaBtn.setChecked(set.getParameters("sina",isBind("sina")));
		qzoneBtn.setChecked(set.getParameters("qzone",isBind("qzone")));
		qweiboBtn.setChecked(set.getParameters("qq",isBind("qq")));
		
		View back = v.findViewById(R.id.header_left);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentSettingsSNS.this.dismiss();
			}
		});
		
		return v;
	}

	/**
	 * Returns 1 when the stored record for blogName is bound and its flag is already set, else 0;
	 * the result is the second argument of the getParameters calls in onCreateView.
	 */
	public int isBind(String blogName){
		SnsDbHelper.Model model = Utils.getSnsById_NAME(getActivity(), blogName);
		if(model.isBind&&set.getParameters(blogName))
			return 1;
		return 0;
	}
	
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
	}

	View.OnClickListener toggleBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String blogName = "";//其实只需要获取进行网络请求的时候的blogname
			if (v == fbBtn) {
				currentClick = fbBtn;
				blogName = "facebook";
			} else if (v == twitterBtn) {
				currentClick = twitterBtn;
				blogName = "twitter";
			} else if (v == sinaBtn) {
				currentClick = sinaBtn;
				blogName = "sina";
			} else if (v == qzoneBtn) {
				currentClick = qzoneBtn;
				blogName = "qzone";
			} else if (v == qweiboBtn) {
				currentClick = qweiboBtn;
				blogName = "qq";
			}
			SnsDbHelper.Model model = Utils.getSnsById_NAME(getActivity(), blogName);
			// For an unbound account the button keeps its flipped state until the handler sets it
			// from the authorization result.
			if(model.isBind){
				//如果已经绑定了，则说明只需要改变一下状态就可以了
				set.setParameters(blogName, currentClick.isChecked());
			}else{
				//如果没有绑定，则要经过请求绑定的过程之后再修改状态
				bindToServer(blogName);
			}
		}
	};

	public void bindToServer(String bn) {
		// Copied into a final local so the anonymous callback can read it.
		final String bnc = bn;
		SNSTemplete sns = Utils.getSnsEntry(bn);
		sns.doAuthorize(getActivity(), new BindCallback() {

			@Override
			public void bindSuccess(SnsDbHelper.Model model) {

				// 绑定成功的时候插入到数据库中
				SnsDbHelper helper = SnsDbHelper
						.getInstance(getActivity());
				helper.insert(model);
				set.setParameters(bnc, true);
				// The callbacks only post a message code instead of touching the button, so the
				// change is applied on the thread that created the fragment.
				handler.sendEmptyMessage(4);
			}

			@Override
			public void bindFail() {
				set.setParameters(bnc, false);
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Maps message codes to the last tapped toggle: 4 after a successful bind checks it, 0 after a
	 * failed one unchecks it, and other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				currentClick.setChecked(false);
				break;
			case 4:
				currentClick.setChecked(true);
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// The Facebook test is a separate if, but a view matches at most one row, so each tap
		// clicks one toggle.
		if (v == fbLayout) {
			fbBtn.performClick();
		}
		if (v == twitterLayout) {
			twitterBtn.performClick();
		} else if (v == sinaLayout) {
			sinaBtn.performClick();
		} else if (v == qzoneLayout) {
			qzoneBtn.performClick();
		} else if (v == qweiboLayout) {
			qweiboBtn.performClick();
		}
	}
}
