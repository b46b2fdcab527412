/*
 * Shows a "more" options dialog for a picture, where each button either opens a follow-up dialog,
 * copies or sends a share link, or hands picture data to a social posting screen, and then closes
 * this dialog. The caller must set the picture fields and isSelf through the setters before
 * showing the dialog. onCreateView reads isSelf to label the first button, and onClick reads
 * copyUrl, picId and the picture URLs at click time. The data listener is passed on only to the
 * delete dialog, never to the report dialog.
 */
package com.lorsatec.textgram.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.SocialTimeInputActivity;
import com.lorsatec.textgram.http.DataLoader;
import com.lorsatec.textgram.share.SendFunnyPicApi;
import com.wcw.utlis.Tools;

public class DialogMoreFragment extends DialogFragment
    implements
        View.OnClickListener {

  /**
   * These button references are filled in onCreateView, and onClick tells the buttons apart by
   * comparing the clicked view with them by identity.
   */
  View delOrRep;
  View copyShareUrl;
  View emailShare;
  View cancel;
  View SMSShare;
  View SNSShare;
  /**
   * Copy, email and SMS sharing all use this link text, each prefixing it with one space, so a
   * null value becomes the text " null".
   */
  private String copyUrl;
  private String funnyPicUrl ;
  private String srcPicUrl ;
  private String picId ;
  /**
   * Picks the delete path when true and the report path when false, both for the first button's
   * label and for what its click opens.
   */
  private boolean isSelf ;

  /**
   * Forwarded only to the delete dialog.
   */
  private DataLoader.DataListener mDataLoaderListener ;
  public DataLoader.DataListener getmDataLoaderListener() {
    return mDataLoaderListener;
  }
  public void setmDataLoaderListener(DataLoader.DataListener mDataLoaderListener) {
    this.mDataLoaderListener = mDataLoaderListener;
  }

  public String getCopyUrl() {
    return copyUrl;
  }

  public void setCopyUrl(String copyUrl) {
    this.copyUrl = copyUrl;
  }

  public String getFunnyPicUrl() {
    return funnyPicUrl;
  }

  public void setFunnyPicUrl(String funnyPicUrl) {
    this.funnyPicUrl = funnyPicUrl;
  }

  public String getSrcPicUrl() {
    return srcPicUrl;
  }

  public void setSrcPicUrl(String srcPicUrl) {
    this.srcPicUrl = srcPicUrl;
  }

  public String getPicId() {
    return picId;
  }

  public void setPicId(String picId) {
    this.picId = picId;
  }

  public boolean isSelf() {
    return isSelf;
  }

  public void setSelf(boolean isSelf) {
    this.isSelf = isSelf;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setStyle has to run here, before the dialog window is built, so the dialog appears untitled
    // with the app's dialog theme.
    int style = DialogFragment.STYLE_NO_TITLE;
    int theme = R.style.dialog;
    setStyle(style, theme);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View mPanel = inflater.inflate(R.layout.dialog_more, container, false);

    delOrRep = mPanel.findViewById(R.id.picDetail_del_rep);
    copyShareUrl = mPanel.findViewById(R.id.picDetail_copy_share_url);
    emailShare = mPanel.findViewById(R.id.picDetail_email_share);
    cancel = mPanel.findViewById(R.id.picDetail_cancel);
    SMSShare = mPanel.findViewById(R.id.picDetail_SMS_share);
    SNSShare = mPanel.findViewById(R.id.picDetail_SNS_share);

    Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), delOrRep,
        408, 86, 640);
    Tools.ui.fitViewByWidth(getActivity().getApplicationContext(),
        copyShareUrl, 408, 86, 640);
    Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), emailShare,
        408, 86, 640);
    Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), SMSShare,
        408, 86, 640);
    Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), SNSShare,
        408, 86, 640);
    Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), cancel, 408,
        86, 640);


    // When isSelf is false the button keeps the label from the layout; only the owner's case
    // overrides it with the delete text.
    if(isSelf){
      ((Button)delOrRep).setText(getActivity().getResources().getString(R.string.pic_detail_delete));
    }
    // All six buttons share this fragment's onClick.
    delOrRep.setOnClickListener(this);
    copyShareUrl.setOnClickListener(this);
    emailShare.setOnClickListener(this);
    cancel.setOnClickListener(this);
    SMSShare.setOnClickListener(this);
    SNSShare.setOnClickListener(this);

    return mPanel;
  }

  @Override
  public void onClick(View v) {
    if (v == delOrRep) {
      if(isSelf==true){
        DialogDeleteFragment mDialogDeleteFragment = new DialogDeleteFragment();
        // Each follow-up dialog gets a fresh transaction with slide animations and is shown under
        // the tag "dialog".
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
        mDialogDeleteFragment.setmDataLoaderListener(mDataLoaderListener);
        mDialogDeleteFragment.setPicId(picId);
        mDialogDeleteFragment.show(ft, "dialog");
      }else {
        DialogReportFragment mDialogReportFragment = new DialogReportFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
        mDialogReportFragment.setPicId(picId);
        mDialogReportFragment.show(ft, "dialog");
      }
      // This dialog closes after starting the follow-up one, so only the delete or report dialog
      // remains on screen.
      dismiss();
    } else if (v==copyShareUrl) {
      ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
      String linkSource  = " " + copyUrl ;
      clipboard.setText(linkSource);
      dismiss();
      Toast.makeText(
          getActivity().getApplicationContext(),
          getActivity().getResources().getString(R.string.pic_detail_report_toast),
          Toast.LENGTH_SHORT).show();
    } else if (v == emailShare) {
      // This is a generic send intent typed as HTML, whose body is the email content string, then
      // the spaced link, then a closing tips string.
      Intent sharingIntent = new Intent(Intent.ACTION_SEND);
      sharingIntent.setType("text/html");
      String linkSource  = " " + copyUrl ;
      sharingIntent.putExtra(Intent.EXTRA_SUBJECT,getActivity().getString(R.string.email_share_subject));
      sharingIntent.putExtra(Intent.EXTRA_TEXT,getActivity().getString(R.string.sharebyemail_content) + linkSource+getActivity().getString(R.string.invite_by_email_tips2));;
      dismiss();
      startActivity(sharingIntent);
    } else if (v == cancel) {
      dismiss();
    } else if (v==SMSShare) {
      // The smsto URI carries no recipient number, and the message text travels in the sms_body
      // extra.
      Uri smsToUri = Uri.parse("smsto:");
      Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
      String linkSource = " " + copyUrl ;
      mIntent.putExtra("sms_body",getActivity().getString(R.string.sms_share_content) + linkSource + "  ");
      dismiss();
      startActivity(mIntent);
    } else if (v == SNSShare) {
      // The intent carries no extras; the picture fields are stored on the SendFunnyPicApi
      // instance obtained for this activity instead.
      SendFunnyPicApi api = SendFunnyPicApi.getInstance(getActivity());
      Intent intent = new Intent();
      intent.setClass(getActivity()
          , SocialTimeInputActivity.class);
      api.setOriginalphoto(srcPicUrl);
      api.setPhotoUrl(funnyPicUrl);
      api.setIsFromPicdetail(true);
      api.setPicid(picId);
      api.setIsFromPicdetail(true);
      dismiss();
      getActivity().startActivity(intent);
    }
  }
}
