package com.lorsatec.textgram;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Lorsatec;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 类名称：AfterSendTalentActivity
 * 类描述：发送图片后推荐用户的显示界面
 **/
public class AfterSendTalentActivity extends BaseActivity implements View.OnClickListener
{
	protected static final String TALENT_URL = Constant.SERVER_HOST + "huotusns/sns/recommendUser";

	protected DataLoader2 mDataLoader = new DataLoader2();

	protected int mPageId = 1;

	protected int pictureWallPicWidth = 160;

	protected AfterSendTalentAdapter mAdapter;

	private TextView mHeaderRightTextView;

	private ProgressBar mRefreshProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_aftersend_tanlent_activity);
		// The adapter applies the thumbnail size when it inflates a row, so it is set before the
		// list asks for rows.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float horizontalPadding = getResources().getDimension(R.dimen.pictures_margin_left_right);
		mAdapter = new AfterSendTalentAdapter(this);
		mAdapter.setLineHeight((int) ((dm.widthPixels - 2 * horizontalPadding * 3) / 3));
		mAdapter.setHorizontalSpacing((int) horizontalPadding);
		((ListView) findViewById(R.id.listView1)).setAdapter(mAdapter);

		((TextView) findViewById(R.id.header_middle_txt)).setText(getString(R.string.talent_header_middle_txt));
		mHeaderRightTextView = (TextView) findViewById(R.id.header_right_txt);
		mHeaderRightTextView.setOnClickListener(this);
		mRefreshProgressBar = (ProgressBar) findViewById(R.id.refreshing_progressbar);
		pictureWallPicWidth = Lorsatec.UI.getPictureWallPicWidth(getApplicationContext());
		getData();
	}

	@Override
	public void onClick(View v)
	{
		if (v == mHeaderRightTextView)
		{
			// Goes on to the main screen and closes this one.
			Utils.backToHomePage(this);
		}
	}

	protected void getData()
	{
		if (!Tools.os.networkDetect(getApplication()))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.wangluoyichang), Toast.LENGTH_LONG).show();
			return;
		}
		mRefreshProgressBar.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageId", String.valueOf(mPageId));
		params.put("pageSize", String.valueOf(10));
		params.put("picPageSize", String.valueOf(3));
		params.put("picWidth", String.valueOf(pictureWallPicWidth));
		params.put("picPageId", String.valueOf(mPageId));
		params.put("origin", "发送推荐");
		mDataLoader.getData(TALENT_URL, params, getApplicationContext(), new TalentListListener());
	}

	/**
	 * The loader answers on the main thread, so the rows are set here directly. A reply without
	 * users leaves the list as it is.
	 */
	class TalentListListener implements DataLoader.DataListener
	{
		@Override
		public void onFinish(String info)
		{
			try
			{
				JSONObject object = new JSONObject(info);
				List<LoginTalentModel> data = LoginTalentModel.parseToListFromJSONArray(object.optJSONArray("data"));
				if (data != null && data.size() > 0)
				{
					mAdapter.refreshData(data);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			mRefreshProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onFail(String info)
		{
			mRefreshProgressBar.setVisibility(View.GONE);
		}
	}
}
