/*
 * Runs a sticker search screen in which typed keywords are matched against an in-memory index
 * (mIndex) and narrowed through the sticker map mPendants, with the hits handed to
 * ESearchFragment. changeTab, keyed by mCurrentTag, decides whether the local results, the remote
 * results or the search history panel is visible; the title overlay switches between local search
 * and remote search, and remote search is delegated to ESearchRemoteFragment through the
 * mSearchProp button. An options-menu item rebuilds the index in the background behind a progress
 * dialog. Search history lives in the "history" preferences, and pendant version numbers in Config
 * preferences drive the update icon and a tips overlay. A chosen sticker is returned to the caller
 * by response with result code 200.
 */
package com.lorsatec.textgram.emotion;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.db.SearchDBForProp;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.lorsatec.textgram.pendant.view.ResizeLayout;
import com.lorsatec.textgram.prophouse.PropHouseActivity;
import com.umeng.analytics.MobclickAgent;
import com.wcw.utlis.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * 搜索贴纸
 */
public class EPropActivity extends BaseActivity {
    /**
     * Panel currently shown: "" for history, tag2 for local results, tag3 for remote results.
     * changeTab compares it by reference, which works because every caller passes a string literal
     * or one of the static tag fields, and equal literals are the same interned object.
     */
    private String mCurrentTag="";
    LayoutInflater inflater;
    TextView  titleView;
    private ProgressDialog mDialog;  
    /**
     * Search index searched by EPropSearch.searchProp; loaded in onCreate, replaced after a
     * successful rebuild, and reloaded on an edit text click when it is empty.
     */
    private List<SearchDBForProp.SI> mIndex;
    private View pendantDownLoad;
    private ResizeLayout mResizeLayout;
    /**
     * Full display height, used by the resize listener to tell whether the soft keyboard has been
     * closed.
     */
    private int mScreenHeight;
    private EditText mEditText;
    private ImageView updateIcon;    
    protected static final int switch_tag=3;
    /***
     * 第一次搜索
     */
    protected static final String mFirtBuildIndex="第一次搜索";
    /****
     *  索引更新
     */
    private static  int update=3;
    /**
     * Container of the search history; it is hidden whenever the local or remote panel is shown.
     */
    ViewGroup  tagParentLayout;
    /***
     * 搜索本地
     */
    private static String tag2="搜索本地";
    /***
     * 搜索远程
     */
    static String tag3="搜索远程";
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same value serves as item id and order; onOptionsItemSelected recognises the item by
        // this id.
        menu.add(0, update, update, getString(R.string.updateindex));
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==update){
            mDialog.setMessage("正在更新搜索索引，请稍后：）");
            // A horizontal bar with a 0–100 scale, matching the percentages published by the
            // background task below.
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setProgress(100);
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(false);
            mDialog.show();
            new AsyncTask<String, Integer, Boolean>() {

                @Override
                protected Boolean doInBackground(String... params) {
                    boolean flag=EPropSearch.buidIndex(getApplicationContext(),new EPropSearch.IProgress() {

                        @Override
                        public void onProgress(int current, int total) {
                            // Multiplies before dividing so small fractions are not truncated to
                            // zero: 37 of 150 gives 3700/150 = 24 percent.
                            Integer[] integers={current*100/total};
                            publishProgress(integers);
                        }
                    });
                  return flag;
                }
                @Override
                protected void onProgressUpdate(Integer[] values) {
                    mDialog.setProgress(values[0]);
                }
                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        // The rebuilt index, and the stickers it is filtered by, replace the ones
                        // in memory.
                        mIndex=EPropSearch.getList(getApplicationContext());
                        mPendants=PendantManager.getInstance(EPropActivity.this).getPendants(1);
                    }
                    // Dismissed also when there was nothing to index, or the non-cancelable dialog stays up.
                    if(mDialog!=null&&mDialog.isShowing())
                        mDialog.dismiss();
                }
                
            }.execute("");
        }
        // Other menu items, and this one once its task has started, still reach the base class.
        return super.onOptionsItemSelected(item);
    }
    /**
     * 加载搜索历史
     */
    private void initSearchHistoryLayout() {
        // Shows the history panel and fills the TagLayout with the stored keywords, newest first;
        // tapping a tag puts its text into the edit text, which fires mTextWatcher and runs a
        // local search for it.
        tagParentLayout=(ViewGroup) findViewById(R.id.search_history_parent);
        TagLayout  layout=(TagLayout) findViewById(R.id.search_history);
        tagParentLayout.setVisibility(View.VISIBLE);
        List<String>  tags=getSearchHistory();
       /**
        * 加载搜索历史
        */
        layout.measure(tags);
        // With no history, only the section title is hidden; the panel itself stays visible.
        if(tags==null||tags.isEmpty())
        {
            ((TextView)findViewById(R.id.search_history_title)).setVisibility(View.GONE);
        }
        /**
         * 搜索历史点击的内容进行搜索事件
         */
        layout.setOnItemClickListener(new TagLayout.OnTagItemClickListener() {
            
            @Override
            public void click(View v) {
                String content=(String)v.getTag();
                if (!TextUtils.isEmpty(content)) {
                    mEditText.setText(content);
                    // Moves the cursor to the end so further typing extends the chosen keyword.
                    mEditText.setSelection(content.length()); 
                }  
   
            }
        });
    }
    /**
     * Shared by the remote search button and the edit text; the clicked view decides which branch
     * runs.
     */
    private View.OnClickListener mOnClicklistener=new  View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Remote search sends the current text unchanged, even when empty, to the fragment in
            // R.id.search_remote.
            if(v==mSearchProp)
            {
                Fragment f=getSupportFragmentManager().findFragmentById(R.id.search_remote);
                if (f instanceof ESearchRemoteFragment) {
                    ((ESearchRemoteFragment)f).searchProps(mEditText.getText().toString());  
                }   
            }else if(v==mEditText)
            {
                // An empty index, for example before one has ever been built, is read again from
                // EPropSearch each time the field is clicked.
                if (mIndex.size()==0) {
                    //未构建索引
                    mIndex=EPropSearch.getList(getApplicationContext());
                }
                mHandler.sendEmptyMessage(MSG_SHOW_INPUT);
            }
        }
    };
    public static final int MSG_DIMESS_INPUT=1;
    public static final int MSG_SHOW_INPUT=2;
    public Handler  mHandler=new Handler()
    {
      @Override
    public void handleMessage(Message msg) {
        }
    };
   
    /**
     * Each text change starts its own AsyncTask; clearing the field instead switches back to the
     * history panel.
     */
    TextWatcher mTextWatcher=new TextWatcher() {
        
        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            final String newKeyword= s.toString();
            if (TextUtils.isEmpty(newKeyword)) {
                changeTab("");
            }else {
                //preform search
                new AsyncTask<String, Integer, Vector<PendantInfo>>() {
                    // Set in onPreExecute on the UI thread before doInBackground reads it on the
                    // worker thread, so the background step sees which tab was chosen.
                    String tag="";
                    @Override
                    protected void onPreExecute() {
                        if(TextUtils.isEmpty(newKeyword)){
                            changeTab(tag2);
                            tag=tag2;
                        }else{
                            // Shows the local panel and puts the fragment into its progress state
                            // until the result arrives.
                            changeTab(tag2);
                            tag=tag2;
                            Fragment f=getSupportFragmentManager().findFragmentById(R.id.search);
                            if (f instanceof ESearchFragment) {
                                ((ESearchFragment)f).progress();  
                            }   
                        }
                       
                    }
                    @Override
                    protected Vector<PendantInfo> doInBackground(String... params) {
                        Vector<PendantInfo> mList=null;
                       // Searching and filtering run off the UI thread, reading the shared mIndex
                       // and mPendants fields as they are at that moment.
                       if (tag.equals(tag2)) {
                           List<SearchDBForProp.SI> mList_SI=EPropSearch.searchProp(mIndex, newKeyword);
                           mList=EPropSearch.filter(mList_SI, mPendants);
                        }
                        return mList;
                    }
                    @Override
                    protected void onPostExecute(Vector<PendantInfo> result) {
                        // A null result leaves the fragment's current list unchanged.
                        if (tag.equals(tag2)) {
                            if (result!=null) {
                                Fragment f=getSupportFragmentManager().findFragmentById(R.id.search);
                                if (f instanceof ESearchFragment) {
                                    ((ESearchFragment)f).update(result,newKeyword);
                                }
                            }
                        }  
                    }
                }.execute("");
            }
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
        }
    }; 
    ImageButton  mSearchProp;
    /**
     * Stickers keyed by integer, taken from PendantManager.getPendants(1); the filter narrows
     * index hits to these, and the map is refreshed after an index rebuild.
     */
    private LinkedHashMap<Integer, PendantInfo>  mPendants;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etiezhi_layout);
        MobclickAgent.onEvent(getApplicationContext(), "进入贴纸搜索页面");
        mEditText=(EditText) findViewById(R.id.editText1);
        mEditText.setOnClickListener(mOnClicklistener); 
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,  KeyEvent event) {
                // Only the unspecified IME action hides the keyboard; returning false leaves the
                // default handling of the action in place.
                if(actionId==EditorInfo.IME_ACTION_UNSPECIFIED){
                    InputMethodManager   imm=(InputMethodManager) getSystemService(EPropActivity.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
                }
                return false;
            }
        });
        mEditText.addTextChangedListener(mTextWatcher);
        pendantDownLoad=findViewById(R.id.IBRight);
        mPendants=PendantManager.getInstance(this).getPendants(1);
        mResizeLayout=(ResizeLayout) findViewById(R.id.resizeLayout);
        updateIcon=(ImageView) findViewById(R.id.pendant_update_icon);
        Tools.ui.fitViewByWidth(this, updateIcon, 32, 31, 640);
        mSearchProp=(ImageButton) findViewById(R.id.prop_search);
        mSearchProp.setOnClickListener(mOnClicklistener);
        Tools.ui.fitViewByWidth(this, mSearchProp, 70, 57, 640);
        pendantDownLoad.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opening the prop house records a newer version as both the last and the local
                // version and clears the tips flag, then hides the update icon whatever the
                // versions were.
                int lastPendantsVersion=Config.getSharedPreferences(EPropActivity.this, null).getInt("last_pendantVersion", 0);
                int newPendantsVersion=Config.getSharedPreferences(EPropActivity.this, null).getInt("new_pendantVersion", 0);
                if (newPendantsVersion>lastPendantsVersion) {
                    Config.getEditor(EPropActivity.this, Config.basicConfig).putInt("last_pendantVersion", newPendantsVersion).commit();
                    Config.getEditor(EPropActivity.this, Config.basicConfig).putBoolean("isShowTips", false).commit();
                    Config.getEditor(EPropActivity.this, Config.basicConfig).putInt("local_new_pendantVersion", newPendantsVersion).commit();
                }
                updateIcon.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClass(EPropActivity.this, PropHouseActivity.class);
                Bundle bundle = new Bundle();
                String origin = "贴纸";
                int classId = -1;
                bundle.putString("origin", origin);
                bundle.putInt("classId", classId);
                intent.putExtra("featured", bundle);
                intent.putExtra("prophouse_tab", "featured");
                EPropActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Keyboard open and close are inferred from layout size changes reported by ResizeLayout.
        mResizeLayout.setOnResizeListener(mOnResizeListener);
        mScreenHeight=getResources().getDisplayMetrics().heightPixels;
        // One dialog instance, reused by each index rebuild.
        mDialog=new ProgressDialog(this);
        mIndex=EPropSearch.getList(getApplicationContext());
        inflater=LayoutInflater.from(this);
        titleView=(TextView) findViewById(R.id.epropsearch_title);
        titleView.setOnClickListener(titleclickListener);
        initSearchHistoryLayout();
        // After a 200 ms delay the field is clicked programmatically, running the edit text branch
        // of mOnClicklistener; mIndex is already loaded by then, since it is assigned earlier in
        // this method.
        mEditText.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                mEditText.performClick();
            }
        }, 200);
        checkPendantUpdate();
    }
    /**
     * onCreate already registers the watcher, so calling this while it is still bound adds a
     * second registration and each change then runs two searches; pair it with unbindTextWatcher.
     */
    public void bindTextWatcher(){
    	if ((mEditText != null) && (mTextWatcher != null)) {
            mEditText.addTextChangedListener(mTextWatcher);
        }
    }
    public void unbindTextWatcher(){
    	if ((mEditText != null) && (mTextWatcher != null)) {
            mEditText.removeTextChangedListener(mTextWatcher);
        }
    }
    public void response(PendantInfo mInfo)
    {
        // PendantInfo goes in the "prop" extra, so it must be Serializable or Parcelable; the
        // caller receives result code 200.
        Intent data=new Intent();
        data.putExtra("prop", mInfo);
         setResult(200, data);
         finish();
    }
    private ResizeLayout.OnResizeListener mOnResizeListener=new ResizeLayout.OnResizeListener() {
        
        @Override
        public void OnResize(int w, int h, int oldw, int oldh) {
            // A shrinking height is read as the keyboard opening. A growing height counts as the
            // keyboard closing only above four fifths of the screen: with a 1920 px screen the
            // limit is 1536, so a height of 1700 sends MSG_DIMESS_INPUT and a height of 1400 sends
            // nothing.
            if (oldh > h) {
                mHandler.sendEmptyMessage(MSG_SHOW_INPUT);
                
            } else if (oldh < h) {
                
                // With no known screen height, any growth counts as the keyboard closing.
                if (mScreenHeight + 0 == 0) {
                    mHandler.sendEmptyMessage(MSG_DIMESS_INPUT);
                } else {
                    if (h > (mScreenHeight * 4 / 5)) {
                        mHandler.sendEmptyMessage(MSG_DIMESS_INPUT);
                    }
                }

            }
        }
    };
     View.OnClickListener  titleclickListener=new  View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
         titleClick();   
        }
    };
    /**
     *检查贴纸更新
     */
    private void checkPendantUpdate() {
        // Three counters are compared: new_pendantVersion against local_new_pendantVersion raises
        // the tips flag, and against last_pendantVersion controls the icon. For example, new 5,
        // last 4 and local 5 shows the icon but does not raise the flag here.
        int lastPendantsVersion=Config.getSharedPreferences(this, null).getInt("last_pendantVersion", 0);
        int newPendantsVersion=Config.getSharedPreferences(this, null).getInt("new_pendantVersion", 0);
        int localNewPendantsVersion=Config.getSharedPreferences(this, null).getInt("local_new_pendantVersion", 0);
        System.out.println("newPendantv "+newPendantsVersion+" la "+localNewPendantsVersion);
        if (newPendantsVersion>localNewPendantsVersion) {
            Config.getEditor(EPropActivity.this, Config.basicConfig).putBoolean("isShowTips", true).commit();
        }     
        if (newPendantsVersion>lastPendantsVersion) {
            updateIcon.setVisibility(View.VISIBLE);
        }else {
            updateIcon.setVisibility(View.GONE);
        }
        // The flag can still be set from an earlier visit; tips appear only when it is set and the
        // stored tip text is non-empty.
        boolean isShowTips=Config.getSharedPreferences(this, null).getBoolean("isShowTips", false);
        String stringTips = Config.getSharedPreferences(this, null).getString(
                "new_pendantTips", "");
        if (isShowTips&&!stringTips.equals("")) {
            showPendantUpdateTips(stringTips);
        }
        
    }
    @Override
    protected void onStart() {
      super.onStart();
    }
    private void showPendantUpdateTips(String  conentStr)
    {
        // The tips are inflated as a full-size overlay on top of mResizeLayout rather than shown
        // as a dialog.
        final View tipsView=inflater.inflate(R.layout.etiezhiupdatetips,null);
        TextView  content=(TextView) tipsView.findViewById(R.id.tipscontent);
        content.setText(conentStr);
        final TextView iknow=(TextView) tipsView.findViewById(R.id.iknow);
        iknow.setText(">>"+getResources().getString(R.string.tips_i_know)+"<<");
        RelativeLayout.LayoutParams   lp=new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);      
        tipsView.setLayoutParams(lp);
        mResizeLayout.addView(tipsView);
        View.OnClickListener  l=new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (v==iknow) {
                    // The text colour changes just before the overlay is removed, so the change is
                    // barely visible.
                    iknow.setTextColor(getResources().getColor(R.color.tips_i_know));
                }
                // Tapping either the background or the confirm text closes the overlay and records
                // the current new version as acknowledged, so checkPendantUpdate raises the flag
                // again only once new_pendantVersion grows past it.
                mResizeLayout.removeView(tipsView);
                int newPendantVersion=Config.getSharedPreferences(EPropActivity.this, null).getInt("new_pendantVersion", 0);
                Config.getEditor(EPropActivity.this, Config.basicConfig).putBoolean("isShowTips", false).commit();
                Config.getEditor(EPropActivity.this, Config.basicConfig).putInt("local_new_pendantVersion", newPendantVersion).commit(); 
            }
        };
        tipsView.findViewById(R.id.guide_root).setOnClickListener(l); 
        iknow.setOnClickListener(l);
    }
    @Override
    public void finish() {
    	super.finish();
    	// Removing the watcher stops text changes made while the screen closes from starting more
    	// searches.
    	unbindTextWatcher();
    }
    private void    titleClick()
    {
       // Opens a mode chooser as an overlay; tapping outside the two options, on main_panel, only
       // closes it.
       final View  chooseView=inflater.inflate(R.layout.epropsearch_titleclick_bg,null);
       final View   firstView=chooseView.findViewById(R.id.nateive_prop);
       final View   secondView=chooseView.findViewById(R.id.remote_prop);
       RelativeLayout.LayoutParams   lp=new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
       lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
       chooseView.setLayoutParams(lp);
       mResizeLayout.addView(chooseView);
       View.OnClickListener  listner=new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Local mode hides the remote search button and, if text is present, searches and
                // filters synchronously on the UI thread, unlike the AsyncTask used while typing.
                if (v==firstView) {
                   titleView.setText(getString(R.string.search_native_prop));
                   mSearchProp.setVisibility(View.GONE);
                   if(!TextUtils.isEmpty(mEditText.getText().toString())){
                       changeTab(tag2);
                       //local search
                       String keyword = mEditText.getText().toString();
                       List<SearchDBForProp.SI> mList_SI = EPropSearch.searchProp(
                               mIndex, keyword);
                       List<PendantInfo> mList = EPropSearch
                               .filter(mList_SI, mPendants);
                       Fragment f = getSupportFragmentManager()
                               .findFragmentById(R.id.search);
                       if (f instanceof ESearchFragment) {
                           ((ESearchFragment) f).update(mList,keyword);
                       } 
                   }
                }else if(v==secondView){
                   titleView.setText(getString(R.string.search_remote_prop));
                   mSearchProp.setVisibility(View.VISIBLE);
                   if(!TextUtils.isEmpty(mEditText.getText().toString())){
                       changeTab(tag3);
                       mSearchProp.performClick();
                   }  
                }  
               // Whichever view was tapped, the overlay is removed.
               mResizeLayout.removeView(chooseView);
            }
        };
       chooseView.findViewById(R.id.main_panel).setOnClickListener(listner);
       firstView.setOnClickListener(listner);  
       secondView.setOnClickListener(listner);
        
    }
    /****
     *  @param tabo   tag2 标识本地标签  tag3标识远程标签  如果当前为本地标签  切换到远程需要释放远程搜索详情界面
     *              
     */
    public void changeTab(String tabo){
        // Reference comparison: a repeated call with the current tag does nothing, so the remote
        // fragment is released only on an actual switch to tag3.
        if (mCurrentTag != tabo) {
            this.mCurrentTag = tabo;
            if (tabo.equals(tag2)) {
                findViewById(R.id.local_search).setVisibility(View.VISIBLE);
                findViewById(R.id.remote_search).setVisibility(View.GONE);
                tagParentLayout.setVisibility(View.GONE);
            }else {
                if (tabo.equals(tag3)) {
                    Fragment f = getSupportFragmentManager().findFragmentById(
                            R.id.search_remote);
                    if (f instanceof ESearchRemoteFragment) {
                        ((ESearchRemoteFragment) f).release();
                    } 
                    findViewById(R.id.local_search).setVisibility(View.GONE);
                    findViewById(R.id.remote_search).setVisibility(View.VISIBLE);
                    tagParentLayout.setVisibility(View.GONE);
                }else {
                    // Any other value, such as "" from an emptied edit text, brings the history
                    // panel back.
                    findViewById(R.id.local_search).setVisibility(View.GONE);
                    findViewById(R.id.remote_search).setVisibility(View.GONE);
                    tagParentLayout.setVisibility(View.VISIBLE);   
                }
            }
        }  
    }

    public void addHistory(int currentClick)
    {
       try {
           // History is stored as entries each followed by a comma, e.g. "cat,dog,".
           // TextUtils.split keeps the trailing empty piece, so "cat,dog," gives three items,
           // while an empty string gives zero.
           String mHistoryString=getSharedPreferences("history", MODE_PRIVATE).getString("searchHistory", "");
           if(mEditText!=null){
               String searchContent=mEditText.getText().toString();
               if (!TextUtils.isEmpty(searchContent)) {
                  StringBuffer  sb=new StringBuffer(mHistoryString);
                  String[]  string=TextUtils.split(mHistoryString, ",");
                  int length=string.length;
                  boolean  tag=false;
               /*********
                * 输入新内容的FORMAT
                * 如果已经包含了新内容，则不添加。否则添加
                * 如果已经超过10个则把最旧的删除
                */
                  for (int i = 0; i < length; i++) {
                     if(string[i].equals(searchContent)){
                         tag=true;
                     }
                  }  
                  // A keyword already present is not moved or added again.
                  if (tag) {
                  }else {
                      // Because length counts the trailing empty piece, 10 stored entries give
                      // length 11; the oldest entry and its comma are cut before appending, so the
                      // list stays at 10. A keyword containing a comma is stored as typed and
                      // later reads back as separate entries.
                      if (length>10) {
                          sb.delete(0, string[0].length()+1);
                      }
                      sb.append(searchContent);
                      sb.append(",");
                      getSharedPreferences("history", MODE_PRIVATE)
                      .edit().putString("searchHistory", sb.toString()).commit();
                  }
                }
           }
       } catch (Exception e) {
           e.printStackTrace();
    }
    }
    /**
     * @return   搜索历史，读取异常时可能为null
     */
    public   List<String>  getSearchHistory(){
        // Stays null only if the preference read throws; otherwise an empty list is returned when
        // there is no history.
        List<String>  resultStrs=null;
        try {
            String  mHistoryString=getSharedPreferences("history", MODE_PRIVATE).getString("searchHistory", "");  
            resultStrs=new ArrayList<String>();
            String[]  result=TextUtils.split(mHistoryString, ",");
            // The bound length-1 skips the trailing empty piece; an empty store gives a bound of
            // -1 and no iterations. For example, "a,b," yields [a, b], which the reverse below
            // turns into [b, a], newest first.
            for (int i = 0,length=result.length-1; i < length; i++) {
            	String  string=result[i];
                resultStrs.add(string);
            }
            Collections.reverse(resultStrs);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return resultStrs;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean suc=true;
        // Back on the remote panel returns to the local panel and consumes the key; anywhere else
        // the activity handles it normally.
        if (keyCode==KeyEvent.KEYCODE_BACK&&mCurrentTag.equals(tag3)) {
            changeTab(tag2);
        }else {
             suc=super.onKeyDown(keyCode, event);
        }
        return suc;
    }

}
