/*
 * Binds a list of file models to grid cells that show a thumbnail, a duration label and badge for
 * video files, and a selection marker. Whether each cell is checked lives in mImage_bs, one
 * Boolean per position, and setDataChange must supply the list before cells are drawn because
 * getView reads a flag for every position. changeState flips one flag and repaints only the tapped
 * marker, getDeleteList gathers the checked files, and removeChoose clears all flags, redraws and
 * asks the media scanner to rescan the app's file folder.
 */
package com.welnorel.microcapture.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorel.camking.R;
import com.welnorel.microcapture.helpers.ImageLoader;
import com.welnorel.microcapture.impapi.AmbaApiInterface;
import com.welnorel.microcapture.models.FilesModels;
import com.welnorel.microcapture.utils.HDCamUtils;
import com.welnorel.microcapture.utils.Logi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FilesGridAdapter extends BaseAdapter {



    private Context mContext;

    AmbaApiInterface api;

    private LayoutInflater mInflater;
    List<FilesModels> files;
    /**
     * Index i holds whether files.get(i) is checked, so its size must match the list.
     */
    private Vector<Boolean> mImage_bs = new Vector<Boolean>();
    /**
     * Only ever true here, so changeState always toggles.
     */
    private boolean multiChoose = true;
    ArrayList<FilesModels> checkfiles;
    int mCount = 0;

    public FilesGridAdapter(Context ctx, List<FilesModels> files) {
        this.files = files;
        this.checkfiles = new ArrayList<FilesModels>();
        this.mContext = ctx;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public FilesModels getItem(int position) {
        // An empty list yields null, but a non-empty list with an out-of-range position still
        // throws.
        return files.size() > 0 ? files.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        String videoTime = "";
        String path = "";
        // With an empty list the path stays empty, and the whole binding block below is skipped.
        if (files.size() > 0) {
            videoTime = files.get(position).getmTime();
            path = files.get(position).getmPath();
        }

        // The holder caches child views so recycled cells skip the lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.files_grid_item, null);
            holder.image = (ImageView) view.findViewById(R.id.cam_image);
            holder.imageView1 = (ImageView) view.findViewById(R.id.imageView1);
            holder.time = (TextView) view.findViewById(R.id.time_text);
            holder.select = (ImageView) view.findViewById(R.id.cam_select);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (path.length() > 0) {
            Logi.e("tag","路径：==path=="+path);
            // A plain substring test: only the all-upper and all-lower extensions match, so
            // "clip.Mov" gets no video badge.
            if (path.contains(".MP4") || path.contains(".MOV") ||
                    path.contains(".mp4") || path.contains(".mov")) {
                holder.time.setText(videoTime);
                holder.time.setVisibility(View.VISIBLE);
                holder.imageView1.setVisibility(View.VISIBLE);

            } else {
                // INVISIBLE, not GONE, keeps the cell layout the same size for photos and videos.
                holder.imageView1.setVisibility(View.INVISIBLE);
                holder.time.setVisibility(View.INVISIBLE);
            }

            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
                    path, holder.image);

            // Vector.elementAt throws if setDataChange has not added a flag for this position.
            boolean flag = mImage_bs.elementAt(position);
            Logi.e("tag","flag===="+flag);

            holder.select
                    .setImageResource(flag ? R.drawable.pictures_selected
                            : R.drawable.picture_unselected);
            // The position tag lets a click handler hand the right index to changeState.
            holder.select.setTag(position);
            if (flag) {
                // Checked markers get a translucent dark tint; null removes the tint from a
                // recycled cell.
                holder.select.setColorFilter(Color.parseColor("#77000000"));
            } else {
                holder.select.setColorFilter(null);
            }
        }
        return view;
    }

    /**
     * Updates the passed view directly instead of calling notifyDataSetChanged, using the same
     * drawable and tint rules as getView so both stay in step.
     */
    public void changeState(final int position, ImageView v) {

        if (multiChoose) {
            mImage_bs.setElementAt(!mImage_bs.elementAt(position), position);
        }

        boolean flag = mImage_bs.elementAt(position);
        v.setImageResource(flag ? R.drawable.pictures_selected
                : R.drawable.picture_unselected);
        v.setTag(position);
        if (flag) {
            v.setColorFilter(Color.parseColor("#77000000"));
        } else {
            v.setColorFilter(null);
        }
    }

    public List<FilesModels> getDeleteList() {
        List<FilesModels> deleteList = new ArrayList<FilesModels>();
        // Flag i maps to files.get(i); with files A, B, C and flags false, true, true the result
        // is B, C.
        for (int i = 0; i < mImage_bs.size(); i++) {
            if (mImage_bs.get(i)) {
                deleteList.add(files.get(i));
            }
        }
        return deleteList;
    }


    /**
     * Clears checks but keeps the list.
     */
    public void removeChoose() {
        for (int i = 0; i < mImage_bs.size(); i++) {
            if (mImage_bs.get(i)) {
                mImage_bs.setElementAt(false, i);
            }
        }
        notifyDataSetChanged();
        // The broadcast names the whole folder from HDCamUtils.getFilePath().
        Uri contentUri = Uri.fromFile(new File(HDCamUtils
                .getFilePath()));
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }

    /**
     * Sets one unchecked flag per file, which keeps the flag index equal to the file index.
     */
    public void setDataChange(List<FilesModels> files) {
        this.files = files;
        mImage_bs.clear();
        for (int i = 0; i < files.size(); i++) {
            mImage_bs.add(false);
        }
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView image;
        ImageView imageView1;
        ImageView select;
        TextView time;
    }


    public List<FilesModels> getCheckList() {
        return this.checkfiles;
    }


    public List<FilesModels> getList() {
        return this.files;
    }
}
