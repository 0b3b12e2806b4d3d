/*
 * Lets the user pick interests from a fixed list and upload them. onCreate builds one unselected
 * entry per label from a string array, marks the entries whose label appears in the stored
 * comma-separated interests, and shows them in a grid whose cells toggle on tap. The confirm
 * button requires at least one selection, then posts the joined labels through an update manager
 * whose callbacks are handed to a Handler. On success the same string is saved locally, and on
 * failure the screen closes. init, getActivityInfo_2 and setShowAdapter must run in that order,
 * since each reads the list the one before built.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.data.JiInterestSelectData;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.request.JiUpdateUserInfoManager;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 设置兴趣页面
 */
public class JiSetInterestActivity extends JiBaseActivity {
    private static final String TAG = JiSetInterestActivity.class.getSimpleName();

    /**
     * Message codes the manager's callbacks send to mHandler.
     */
    private static final int HANDLE_OK = 0;
    private static final int HANDLE_ERROR = -1;

    @Bind(R.id.title_title_tv)
    TextView mTitle;
    @Bind(R.id.set_interest_gv)
    GridView mGridView;

    private Context mContext;
    /**
     * One entry per label from the string array, with select 1 when chosen and 0 otherwise. The
     * grid, the upload string and the stored string all read it by position.
     */
    private List<JiInterestSelectData> mInterests;
    private MyGridViewAdapter mAdapter;
    private String[] titles;

    /**
     * Created on the first upload and then reused, so repeated confirms share one listener.
     */
    private JiUpdateUserInfoManager mUserInfoManager;
    private JiLoadingDialog mLoadingDialog;

    @OnClick(R.id.title_back_ib)
    void onClickBack() {
        this.finish();
    }

    /**
     * Counts selected entries; with none it shows a hint and sends nothing, otherwise it starts
     * the upload.
     */
    @OnClick(R.id.setinterest_btn)
    void onClickSelectInterest () {
        int count = 0;
        for (int i = 0; i < mInterests.size(); i++) {
            if (mInterests.get(i).getSelect() == 1) {
                count ++;
            }//if
        }//for
        if (count == 0) {
            Toast.makeText(mContext, R.string.set_interest_tell, Toast.LENGTH_SHORT).show();
        } else {
            postUserInfo();
        }
    }

    /**
     * Flips select between 0 and 1 for the tapped cell and redraws the grid so that cell's
     * background changes.
     */
    @OnItemClick(R.id.set_interest_gv)
    void onClickSelectItemInterest (int position) {
        if (mInterests.get(position).getSelect() == 1) {
            mInterests.get(position).setSelect(0);
        } else {
            mInterests.get(position).setSelect(1);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over mInterests that recycles cell views through a ViewHolder kept in the view tag.
     * It holds no data of its own, so changes to mInterests show after notifyDataSetChanged.
     */
    private class  MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mInterests.size();
        }

        @Override
        public Object getItem(int position) {
            return mInterests.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mInterests.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a new cell only when no recycled view is offered; the holder stored in the
            // tag saves the findViewById on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_setinterest_item_lable, null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.interset_lable_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.textView.setText(mInterests.get(position).getLable());
            // Every bind sets the background for both states, because a recycled cell may still
            // carry the other one.
            if (mInterests.get(position).getSelect() == 1) {
                viewHolder.textView.setBackgroundResource(R.drawable.interset_press);
            } else {
                viewHolder.textView.setBackgroundResource(R.drawable.interset_normal);
            }
            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏
        setContentView(R.layout.activity_item_set_interest);
        mContext = JiSetInterestActivity.this;
        ButterKnife.bind(this);
        init();
        getActivityInfo_2();
        setShowAdapter();
    }

    private void init() {
        titles = getResources().getStringArray(R.array.profile_interests); // 获取xml里面的配置文件
        mTitle.setText(R.string.set_interest_title);
        mInterests = new ArrayList<JiInterestSelectData>();//添加 模型数据
        mLoadingDialog = new JiLoadingDialog(mContext);

        JiInterestSelectData jiInterestSelect;
        // Each label starts unselected; for example three labels give three entries with select 0.
        for (int i = 0; i < titles.length; i++) {
            jiInterestSelect = new JiInterestSelectData();
            jiInterestSelect.setLable(titles[i]);
            jiInterestSelect.setSelect(0);
            mInterests.add(jiInterestSelect);
        }//for
    }

    /**
     * Marks entries whose label exactly matches one of the stored comma-separated values; e.g.
     * stored "a,c" with labels a, b, c selects the first and third. Stored values with no matching
     * label are ignored, and a null or empty string leaves everything unselected.
     */
    private void getActivityInfo_2() {
        String myInterest= JiConfig.getProfilesInterest();
        if (!TextUtils.isEmpty(myInterest)) {//空不行
            String[] interests = myInterest.split(",");
            for (int i = 0; i < mInterests.size(); i++) {//我的兴趣列表， 一个一个匹配
                for (int j = 0; j < interests.length; j++) {
                    if (mInterests.get(i).getLable().equals(interests[j])) {
                        mInterests.get(i).setSelect(1);
                    }//if
                }//for
            }//for
        }
    }

    private void setShowAdapter() {
        mAdapter = new MyGridViewAdapter();
        mGridView.setAdapter(mAdapter);
    }

    /**
     * Without a connection only a toast is shown. Otherwise the base parameters get the joined
     * selection under the key "avtion", the loading dialog is shown and the post starts; mHandler
     * later dismisses the dialog.
     */
    private void postUserInfo() {
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.connect_wrong, Toast.LENGTH_SHORT).show();
        } else {
            JiParameters params = JiBaseInfo.getBaseParams();
            String interest = getInterestUpString();
            params.add("avtion", interest);

            // The listener turns each result into a Message so handling happens in mHandler, with
            // money or errMsg carried in obj.
            if (mUserInfoManager == null) {
                mUserInfoManager = new JiUpdateUserInfoManager(mContext, new JiUpdateUserInfoManager.OnUpdateUserInfoListener() {
                    @Override
                    public void onSuccess(String money) {
                        Message message = Message.obtain();
                        message.what = HANDLE_OK;
                        message.obj = money;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        Message message = Message.obtain();
                        message.what = HANDLE_ERROR;
                        message.obj = errMsg;
                        mHandler.sendMessage(message);
                    }
                });
            }//if
            mLoadingDialog.showDialog();
            // Parameters are set on every call, so a second confirm sends the current selection.
            mUserInfoManager.setBaseParams(params);
            mUserInfoManager.userInfoPost();
        }
    }

    /**
     * Dispatches the manager's results to the two handlers; other message codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_OK:
                    doHandlerOk(msg);
                    break;
                case HANDLE_ERROR:
                    doHandlerError((String) msg.obj);
                    break;
            }//switch
        }
    };

    /**
     * Shows the server message, or a generic retry text when it is null or empty, then closes the
     * screen without saving the selection.
     */
    private void doHandlerError(String errMsg) {
        mLoadingDialog.dismiss();
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Treats money below 0.000001 as zero: "0" gives the plain success text and "5" the money
     * text. The selection is saved only when money parses. A null or non-numeric value lands in
     * the catch, leaving the stored interests unchanged and the screen open.
     */
    private void doHandlerOk(Message msg) {
        mLoadingDialog.dismiss();
        try {
            String money = (String) msg.obj;
            boolean isNoMoney;
            if (Float.parseFloat(money) < 0.000001) {
                isNoMoney = true;
            } else {
                isNoMoney = false;
            }

            if (isNoMoney) {
                Toast.makeText(mContext, R.string.set_interest_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, getString(R.string.profiles_get_money), Toast.LENGTH_SHORT).show();
            }//if
            String storeInterest = getInterestUpString();
            JiConfig.setProfilesInterest(storeInterest);

        } catch (Exception e) {
            JiLog.error(TAG, "translate float exception");
        }
    }

    /**
     * Joins selected labels in list order with commas and drops the trailing comma; e.g. a and c
     * selected gives "a,c", and none selected gives an empty string.
     */
    private String getInterestUpString() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < mInterests.size(); i++) {
            if (mInterests.get(i).getSelect() == 1) {
                buffer.append(mInterests.get(i).getLable()).append(",");
            }
        }
        if (!TextUtils.isEmpty(buffer.toString())) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }

    /**
     * Dismisses the dialog and cancels any pending request when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (mUserInfoManager != null) {
            mUserInfoManager.cancel();
        }
    }
}
