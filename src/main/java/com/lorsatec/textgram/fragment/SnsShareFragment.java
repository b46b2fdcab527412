/*
 * Settings screen listing five social accounts (qq, qzone, sina, facebook, twitter), showing
 * whether each is bound and binding or unbinding it on tap. Each row's subtitle comes from
 * SnsDbHelper rows for the stored user id: the nickname when the account is bound, a right arrow
 * otherwise. A tap checks the network, then either starts the platform's authorization with
 * bindCallback or, for a bound account, opens a dialog whose negative button asks the server to
 * unbind. bindCallback updates the local table and posts codes to handler, which redraws the rows
 * on success.
 */
package com.lorsatec.textgram.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.oauth20.BindCallback;
import com.lorsatec.textgram.oauth20.FaceBookSNS;
import com.lorsatec.textgram.oauth20.SNSTemplete;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.LorsaTecDialog;
import com.lorsatec.textgram.utils.Lorsatec;
import com.umeng.analytics.MobclickAgent;
import com.wcw.utlis.Tools;

import java.util.List;

public class SnsShareFragment extends Fragment {

    private View qqLayout;
    private View qzoneLayout;
    private View sinaLayout;
    private View twitterLayout;
    private View facebookLayout;

    /**
     * Assigned in getSimpleModel, which initViews calls for every row that is found; bindCallback
     * uses it on bind and unbind results.
     */
    SnsDbHelper dbHelper;
    private ProgressDialog progressDialog;
    /**
     * Read from the "lorsatec_sp" preferences, defaulting to 0; it keys every row lookup and the
     * delete on unbind.
     */
    private int userId;


    BindCallback bindCallback = new BindCallback() {

        @Override
        public void dissmissDialog() {
            super.dissmissDialog();
            // The dialog is dismissed only while it is showing and the fragment is still attached
            // to an activity.
            if (progressDialog != null && progressDialog.isShowing() && getActivity() != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void bindSuccess(SnsDbHelper.Model model) {

            // When the fragment is detached, a successful bind is neither recorded nor stored, and
            // no redraw is posted.
            Activity activity = getActivity();
            if (activity != null) {
                MobclickAgent.onEvent(activity.getApplicationContext(),Lorsatec.click.settings_page_bind_success);
                dbHelper.insert(model);
                handler.sendEmptyMessage(0);

            }

        }

        @Override
        public void bindFail() {
            super.bindFail();
            // Failure codes 1 and 3 reach the handler but trigger no redraw; only unBindFail also
            // closes the progress dialog.
            handler.sendEmptyMessage(1);
        }

        /* *
         * @param blogname
         *            微博名
         */
        @Override
        public void unBindSuceess(String blogname) {
            super.unBindSuceess(blogname);
            dbHelper.delete(userId, blogname);
            // Besides deleting the local row, a Facebook unbind also logs out of the FaceBookSNS
            // entry.
            if (blogname.equals("facebook")) {
                FaceBookSNS facebook = (FaceBookSNS) Utils.getSnsEntry(blogname);
                facebook.logout(getActivity());
            }
            handler.sendEmptyMessage(2);
            dissmissDialog();
        }

        @Override
        public void unBindFail() {
            super.unBindFail();
            handler.sendEmptyMessage(3);
            dissmissDialog();
        }

    };


    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone or finishing are dropped, so
            // initViews never touches a dead activity.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Only codes 0 (bind success) and 2 (unbind success) redraw the rows; every other code
            // falls to default.
            switch (msg.what) {
                case 0:
                    initViews();

                    break;
                case 2:
                    initViews();
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_sharing_settings, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rows are looked up in the activity's hierarchy, not in the inflated view; a row that is
        // missing stays null and initViews skips it.
        qqLayout = getActivity().findViewById(R.id.row_edit_sharing_settings_tecent);
        qzoneLayout = getActivity().findViewById(R.id.row_edit_sharing_settings_qzone);
        sinaLayout = getActivity().findViewById(R.id.row_edit_sharing_settings_sina);
        facebookLayout = getActivity().findViewById(R.id.row_edit_sharing_settings_facebook);
        twitterLayout = getActivity().findViewById(R.id.row_edit_sharing_settings_twitter);
        userId = getActivity().getSharedPreferences("lorsatec_sp", 0)
                .getInt("userid", 0);
        initViews();

        // The progress dialog is created after the first initViews and is shown only from
        // MyClickListener when an unbind starts.
        progressDialog = new ProgressDialog(getActivity());

    }



    private final SimpleModel getSimpleModel(int userid, String blogName) {
        dbHelper = SnsDbHelper.getInstance(getActivity());
        List<SnsDbHelper.Model> modelList = dbHelper.select(userid, blogName);
        // With several matching rows the first one wins; with no rows the account counts as
        // unbound with an empty nickname.
        return (modelList == null || modelList.isEmpty())?new SimpleModel(false, "")
                : new SimpleModel(modelList.get(0).isBind, modelList.get(0).nickName);
    }

    private final void setRowContent(String snsName, View view) {
        SimpleModel model = getSimpleModel(userId, snsName);
        boolean flag = model.isBind;
        TextView v = (TextView) view
                .findViewById(R.id.row_edit_sharing_settings_subtitle);
        if (flag) {
            // A bound account shows its nickname with no arrow; an unbound one shows the arrow and
            // empty text.
            v.setBackgroundDrawable(null);
            v.setText(model.nickName);
        } else {
            v.setBackgroundResource(R.drawable.arrow_right);
            v.setText("");
        }

    }

    /**
     * Called at start-up and again after each bind or unbind success, so it re-sets the listeners
     * and refreshes every subtitle from the table.
     */
    private void initViews() {
        if (qqLayout != null) {
            qqLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ensureDialog(v, "qq", 1);

                }
            });
            setRowContent("qq", qqLayout);
        }

        if (qzoneLayout != null) {
            qzoneLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ensureDialog(v, "qzone", 4+0);

                }
            });
            setRowContent("qzone", qzoneLayout);
        }

        if (sinaLayout != null) {
            sinaLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ensureDialog(v, "sina", 2);



                }
            });
            setRowContent("sina", sinaLayout);
        }

        if (facebookLayout != null) {
            facebookLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    ensureDialog(v, "facebook", 7);
                }
            });
            setRowContent("facebook", facebookLayout);
        }

        if (twitterLayout != null) {
            twitterLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ensureDialog(v, "twitter", 8);
                }
            });
            setRowContent("twitter", twitterLayout);
        }
    }

    private void ensureDialog(View v, final String name,final int type) {

        // With no network a toast is shown and neither binding nor unbinding starts.
        if (!Tools.os.networkDetect(getActivity())){
            Toast.makeText(getActivity(),R.string.wangluoyichang, Toast.LENGTH_SHORT).show();
            return;
        }
        // The bound check here goes through Utils.getSnsById_NAME, not through the local table
        // that drives the subtitles.
        if (Utils.getSnsById_NAME(getActivity(),name).isBind) {
            LorsatecDialogFragment.newInstance(4, new MyClickListener(name), name).showDialog(getActivity());
        } else {
                MobclickAgent.onEvent(getActivity().getApplicationContext(),Lorsatec.click.settings_page_bind_click);
                SNSTemplete platform = Utils.getSnsEntry(name);

                platform.doAuthorize(getActivity(),bindCallback);

        }
    }

    /**
     * Handles the bound-account dialog: its negative button starts an unbind by showing progress
     * and calling the server, and the result returns through bindCallback, which closes the
     * progress dialog.
     */
    class MyClickListener extends LorsaTecDialog.OnLorsatecDailogClickListener {

        private String name;

        MyClickListener(String name) {
            this.name = name;
        }

        @Override
        public void onNegativeClick() {
            progressDialog
                    .setMessage(getActivity().getString(R.string.jiechubangdingzhong));
            progressDialog.show();
            Utils.deleteFromServer(getActivity(), name, bindCallback);

        }

    }



    /**
     * Holds the two values one row needs: the bind flag and the nickname shown when bound.
     */
    private class SimpleModel {
        public boolean isBind;
        public String nickName;

        public SimpleModel(boolean isBind, String nickName) {
            this.isBind = isBind;
            this.nickName = nickName;
        }
    }


}
