/*
 * Confirms a post and, when the checkbox is ticked, announces it to the user's synced networks.
 * The button first goes back to the main tab screen and then builds the upload parameters. The
 * uploader reports back through this activity's listener methods: a successful upload finishes the
 * activity and a failure is ignored.
 */
package com.lorsatec.textgram;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.newtab.MainTabActivity;
import com.lorsatec.textgram.oauth20.Digu;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.share.utils.DataUploader;
import com.lorsatec.textgram.square.bean.PicDetailModel;
import com.wcw.utlis.Tools;

import java.util.ArrayList;

public class SendFeedsActivity extends BaseActivity implements DataUploader.UploadListener{

	DataUploader uploader = new DataUploader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendfeeds);
		
		ImageView iv = (ImageView) findViewById(R.id.imageView1);
		Tools.ui.fitViewByWidth(getApplicationContext(), iv, 423, 363, 640);
		// Name of the network the post went to; it leads the blognames value built in send.
		final String blog = getIntent().getStringExtra("blog");
		
		final CheckBox cb = (CheckBox) findViewById(R.id.checkBox1);
		
		Button btn = (Button) findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The home screen starts before any upload, so it opens whether or not the box is
				// ticked; sending happens only when it is.
				startHomePage();
				if(cb.isChecked()){
					send(blog);
				}
			}
		});
		
	}

	/**
	 * Opens the main tab screen, passing on every extra of the intent that started this one.
	 * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing instance in the task rather
	 * than stacking a new one on top.
	 */
	private void startHomePage() {
		Intent intent = new Intent();
        intent.putExtras(getIntent());
        intent.setClass(getApplicationContext(), MainTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	private void send(String blog) {
		// This value is sent when no last photo is known.
		String lorsatecId = "0";
		PicDetailModel fpi = PicDetailModel.getLastFunnyPhotoInfo();
		if (fpi != null) {
			lorsatecId = String.valueOf(fpi.getFunnyPicId());
		}
		PostParameter huotuid = new PostParameter("huotuid", lorsatecId);
		PostParameter client_id = new PostParameter("client_id", Digu.getClientID());
		PostParameter client_secret = new PostParameter("client_secret",Digu.getClientSecret());
		ArrayList<SnsDbHelper.Model> bindList = Utils.getSyncSnsList(this);
		// Puts the given network first, then every other synced network, joined by pipes; blog
		// "twitter" with synced twitter, facebook and sina gives "twitter|facebook|sina".
		StringBuilder blogNams = new StringBuilder();
		blogNams.append(blog);
		for (SnsDbHelper.Model model:bindList) {
			if (!model.blogName.equals(blog))
				blogNams.append("|").append(model.blogName);
		}
		PostParameter blog_name = new PostParameter("blognames", blogNams.toString());
		
		PostParameter x = new PostParameter("x", "1");
		PostParameter y = new PostParameter("y", "1");
				
		PostParameter[] pArray = { client_id, client_secret, blog_name,x,y,huotuid };
		// This activity is both context and listener, so onFinish or onFail below receives the
		// result.
		uploader.sendfeeds(pArray, this,this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onFinish(String data) {
		finish();
	}

	@Override
	public void onFail(String err) {
	}
}
