/*
 * Replaces the locally stored sentence list with one cached as JSON in shared preferences, inside
 * a dialog. Pressing the OK button hides the title and buttons, shows a progress bar, parses the
 * cached JSON into a map and posts it to the Handler. The Handler rewrites the sentence table in
 * one transaction, shows the title and content from the JSON, copies a stored text version, clears
 * the cache and update flag, and leaves only the close button visible. Title and content must be
 * set before the view is created, since they are only copied into the views there.
 */
package com.lorsatec.textgram.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.emotion.Sentences;
import com.lorsatec.textgram.pendant.beans.PendantDB;
import com.lorsatec.textgram.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogUpdateSentencesFragment extends DialogFragment implements View.OnClickListener {

	protected static final String KEY_SENTENCES = "sentences";
	/**
	 * Message code the Handler switches on; it is the only code it handles.
	 */
	private static final int MESSAGE_INSERT_TAICI = 5;
	/** 请求的url */
	protected static final String SENTENCE_URL = Constant.SERVER_HOST + "pendant?method=getPendantText";
	private TextView dialogTitle;
	private TextView dialogContent;
	private Button dialogXiacizaishuo;
	private Button dialogOk;
	private Button dialogQueren;
	private View querenLL;
	private View normalLL;

	private ProgressBar dialogProgressBar;
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No title bar, because the layout supplies its own title view.
		int style = STYLE_NO_TITLE, theme = R.style.dialog;

		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View mPanel = inflater.inflate(R.layout.dialog_update_sentences, container,
				false);
		dialogTitle = (TextView) mPanel.findViewById(R.id.dialog_title);
		dialogContent = (TextView) mPanel.findViewById(R.id.dialog_content);
		dialogProgressBar = (ProgressBar) mPanel
				.findViewById(R.id.update_sentences_progressbar);
		dialogQueren = (Button) mPanel
				.findViewById(R.id.queren);
		normalLL=mPanel.findViewById(R.id.normalLL);
		querenLL=mPanel.findViewById(R.id.querenLL);
		// Shows the title and content set through the setters before inflation; setting them later
		// does not update the views.
		dialogTitle.setText(title);
		dialogContent.setText(content);
		dialogXiacizaishuo = (Button) mPanel
				.findViewById(R.id.dialog_xiacizaishuo);
		dialogOk = (Button) mPanel.findViewById(R.id.dialog_ok);

		dialogXiacizaishuo.setOnClickListener(this);
		dialogOk.setOnClickListener(this);
		dialogQueren.setOnClickListener(this);
		return mPanel;
	}

	@Override
	public void onClick(View v) {
		if (v == dialogXiacizaishuo) {
			// This button and the close button shown after a finished update both clear the
			// show-once flag before dismissing.
			Config.getEditor(getActivity().getApplicationContext(), null).putBoolean("updateSentenceShowOnce", false).commit();
			dismiss();
		} else if (v == dialogOk) {
			dialogTitle.setVisibility(View.GONE);
			dialogProgressBar.setVisibility(View.VISIBLE);
			normalLL.setVisibility(View.GONE);
			querenLL.setVisibility(View.GONE);
			dialogContent.setText(getActivity().getString(R.string.update_sentences));
			// Parsing runs here in the click callback, while the database work waits for the
			// Handler to process the posted message.
			updateSentences();
			
		}else if(v==dialogQueren){
			Config.getEditor(getActivity().getApplicationContext(), null).putBoolean("updateSentenceShowOnce", false).commit();
			dismiss();
		}
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_INSERT_TAICI:
				/** 更新语句 **/
				PendantDB pendantDB = new PendantDB(getActivity().getApplicationContext());
				SQLiteDatabase db = pendantDB.getWritableDatabase();
				// Delete and inserts share one transaction, so a null or empty list commits an
				// emptied table.
				db.beginTransaction();
				pendantDB.deleteSentences(db);
				// Null when the JSON had no sentences array, or the array was empty.
				List<Sentences> sentences = ((HashMap<String, Object>) msg.obj).get(KEY_SENTENCES) == null ? null
						: (List<Sentences>) ((HashMap<String, Object>) msg.obj).get(KEY_SENTENCES);
				if (sentences != null && sentences.size() > 0) {
					for (int i = 0; i < sentences.size(); i++) {
						pendantDB.insertSentences(db, sentences.get(i));
					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();

				dialogTitle.setText((String) ((HashMap<String, Object>) msg.obj).get("title"));
				dialogContent.setText((String) ((HashMap<String, Object>) msg.obj).get("content"));
				// The version written back comes from the textVersionInSharedPreference key, not
				// from the textVersion entry in the map.
				int textVersion = Config.getSharedPreferences(getActivity().getApplicationContext(), "lorsatec_sp")
						.getInt("textVersionInSharedPreference", 0);
				Config.getEditor(getActivity().getApplicationContext(), "lorsatec_sp").putInt("textVersion",
						textVersion).commit();

				Config.getEditor(getActivity().getApplicationContext(), null).putBoolean("needupdate__", false).commit();
				// Clearing the cache means a second press would find an empty string and post
				// nothing.
				Config.getEditor(getActivity().getApplicationContext(), "lorsatec_sp")
						.putString("SentencesInSharedPreference",
								"").commit();

				/************** 点击确定后的操作 ************/
				dialogTitle.setVisibility(View.VISIBLE);
				dialogProgressBar.setVisibility(View.GONE);
		//下载完成后，显示关闭
				querenLL.setVisibility(View.VISIBLE);
				normalLL.setVisibility(View.GONE);

				break;
			}
		}

	};
	/**
	 * 处理字符串，插入数据库
	 *
	 *
	 */
	private void updateSentences() {
		// Reads the JSON text cached under SentencesInSharedPreference; the dialog itself makes no
		// network request.
		String pendantStr = Config.getSharedPreferences(getActivity().getApplicationContext(), "lorsatec_sp")
				.getString("SentencesInSharedPreference", "");
		JSONObject jsonObject;
		try {
			// An empty or malformed string throws here, the trace is printed and no message is
			// posted, so the progress bar stays visible.
			jsonObject = new JSONObject(pendantStr);
			String title = jsonObject.optString("title");
			String content = jsonObject.optString("content");
			int textVersion = jsonObject.optInt("textVersion");
			JSONArray sentencesJsonArray = jsonObject.optJSONArray(KEY_SENTENCES);
			List<Sentences> sentences = parseSentencesJson(sentencesJsonArray);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_SENTENCES, sentences);
			map.put("title", title);
			map.put("content", content);
			map.put("textVersion", textVersion);
			handler.sendMessage(handler.obtainMessage(MESSAGE_INSERT_TAICI, map));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null rather than an empty list when the array is null or has no entries. Entries
	 * that fail to parse are skipped, so three entries where the second lacks locale give a list
	 * of two.
	 */
	public static List<Sentences> parseSentencesJson(JSONArray jsonObject) {
		List<Sentences> sentences = null;
		if (jsonObject != null && jsonObject.length() > 0) {
			int length = jsonObject.length();
			sentences = new ArrayList<Sentences>(length);
			for (int i = 0; i < length; i++) {
				try {
					Sentences sentence = parseToModelFromJSONObject(jsonObject.getJSONObject(i));
					if (sentence != null)
						sentences.add(sentence);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return sentences;
	}

	/**
	 * Throws if content, emotionId or locale is missing; id defaults to 0 and memo to an empty
	 * string.
	 */
	public static Sentences parseToModelFromJSONObject(JSONObject jsonObject) throws JSONException {
		Sentences sentence = new Sentences();
		sentence.id = jsonObject.optInt("id");
		sentence.content = jsonObject.getString("content");
		sentence.emotionId = jsonObject.getString("emotionId");
		sentence.locale = jsonObject.getString("locale");
		sentence.memo = jsonObject.optString("memo", "");
		return sentence;
	}

}
