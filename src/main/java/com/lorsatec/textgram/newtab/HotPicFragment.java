/*
 * Shows a two-column grid of pictures fetched page by page from the server endpoint, filtered by
 * the header label the user picks. getData sends the request through DataLoader2.
 * SquarePublicDataListener parses the JSON and posts the result to the handler, whose updateData
 * puts the list into the adapter. The header labels are built only from the first response; label
 * taps, pull-to-refresh and the "more" button set noNeedChangeHeaderView first so the header is
 * not rebuilt. pageId and tagId carry the paging and filter state between requests.
 */
package com.lorsatec.textgram.newtab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.friends.SearchFriendsByNameActivity;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.square.bean.PicDetailModel;
import com.lorsatec.textgram.square.bean.SquareFunnyPhotoWithZanAdapter;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Lorsatec;
import com.lorsatec.textgram.view.XListView;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HotPicFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {
	
	private static final String url = Constant.SERVER_HOST+"huotusns/square/wonderful";
	private static final int COLUMNUM = 2;
	protected static final String KEY_HAS_NEXT_PAGE = "hasNextPage";
	protected static final String KEY_NOHANDLED_COUNT = "noHandledCount";
	protected static final String KEY_IS_REFRESH = "isRefresh";
	protected static final String KEY_PAGEID = "pageId";
	protected static final String KEY_DATA = "data";
	protected static final String KEY_PIC_DETAIL = "picDetail";
	
	/**
	 * Current page. It is reset to 1 on a label tap and replaced by the page id the server
	 * returns.
	 */
	protected int pageId = 1;
	protected int pictureWallPicWidth = 160;
	protected int pageSize = 14;
	protected boolean hasNextPage;

	protected TextView mEmptyTips;
	protected ProgressBar mProgressBar;

	protected View footerView;
	protected View nextPageBtn;
	protected View moreBtn;

	protected XListView listView;
	protected SquareFunnyPhotoWithZanAdapter adapter;
	private final DataLoader2 loader = new DataLoader2();
	private String mLastRefreshTime = "";
	
	protected int lineHeight;
	protected int horizontalSpacing;
	protected int lineSpacing;
	protected int layoutResourceId;

	protected boolean withText;
	
	private View mRoot;
	
	private HotHeaderViewManager headerManager;
	
	/**
	 * False only until the first request; after that, responses skip rebuilding the header labels.
	 */
	private boolean noNeedChangeHeaderView;
	
	/**
	 * Label filter sent as tId. It starts at -1, the same value as the "new" label id in the
	 * header.
	 */
	private int tagId=-1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		noNeedChangeHeaderView = false;
		mRoot = inflater.inflate(R.layout.fragment_hot_pic, container, false);
		headerManager = new HotHeaderViewManager(getActivity(), inflater);
		pictureWallPicWidth = Lorsatec.UI
				.getPictureWallPicWidth(getActivity().getApplicationContext());

		listView = (XListView) mRoot.findViewById(R.id.square_public_listview);

		mProgressBar = (ProgressBar) mRoot.findViewById(R.id.comment_load);
		mProgressBar.setVisibility(View.VISIBLE);

		mEmptyTips = (TextView) mRoot.findViewById(R.id.empty_tips);

		listView.setPullRefreshEnable(true);
		listView.setmPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(clickListener);
		View haderView = headerManager.getHeaderView();
		listView.addHeaderView(haderView);
		headerManager.setOnItemclickListener(itemClickListener);
		
		if (!TextUtils.isEmpty(mLastRefreshTime)) {
			listView.setRefreshTime(mLastRefreshTime);
		}
		listView.setShownRefreshTime(false);
		
		// Stops the list from intercepting touches so horizontal swipes reach the header pager.
		// Returning false lets the pager still handle the event.
		headerManager.getHeaderViewPager().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		// Runs before initAdapter, because the adapter reads lineHeight and the spacings that this
		// method computes.
		initListView();

		initAdapter();

		getData(pageId,tagId);

		return mRoot;
	}
	
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PicDetailModel model = (PicDetailModel) parent.getItemAtPosition(position);
			if(model!=null){
				// Entries with both picture ids at -1 open the friend search screen instead of a
				// picture.
				if(model.getSrcPicId()==-1&&model.getFunnyPicId()==-1){
					Intent intent = new Intent(HotPicFragment.this.getActivity(), SearchFriendsByNameActivity.class);
					HotPicFragment.this.getActivity().startActivity(intent);
				}
			}
		}
	};
	
	HotHeaderViewManager.ItemclickListener itemClickListener = new HotHeaderViewManager.ItemclickListener() {
		
		@Override
		public void click(int tagId) {
			listView.requestDisallowInterceptTouchEvent(true);
			try {
				mProgressBar.setVisibility(View.VISIBLE);
				mEmptyTips.setVisibility(View.GONE);
				// A new tag starts again from page 1, and noNeedChangeHeaderView keeps the header
				// and its current highlight in place.
				pageId = 1;
				noNeedChangeHeaderView = true;
				HotPicFragment.this.tagId = tagId;
				getData(pageId,HotPicFragment.this.tagId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private final static int MESSAGE_DATA_OK = 1;
	private final static int MESSAGE_DATA_ERROR = 2;
	private final static int MESSAGE_DATA_UPDATE = 3;
	/**
	 * Created on the fragment's thread, so list and view updates from the loader callbacks run
	 * there.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DATA_OK:
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				updateData(result);
				mProgressBar.setVisibility(View.GONE);
				onLoad();
				break;
			case MESSAGE_DATA_ERROR:
				mProgressBar.setVisibility(View.GONE);
				onLoad();
				break;
			default:
				break;
			}
		}
	};
	
	private final void setHeaerLables(List<Labels> to) {
		headerManager.startInit(to);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	protected void initView() {
		footerView = LayoutInflater.from(getActivity().getApplicationContext())
				.inflate(R.layout.layout_footer_next, null);
		moreBtn = footerView.findViewById(R.id.footer_more_btn);
		moreBtn.setOnClickListener(this);

		// The footer is added but kept invisible until a response reports another page.
		listView.addFooterView(footerView);
		footerView.setVisibility(View.INVISIBLE);
		Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), moreBtn, 344, 66, 640);
	}
	
	protected void initAdapter() {
		adapter = new SquareFunnyPhotoWithZanAdapter(this.getActivity(),
				COLUMNUM);
		adapter.setLineHeight(lineHeight);
		adapter.setHorizontalSpacing(horizontalSpacing);
		adapter.setLineSpacing(lineSpacing);

		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(false);
	}
	
	protected void initListView() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int ListViewWidth = dm.widthPixels;
		float margin = getResources().getDimension(
				R.dimen.pictures_margin_left_right);
		// Column width is the screen width minus a margin on both sides of each column, divided by
		// the column count. Example: 720 px with a 10 px margin gives (720 - 40) / 2 = 340.
		int w = (int) ((ListViewWidth - margin * (2 * (COLUMNUM))) / COLUMNUM);
		lineHeight = w;
		horizontalSpacing = (int) margin;
		lineSpacing = (int) margin;
	}
	
	protected void getData(int pageId,int tagId) {
		// Without a network, a toast is shown and the loading indicators stop, so no request is
		// sent.
		if (!Tools.os.networkDetect(getActivity().getApplication())) {
			Toast.makeText(this.getActivity().getApplicationContext(),
					getString(R.string.wangluoyichang), Toast.LENGTH_LONG)
					.show();
			mProgressBar.setVisibility(View.GONE);
			onLoad();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("picwidth", String.valueOf(pictureWallPicWidth));
			params.put("pageId", String.valueOf(pageId));
			params.put("pageSize", String.valueOf(pageSize));
			// tId carries the header label id; -1 is sent before any label is chosen.
			params.put("tId", String.valueOf(tagId));
			loader.getData(url, params, getActivity()
					.getApplicationContext(), new SquarePublicDataListener());
		}
	}
	
	class SquarePublicDataListener implements DataLoader.DataListener {
		@Override
		public void onFinish(String json) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				// Labels are parsed from the same JSON text only on the first response.
				if(!noNeedChangeHeaderView){
					List<Labels> labels = Labels.parseLabel(json);
					setHeaerLables(labels);
				}
				boolean hasNextPage = jsonObject.optBoolean(KEY_HAS_NEXT_PAGE, false);
				// Missing fields fall back to no next page, page 1 and a zero count.
				int pageId = jsonObject.optInt(KEY_PAGEID, 1);
				int noHandedCount = jsonObject.optInt(KEY_NOHANDLED_COUNT, 0);

				List<PicDetailModel> list = PicDetailModel.parseToListFromJSONArray(jsonObject.optJSONArray(KEY_DATA));

				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put(KEY_HAS_NEXT_PAGE, hasNextPage);
				dataMap.put(KEY_DATA, list);
				dataMap.put(KEY_PAGEID, pageId);
				dataMap.put(KEY_NOHANDLED_COUNT, noHandedCount);

				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_OK, dataMap));
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure is reported like a network failure, so the progress bar and the
				// refresh state still stop.
				handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
			}
		}

		@Override
		public void onFail(String msg) {
			handler.sendMessage(handler.obtainMessage(MESSAGE_DATA_ERROR, ""));
		}
	}
	
	protected void updateData(HashMap<String, Object> dataMap) {
		List<PicDetailModel> list = (List<PicDetailModel>) dataMap.get(KEY_DATA);
		Boolean isRefresh = (Boolean) dataMap.get(KEY_IS_REFRESH);
		Boolean hasNextPage = (Boolean) dataMap.get(KEY_HAS_NEXT_PAGE);
		Integer pageId = (Integer) dataMap.get(KEY_PAGEID);

		// On an empty list, pageId and hasNextPage keep their previous values and only the empty
		// tip is shown.
		if (list != null && !list.isEmpty()) {
			if (list != null && !list.isEmpty()) {
				mEmptyTips.setVisibility(View.GONE);
				adapter.refreshData(list);
				// Jumps back to the top after the new list is put into the adapter.
				listView.setSelection(0);
			}
			this.hasNextPage = hasNextPage;
			this.pageId = pageId;
			footerView.setVisibility(this.hasNextPage ? View.VISIBLE : View.INVISIBLE);
		} else {
			adapter.clean();
			footerView.setVisibility(View.INVISIBLE);
			mEmptyTips.setVisibility(View.VISIBLE);
			mEmptyTips.setText(getActivity().getResources().getString(R.string.meiyoujieguo));
		}
	}

	@Override
	public void onClick(View v) {
		if(v == moreBtn){
			btnRefresh();
		}
	}
	
	public void btnRefresh() {
		noNeedChangeHeaderView = true;
		mProgressBar.setVisibility(View.VISIBLE);
		// Requests the page after the one the server last reported, with the same label filter.
		getData(pageId + 1, tagId);
	}
	
	public void refresh() {
		noNeedChangeHeaderView = true;
		mProgressBar.setVisibility(View.VISIBLE);
		// Pull-to-refresh asks for page 1 again but leaves pageId unchanged until the response
		// updates it.
		getData(1, tagId);
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
	}
	
	private void onLoad() {
		// Both the refresh and load-more indicators are stopped, since this method closes either
		// kind of request.
		listView.stopLoadMore();
		listView.stopRefresh();
		mLastRefreshTime = DateFormat.format("MM/dd/yy h:mmaa", System.currentTimeMillis()).toString();
		listView.setRefreshTime(mLastRefreshTime);
		mProgressBar.setVisibility(View.GONE);
	}
}
