/*
 * Searches users by nickname as the user types, fetching 30 results per page from the searchUser
 * endpoint and showing them in a list that loads further pages on demand. The text watcher trims
 * the input, resets paging and sends a request, while the touch listener handles the clear icon at
 * the field's right edge. A response is applied only if the shared keyWords field still equals the
 * query it was sent for, so answers to outdated keystrokes are dropped. pageId and hasNextPage,
 * set from each response, decide what onLoadMore does.
 */
package com.lorsatec.textgram.friends;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchFriendsByNameActivity extends BaseActivity implements XListView.IXListViewListener {
	private static final String url = Constant.SERVER_HOST + "huotusns/sns/searchUser";

	private Drawable mIconSearchClear;

	private EditText edit;
	private String nickName;
	/**
	 * True while the field is empty and shows no clear icon, so afterTextChanged adds the icon
	 * only on the change from empty to non-empty.
	 */
	private boolean isnull = true;

	private XListView listView;
	private NewSearchfriendsAdapter searchAdapter;
	DataLoader2 loader;

	/**
	 * Page to request next: reset to 1 for each new query, then set to the response's pageId plus
	 * one.
	 */
	private int pageId = 1;
	private boolean hasNextPage = false;

	private TextView noDataTxt;

	private TextView searchTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_searchfriends);
		initView();
	}

	private final void resetParameters() {
		pageId = 1;
		hasNextPage = false;
	}

	public void initView() {
		listView = (XListView) findViewById(R.id.square_public_listview);

		// Pull-to-refresh stays off; load-more is switched on only after a response reports
		// hasNextPage.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		noDataTxt = (TextView) findViewById(R.id.no_data_text);
		searchTips = (TextView) findViewById(R.id.search_tips);
		loader = new DataLoader2();
		searchAdapter = new NewSearchfriendsAdapter(this);
		listView.setAdapter(searchAdapter);

		mIconSearchClear = getResources().getDrawable(R.drawable.closed);
		edit = (EditText) findViewById(R.id.searchTxt);
		edit.addTextChangedListener(watcher);
		edit.setOnTouchListener(txtSearch_OnTouch);
		initHeader();

	}

	public void initHeader() {
		View headerLeft = findViewById(R.id.header_left);
		headerLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();

				// An ACTION_UP in the rightmost 71 pixels counts as a tap on the clear icon only
				// when there is text to clear; on a 500-pixel-wide field, that is any x above 429.
				if (curX > v.getWidth() - 71 && !TextUtils.isEmpty(edit.getText())) {
					edit.setText("");
					// The touch is passed on to the field with its input type set to 0, and the
					// saved type is restored afterwards.
					int cacheInputType = edit.getInputType();
					edit.setInputType(0);
					edit.onTouchEvent(event);
					edit.setInputType(cacheInputType);
					edit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					searchAdapter.clean();
					listView.setPullLoadEnable(false);
					noDataTxt.setVisibility(View.VISIBLE);
					// setText("") above already fires the watcher's empty-text branch; this
					// repeats that reset, and returning true consumes the touch.
					resetParameters();
					isnull = true;
					return true;
				}
				break;
			}
			return false;

		}

	};
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(s)) {
				if (isnull) {
					edit.setPadding(0, 0, 10, 0);
					edit.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconSearchClear, null);
					isnull = false;
				}
			} else {
				isnull = true;
				edit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs before afterTextChanged on each edit; the trimmed text becomes both the query
			// and keyWords, so input of only spaces counts as empty.
			nickName = s.toString().trim();
			resetParameters();
			keyWords = nickName;
			if (TextUtils.isEmpty(nickName)) {
				searchAdapter.clean();
				listView.setPullLoadEnable(false);
				noDataTxt.setVisibility(View.VISIBLE);
				isnull = true;
			} else {
				searchFriends(nickName, false);
			}
		}
	};
	private String keyWords = "";

	public void searchFriends(final String nickName, final boolean showMore) {
		noDataTxt.setVisibility(View.GONE);
		searchTips.setVisibility(View.VISIBLE);
		// The key is URI-encoded, and each page holds 30 results.
		String requestPath = url + "?key=" + Uri.encode(nickName) + "&pageid=" + pageId + "&pagesize=30";
		loader.getData(requestPath, null, SearchFriendsByNameActivity.this, new DataLoader.DataListener() {
			@Override
			public void onFinish(String source) {
				searchTips.setVisibility(View.GONE);
				// keyWords may change while a request is in flight: empty means the field was
				// cleared, and any other mismatch means a newer query replaced this one, so the
				// result is ignored.
				if (keyWords.equals("")) {  //当点击清空或输入框有删除内容时
					searchAdapter.clean();
					listView.setPullLoadEnable(false);
					noDataTxt.setVisibility(View.VISIBLE);
				} else if (keyWords.equals(nickName)) {
					try {
						JSONObject result = new JSONObject(source);
						List<SearchFriendsModel> list = SearchFriendsModel.parse(source);
						// If these fields are missing, pageId falls back to 0 and hasNextPage to
						// false.
						pageId = result.optInt("pageId", 0);
						hasNextPage = result.optBoolean("hasNextPage", false);

						if (list != null && list.size() > 0) {
							if (TextUtils.isEmpty(nickName)) {
								searchAdapter.clean();
								listView.setPullLoadEnable(false);
								noDataTxt.setVisibility(View.VISIBLE);
							} else {
								// Load-more appends the rows, while a new query replaces them.
								if (showMore) {
									searchAdapter.add(list);
								} else {
									searchAdapter.refresh(list);
								}
							}

						} else {
							// An empty page from load-more leaves the rows already shown in place.
							if (!showMore) {
								searchAdapter.clean();
								listView.setPullLoadEnable(false);
								noDataTxt.setVisibility(View.VISIBLE);
							}
						}
						if (!hasNextPage) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						// A response with pageId 2 makes the next load-more request page 3.
						pageId += 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Ends the list's load-more state after every response, whether it was applied or
				// ignored.
				onLoad();
			}

			@Override
			public void onFail(String msg) {
				onLoad();
			}
		});

	}

	List<SearchFriendsModel> countList = new ArrayList<SearchFriendsModel>();

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Reuses the last typed nickName with showMore set, so the rows are appended.
		if (hasNextPage) {
			searchFriends(nickName, true);
		} else {
			onLoad();
		}
	}

	private void onLoad() {
		listView.stopLoadMore();
	}

}
