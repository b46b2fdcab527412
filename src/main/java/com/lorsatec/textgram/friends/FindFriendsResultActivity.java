/*
 * Shows the people found for one source, either the phone's contacts or a linked social account,
 * and lets the user follow them all or search within them. onCreate reads the type extra and
 * starts refershData, which gathers phone numbers or social friend ids. Either path sends the
 * collected string through handler to postFridends, which calls the find endpoint. The reply is
 * parsed by parseJson into list, which feeds FindfriendsAdapter and the text-filter search. The
 * follow-all button sends one batch request through the adapter and, on success, runs the whole
 * find again so that every status is redrawn from the server.
 */
package com.lorsatec.textgram.friends;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.oauth20.SNSTemplete;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.share.oauth.OauthManager;
import com.lorsatec.textgram.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendsResultActivity extends BaseActivity {

    private View headerLeft;
    private View headerRight;
    private ListView resultListview;
    private ListView searchResultListview;
    private FindfriendsAdapter adapter;
    private SearchFindedfriendsAdapter searchAdapter;
    /**
     * Source chosen by the intent's type extra: 1 sina, 2 facebook, 3 twitter, 4 phone contacts.
     * It is also sent to the server as the type parameter.
     */
    private int originalType;
    private static final String url = Constant.SERVER_HOST + "huotusns/sns/friends";
    /**
     * Latest find result. It is null until the first reply and is replaced by a new list on each
     * reply; right() and the search read it.
     */
    private List<FindFriendsModel> list;
    private List<FindFriendsModel> searchResult;
    private View bar;
    private View loadBar;
    private TextView tips;
    /**
     * Last friend-id string from a social account. It is kept across calls, so a null result from
     * a later fetch reuses the previous value.
     */
    String str = "";
    private OauthManager manager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_findfriends_result);
        resultListview = (ListView) findViewById(R.id.findfriends_result_lv);
        adapter = new FindfriendsAdapter(this);
        //searchListview
        searchResultListview = (ListView) findViewById(R.id.friends_list_search_list);
        
        resultListview.setAdapter(adapter);
        bar = findViewById(R.id.comment_load);
        tips = (TextView) findViewById(R.id.empty_tips);
        loadBar = findViewById(R.id.progressbar_larger);
        loadBar.setVisibility(View.GONE);
        tips.setText(R.string.searching_friends);
        tips.setTextSize(16);
        tips.setVisibility(View.VISIBLE);
        final EditText searchEdit = (EditText) findViewById(R.id.searchTxt);
        searchEdit.addTextChangedListener(textWatcher);
        manager = OauthManager.getInstance();
        originalType = getIntent().getIntExtra("type", 0);
        initHeader();
        getInitData();
    }
    
    private final void getInitData(){
        bar.setVisibility(View.VISIBLE);
        refershData();
    }
    
    /**
     * Created with the activity on the main thread, so postFridends runs there. The message's what
     * is not checked, and obj must be the String to send.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            postFridends((String)msg.obj);
        }
    };
    
    public void initHeader() {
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
        headerLeft = findViewById(R.id.header_left);
        headerRight = findViewById(R.id.header_right);
        headerLeft.setOnClickListener(listener);
        headerRight.setOnClickListener(listener);
    }
    
    /**
     * Starts a background fetch of all friend ids from the named account and returns at once, so
     * the returned value is str as it was before the fetch. Without a saved access token nothing
     * is fetched or sent.
     */
    private final String getIdOrPhoneNumStr(String snsName){
        final SNSTemplete sns = Utils.getSnsEntry(snsName);
        SnsDbHelper.Model model = Utils.getSnsById_NAME(this, snsName);
        if(!TextUtils.isEmpty(model.accessToken)){
            new AsyncTask<String, Integer, JSONArray>(){
                @Override
                protected JSONArray doInBackground(String... params) {
                    return sns.getAllFriendsIds(FindFriendsResultActivity.this);
                }
                @Override
                protected void onPostExecute(JSONArray result) {
                    super.onPostExecute(result);
                    // onPostExecute runs on the UI thread. A null result keeps the earlier str,
                    // and a message is sent either way, so the find runs once the fetch ends.
                    if(result != null){
                        str = result.toString();
                    }
                    handler.sendMessage(Message.obtain(handler, 0, str));
                }
            }.execute("");
        }
        return str;
    }
    
    private final void refershData(){
        // Contacts are read synchronously and turned into a JSON array string. Posting through the
        // handler still defers postFridends until onCreate has returned. Types outside 1 to 4
        // start nothing.
        if(originalType == 4){
            handler.sendMessage(Message.obtain(handler, 0, getContacts().toString()));
        }else if(originalType == 1){
            getIdOrPhoneNumStr("sina");
        }else if(originalType == 2){
            getIdOrPhoneNumStr("facebook");
        }else if(originalType == 3){
            getIdOrPhoneNumStr("twitter");
        }
    }
    
    private final String postFridends(String str){
        // Posts method=find with the source type. The collected string goes under mobiles for
        // contacts or under snsUserIds for social accounts. The reply is handled in the listener,
        // so the return value carries nothing.
        DataLoader2 dataLoader = new DataLoader2();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "find");
        params.put("type", String.valueOf(originalType));
        if(originalType == 4){
            params.put("mobiles", str);
        }else{
            params.put("snsUserIds", str);
        }
        dataLoader.postData(url, params, getApplicationContext(), new DataLoader.DataListener() {
            
            @Override
            public void onFinish(String json) {

                // parseJson returns an empty list, not null, for a reply it cannot parse, so the
                // empty check below shows the no-result text in that case too.
                list = parseJson(json);
                if(list.isEmpty()){
                    tips.setVisibility(View.VISIBLE);
                    tips.setTextSize(20);
                    tips.setText(R.string.meiyoujieguo);
                }else{
                    tips.setVisibility(View.GONE);
                }
                // Both spinners are hidden here. This also ends the follow-all wait started in
                // right(), since a completed batch leads back to this find.
                bar.setVisibility(View.GONE);
                loadBar.setVisibility(View.GONE);
                adapter.refresh(list);
            }
            
            @Override
            public void onFail(String status) {
                bar.setVisibility(View.GONE);
                loadBar.setVisibility(View.GONE);
                Toast.makeText(FindFriendsResultActivity.this, getResources().getString(R.string.meiyoujieguo), Toast.LENGTH_SHORT).show();
            }
        });
        return null;
    }
    
    public List<FindFriendsModel> parseJson(String json){
        List<FindFriendsModel> list = new ArrayList<FindFriendsModel>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getJSONArray throws when data is missing or is not an array, which leaves the list
            // empty. An item that fails mid-loop keeps the friends already added.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            int arrayLen = jsonArray.length();
            for(int i = 0; i < arrayLen; i++){
                FindFriendsModel friend = new FindFriendsModel();
                JSONObject jobj = jsonArray.getJSONObject(i);
                friend.setUserId(jobj.optString("userId"));
                friend.setNickName(jobj.optString("nickName"));
                friend.setSnsNickName(jobj.optString("snsNickName"));
                friend.setHeadPic(jobj.optString("headPic"));
                friend.setFocus(jobj.optBoolean("isFocus"));
                // focusStatus defaults from isFocus when the reply omits it. Example:
                // {"isFocus":true} gives status 1; {"isFocus":false,"focusStatus":2} gives 2, and
                // setFocusStatus then makes isFocus true.
                friend.setFocusStatus(jobj.optInt("focusStatus", friend.isFocus() ? 1 : 0));
                list.add(friend);
            }
        } catch (JSONException e) {
            tips.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
            e.printStackTrace();
        }
        return list;
    }
    
    public JSONArray  getContacts() {   
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;  
        String[] projection = {  
                ContactsContract.CommonDataKinds.Phone._ID,  
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,  
                ContactsContract.CommonDataKinds.Phone.NUMBER  
        };  
        // Phone rows are sorted by display name with the locale's collation; a contact with two
        // numbers yields two entries.
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";  
        @SuppressWarnings("deprecation")
        Cursor cursor = managedQuery(uri, projection, null, null, sortOrder);  
        JSONArray array = new JSONArray();
        try {
            // Each row becomes {name, mobile}; an exception stops the loop and returns the rows
            // built so far.
            while (cursor.moveToNext()) {  
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));  
                String phoneNum = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                JSONObject json = new JSONObject();
                json.put("name", name);
                json.put("mobile", phoneNum);
                array.put(json);
            }  
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }
    
    @Override
    public void right() {
        // Nothing happens before the first reply or when that reply was empty.
        if(list == null || list.isEmpty()){
            return;
        }
        loadBar.setVisibility(View.VISIBLE);
        int arrayLen = list.size();
        List<String> id = new ArrayList<String>();
        for(int i =0; i < arrayLen; i++){
            FindFriendsModel per = list.get(i);
            // isFocus is also true for status 2, so people with a pending request are skipped too.
            if(!per.isFocus()){//只加未加关注好友
                id.add(per.getUserId());
            }
        }
        // If every result is already followed there is nothing to send.
        if (id.isEmpty()) {
            loadBar.setVisibility(View.GONE);
            return;
        }
        // Example: rows u1 (followed), u2 and u3 give the ids "u2,u3", sent as one value.
        adapter.batFriendControl(TextUtils.join(",", id.toArray()), true);
        adapter.setFocusAllListener(new FindfriendsAdapter.FocusAllListener() {
            
            @Override
            public void focusAllFail() {
                loadBar.setVisibility(View.GONE);
            }
            
            @Override
            public void focusAllCompleted() {
                // Success runs the find again rather than updating rows, so every status is
                // redrawn from the new reply; failure only hides the spinner.
                refershData();
            }
        });
        
    }
    
    private void showListView(boolean isSearching){
        if(isSearching){
            searchResultListview.setVisibility(View.VISIBLE);
            resultListview.setVisibility(View.INVISIBLE);
        }else{
            searchResultListview.setVisibility(View.INVISIBLE);
            resultListview.setVisibility(View.VISIBLE);
        }
        
    }
    
    TextWatcher textWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String newKeyword = s.toString();
            // Clearing the text returns to the full list; the search adapter is left as it was.
            if (TextUtils.isEmpty(newKeyword)) {
                showListView(false);
                return;
            }
            // Each keystroke filters the whole find result afresh and installs a new adapter over
            // that result.
            searchResult = manager.searchFindFriends(list, s.toString());
            
            searchAdapter = new SearchFindedfriendsAdapter(FindFriendsResultActivity.this, searchResult);
            searchResultListview.setAdapter(searchAdapter);
            showListView(true);
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
        }
    };

}
