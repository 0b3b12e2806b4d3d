/*
 * Lists the files of the folder named by JiCommonUtils.getApkPath and acts on a tapped one.
 * loadFiles runs on every onResume: it sorts the files by modification time, reads each with
 * PackageManager.getPackageArchiveInfo and fills mFiles, which the adapter and the click listener
 * share by position. onClickFile and getView both derive a file's state from packageName and
 * isAppInstalled, so the row text and the tap action agree. Page start and end are reported to
 * MobclickAgent in onResume and onPause.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The downloads: every file in the APK folder, newest first. A file that parses as a package is
 * complete and a tap installs it, or opens the app once installed; any other file is still being
 * downloaded or broke off.
 */
public class DownManagerFragment extends Fragment {
    private static final String TAG = DownManagerFragment.class.getSimpleName();

    private Context mContext;
    private ListView mListView;
    private TextView mEmptyTv;
    /**
     * Rebuilt in place by loadFiles; the adapter and the click listener read it by position.
     */
    private List<DownloadFile> mFiles = new ArrayList<DownloadFile>();
    private MyAdapter mAdapter;

    /**
     * title starts as the file name and becomes the app label once the archive parses; size is in
     * bytes.
     */
    private static class DownloadFile {
        String path;
        String title;
        Drawable icon;
        long size;
        // Null while the file is not a complete package.
        String packageName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity, taken before any view exists and used for the package manager,
        // inflating and toasts.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_down_manager, container, false);
        mListView = (ListView) view.findViewById(R.id.down_manager_lv);
        mEmptyTv = (TextView) view.findViewById(R.id.down_manager_empty_tv);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mFiles directly; the list has no header rows.
                onClickFile(mFiles.get(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Reread on every return: a download may have finished or an app been installed meanwhile.
        loadFiles();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void loadFiles() {
        mFiles.clear();
        // listFiles returns null for a missing or unreadable folder; the list then only clears and
        // the empty text shows.
        File[] files = new File(JiCommonUtils.getApkPath()).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // b before a gives newest first: a file modified at 2000 ms sorts ahead of one
                    // at 1000 ms.
                    return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
                }
            });
            PackageManager pm = mContext.getPackageManager();
            for (File file : files) {
                // Folders in the APK folder are skipped.
                if (!file.isFile()) {
                    continue;
                }
                DownloadFile data = new DownloadFile();
                data.path = file.getAbsolutePath();
                data.title = JiCommonUtils.extractFileName(data.path, true);
                data.size = file.length();
                try {
                    // Each file is parsed on the main thread at every resume; a partial or
                    // non-package file returns null and stays unfinished.
                    PackageInfo info = pm.getPackageArchiveInfo(data.path, PackageManager.GET_ACTIVITIES);
                    if (info != null) {
                        // Without the paths an archive that is not installed has no label or icon.
                        ApplicationInfo appInfo = info.applicationInfo;
                        appInfo.sourceDir = data.path;
                        appInfo.publicSourceDir = data.path;
                        data.title = appInfo.loadLabel(pm).toString();
                        data.icon = appInfo.loadIcon(pm);
                        data.packageName = info.packageName;
                    }
                } catch (Exception e) {
                    JiLog.error(TAG, "package manager exception");
                }
                // Every plain file is listed, parsed or not.
                mFiles.add(data);
            }
        }
        mAdapter.notifyDataSetChanged();
        // The empty text shows only when no file was listed.
        mEmptyTv.setVisibility(mFiles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onClickFile(DownloadFile data) {
        if (data.packageName == null) {
            Toast.makeText(mContext, R.string.screens_download_unfinished, Toast.LENGTH_SHORT).show();
        } else if (JiCommonUtils.isAppInstalled(mContext, data.packageName)) {
            JiCommonUtils.launcherApp(mContext, data.packageName);
        } else {
            try {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // The installer starts as a new task.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A file: Uri with the package archive MIME type; if startActivity throws, a toast
                // reports the failure.
                install.setDataAndType(Uri.fromFile(new File(data.path)), "application/vnd.android.package-archive");
                startActivity(install);
            } catch (Exception e) {
                Toast.makeText(mContext, R.string.app_info_install_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id does not follow a file across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_down_manager_item, parent, false);
                holder = new ViewHolder();
                holder.iconIv = (ImageView) convertView.findViewById(R.id.down_icon_iv);
                holder.titleTv = (TextView) convertView.findViewById(R.id.down_title_tv);
                holder.stateTv = (TextView) convertView.findViewById(R.id.down_state_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DownloadFile data = mFiles.get(position);
            holder.titleTv.setText(data.title);
            if (data.icon != null) {
                holder.iconIv.setImageDrawable(data.icon);
            } else {
                // Files that did not parse, or have no icon, get the default icon.
                holder.iconIv.setImageResource(R.mipmap.default_app_icon);
            }
            int state;
            if (data.packageName == null) {
                state = R.string.screens_download_unfinished;
            } else if (JiCommonUtils.isAppInstalled(mContext, data.packageName)) {
                state = R.string.screens_download_installed;
            } else {
                state = R.string.screens_download_finished;
            }
            // The platform formats the size in units such as KB or MB, followed by two spaces and
            // the state text.
            holder.stateTv.setText(Formatter.formatFileSize(mContext, data.size) + "  " + getString(state));
            return convertView;
        }

        class ViewHolder {
            ImageView iconIv;
            TextView titleTv;
            TextView stateTv;
        }
    }
}
