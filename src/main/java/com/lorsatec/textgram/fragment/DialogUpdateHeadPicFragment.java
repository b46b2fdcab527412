/*
 * Lets the user change a profile picture by taking a photo, picking one from the album, removing
 * the current picture, or cancelling. Camera and album both launch through the host activity's
 * startActivityForResult, so the results arrive in the activity and are told apart by request
 * codes 0 and 6. Removal is delegated to a listener set by the caller. hasHeadPic must be set
 * before the view is built, because it decides whether the remove button is shown.
 */
package com.lorsatec.textgram.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Data;
import com.wcw.utlis.Tools;

import java.io.File;

public class DialogUpdateHeadPicFragment extends DialogFragment implements
        View.OnClickListener {


    private View LLView;
    private View removeHeadPic;
    private View camerasView;
    private View albumView;
    private View cancelView;
    private boolean hasHeadPic;

    /**
     * This listener is attached to the remove button unchanged, and this class does not dismiss on
     * removal, so the listener decides that.
     */
    protected View.OnClickListener onRemoveHeadPicClickListener;


    public void setOnRemoveHeadPicClickListener(View.OnClickListener onRemoveHeadPicClickListener) {
        this.onRemoveHeadPicClickListener = onRemoveHeadPicClickListener;
    }

    public boolean isHasHeadPic() {
        return hasHeadPic;
    }

    public void setHasHeadPic(boolean hasHeadPic) {
        this.hasHeadPic = hasHeadPic;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = R.style.dialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mPanel = inflater.inflate(R.layout.dialog_update_user_headpic, container,
                false);
        LLView = mPanel.findViewById(R.id.user_info_page_headpic_dialog);
        removeHeadPic = mPanel.findViewById(R.id.user_info_page_del_headpic);
        camerasView = mPanel.findViewById(R.id.user_info_page_camera);
        albumView = mPanel.findViewById(R.id.user_info_page_album);
        cancelView = mPanel.findViewById(R.id.user_info_page_cancel);

        Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), LLView, 529,514, 640);
        Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), removeHeadPic, 408, 86, 640);
        Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), camerasView, 408, 86, 640);
        Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), albumView, 408, 86, 640);
        Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), cancelView, 408, 86, 640);


        // Remove goes to the caller's listener, while the other three buttons use this class's
        // onClick.
        removeHeadPic.setOnClickListener(onRemoveHeadPicClickListener);
        camerasView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // With no current picture the remove option is set to GONE, so it takes no space in the
        // layout.
        if (!isHasHeadPic()) {
            removeHeadPic.setVisibility(View.GONE);
        } else {
            removeHeadPic.setVisibility(View.VISIBLE);
        }
        return mPanel;
    }

    @Override
    public void onClick(View v) {
        // Each action dismisses the dialog after launching, and the remove button never reaches
        // this method because it has its own listener.
        if (v == camerasView) {
            startCamera();
            dismiss();
        } else if (v == albumView) {
            startPhotoAlbum();
            dismiss();
        } else if (v == cancelView) {
            dismiss();
        }
    }

    private void startCamera() {
        try {
            // The output extra gives a file URI built from Data's head-image path, so the camera
            // app writes the photo to that file rather than returning it in the result.
            Intent mIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            mIntent.putExtra("output", Uri.fromFile(new File(
                    Data.getHeadImgPathFromData())));
            mIntent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            // request code 0: photo taken with the camera
            getActivity().startActivityForResult(mIntent, 0);
        } catch (Exception e) {
            // Any exception while building or launching the intent, such as no app handling the
            // camera action, ends in this toast instead of a crash.
            Toast.makeText(getActivity(), R.string.xiangjidakaishibai,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void startPhotoAlbum() {
        // Using GET_CONTENT with the openable category limits the choices to images that can be
        // opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // request code 6: image picked from the album
        getActivity().startActivityForResult(intent, 6);
    }
}
