/*
 * Lets the user pick a folder of JPEG and PNG images and shows that folder's pictures in a grid.
 * onCreate binds views, then getImages queries the media store on a worker thread, groups the
 * results by parent folder into mImageFloders and picks the folder with the most pictures as
 * mImgDir. A message to mHandler brings control back to the main thread to dismiss the progress
 * dialog and fill the grid. The folder popup is built with the same list the worker fills, and
 * choosing a folder in it replaces the grid's adapter through selected. The confirm and back
 * actions both just close the screen.
 */
package com.ralvarix.jilocker.ui.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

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

public class JiPicGalleryActivity extends JiBaseActivity implements JiImageDirPopWindow.OnImageDirSelectedListener {
    private static final String TAG = JiPicGalleryActivity.class.getSimpleName();
    @Bind(R.id.piclist_gridview)
    GridView mGridView;
    @Bind(R.id.piclist_choose_dir_tv)
    TextView mPopTv;
    @Bind(R.id.title_title_tv)
    TextView mTitle;

    private Context mContext;
    private JiImageDirPopWindow mImageDirPopWindow;
    private ProgressDialog mProgressDialog;
    private HashSet<String> mDirPaths = new HashSet<String>();
    private List<JiImageFloder> mImageFloders = new ArrayList<JiImageFloder>();
    private List<String> mImgs;
    private int mPicsSize;
    private File mImgDir;
    private static final int HANDLE_PIC_OK = 1;
    private JiPicListAdapter mPicListAdapter;

    @OnClick(R.id.piclist_choose_dir_tv)
    void onClickChoose() {
        mImageDirPopWindow.setAnimationStyle(R.style.anim_popup_dir);
        mImageDirPopWindow.showAsDropDown(mPopTv, 0, 0);
        // dim the window while the folder list is shown
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dimmed to 30% opacity; the popup's dismiss listener restores 1.0, so the two must stay
        // paired.
        lp.alpha = .3f;
        getWindow().setAttributes(lp);
    }

    @OnClick(R.id.piclist_total_ok_tv)
    void onClickOk() {
        finish();
    }

    @OnClick(R.id.title_back_ib)
    void onClickBack() {
        finish();
    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * touch views even though the scan ran on a worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_PIC_OK:
                    mProgressDialog.dismiss();
                    doHandlePicOk();
                    break;
                default:
                    break;
            }
        }
    };

    private void doHandlePicOk() {
        // mImgDir stays null when the scan found no folder with a listable directory, for example
        // when there are no images at all; the grid is then left empty and a toast explains.
        if (mImgDir == null) {
            Toast.makeText(mContext, R.string.task_multi_not_find_pic, Toast.LENGTH_SHORT).show();
            return;
        }
        // Names only, filtered by the same extension rules used for counting; the adapter receives
        // the folder path separately.
        mImgs = Arrays.asList(mImgDir.list(new FileFilter()));
        mPicListAdapter = new JiPicListAdapter(mContext, mImgs, mImgDir.getAbsolutePath());
        mGridView.setAdapter(mPicListAdapter);
    }

    private void initListPicPopWindow() {
        // Full width and 70% of the screen height, for example 1344 px on a 1920 px tall display.
        mImageDirPopWindow = new JiImageDirPopWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (getScreenHeight() * 0.7),
                mImageFloders, LayoutInflater.from(mContext).inflate(R.layout.picselect_popwindow, null));
        mImageDirPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        mImageDirPopWindow.setOnImageDirSelectedListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piclist);
        ButterKnife.bind(this);
        mContext = this;
        init();
        getImages();
        // The popup is created after the scan has started and is handed the mImageFloders list
        // object while the worker may still be adding to it.
        initListPicPopWindow();
    }

    private void init() {
        mTitle.setText(R.string.task_select_pic);

    }

    private void getImages() {
        // Without mounted external storage the scan is skipped entirely, so no dialog appears and
        // the handler never fires, leaving the grid empty.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mContext, R.string.app_info_storage_error, Toast.LENGTH_SHORT).show();
            return;
        }
        mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.task_pro_runing));
        new Thread(new Runnable() {
            @Override
            public void run() {

                String firstImage = null;
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = mContext.getContentResolver();
                String[] projection = new String[]{
                        MediaStore.Images.Media.DATA
                };
                // Matches rows whose MIME type equals either value in selectionArgs; with newest
                // modification first, the first row met in each folder is its most recent image.
                String selection = MediaStore.Images.Media.MIME_TYPE +
                        "=? or " +
                        MediaStore.Images.Media.MIME_TYPE +
                        "=?";

                String[] selectionArgs = new String[]{
                        "image/jpeg",
                        "image/png"
                };

                String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " desc";
                Cursor cursor = mContentResolver.query(
                        mImageUri,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder
                );
                // collect each image folder once and remember the one holding the most pictures
                if (cursor.moveToFirst()) {
                    do {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        if (firstImage == null) {
                            firstImage = path;
                        }
                        File parentFile = new File(path).getParentFile();
                        if (parentFile == null) {
                            continue;
                        }
                        String dirPath = parentFile.getAbsolutePath();
                        JiImageFloder imageFloder = null;
                        // Each folder is handled only at its first row and later rows from it are
                        // skipped; a folder is marked seen before its listing is checked, so an
                        // unlistable one is not retried.
                        if (mDirPaths.contains(dirPath)) {
                            continue;
                        } else {
                            mDirPaths.add(dirPath);
                            imageFloder = new JiImageFloder();
                            imageFloder.setDir(dirPath);
                            imageFloder.setFirstImagePath(path);
                        }
                        // File.list returns null when the path is not a readable directory; such
                        // folders are left out of the list.
                        if (parentFile.list() == null) {
                            continue;
                        }
                        // Counts by file extension, not by media rows, so files the media store
                        // has not indexed are included and names with uppercase extensions such as
                        // .JPG are not.
                        int picSize = parentFile.list(new FileFilter()).length;
                        imageFloder.setCount(picSize);
                        mImageFloders.add(imageFloder);
                        // Strictly greater, so ties keep the earlier folder: counts 12, 5, 12
                        // select the first folder with 12.
                        if (picSize > mPicsSize) {
                            mPicsSize = picSize;
                            mImgDir = parentFile;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                mDirPaths = null;
                // Posted last so doHandlePicOk sees the finished mImgDir and folder list.
                mHandler.sendEmptyMessage(HANDLE_PIC_OK);

            }
        }).start();
    }


    private int getScreenHeight() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    @Override
    public void selected(JiImageFloder floder) {
        // Rebuilds the grid from the chosen folder's listing just as doHandlePicOk does, then
        // labels the chooser with the folder's name and closes the popup, which also restores the
        // window's opacity.
        mImgDir = new File(floder.getDir());
        mImgs = Arrays.asList(mImgDir.list(new FileFilter()));
        mPicListAdapter = new JiPicListAdapter(mContext, mImgs, mImgDir.getAbsolutePath());
        mGridView.setAdapter(mPicListAdapter);
        mPopTv.setText(floder.getName());
        mImageDirPopWindow.dismiss();
    }

    private class FileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            // Case-sensitive suffix test that accepts .jpg, .jpeg and .png only.
            if (filename.endsWith(".jpg") || filename.endsWith(".png")
                    || filename.endsWith(".jpeg"))
                return true;
            return false;
        }

    }


}
