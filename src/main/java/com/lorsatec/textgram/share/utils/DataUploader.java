/*
 * Sends POST requests to fixed server endpoints, or to a URL the caller gives, and reports the
 * reply through an UploadListener. Each public method wraps the form parameters, context and
 * listener in a new DataUploaderTask and executes it with one URL. The task calls
 * HttpUtility.openUrl off the main thread. Then, on the main thread, it hands a non-empty reply to
 * onFinish and anything else to onFail.
 */
package com.lorsatec.textgram.share.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorsatec.textgram.http.HttpUtility;
import com.lorsatec.textgram.http.PostParameter;
import com.lorsatec.textgram.utils.Constant;

/**
 * 数据上传器
 *
 */
public class DataUploader {
    /**图片上传*/
    public static final String UPLOAD_URL = Constant.SERVER_HOST +  "huotusns/sns/sendpic";
    public static final String UPLOAD_2_URL = Constant.SERVER_HOST +  "huotusns/sns/funnypic";

    /**意见反馈*/
    public static final String FEEDBACK_URL = Constant.SERVER_HOST +  "1.1/share/comments";
    public static final String FEEDS_URL = Constant.SERVER_HOST + "huotuimg/sendFeed";
    public static final String VERSION_FEEDS_URL = Constant.SERVER_HOST + "huotusns/sns/sendfeed";

    /**分享图片通知服务器*/
    private static final String UPLOAD_PICID_URL = Constant.SERVER_HOST +  "huotusns/sns/sharepic";


    /**
     * 上传到服务器
     * @param params
     * @param context
     * @param m_listener
     */
    public void sendVersionFeeds(PostParameter[] params, Context context, UploadListener m_listener){
        // Each call needs a new task because an AsyncTask instance can be executed only once. The
        // URL given to execute arrives in doInBackground as params[0].
        DataUploaderTask task = new DataUploaderTask(params, context, m_listener);
        task.execute(VERSION_FEEDS_URL);
    }

    /**
     *
     * @param params
     * @param context
     * @param m_listener
     */
    public void sendfeeds(PostParameter[] params,Context context, UploadListener m_listener){
        DataUploaderTask task = new DataUploaderTask(params, context, m_listener);
        task.execute(FEEDS_URL);
    }

    /**
     * 上传图片
     * @param params
     * @param m_listener
     */
    public void upload2(PostParameter[] params, Context context, UploadListener m_listener) {
        DataUploaderTask task = new DataUploaderTask(params, context, m_listener);
        task.execute(UPLOAD_2_URL);
    }

    /**
     * 上传图片
     * @param params
     * @param m_listener
     */
    public void upload(PostParameter[] params, Context context, UploadListener m_listener) {
        DataUploaderTask task = new DataUploaderTask(params, context, m_listener);
        task.execute(UPLOAD_URL);
    }


    /**
     * 提交反馈信息
     * @param params
     * @param m_listener
     */
    public void post(PostParameter[] params,Context context, UploadListener m_listener){
        DataUploaderTask task = new DataUploaderTask(params, context, m_listener);
        task.execute(FEEDBACK_URL);
    }
    /**
     * 提交任何信息
     * @param params
     * @param m_listener
     */
    public void post(String url, PostParameter[] params,Context context, UploadListener m_listener){
        // Follows the same flow as the fixed-endpoint methods, except that the caller supplies the
        // full URL, which is passed to HttpUtility.openUrl as given.
        DataUploaderTask task = new DataUploaderTask(params, context, m_listener);
        task.execute(url);
    }
    /**
     * 分享图片通知服务器
     * @param params
     * @param m_listener
     */
    public void share(PostParameter[] params,Context context, UploadListener m_listener){
        DataUploaderTask task = new DataUploaderTask(params, context, m_listener);
        task.execute(UPLOAD_PICID_URL);
    }
    
    
    /**
     * 上传监听器
     *
     */
    public interface UploadListener {
        /**
         * Both callbacks run on the main thread from onPostExecute, and at most one of them fires
         * per request. Neither fires when the listener passed in was null.
         */
        public void onFinish(String response);
        public void onFail(String msg); 
    }


    /**
     * The task is an inner, non-static class, so it keeps a reference to the DataUploader that
     * created it for as long as the request runs.
     */
    class DataUploaderTask extends AsyncTask<String, Integer, String>{

        private String url;
        UploadListener listener;
        Context context;
        /**
         * These are the form fields to post. They are distinct from the varargs params of
         * doInBackground, which hold the URL.
         */
        PostParameter[]params;

        public DataUploaderTask(PostParameter[] params, Context context,UploadListener m_listener) {
            listener = m_listener;
            this.context = context;
            this.params = params;
        }
        @Override
        protected String doInBackground(String... params) {
            // Only the first execute argument is read, so any extra URLs are ignored.
            url = params[0];
            String result = "";
            try {
                // This blocking network call is allowed here because doInBackground runs off the
                // main thread. The reply text goes unchanged to onPostExecute.
                result = HttpUtility.openUrl(context, url, "POST", this.params);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed request ends in onFail("").
                result = "";
            }
            return result;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            if(listener != null){
            }
            
        }
        @Override
        protected void onCancelled() {
        }
        @Override
        protected void onPostExecute(String result) {
            // With a null listener the request still runs, but its reply is discarded.
            if(listener != null){
                // A null or empty result goes to onFail with an empty message. Any non-empty text
                // (the server's reply) goes to onFinish.
                if(!TextUtils.isEmpty(result)){
                    listener.onFinish(result);
                }else{
                    listener.onFail("");
                }
            }
        }
    }
}
