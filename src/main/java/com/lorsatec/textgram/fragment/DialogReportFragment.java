/*
 * Lets the user report a picture by picking one of four reasons; the choice is posted with the
 * picture id to the server's report endpoint, and a toast then shows success or failure. picId
 * must be set through setPicId before a reason is clicked. One shared listener handles all five
 * buttons. It posts unless cancel was pressed and always dismisses the dialog right after starting
 * the request, so the server reply arrives after the dialog is gone.
 */
package com.lorsatec.textgram.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.http.DataLoader2;
import com.lorsatec.textgram.utils.Constant;
import com.wcw.utlis.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogReportFragment extends DialogFragment {

  View reasonCancel;
  View reasonPorn;
  View reasonCopyright;
  View reasonAd;
  View reasonRegulations;

  View LLView;
  ProgressDialog progressDialog;
  private String picId;

  /**
   * Each dialog instance gets its own loader, which is used for the report post.
   */
  DataLoader2 dataLoader = new DataLoader2();

  /**
   * These reason codes are sent as the type parameter, one code for each reason button.
   */
  private final static String REPORT_TYPE_PORN = "1";
  private final static String REPORT_TYPE_COPYRIGHT = "2";
  private final static String REPORT_TYPE_AD = "3";
  private final static String REPORT_TYPE_REGULATIONS = "4";

  /**
   * The endpoint is built from the shared server host constant.
   */
  private final static String REPORT_URL = Constant.SERVER_HOST + "huotusns/sns/report";

  public String getPicId() {
    return picId;
  }

  public void setPicId(String picId) {
    this.picId = picId;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    int style = DialogFragment.STYLE_NO_TITLE;
    int theme = R.style.dialog;
    // As in the other dialogs, the style is set in onCreate so that it applies when the window is
    // created.
    setStyle(style, theme);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View mPanel = inflater.inflate(R.layout.dialog_report_reason, container,
        false);

    reasonCancel = mPanel.findViewById(R.id.picDetail_reason_cancel);
    reasonPorn = mPanel.findViewById(R.id.picDetail_reason_porn);
    reasonCopyright = mPanel.findViewById(R.id.picDetail_reason_copyright);
    reasonAd = mPanel.findViewById(R.id.picDetail_reason_ad);
    reasonRegulations = mPanel
        .findViewById(R.id.picDetail_reason_regulations);
    LLView = mPanel.findViewById(R.id.picDetail_report_reason_dialog);

    Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), LLView,
        529, 514, 640);

    Tools.ui.fitViewByWidth(getActivity().getApplicationContext(),
        reasonCancel, 408, 86, 640);
    Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), reasonPorn,
        408, 86, 640);
    Tools.ui.fitViewByWidth(getActivity().getApplicationContext(),
        reasonCopyright, 408, 86, 640);
    Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), reasonAd,
        408, 86, 640);
    Tools.ui.fitViewByWidth(getActivity().getApplicationContext(),
        reasonRegulations, 408, 86, 640);

    reasonCancel.setOnClickListener(reasonListener);
    reasonPorn.setOnClickListener(reasonListener);
    reasonCopyright.setOnClickListener(reasonListener);
    reasonAd.setOnClickListener(reasonListener);
    reasonRegulations.setOnClickListener(reasonListener);

    return mPanel;
  }

  private View.OnClickListener reasonListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Every click other than cancel builds and sends a request, while cancel goes straight to
      // the dismiss below.
      if (v != reasonCancel) {

        Map<String, String> params = new HashMap<String, String>();
        if (v == reasonPorn) {
          params.put("type", REPORT_TYPE_PORN);
        } else if (v == reasonCopyright) {
          params.put("type", REPORT_TYPE_COPYRIGHT);
        } else if (v == reasonAd) {
          params.put("type",REPORT_TYPE_AD);
        } else if (v == reasonRegulations) {
          params.put("type", REPORT_TYPE_REGULATIONS);
        }
        params.put("picId", picId);
        // The context and both messages are read now, while the fragment is attached, because the
        // callback can run after the dismiss below, when getActivity() may return null.
        final Context context = DialogReportFragment.this.getActivity()
            .getApplicationContext();
        final String toastReprotSuccess = DialogReportFragment.this.getActivity().getResources().getString(R.string.pic_report_report_success) ;
        final String toastReprotFail = DialogReportFragment.this.getActivity().getResources().getString(R.string.pic_report_report_fail) ;

        dataLoader.postData(REPORT_URL, params,
            DialogReportFragment.this.getActivity().getApplicationContext(),
            new DataLoader.DataListener() {

              @SuppressLint("ShowToast")
              @Override
              public void onFinish(String mData) {
                // A report counts as successful only when the JSON body's result field is exactly
                // "success". A missing field reads as an empty string, and both that case and an
                // unparsable body show the failure toast.
                try {
                  JSONObject mJsonObject = new JSONObject(mData);
                  String responseResult = mJsonObject.optString("result", "");
                  if(responseResult.equals("success")){
                    Toast.makeText(
                        context,
                        toastReprotSuccess,
                        Toast.LENGTH_SHORT).show();
                  } else {
                    Toast.makeText(
                        context,
                        toastReprotFail,
                        Toast.LENGTH_SHORT).show();
                  }
                } catch (JSONException e) {
                  Toast.makeText(
                      context,
                      toastReprotFail,
                      Toast.LENGTH_SHORT).show();
                }
              }

              @Override
              public void onFail(String path) {
                // A failed request also ends in the failure toast.
                Toast.makeText(
                    context,
                    toastReprotFail,
                    Toast.LENGTH_SHORT).show();
              }
            });
      }
      // This runs for every click, cancel included, and does not wait for the post to finish.
      DialogReportFragment.this.dismiss();
    }
  };

}
