/*
 * Lists friend suggestions fetched from the directFind endpoint in a pull-to-refresh list, and
 * offers the same contacts, invite, name-search and social-network entry points as the empty
 * panel. onCreate builds the loader and adapter, onCreateView wires the list and buttons, and
 * onActivityCreated decides whether to fetch, so that order is required. Every fetch shows the
 * progress view, and both its success and failure callbacks end in onLoad. A success reported
 * through the adapter's SuccessListener triggers a new fetch.
 */
package com.lorsatec.textgram.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.friends.focused.FocusedFriendsAdapter;
import com.lorsatec.textgram.friends.focused.XFriendsModel;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.newtab.MainTabActivity;
import com.lorsatec.textgram.oauth20.BindCallback;
import com.lorsatec.textgram.oauth20.SNSTemplete;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.Constant;
import com.lorsatec.textgram.utils.Trace;
import com.lorsatec.textgram.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class FindFriendsFragment extends Fragment implements XListView.IXListViewListener,View.OnClickListener{
	
	/**
	 * The query string is appended in getMaybeList, and no slash is added between
	 * Constant.SERVER_HOST and the path.
	 */
	private static final String MAYBE_URL = Constant.SERVER_HOST+"huotusns/sns/friends";
	
	public FocusedFriendsAdapter adapter; 
	private View load;
	protected XListView mXListView;
	private DataLoader2  dataLoader;
	
	View contacts;
	View facebook;
	View twitter;
	View sina;
	View name;
	View invite;
	int type = 0; //1-sina微博,2-facebook,3-twitter
	
	public FindFriendsFragment() {
	}
	
	/**
	 * Field initializers run before this body, so the "" default below does not override choseTag.
	 * A fragment rebuilt by the system goes through the no-arg constructor and reads choseTag back
	 * from its arguments in onCreate.
	 */
	public FindFriendsFragment(String choseTag){
		this.choseTag = choseTag;
		Bundle args = new Bundle();
		args.putString("choseTag", choseTag);
		setArguments(args);
	}
	
	private View emptyView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast means the host must be a MainTabActivity. If the adapter already has rows and
		// toWhere is -1, only the loading state is cleared. Otherwise a fetch happens only when
		// choseTag equals the tag constant, and toWhere is then set to -1, so the next recreation
		// that finds rows skips refetching.
		int isReLoad = ((MainTabActivity)getActivity()).toWhere;
		if(adapter.getCount()!=0 && isReLoad==-1){
			onLoad();
		}else if(choseTag != null && choseTag.equals("\u627e\u597d\u53cb")){
			getMaybeList();
			((MainTabActivity)getActivity()).toWhere = -1;
		}
	}
	
	/**
	 * Stays "" for the no-arg constructor without arguments. If arguments lack the key, getString
	 * yields null, which is why onActivityCreated checks for null.
	 */
	private String choseTag="";
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);	
		if (getArguments() != null) {
			choseTag = getArguments().getString("choseTag");
		}
		dataLoader = new DataLoader2();
		// Created here rather than in onCreateView so the rows outlive view recreation and exist
		// when onActivityCreated calls getCount.
		adapter = new FocusedFriendsAdapter(getActivity());
		
		
	}
	/**
	 * Any success from the adapter reloads the whole suggestion list; failures are ignored.
	 */
	FocusedFriendsAdapter.SuccessListener successLis = new FocusedFriendsAdapter.SuccessListener() {
		
		@Override
		public void success(XFriendsModel model) {
			getMaybeList();
		}
		
		@Override
		public void fail() {
			
		}
	};
	
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			XFriendsModel model = (XFriendsModel) arg0.getItemAtPosition(arg2);
			// Only itemType 0, the leading row added by getMaybeList, opens FindFriendsActivity;
			// the count and suggestion rows do nothing on click.
			if(model.itemType == 0){
				Intent intent = new Intent(getActivity(),FindFriendsActivity.class);
				startActivity(intent);
			}
			
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_focused_friends, container, false);
		load = (View) view.findViewById(R.id.comment_load);
		mXListView = (XListView) view.findViewById(R.id.focusedfriends_result_lv);
		mXListView.setRefreshTime(DateFormat.format("MM/dd/yy h:mmaa", System.currentTimeMillis())
				.toString());
		// Pull-to-refresh calls onRefresh; load-more is disabled, which is why onLoadMore is
		// empty.
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(itemClick);
		mXListView.setAdapter(adapter);
		adapter.setSuccessListener(successLis);
		emptyView = view.findViewById(R.id.empty_friends_layout);
		
		contacts = view.findViewById(R.id.contact_friends);
		facebook = view.findViewById(R.id.facebook_friends);
		twitter = view.findViewById(R.id.twitter_friends);
		sina = view.findViewById(R.id.sina_friends);
		name = view.findViewById(R.id.name_friends);
		invite = view.findViewById(R.id.invite_friends);
		contacts.setOnClickListener(FindFriendsFragment.this);
		facebook.setOnClickListener(FindFriendsFragment.this);
		twitter.setOnClickListener(FindFriendsFragment.this);
		sina.setOnClickListener(FindFriendsFragment.this);
		name.setOnClickListener(FindFriendsFragment.this);
		invite.setOnClickListener(FindFriendsFragment.this);
		
		return view;
	}
	private final void controlProgressBar(boolean isShow) {
		// load is null until onCreateView has run, so earlier calls are ignored.
		if (null != load) {
			if (isShow) {
				load.setVisibility(View.VISIBLE);
			} else {
				load.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The request is asynchronous and the list reaches the adapter only in onFinish. The method
	 * returns null, and none of its callers use the result.
	 */
	private List<XFriendsModel> getMaybeList() {
		controlProgressBar(true);
		String requestUrl = MAYBE_URL + "?method=directFind";
		
		dataLoader.getData(requestUrl, null, getActivity(),
			new DataLoader.DataListener() {
				@Override
				public void onFinish(String respon) {
					onLoad();
					List<SearchFriendsModel> resultModels = SearchFriendsModel.parseMaybeSource(respon,getActivity());
				    List<XFriendsModel> xList = new ArrayList<XFriendsModel>();
					// With results, the rows are a type-0 header, a type-1 count line built from
					// R.string.maybe_friends_count, then one type-5 row per suggestion, so 3
					// suggestions give 5 rows. With none, the list is hidden, the empty view is
					// shown and the adapter gets an empty list.
					if (!resultModels.isEmpty()) {
						emptyView.setVisibility(View.GONE);
						mXListView.setVisibility(View.VISIBLE);
						XFriendsModel model0 =new XFriendsModel(0, "");
						XFriendsModel model =new XFriendsModel(1, String.format(getString(R.string.maybe_friends_count), resultModels.size()));
						xList.add(model0);
						xList.add(model);
						for (SearchFriendsModel  sfModel: resultModels) {
							XFriendsModel newModel = new XFriendsModel(5,sfModel);
							xList.add(newModel);
						}
					} else {
						mXListView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					adapter.refershData(xList);
				}

				@Override
				public void onFail(String reason) {
					// On failure the existing rows stay as they were; only the log and the loading
					// state change.
					Trace.log("getMaybeFriends error:" + reason);
					onLoad();
				}
			});
		return null;
	}
	
	
	 public void refresh(){
		 getMaybeList();
	 }
	 
	 
	   /**
	    * Runs after every fetch and when existing rows are reused, so the pull indicator stops and
	    * the refresh time shows the latest attempt.
	    */
	   private void onLoad() {
	        mXListView.stopLoadMore();
	        mXListView.stopRefresh();
	        mXListView.setRefreshTime(DateFormat.format("MM/dd/yy h:mmaa", System.currentTimeMillis())
					.toString());
			controlProgressBar(false);
	    }

		@Override
		public void onRefresh() {
			getMaybeList();
		}

		@Override
		public void onLoadMore() {

		}

		/**
		 * Works the same way as in FindFriendsEmptyFragment. A stored non-empty access token opens
		 * FindFriendsResultActivity directly with the network's type code. Otherwise authorization
		 * runs and, on success, the model is inserted through SnsDbHelper before the same screen
		 * opens. Names other than the three keep the previous type.
		 */
		private final void checkSnsState(final String snsName) {

			SNSTemplete sina = Utils.getSnsEntry(snsName);
			SnsDbHelper.Model model = Utils.getSnsById_NAME(getActivity(), snsName);
			if(snsName.equals("sina")){
				type = 1;
			}else if(snsName.equals("facebook")){
				type = 2;
			}else if(snsName.equals("twitter")){
				type = 3;
			}
			
			if (!TextUtils.isEmpty(model.accessToken)) {
				Intent intent = new Intent(getActivity(),
						FindFriendsResultActivity.class);
				intent.putExtra("type",type);
				getActivity().startActivity(intent);
			} else {
				sina.doAuthorize(getActivity(), new BindCallback() {

					@Override
					public void bindSuccess(SnsDbHelper.Model model) {
						SnsDbHelper dbHelper = SnsDbHelper.getInstance(getActivity());
						dbHelper.insert(model);
						
						Intent intent = new Intent(getActivity(),
								FindFriendsResultActivity.class);
						intent.putExtra("type",type);
						getActivity().startActivity(intent);
						
					}

					@Override
					public void bindFail() {
						Toast.makeText(getActivity(), R.string.bangdingshibai, 1000)
								.show();
					}
				});

			}
		}

		/**
		 * Dispatches by view identity against the fields set in onCreateView; both dialogs share
		 * the tag "dialog" and the same slide animations.
		 */
		@Override
		public void onClick(View v) {
			if (v == contacts) {
				GetContactsDialogFragment dialogMarkFragment = new GetContactsDialogFragment();
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				dialogMarkFragment.show(ft, "dialog");
			} else if (v == facebook) {
				 checkSnsState("facebook");
			} else if (v == twitter) {
				 checkSnsState("twitter");
			} else if (v == sina) {
				 checkSnsState("sina");
			} else if (v == name) {
				Intent intent = new Intent(getActivity(),SearchFriendsByNameActivity.class);
				getActivity().startActivity(intent);
			} else if (v == invite) {
				InviteFriendsDialogFragment dialogMarkFragment = new InviteFriendsDialogFragment();
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				dialogMarkFragment.show(ft, "dialog");
			}
			
		}
}
