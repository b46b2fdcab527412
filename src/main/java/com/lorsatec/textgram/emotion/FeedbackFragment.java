/*
 * Dialog that sends a text feedback report of one of four kinds to the server and shows the
 * outcome. The kind comes from the feedTag argument and picks the title and the text that
 * pre-fills the input. The layout holds four panels (submit, submitting, success and fail), and
 * each step shows exactly one of them. OK switches to submitting and calls getData, which checks
 * the network, posts the text and switches to success or fail from the reply. The fail panel's
 * confirm button returns to the submit panel for another try, while cancel and the success confirm
 * close the dialog.
 */
package com.lorsatec.textgram.emotion;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.utils.Constant;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends DialogFragment implements View.OnClickListener {
	private String mUrl = Constant.SERVER_HOST + "huotusns/feedback";
	private View mCancel;
	private View mOk;
	private View mQueren;
	private View mFailQueren;
	private String dialog_title_text;
	private EditText editView;
	private String edit_hint_text;
	private TextView dialog_title;

	/**
	 * These values are sent as the type parameter of the request and are checked in onCreateView
	 * to pick the title and hint; 2 and 4 share the sticker strings.
	 */
	public static final int FEED_BiaoQing = 1;
	public static final int FEED_TieZhi = 2;
	public static final int FEED_TaiCi = 3;
	public static final int FEED_DaoJuWu = 4;
	private int mFeedTag = 0;
	private DataLoader2 mLoader;

	private View mSubmit;
	private View mSubmit_success;
	private View mSubmit_fail;
	private View mSubmiting;

	/** For the FragmentManager when it re-creates the dialog; the type comes back from the arguments. */
	public FeedbackFragment() {
	}

	/**
	 * Also stores the kind in the arguments, so onCreate restores it when the system re-creates
	 * the dialog through the empty constructor.
	 */
	public FeedbackFragment(int mFeedTag) {
		this.mFeedTag = mFeedTag;
		Bundle args = new Bundle();
		args.putInt("feedTag", mFeedTag);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
			mFeedTag = getArguments().getInt("feedTag", mFeedTag);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);

		mLoader = new DataLoader2();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_feedback, container, false);
		if (mFeedTag == FEED_BiaoQing) {
			dialog_title_text = getActivity().getResources().getString(
					R.string.feedback_emotion);
			edit_hint_text = getActivity().getResources().getString(
					R.string.feedback_emotion_hint);
		} else if ((mFeedTag == FEED_TieZhi) || mFeedTag == FEED_DaoJuWu) {
			dialog_title_text = getActivity().getResources().getString(
					R.string.feedback_tiezhi);
			edit_hint_text = getActivity().getString(
					R.string.feedback_tiezhi_hint);

		} else if (mFeedTag == FEED_TaiCi) {
			dialog_title_text = getActivity().getResources().getString(
					R.string.feedback_taici);
			edit_hint_text = getActivity().getResources().getString(
					R.string.feedback_taici_hint);

		}

		mOk = view.findViewById(R.id.ok);
		mOk.setOnClickListener(this);
		mQueren = view.findViewById(R.id.queren);
		mQueren.setOnClickListener(this);
		mFailQueren = view.findViewById(R.id.fail_queren);
		mFailQueren.setOnClickListener(this);

		dialog_title = ((TextView) view.findViewById(R.id.feedback_dialog_title));
		dialog_title.setText(dialog_title_text);
		editView = (EditText) view.findViewById(R.id.editText1);
		// The hint is placed as real text with the cursor at its end, so the user edits or appends
		// to it rather than seeing a placeholder.
		editView.setText(edit_hint_text);
		editView.setSelection(edit_hint_text.length());

		mCancel = view.findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);

		mSubmit = view.findViewById(R.id.submit);
		mSubmiting = view.findViewById(R.id.submiting);
		mSubmit_success = view.findViewById(R.id.submit_success);
		mSubmit_fail = view.findViewById(R.id.submit_failear);
		// 设置默认视图
		mSubmit.setVisibility(View.VISIBLE);
		mSubmit_success.setVisibility(View.GONE);
		mSubmiting.setVisibility(View.GONE);
		mSubmit_fail.setVisibility(View.GONE);

		Tools.ui.fitViewByWidth(getActivity(), mOk, 248d, 71d, 640d);
		Tools.ui.fitViewByWidth(getActivity(), mCancel, 248d, 71d, 640d);
		Tools.ui.fitViewByWidth(getActivity(), mQueren, 248d, 71d, 640d);
		Tools.ui.fitViewByWidth(getActivity(), mFailQueren, 248d, 71d, 640d);

		return view;
	}

	public void getData() {
		boolean isNetWorkActive = Tools.os.networkDetect(getActivity()
				.getApplication());
		// When offline, the request is never sent and the fail panel shows at once.
		if (!isNetWorkActive) {
			mSubmit.setVisibility(View.GONE);
			mSubmit_success.setVisibility(View.GONE);
			mSubmiting.setVisibility(View.GONE);
			mSubmit_fail.setVisibility(View.VISIBLE);
			return;
		}

		String content = "";
		// If the user clears the field, the hint text is sent instead, so content is never empty.
		if (editView.getText().toString().equals("")) {
			content = edit_hint_text;
		} else {
			content = editView.getText().toString();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "feedback");
		params.put("content", content);
		params.put("type", String.valueOf(mFeedTag));
		mLoader.postData(mUrl, params, getActivity(), new DataLoader.DataListener() {

			@Override
			public void onFinish(String data) {
				// Only a reply whose result is exactly success or fail changes the panels; an
				// empty reply or any other result leaves the submitting panel showing.
				if (!TextUtils.isEmpty(data)) {
					JSONObject root;
					try {
						root = new JSONObject(data);
						String result = root.optString("result", "");
						if (result.equals("success")) {
							mSubmit.setVisibility(View.GONE);
							mSubmit_success.setVisibility(View.VISIBLE);
							mSubmiting.setVisibility(View.GONE);
							mSubmit_fail.setVisibility(View.GONE);
						} else if (result.equals("fail")) {
							mSubmit.setVisibility(View.GONE);
							mSubmit_success.setVisibility(View.GONE);
							mSubmiting.setVisibility(View.GONE);
							mSubmit_fail.setVisibility(View.VISIBLE);

						}
					} catch (JSONException e) {
						e.printStackTrace();
						mSubmit.setVisibility(View.GONE);
						mSubmit_success.setVisibility(View.GONE);
						mSubmiting.setVisibility(View.GONE);
						mSubmit_fail.setVisibility(View.VISIBLE);
					}

				}
			}

			@Override
			public void onFail(String error) {
				mSubmit.setVisibility(View.GONE);
				mSubmit_success.setVisibility(View.GONE);
				mSubmiting.setVisibility(View.GONE);
				mSubmit_fail.setVisibility(View.VISIBLE);
			}

		});
	}

	@Override
	public void onClick(View arg0) {
		// The submitting panel is shown before the request starts, so it stays visible while
		// getData waits for the reply.
		if (arg0 == mOk) {
			mSubmit.setVisibility(View.GONE);
			mSubmit_success.setVisibility(View.GONE);
			mSubmiting.setVisibility(View.VISIBLE);
			mSubmit_fail.setVisibility(View.GONE);
			getData();
		} else if (arg0 == mCancel) {
			dismiss();

		} else if (arg0 == mQueren) {
			dismiss();
		} else if (arg0 == mFailQueren) {
			mSubmit.setVisibility(View.VISIBLE);
			mSubmit_success.setVisibility(View.GONE);
			mSubmiting.setVisibility(View.GONE);
			mSubmit_fail.setVisibility(View.GONE);
		}

	}
}
