/*
 * Lets the user edit the line of text attached to a sticker, either by typing freely or by picking
 * one of the recommended sentences loaded from PendantDB for the sticker id in the intent.
 * onCreate reads the extras "emoId" and the optional "sen", queries the list and the sticker, and
 * builds the views before attaching the adapter. Tapping a list item copies that sentence into the
 * editor and records its id. Confirming writes the edited text into the current Sentences object
 * and returns it under "sen" with result code 4.
 */
package com.lorsatec.textgram.emotion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.pendant.beans.PendantDB;
import com.wcw.utlis.Tools;

import java.util.List;

/**
 * 贴纸信息，修改台词
 * @see FeedbackFragment
 * @see Emotions
 * @see Sentences
 * */
public class EEditSentencesActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mHeaderLeft;
	private ImageView mHeaderRight;
	private EditText mEditText;
	/**推荐台词列表*/
	private ListView mListView;
	private ESentencesAdapter mAdapter;	
	private TextView mTuijianTV;
	private View bumanyi;
	/**判断用户是否选中了列表项*/
	private boolean isSelected = false;
	/**
	 * Static, so the last picked id is shared by all instances and outlives this activity; it is
	 * only passed to the database when this instance's isSelected is true.
	 */
	private static int lastSentenceId = 0;
	/**贴纸id*/
	private int emoId;
	private String title = "";
	/**当前选中的台词*/
	private Sentences mCurrentSlectedSentence;
	private PendantDB emoDB;
	private String content = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_sentence);
		// The launching intent must carry extras; without them the getInt call below throws a
		// NullPointerException.
		Bundle extras = this.getIntent().getExtras();
		emoId = extras.getInt("emoId");
		mCurrentSlectedSentence=(Sentences) extras.getSerializable("sen");
		// Without a passed sentence, a blank one is tied to the sticker id as a string (emoId 12
		// gives emotionId "12"), and the editor starts empty.
		if(mCurrentSlectedSentence==null)
		{
			mCurrentSlectedSentence=new Sentences();
			mCurrentSlectedSentence.emotionId=emoId+"";
		}else
		{
			content=mCurrentSlectedSentence.content;
		}
		/**查询出贴纸推荐台词*/
		emoDB = new PendantDB(this);
		List<Sentences> sentencesList = emoDB.querySentencesByIdOrderByTopAndID(-1, emoId);
		Emotions emo = emoDB.queryEmotionsById(emoId);
		// When emoId is -1, the title uses the localized "all" label instead of a sticker name,
		// and the queried emo is not read.
		title = emoId == -1 ?  getResources().getString(R.string.hotheader_label_all) : emo.name;
		
		// Must run after title and content are set, because initView appends the title and fills
		// the editor from them.
		initView();
		
		mAdapter = new ESentencesAdapter(this, sentencesList);
		
		mAdapter.setOnListViewClickListener(new ListViewClickListener(sentencesList));
		
		mListView.setAdapter(mAdapter);
	}

	private void initView(){
		mEditText = (EditText) findViewById(R.id.edit_taici_et);
		
		mHeaderLeft = (ImageView) findViewById(R.id.header_left);
		mHeaderRight = (ImageView) findViewById(R.id.header_right);
		mListView = (ListView) findViewById(R.id.edit_taici_tuijian_lv);
		mTuijianTV = (TextView) findViewById(R.id.edit_taici_tuijiantitle);
		mTuijianTV.append("\""+title+"\""+getResources().getString(R.string.edit_taici_tuijian_titile));
		mHeaderLeft.setOnClickListener(this);
		mHeaderRight.setOnClickListener(this);
		
		bumanyi=findViewById(R.id.taici_bumanyi);
		
		mEditText.setText(content);
		mEditText.setSelection(content.length());
		
		Tools.ui.fitViewByWidth(this, bumanyi, 640.0, 69.0, 640.0);
		
		bumanyi.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v == mHeaderLeft){
			finish();
		}else if(v == mHeaderRight){
			// The stored sentence id reaches the database only if a list item was tapped in this
			// instance.
			if(isSelected){
				emoDB.updateSentencesBySentenceId(lastSentenceId);
			}
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			String editTxt = mEditText.getText().toString();
			// The typed text goes into whichever Sentences object is current: the one passed in,
			// the blank one, or the last tapped list entry.
			mCurrentSlectedSentence.updateContent(editTxt);
			bundle.putSerializable("sen", mCurrentSlectedSentence);
			intent.putExtras(bundle);
			setResult(4, intent);
			finish();
		}else if(v == bumanyi){
			FeedbackFragment dialog=new FeedbackFragment(3);
			FragmentTransaction ft= getSupportFragmentManager().beginTransaction();
			dialog.show(ft, "");
		}
	}
	class ListViewClickListener implements ESentencesAdapter.SentenceClickListener{
		List<Sentences> sentences;
		public ListViewClickListener(List<Sentences> sentences){
			this.sentences = sentences;
		}
		@Override
		public void itemClick(int position) {
			if(sentences != null){
				// Replaces the current object itself, so a later confirm edits the list entry
				// rather than the sentence passed in.
				mCurrentSlectedSentence=sentences.get(position);
				if (mCurrentSlectedSentence!=null) {
					mEditText.setText(mCurrentSlectedSentence.content);
					isSelected = true;
					lastSentenceId = mCurrentSlectedSentence.id;
				}
			}
		}
		
	}

}
