/*
 * Lets the user collect up to five photos for a task from the camera or the gallery and upload
 * them, or view the photos already uploaded for that task. The intent's request type picks the
 * mode. Types 1 and 2 show an editable grid over the static mSelectedImage list, ending in an add
 * tile that opens a camera/gallery popup. Types 3 and 4 fetch the uploaded image URLs and show
 * them read-only, each opening a full-screen viewer when tapped. Fetch callbacks reach the UI
 * through mHandler, and a successful upload clears the picks, refetches and turns the screen into
 * view mode. On leaving, the caller gets RESULT_UPLOADPIUC_SUC or RESULT_UPLOADPIUC_FAIL depending
 * on isPicUpSuccess.
 */
package com.ralvarix.jilocker.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.bumptech.glide.Glide;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.data.JiTaskPicAndShareInfoData;
import com.ralvarix.jilocker.request.JiGetMultiPicManager;
import com.ralvarix.jilocker.request.JiMultiUploadImgManager;
import com.ralvarix.jilocker.utils.JiBitmapUtils;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class JiUploadPicActivity extends JiBaseActivity implements View.OnClickListener {
    private static final String TAG = JiUploadPicActivity.class.getSimpleName();
    private Context mContext;
    @Bind(R.id.uppic_show_gv)
    GridView mGridView;
    @Bind(R.id.uppic_tell_tv)
    TextView mNoticeTv;
    @Bind(R.id.uppic_ok_btn)
    Button mOkBtn;

    private GridViewAdapter adapter;
    private GridViewCheckAdapter checkAdapter;
    @Bind(R.id.title_title_tv)
    TextView mTitle;
    private PopupWindow mPop;
    private LinearLayout mPopLl;
    /**
     * URLs shown in view mode, filled by doHandleOK; the same list object is handed to
     * GridViewCheckAdapter.
     */
    private List<String> mCheckSelect;
    /**
     * 1 and 2 are upload modes, 3 and 4 are view modes; doHandleOK changes it to 3 after a
     * successful upload so grid taps open the viewer instead of the delete dialog.
     */
    private int mRequestType;
    private JiTaskPicAndShareInfoData mTaskPicInfoData;
    private ProgressDialog mProgressDialog;
    private int mAdid;
    private String money;
    /**
     * Decides which result code the back button and back key return.
     */
    private boolean isPicUpSuccess;
    /**
     * Set in camera() and read in onActivityResult, so it must hold the path across the camera
     * app's round trip.
     */
    private String mPicPath;
    /**
     * Caps both the add tile in GridViewAdapter and camera additions in onActivityResult.
     */
    public static final int MAX_SELECT = 5;
    /**
     * Static, so it outlives any one instance of this screen; onCreate and a successful upload are
     * the points that empty it.
     */
    public static List<String> mSelectedImage = new LinkedList<>();
    private static final int TAKE_PICTURE = 23;

    private JiGetMultiPicManager getMultiPicManager;
    private static final int HANDLE_OK = 0;
    private static final int HANDLE_ERROR = -1;
    /**
     * Result codes returned to the caller: 25 after an upload in this visit succeeded, 26
     * otherwise.
     */
    public static final int RESULT_UPLOADPIUC_SUC = 25;
    public static final int RESULT_UPLOADPIUC_FAIL = 26;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_uppic);
        mContext = this;
        // Binding must come before init, which writes to mTitle, mNoticeTv and mOkBtn.
        ButterKnife.bind(this);
        // Picks of a task left without uploading must not carry over to this task.
        mSelectedImage.clear();
        // getData runs first because init and uploadPicData read mTaskPicInfoData and
        // mRequestType.
        getData();
        init();
        // The popup is built up front so the first tap on the add tile can show it at once.
        initPopWindow();
        uploadPicData();
    }

    private void getData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // mAdid and money keep their defaults when no "picinfo" parcel is present.
        mTaskPicInfoData = bundle.getParcelable("picinfo");
        mRequestType = bundle.getInt("reqtype");
        if(mTaskPicInfoData !=null){
            mAdid = mTaskPicInfoData.getId();
            money =mTaskPicInfoData.getPrice();
        }
    }

    private void init() {
        // Sets the ok button per mode; types other than 1 to 4 keep the layout's default button.
        mTitle.setText(R.string.task_upload_pic);
        isPicUpSuccess = false;
        mCheckSelect = new LinkedList<>();
        if(!TextUtils.isEmpty(mTaskPicInfoData.getExplain())){
            mNoticeTv.setText(mTaskPicInfoData.getExplain());
        }
        switch (mRequestType) {
            case 1:
                mOkBtn.setText(R.string.task_upload);
                mOkBtn.setBackgroundColor(getResources().getColor(R.color.global_pink_color));
                break;
            case 2:
                mOkBtn.setText(R.string.task_reupload);
                mOkBtn.setBackgroundColor(getResources().getColor(R.color.global_pink_color));
                break;
            case 3:
                mOkBtn.setText(R.string.task_multi_title3);
                mOkBtn.setTextColor(getResources().getColor(R.color.global_pink_color));
                // This holds only because bind already attached the click listener; setting a
                // listener again later would make the button clickable.
                mOkBtn.setClickable(false);
                mOkBtn.setBackgroundColor(getResources().getColor(R.color.address_select));
                break;
            case 4:
                mOkBtn.setText(R.string.app_info_finish_task);
                mOkBtn.setTextColor(getResources().getColor(R.color.global_pink_color));
                mOkBtn.setClickable(false);
                mOkBtn.setBackgroundColor(getResources().getColor(R.color.address_select));
                break;
        }
    }

    private void initPopWindow() {
        mPop = new PopupWindow(mContext);
        View view = getLayoutInflater().inflate(R.layout.pop_upload_pic, null);
        mPopLl = (LinearLayout) ButterKnife.findById(view, R.id.pic_ll_popup);
        mPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty background drawable together with outside-touchable lets a tap outside the
        // popup dismiss it.
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.setContentView(view);
        RelativeLayout popParent = (RelativeLayout) ButterKnife.findById(view, R.id.pop_parent);
        Button popBtnCamera = (Button) ButterKnife.findById(view, R.id.pic_popupwindows_camera);
        Button popBtnPhoto = (Button) ButterKnife.findById(view, R.id.pic_popupwindows_photo);
        Button popBtnCancel = (Button) ButterKnife.findById(view, R.id.pic_popupwindows_cancel);

        // All four popup controls, including the popup's root layout, go through this activity's
        // onClick.
        popParent.setOnClickListener(this);
        popBtnCamera.setOnClickListener(this);
        popBtnPhoto.setOnClickListener(this);
        popBtnCancel.setOnClickListener(this);
    }

    private void uploadPicData() {
        // Types outside 1 to 4 match neither branch, so the grid gets no adapter.
        if (mRequestType == 1 || mRequestType == 2) {
            setUploadPic();
        }
        if (mRequestType == 3 || mRequestType == 4) {  //查看已经上传的图片
            downloadMultiPic();
        }
    }

    /**
     * Shows a full-screen overlay from the activity's own layout instead of a dialog. An empty URL
     * still shows the overlay, with a toast. Tapping the overlay hides it again. The listener is
     * replaced on each call.
     */
    private void clickSeeLOadPic(final String url) {
        final RelativeLayout picLayout = (RelativeLayout) findViewById(R.id.pic_scan_layout);
        final ImageView imageView = (ImageView) findViewById(R.id.dialog_pic_iv);
        picLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            Glide.with(mContext).load(url).crossFade().into(imageView);
        }else {
            Toast.makeText(mContext, R.string.app_info_see_pic_fail, Toast.LENGTH_SHORT).show();
        }
        picLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Created on the main thread, so it runs the fetch results there no matter which thread the
     * manager reports from.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_OK:
                    doHandleOK(msg);
                    break;
                case HANDLE_ERROR:
                    doHandleErr((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The reply is one '#'-joined string. For "a.jpg#b.jpg" two entries "a.jpg?<millis>" and
     * "b.jpg?<millis>" are appended, and the current time makes the URLs differ from one fetch to
     * the next. An empty reply leaves the grid unchanged.
     */
    private void doHandleOK(Message msg) {
        if (msg != null) {
            String picUrl = (String) msg.obj;
            if (!TextUtils.isEmpty(picUrl)) {
                if(isPicUpSuccess){
                    // After an upload, the fetched list replaces the editable grid, so the mode
                    // has to read as viewing from here on.
                    mRequestType =3; //上传成功之后把请求类型修改了
                }
                String[] picUrls = picUrl.split("#");
                for (int i = 0; i < picUrls.length; i++) {
                    mCheckSelect.add(picUrls[i]+"?"+System.currentTimeMillis());
                    JiLog.error(TAG, "url=" + mCheckSelect.get(i));
                }
                setDownloadPic();
            }
        }
    }

    /**
     * Falls back to a generic message when the manager gives no text.
     */
    private void doHandleErr(String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(mContext, getString(R.string.app_info_see_pic_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private void setDownloadPic() {
        // A fully transparent selector removes the grid's press highlight.
        mGridView.setSelector(new ColorDrawable(0));
        // Swaps the grid over to the read-only adapter; the editable adapter is no longer attached
        // after this.
        checkAdapter = new GridViewCheckAdapter(mContext, mCheckSelect);
        mGridView.setAdapter(checkAdapter);
    }

    private void setUploadPic() {
        mGridView.setSelector(new ColorDrawable(0));
        adapter = new GridViewAdapter(mContext);
        mGridView.setAdapter(adapter);
    }

    /*点击删除某个指定的图片 */
    private void deleteSelectPicDialog(final int position) {
        // Reuses the exit dialog's layout as a confirm box: the second message line is hidden and
        // the buttons are relabelled ok and cancel.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_item_dialog_exit, null);
        TextView tv1 = (TextView)ButterKnife.findById(view, R.id.dialog_exit_tv_no);
        TextView tv2 = (TextView)ButterKnife.findById(view, R.id.dialog_exit_ltno_tv);
        ImageView imageView = (ImageView)ButterKnife.findById(view, R.id.dialog_close_iv);
        tv1.setText(R.string.task_multi_del_pic);
        tv2.setVisibility(View.GONE);
        Button btnExit = (Button)ButterKnife.findById(view, R.id.dialog_exit_exit_btn);
        btnExit.setText(R.string.global_ok);
        final Button btnGoon = (Button)ButterKnife.findById(view, R.id.dialog_exit_goon_btn);
        btnGoon.setText(R.string.global_cancel);
        btnExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes first and then closes; cancel and the close icon only close.
                delMultiPic(position);
                dialog.dismiss();
            }
        });
        btnGoon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    /**
     * Relies on adapter being the editable GridViewAdapter, which holds because this is reached
     * only from the delete dialog in modes 1 and 2. The adapter reads mSelectedImage directly, so
     * notifying it is enough to redraw.
     */
    private void delMultiPic(int position) {
        mSelectedImage.remove(position);
        adapter.notifyDataSetChanged();
    }

    @OnItemClick(R.id.uppic_show_gv)
    void onGridViewItemClick(final int position) {
        if (mRequestType == 1 || mRequestType == 2) {
            // The add tile always sits just after the last pick, at index size. With 2 picks,
            // position 2 opens the popup and positions 0 and 1 ask to delete. With 5 picks there
            // is no add tile, so every cell asks to delete.
            if (position == mSelectedImage.size()) {
                mPopLl.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in));
                // Shown centred, 500 pixels above the centre of parent_ll, while the slide-in
                // animation plays on the popup's inner layout.
                mPop.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, -500);
            } else { // delete
                deleteSelectPicDialog(position);
            }
        }
        if(mRequestType ==3 ||mRequestType ==4){
            // In view mode positions map one to one onto mCheckSelect.
            clickSeeLOadPic(mCheckSelect.get(position));
        }
    }

    @Override
    protected void onRestart() {
        // In upload mode, rebuilds the grid before super so that photos added while the gallery or
        // camera was in front appear when returning.
        if (mRequestType == 1 || mRequestType == 2) {
            adapter = new GridViewAdapter(this);
            mGridView.setAdapter(adapter);
        }
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // pop_parent is the popup's own root layout, so a tap on its empty area acts like
            // cancel.
            case R.id.pop_parent:
                mPop.dismiss();
                mPopLl.clearAnimation();
                break;
            case R.id.pic_popupwindows_camera:
                camera();
                mPop.dismiss();
                mPopLl.clearAnimation();
                break;
            case R.id.pic_popupwindows_photo:
                // Started without a request code, so nothing comes back through onActivityResult;
                // returning goes through onRestart, which rebuilds the grid.
                Intent intent = new Intent(this,
                        JiPicGalleryActivity.class);
                startActivity(intent);
                mPop.dismiss();
                mPopLl.clearAnimation();
                break;
            case R.id.pic_popupwindows_cancel:
                mPop.dismiss();
                mPopLl.clearAnimation();
                break;
        }
    }

    @OnClick(R.id.title_back_ib)
    void onClickBack() {
        // Same result choice as onKeyDown, so the back button and the back key report alike.
        if(isPicUpSuccess){
            setResult(RESULT_UPLOADPIUC_SUC);
        }else {
            setResult(RESULT_UPLOADPIUC_FAIL);
        }
        finish();
    }

    @OnClick(R.id.uppic_ok_btn)
    void onClickOk() {
        // An empty selection only shows a toast; no request is sent.
        if (mSelectedImage.size() == 0) {
            Toast.makeText(mContext, R.string.task_multi_no_pic, Toast.LENGTH_SHORT).show();
        }else {
            uploadMultiPic();
        }
    }

    /*拉取多张任务图片*/
    private void downloadMultiPic() {
        // Offline, the fetch is skipped with a long toast and the grid stays empty.
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
            return;
        }
        // One manager is built and then reused for later fetches, such as the one after an upload;
        // onDestroy cancels it.
        if (getMultiPicManager == null) {
            getMultiPicManager = new JiGetMultiPicManager(mContext, mAdid, new JiGetMultiPicManager.OnGetMultiPicListener() {
                @Override
                public void onSuccess(String picurl) {
                    Message msg = new Message();
                    msg.what = HANDLE_OK;
                    msg.obj = picurl;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(String errMsg) {
                    Message msg = new Message();
                    msg.what = HANDLE_ERROR;
                    msg.obj = errMsg;
                    mHandler.sendMessage(msg);
                }
            });
        }
        getMultiPicManager.req();
    }

    /*上传多张任务图片*/
    private void uploadMultiPic() {
        // A new manager is built for each upload and given the id, price and current pick list;
        // its callbacks drive the progress dialog below.
        JiMultiUploadImgManager manager = new JiMultiUploadImgManager(mContext, mAdid,money, mSelectedImage,
                new JiMultiUploadImgManager.OnMultiUploadImgListener() {
                    @Override
                    public void onStart() {
                        mProgressDialog = new ProgressDialog(mContext);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mProgressDialog.setCancelable(true);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.setMax(100); // 设置满值为100
                        mProgressDialog.setMessage(mContext.getResources().getString(R.string.app_info_uping_pic));
                        mProgressDialog.show();
                        mProgressDialog.setProgress(0);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        JiLog.error(TAG, "onLoading" + total + ":" + current);
                        if (isUploading) {
                            // Guards the division: a total of 0 would throw. With 2048 bytes total
                            // and 512 sent, 100*512/2048 gives 25. The multiply happens in long
                            // before the cast, so large sizes do not overflow int.
                            if (total == 0) {
                                total = 1;
                            }
                            mProgressDialog.setProgress((int) (100 * current / total));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JiLog.error(TAG, "dosuccess multi=" + responseInfo.result);
                        mProgressDialog.dismiss();
                        Toast.makeText(mContext, mContext.getString(R.string.app_info_upload_success), Toast.LENGTH_SHORT).show();
                        mOkBtn.setText(R.string.task_multi_title3);
                        mOkBtn.setTextColor(getResources().getColor(R.color.global_pink_color));
                        mOkBtn.setClickable(false);
                        mOkBtn.setBackgroundColor(getResources().getColor(R.color.address_select));
                        // The picks are dropped before the refetch replaces the grid with the
                        // uploaded URLs.
                        mSelectedImage.clear();
                        downloadMultiPic();
                        // Set after the refetch is started; the fetch reply reaches doHandleOK
                        // only through a queued handler message, which on the main thread runs
                        // after this callback returns and so sees the flag.
                        isPicUpSuccess =true;
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        JiLog.error(TAG, "onFailure" + s);
                        mProgressDialog.dismiss();
                        Toast.makeText(mContext, mContext.getString(R.string.app_info_upload_failed), Toast.LENGTH_SHORT).show();
                        // The picks are kept, so the user can press ok again to retry.
                        isPicUpSuccess = false;
                    }
                });
        manager.req();
    }

    private void camera() {
        try {
            // The current time gives a new file name for each shot.
            String fileName = String.valueOf(System.currentTimeMillis())+".jpg"; // 获取的文件名
            mPicPath = JiCommonUtils.getPhotoPicPath() + File.separator
                    + fileName;
            File outputImage = new File(mPicPath);
            Uri imageUri = Uri.fromFile(outputImage);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT asks the camera app to write the full image to mPicPath instead of
            // returning a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception e) {
            // Any failure here, such as no app handling the capture intent, ends in a "not
            // supported" toast with no photo added.
            Toast.makeText(mContext, R.string.global_nonsupport, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photos taken once five are already picked are ignored. A cancelled shot or a missing
        // file also adds nothing.
        if (requestCode == TAKE_PICTURE && mSelectedImage.size() < MAX_SELECT) {
            if (resultCode == RESULT_OK && JiCommonUtils.isFileExist(mPicPath)) {
                // The shot is decoded through JiBitmapUtils with 480 and 800 and written back over
                // the same path as JPEG with 30 before its path joins the picks.
                Bitmap bitmap = JiBitmapUtils.file2Bitmap(mPicPath, 480, 800);
                JiBitmapUtils.bitmap2File(bitmap, mPicPath, 30, Bitmap.CompressFormat.JPEG);
                mSelectedImage.add(mPicPath);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the fetch from reporting to a destroyed screen.
        if (getMultiPicManager != null)
            getMultiPicManager.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is only set here; the default back handling in super then closes the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
           if(isPicUpSuccess){
               setResult(RESULT_UPLOADPIUC_SUC);
           }else {
               setResult(RESULT_UPLOADPIUC_FAIL);
           }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Editable grid that reads mSelectedImage directly and adds one trailing add tile. With 2
     * picks getCount gives 3; once 5 are picked it gives 5 and the tile is gone.
     */
    private class GridViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridViewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mSelectedImage.size() ==MAX_SELECT ?MAX_SELECT:mSelectedImage.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Reuses the recycled cell's holder so findViewById runs only when a cell is first
            // inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_upload_pic_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.upload_pic_item_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The trailing index is the add tile; all lower positions show the picked file at that
            // index.
            if (position == mSelectedImage.size()) {
                viewHolder.image.setImageResource(R.mipmap.upload_addpic_unfocused);
                if (position == MAX_SELECT) {
                    viewHolder.image.setVisibility(View.GONE);
                }
            } else {
                String path = mSelectedImage.get(position);
                Glide.with(mContext).load(path).crossFade().into(viewHolder.image);
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView image;
        }

    }

    /**
     * Read-only grid over the list it is given, here mCheckSelect itself, so entries appended to
     * that list show after the adapter is notified.
     */
    private class GridViewCheckAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<String> dataList;

        public GridViewCheckAdapter(Context context, List<String> list) {
            inflater = LayoutInflater.from(context);
            dataList = list;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the URL's hash, and the timestamp suffix makes URLs from different
            // fetches differ.
            return dataList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_upload_pic_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.upload_pic_item_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Glide.with(mContext).load(dataList.get(position)).crossFade().into(viewHolder.image);
            return convertView;
        }

        private class ViewHolder {
            ImageView image;
        }

    }


}
