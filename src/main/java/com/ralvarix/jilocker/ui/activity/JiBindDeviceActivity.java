/*
 * Loads the account's devices and keeps the list on screen in step with what the unbind screen
 * reports. onCreate builds the list and calls asyncGetDevices, which shows the loading dialog and
 * starts JiGetAllDeviceManager. The manager's listener turns the reply into Device objects with
 * parseDevices, or takes the error text, and posts either to mHandler, so doHandleOk and
 * doHandleError touch views only on the thread that created the handler. mDevices is the one list
 * shared by the adapter, the item click listener and the handlers, and only a successful reply
 * replaces its contents.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.request.JiGetAllDeviceManager;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiCommonUtils;

import java.util.ArrayList;

/**
 * The devices bound to the account. A tap on a device opens JiDeleteDeviceActivity to unbind it.
 * Unbinding another device reloads the list; unbinding this one signs the user out, which closes
 * the profile, settings and main screens through result RESULT_CLOSE.
 */
public class JiBindDeviceActivity extends JiBaseActivity {
    private static final String TAG = JiBindDeviceActivity.class.getSimpleName();

    /**
     * The what codes of mHandler's messages: HANDLE_OK carries the parsed device list in obj,
     * HANDLE_ERROR the server's error text.
     */
    private static final int HANDLE_OK = 0;
    private static final int HANDLE_ERROR = -1;

    /**
     * onActivityResult checks this code so that results of any other request are ignored.
     */
    private static final int REQUEST_DELETE_DEVICE = 1;

    /**
     * Passed up to JiMyProfilesActivity, which then closes with its own result.
     */
    public static final int RESULT_CLOSE = 11;

    // GetMobileByUid.ashx joins the values of its lists with this separator.
    private static final String SEPARATOR = ",";

    private Context mContext;
    private ListView mListView;
    private TextView mEmptyTv;
    private JiLoadingDialog mLoadingDialog;
    private JiGetAllDeviceManager mDeviceManager;
    /**
     * Filled in place, cleared and refilled, so the adapter and the click listener always index
     * the same list; a row's position is its index here.
     */
    private ArrayList<Device> mDevices = new ArrayList<Device>();
    private DeviceAdapter mAdapter;

    /**
     * One row of the list: mid names the device and is passed to JiDeleteDeviceActivity, while
     * state and model are only shown, and are empty when the server sent fewer values than mids.
     */
    private static class Device {
        String mid;
        String state;
        String model;
    }

    /**
     * Built while the activity is created on the main thread, so handleMessage runs there;
     * messages with any other what code are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_OK:
                    // The cast holds because doSuccess only ever puts the result of parseDevices
                    // in obj for HANDLE_OK.
                    doHandleOk((ArrayList<Device>) msg.obj);
                    break;
                case HANDLE_ERROR:
                    doHandleError((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_bind_device);
        mContext = this;
        mLoadingDialog = new JiLoadingDialog(mContext);

        TextView title = (TextView) findViewById(R.id.title_title_tv);
        title.setText(R.string.profiles_bangding);
        findViewById(R.id.title_back_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEmptyTv = (TextView) findViewById(R.id.bind_device_empty_tv);
        mListView = (ListView) findViewById(R.id.bind_device_lv);
        mAdapter = new DeviceAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, JiDeleteDeviceActivity.class);
                // position indexes mDevices directly, which holds because the list has no header
                // rows and getCount is mDevices.size().
                intent.putExtra("mid", mDevices.get(position).mid);
                startActivityForResult(intent, REQUEST_DELETE_DEVICE);
            }
        });

        asyncGetDevices();
    }

    private void asyncGetDevices() {
        // Offline only shows a toast: the list, the empty text and the dialog keep their current
        // state, so after an unbind the old list stays visible.
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // The manager and its listener are built once and reused for every reload; onDestroy
        // cancels this one instance.
        if (mDeviceManager == null) {
            mDeviceManager = new JiGetAllDeviceManager(mContext, new JiGetAllDeviceManager.onGetAllDeviceListener() {
                @Override
                public void doSuccess(String ids, String states, int count, String models) {
                    Message msg = Message.obtain();
                    msg.what = HANDLE_OK;
                    // Parsing happens in the listener before posting, so the handler receives a
                    // finished list.
                    msg.obj = parseDevices(ids, states, count, models);
                    mHandler.sendMessage(msg);
                }

                @Override
                public void doFailure(String errMsg) {
                    Message msg = Message.obtain();
                    msg.what = HANDLE_ERROR;
                    msg.obj = errMsg;
                    mHandler.sendMessage(msg);
                }
            });
        }
        // Shown before the request starts; doHandleOk and doHandleError both dismiss it.
        mLoadingDialog.showDialog();
        mDeviceManager.uploadAllDevices();
    }

    /**
     * The three lists are read position by position; a device needs a mid, and a shorter state or
     * model list leaves that value empty.
     */
    private static ArrayList<Device> parseDevices(String ids, String states, int count, String models) {
        ArrayList<Device> devices = new ArrayList<Device>();
        // count is the server's device total and also caps how many mids are read; zero, a
        // negative count or no ids gives an empty list.
        if (count <= 0 || TextUtils.isEmpty(ids)) {
            return devices;
        }
        // Example: ids "a, b,,c", states "1,0", no models and count 4 split into a, " b", "" and
        // c; the blank one is skipped, giving a (state 1), b (state 0) and c (state empty).
        // String.split drops trailing empty values, so "a,b," yields only two mids.
        String[] mids = ids.split(SEPARATOR);
        String[] stateArr = TextUtils.isEmpty(states) ? new String[0] : states.split(SEPARATOR);
        String[] modelArr = TextUtils.isEmpty(models) ? new String[0] : models.split(SEPARATOR);
        for (int i = 0; i < mids.length && i < count; i++) {
            // A blank mid is skipped while i still advances, so each state and model stays paired
            // with the mid at the same position, not with the device's index in the result.
            if (TextUtils.isEmpty(mids[i].trim())) {
                continue;
            }
            Device device = new Device();
            device.mid = mids[i].trim();
            device.state = i < stateArr.length ? stateArr[i].trim() : "";
            device.model = i < modelArr.length ? modelArr[i].trim() : "";
            devices.add(device);
        }
        return devices;
    }

    private void doHandleOk(ArrayList<Device> devices) {
        mLoadingDialog.dismiss();
        // Cleared first so a reload replaces the list instead of appending to it; a null list
        // leaves the screen empty.
        mDevices.clear();
        if (devices != null) {
            mDevices.addAll(devices);
        }
        mAdapter.notifyDataSetChanged();
        // The empty text is set only once a reply has come, so before that it keeps the layout's
        // own visibility.
        mEmptyTv.setVisibility(mDevices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void doHandleError(String errMsg) {
        mLoadingDialog.dismiss();
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
        }
        // On failure the previous list stays, and the empty text shows only if nothing had been
        // loaded before.
        mEmptyTv.setVisibility(mDevices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DELETE_DEVICE) {
            return;
        }
        // Any other result code, such as backing out of the unbind screen, changes nothing here.
        if (resultCode == JiDeleteDeviceActivity.RESULT_OTHER_DEVICE) {
            asyncGetDevices();
        } else if (resultCode == JiDeleteDeviceActivity.RESULT_MY_DEVICE) {
            // This device left the account: the screens above it show a profile that is gone.
            setResult(RESULT_CLOSE);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog left open by a request still running when the screen goes away.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (mDeviceManager != null) {
            // The manager exists only once a load was tried while online.
            mDeviceManager.cancel();
        }
    }

    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id does not follow a device across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled; the ViewHolder in the tag spares the lookups on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_bind_device_item, parent, false);
                holder = new ViewHolder();
                holder.modelTv = (TextView) convertView.findViewById(R.id.bind_device_model_tv);
                holder.stateTv = (TextView) convertView.findViewById(R.id.bind_device_state_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Device device = mDevices.get(position);
            // Without a model the row falls back to the mid as its name.
            String model = TextUtils.isEmpty(device.model) ? device.mid : device.model;
            // getDeviceMid is converted with String.valueOf and compared as text with the row's
            // mid, so only this device's row gets the extra label.
            if (String.valueOf(JiConfig.getDeviceMid()).equals(device.mid)) {
                model = model + " " + getString(R.string.screens_bind_this_device);
            }
            holder.modelTv.setText(model);
            // State 0 is a blocked device, as rg.ashx reports it for this one.
            if ("0".equals(device.state)) {
                holder.stateTv.setText(R.string.screens_bind_state_abnormal);
            } else {
                // Every other state, including an empty one, is shown as normal.
                holder.stateTv.setText(R.string.screens_bind_state_normal);
            }
            return convertView;
        }

        class ViewHolder {
            TextView modelTv;
            TextView stateTv;
        }
    }
}
