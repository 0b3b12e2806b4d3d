/*
 * Builds the QR image on a worker thread and hands the finished bitmap to the main thread, since
 * only the main thread may set it on the ImageView. onCreate hides the title bar before inflating
 * the layout. initView then finds the views, makes both the close icon and the surrounding layout
 * finish the activity on tap, and starts the encoding, with the bitmap size chosen from the screen
 * width.
 */
package com.ralvarix.jilocker.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.zxing.encoding.EncodingHandler;
import com.google.zxing.WriterException;

/**
 * Dialog-style screen showing a QR code of the app's download link.
 */
public class JiQRCodeActivity extends JiBaseActivity implements View.OnClickListener {
    private static final String TAG = JiQRCodeActivity.class.getSimpleName();
    private ImageView mQrCodeIv;
    private RelativeLayout mQrCodeRl;
    private ImageView mCloseIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qrcode);
        initView();
    }

    private void initView() {
        mQrCodeIv = (ImageView) findViewById(R.id.share_qrcode_iv);
        mQrCodeRl = (RelativeLayout) findViewById(R.id.qrcode_rl);
        mCloseIv = (ImageView) findViewById(R.id.dialog_close_iv);
        mCloseIv.setOnClickListener(this);
        mQrCodeRl.setOnClickListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowManager wm = getWindowManager();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(outMetrics);
                    int screenWidth = outMetrics.widthPixels;//获取屏幕宽度
                    final Bitmap bitmap;
                    // Width under 450 px gives a 500 px code, over 1000 px gives 800, and anything
                    // in between, including exactly 450 or 1000, gives 600; a 720 px wide screen
                    // gets 600.
                    if (screenWidth < 450) {
                        bitmap = EncodingHandler.createQRCode(JiConfig.getProfilesApkSelfUrl(), 500);
                    } else if (screenWidth > 1000) {
                        bitmap = EncodingHandler.createQRCode(JiConfig.getProfilesApkSelfUrl(), 800);
                    } else {
                        bitmap = EncodingHandler.createQRCode(JiConfig.getProfilesApkSelfUrl(), 600);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mQrCodeIv.setImageBitmap(bitmap);
                        }
                    });
                } catch (WriterException e) {
                    // An encoding failure is only printed, leaving the image view without a
                    // bitmap.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_close_iv:
            // Both the close icon and the background layout fall through to the same finish.
            case R.id.qrcode_rl:
                finish();
                break;
        }
    }
}
