/*
 * Edit-profile screen that shows the current user's cached profile and sends changed fields to the
 * server. onCreate binds the views and calls getMyInfo, which fills the public fields through the
 * handler, first from the cache and again after the server returns the head picture URL. onStart
 * fills the private fields (email, phone, gender, birth date) once from the cache. A picture from
 * the camera or album is copied into the data files and flagged for upload. right() validates the
 * nickname, skips the request when verifyData reports no changes, and rewrites both cached records
 * on success; removing the head picture uses a separate request and listener.
 */
package com.lorsatec.textgram.newsettings;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.fragment.DialogUpdateHeadPicFragment;
import com.lorsatec.textgram.http.DataLoader3;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.ImageManager;
import com.lorsatec.textgram.utils.TextUtils;
import com.lorsatec.textgram.utils.Trace;
import com.wcw.imgcache.ImageResizer;
import com.wcw.utlis.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Rows of the form send their clicks to onClick; the header's right button calls right(), which
 * overrides the BaseActivity action.
 */
public class EditUserActivity extends BaseActivity implements OnClickListener {

	private View 				layout_headicon;							// 头像布局
	private View 				layout_name;								// 名字布局
	private View 				layout_xingshi;								// 姓布局
	private View 				layout_nickname;							// 昵称布局
	private View 				layout_website;								// 网址布局
	private View 				layout_emial;								// E-mail布局
	private View 				layout_phone;								// 电话号码布局
	
	private ImageView			haedicon;									// 头像图片
	private Spinner 			genderSpinner;								// 性别下拉框
	private EditText 			nameTxt;									// 名字
	private EditText 			xingshiTxt;									// 姓
	private EditText 			nickNameTxt;								// 昵称
	private EditText 			homePageTxt;								// 网址
	private EditText 			emialTxt;									// E-mail
	private EditText 			phoneTxt;									// 电话号码
	private EditText 			introduceTxt;								// 自我介绍
	private View 				rightProgressbar;
	private View 				rightView;

	private TextView 			genderTxt;
	private TextView 			birthTxt;
	
	/**
	 * Set to true only by handleCamera once a new picture is in the temp file; right() sends it as
	 * isUpdateHeadPic and attaches the temp path only while it is true.
	 */
	private boolean 			isNeedUploadHeadIcon = false;				// 默认不需要上传头像文件
	
	private ImageResizer 		imgLoader;									// 网络图片加载器
	/**
	 * Cached public info read in getMyInfo; if it is null the server head picture URL is not
	 * stored and the handler's render fails inside its catch.
	 */
	CurrentUserInfo.PublicInfo 	pbInfo;										// 用户基本信息
	
	private DataLoader3 		loader 				  = 		  new DataLoader3();//网络加载
	private DialogUpdateHeadPicFragment dialogUpdateHeadPicFragment;//头像更新dialog
	
	/**
	 * Built as a field of the activity, so it runs on the main thread, and network callbacks
	 * update views only through it.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
				// what 1 renders a PublicInfo into the public fields; what 2 shows the
				// nickname-exists dialog.
				switch(msg.what){
				case 1:
					try {
						// A null obj throws here and is caught below, so the fields keep their
						// current text.
						CurrentUserInfo.PublicInfo source = (CurrentUserInfo.PublicInfo)msg.obj;
						xingshiTxt.setText(source.getFirstName());
						// First name goes into the xingshi field and last name into the name
						// field; right() reads them back with the same mapping.
						nameTxt.setText(source.getLastName());
						nickNameTxt.setText(source.getNickName());
						
						homePageTxt.setText(source.getHomePage());
						introduceTxt.setText(source.getContent());		
						
						// Puts the cursor after the last character of the introduction.
						introduceTxt.setSelection(introduceTxt.getText().toString().length());
						
						imgLoader.loadImage(source.getHeadPicUrl(), haedicon);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;		
				// Sent by right()'s update callback when the response has no "success"; the
				// dialog's listener returns the user to the nickname field.
				case 2:
					EdituserExceptionDialog exFragment = new EdituserExceptionDialog();
					exFragment.setEditUserInfoListener(listener);
					exFragment.setContent(EditUserActivity.this.getResources().getString(R.string.nickname_is_exist));
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
					exFragment.show(ft, "dialog");	
					break;
				}
		}
	};
	/**
	 * Months are 0-based for DatePickerDialog; onStart overwrites these from the stored birth
	 * date, e.g. stored month "3" gives tmpMonth 2 (March).
	 */
	private int tmpYear=1970,tmpMonth=1,tmpDay=1;//0-based,0is January,1is February
	
    /**
     * Same endpoint as UPDATE_HEADPIC_URL; the two requests differ only in their method parameter
     * ("update" or "headPic").
     */
    private static final String publicUrl = Constant.SERVER_HOST + "huotusns/sns/updateUser";
    
	// 我的基本信息
	private static final String myInfoUrl = Constant.SERVER_HOST + "huotusns/sns/userInfo";
	
	private static final String UPDATE_HEADPIC_URL = Constant.SERVER_HOST + "huotusns/sns/updateUser";
	
	/**
	 * Renders the cached info at once, then asks the server (method "me") and takes only the head
	 * picture URL from the reply before rendering again.
	 */
	public void getMyInfo(){
		  pbInfo     = CurrentUserInfo.getPublicInfo(EditUserActivity.this);//读取缓存数据
		 
		  // Shows cached data immediately, so the form is filled while the request is pending.
		  handler.sendMessage(Message.obtain(handler,1,pbInfo));
		 
		  PostParameter method = new PostParameter("method","me");

		  PostParameter[] params = new PostParameter[]{method};
		  
		  loader.post(myInfoUrl, params, EditUserActivity.this,new DataLoader3.DataLoaderListener() {			
			@Override
			public void onFinish(String source) {
				
				  try {
					  JSONObject json = new JSONObject(source);
					  JSONObject jsonUser = json.getJSONObject("user");
					  // Only the head picture URL is taken from the server; every other field
					  // keeps its cached value, and a parse error is only logged.
					  if(pbInfo!=null)
					    pbInfo.setHeadPicUrl(jsonUser.getString("headPic"));
				} catch (Exception e) {
					Trace.log("edituser getmyinfo exception:"+e.getMessage());
				}
				  
				  // Sent even after a parse failure, so the cached data is rendered again either
				  // way.
				  handler.sendMessage(Message.obtain(handler,1,pbInfo));
			}	
			// On failure nothing changes and the first render from the cache stays on screen.
			@Override
			public void onFail(String error) {
			}
          });
		  
	}
	
	@Override
	protected void onStart(){
		super.onStart();	
		// The form is filled once: a restart (e.g. back from the photo picker) keeps the edits.
		if (birthTxt != null)
			return;
		
		// Private fields come from the local cache only; getMyInfo does not refresh them.
		CurrentUserInfo.PrivateInfo privateInfo = CurrentUserInfo.getPrivateInfo(EditUserActivity.this);
		
		emialTxt.setText(privateInfo.getEmail());
		phoneTxt.setText(privateInfo.getPhone());
		
		String year=privateInfo.getBirthYear(),
				month=privateInfo.getBirthMonth(),
				day=privateInfo.getBirthDay();
		
		// birthTxt is looked up here, not in onCreate, so its null state is what the guard above
		// tests.
		birthTxt=(TextView)findViewById(R.id.test);
		// Text format "year - month - day"; right() splits it on the first and last hyphen, so the
		// stored parts must not contain hyphens.
		birthTxt.setText(year+" - "+month+" - "+day);
		// Integer.parseInt needs numeric stored parts; the month is shifted to 0-based for the
		// date dialog.
		tmpYear=Integer.parseInt(year);
		tmpMonth=Integer.parseInt(month)-1;
		tmpDay=Integer.parseInt(day);
		genderTxt=(TextView)findViewById(R.id.gender_spinner_txt);
		View gengder=findViewById(R.id.gender_spinner_layout);
		// Gender is stored as a position in the gender_item array, the same index right() sends as
		// sex.
		genderSpinner.setSelection(privateInfo.getGender());
		
		// The visible TextView mirrors the spinner; tapping the surrounding layout opens the
		// spinner, and each selection updates the text.
		genderTxt.setText(genderSpinner.getSelectedItem().toString());
		gengder.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				genderSpinner.performClick();
			}
		});
		
		genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				genderTxt.setText(genderSpinner.getSelectedItem().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		View bitth=findViewById(R.id.birth_layout);
		bitth.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog opens at the tmp values taken from the stored birth date.
				DatePickerDialog dialog=new DatePickerDialog(EditUserActivity.this, new DatePickerDialog.OnDateSetListener(){

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Month is shifted back to 1-based for display and submission, e.g.
						// picking March 7 1990 gives monthOfYear 2 and the text "1990 - 3 - 7".
						birthTxt.setText(year+" - "+(monthOfYear+1)+" - "+dayOfMonth);
					}
				}, tmpYear, tmpMonth, tmpDay);
				dialog.show();
			}
			
		});
	}
	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_edituser);
		imgLoader = Utils.getImageResizer(EditUserActivity.this);
		
		layout_headicon        = findViewById(R.id.edituser_headicon);
		layout_name            = findViewById(R.id.edituser_name);
		layout_xingshi         = findViewById(R.id.edituser_xingshi);
		layout_nickname        = findViewById(R.id.edituser_nickname);
		layout_website         = findViewById(R.id.edituser_website);
		layout_emial           = findViewById(R.id.edituser_email);
		layout_phone           = findViewById(R.id.edituser_phone);
		 
		haedicon               = (ImageView) findViewById(R.id.headicon_img);
		Tools.ui.fitViewByWidth(EditUserActivity.this,haedicon,56, 56,640);//默认头像宽度
		
		genderSpinner = (Spinner) findViewById(R.id.gender_spinner);
		// Adapter positions match the stored gender index used in onStart and right().
		ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(this,R.array.gender_item, android.R.layout.simple_list_item_1);
		genderSpinner.setAdapter(genderAdapter);
		Tools.ui.fitViewByWidth(this,genderSpinner,109, 37,640);
		
		nameTxt                = (EditText)findViewById(R.id.name_txt);
		xingshiTxt             = (EditText)findViewById(R.id.xingshi_txt);
		nickNameTxt            = (EditText)findViewById(R.id.nickname_txt);
		homePageTxt            = (EditText)findViewById(R.id.website_txt);
	
		emialTxt               = (EditText)findViewById(R.id.email_txt);
		phoneTxt               = (EditText)findViewById(R.id.phone_txt);
		introduceTxt           = (EditText)findViewById(R.id.introduce_txt);
		Tools.ui.fitViewByWidth(this,introduceTxt,385, 175,640);
		
		// Every row goes to onClick, which compares the view against these fields.
		layout_headicon.setOnClickListener(EditUserActivity.this);
		layout_name.setOnClickListener(EditUserActivity.this);
		layout_xingshi.setOnClickListener(EditUserActivity.this);
		layout_nickname.setOnClickListener(EditUserActivity.this);
		layout_website.setOnClickListener(EditUserActivity.this);
		layout_emial.setOnClickListener(EditUserActivity.this);
		layout_phone.setOnClickListener(EditUserActivity.this);
		
		rightProgressbar       = findViewById(R.id.progressbar_small);
		rightView              = findViewById(R.id.header_right);
		
		// Must follow the rightView lookup above, since initHeader attaches a listener to it.
		initHeader();
		// Runs after all views are bound, because the handler writes into them.
		getMyInfo();	
	}
	
	// 更新 标题栏操作
	public void initHeader() {
		View back = findViewById(R.id.header_left);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		rightView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				right();
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Only successful results are handled: request code 0 is treated as a camera capture, 6 as
		// an album pick.
		if (resultCode == RESULT_OK) 
		{
			switch (requestCode) {
			case 0:	handleCamera(); 
				break;
			case 6: handlePhotoAlbum(data); 
				break;
			}
		}

		try {
			// dismissDialog throws when no managed dialog with that id was shown, so the exception
			// is swallowed.
			dismissDialog(5);
		} 
		catch (Exception ex) {
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void handleCamera() {
		// ImageManager writes from the head image file to the temp file; the temp file is what is
		// shown and later uploaded.
		ImageManager.WriteHeaderFileEx(Data.getHeadImgPathFromData(),Data.getHeadImgTempPathFromData());
		if (Uri.fromFile(new File(Data.getHeadImgTempPathFromData())) != null) {
			haedicon.setImageBitmap(null);

			Uri uri = Uri.fromFile(new File(Data.getHeadImgTempPathFromData()));
			haedicon.setImageURI(uri);
			// Broadcasts a media scan for the temp file.
			final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri);
			sendBroadcast(intent);
			// Marks a pending upload for the next right() call.
			isNeedUploadHeadIcon = true;
		}
	}
	
	private void handlePhotoAlbum(Intent data) {
		try {
			// A null intent throws here and ends in the catch below with the read-failed toast.
			Uri uri = data.getData();
			ContentResolver cr = getContentResolver();
			// The provider's MIME type decides first; only when it gives none does the extension
			// check on the URI string apply.
			String mimeType = cr.getType(uri);
			if (mimeType != null) {
				if (!mimeType.contains("image")) {
					Toast.makeText(EditUserActivity.this,R.string.unsupportfiletype,Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				// Lowercased so the extension check ignores case, e.g. "IMG_1.PNG" matches ".png".
				String url = uri.toString().toLowerCase();
				if (!isImageFile(url)) {
					Toast.makeText(EditUserActivity.this,R.string.unsupportfiletype,Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Copies the picked content into the head image path in 1024-byte chunks, the same
			// file a camera shot produces.
			FileOutputStream outStream = new FileOutputStream(Data.getHeadImgPathFromData());
			byte[] buffer = new byte[1024];
			InputStream inStream = cr.openInputStream(uri);
			int count = inStream.read(buffer);
			while (count != -1) {
				outStream.write(buffer, 0, count);
				count = inStream.read(buffer);
			}
			outStream.close();
			inStream.close();
			// From here the album picture follows the camera path: temp file, preview and upload
			// flag.
			handleCamera();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while opening, reading or writing ends here with a toast.
			Toast.makeText(EditUserActivity.this, "读取图片失败",Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * 检查是否图文件
	 */
	private boolean isImageFile(String url) {
		boolean res = false;
		// Checks only the end of the string, so a URI with a query after the extension does not
		// match.
		if (url.endsWith(".jpg") || url.endsWith(".jpeg")	|| url.endsWith(".ico") || url.endsWith(".gif")		|| url.endsWith(".bmp")	|| url.endsWith(".png")) 
		{
			res = true;
		}
		return res;
	}
	
	/**
	 * Trims, then URL-encodes twice in UTF-8: "a b" becomes "a+b" then "a%2Bb", and "%" becomes
	 * "%25" then "%2525". Returns "" if the charset is unsupported.
	 */
	public String encodStr(String str) {
		String encodStr = "";
		try {
			encodStr = URLEncoder.encode(str.trim(), "UTF-8");

			encodStr = URLEncoder.encode(encodStr, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			encodStr = "";
		}
		return encodStr;

	}
	
	@Override
	public void right() {
		// Progress shows and the button stays disabled until a later branch re-enables it:
		// validation error, nothing to submit, request finished or failed.
		rightProgressbar.setVisibility(View.VISIBLE);
		rightView.setEnabled(false);
		
		final String firstNameStr  = xingshiTxt.getText().toString();
		final String lastNameStr   = nameTxt.getText().toString();
		final String nickNameStr   = nickNameTxt.getText().toString();
		final String homePageStr   = homePageTxt.getText().toString();
		final String contentStr    = introduceTxt.getText().toString();
		
		String content="";
	
		// Checks run in order and the first failure sets the message; length uses trimmed text, so
		// " a " (length 1) and a 31-character name both fail.
		if (nickNameStr.trim().equals("")) {
			content = getResources().getString(R.string.nickname_is_empty);
		}else if(nickNameStr.trim().length()<2||nickNameStr.trim().length()>30){
			content = getResources().getString(R.string.nickname_limit_tips);
		}
		else if( !TextUtils.isNormalName(nickNameStr) )
			content = getResources().getString(R.string.havenonnormalchar);
		else if( (nickNameStr.indexOf("textgram")>=0) || (nickNameStr.indexOf("火兔")>=0) ){
			content = getString(R.string.login_nick_name_not_allow);
		}
		
		 // A non-empty message means validation failed; no request is sent.
		 if(!android.text.TextUtils.isEmpty(content)){			 
			 EdituserExceptionDialog exFragment = new EdituserExceptionDialog();
			 exFragment.setEditUserInfoListener(listener);
			 exFragment.setContent(content);
			 rightProgressbar.setVisibility(View.GONE);
			 rightView.setEnabled(true);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				exFragment.show(ft, "dialog");			
		 }
		 else{
				 final String emialStr    = emialTxt.getText().toString();
				 final String phoneStr    = phoneTxt.getText().toString();
				
				 final int genderIndex    = genderSpinner.getSelectedItemPosition();
	
				 final String birthStr = birthTxt.getText().toString();
				 // Example "1990 - 3 - 7": the first hyphen is at index 5, giving "1990", the text
				 // between the hyphens gives "3" and the text after the last gives "7".
				 final String birthYearStr  = birthStr.substring(0,birthStr.indexOf("-")).trim();
				 final String birthMonthStr = birthStr.substring(birthStr.indexOf("-")+1,birthStr.lastIndexOf("-")).trim();
				 final String birthDayStr   = birthStr.substring(birthStr.lastIndexOf("-")+1).trim();
				 
				 PostParameter method        = new PostParameter("method","update");
				
				 // Name, home page, introduction and nickname are double-encoded by encodStr;
				 // email, mobile and birth parts are sent as typed.
				 PostParameter firstName     = new PostParameter("firstName",encodStr(firstNameStr));
				 PostParameter lastName      = new PostParameter("lastName",encodStr(lastNameStr));
				 PostParameter homePage      = new PostParameter("homePage",encodStr(homePageStr));
				 PostParameter introduce     = new PostParameter("introduce",encodStr(contentStr));
				 PostParameter nickName      = new PostParameter("nickName",encodStr(nickNameStr));
				 // Sent as "true" or "false".
				 PostParameter isUpdateHeadPic  = new PostParameter("isUpdateHeadPic",String.valueOf(isNeedUploadHeadIcon));
				 PostParameter headImage        = new PostParameter("headImage","");				
				 if(isNeedUploadHeadIcon){
					 // When a new picture is pending, the value is the temp file path prefixed
					 // with "headImage:"; otherwise it is empty.
					 headImage     = new PostParameter("headImage","headImage:"+Data.getHeadImgTempPathFromData());
				 }				
				 
				 PostParameter email         = new PostParameter("email",emialStr);
				 PostParameter mobile        = new PostParameter("mobile",phoneStr);
				 // Sex is sent as the spinner position.
				 PostParameter sex           = new PostParameter("sex",genderIndex);
				 PostParameter birthYear     = new PostParameter("birthYear",birthYearStr);
				 PostParameter birthMonth    = new PostParameter("birthMonth",birthMonthStr);
				 PostParameter birthDay      = new PostParameter("birthDay",birthDayStr);
				
				 PostParameter[] params = new PostParameter[]{
						 				  method,
						 				  firstName, 
						 				  lastName, 
						 				  homePage,
						 			      introduce,
						 			      nickName,
						 			      isUpdateHeadPic,
						 			      headImage,
						 			      email,
						 			     mobile,
						 			     sex,
						 			    birthYear,
						 			    birthMonth,
						 			    birthDay
				 };
		
		CurrentUserInfo.PublicInfo publicInfo = CurrentUserInfo.getPublicInfo(EditUserActivity.this);
		CurrentUserInfo.PrivateInfo privateInfo = CurrentUserInfo.getPrivateInfo(EditUserActivity.this);
		
		// Both cached records check the entered values; only when both return true is the request
		// skipped with a no-change toast.
		boolean privateFlag = privateInfo.verifyData(EditUserActivity.this,emialStr, phoneStr, genderIndex, birthStr);
		boolean publicFlag = publicInfo.verifyData(EditUserActivity.this,isNeedUploadHeadIcon, lastNameStr, firstNameStr, nickNameStr, homePageStr, contentStr);
		
		if(privateFlag == true && publicFlag == true)
		{
			Toast.makeText(EditUserActivity.this, R.string.settings_edit_noneedsubmit, Toast.LENGTH_SHORT).show();
			
           rightProgressbar.setVisibility(View.GONE);
           rightView.setEnabled(true);
        }
        else{
			    // On finish or fail the progress hides and the button is enabled again before the
			    // response is examined.
			    loader.post(publicUrl, params, EditUserActivity.this,new DataLoader3.DataLoaderListener(){
				@Override
				public void onFinish(String source) {						
					    rightProgressbar.setVisibility(View.GONE);
			            rightView.setEnabled(true); 			            
					// Any response containing "success" counts as success; a missing headPic key
					// throws, which skips the cache update and the success toast.
					if(source.contains("success"))
					 {  
						
						   try
						   {
							    JSONObject jsonObj = new JSONObject(source);				               
				                String headPicUrl=jsonObj.getString("headPic");
				                

								// 公开信息改写 (userId and userPage are kept)
								CurrentUserInfo.PublicInfo publicInfo =  CurrentUserInfo.getPublicInfo(EditUserActivity.this);
								publicInfo.setHeadPicUrl(headPicUrl);
								publicInfo.setFirstName(firstNameStr);
								publicInfo.setLastName(lastNameStr);
								publicInfo.setNickName(nickNameStr);
								publicInfo.setContent(contentStr);
								publicInfo.setHomePage(homePageStr);
								CurrentUserInfo.saveUserInfo(publicInfo,EditUserActivity.this);

			                    // 私有信息改写
			                    CurrentUserInfo.PrivateInfo privateInfo = CurrentUserInfo.getPrivateInfo(EditUserActivity.this);
			                    privateInfo.setEmail(emialStr);
			                    privateInfo.setPhone(phoneStr);
			                    privateInfo.setGender(genderIndex);
			                    privateInfo.setBirthYear(birthYearStr);
			                    privateInfo.setBirthMonth(birthMonthStr);
			                    privateInfo.setBirthDay(birthDayStr);
			                    // The full birth text is also stored through setTime.
			                    privateInfo.setTime(birthStr);
			                    CurrentUserInfo.saveUserInfo(privateInfo,EditUserActivity.this);

			                   Toast.makeText(EditUserActivity.this, R.string.settings_edit_success,Toast.LENGTH_SHORT).show();
			            		
						   
						   } catch (Exception e) {
							   e.printStackTrace();
						   }
					 }
					 else{
						 // Any response without "success" shows the nickname-exists dialog through
						 // the handler.
						 handler.sendEmptyMessage(2);
					 }					   
					   
				   }
				 
				@Override
				public void onFail(String error) {					
					   // Failure only restores the button; no message is shown and the cache is
					   // unchanged.
					   rightProgressbar.setVisibility(View.GONE);
			           rightView.setEnabled(true);			         
				  }					 
			  
			  });		 
       }
     }
	}

	@Override	
	public void onClick(View v){
		// The head row always opens the picture dialog with setHasHeadPic(true); the other rows
		// pass the click to their EditText.
		if (v == layout_headicon) {
			dialogUpdateHeadPicFragment =new DialogUpdateHeadPicFragment();
			dialogUpdateHeadPicFragment.setHasHeadPic(true);
			dialogUpdateHeadPicFragment.setOnRemoveHeadPicClickListener(onRemoveHeadPicClickListener);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
			dialogUpdateHeadPicFragment.show(ft, "dialog");
		} else if (v == layout_name) {
			nameTxt.performClick();
		} else if (v == layout_xingshi) {
			xingshiTxt.performClick();
		} else if (v == layout_nickname) {
			nickNameTxt.performClick();
		} else if (v == layout_website) {
			homePageTxt.performClick();
		} else if (v == layout_emial) {
			emialTxt.performClick();
		} else if (v == layout_phone) {
			phoneTxt.performClick();
		}
	}

	OnClickListener onRemoveHeadPicClickListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			// Removal closes the dialog and posts method "headPic" with the application context;
			// the result arrives in userInfoUpdateHeadPicListener.
			dialogUpdateHeadPicFragment.dismiss();
			
			PostParameter method = new PostParameter("method", "headPic");
			PostParameter[] params = new PostParameter[] { method };
			loader.post(UPDATE_HEADPIC_URL, params,getApplicationContext(), new userInfoUpdateHeadPicListener());			
		}
		
	};	
	
	/**
	 * Handles the head picture removal response.
	 */
	class userInfoUpdateHeadPicListener implements DataLoader3.DataLoaderListener {
		HashMap<String, Object> result = new HashMap<String, Object>();

		@Override
		public void onFinish(String source) {
			try {
				JSONObject jsonObj = new JSONObject(source);
				String status_str = jsonObj.optString("result", "");				
				// Requires the "result" field to equal "success" exactly, unlike right(), which
				// only looks for the substring; on success it loads the returned URL and saves it
				// to the cache.
				if (status_str.equals("success")) {
					String headPicUrl = jsonObj.optString("headPic");
					
					imgLoader.loadImage(headPicUrl, haedicon);
					
					CurrentUserInfo.PublicInfo publicInfo = CurrentUserInfo.getPublicInfo(EditUserActivity.this);
					publicInfo.setHeadPicUrl(headPicUrl);
					CurrentUserInfo.saveUserInfo(publicInfo,EditUserActivity.this);
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onFail(String error) {
			Trace.log("EditUser update headicon fail...");
		}
	}
	
	/**
	 * Given to each error dialog; submit clicks the nickname field so the user can correct it.
	 */
	EditUserInfoListener listener = new EditUserInfoListener(){
	   
	 @Override
	 public void submit() {
	       nickNameTxt.performClick();
	  }};
	  
	  interface EditUserInfoListener{
	   public void submit();
	 }
	 
	 /**
	  * Hides the keyboard for the introduction field's window, then toggles with HIDE_NOT_ALWAYS.
	  */
	 public void hideInputPanel(){ 
		  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);            
		  imm.hideSoftInputFromWindow(introduceTxt.getWindowToken(), 0);  
		  imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
	 }
	 
}
