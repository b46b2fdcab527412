/*
 * Lets the user pick friends from a social network and returns them as mention text. Choosing a
 * network in the item fragment starts a background load. The load reads cached friends from the
 * local database, or fetches them through the network's template and caches them. The result fills
 * a list topped by recently mentioned groups. Tapping a row adds a removable chip to the flow
 * layout and to mFriendList, and typing filters the loaded records into a second list. The
 * header's right button saves the selection and the share history, then finishes with result code
 * 200 carrying nick names and grouped @ text.
 */
package com.lorsatec.textgram;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorsatec.textgram.db.FriendDbHelper;
import com.lorsatec.textgram.db.ShareHistoryModel;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.fragment.ItemFragment;
import com.lorsatec.textgram.oauth20.SNSTemplete;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.share.beans.ClassifyListAdapter;
import com.lorsatec.textgram.share.beans.FriendsInfo;
import com.lorsatec.textgram.share.beans.FriendsInfoPacker;
import com.lorsatec.textgram.share.beans.SearchFriendAdapter;
import com.lorsatec.textgram.share.oauth.OauthManager;
import com.lorsatec.textgram.view.FlowLayout;
import com.lorsatec.textgram.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SocialTimeFriendListActivity extends BaseActivity implements
		ItemFragment.ItemSelectedListener, View.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * Last text seen by the search watcher; empty means the full friend list is showing.
	 */
	private String searchKeyword = "";
	private OauthManager manager;
	private XListView friendsListView;
	private XListView searchListView;
	private EditText searchEditText;
	private TextView letterView;
	private ClassifyListAdapter adapter;
	private SearchFriendAdapter searchAdapter;
	/**
	 * Friends loaded for the current network by the load task; search filters this list.
	 */
	private List<FriendsInfo> records;
	private List<FriendsInfo> searchList;
	private View searchDeleteButton;
	/**
	 * Rows of the friend list: an optional recent section, then the network section, each led by a
	 * header entry.
	 */
	private List<FriendsInfo> items;
	private List<FriendsInfo> latest;
	private String weiboName;
	private SnsDbHelper.Model sns;
	private ProgressDialog waitingDialog;
	private String mLastRefreshTime;
	private TextView mNoFriends;
	private ProgressBar mProgressBar;
	private FlowLayout mLayout;
	private ScrollView mScrollView;
	/**
	 * Friends picked so far, in pick order; each has one chip in mLayout, and right() returns
	 * them.
	 */
	private List<FriendsInfo> mFriendList = new ArrayList<FriendsInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_socialtime_friendslist);
		ItemFragment itemFragment = (ItemFragment) getSupportFragmentManager()
				.findFragmentById(R.id.item);
		itemFragment.setItemSelectedListener(this);
		manager = OauthManager.getInstance();
		initViews();
		// Restores as chips the friends that saveTempHistory stored on an earlier visit.
		FriendDbHelper fDbHelper = new FriendDbHelper(getApplicationContext());
		List<FriendsInfo> list = fDbHelper.getSelectedFriendsList(false);
		for (FriendsInfo f: list) {
			addFriend(f);
		}
	}
	
	public void initHeader() {
		final View headerLeft = findViewById(R.id.header_left);
		final View headerRight = findViewById(R.id.header_right);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == headerLeft) {
					finish();
				} else if (v == headerRight) {
					right();
				}

			}
		};
		headerLeft.setOnClickListener(listener);
		headerRight.setOnClickListener(listener);
	}
	
	@Override
	public void right(){
		saveTempHistory(mFriendList);
		saveShareHistory(mFriendList);
		Intent intent = new Intent();
		Vector<String> blogNames = new Vector<String>();
		HashMap<String,StringBuilder> atStrings = new LinkedHashMap<String,StringBuilder>();
		StringBuffer nameBuffer = new StringBuffer();
		for (FriendsInfo friendEntry:mFriendList)
		{
			String weiboName = friendEntry.getWeiboName();
			StringBuilder atName = atStrings.get(weiboName);
			nameBuffer.append(",").append(friendEntry.getNick());
			if(atName == null){
				StringBuilder at = new StringBuilder();
				at.append(weiboName).append(":").append("@").append(friendEntry.getAtName()).append(" ");
				atStrings.put(weiboName, at);
			}else{
				atName.append("@").append(friendEntry.getAtName()).append(" ");
				StringBuilder copy = new StringBuilder(atName.toString()); 
				atStrings.put(weiboName, copy);
			}
			blogNames.add(weiboName);
		}
		// Drops the comma placed before the first nick; this is skipped when nothing was picked.
		if (nameBuffer.length()>0)
			nameBuffer.deleteCharAt(0);
		String resultSnsNames = nameBuffer.toString();
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String,StringBuilder> entry:atStrings.entrySet()) {
				builder.append(entry.getValue());
		}
		intent.putExtra("snsNames", resultSnsNames);
		intent.putExtra("atSnsFriendInfo", builder.toString());
		setResult(200,intent);
		finish();
	}
	
	/**
	 * Stores the picks in the selected-friends table so onCreate can restore them. The inserts
	 * share one transaction, which setTransactionSuccessful commits before endTransaction.
	 */
	private void saveTempHistory(List<FriendsInfo> friendList){
		FriendDbHelper shareHistoryDbHelper = new FriendDbHelper(
				getApplicationContext());
		SQLiteDatabase db = shareHistoryDbHelper.getWritableDatabase();
		db.beginTransaction();
		for(FriendsInfo fi:friendList){
			shareHistoryDbHelper.insertSelectFriend(db, fi);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	private void saveShareHistory(List<FriendsInfo> mFriendList) {
		FriendDbHelper shareHistoryDbHelper = new FriendDbHelper(
				getApplicationContext());
		SQLiteDatabase db = shareHistoryDbHelper.getWritableDatabase();
		db.beginTransaction();
		// One timestamp serves the whole batch, so every row of this selection has the same create
		// time.
		long createTime = System.currentTimeMillis();
		for (FriendsInfo fi : mFriendList) {
			shareHistoryDbHelper.insert(db, createTime, fi.getAtName(),
					fi.getWeiboName());
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Builds the recent section from the current network's share history, passing "desc" and 5 to
	 * select. Each history row's comma-separated at names are resolved to the first stored friend
	 * found for that name on the row's network. Each row's group is packed into one
	 * FriendsInfoPacker, so a single list row stands for several friends.
	 */
	private List<FriendsInfo> getLastAt() {
		List<FriendsInfo> fList = new ArrayList<FriendsInfo>();
		FriendDbHelper fDbHelper = new FriendDbHelper(getApplicationContext());
		List<ShareHistoryModel> list = fDbHelper.select(weiboName, "desc", 5);
		for (ShareHistoryModel model : list) {
			String[] atnames = model.atNames.split(",");
			int atnamesLen = atnames.length;
			if (atnamesLen > 0) {
				List<FriendsInfo> l = new ArrayList<FriendsInfo>();
				for (int i = 0; i < atnamesLen; i++) {
					List<FriendsInfo> friList = fDbHelper.getFriendsList(
							model.snsName, atnames[i]);
					FriendsInfo friInfo = friList.get(0);
					// The at name and network from history overwrite those on the record that was
					// looked up.
					friInfo.setAtName(atnames[i]);
					friInfo.setWeiboName(model.snsName);
					l.add(friInfo);
				}
				FriendsInfoPacker packer = new FriendsInfoPacker(l);
				fList.add(packer);
			}
		}
		return fList;
	}
	/**
	 * Adds a chip only for a friend not yet picked; contains compares with FriendsInfo equality.
	 * The chip shows the nick with the network's icon and carries the friend as its tag.
	 */
	private void addFriend(final FriendsInfo frInfo){
		if (!mFriendList.contains(frInfo)) {
			TextView t = new TextView(getApplicationContext());
			SnsDbHelper.Model model = Utils.getSnsById_NAME(getApplicationContext(), frInfo.getWeiboName());
			t.setText(frInfo.getNick());
			t.setBackgroundResource(R.drawable.item_at_bg);
			t.setTextColor(getResources().getColor(R.color.color_1));
			t.setCompoundDrawablesWithIntrinsicBounds(model.iconId, 0, 0, 0);
			t.setTag(frInfo);
			t.setOnClickListener(new View.OnClickListener() {
				// Tapping a chip removes it from the layout, from the selected-friends table and
				// from mFriendList.
				@Override
				public void onClick(View v) {
					mLayout.removeView(v);
					//delete from db;
					FriendDbHelper shareHistoryDbHelper = new FriendDbHelper(
							getApplicationContext());
					SQLiteDatabase db = shareHistoryDbHelper.getWritableDatabase();
					FriendsInfo f = (FriendsInfo) v.getTag();
					shareHistoryDbHelper.deleteSelectFriend(db, f);
					db.close();
					if (mFriendList.contains(v.getTag()))
						mFriendList.remove(v.getTag());
				}
			});
			int len = mLayout.getChildCount();
			// Inserting at len - 1 places the chip before the layout's last child, so that child
			// stays at the end.
			mLayout.addView(t, len - 1);
			mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			mFriendList.add(frInfo);
		}
	}
	/**
	 * Switching network sets weiboName and sns, which the load and the section headers read, and
	 * loads from the cache rather than refreshing.
	 */
	@Override
	public void onItemSelected(String name) {
		weiboName = name;
		sns = Utils.getSnsById_NAME(this, weiboName);
		boolean isRefresh = false;
		getData(name, isRefresh);
	}

	private void getData(String weiboName, boolean isRefresh) {
		// The load runs off the main thread; onPostExecute hides mProgressBar again through
		// onLoad.
		new LoadFriendsTask(new FriendsDataListener(),sns, isRefresh).execute();
		mProgressBar.setVisibility(View.VISIBLE);
	}

	
	private void initViews() {
		mNoFriends = (TextView) findViewById(R.id.nofriends);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mLayout = (FlowLayout) findViewById(R.id.linearLayout);
		mScrollView = (ScrollView) findViewById(R.id.scrollView1);
		friendsListView = (XListView) findViewById(R.id.friends_list_lv);
		// Pull-to-load-more is off; the friend list only has pull-to-refresh, which reloads with
		// isRefresh true.
		friendsListView.setPullLoadEnable(false);
		searchEditText = (EditText) findViewById(R.id.friends_list_search_et);
		letterView = (TextView) findViewById(R.id.friends_list_letter);
		searchListView = (XListView) findViewById(R.id.friends_list_search_list);
		searchListView.setPullLoadEnable(false);
		searchListView.setPullRefreshEnable(false);

		 adapter = new ClassifyListAdapter(this);
		friendsListView.setAdapter(adapter);
		friendsListView.setOnItemClickListener(this);
		searchEditText.addTextChangedListener(textWatcher);
		searchListView.setOnItemClickListener(this);
		friendsListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getData(weiboName, true);
			}
			@Override
			public void onLoadMore() {
			}
		});
		initHeader();
	}

	/**
	 * Runs on the task's background thread. Unless refreshing, it returns the cached friends for
	 * sns. When the cache is empty or a refresh was asked for, it fetches through the network's
	 * template and writes every result to the database in one transaction. It returns whatever the
	 * fetch gave, and a null or empty result is not written.
	 */
	public List<FriendsInfo> loadFriendsAndSave(boolean isRefresh) {
		FriendDbHelper friendDbHelper = new FriendDbHelper(
				getApplicationContext());
		List<FriendsInfo> infos = null;
		if (!isRefresh) {
			infos = friendDbHelper.getFriendsList(sns.blogName, null);
		}
		if (infos == null || infos.size() == 0) {
			SNSTemplete snsTemplete = Utils.getSnsEntry(sns.blogName);
			infos = snsTemplete.getFriends(this,isRefresh);
			if (infos != null && infos.size() > 0) {
				int infoSize = infos.size();
				SQLiteDatabase db = friendDbHelper.getWritableDatabase();
				db.beginTransaction();
				for (int i = 0; i < infoSize; i++) {
					friendDbHelper.insert(db, infos.get(i));
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		}
		return infos;
	}

	/**
	 * Ends the pull-refresh and stamps its time as month/day/two-digit year with 12-hour time and
	 * an AM/PM marker.
	 */
	private void onLoad() {
		friendsListView.stopRefresh();
		mLastRefreshTime = DateFormat.format(
				"MM/dd/yy h:mmaa", System.currentTimeMillis()).toString();
		friendsListView.setRefreshTime(mLastRefreshTime);
		mProgressBar.setVisibility(View.GONE);
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String newKeyword = s.toString();
			if (TextUtils.isEmpty(newKeyword)) {
				showListView(false);
			} else {
				// Each change filters the loaded records afresh through the manager.
				searchList = manager.searchFriends(records,
						s.toString());
				searchAdapter = new SearchFriendAdapter(
						SocialTimeFriendListActivity.this, searchList);
				searchListView.setAdapter(searchAdapter);
				// searchKeyword still holds the previous text here, so the lists swap only on the
				// first non-empty keystroke; later keystrokes just replace the adapter.
				if (isKeywordEmpty()) {
					showListView(true);
				} 
			}
			setKeyword(newKeyword);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int after,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void resetKeyword() {
		searchKeyword = "";
	}

	private void setKeyword(String newKeyword) {
		searchKeyword = newKeyword;
	}

	private boolean isKeywordEmpty() {
		return TextUtils.isEmpty(searchKeyword);
	}

	private class LoadFriendsTask extends
			AsyncTask<Void, Void, List<FriendsInfo>> {

		protected LoadDataListener listen;
		protected SnsDbHelper.Model weibo;
		private boolean isRefresh;

		public LoadFriendsTask(FriendsDataListener listen, SnsDbHelper.Model weibo, boolean isRefresh) {
			this.listen = listen;
			this.weibo = weibo;
			this.isRefresh = isRefresh;
		}

		@Override
		protected List<FriendsInfo> doInBackground(Void... params) {
			return loadFriendsAndSave(isRefresh);
		}

		@Override
		protected void onPostExecute(List<FriendsInfo> result) {
			super.onPostExecute(result);
			// Stored before onFinish, which builds the rows from records.
			records = result;
			if (listen != null) {
				listen.onFinish();
			}
			showListView(false);
			resetKeyword();
			if (searchEditText != null) {
				// Clearing the box fires the watcher with empty text, which shows the friend list
				// again.
				searchEditText.setText("");
			}
			onLoad();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (listen != null) {
				listen.onFail();
			}
		}
	}

	public interface LoadDataListener {
		public void onFinish();

		public void onFail();
	}

	class FriendsDataListener implements LoadDataListener {

		@Override
		public void onFinish() {
			adapter = new ClassifyListAdapter(SocialTimeFriendListActivity.this);
			items = new ArrayList<FriendsInfo>();
			// Reads share history from the database on the main thread.
			latest = getLastAt();
			initData(records);
			adapter.initData(items);
			friendsListView.setAdapter(adapter);
			dismissDialog();
			if(items.size()==0){
				mNoFriends.setVisibility(View.VISIBLE);
			}else{
				mNoFriends.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFail() {
			dismissDialog();
		}
	};

	/**
	 * Appends to items a recent header and the recent groups, when there are any. It then appends
	 * a header named for the current network and that network's friends, when the group is not
	 * empty. A header row is a FriendsInfo whose two fields both hold the header text.
	 */
	public void initData(HashMap<String, List<FriendsInfo>> groups) {
		if (latest != null && latest.size()>0) {
			String zuijin = this.getString(R.string.zuijinglianxiren);
			items.add(new FriendsInfo(zuijin,zuijin));
			items.addAll(latest);
		}
		String groupName = getHeaderByName(weiboName);
		List<FriendsInfo> group = groups.get(groupName);
		if (group != null && group.size()>0) {
			items.add(new FriendsInfo(groupName, groupName));
			items.addAll(group);
		}
	}
	
	public void initData(List<FriendsInfo> friendsInfo) {
		// Puts every friend into one group keyed by the current network's header, so the map holds
		// exactly one key; a null list leaves the group empty, and no network section is shown.
		HashMap<String, List<FriendsInfo>> groups = new HashMap<String, List<FriendsInfo>>();
		String firstChar = getHeaderByName(weiboName);
		List<FriendsInfo> group = groups.get(firstChar);
		if (group == null) {
			group = new ArrayList<FriendsInfo>();
			groups.put(firstChar, group);
		}
		if(friendsInfo!=null){
			group.addAll(friendsInfo);
		}
		initData(groups);
	}
	
	/**
	 * Maps the five known network names to header strings; any other name gives "", which still
	 * works as a group key because both initData methods use this mapping.
	 */
	private String getHeaderByName(String w) {
		String name = "";
		if (w.equals("facebook")) {
			name = this.getString(R.string.friends_on_facebook);
		} else if (w.equals("twitter")) {
			name = this.getString(R.string.friends_on_twitter);
		} else if (w.equals("sina")) {
			name = this.getString(R.string.friends_on_sina);
		} else if (w.equals("qq")) {
			name = this.getString(R.string.friends_on_qq);
		}else if(w.equals("lorsatec")){
			name = this.getString(R.string.friends_on_lorsatec);
		}
		return name;
	}

	@Override
	public void onClick(View v) {
		if (v == searchDeleteButton) {
			searchEditText.setText("");
		}
	}

	/**
	 * Also hides the inline progress bar that getData showed.
	 */
	private void dismissDialog() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
		mProgressBar.setVisibility(View.GONE);
	}

	private void showDialog() {
			if (waitingDialog == null) {
				waitingDialog = ProgressDialog.show(
						SocialTimeFriendListActivity.this,
						getText(R.string.qingshaodeng),
						getText(R.string.loading_friends), true, true);
			}
	}

	/**
	 * INVISIBLE rather than GONE keeps the hidden list's layout space.
	 */
	private void showListView(boolean isSearching) {
		if (isSearching) {
			searchListView.setVisibility(View.VISIBLE);
			friendsListView.setVisibility(View.INVISIBLE);
		} else {
			searchListView.setVisibility(View.INVISIBLE);
			friendsListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list may wrap its adapter in a HeaderViewListAdapter, so the inner adapter is
		// unwrapped; position - 1 offsets the list's leading header row.
		BaseAdapter adapter;
		if (parent.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter headerViewAdapter = (HeaderViewListAdapter) parent
					.getAdapter();
			adapter = (BaseAdapter) headerViewAdapter.getWrappedAdapter();
		} else {
			adapter = (BaseAdapter) parent.getAdapter();
		}
		FriendsInfo friend = (FriendsInfo) adapter.getItem(position - 1);
		// A recent-history packer adds all of its friends at once; any other row adds just that
		// friend.
		if (friend instanceof FriendsInfoPacker) {
			List<FriendsInfo> friList = ((FriendsInfoPacker) friend).getFriendsInfo();
			for(FriendsInfo f:friList){
				addFriend(f);
			}
		}else{
			addFriend(friend);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
