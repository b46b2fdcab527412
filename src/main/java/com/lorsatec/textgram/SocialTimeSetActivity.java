/*
 * Screen of social network bind buttons. Each button, when tapped, looks up the network's stored
 * model and starts authorization only if the network is not bound yet. A successful bind saves the
 * model through SnsDbHelper and posts message 0, whose handler passes the model and this Handler
 * to Utils.ensureFollow(). Message 1 ends the screen, with result 200 when any bound network
 * reports a friends list.
 */
package com.lorsatec.textgram;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.db.SnsDbHelper.Model;
import com.lorsatec.textgram.oauth20.BindCallback;
import com.lorsatec.textgram.oauth20.SNSTemplete;
import com.lorsatec.textgram.oauth20.Utils;

import java.util.List;

public class SocialTimeSetActivity extends BaseActivity {
    private SnsDbHelper mSnsDbHelper;

    /**
     * Receives the outcome of sns.doAuthorize(). On success it stores the model before handing it
     * to the handler.
     */
    BindCallback bindCallback = new BindCallback() {
        @Override
        public void bindFail() {
            super.bindFail();

        }

        @Override
        public void bindSuccess(Model model) {
            super.bindSuccess(model);
            mSnsDbHelper.insert(model);
            // The model travels as the message object, and ensureFollow() runs from handleMessage
            // on the thread that owns mHandler.
            mHandler.sendMessage(Message.obtain(mHandler, 0, model));
        }
    };
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Model entry = (Model) msg.obj;
                    Utils.ensureFollow(SocialTimeSetActivity.this, entry, mHandler);
                    break;
                case 1:
                    List<Model> list = Utils.getBindSns(getApplicationContext());
                    // Every branch finishes the activity. Result 200 is set only when at least one
                    // bound network has a friends list, so callers can tell the two cases apart.
                    if(list.size() > 0){
                        boolean hasFriends = false;
                        for(Model model : list){
                            if (Utils.hasFiendsList(model)){
                                hasFriends = true;
                            }
                        }
                        if (hasFriends){
                            Intent intent = new Intent();
                            setResult(200, intent);
                            finish();
                        }else{
                            finish();
                        }
                    }else {
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    public void left() {
        finish();
    }

    private void bind(String name) {
        // Unknown names give a null template, and then nothing happens.
        SNSTemplete sns = Utils.getSnsEntry(name);
        if (sns != null) {
            sns.doAuthorize(this, bindCallback);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSnsDbHelper = SnsDbHelper.getInstance(getApplicationContext());
        setContentView(R.layout.layout_socialtimeset);
    }

    @Override
    protected void onResume() {
        // Listeners are set on every resume, and each click re-reads the bind state, so a network
        // bound since the last visit is not authorized again.
        super.onResume();
        View t_twitter = findViewById(R.id.twitter);
        t_twitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Model mTwitter = Utils.getSnsById_NAME(getApplicationContext(), "twitter");
                if(!mTwitter.isBind){
                    bind("twitter");
                }
            }
        });

        View t_facebook = findViewById(R.id.facebook);
        t_facebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Model mFacebook = Utils.getSnsById_NAME(getApplicationContext(), "facebook");
                if(!mFacebook.isBind){
                    bind("facebook");
                }
            }
        });


        View t_sina = findViewById(R.id.sina);
        t_sina.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Model mSina = Utils.getSnsById_NAME(getApplicationContext(), "sina");
                if(!mSina.isBind){
                    bind("sina");
                }
            }
        });

        View t_qq = findViewById(R.id.qq);
        t_qq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Model mQQ = Utils.getSnsById_NAME(getApplicationContext(), "qq");
                if(!mQQ.isBind){
                    bind("qq");
                }
            }
        });
    }
}
