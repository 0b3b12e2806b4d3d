/*
 * Walks the user through province, city and area, read from an address database file and shown one
 * level at a time in a single list view. Each tap loads the next level by the chosen item's sort
 * value, swaps in a new adapter and listener, and records the name in a result Intent under
 * province, city and zoom. Choosing an area, pressing back, tapping the title back button or
 * reaching an empty level returns that Intent with result code 1.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.data.JiCityData;
import com.ralvarix.jilocker.data.JiProvinceData;
import com.ralvarix.jilocker.utils.JiChinaAddrDBUtil;

import java.io.File;
import java.util.List;

/**
 * Description: 地址输入页面
 */
public class JiSetZoomActivity extends JiBaseActivity {
    private static final String TAG = JiSetZoomActivity.class.getSimpleName();
    /**
     * The database file that all three levels are read from.
     */
    private static final String DB_FILE_PATH = JiConsts.CHINA_ADDR_DB_DIR + "china_address.db3";
    private Context mContext;

    private List<JiProvinceData> mProvinceLists;
    private List<JiCityData> mCityLists;
    /**
     * Area names for the chosen city; unlike the other two levels these are plain strings.
     */
    private List<String> mZoomLists;

    private MyPAdapter mAdapter;
    /**
     * Result Intent filled in step by step; it is created in init, so it exists before any tap.
     */
    private Intent mData;

    @Bind(R.id.title_title_tv)
    TextView mTitle;
    @Bind(R.id.set_zoom_lv)
    ListView mListView;

    @OnClick(R.id.title_back_ib)
    void onClickBack() {
        finishActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_zoom);
        mContext = JiSetZoomActivity.this;
        ButterKnife.bind(this);
        init();
        getDBData();
    }

    private void init() {
        mData = new Intent();
        mTitle.setText(R.string.address_activity_title);
    }

    /**
     * Loads the provinces and shows them; an empty province list ends the screen through
     * finishActivity.
     */
    private void getDBData() {
        mProvinceLists = JiChinaAddrDBUtil.getProvince(new File(DB_FILE_PATH));
        if (mProvinceLists.size() == 0) {
            finishActivity();
        }
        mAdapter = new MyPAdapter();
        mListView.setAdapter(mAdapter);

        // Starts province as an empty string so the result carries that key even when the user
        // leaves before choosing.
        mData.putExtra("province", "");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mData.putExtra("province", mProvinceLists.get(position).getProName());
                getCity(position);
            }
        });
    }

    /**
     * Looks up the cities whose parent is the chosen province's sort value parsed as an int, e.g.
     * sort "11" queries pid 11; a non-numeric sort throws NumberFormatException. The new adapter
     * and listener replace the province ones, so the next tap selects a city.
     */
    private void getCity(int position) {
        String pId = mProvinceLists.get(position).getProSort();
        mCityLists = JiChinaAddrDBUtil.getCityByPid(Integer.parseInt(pId), new File(DB_FILE_PATH));
        if (mCityLists.size() == 0) {
            finishActivity();
        }
        MyCAdapter myCAdapter = new MyCAdapter();
        mListView.setAdapter(myCAdapter);
        myCAdapter.notifyDataSetChanged();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mData.putExtra("city", mCityLists.get(position).getCityName());
                getZoom(position);
            }
        });
    }

    /**
     * Same step one level down: the chosen city's sort value selects its areas. A tap here stores
     * the area name and ends the screen.
     */
    private void getZoom(int position) {
        String zId = mCityLists.get(position).getCitySort();
        mZoomLists = JiChinaAddrDBUtil.getAreaByPid(Integer.parseInt(zId), new File(DB_FILE_PATH));
        if (mZoomLists.size() == 0) {
            finishActivity();
        }
        MyZAdapter myZAdapter = new MyZAdapter();
        mListView.setAdapter(myZAdapter);
        myZAdapter.notifyDataSetChanged();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mData.putExtra("zoom", mZoomLists.get(position));
                finishActivity();
            }
        });
    }

    /**
     * Returns mData with code 1 when it exists, then closes the screen.
     */
    private void finishActivity () {
        if (mData != null) {
            this.setResult(1, mData);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mData != null) {
            this.setResult(1, mData);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each of the three adapters builds a fresh padded white TextView per row without reusing
     * convertView; they differ only in which list they read.
     */
    private class MyZAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mZoomLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mZoomLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mZoomLists.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(mContext);
            tv.setPadding(30, 34, 30, 34);
            tv.setTextSize(16.0f);
            tv.setBackgroundColor(mContext.getResources().getColor(R.color.global_white_color));
            tv.setText(mZoomLists.get(position));
            return tv;
        }
    }

    private class MyCAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCityLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mCityLists.get(position).getCityName();
        }

        @Override
        public long getItemId(int position) {
            return mCityLists.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(mContext);
            tv.setPadding(30, 34, 30, 34);
            tv.setTextSize(16.0f);
            tv.setBackgroundColor(mContext.getResources().getColor(R.color.global_white_color));
            tv.setText(mCityLists.get(position).getCityName());
            return tv;
        }
    }

    /**
     * Province adapter, shown first; getItem returns the province name rather than the data
     * object.
     */
    private class MyPAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mProvinceLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mProvinceLists.get(position).getProName();
        }

        @Override
        public long getItemId(int position) {
            return mProvinceLists.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(mContext);
            tv.setPadding(30, 34, 30, 34);
            tv.setTextSize(16.0f);
            tv.setBackgroundColor(mContext.getResources().getColor(R.color.global_white_color));
            tv.setText(mProvinceLists.get(position).getProName());
            return tv;
        }
    }
}
