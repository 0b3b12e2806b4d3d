/*
 * Wraps a list of folders in a focusable PopupWindow. showAsDropDown copies the non-null folders
 * of the caller's list into mShown and refreshes DirAdapter before showing. The adapter and the
 * row click both read only mShown, so rows and click positions match while the popup is open. A
 * row click passes the chosen folder to the listener; the click itself does not close the popup.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.data.JiImageFloder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Folder chooser of the gallery screens. The content view (R.layout.picselect_popwindow) holds
 * the list R.id.picselect_dir_lv; each row shows a folder's first picture, name and count.
 * The folder list may still be filled by the scan thread after the popup is made, so the rows
 * are copied from it each time the popup opens.
 */
public class JiImageDirPopWindow extends PopupWindow {

    public interface OnImageDirSelectedListener {
        void selected(JiImageFloder floder);
    }

    /**
     * The caller's list, kept by reference and read only when the popup opens.
     */
    private final List<JiImageFloder> mSource;
    private final ArrayList<JiImageFloder> mShown = new ArrayList<JiImageFloder>();
    private final DirAdapter mAdapter;
    private OnImageDirSelectedListener mListener;

    public JiImageDirPopWindow(int width, int height, List<JiImageFloder> datas, View contentView) {
        // The last argument makes the popup focusable.
        super(contentView, width, height, true);
        mSource = datas;
        // A background lets a touch outside or the back key close the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);

        Context context = contentView.getContext();
        ListView listView = (ListView) contentView.findViewById(R.id.picselect_dir_lv);
        mAdapter = new DirAdapter(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // position indexes mShown, the same list the adapter draws from.
                    mListener.selected(mShown.get(position));
                }
            }
        });
    }

    public void setOnImageDirSelectedListener(OnImageDirSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        mShown.clear();
        if (mSource != null) {
            // toArray copies without failing while the scan thread appends.
            for (Object floder : mSource.toArray()) {
                if (floder != null) {
                    mShown.add((JiImageFloder) floder);
                }
            }
        }
        // The rows are redrawn from the new copy before the popup appears.
        mAdapter.notifyDataSetChanged();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    private class DirAdapter extends BaseAdapter {
        private final Context mContext;

        DirAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mShown.size();
        }

        @Override
        public Object getItem(int position) {
            return mShown.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position; folders have no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.picselect_dir_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.picselect_dir_item_iv);
                holder.name = (TextView) convertView.findViewById(R.id.picselect_dir_item_name_tv);
                holder.count = (TextView) convertView.findViewById(R.id.picselect_dir_item_count_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JiImageFloder floder = mShown.get(position);
            holder.name.setText(floder.getName());
            // The folder's count fills the format argument of the count string.
            holder.count.setText(mContext.getString(R.string.views_dir_pic_count, floder.getCount()));
            // Glide loads the first picture from disk, cropped to fill the row's image. A folder
            // without one clears the image, so a reused row does not keep another folder's
            // picture.
            if (!TextUtils.isEmpty(floder.getFirstImagePath())) {
                Glide.with(mContext).load(new File(floder.getFirstImagePath())).centerCrop().into(holder.image);
            } else {
                holder.image.setImageDrawable(null);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView count;
    }
}
