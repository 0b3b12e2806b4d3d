/*
 * Fills a grid with image files from one folder, loading each one through Glide and showing
 * whether it is selected. Selection lives in the static collection
 * JiUploadPicActivity.mSelectedImage, keyed by the folder path joined with the file name, so it
 * survives rebinds and is shared with that activity. Tapping an image toggles its entry there, up
 * to five entries at once. The tap updates the row's tick icon and dark overlay directly, without
 * reloading the grid.
 */
package com.ralvarix.jilocker.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.activity.JiUploadPicActivity;

import java.io.File;
import java.util.List;

public class JiPicListAdapter extends BaseAdapter {
    private static final String TAG = JiPicListAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Holds file names relative to mDirPath, not full paths.
     */
    private List<String> mImgs;
    private String mDirPath;
    private LayoutInflater inflater;

    public JiPicListAdapter(Context mContext, List<String> mImgs, String mDirPath) {
        super();
        this.mContext = mContext;
        this.mImgs = mImgs;
        this.mDirPath = mDirPath;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mImgs.size();
    }

    @Override
    public Object getItem(int position) {
        return mImgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is derived from the file name's hash, so two equal names would share an id.
        return mImgs.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.pic_list_gridview_item, null);
            viewHolder.picImageIv = (ImageView) convertView.findViewById(R.id.piclist_item_image);
            viewHolder.picImageIb = (ImageButton) convertView.findViewById(R.id.piclist_item_select);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 重新加载后，将之前的设置重置
        String path = mDirPath + File.separator + mImgs.get(position);
        // Clears the recycled view's image before Glide loads, so the previous picture is not
        // shown while the new one loads.
        viewHolder.picImageIv.setImageResource(R.mipmap.pictures_no);
        Glide.with(mContext).load(path)
                .placeholder(R.mipmap.pictures_no)
                .into(viewHolder.picImageIv);

        // Resets the overlay and icon to the unselected look; the check below reapplies the
        // selected look only where needed.
        viewHolder.picImageIv.setColorFilter(null);
        viewHolder.picImageIb.setImageResource(R.mipmap.picture_unselected);
        // A new listener is set on each bind, so a click acts on the current position rather than
        // the one this view showed before.
        viewHolder.picImageIv.setOnClickListener(new MyListener(position, viewHolder));

        // 已选中的图片显示选中状态
        if (JiUploadPicActivity.mSelectedImage.contains(mDirPath + File.separator + mImgs.get(position))) {
            viewHolder.picImageIb.setImageResource(R.mipmap.pictures_selected);
            // #77000000 is translucent black in ARGB, which darkens selected pictures.
            viewHolder.picImageIv.setColorFilter(Color.parseColor("#77000000"));
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView picImageIv;
        ImageButton picImageIb;
    }

    /**
     * Keeps the position and holder from the bind that created it, and edits those views in place.
     */
    private class MyListener implements View.OnClickListener {
        private int position;
        private ViewHolder viewHolder;

        public MyListener(int pos, ViewHolder vh) {
            this.position = pos;
            this.viewHolder = vh;
        }

        @Override
        public void onClick(View v) {
            if (JiUploadPicActivity.mSelectedImage.contains(mDirPath + File.separator + mImgs.get(position))) {
                JiUploadPicActivity.mSelectedImage.remove(mDirPath + File.separator + mImgs.get(position));
                viewHolder.picImageIb.setImageResource(R.mipmap.picture_unselected);
                viewHolder.picImageIv.setColorFilter(null);
            } else if (JiUploadPicActivity.mSelectedImage.size() < 5) {
                JiUploadPicActivity.mSelectedImage.add(mDirPath + File.separator + mImgs.get(position));
                viewHolder.picImageIb.setImageResource(R.mipmap.pictures_selected);
                viewHolder.picImageIv.setColorFilter(Color.parseColor("#77000000"));
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.task_multi_max_pic1) + "5" + mContext.getString(R.string.task_multi_max_pic2), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
