package com.lorsatec.textgram;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.oauth20.Digu;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.share.utils.DataUploader;
import com.lorsatec.textgram.square.bean.PicDetailModel;
import com.wcw.utlis.Tools;

import java.util.ArrayList;

/**
 * Intro pages with one indicator dot per page; the disabled dot marks the current page. The start
 * button opens LoginTalentActivity and, if the box is checked, also shares to the chosen blogs.
 */
public class ProductionIntroduceActivity extends BaseActivity implements OnViewChangeListener, DataUploader.UploadListener {
	public static final String SETTING_INFOS = "SETTING_Infos";
	/** 引导页是否已经显示 **/
	public static final String ISSHOW = "isShow";
	private ScrollLayout mScrollLayout;
	private LinearLayout pointLLayout;
	private ImageView[] imgs;

	// 屏幕数量
	private int count;
	// 当前页
	private int currentItem;

	private Button startBtn;
	private View imageView1;
	private View imageView2;
	private View imageView3;
	private View imageView4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.production_introduce);
		// The "isolduserfirstlogin" flag is cleared as soon as the intro opens.
		Config.getEditor(getApplicationContext(), null).putBoolean("isolduserfirstlogin", false).commit();
		initView();
	}

	private void initView() {
		mScrollLayout=(ScrollLayout)findViewById(R.id.ScrollLayout);
		pointLLayout=(LinearLayout)findViewById(R.id.llayout);
		startBtn=(Button)findViewById(R.id.startBtn);
		imageView1=findViewById(R.id.imageView1);
		imageView2=findViewById(R.id.imageView2);
		imageView3=findViewById(R.id.imageView3);
		imageView4=findViewById(R.id.imageView4);
		final String blog = getIntent().getStringExtra("blog");
		final CheckBox cb = (CheckBox)findViewById(R.id.checkBox1);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation and finish come first. The share request is then sent from the
				// finishing activity, and its result only calls finish.
				startHomePage();
				if (cb.isChecked() ) {
					send(blog);
				}
			}
		});
		
		// pointLLayout must hold at least as many ImageView children as there are pages, or the
		// cast or setEnabled here fails.
		count=mScrollLayout.getChildCount();
		imgs=new ImageView[count];
		
		for(int i=0;i<count;i++) {
			imgs[i]=(ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
		}
		
		currentItem=0;
		imgs[currentItem].setEnabled(false);
		
		mScrollLayout.SetOnViewChangeListener(this);
		

		
		Tools.ui.fitViewByWidth(this, imageView1, 574.0, 882.0, 640.0 );
		Tools.ui.fitViewByWidth(this, imageView2, 574.0, 882.0, 640.0 );
		Tools.ui.fitViewByWidth(this, imageView3, 574.0, 882.0, 640.0 );
		Tools.ui.fitViewByWidth(this, imageView4, 574.0, 734.0, 640.0 );
	}

	private void setcurrentPoint(int position){
		// Out-of-range or unchanged positions are ignored, so exactly one dot stays disabled.
		if(position<0 ||position > count-1||currentItem==position){
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem=position;
	}
	private void startHomePage() {
		SnsDbHelper.Model model = Utils.getSnsById_NAME(this, "digu");
		if(model!=null){
			// The welcome-back toast shows only when a "digu" account exists and "isolduser" is
			// set.
			boolean isOldUser = this.getSharedPreferences("lorsatec_sp", Activity.MODE_PRIVATE).getBoolean("isolduser", false);
			if(isOldUser){
				Toast.makeText(getApplicationContext(), model.nickName + "," + getString(R.string.huanyinghuilai), Toast.LENGTH_SHORT).show();
			}
		}
		Intent i = new Intent();
		i.putExtras(getIntent());
		i.setClass(this, LoginTalentActivity.class);
		startActivity(i);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}
	
	/**
	 * The blog names start with the passed blog, then every other synced blog, joined by "|". For
	 * example, blog "sina" with synced sina and twitter gives "sina|twitter". huotuid is "0" when
	 * there is no last photo.
	 */
	private void send(String blog){
		PicDetailModel fpi = PicDetailModel.getLastFunnyPhotoInfo();
		String lorsatecId = "0";
		if(fpi!=null){

			lorsatecId = String.valueOf(fpi.getFunnyPicId());
		}
		PostParameter huotuid = new PostParameter("huotuid", lorsatecId); 
		PostParameter client_id = new PostParameter("client_id", Digu.getClientID());
		PostParameter client_secret = new PostParameter("client_secret", Digu.getClientSecret());
		ArrayList<SnsDbHelper.Model> bindList = Utils.getSyncSnsList(this);
		StringBuilder blogNams = new StringBuilder();
		blogNams.append(blog);
		for (SnsDbHelper.Model model : bindList) {
			if (!model.blogName.equals(blog)) {
				blogNams.append("|").append(model.blogName);	
			}
		}
		PostParameter blog_name = new PostParameter("blognames", blogNams.toString());
		PostParameter x = new PostParameter("x", "1");
		PostParameter y = new PostParameter("y", "1");
		PostParameter[] pArray = new PostParameter[]{client_id, client_secret, blog_name, x, y, huotuid};
		uploader.sendfeeds(pArray, this, this);
	}

	DataUploader uploader = new DataUploader();
	@Override
	public void onFinish(String source) {
		finish();
	}
	@Override
	public void onFail(String msg) {
		
	}
}
