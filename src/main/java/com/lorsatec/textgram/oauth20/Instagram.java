/*
 * Links an Instagram account through the implicit OAuth flow in an AuthWebView dialog and reads
 * image URLs from the user's feed. The listener takes the token from the redirect to CALL_BACK,
 * stores it as the "instagram" row in SnsDbHelper and reports success. Because accessToken is
 * cached in the field, the redirect is handled only once. Later feed calls read the token back
 * from that row when the field is empty.
 */
package com.lorsatec.textgram.oauth20;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.http.HttpUtility2;
import com.lorsatec.textgram.utils.Trace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Instagram extends SNSTemplete {

	static final String BASE_URL = "https://api.instagram.com/oauth/authorize/?client_id=";
	static final String CALL_BACK = "diguandroid://sharesetting.bind";
	static final String CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
	static final String CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
	// Instagram's address; a run without Instagram names another through the setting instagram.api.
	static final String API = System.getProperty("instagram.api", "https://api.instagram.com/");
	/**
	 * response_type=token makes the token arrive directly in the redirect URL, so no code exchange
	 * follows.
	 */
	final static String url = API + "oauth/authorize/?client_id="
			+ CLIENT_ID
			+ "&redirect_uri="
			+ CALL_BACK
			+ "&response_type=token&scope=basic";
	private Context mContext;
	private String accessToken;
	private BindCallback callBack;

	OnOauthListener oauth = new OnOauthListener() {

		@Override
		boolean onPageLoad(String url) {
			onPageFinished(url); // AuthWebView stops the redirect to CALL_BACK and hands it here
			return true;
		}

		// The token is taken from the redirect URL fragment
		@Override
		void onPageFinished(String url) {
			if (url != null && url.startsWith(CALL_BACK) && accessToken == null) {
				accessToken = url.substring(url.lastIndexOf("=") + 1);
				SnsDbHelper dbHelper = SnsDbHelper.getInstance(mContext);
				SnsDbHelper.Model model = dbHelper.new Model(0, "instagram",
						R.drawable.image_loading);
				model.accessToken = accessToken;
				model.userId = Utils.getUserId(mContext);
				// The row is inserted before bindSuccess, so the callback can already read it from
				// the database.
				dbHelper.insert(model);
				callBack.bindSuccess(model);
			}
		}

		@Override
		void onReceivedError(int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(errorCode, description, failingUrl);
			if (errorCode == 400 && accessToken == null) { // every dismissal comes as 400
				callBack.bindFail();
			}
		}

	};

	/**
	 * Context and callback are stored before the dialog shows, because the listener uses both.
	 */
	@Override
	public void doAuthorize(Activity context, BindCallback bindCallback) {

		super.doAuthorize(context, bindCallback);
		mContext = context;
		callBack = bindCallback;
		AuthWebView dialog = new AuthWebView(url, CALL_BACK, oauth);
		dialog.showDialog((Activity) mContext);
	}

	/**
	 * Returns true only when a stored "instagram" row exists and its token is non-empty.
	 */
	public boolean hasAccessToken(Context context) {

		SnsDbHelper.Model model = Utils.getSnsById_NAME(context, "instagram");
		if (model != null) {
			String token = model.accessToken;
			if (!TextUtils.isEmpty(token)) {
				return true;
			}
		}
		return false;
	}
	
	public List<String> getUserInfo(Context mC) {
		
		// The field is empty until a login in this instance or an earlier call fills it; a failed
		// lookup is swallowed.
		if (TextUtils.isEmpty(accessToken)) {
			try {
				SnsDbHelper.Model model = Utils.getSnsById_NAME(mC, "instagram");
				accessToken = model.accessToken;
			} catch (Exception e) {
			}
		}
		
		String sourceUrl = API + "v1/users/self/feed?access_token=" + accessToken;
		String result = HttpUtility2.getNetResource(sourceUrl);
			
		return parseResult(result,mC);
	}
	
	/**
	 * Collects each feed item's images.low_resolution.url:
	 * {"data":[{"images":{"low_resolution":{"url":"u1"}}}]} gives ["u1"]. A missing "data" array
	 * gives an empty list, and malformed JSON is logged, returning the URLs gathered so far.
	 */
	public List<String> parseResult(String jsonStr, Context con) {
		List<String> imgUrlList = new ArrayList<String>();
		try {
			JSONObject object = new JSONObject(jsonStr);
			JSONArray jsonArray = object.optJSONArray("data");
			String url = "";
			for (int i = 0, len = jsonArray == null ? 0 : jsonArray.length(); i < len; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				url = jsonObject.optJSONObject("images").optJSONObject("low_resolution").optString("url");
				imgUrlList.add(url);
			}
		} catch (JSONException e) {
			Trace.log("Instagram parseResult exception!...");
		}
		return imgUrlList;
	}
	
	 /**
	  * Callback pair for an image URL load: loadComplete receives the URLs, and loadError signals
	  * failure.
	  */
	 public interface LoadUserInfoListener{
		 
		 void loadComplete(List<String> imgUrls);
	 
		 void loadError();
	}


}
