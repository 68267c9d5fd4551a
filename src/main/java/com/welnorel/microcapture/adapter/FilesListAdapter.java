/*
 * Shows camera files as list rows, revealing them ten at a time through the Num counter, and gives
 * each row either a download button or a multi-select check depending on Constants.isMultiSelect.
 * Check state lives in mImage_bs, one Boolean per entry of mItems, which setListItems keeps
 * aligned. A download tap starts an UpdateApkThread that fetches Constants.CAMERA_ADDRESS plus the
 * file's remote path into the local folder. The model's download flag and Constants.isdownLoading
 * decide whether a new download may start. The success callback clears the flag, redraws the rows
 * and broadcasts a media scan for the new file.
 */
package com.welnorel.microcapture.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welnorel.camking.R;
import com.welnorel.microcapture.helpers.AppContext;
import com.welnorel.microcapture.impapi.AmbaApiInterface;
import com.welnorel.microcapture.models.FilesModels;
import com.welnorel.microcapture.utils.Constants;
import com.welnorel.microcapture.utils.HDCamUtils;
import com.welnorel.microcapture.utils.UpdateApkThread;
import com.welnorel.microcapture.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FilesListAdapter extends BaseAdapter {

    private Context mContext = null;
    View curView;
    private List<FilesModels> mItems = new ArrayList<FilesModels>();
    private ProgressDialog mDialog;
    private Vector<Boolean> mImage_bs = new Vector<Boolean>();
    private boolean multiChoose = true;
    public static final int DOWNLOAD_OK = 2008;

    /**
     * Number of rows currently revealed; getCount and addCount clamp it to the list size.
     */
    int Num = 10;
    /**
     * Incremented each time a download is started.
     */
    int i = 1;

    private LayoutInflater mInflater = null;

    /**
     * The API handle, check list and loading dialog are all set up here, so a context is needed
     * before any other call.
     */
    public FilesListAdapter(Context context) {
        this.api =AppContext.getApiVersion(context);
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkfiles = new ArrayList<FilesModels>();
        mDialogProgressDialog();
    }

    public void addItem(FilesModels it) {
        mItems.add(it);
    }

    /**
     * Builds a spinner-style dialog with the loading string.
     */
    public void mDialogProgressDialog() {
        mDialog = new ProgressDialog(mContext);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage(mContext.getString(R.string.loading));

    }

    /**
     * Adds one unchecked flag per item so that mImage_bs.elementAt(position) lines up with mItems.
     * A new list starts with no item checked; the same list, grown by a page, keeps its checks.
     */
    public void setListItems(List<FilesModels> lit) {
        // A reference comparison: only a different list object resets the checks.
        if (lit != mItems) {
            mImage_bs.clear();
        }
        mItems = lit;
        for (int i = 0; i < lit.size(); i++) {
            mImage_bs.add(false);
        }
    }

    public int getCount() {
        // With 25 items and Num 10, ten rows show; with 7 items Num drops to 7. After an empty
        // list Num becomes 0, and since 0 also triggers the reset, a later 40-item list shows all
        // 40 rows at once.
        if (Num >= mItems.size() || Num == 0) {
            Num = mItems.size();
        }
        return mItems == null || mItems.size() == 0 ? 0 : Num;
    }

    /**
     * Reveals ten more rows, capped at the list size: with 25 items Num goes 10, 20, 25.
     */
    public int addCount() {
        Num += 10;
        if(Num > mItems.size()){
            Num = mItems.size();
        }
        notifyDataSetChanged();
        return Num;
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    public long getItemId(int position) {
        return position;
    }

    private boolean enabledNow = true;

    /**
     * One switch enables or disables every row at once through areAllItemsEnabled and isEnabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabledNow = enabled;
    }

    public boolean areAllItemsEnabled() {
        return enabledNow;
    }

    public boolean isEnabled(int position) {
        return enabledNow;
    }

    /**
     * Strips spaces, colons and hyphens, so "10:30 - 5" becomes "10305".
     */
    public String formatTime(String s) {
        return s.replaceAll(" ", "").replaceAll(":", "").replaceAll("-", "");
    }

    AmbaApiInterface api;
    ArrayList<FilesModels> checkfiles;

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        FilesModels item = mItems.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.imagin, null);

            holder.file = (TextView) convertView.findViewById(R.id.file_name);
            holder.size = (TextView) convertView.findViewById(R.id.file_size);
            holder.time = (TextView) convertView.findViewById(R.id.file_time);
            holder.button = (ImageButton) convertView
                    .findViewById(R.id.imageButton1);
            holder.multi_select = (ImageButton) convertView
                    .findViewById(R.id.multi_select_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The local copy's expected path is the download folder plus the file name, used below to
        // test whether it was already fetched.
        StringBuilder sb = new StringBuilder();
        String mText = item.getmText();
        sb = sb.append(HDCamUtils.getFilePath()).append(File.separator)
                .append(mText);
        String path = sb.toString();

        String mSize = item.getmSize();
        File fpath = new File(path);

        // A fresh listener per bind captures this row's position, since recycled views would
        // otherwise keep an old one.
        holder.button.setOnClickListener(new lvButtonListener(position));

        // Every "A" is removed from the shown name only; the model keeps the full name.
        holder.file.setText(item.getmText().replace("A", ""));
        holder.size.setText(mSize);
        holder.time.setText(item.getmTime());
        if (Constants.isMultiSelect) {
            holder.button.setVisibility(View.GONE);
            holder.multi_select.setVisibility(View.VISIBLE);
        } else {
            holder.multi_select.setVisibility(View.GONE);
            holder.button.setVisibility(View.VISIBLE);
        }
        // An existing local file gets the disabled-looking icon; otherwise the button is made
        // clickable with the enabled icon.
        if (fpath.exists()) {
            holder.button.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.down_bnt_disenable));
        } else {
            holder.button.setClickable(true);
            holder.button.setImageResource(R.drawable.down_bnt_enable);

            holder.button.isSelected();
        }
        // Runs after the existence test, so a row marked as downloading shows the enabled icon
        // even if a partial file exists.
        if (mItems.get(position).isDownload()) {
            holder.button.setImageResource(R.drawable.down_bnt_enable);
        }

        // Requires setListItems to have added a flag for this position.
        if (mImage_bs.elementAt(position)) {
            holder.multi_select.setBackgroundResource(R.drawable.icon_choice);
        } else {
            holder.multi_select.setBackgroundResource(R.drawable.icon_choice_off);
        }

        holder.multi_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                changeState(position);
            }
        });
        return convertView;

    }

    public void removeChoose() {
        for (int i = 0; i < mImage_bs.size(); i++) {
            if (mImage_bs.get(i)) {
                mImage_bs.setElementAt(false, i);
            }
        }
        notifyDataSetChanged();

    }

    public List<FilesModels> getDeleteList() {
        List<FilesModels> deleteList = new ArrayList<FilesModels>();
        for (int i = 0; i < mImage_bs.size(); i++) {
            if (mImage_bs.get(i)) {
                deleteList.add(mItems.get(i));
            }
        }
        return deleteList;
    }

    /**
     * Redraws every row rather than one view, so the check icon is refreshed in getView.
     */
    public void changeState(final int position) {

        if (multiChoose) {
            mImage_bs.setElementAt(!mImage_bs.elementAt(position), position);

        }
        notifyDataSetChanged();
    }

    public void refreshView() {
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView file;// 文件名
        TextView size;
        TextView time;
        ImageButton button;
        ImageButton multi_select;
    }

    /**
     * Called by UpdateApkThread with the row position and model once the download finishes.
     */
    public interface onDownloadLisener {
        void downLoadSuccess(int pos, FilesModels file);
    }

    class lvButtonListener implements View.OnClickListener {

        String pathget;
        private int position;

        lvButtonListener(int pos) {
            position = pos;
        }

        public boolean getIsdowload(int pos) {
            return false;
        }

        private void refreshDownloadButton() {
            ImageButton img = (ImageButton) curView.findViewById(R.id.imageButton1);
            img.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.down_bnt_disenable));
        }

        @Override
        public void onClick(final View v) {
            // Keeps the tapped view on the adapter, shared by all listeners, so the last click
            // wins.
            curView = v;
            final FilesModels file = mItems.get(position);
            File localFile = new File(HDCamUtils.getFilePath() + "/"
                    + file.getmText());
            if (localFile.exists()) {
                Toast.makeText(mContext, R.string.haveDownLoaded,
                        Toast.LENGTH_SHORT).show();
            } else {
                // A value of 1 in Constants.isdownLoading blocks any new start; the success
                // callback sets it to 2.
                if (!(file.isDownload()) && Constants.isdownLoading != 1) {// 没下载，也没正在下载

                    // Set before the thread starts so a second tap on the same row falls to the
                    // "already downloading" toast.
                    file.setDownload(true);
                    String filename = file.getmText();
                    pathget = file.getmPath();
                    Utils.getShared(mContext, "download_quality");

                    // Source is the camera address plus the remote path; the target is the local
                    // folder and the file's own name.
                    new UpdateApkThread(Constants.CAMERA_ADDRESS + pathget,
                            (HDCamUtils.getFilePath() + "/"), filename,
                            mContext,file,position,new onDownloadLisener() {

                        @Override
                        public void downLoadSuccess(int pos,FilesModels file) {
                            // Clearing the flag lets getView pick its icon from the file's
                            // existence again, and the scan makes the new file visible to media
                            // apps.
                            file.setDownload(false);
                            Constants.isdownLoading = 2;
                            refreshView();
                            scanFile(mContext, HDCamUtils.getFilePath()+ "/"+ file.getmText());
                        }
                    });
                    i++;
                } else {
                    Toast.makeText(mContext, R.string.isDownLoad,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Requests a media scan of one file rather than a whole folder.
     */
    public void scanFile(Context con, String Path) {
        Intent scanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(Path)));
        con.sendBroadcast(scanIntent);
    }
}
