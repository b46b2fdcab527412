/*
 * Shows one picture full screen with zoom buttons, and can save that picture to the public
 * pictures directory. onCreate reads the "picUrl" extra and downloads the picture on a background
 * task into a file. It decodes the file and posts the bitmap to the handler as message 0, which
 * shows the controls, gives the bitmap to the zoom view and keeps it in mBitmap. The zoom buttons
 * call handleZoomInClick, and the view reports its limits back through lis: at a limit the
 * matching button is disabled, and at normal zoom message 1 re-enables both. The header's right
 * button runs right(), which writes mBitmap under a time-based name, asks the media scanner to
 * index the file and closes the screen on success.
 */
package com.lorsatec.textgram.square;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.lorsatec.textgram.BaseActivity;
import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.Data;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.view.ZoomableImageView;
import com.wcw.imgcache.ImageCallback;

import java.io.File;
import java.util.Date;

/**
 * 大图浏览
 */
public class FullScreenPicDetailActivity extends BaseActivity {
    /**
     * The header listener compares the clicked view against these two by identity to choose
     * between closing and saving.
     */
    private View headerLeft;
    private View headerRight;

    ImageCallback loader;
    /**
     * Progress indicator, shown while the download runs and hidden whichever way it ends.
     */
    private View view;

    private String photoUrl;
    ZoomableImageView mZoomView;

    ZoomControls controls;

    // 内存缓存
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_fullscreen_picdetail);

        loader = new ImageCallback(this, Utils.getImageResizer(this));

        view = findViewById(R.id.progress_large);
        mZoomView = (ZoomableImageView) findViewById(R.id.zoomView);
        controls = ((ZoomControls) findViewById(R.id.zoomCtrl));
        // The controls stay hidden until an image arrives. While they are hidden, message 1
        // returns early and changes nothing.
        controls.hide();

        controls.setOnZoomInClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mZoomView instanceof ZoomableImageView) {
                    // 0: zoom in
                    mZoomView.handleZoomInClick(lis,
                            0);
                }
            }
        });

        controls.setOnZoomOutClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 1: zoom out
                mZoomView.handleZoomInClick(lis,
                        1);
            }
        });

        photoUrl = getIntent().getStringExtra("picUrl");

        // A missing or empty extra skips the download and shows the network error toast straight
        // away.
        if (!TextUtils.isEmpty(photoUrl)) {
            downloadBmp(photoUrl);
        } else {
            view.setVisibility(View.INVISIBLE);
            Toast.makeText(this, R.string.wangluoyichang, 1000).show();
        }

        // The header is wired whether or not a download was started.
        initHeader();
    }

    /**
     * 异步下载图片
     */
    private final void downloadBmp(final String url) {
        view.setVisibility(View.VISIBLE);
        // doInBackground ignores its arguments and downloads the captured url, so the "" given to
        // execute only satisfies the signature.
        new AsyncTask<String, Integer, File>() {
            @Override
            protected File doInBackground(String... params) {
                return ImageCallback.downloadBitmap(FullScreenPicDetailActivity.this, url, null);
            }

            @Override
            protected void onPostExecute(File result) {
                // A null file from downloadBitmap counts as failure, hides the progress view and
                // shows the error toast.
                if (result != null) {
                    String absolutePath = result.getAbsolutePath();
                    // onPostExecute runs on the main thread, so the bitmap is decoded there. It
                    // then travels to the view through the handler rather than being set directly.
                    Bitmap bmp = ImageCallback.decodeSampledBitmapFromFile(absolutePath);
                    handler.sendMessage(Message.obtain(handler, 0, bmp));
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.GONE);
                    Toast.makeText(FullScreenPicDetailActivity.this,
                            R.string.wangluoyichang, 1000).show();
                }
            }
        }.execute("");
    }

    /**
     * Created as a field initializer with no Looper argument, so it binds to the looper of the
     * thread that builds the activity. Message 0 carries a decoded bitmap, and message 1 means
     * zoom has returned to normal.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                controls.show();
                mZoomView.setImage((Bitmap) msg.obj);
                mBitmap = (Bitmap) msg.obj;
            } else if (msg.what == 1) {
                // If the controls are not shown yet, meaning no image has arrived, the re-enable
                // step is skipped.
                if (controls != null) {
                    if (!controls.isShown())
                        return;
                    controls.setIsZoomOutEnabled(true);
                    controls.setIsZoomInEnabled(true);
                }

            }
        }
    };

    /**
     * Keeps the two buttons in step with the zoom limits. For example, zooming in until zoomInMax
     * fires disables zoom-in; zooming back out until zoomNormal fires sends message 1, which
     * re-enables both.
     */
    ZoomableImageView.ZoomHandlerListener lis = new ZoomableImageView.ZoomHandlerListener() {

        @Override
        public void zoomInMax() {
            controls.setIsZoomInEnabled(false);
        }

        @Override
        public void zoomOutMin() {
            controls.setIsZoomOutEnabled(false);
        }

        @Override
        public void zoomNormal() {
            // Routed through the handler so that the message 1 case can first check that the
            // controls are shown.
            handler.sendEmptyMessage(1);
        }
    };

    public void initHeader() {
        // A single listener serves both header views. Any other view passed to it does nothing.
        View.OnClickListener headerListener = new View.OnClickListener() {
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

        headerLeft.setOnClickListener(headerListener);
        headerRight.setOnClickListener(headerListener);
    }

    @Override
    public void right() {
        final ProgressDialog progress = new ProgressDialog(
                FullScreenPicDetailActivity.this);

        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                // Stays "fail" unless a non-empty path comes back, and any exception thrown while
                // saving also leaves it "fail".
                String s = "fail";
                try {

                    Date date = new Date();
                    date.toString();
                    // The name goes down to the minute on a 24-hour clock (kk), so two saves
                    // within the same minute produce the same file name.
                    String photoName = (DateFormat.format("yyyy_MM_dd_kk_mm",
                            System.currentTimeMillis()).toString()) + ".jpg";
                    String path = Data.imgPathToPublicPicturesDir(mBitmap,
                            photoName);
                    // The media scan broadcast lets the gallery pick up the new file. No path
                    // means nothing was written, and the save fails.
                    if (!TextUtils.isEmpty(path)) {
                        Uri uri = Uri.fromFile(new File(path));
                        Intent intent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(intent);
                        s = "success";
                    }
                } catch (Exception e) {

                }
                return s;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The toast and finish() only run while the dialog is still showing. If it was
                // already dismissed, a successful save closes nothing.
                if ("success".equals(result)) {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();

                        Toast.makeText(FullScreenPicDetailActivity.this,
                                R.string.saved, 1000).show();
                        finish();
                    }
                } else if (progress.isShowing()) {
                    progress.dismiss();
                    Toast.makeText(FullScreenPicDetailActivity.this,
                            R.string.baocunshibai, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the main thread before doInBackground, so the dialog is
                // visible for the whole save.
                super.onPreExecute();
                progress.setMessage(getResources().getString(
                        R.string.zhengzaibaocun));
                progress.show();
            }

        }.execute("");
    }
}
