/*
 * Shows a radio group of five social networks and keeps the checked one in step with the saved
 * preference "last_snsname_which_at_friends". On each resume, init reads that preference and, if
 * it is empty, falls back to a bound network that has a friends list. It then checks that
 * network's button, or opens SocialTimeSetActivity when nothing is found. When the user checks a
 * bound network, it is saved and reported to the ItemSelectedListener; an unbound one starts
 * authorization instead. On success, bindCallback stores the account and posts to mHandler, which
 * reports the selection.
 */
package com.lorsatec.textgram.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.SocialTimeSetActivity;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.oauth20.BindCallback;
import com.lorsatec.textgram.oauth20.SNSTemplete;
import com.lorsatec.textgram.oauth20.Utils;
import com.wcw.utlis.Tools;

import java.util.List;

public class ItemFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener {
	private RadioButton mRadioButton;
	private RadioButton mRadioButton0;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private RadioGroup mRadioGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item, container, false);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
		mRadioGroup.setOnCheckedChangeListener(this);

		mRadioButton = (RadioButton) view.findViewById(R.id.radio);
		mRadioButton0 = (RadioButton) view.findViewById(R.id.radio0);
		mRadioButton1 = (RadioButton) view.findViewById(R.id.radio1);
		mRadioButton2 = (RadioButton) view.findViewById(R.id.radio2);
		mRadioButton3 = (RadioButton) view.findViewById(R.id.radio3);

		return view;
	}

	private SnsDbHelper mSnsDbHelper;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mSnsDbHelper = SnsDbHelper.getInstance(getApplicationContext());
		Tools.ui.fitViewByWidth(getApplicationContext(), mRadioButton, 68, 68,
				640);
		Tools.ui.fitViewByWidth(getApplicationContext(), mRadioButton0, 68, 68,
				640);
		Tools.ui.fitViewByWidth(getApplicationContext(), mRadioButton1, 68, 68,
				640);
		Tools.ui.fitViewByWidth(getApplicationContext(), mRadioButton2, 68, 68,
				640);
		Tools.ui.fitViewByWidth(getApplicationContext(), mRadioButton3, 68, 68,
				640);
	}

	@Override
	public void onResume() {
		super.onResume();
		init();
	}

	private void init() {
		try {
			String last = Config.getSharedPreferences(getApplicationContext(),
					Config.basicConfig).getString("last_snsname_which_at_friends", "");
			if (TextUtils.isEmpty(last)) {
				List<SnsDbHelper.Model> list = Utils
						.getBindSns(getApplicationContext());
				// Every matching model overwrites last, so when several bound networks have
				// friends lists, the last one in list order wins.
				for (SnsDbHelper.Model model : list) {
					if (Utils.hasFiendsList(model)) {
						last = model.blogName;
					}
				}
			}
			// Still empty means there is no saved choice and no usable bound network, so the user
			// is sent to the settings screen instead.
			if (TextUtils.isEmpty(last)) {
				Intent friendsSet = new Intent();
				friendsSet.setClass(getApplicationContext(),
						SocialTimeSetActivity.class);
				startActivity(friendsSet);
			} else {
				// If this changes the group's selection, onCheckedChanged runs, so a bound network
				// is saved again and the listener is told once more.
				setChecked(last);
			}

		} catch (Exception e) {

		}
	}

	private void setChecked(String name) {
		if (name.equals("lorsatec")) {
			mRadioButton.setChecked(true);
		} else if (name.equals("facebook")) {
			mRadioButton0.setChecked(true);
		} else if (name.equals("twitter")) {
			mRadioButton1.setChecked(true);
		} else if (name.equals("sina")) {
			mRadioButton2.setChecked(true);
		} else if (name.equals("qq")) {
			mRadioButton3.setChecked(true);
		}
	}

	/**
	 * Returns null while the fragment is not attached to an activity; callers pass the result on
	 * without checking it.
	 */
	private Context getApplicationContext() {
		Context applicationContext = null;
		if (getActivity() != null) {
			applicationContext = getActivity().getApplicationContext();
		}
		return applicationContext;
	}

	public interface ItemSelectedListener {
		void onItemSelected(String name);
	}

	private ItemSelectedListener mItemSelectedListener;

	public void performOnItemSelected(String name) {
		if (mItemSelectedListener != null) {
			mItemSelectedListener.onItemSelected(name);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Without a listener the change is ignored entirely: nothing is saved and no binding
		// starts.
		if (mItemSelectedListener != null) {
			String name = "";
			if (mRadioButton.getId() == checkedId) {
				name = "lorsatec";
			} else if (mRadioButton0.getId() == checkedId) {
				name = "facebook";
			} else if (mRadioButton1.getId() == checkedId) {
				name = "twitter";
			} else if (mRadioButton2.getId() == checkedId) {
				name = "sina";
			} else if (mRadioButton3.getId() == checkedId) {
				name = "qq";
			}
			SnsDbHelper.Model model = Utils.getSnsById_NAME(getApplicationContext(), name);
			if (model != null) {
				// Only a bound network is saved here; an unbound one is saved later by
				// bindSuccess, once authorization succeeds.
				if (model.isBind == true) {
					Config.getEditor(getApplicationContext(),
							Config.basicConfig)
							.putString("last_snsname_which_at_friends", name)
							.commit();
					mItemSelectedListener.onItemSelected(name);
				} else {
					bind(name);
				}
			}
		}
	}

	public void setItemSelectedListener(ItemSelectedListener mItemSelectedListener) {
		this.mItemSelectedListener = mItemSelectedListener;
	}

	BindCallback bindCallback = new BindCallback() {
		@Override
		public void bindSuccess(SnsDbHelper.Model model) {
			super.bindSuccess(model);
			// The account and the preference are stored before posting, so an init run later by a
			// what 1 message finds the new name.
			mSnsDbHelper.insert(model);
			Config.getEditor(getApplicationContext(), Config.basicConfig)
					.putString("last_snsname_which_at_friends", model.blogName)
					.commit();
			Message msg = Message.obtain(mHandler, 0, model);
			mHandler.sendMessage(msg);
		}

		@Override
		public void bindFail() {
			init();
		}
	};

	/**
	 * A network with no entry from Utils.getSnsEntry is ignored, so the checked button stays on an
	 * unbound network.
	 */
	private void bind(String name) {
		SNSTemplete sns = Utils.getSnsEntry(name);
		if (sns != null) {
			sns.doAuthorize(getActivity(), bindCallback);
		}
	}

	/**
	 * Created without a looper argument, so it handles messages on the looper of the thread that
	 * builds the fragment. This class sends only what 0 itself, but it also passes mHandler to
	 * ensureFollow, and a what 1 message reruns init.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Utils.ensureFollow(getActivity(),
						(SnsDbHelper.Model) msg.obj, mHandler);
				performOnItemSelected(((SnsDbHelper.Model) msg.obj).blogName);
			} else if (msg.what == 1) {
				init();
			}
		};
	};

}
