/*
 * Scans the device's JPEG and PNG images through MediaStore on a worker thread, groups them by
 * parent directory into JiImageFloder records with picture counts, and shows the fullest directory
 * in a grid. The worker fills mImageFloders, mImgDir, mPicsSize and totalCount, then sends
 * HANDLE_PIC_OK so mHandler can dismiss the progress dialog and build the adapter and directory
 * popup on the UI thread. Picking a directory in the popup calls selected(), which rebuilds the
 * grid for that folder. init() must run before getImages(), and the popup exists only after a scan
 * that found a directory.
 */
package com.ralvarix.jilocker.ui.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.data.JiImageFloder;
import com.ralvarix.jilocker.ui.adapter.JiPicListAdapter;
import com.ralvarix.jilocker.ui.view.JiImageDirPopWindow;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 图片选择以及扫描
 */

public class JiPicTaskGalleryActivity extends JiBaseActivity implements View.OnClickListener, JiImageDirPopWindow.OnImageDirSelectedListener {
    private static final String TAG = JiPicTaskGalleryActivity.class.getSimpleName();

    /**
     * Message code the worker thread sends once the scan loop has finished and the cursor is
     * closed.
     */
    private static final int HANDLE_PIC_OK = 1;
    private Context mContext;

    private GridView mGridView;

    private TextView mPopTv;

    private TextView mOkTv;

    /**
     * 图片总的数量
     */
    private int totalCount = 0;

    private ProgressDialog mProgressDialog;
    /**
     * 单个文件夹中最多的图片数量
     */
    private int mPicsSize;

    /**
     * Directories already handled during the scan, so each parent directory produces at most one
     * JiImageFloder; set to null once the scan is done.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    //图片的文件件夹的集合
    private List<JiImageFloder> mImageFloders = new ArrayList<JiImageFloder>();

    /**
     * Directory shown in the grid: after the scan it is the one with the highest matching-file
     * count, later whichever the user picks; it stays null if no directory qualified.
     */
    private File mImgDir;

    private List<String> mImgs;

    private JiPicListAdapter mPicListAdapter;

    private JiImageDirPopWindow mImageDirPopWindow;

    private ImageButton mBack;

    private TextView mTitle;
    /**
     * Created on the main thread with the activity, so handleMessage runs there and can touch
     * views the worker thread must not.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_PIC_OK:
                    mProgressDialog.dismiss();
                    doHandlePicOk();
                    break;
            }
        }
    };

    /**
     * A null mImgDir means no directory with a matching file was found. In that case the popup is
     * never built, which is why onClick checks it for null. Otherwise the grid lists every entry
     * name in the directory, with no extension filter.
     */
    private void doHandlePicOk() {
        if (mImgDir == null) {
            Toast.makeText(mContext, R.string.task_multi_not_find_pic, Toast.LENGTH_SHORT).show();
        } else {
            mImgs = Arrays.asList(mImgDir.list());
            mPicListAdapter = new JiPicListAdapter(mContext, mImgs, mImgDir.getAbsolutePath());
            mGridView.setAdapter(mPicListAdapter);
            initListPicPopWindow();
        }
    }

    //初始化展示文件夹的popupWindw
    private void initListPicPopWindow() {
        // The popup is full width and 70% of screen height; for example, a 1920 px tall display
        // gives (int)(1920 * 0.7) = 1344 px.
        mImageDirPopWindow = new JiImageDirPopWindow(WindowManager.LayoutParams.MATCH_PARENT, (int) (getScreenHeight() * 0.7), mImageFloders, LayoutInflater.from(mContext).inflate(R.layout.picselect_popwindow, null));
        mImageDirPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //恢复背景透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        //设置选择文件夹的回调
        mImageDirPopWindow.setOnImageDirSelectedListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_piclist);
        mContext = this;
        //初始化View
        init();
        //利用contentProvider扫描手机的图片
        getImages();
    }

    /**
     * 初始化View
     */
    private void init() {
        mGridView = (GridView) findViewById(R.id.piclist_gridview);
        mPopTv = (TextView) findViewById(R.id.piclist_choose_dir_tv);
        mPopTv.setOnClickListener(this);
        mOkTv = (TextView) findViewById(R.id.piclist_total_ok_tv);
        mOkTv.setOnClickListener(this);
        mBack = (ImageButton) findViewById(R.id.title_back_ib);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_title_tv);
        mTitle.setText(R.string.task_select_pic);
    }

    /**
     * Without mounted external storage this shows a toast and returns: no dialog, no scan and no
     * popup.
     */
    private void getImages() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mContext, R.string.app_info_storage_error, Toast.LENGTH_SHORT).show();
            return;
        }

        mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.task_pro_runing));
        //另外开个线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                String firstImg = null;
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = mContext
                        .getContentResolver();
                //只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);
                while (mCursor.moveToNext()) {
                    //获取图片路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (firstImg == null) {
                        firstImg = path;
                    }
                    //获取该文件的父路径名
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    // Only the first row seen for a directory gets through, so its path becomes
                    // the folder's cover image; with ascending order that is the oldest-modified
                    // match there.
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        //加入到集合里面
                        mDirPaths.add(dirPath);
                    }
                    //初始化该文件夹的信息
                    JiImageFloder mImageFloder = new JiImageFloder();
                    mImageFloder.setDir(dirPath);
                    mImageFloder.setFirstImagePath(path);


                    // File.list() returns null when the path cannot be listed; such a directory is
                    // skipped but stays in mDirPaths, so later rows from it are skipped too.
                    if (parentFile.list() == null) {
                        continue;
                    }
                    // The count uses case-sensitive suffix checks, so "a.JPG" is not counted even
                    // though MediaStore matched it by MIME type.
                    int picSize = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg")) {
                                return true;
                            }
                            return false;
                        }
                    }).length;

                    //统计总的size
                    totalCount += picSize;

                    mImageFloder.setCount(picSize);
                    mImageFloders.add(mImageFloder);
                    //当前文件夹下有最大图片数量将此文件夹赋值给需要显示的Dir
                    if (picSize > mPicsSize) {
                        mPicsSize = picSize;
                        mImgDir = parentFile;
                    }
                }
                //关闭资源
                mCursor.close();
                //扫描完成后不再需要
                mDirPaths = null;
                //通知Handler扫描图片完成
                mHandler.sendEmptyMessage(HANDLE_PIC_OK);
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_ib:
                finish();
                break;
            case R.id.piclist_choose_dir_tv:
                //未找到图片时没有文件夹弹窗
                if (mImageDirPopWindow == null) {
                    break;
                }
                mImageDirPopWindow.setAnimationStyle(R.style.anim_popup_dir);
                mImageDirPopWindow.showAsDropDown(mPopTv, 0, 0);
                // Dims the activity window to 30% while the popup is open; the popup's dismiss
                // listener restores full opacity.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.3f;
                getWindow().setAttributes(lp);
                break;
            case R.id.piclist_total_ok_tv:
                finish();
                break;
        }
    }

    private int getScreenHeight() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    @Override
    public void selected(JiImageFloder mFloder) {
        // Rebuilds the list with the same extension filter used in the scan, swaps in a new
        // adapter, and labels the chooser with the folder name. It then dismisses the popup, which
        // also restores the window alpha.
        mImgDir = new File(mFloder.getDir());
        mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg")) {
                    return true;
                }
                return false;
            }
        }));
        mPicListAdapter = new JiPicListAdapter(mContext, mImgs, mImgDir.getAbsolutePath());
        mGridView.setAdapter(mPicListAdapter);
        mPopTv.setText(mFloder.getName());
        mImageDirPopWindow.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

        }
        return super.onKeyDown(keyCode, event);
    }
}
