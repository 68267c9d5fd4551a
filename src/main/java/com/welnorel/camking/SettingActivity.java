/*
 * Lets the user view and change camera settings held on a connected device, and run format,
 * cache-clearing, Wi-Fi password and reset actions. On create it loads a language-specific
 * preference layout, wires five list preferences to onPreferenceChange, shows a progress dialog
 * and asks the API to change mode. The replies chain through messageHandler: CHANGE_MODE triggers
 * getConfig, and GET_CONFIG_OK fills each list from AppContext.cmdModelList and closes the dialog.
 * Every API call here is given messageHandler, which matches the constants declared here or in
 * MainActivity. A chosen setting is not stored by the preference itself; it is sent to the device,
 * and the lists follow the reloaded config.
 */
package com.welnorel.camking;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnorel.microcapture.helpers.AppContext;
import com.welnorel.microcapture.helpers.DataCacheManager;
import com.welnorel.microcapture.impapi.AmbaApiInterface;
import com.welnorel.microcapture.models.CmdModel;
import com.welnorel.microcapture.models.ConfigModels;
import com.welnorel.microcapture.models.PrencesMode;
import com.welnorel.microcapture.utils.Constants;
import com.welnorel.microcapture.utils.FileUtil;
import com.welnorel.microcapture.utils.HDCamUtils;
import com.welnorel.microcapture.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    /**
     * These are Message.what codes for results of API calls, matched in messageHandler's switch.
     */
    public static final int GET_OPTIONS_OK = 300;
    public static final int GET_OPTIONS_NO = 600;
    public static final int MODIFYSUCCESS = 400;
    public static final int MODIFYFAILURE = 500;
    public static final int FORMATTING_FALSE = 600;
    public static final int FORMATTING_TRUE = 700;
    public static final int UPDATE_WIFI_CORRECT = 800;
    public static final int UPDATE_WIFI_ERROR = 900;
    public static final int RESET_CORRECT = 1000;
    public static final int CLEARSUSS = 1111;
    public static final int RESET_FAILURE = 1100;
    private static final int TASK_LOOP_COMPLETE = 100;
    /**
     * These are the preference keys, in the same order as listPreferences. onCreate pairs index i
     * of both arrays, so the two must keep the same length and order.
     */
    String[] settingName = new String[]{
            "_MOVIE_SIZE", "_PHOTO_SIZE",
            "_DATE_TIME", "_VIDEO_EV_", "_MOVIE_AUDIO"};
    ListPreference _MOVIE_SIZE, _PHOTO_SIZE, _DATE_TIME, _VIDEO_EV, _MOVIE_AUDIO;
    /**
     * onCreate fills this array slot by slot with the preferences found for the settingName keys.
     */
    ListPreference[] listPreferences = new ListPreference[]{_MOVIE_SIZE, _PHOTO_SIZE, _DATE_TIME, _VIDEO_EV, _MOVIE_AUDIO};
    List<PrencesMode> list = null;
    HashMap<String, PrencesMode> HashPrencesMode;
    PrencesMode prencesMode;
    AmbaApiInterface api;
    ViewHolder holder;
    Dialog dialogsetting;
    ConfigModels models;
    /**
     * Holds the same preferences as listPreferences, in the same order. The change listener setup
     * and the GET_CONFIG_OK refresh both walk this list.
     */
    List<ListPreference> ListP;
    /**
     * One builder is reused by the format, clear-cache and reset entries. Each click sets a new
     * title, message and buttons on it before showing it.
     */
    AlertDialog.Builder dialog = null;
    ViewGroup customView;
    TextView tv_dialogtitle;
    private AlertDialog myDialog;
    /**
     * The password dialog's content is inflated once and reused on later openings; its tag holds
     * the ViewHolder.
     */
    private View v;
    /**
     * Shown while waiting on the device. onPreferenceChange replaces it with a new one, and it is
     * dismissed on GET_CONFIG_OK or MODIFYFAILURE.
     */
    private ProgressDialog pDialog;
    /**
     * Screen width in pixels, used to size the password dialog.
     */
    private int screenWidth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        dialog = new AlertDialog.Builder(SettingActivity.this);
        // Picks the English or Japanese layout by the default locale's language code; any other
        // language gets the default layout.
        boolean English = Locale.getDefault().getLanguage().equals("en");
        if (English) {
            addPreferencesFromResource(R.xml.nov_perference_novatek_en);

        } else if (Locale.getDefault().getLanguage().equals("ja")) {
            addPreferencesFromResource(R.xml.nov_perference_novatek_ja);
        } else {
            addPreferencesFromResource(R.xml.nov_perference_novatek);
        }
        PreferenceManager manager = this.getPreferenceManager();
        ListP = new ArrayList<ListPreference>();
        // Looks up each list preference by its key. findPreference returns null for a key missing
        // from the loaded layout, and the listener loop below would then throw a
        // NullPointerException.
        for (int i = 0; i < listPreferences.length; i++) {
            listPreferences[i] = (ListPreference) manager.findPreference(settingName[i]);
            ListP.add(listPreferences[i]);
        }
        for (int i = 0; i < ListP.size(); i++) {
            ListP.get(i).setOnPreferenceChangeListener(this);
        }
        // Shown before the first config request; it stays up until GET_CONFIG_OK has filled the
        // lists.
        pDialog = HDCamUtils.showProgressDialog(SettingActivity.this);
        api = AppContext.getApiVersion(SettingActivity.this);
        /*格式化*/
        Preference formatting = manager.findPreference("formatting");
        formatting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A fresh title view is inflated on each click because the previous one is emptied
                // by removeAllViews when its dialog's button is pressed.
                customView = (ViewGroup) LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_title, null);
                tv_dialogtitle = (TextView) customView.findViewById(R.id.tx_dialogtitle);
                tv_dialogtitle.setText(R.string.str_format_sd);
                dialog.setCustomTitle(customView).setMessage(R.string.foramt_prompt)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                customView.removeAllViews();
                                dialog.dismiss();
                                // formatSD reports back through messageHandler. FORMATTING_TRUE
                                // there reloads the config and shows a toast.
                                api.formatSD(messageHandler);
                            }
                        })

                        .setNegativeButton(R.string.out, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                customView.removeAllViews();
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();

                return true;
            }
        });

        /*清除缓存*/
        Preference wipe_cache = manager.findPreference("the_cache");
        // Uses the same confirmation pattern as formatting, but the deletion work runs off the UI
        // thread.
        wipe_cache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                customView = (ViewGroup) LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_title, null);
                tv_dialogtitle = (TextView) customView.findViewById(R.id.tx_dialogtitle);
                tv_dialogtitle.setText(R.string.wipe_cache);
                dialog.setCustomTitle(customView).setMessage(R.string.Clear_cache)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                customView.removeAllViews();
                                dialog.dismiss();
                                // The Thread object is handed to the shared executor as a Runnable
                                // and is never started on its own. It clears the app's files
                                // folder, its cache folder and the cache_download folder, then
                                // posts CLEARSUSS so the toast appears on the handler's thread.
                                Thread mThread = new Thread() {
                                    @Override
                                    public void run() {
                                        File filesDir = getFilesDir();
                                        File cacheDir = getCacheDir();
                                        File imageCache = new File(FileUtil.getInternalCachePath(SettingActivity.this, "cache_download"));
                                        DataCacheManager.clearCacheFolder(filesDir);
                                        DataCacheManager.clearCacheFolder(cacheDir);
                                        DataCacheManager.clearCacheFolder(imageCache);
                                        messageHandler.sendEmptyMessage(CLEARSUSS);
                                    }
                                };
                                AppContext.mExcutors.execute(mThread);
                            }
                        })

                        .setNegativeButton(R.string.out, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                customView.removeAllViews();
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
                return true;
            }
        });


        /*WIfi_update*/
        Preference pref1 = manager.findPreference("wifi_update");
        pref1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showMyDialog();
                return true;
            }
        });
        /*RESET*/
        Preference reset = manager.findPreference("reset");
        reset.setOnPreferenceClickListener(new ResetPreferenceClickListener());

        // Starts the load chain: the CHANGE_MODE reply leads to getConfig, and the GET_CONFIG_OK
        // reply fills the lists.
        api.changeMode(messageHandler, "1");
    }

    /**
     * 设置WiFi密码的Dialog
     */
    private void showMyDialog() {
        // On reuse, the cached view is still attached to the previous dialog's container. Clearing
        // that parent lets setView attach the view to the new dialog, since a view can have only
        // one parent.
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
            holder.input = (EditText) v.findViewById(R.id.edit_dialog_input);
            holder.input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            holder.ok = (Button) v.findViewById(R.id.edit_dialog_username_ok);
            holder.cancel = (Button) v.findViewById(R.id.edit_dialog_username_can);
            v.setTag(holder);
        } else {
            holder = (SettingActivity.ViewHolder) v.getTag();
            ((ViewGroup) v.getParent()).removeAllViews();
        }
        /* OK is enabled only for passwords of 8 to 11 characters */
        holder.input.addTextChangedListener(new TextWatcher() {
            // Rechecks the length after every edit. With 9 characters OK turns black and sends
            // that password; with 7 or 12 it turns gray and stops taking clicks.
            public void afterTextChanged(Editable s) {
                String pwd = holder.input.getText().toString();
                if (pwd.length() >= 8 && pwd.length() <= 11) {
                    holder.ok.setTextColor(Color.BLACK);
                    holder.ok.setClickable(true);
                    holder.ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Sends the text as it was when the last edit ran. The handler shows a
                            // toast for UPDATE_WIFI_CORRECT or UPDATE_WIFI_ERROR.
                            api.update(messageHandler, pwd);
                            myDialog.dismiss();
                        }
                    });
                } else {
                    holder.ok.setTextColor(Color.GRAY);
                    holder.ok.setClickable(false);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        holder.cancel.setTextColor(Color.BLACK);
        holder.cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        // Clearing the field on each opening fires the watcher with empty text, so OK starts gray
        // and unclickable.
        holder.input.setText("");
        holder.input.setSelection(0);
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this, R.style.customDialog);
        builder.setView(v);
        myDialog = builder.create();
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
        WindowManager.LayoutParams params =
                myDialog.getWindow().getAttributes();
        // Makes the dialog 90% of the screen width, for example 972 px on a 1080 px screen.
        params.width = (int) (screenWidth * 0.9f);
        myDialog.getWindow().setAttributes(params);
    }

    /**
     * Created during activity construction on the UI thread with the default constructor, so it
     * binds to the main looper. Every result, including CLEARSUSS from the cache task, is
     * therefore handled on the UI thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The mode switch is done; the GET_CONFIG_OK case below then fills the lists.
                case MainActivity.CHANGE_MODE:
                    api.getConfig(messageHandler);
                    break;
                case MODIFYSUCCESS:
                    Toast.makeText(SettingActivity.this, getString(R.string.modify_success), Toast.LENGTH_LONG).show();
                    // Reloads the config so the list shows the value the device now holds, since
                    // onPreferenceChange did not store it.
                    api.getConfig(messageHandler);
                    break;
                // The camera refused the change, or did not answer: the lists stay as they were.
                case MODIFYFAILURE:
                    // Only the progress dialog is closed here; no config reload follows.
                    pDialog.dismiss();
                    Toast.makeText(SettingActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
                    break;
                case MainActivity.GET_CONFIG_OK:

                    // For each list, finds the models in AppContext.cmdModelList with the same
                    // name. Each model's status is used as an index into the string array resource
                    // given by getArraysR.
                    for (int i = 0; i < ListP.size(); i++) {
                        String key = ListP.get(i).getKey();
                        for (int j = 0; j < AppContext.cmdModelList.size(); j++) {
                            CmdModel cmdModel = AppContext.cmdModelList.get(j);
                            String prekey = cmdModel.getName();
                            if (prekey != null && prekey.equals(key)) {
                                int arraysR = cmdModel.getArraysR();
                                String[] arr = getResources().getStringArray(arraysR);
                                int status = cmdModel.getStatus();
                                // A movie size status below 4 is answered by sending 4 with
                                // command 2002. The inner loop then stops, so this list is left
                                // untouched until a later reload.
                                if (prekey.equals("_MOVIE_SIZE") && status < 4) {
                                    api.sendConfigWithPrarm("2002", "4", messageHandler);
                                    break;
                                } else if (prekey.equals("_MOVIE_SIZE")) {
                                    // Movie size statuses are offset by 4, so status 6 becomes
                                    // index 2 in the array. onPreferenceChange adds the 4 back
                                    // before sending.
                                    status = status - 4;
                                    if (status < arr.length) {
                                        Constants.videoValue = arr[status];
                                        Constants.newsettingvalue = arr[status];
                                    }
                                } else if (prekey.equals("_PHOTO_SIZE") && status < arr.length) {
                                    Constants.photoValue = arr[status];
                                } else {
                                    status = cmdModel.getStatus();
                                }
                                String DefaultValue = "";
                                int size = arr.length;
                                // An out-of-range status falls back to index 0 with an empty
                                // summary. For example, status 5 against a 3-entry array selects
                                // entry 0 and shows nothing.
                                if (status < size) {
                                    DefaultValue = arr[status];
                                } else {
                                    status = 0;
                                    DefaultValue = "";
                                }
                                // setValueIndex sets the value without calling the change
                                // listener, so filling the list sends nothing back to the device.
                                ListP.get(i).setValueIndex(status);
                                ListP.get(i).setSummary(DefaultValue);
                            }
                        }
                    }
                    // Runs after all lists are processed, so the dialog closes even when the movie
                    // size request was sent above.
                    pDialog.dismiss();
                    break;
                case FORMATTING_FALSE:
                    Toast.makeText(SettingActivity.this, getString(R.string.formattingfalse), Toast.LENGTH_LONG).show();
                    break;
                case FORMATTING_TRUE:
                    api.getConfig(messageHandler);
                    Toast.makeText(SettingActivity.this, getString(R.string.formattingtrue), Toast.LENGTH_LONG).show();
                    break;
                case UPDATE_WIFI_CORRECT:
                    Toast.makeText(SettingActivity.this, getString(R.string.update_wifi_password), Toast.LENGTH_LONG).show();
                    break;
                case UPDATE_WIFI_ERROR:
                    Toast.makeText(SettingActivity.this, getString(R.string.update_wifi_fail), Toast.LENGTH_LONG).show();
                    break;
                case RESET_CORRECT:
                    // Reloads the config after a reset so the lists show the device's values.
                    api.getConfig(messageHandler);
                    Toast.makeText(SettingActivity.this, getString(R.string.reset_success), Toast.LENGTH_LONG).show();
                    break;
                case RESET_FAILURE:
                    Toast.makeText(SettingActivity.this, getString(R.string.reset_failure), Toast.LENGTH_LONG).show();
                    break;
                case CLEARSUSS:
                    ToastUtils.showLong(SettingActivity.this, R.string.clearcachetrue);
                    break;
                default:
                    break;
            }
        }
    };

    /*修改*/
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValues) {
        // Sends the chosen entry to the device instead of storing it. It finds the command number
        // of the model named like the preference key; the last match wins, and an empty string is
        // sent if none matches. It then shows a progress dialog and returns false, so the
        // framework keeps the old stored value until the config reload sets it.
        String key = preference.getKey();
        String cmd = "";
        List<CmdModel> mCmdModels = AppContext.cmdModelList;
        int size = mCmdModels.size();
        for (int j = 0; j < size; j++) {
            CmdModel cmdModel = mCmdModels.get(j);
            String name = cmdModel.getName();
            if (name != null && name.equals(key)) {
                int cmdValue = cmdModel.getCmd();
                cmd = String.valueOf(cmdValue);
            }
        }
        pDialog = HDCamUtils.showProgressDialog(SettingActivity.this);
        // Entry values must be integer strings, or parseInt throws. Picking movie size entry 1
        // records its label and sends 5, the offset index.
        int indext = Integer.parseInt(newValues.toString());
        if (key.equals("_MOVIE_SIZE")) {
            Constants.videoValue = this.getResources().getStringArray(R.array._MOVIE_SIZE)[indext];
            indext += 4;
        } else if (key.equals("_PHOTO_SIZE")) {
            // Photo size is sent without the offset; only its label is recorded.
            Constants.photoValue = this.getResources().getStringArray(R.array._PHOTO_SIZE)[indext];
        }
        api.sendConfigWithPrarm(cmd, String.valueOf(indext), messageHandler);
        return false;
    }

    /**
     * 复位
     */
    class ResetPreferenceClickListener implements Preference.OnPreferenceClickListener {
        /**
         * Asks for confirmation in the shared builder before calling api.reset. RESET_CORRECT then
         * reloads the config, and RESET_FAILURE shows a toast.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            customView = (ViewGroup) LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_title, null);
            tv_dialogtitle = (TextView) customView.findViewById(R.id.tx_dialogtitle);
            tv_dialogtitle.setText(R.string.reset);
            dialog.setCustomTitle(customView).setMessage(R.string.reset_prompt)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            customView.removeAllViews();
                            api.reset(messageHandler);
                        }
                    })
                    .setNegativeButton(R.string.out, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            customView.removeAllViews();
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
            return true;
        }
    }

    /**
     * Holds the password dialog's input and buttons. It is stored as the tag of the reused view,
     * so later openings get them without looking the views up again.
     */
    class ViewHolder {
        EditText input;
        Button ok;
        Button cancel;
    }
}
