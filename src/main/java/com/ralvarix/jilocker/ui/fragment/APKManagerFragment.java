/*
 * Lists downloaded APK archives that the package manager can still parse, and lets the user tick
 * rows and delete the ticked files. onCreate builds the list before any view exists. It queries
 * download records, turns each into an expected file path, and keeps the paths that yield a label
 * and icon. onCreateView binds the views and attaches an adapter that reads the same shared list,
 * so row taps and the clean button change that list and then refresh the view.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.data.JiApkData;
import com.ralvarix.jilocker.provider.JiAppInfoData;
import com.ralvarix.jilocker.provider.JiTask;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class APKManagerFragment extends Fragment{
    private static final String TAG = APKManagerFragment.class.getSimpleName();

    @Bind(R.id.apk_manager_lv)
    ListView mListView;
    /**
     * Shared by the fragment and its adapter; it is filled once in onCreate and shrunk only by
     * onClickClean.
     */
    private List<JiApkData> mApkDataList;
    private MyAdapter mAdapter;
    
    /**
     * Flips the tapped row's check flag and redraws; the flag only marks the row for the next
     * clean and deletes nothing.
     */
    @OnItemClick(R.id.apk_manager_lv)
    void onClickItem(int position){
        if(mApkDataList.get(position).isCheck()){
            mApkDataList.get(position).setCheck(false);
        }else{
            mApkDataList.get(position).setCheck(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes each checked file and drops its row. After a removal, i is stepped back so the
     * element that slid into slot i is still examined: with rows A(checked), B(checked), C,
     * removing A at i=0 moves B to slot 0, and i-- makes the next pass look at slot 0 again.
     */
    @OnClick(R.id.apk_manager_ok)
    void onClickClean(){
        for(int i = 0; i < mApkDataList.size(); i++){
            if(mApkDataList.get(i).isCheck()){
                JiCommonUtils.deleteFile(mApkDataList.get(i).getFilePath());
                mApkDataList.remove(i);
                i--;
            }
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAndGetData();
    }

    private void initAndGetData() {
        List<String> listFile = new ArrayList<String>();
        mApkDataList = new ArrayList<JiApkData>();
        // Only download records matching the selection download_state=2 are fetched; a null result
        // is logged and leaves the list empty.
        ArrayList<JiAppInfoData> appInfoDatas = JiTask.getData(getActivity(), "download_state=2", null, null);
        if(appInfoDatas == null){
            JiLog.error(TAG, "app info is null");
        }else{
            for(int i = 0; i < appInfoDatas.size(); i++){
                // Each expected archive path is the APK directory, then the title, a dash, the ad
                // id and .apk, so a record titled Foo with ad id 17 gives <apk dir>/Foo-17.apk.
                StringBuffer buffer = new StringBuffer();
                buffer.append(JiCommonUtils.getApkPath()).append(File.separator)
                .append(appInfoDatas.get(i).getTitle()).append("-")
                .append(appInfoDatas.get(i).getAdId()).append(".apk");
                JiLog.error(TAG, buffer.toString());
                listFile.add(buffer.toString());
            }
        }
        for(int i = 0; i < listFile.size(); i++){
            try {
                PackageManager pm = getActivity().getPackageManager();
                // getPackageArchiveInfo returns null for a missing or unparsable file, so such
                // entries are silently skipped.
                PackageInfo info = pm.getPackageArchiveInfo(listFile.get(i),PackageManager.GET_ACTIVITIES);
                if(info != null) {
                    JiApkData data = new JiApkData();
                    ApplicationInfo appInfo = info.applicationInfo;
                    // Pointing both source dirs at the archive lets loadLabel and loadIcon read
                    // resources from the uninstalled file.
                    appInfo.sourceDir = listFile.get(i);
                    appInfo.publicSourceDir = listFile.get(i);
                    String appName = appInfo.loadLabel(pm).toString();
                    Drawable icon = appInfo.loadIcon(pm);
                    data.setTitle(appName);
                    data.setIcon(icon);
                    data.setFilePath(listFile.get(i));
                    mApkDataList.add(data);
                }
            } catch (Exception e) {
                // A failure on one path is logged and that path is skipped; the loop goes on with
                // the rest.
                JiLog.error(TAG,"package manager exception");
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apk_manager, container, false);
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    private void initView() {
        // When no archive could be parsed, no adapter is set, which leaves mAdapter null and the
        // list empty.
        if( mApkDataList != null && mApkDataList.size() > 0){
            mAdapter = new MyAdapter(getActivity());
            mListView.setAdapter(mAdapter);
        }
    }

    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
    
    /**
     * Reads the fragment's mApkDataList directly rather than a copy, so removals made in
     * onClickClean show up after notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter{
        private Context context;
        
        public MyAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return mApkDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mApkDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mApkDataList.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder ;
            // Rows are inflated once and their child views are cached in a ViewHolder tag; a
            // recycled row reuses its holder and is only rebound.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_apk_manager_item, null);
                viewHolder.imgIconIv = (ImageView) convertView.findViewById(R.id.apk_icon_iv);
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.apk_title);
                viewHolder.checkCb = (CheckBox) convertView.findViewById(R.id.apk_manager_cb);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleTv.setText(mApkDataList.get(position).getTitle());
            viewHolder.imgIconIv.setImageDrawable(mApkDataList.get(position).getIcon());
            // The check state is shown by swapping the checkbox's background image, not by its
            // checked property, so the row always reflects the data flag.
            if(mApkDataList.get(position).isCheck()){
                viewHolder.checkCb.setBackgroundResource(R.mipmap.check_box_checked);
            }else{
                viewHolder.checkCb.setBackgroundResource(R.mipmap.check_box_unchecked);
            }
            return convertView;
        }
        
        class ViewHolder{
            ImageView imgIconIv;
            TextView titleTv;
            CheckBox checkCb;
        }
        
    }
}
