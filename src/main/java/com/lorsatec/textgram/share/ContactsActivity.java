/*
 * Lets the user pick phone contacts for sharing and returns them to the caller as an activity
 * result. A background task loads contacts from a local database cache, or from the device address
 * book on refresh or when the cache is empty. It adds pinyin spellings and fills the list with
 * recent-send groups followed by all contacts. Taps on the list, the search list or a history
 * group add removable name chips and record each pick in an insertion-ordered map from number to
 * name. Sending saves the picks and share history, then returns a 'name:number|…' string and a
 * comma-joined name list with result code 4.
 */
package com.lorsatec.textgram.share;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.db.FriendDbHelper;
import com.lorsatec.textgram.db.ShareHistoryModel;
import com.lorsatec.textgram.share.beans.ClassifyListAdapter;
import com.lorsatec.textgram.share.beans.FriendsInfo;
import com.lorsatec.textgram.share.beans.FriendsInfoPacker;
import com.lorsatec.textgram.share.beans.SearchFriendAdapter;
import com.lorsatec.textgram.share.oauth.OauthManager;
import com.lorsatec.textgram.utils.CnToSpell;
import com.lorsatec.textgram.view.FlowLayout;
import com.lorsatec.textgram.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class ContactsActivity extends BaseActivity {
	
	/**
	 * Used as the result extra key, as the source tag stored on device contacts, and as the key
	 * for cached contact and history lookups.
	 */
	public static final String CONTACTS="contacts";
	
	private XListView contactsListView;
	private ClassifyListAdapter adapter;
	/**
	 * Rows handed to the list adapter: section header rows, each built from one title passed as
	 * both arguments, followed by history groups and contacts; rebuilt on every load.
	 */
	private List<FriendsInfo> items;
	private String mLastRefreshTime;
	private FlowLayout mLayout;
	private ScrollView mScrollView;
	
	
	private ListView searchListView;
	private View bar;
	private SearchFriendAdapter searchAdapter;
	
	private EditText searchEditText;
	private Button sendSMS;
	
	private List<FriendsInfo> searchList;
	private List<FriendsInfo> allContacts;
	private OauthManager manager;
	/**
	 * Picked numbers mapped to display names. Insertion order sets the order in the result string,
	 * and picking the same number again replaces its name without adding an entry. It is created
	 * in setUpViews, so it must exist before onCreate restores saved picks.
	 */
	private LinkedHashMap<String,String> choosedContactsList;
	private String allSendContactsStr;
	/**
	 * Picked contacts in chip order, kept alongside the map; addFriend checks it so that a contact
	 * already present gets no second chip.
	 */
	private LinkedList<FriendsInfo> choosedContactsArray=new LinkedList<FriendsInfo>();
	
	/**
	 * Written by the loader on its background thread and read when the load completes on the UI
	 * thread; each element is a group of contacts from one earlier send.
	 */
	private List<FriendsInfo> historyContacts;
	
	/**
	 * How many of the most recent share-history records appear as groups in the recent section.
	 */
	private static final int HISTORY_MAX=5;
	private static final int CONTACTS_LIST=0;
	/**
	 * Chooses which index rule handleListItemClick applies: the contacts list offsets by one for
	 * its header, the search list does not.
	 */
	private static final int CONTACTS_SEARCH_LIST=1;

	/**
	 * Follows the same steps as right(). The picks are written to the database before the result
	 * is built. obtainSendStr must run before allSendContactsStr is read because it sets that
	 * field, and the order of the two putExtra calls keeps it so.
	 */
	View.OnClickListener sendClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			saveTempHistory(choosedContactsArray);
			saveShareHistory(choosedContactsArray);
			Intent intent=new Intent();
			intent.putExtra(CONTACTS, obtainSendStr());
			intent.putExtra("contactsNames", allSendContactsStr);
			setResult(4, intent);
			choosedContactsList=null;
			choosedContactsArray=null;
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_list);
		setUpViews();
		// Restores picks saved by an earlier send; this relies on setUpViews having already
		// created choosedContactsList.
		List<FriendsInfo> list=new FriendDbHelper(getApplicationContext()).getSelectedFriendsList(true);
		for(FriendsInfo f:list){
			choosedContactsList.put(f.getAtName(), f.getNick());
			addFriend(f);
		}
		
	}
	/**
	 * Binds views and listeners, starts the first load, then creates the pick map and the header
	 * buttons.
	 */
	private final void setUpViews(){
		contactsListView=(XListView)findViewById(R.id.friends_list_lv);
		contactsListView.setPullLoadEnable(false);
		
		
		mLayout=(FlowLayout)findViewById(R.id.linearLayout);
		mScrollView=(ScrollView)findViewById(R.id.scrollView1);
		
		searchListView=(ListView)findViewById(R.id.friends_list_search_list);
		
		bar=findViewById(R.id.load_contacts);
		
		contactsListView.setOnItemClickListener(contactsClickListener);
		
		adapter=new ClassifyListAdapter(this);
		contactsListView.setAdapter(adapter);
		
		searchEditText=(EditText)findViewById(R.id.friends_list_search_et);
		searchEditText.addTextChangedListener(textWatcher);
		
		searchListView.setOnItemClickListener(contactsSearchClickListener);
		
		sendSMS=(Button)findViewById(R.id.contacts_send_sms);
		sendSMS.setOnClickListener(sendClick);
		manager=OauthManager.getInstance();
		
		// Starts loading in the background; the result arrives later on the UI thread, after the
		// rest of this method and onCreate have run.
		getData(false);
		
		choosedContactsList=new LinkedHashMap<String,String>();
		// Pull-to-refresh rereads the device address book; loading more is switched off above, so
		// onLoadMore does nothing.
		contactsListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getData(true);
			}
			
			@Override
			public void onLoadMore() {
			}
		});
		
		initHeader();
	}
private void onLoad() {
        
        contactsListView.stopRefresh();
        // Shows the time of this load in the list header as month/day/year plus hour, minutes and
        // am/pm.
        mLastRefreshTime = android.text.format.DateFormat.format("MM/dd/yy h:mmaa", System.currentTimeMillis()).toString();
        contactsListView.setRefreshTime(mLastRefreshTime);
    }
	/**
	 * Each call starts a new ContactsReader; a refresh skips showing the loading view.
	 */
	private final void getData(boolean isRefersh){
		new ContactsReader(isRefersh).execute("startLoadContacts");
	}
	/**
	 * Writes every picked contact to the selected-friends store in one transaction, which onCreate
	 * reads back the next time the screen opens.
	 */
	private void saveTempHistory(List<FriendsInfo> mFriendList2){
		FriendDbHelper shareHistoryDbHelper = new FriendDbHelper(
				getApplicationContext());
		SQLiteDatabase db = shareHistoryDbHelper.getWritableDatabase();
		db.beginTransaction();
		for (FriendsInfo fi : mFriendList2) {
			shareHistoryDbHelper.insertSelectFriend(db, fi);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	/**
	 * Loads history groups and contacts off the UI thread, then builds the rows, hides the loading
	 * view and stops the refresh on the UI thread.
	 */
	class ContactsReader extends AsyncTask<String, Integer, List<FriendsInfo>>{
		boolean isRefersh;
		public ContactsReader(boolean refersh){
			this.isRefersh=refersh;
		}
		@Override
		protected List<FriendsInfo> doInBackground(String... params) {
			historyContacts=getLastAt(CONTACTS);
			return getContact(isRefersh);
		}
		
		@Override
		protected void onPostExecute(List<FriendsInfo> result) {
			super.onPostExecute(result);
			// Adds pinyin spellings and drops contacts whose name is empty or can't be spelled;
			// the result is also the pool the text watcher searches.
			allContacts=getAllContacts(result);
			items=new ArrayList<FriendsInfo>();
			initData(allContacts);
			adapter.initData(items);
			contactsListView.setAdapter(adapter);
			if(bar!=null&&bar.isShown()){
				bar.setVisibility(View.GONE);
			}
			onLoad();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isRefersh){
				if(bar!=null&&!bar.isShown()){
					bar.setVisibility(View.VISIBLE);
				}
			}
			
		}
	}
	
    public void initHeader(){
        View headerLeft = findViewById(R.id.header_left);
        View headerRight = findViewById(R.id.header_right);
        
        View.OnClickListener lis = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(v == headerLeft){
                	left();
                }else if(v == headerRight){
                	right();
                }
            }
            
        };
        
        headerLeft.setOnClickListener(lis);
        headerRight.setOnClickListener(lis);
    }
	
	@Override
	public void left() {
		// Leaves without a result. Picks added since opening are not saved, but chips removed here
		// were already deleted from the database when tapped.
		finish();
	}

	@Override
	public void right() {
		// Confirms the picks; same sequence as sendClick.
		saveTempHistory(choosedContactsArray);
		saveShareHistory(choosedContactsArray);
		Intent intent=new Intent();
		intent.putExtra(CONTACTS, obtainSendStr());
		intent.putExtra("contactsNames", allSendContactsStr);
		setResult(4, intent);
		choosedContactsList=null;
		choosedContactsArray=null;
		finish();
	}
	/**
	 * Adds a tappable chip for a contact unless it is already in choosedContactsArray; callers put
	 * the contact into choosedContactsList themselves.
	 */
	private void addFriend(FriendsInfo frInfo){
		if(choosedContactsArray.contains(frInfo))
			return;
		choosedContactsArray.add(frInfo);
		TextView t=new TextView(getApplicationContext());
		t.setText(frInfo.getNick());
		t.setTextColor(getResources().getColor(R.color.color_1));
		t.setBackgroundResource(R.drawable.item_at_bg);
		t.setTag(frInfo);
		t.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping a chip undoes the pick at once: the view, the saved selection row, the
				// list entry and the map entry keyed by its number are all removed.
				mLayout.removeView(v);
				FriendDbHelper shareHistoryDbHelper = new FriendDbHelper(
						getApplicationContext());
				SQLiteDatabase db = shareHistoryDbHelper.getWritableDatabase();
				shareHistoryDbHelper.deleteSelectFriend(db, (FriendsInfo)v.getTag());
				
				db.close();
				if(choosedContactsArray.contains(v.getTag()))
					choosedContactsArray.remove(v.getTag());
				choosedContactsList.remove(((FriendsInfo)v.getTag()).getAtName());
			}
		});
		
		// Inserting at one less than the child count keeps the layout's current last child at the
		// end, so chips stack before it. The scroll view then jumps to the bottom to show the new
		// chip.
		int len = mLayout.getChildCount();
		mLayout.addView(t, len - 1);
		mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}
	/**
	 * Walks the map in pick order and builds one 'name:number' entry per pick, joined with '|'. It
	 * also stores the names joined with ',' in allSendContactsStr. For example, picking
	 * 5551234→Ann then 5559876→Bob gives 'Ann:5551234|Bob:5559876' and 'Ann,Bob'. With no picks it
	 * returns an empty string and leaves allSendContactsStr as it was.
	 */
	private final String obtainSendStr(){
		if(choosedContactsList==null||choosedContactsList.isEmpty())
			return "";
		Object[] array=choosedContactsList.keySet().toArray();
		int arrayLen=array.length;
		String[] result=new String[arrayLen];
		String[] resultName=new String[arrayLen];
		String key;
		String name;
		for(int i=0;i<arrayLen;i++){
			key=array[i].toString();
			name=choosedContactsList.get(key);
			resultName[i]=name;
			result[i]=name+":"+obtainNum(key);
		}
		allSendContactsStr= TextUtils.join(",",resultName);
		return TextUtils.join("|",result);
	}
	/**
	 * 最多11位数字
	 */
	private final String obtainNum(String str){
		// Strings of 11 characters or fewer come back unchanged, separators included. Longer ones
		// keep only the digits among their last 11 characters. So '12-345-678-901' (14 chars)
		// looks at '345-678-901' and returns '345678901', which can be fewer than 11 digits.
		int strLen=str.length();
		if(strLen>11){
			StringBuffer buffer=new StringBuffer();
			for(int i=strLen-1,j=strLen-11;i>=j;i--){
				char ch=str.charAt(i);
				if(ch>='0'&&ch<='9')
					buffer.append(ch);
			}
			// digits were collected from the end, restore their order
			str=buffer.reverse().toString();
		}
		return str;
	}
	AdapterView.OnItemClickListener contactsClickListener= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			handleListItemClick(parent,position,CONTACTS_LIST);
		}
		
	};
	AdapterView.OnItemClickListener contactsSearchClickListener= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			handleListItemClick(parent,position,CONTACTS_SEARCH_LIST);
		}
		
	};
	
	/**
	 * Reads the tapped row through the adapter beneath any header wrapper, so the index refers to
	 * the adapter's own items.
	 */
	private void handleListItemClick(AdapterView<?> parent, int position,int whichList){
		BaseAdapter adapter;
		if(parent.getAdapter() instanceof HeaderViewListAdapter){
			HeaderViewListAdapter headerViewAdapter=(HeaderViewListAdapter)parent.getAdapter();
			adapter=(BaseAdapter)headerViewAdapter.getWrappedAdapter();
		}else{
			adapter=(BaseAdapter)parent.getAdapter();
		}
		// The contacts list's position counts its header view, so one is subtracted; tapping
		// position 3 reads adapter item 2. Search rows map directly.
		int clickPosition=position-1;
		if(whichList==1)
			clickPosition=position;
		FriendsInfo contacts=(FriendsInfo)adapter.getItem(clickPosition);
		// A history group adds each of its members; any other row adds just that contact.
		if(contacts instanceof FriendsInfoPacker){
			List<FriendsInfo> friList=((FriendsInfoPacker) contacts).getFriendsInfo();
			for(FriendsInfo f:friList){
				choosedContactsList.put(f.getAtName(), f.getNick());
				addFriend(f);
			}
		}else{
			choosedContactsList.put(contacts.getAtName(), contacts.getNick());
			addFriend(contacts);
		}
	}
	/**
	 * Records one history row per picked contact, all stamped with the same time, inside one
	 * transaction.
	 */
	private void saveShareHistory(List<FriendsInfo> mFriendList) {
		FriendDbHelper shareHistoryDbHelper = new FriendDbHelper(
				getApplicationContext());
		SQLiteDatabase db = shareHistoryDbHelper.getWritableDatabase();
		db.beginTransaction();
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
	 * Reads up to HISTORY_MAX history records, newest first, for the given source and turns each
	 * into a FriendsInfoPacker group. Each record's atNames is split on commas. Each name resolves
	 * to the first matching cached contact, whose atName and source are then set from the record.
	 */
	private List<FriendsInfo> getLastAt(String weiboName){
		List<FriendsInfo> fList=new ArrayList<FriendsInfo>();
		FriendDbHelper fDbHelper=new FriendDbHelper(getApplicationContext());
		List<ShareHistoryModel> list=fDbHelper.select(weiboName, "desc", HISTORY_MAX);
		for(ShareHistoryModel model:list){
			String[] atnames=model.atNames.split(",");
			if(atnames.length>0){
				List<FriendsInfo> l=new ArrayList<FriendsInfo>();
				for(String s:atnames){
					FriendsInfo friInfo=fDbHelper.getFriendsList(model.snsName, s).get(0);
					friInfo.setAtName(s);
					friInfo.setWeiboName(model.snsName);
					l.add(friInfo);
				}
				FriendsInfoPacker packer=new FriendsInfoPacker(l);
				fList.add(packer);
			}
		}
		return fList;
	}
	 /**
	  * Appends rows in display order. It adds a recent-contacts header and the history groups if
	  * there are any, then a contacts header and that group's contacts. Only the group keyed by
	  * the contacts title is read.
	  */
	 public void initData(HashMap<String, List<FriendsInfo>> groups ) {
		 
		 if(historyContacts!=null&&historyContacts.size()>0){
		 String zuijin=getString(R.string.zuijinglianxiren);
		 items.add(new FriendsInfo(zuijin,zuijin));
		 items.addAll(historyContacts);
		 }
		 String groupName = getString(R.string.socialtime_contacts);;
		 List<FriendsInfo> group = groups.get(groupName);
		   if(group!=null&&group.size()>0){
		     items.add(new FriendsInfo(groupName,groupName));
		     items.addAll(group);
		   }
	    }
	 /**
	  * Puts every contact under the single contacts-title key and delegates to the map version, so
	  * all contacts land in one section.
	  */
	 public void initData(List<FriendsInfo>friendsInfo) {
		 HashMap<String, List<FriendsInfo>> groups = new HashMap<String, List<FriendsInfo>>();
		 String firstChar = getString(R.string.socialtime_contacts);
		   List<FriendsInfo> group = groups.get(firstChar);
		   if (group == null) {
		     group = new ArrayList<FriendsInfo>();
		     groups.put(firstChar, group);
		   }
		   group.addAll(friendsInfo);
		   initData(groups);
	    }
	 /**
	  * Reads every address-book contact and its phone numbers, then writes the whole list into the
	  * local cache in one transaction.
	  */
	 public List<FriendsInfo> getContactFromDevice(){
		 ArrayList<FriendsInfo> contactsList=new ArrayList<FriendsInfo>();
		 String phoneNumber;
		 String name;
		 String contactId;
		 int phoneCount;
		 Cursor cur;
		 cur = getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null);  
		    if (cur.moveToFirst()) {  
		        int idColumn = cur.getColumnIndex(Contacts._ID);  
		        int displayNameColumn = cur.getColumnIndex(Contacts.DISPLAY_NAME);  
		        do {  
		            // Get the field values  
		        	FriendsInfo contact=new FriendsInfo();
		            contactId = cur.getString(idColumn);  
		            name = cur.getString(displayNameColumn);  
		            contact.setNick(name);
		            contact.setWeiboName(CONTACTS);
		            // Get Phone Numbers  
		            phoneCount = cur.getInt(cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER));  
		            if (phoneCount > 0) {  
		                Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null,  
		                        Phone.CONTACT_ID + " = " + contactId, null, null);  
		                if (phones.moveToFirst()) {  
		                    do {  
		                        // Get the field values  
		                        phoneNumber = phones.getString(phones.getColumnIndex(Phone.DATA));  
		                        // Each phone row overwrites the one before, so a contact with
		                        // several numbers keeps the last one returned. Contacts without a
		                        // number are still added, with no atName.
		                        contact.setBeizhuName(phoneNumber);
		                        contact.setAtName(phoneNumber);
		                    } while (phones.moveToNext());  
		                }  
		                phones.close();  
		            }  
		        contactsList.add(contact);
		        } while (cur.moveToNext());  
		        
		    }  

		    cur.close();
		    FriendDbHelper friendDbHelper=new FriendDbHelper(getApplicationContext());
			SQLiteDatabase db = friendDbHelper.getWritableDatabase();
			db.beginTransaction();
			for (FriendsInfo f : contactsList) {
				friendDbHelper.insert(db,f);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		return contactsList;
	 }
	 /**
	  * Empty text restores the main list. Otherwise every change reruns the search over
	  * allContacts and replaces the search adapter. It switches lists only when the previous text
	  * was empty, because searchKeyword holds the old text until setKeyword runs at the end.
	  */
	 TextWatcher textWatcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String newKeyword=s.toString();
				if(TextUtils.isEmpty(newKeyword)){
					showListView(false);
				}else{
					searchList=manager.searchFriends(allContacts, s.toString());
					searchAdapter=new SearchFriendAdapter(ContactsActivity.this, searchList);
					searchListView.setAdapter(searchAdapter);
					if(isKeywordEmpty()){
						showListView(true);
					}
				}
				setKeyword(newKeyword);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		private void showListView(boolean isSearching){
			if(isSearching){
				searchListView.setVisibility(View.VISIBLE);
				contactsListView.setVisibility(View.INVISIBLE);
			}else{
				searchListView.setVisibility(View.INVISIBLE);
				contactsListView.setVisibility(View.VISIBLE);
			}
		}
		/**
		 * Text as of the previous change; it starts empty, so the first typed character brings up
		 * the search list.
		 */
		private String searchKeyword="";
		private void setKeyword(String newKeyword){
			searchKeyword=newKeyword;
		}
		private boolean isKeywordEmpty(){
			return TextUtils.isEmpty(searchKeyword);
		}
		/**
		 * Returns cached contacts, rereading the device address book when refreshing or when the
		 * cache is null or empty; a device read also refills the cache.
		 */
		public List<FriendsInfo> getContact(boolean isRefersh) {
			List<FriendsInfo> contactsList = new FriendDbHelper(
					getApplicationContext()).getFriendsList(CONTACTS, null);
			if (isRefersh)
				contactsList = getContactFromDevice();
			else if (contactsList == null || contactsList.isEmpty() ){
				contactsList = getContactFromDevice();
			}
				
			return contactsList;
		}
		 /**
		  * Builds a new FriendsInfo for each input. Each holds the nick and beizhu name, their
		  * lower-cased full pinyin and initials, the first letter of the nick's pinyin and the
		  * contacts source tag. Each conversion tries the app's pinyin helper first and CnToSpell
		  * second; if both throw, the contact is left out.
		  */
		 public List<FriendsInfo> getAllContacts(List<FriendsInfo>friends){
			 List<FriendsInfo> friendsList=new ArrayList<FriendsInfo>();
			 FriendsInfo info;
			 FriendsInfo friendsInfo;
			 int size = friends==null?0:friends.size();
			 char firstChar='\0';
			 for(int i=0;i<size;i++){
				 info=new FriendsInfo();
			 friendsInfo=friends.get(i);
			 String name=friendsInfo.getNick();
			 String atName=friendsInfo.getAtName();
				// Only an empty nick is skipped here; a null nick goes on to the conversions.
				if(name!=null&&name.equals("")){
					continue;
				}
				String nameSpell="";
				String nameFirst="";
				
				try{
					nameSpell=com.lorsatec.textgram.utils.TextUtils.getPingYin(name);
				}catch(Exception e){
					try{
						nameSpell=CnToSpell.getFullSpell(name);
					}catch(Exception ex){
						continue;
					}
				}
				nameSpell=nameSpell.toLowerCase();
				try{
					nameFirst=com.lorsatec.textgram.utils.TextUtils.getPinYinHeadChar(name);
				}catch(Exception e){
					try{
						nameFirst=CnToSpell.getFirstSpell(name);
					}catch(Exception ex){
						continue;
					}
				}
				
				// firstChar lives outside the loop, so when the spelling is empty it keeps the
				// previous contact's letter, or '\0' for the first contact.
				if(nameSpell.length()>0)
					firstChar=nameSpell.charAt(0);
				String beizhuName = friendsInfo.getBeizhuName();
				String beizhuSpell="";
				String beizhuFirst="";
				// The beizhu name is spelled separately only when it differs from the nick or the
				// nick is null; otherwise the nick's spellings are reused.
				if(name==null||!name.equals(beizhuName)){
					try{
						beizhuSpell=com.lorsatec.textgram.utils.TextUtils.getPingYin(beizhuName);
					}catch(Exception e){
						try{
							beizhuSpell=CnToSpell.getFullSpell(beizhuName);
						}catch(Exception ex){
							continue;
						}
					}
					beizhuSpell=beizhuSpell.toLowerCase();
					
					try{
						beizhuFirst=com.lorsatec.textgram.utils.TextUtils.getPinYinHeadChar(beizhuName);
					}catch(Exception e){
						try{
							beizhuFirst=CnToSpell.getFirstSpell(beizhuName);
						}catch(Exception ex){
							continue;
						}
					}
					
				}else{
					beizhuSpell=nameSpell;
					beizhuFirst=nameFirst;
				}
				info.setFirstChar(String.valueOf(firstChar));
				info.setNick(name);
				info.setNickPinYin(nameSpell);
				info.setNickFirstPin(nameFirst);
				info.setBeizhuName(beizhuName);
				info.setBeizhuPinYin(beizhuSpell);
				info.setBeizhuFirstPin(beizhuFirst);
				info.setAtName(atName);
				info.setWeiboName(CONTACTS);
				friendsList.add(info);
			 }
			 return friendsList;
		 }

}
