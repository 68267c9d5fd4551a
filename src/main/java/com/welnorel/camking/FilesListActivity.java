/*
 * Shows media files in one of two modes picked by the isPhone box: a grid of files found in the
 * local folder HDCamUtils.getFilePath(), or a pull-down list fetched through the AmbaApiInterface.
 * Fetches run off the main thread and report to messageHandler, whose bundles carry a "state", the
 * raw "sb" listing and an optional "result" list, while UI updates go through msgHandler. The
 * static result, resultList and htmlStringBuilder hold the list mode's data between these steps,
 * and onLoadMore pages further entries out of htmlStringBuilder. Tapping an entry opens
 * FileActivity; deletion goes through FileUtil for the grid or the API for the list.
 */
package com.welnorel.camking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnorel.microcapture.adapter.FilesGridAdapter;
import com.welnorel.microcapture.adapter.FilesListAdapter;
import com.welnorel.microcapture.api.NovaTekApi;
import com.welnorel.microcapture.helpers.AppContext;
import com.welnorel.microcapture.impapi.AmbaApiInterface;
import com.welnorel.microcapture.models.FilesModels;
import com.welnorel.microcapture.utils.Constants;
import com.welnorel.microcapture.utils.FileComparator;
import com.welnorel.microcapture.utils.FileUtil;
import com.welnorel.microcapture.utils.HDCamUtils;
import com.welnorel.microcapture.utils.Logi;
import com.welnorel.microcapture.utils.ToastUtils;
import com.welnorel.microcapture.utils.Utils;
import com.welnorel.microcapture.views.PullDownListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity is its own click listener for the buttons, the item listener for the grid, and the
 * refresh listener that receives onRefresh and onLoadMore from the pull-down list.
 */
@SuppressLint("NewApi")
public class FilesListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullDownListView.OnRefreshListioner {

	private ListView mListView;

	static final int MENU_SET_MODE = 0;
	private Playlist mPlaylist = null;
	private ImageButton back_main;
	private LinearLayout is_phone_liner;
	private CheckBox multi_select;
	private List<FilesModels> deleteList;
	/**
	 * Page size: a listing of fewer than rowPerPage entries disables loading more, so 7 entries
	 * give setMore(false) and 10 or more give setMore(true).
	 */
	private int rowPerPage = 10;
	/**
	 * onRefresh resets it to 0 on its worker thread, and each onLoadMore raises it by one before
	 * parsing that page.
	 */
	private int currentPageIndex = 0;
	/**
	 * Set once the adapter shows every entry of resultList; showVideoList clears it for each new
	 * listing.
	 */
	private boolean bEndofFile = false;
	private TextView textplease;
	private boolean isMultiSelect = false;
	ProgressDialog dialog2;
	private ImageButton multi_select_delete_ibtn, down_setting;
	private CheckBox isPhone;
	/**
	 * Starts at 1; either branch of the isPhone listener sets it to 2.
	 */
	private int whichOne = 1;
	private int selectedPhotoSize = 0, selectedVideoSize = 0;
	public static final String STATUS_BAR_UPDATA_CLICK_ACTION = "com.android.update.list";
	public static final String STATUS_BAR_CLEAR_CLICK_ACTION = "com.android.clear.list";
	/**
	 * Static listing of the list mode; messageHandler replaces it with any "result" a bundle
	 * carries, and onRefresh and loadPVList clear it in place.
	 */
	private static List<FilesModels> result = new ArrayList<FilesModels>();
	/**
	 * After showVideoList this is the same object as result; onLoadMore appends pages to it, and
	 * the list adapter and api.deleteFile receive it.
	 */
	private static List<FilesModels> resultList = new ArrayList<FilesModels>();
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static FilesListActivity instance = null;
	/**
	 * Raw listing text from the last messageHandler message; onLoadMore parses each further page
	 * from it.
	 */
	private static StringBuilder htmlStringBuilder;
	PullDownListView mPullDownView;
	List<FilesModels> mLocalFiles;
	GridView gridView;
	FilesGridAdapter mfFilesGridAdapter;
	FilesListAdapter mFilesAdapter;
	public static final int NOFILES = 1111;

	/**
	 * TASK_REFRESH_COMPLETE, TASK_UPDATE_COMPLETE and NOFILES are sent to msgHandler as msg.what,
	 * while TASK_LOOP_COMPLETE and SHOW_FILE_COMPLETE are read by messageHandler from a bundle's
	 * "state" int. The other codes are handled by msgHandler but not sent in this class;
	 * msgHandler is handed to FileUtil.deleteFile and api.deleteFile.
	 */
	private static final int TASK_REFRESH_COMPLETE = 102;
	private static final int TASK_UPDATE_COMPLETE = 101;
	public static final int TASK_LOOP_COMPLETE = 100;
	private static final int SHOW_FILE_COMPLETE = 104;
	private static final int SHOW_NULL = 105;
	public static final int DELETE_RETURN = 106;
	public static final int DELECT_FILE_SUCCES_LIST = 107;
	public static final int DELECT_FILE_ERROR_LIST = 108;
	public static final int SHOW_PD = 109;
	public static final int DISMISS_PD = 110;
	public static final int CHANGE_NULL = 111;
	public static final int SHOW_FILE_REQUEST = 1000;

	/**
	 * Spinner built in initView; SHOW_PD shows it, the delete replies dismiss it, and onCreate and
	 * onResume dismiss it too, so it must exist before either runs.
	 */
	private ProgressDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.files_list);
		instance = this;
		initView();

		// With AppContext.mBuuton false nothing is loaded and textplease is shown instead of the
		// list; tapping it opens the system settings.
		if (AppContext.mBuuton) {
			loadPVList();
			textplease.setVisibility(View.GONE);

		} else {
			textplease.setVisibility(View.VISIBLE);
			mPullDownView.setVisibility(View.GONE);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(STATUS_BAR_UPDATA_CLICK_ACTION);
		filter.addAction(STATUS_BAR_CLEAR_CLICK_ACTION);
		// initView may already have checked isPhone, and its listener then set whichOne to 2, so
		// on a first creation this keeps the box as initView left it and fires no listener.
		isPhone.setChecked(whichOne == 2);
		System.out.println("============isPhone.isChecked()   "
				+ isPhone.isChecked());
		// Only visibility is settled here; any loading was already started by loadPVList or by the
		// isPhone listener.
		if (isPhone.isChecked()) {
			gridView.setVisibility(View.VISIBLE);
			mPullDownView.setVisibility(View.GONE);
			mDialog.dismiss();
		} else {
			mPullDownView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			mDialog.dismiss();
		}
	}

	/**
	 * Must run before onCreate reaches its mDialog.dismiss calls, which is why initView calls it.
	 */
	private void mDialogProgressDialog() {
		mDialog = new ProgressDialog(this);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage(getString(R.string.error));
	}

	/**
	 * Runs on the main thread; every message, whatever its code, ends by clearing the pull-down
	 * view's loading flag.
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int state = msg.what;
			int arg1 = msg.arg1;
			int zong = msg.arg2;
			switch (state) {
			// arg2 carries a count placed between the deleting and files strings.
			case CHANGE_NULL:
				mDialog.setMessage(getString(R.string.deleting) + zong
						+ getString(R.string.files));
				break;

			case DELETE_RETURN:
				refreshGridView();
				break;

			case SHOW_NULL:
				textplease.setText(R.string.Please_check);
				break;

			case DELECT_FILE_SUCCES_LIST:
				// On success the list adapter drops its chosen items; the spinner is dismissed on
				// success and on error alike.
				mFilesAdapter.removeChoose();
				mDialog.dismiss();
				Toast.makeText(FilesListActivity.this,
						getString(R.string.delect_success), Toast.LENGTH_SHORT)
						.show();
				break;

			case DELECT_FILE_ERROR_LIST:
				mDialog.dismiss();
				Toast.makeText(FilesListActivity.this, R.string.delect_error,
						Toast.LENGTH_SHORT).show();
				break;

			case SHOW_PD:
				mDialog.show();
				break;

			case TASK_REFRESH_COMPLETE:

				mPullDownView.onRefreshComplete();

				// For a NovaTekApi the more flag is left as it was; otherwise 7 results against
				// rowPerPage 10 give setMore(false) and 10 give setMore(true). Both adapters are
				// then redrawn.
				if (!(api instanceof NovaTekApi)) {
					if (result.size() < rowPerPage) {
						mPullDownView.setMore(false);
					} else {
						mPullDownView.setMore(true);
					}
				} 
				
				mfFilesGridAdapter.notifyDataSetChanged();
				mFilesAdapter.notifyDataSetChanged();
				break;

			case TASK_UPDATE_COMPLETE:
				mPullDownView.onLoadMoreComplete();
				// addCount returns how many rows the adapter now shows. Once that equals
				// resultList.size(), bEndofFile is set, until showVideoList shows a new listing.
				int num = mFilesAdapter.addCount();
				if (num == resultList.size()) {
					bEndofFile = true;
				}
				if (bEndofFile) {
					mPullDownView.setMore(false);
				} else {
					mPullDownView.setMore(true);
				}
				mFilesAdapter.notifyDataSetChanged();
				break;

			case NOFILES:
				ToastUtils.showShort(FilesListActivity.this, R.string.nofiles);
				break;

			}
			mPullDownView.setLoadingNow(false);
		};
	};

	/**
	 * Chosen by AppContext.getApiVersion in initView; a NovaTekApi skips the setMore step and the
	 * resultList rebinding done for other kinds.
	 */
	AmbaApiInterface api;
	/**
	 * File last opened in FileActivity; a RESULT_OK reply removes it from the list of the current
	 * mode.
	 */
	FilesModels mCurrentFile;

	/**
	 * Switches to grid mode and rescans the local folder on a FilesThread with a fresh list. pd is
	 * shown here and dismissed by messageHandler on SHOW_FILE_COMPLETE, or by showLocalList when
	 * nothing is found. Unchecking multi_select fires its listener if it was checked, which ends
	 * multi-select mode.
	 */
	private void refreshGridView() {
		textplease.setVisibility(View.INVISIBLE);
		gridView.setVisibility(View.VISIBLE);
		mPullDownView.setVisibility(View.GONE);
		pd = HDCamUtils.showProgressDialog(FilesListActivity.this);
		FilesThread mThread = new FilesThread(messageHandler, new ArrayList<FilesModels>());
		mThread.start();
		multi_select.setChecked(false);
		mfFilesGridAdapter.removeChoose();
	}

	/**
	 * Clears result and calls api.changeMode on a new thread with messageHandler as its handler; a
	 * TASK_LOOP_COMPLETE there shows the list and dismisses pd.
	 */
	private void loadPVList() {
		// The grid's scan may have shown pd already; it ends here so that this one takes its place.
		if (pd != null) {
			pd.dismiss();
		}
		pd = HDCamUtils.showProgressDialogList(FilesListActivity.this);
		HDCamUtils.bFormat = false;
		if (result != null) {
			result.clear();
		}
		new Thread() {
			public void run() {
				Logi.x("ggggggggggggggggggggggggggggggg555ghhh");
				api.changeMode(messageHandler, "2");
			};
		}.start();

	}

	private ProgressDialog pd;
	/**
	 * Every message overwrites htmlStringBuilder from the bundle's "sb" entry, whatever its state,
	 * and a message that carries a "result" entry overwrites result. onLoadMore later pages
	 * through the saved "sb" text.
	 */
	private Handler messageHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			Bundle mdata = msg.getData();
			int state = mdata.getInt("state");

			// When the bundle has no "sb" entry, get returns null and append writes the text null,
			// so even a grid-scan message replaces the saved listing text.
			htmlStringBuilder = new StringBuilder();
			htmlStringBuilder.append(mdata.get("sb"));
			if (mdata.containsKey("result")) {
				result = (ArrayList<FilesModels>) mdata.getSerializable("result");
			}
			switch (state) {
			// showVideoList reads result, so the "result" entry has to be taken in before it runs,
			// as it is above.
			case TASK_LOOP_COMPLETE:
				showVideoList();
				if (isdimss) {
					pd.dismiss();
				}
				break;
			case SHOW_FILE_COMPLETE:
				Logi.x("mLocalFiles       --" + mLocalFiles.size());
				// An empty scan empties the grid too. showLocalList has already posted NOFILES.
				mfFilesGridAdapter.setDataChange(mLocalFiles);
				pd.dismiss();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Gate for dismissing pd after TASK_LOOP_COMPLETE; it starts true, and while false pd stays up
	 * after the list is shown.
	 */
	boolean isdimss = true;

	@SuppressWarnings("unchecked")
	private class FilesThread extends Thread {
		private Handler mHandler = null;
		private List<FilesModels> mList;

		/**
		 * list is a new list of the thread's own. The scan fills it and makes it mLocalFiles, while
		 * the grid goes on reading its old list until SHOW_FILE_COMPLETE hands it the new one on the
		 * main thread.
		 */
		public FilesThread(Handler handler, List<FilesModels> list) {
			mHandler = handler;
			mList = list;
		}

		public void run() {
			mLocalFiles = mPlaylist.getFileListForSimpleAdapter(mList,
					HDCamUtils.getFilePath() + "/");

			Logi.x("mLocalFiles  + " + mLocalFiles.size());
			// Sorting happens here, off the main thread and before SHOW_FILE_COMPLETE is sent, so
			// the grid receives a list already in order.
			showLocalList();
			// The message carries only "state", so messageHandler leaves result as it was.
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", SHOW_FILE_COMPLETE);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the scan thread. An empty scan dismisses pd and posts NOFILES; a non-empty one is
	 * sorted in FileComparator's default order, unlike list mode, which compares by name. A null
	 * mLocalFiles does neither.
	 */
	private void showLocalList() {
		if (mLocalFiles != null) {
			int max = mLocalFiles.size();
			if (max == 0) {
				pd.dismiss();
				msgHandler.sendEmptyMessage(NOFILES);
			} else {
				FileComparator fComparator = new FileComparator();
				Collections.sort(mLocalFiles, fComparator);
			}
		}
	}

	/**
	 * Runs on the main thread from messageHandler. It sorts result by name, makes resultList the
	 * same object, resets bEndofFile and rebinds the adapter and item listener, so each new
	 * listing starts paging afresh. An empty result posts NOFILES but still binds the empty list;
	 * 25 entries against rowPerPage 10 enable loading more.
	 */
	private void showVideoList() {

		Logi.x("result.size()" + result.size());
		if (result.size() > 0) {
			FileComparator fComparator = new FileComparator();
			fComparator.setCompareByName(true);
			Collections.sort(result, fComparator);
		}else {
			msgHandler.sendEmptyMessage(NOFILES);
		}

		resultList = result;
		bEndofFile = false;

		mFilesAdapter.setListItems(resultList);
		if (result.size() < rowPerPage) {
			mPullDownView.setMore(false);
		} else {
			mPullDownView.setMore(true);
		}
		mListView.setAdapter(mFilesAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Constants.whichOne = 1;
				// list positions are shifted by one relative to resultList
				if (isMultiSelect) {
					mFilesAdapter.changeState(position - 1);
				} else {
					mCurrentFile = resultList.get(position - 1);
					Logi.x("result.get(position - 1).isDownload()"
							+ resultList.get(position - 1).isDownload());

					// The local flag sent to FileActivity is true only when the model is not
					// marked downloaded and a file of the same name exists in
					// HDCamUtils.getFilePath(); a model marked downloaded always sends false.
					boolean isDownload = false;
					if (mCurrentFile.isDownload()) {
						isDownload = false;
					} else {
						String path = HDCamUtils.getFilePath() + "/"
								+ mCurrentFile.getmText();
						File fpath = new File(path);
						if (fpath.exists()) {
							isDownload = true;
						} else {
							isDownload = false;
						}
					}
					openShowActivity(position - 1, resultList, isDownload, true);

				}
			}
		});

	}

	/**
	 * The whole list is passed so the viewer can page through it. A RESULT_OK reply to
	 * SHOW_FILE_REQUEST removes mCurrentFile from whichever mode is showing when it returns.
	 */
	private void openShowActivity(int position, List<FilesModels> res,
			boolean isLocal, boolean isList) {
		Intent intent = new Intent(FilesListActivity.this, FileActivity.class);
		// res is put in as a Serializable, so the list must be of a serializable type such as
		// ArrayList or the cast throws.
		intent.putExtra("file", (Serializable) res);
		intent.putExtra("local", isLocal);
		intent.putExtra("position", position);
		intent.putExtra("isList", isList);
		intent.putExtra("size", res.size());
		startActivityForResult(intent, SHOW_FILE_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logi.x("requestCode  ----" + requestCode);
		Logi.x("resultCode  ----" + resultCode);
		Logi.x("data  ----" + data);

		// Only a RESULT_OK reply to SHOW_FILE_REQUEST changes anything; remove matches by equals
		// and does nothing when no entry matches.
		if (requestCode == SHOW_FILE_REQUEST && resultCode == Activity.RESULT_OK) {
			if (isPhone.isChecked()) {
				mLocalFiles.remove(mCurrentFile);
				mfFilesGridAdapter.setDataChange(mLocalFiles);
			} else {
				resultList.remove(mCurrentFile);
				mFilesAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Finds the views and wires the listeners; api and mDialog are set here because onCreate and
	 * the handlers use them afterwards.
	 */
	private void initView() {
		api = AppContext.getApiVersion(this);
		mPlaylist = new Playlist();
		back_main = (ImageButton) findViewById(R.id.back_main);
		is_phone_liner = (LinearLayout) findViewById(R.id.is_phone_liner);
		back_main.setOnClickListener(this);
		mPullDownView = (PullDownListView) findViewById(R.id.files_list);
		mPullDownView.setRefreshListioner(this);
		mListView = mPullDownView.mListView;
		textplease = (TextView) findViewById(R.id.textplease);
		multi_select_delete_ibtn = (ImageButton) findViewById(R.id.multi_select_delete_ibtn);
		down_setting = (ImageButton) findViewById(R.id.down_setting);

		textplease.setOnClickListener(this);
		is_phone_liner.setOnClickListener(this);
		multi_select_delete_ibtn.setOnClickListener(this);
		down_setting.setOnClickListener(this);
		isPhone = (CheckBox) findViewById(R.id.is_phone);
		multi_select = (CheckBox) findViewById(R.id.multi_select);

		mDialogProgressDialog();
		// In list mode both branches set Constants.isMultiSelect, build a new FilesListAdapter,
		// bind it and load resultList, first pointing resultList back at result unless the API is
		// a NovaTekApi. In grid mode checking only sets isMultiSelect and shows the delete button;
		// unchecking hides it and clears the grid's choices in either mode.
		multi_select
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isMultiSelect = true;
							multi_select_delete_ibtn.setVisibility(View.VISIBLE);
							if (isPhone.isChecked()) {

							} else {
								Constants.isMultiSelect = true;
								mFilesAdapter = new FilesListAdapter(
										FilesListActivity.this);
								mListView.setAdapter(mFilesAdapter);
								if (!(api instanceof NovaTekApi)) {
									resultList = result;
								}
								
								Logi.e("", resultList.size()
										+ "#$^&*((((*&^$$$$$$$$$$$$$$$$");
								mFilesAdapter.setListItems(resultList);
							}
						} else {
							multi_select_delete_ibtn
									.setVisibility(View.INVISIBLE);
							mfFilesGridAdapter.removeChoose();
							isMultiSelect = false;
							if (isPhone.isChecked()) {

							} else {
								Constants.isMultiSelect = false;
								if (!(api instanceof NovaTekApi)) {
									resultList = result;
								}
								mFilesAdapter = new FilesListAdapter(
										FilesListActivity.this);
								mListView.setAdapter(mFilesAdapter);
								mFilesAdapter.setListItems(resultList);
							}
						}
					}
				});

		// Both branches set whichOne to 2 and Constants.isList to true. Checking rescans the local
		// grid; unchecking shows pd, hides the grid, shows the list or the textplease prompt
		// according to AppContext.mBuuton, and reloads through onRefresh even when the list is
		// hidden.
		isPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

				if (isChecked) {
					whichOne = 2;
					Constants.isList = true;
					refreshGridView();
				} else {
					whichOne = 2;
					pd = HDCamUtils.showProgressDialogList(FilesListActivity.this);
					Constants.isList = true;
					down_setting.setVisibility(View.VISIBLE);
					mfFilesGridAdapter.removeChoose();
					gridView.setVisibility(View.GONE);
					if (AppContext.mBuuton) {
						textplease.setVisibility(View.GONE);
						mPullDownView.setVisibility(View.VISIBLE);
					} else {
						textplease.setVisibility(View.VISIBLE);
						mPullDownView.setVisibility(View.GONE);
					}
					Constants.isMultiSelect = false;
					onRefresh();
				}
			}
		});

		// Starts with a null list; the scan started by refreshGridView later supplies mLocalFiles
		// through setDataChange.
		mfFilesGridAdapter = new FilesGridAdapter(this, null);

		gridView = (GridView) findViewById(R.id.photos_grid);
		mFilesAdapter = new FilesListAdapter(this);
		gridView.setAdapter(mfFilesGridAdapter);
		gridView.setOnItemClickListener(this);

		// Must stay after the grid setup above: checking the box fires the isPhone listener, whose
		// refreshGridView uses gridView and mfFilesGridAdapter.
		if (!Constants.isList) {
			isPhone.setChecked(true);
		}
	}

	public void ssss(boolean s) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggling the box fires its listener, which switches mode.
		case R.id.is_phone_liner:
			if (isPhone.isChecked()) {
				isPhone.setChecked(false);
			} else {
				isPhone.setChecked(true);
			}
			break;

		case R.id.down_setting:
			Intent multimediaIntent = new Intent();
			multimediaIntent.setClass(this, GridSettingActivity.class);
			startActivity(multimediaIntent);
			break;
		case R.id.back_main:
			finish();
			break;
		case R.id.multi_select_delete_ibtn:
			// Grid deletions go straight to FileUtil.deleteFile with pd and msgHandler; list
			// deletions first ask for confirmation and then go to api.deleteFile, which also
			// receives resultList. An empty selection only shows a tip.
			deleteList = new ArrayList<FilesModels>();
			if (isPhone.isChecked()) {
				deleteList = mfFilesGridAdapter.getDeleteList();
			} else {
				deleteList = mFilesAdapter.getDeleteList();
			}
			if (deleteList.size() == 0) {
				Utils.SimpleTipsDialog(FilesListActivity.this,
						getString(R.string.prompt),
						getString(R.string.select_a_file));
			} else {
				if (isPhone.isChecked()) {
					FileUtil.deleteFile(this, deleteList, pd, msgHandler);
				} else {
					initSelectedFileSize();
					String msg;
					// Two jpg files give the photo text, one mov gives the video text, and two jpg
					// plus one mp4 give the count text with 3; a selection of other types counts
					// as neither and also gets the count text.
					if (selectedPhotoSize > 0 && selectedVideoSize == 0) {
						msg = getString(R.string.delete_photo);
					} else if (selectedVideoSize > 0 && selectedPhotoSize == 0) {
						msg = getString(R.string.delete_video);
					} else {
						msg = getString(R.string.delect_more)
								+ " "
								+ String.valueOf(deleteList.size())
								+ " "
								+ getString(R.string.delect_num);
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(FilesListActivity.this);
					TextView tView = new TextView(FilesListActivity.this);
					tView.setText(R.string.delete_file_more);
					tView.setTextSize(22f);
					tView.setTextColor(Color.WHITE);
					tView.setPadding(0, 22, 0, 22);
					tView.setGravity(Gravity.CENTER);
					builder.setMessage(msg)
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											api.deleteFile(deleteList,
													msgHandler, true,
													resultList);
										}
									}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Cancelling clears the list adapter's choices, so the
											// next delete starts from no selection.
											mFilesAdapter.removeChoose();
										}
									}).show();
				}
			}
			break;
		case R.id.textplease:

			startActivity(new Intent(Settings.ACTION_SETTINGS));

			break;
		}
	}

	/**
	 * Counts deleteList entries by the end of their lowercased path: mp4 or mov as video, jpg or
	 * png as photo, anything else as neither. Both counters are reset first because they are
	 * fields kept between calls.
	 */
	private void initSelectedFileSize() {
		selectedPhotoSize = 0;
		selectedVideoSize = 0;

		for (FilesModels model : deleteList) {
			String path = model.getmPath().toLowerCase();
			if (path.endsWith("mp4") || path.endsWith("mov")) {
				selectedVideoSize++;
				continue;
			}
			if (path.endsWith("jpg") || path.endsWith("png")) {
				selectedPhotoSize++;
			}
		}
	}

	/**
	 * Repeats onCreate's choice of visible view from isPhone, so each return to the activity shows
	 * the view of the current mode and hides the spinner.
	 */
	@Override
	protected void onResume() {
		System.out.println("============isPhone.isChecked()   "
				+ isPhone.isChecked());
		if (isPhone.isChecked()) {
			gridView.setVisibility(View.VISIBLE);
			mPullDownView.setVisibility(View.GONE);
			mDialog.dismiss();
		} else {
			mPullDownView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			mDialog.dismiss();
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void refresh() {
		onCreate(null);
	}

	@Override
	protected void onDestroy() {
		Logi.x("FilesListActivity.onDestroy");
		super.onDestroy();
	}

	/**
	 * Resets both the local and the shared Constants multi-select flag when the activity is left.
	 */
	@Override
	protected void onPause() {
		isMultiSelect = false;
		Constants.isMultiSelect = false;
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Constants.whichOne is 2 for grid taps and 1 for list taps.
		Constants.whichOne = 2;
		if (isMultiSelect) {
			// The grid has no header, so position indexes mLocalFiles directly. The image view is
			// found by its tag, the autoboxed position.
			ImageView mImageView = (ImageView) gridView.findViewWithTag(position);
			mfFilesGridAdapter.changeState(position, mImageView);
		} else {
			mCurrentFile = mLocalFiles.get(position);
			// The viewer gets local true and isList false, with the whole scanned list.
			openShowActivity(position, mLocalFiles, true, false);
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void onRefresh() {
		Logi.x("ggggggggggggggggggjjjjjjjjjjj");
		mPullDownView.setLoadingNow(true);
		// The list the adapter shows is emptied here, on the main thread. The request runs off it:
		// TASK_REFRESH_COMPLETE is sent once getFileList returns, and paging restarts at page 0.
		if (result != null) {
			result.clear();
		}
		mFilesAdapter.notifyDataSetChanged();
		new Thread(new Runnable() {
			@Override
			public void run() {
				currentPageIndex = 0;
				api.getFileList(messageHandler);
				msgHandler.sendEmptyMessage(TASK_REFRESH_COMPLETE);
			}
		}).start();
	}

	/**
	 * Posting to msgHandler runs the work on the main thread, where resultList and
	 * htmlStringBuilder are otherwise updated; after a refresh the first load-more parses page 1.
	 */
	@Override
	public void onLoadMore() {

		mPullDownView.setLoadingNow(true);
		msgHandler.post(new Runnable() {
			@Override
			public void run() {
				// Appends the next page parsed from the last saved htmlStringBuilder into
				// resultList, then re-sorts by name, on the main thread since resultList is the
				// adapter's list. TASK_UPDATE_COMPLETE then refreshes the adapter.
				currentPageIndex++;

				HDCamUtils.listAddItem(htmlStringBuilder, currentPageIndex, resultList);
				if (resultList.size() > 0) {
					FileComparator fComparator = new FileComparator();
					fComparator.setCompareByName(true);
					Collections.sort(resultList, fComparator);
				}
				mFilesAdapter.setListItems(resultList);
				msgHandler.sendEmptyMessage(TASK_UPDATE_COMPLETE);

			}
		});
	}

	/**
	 * Local-folder scanner used by FilesThread; it builds FilesModels from files on disk.
	 */
	class Playlist {

		public boolean isFirst = false;

		public void setBoolean() {
			isFirst = false;
		}

		/**
		 * Lists only the top level of path and keeps the entries isAudioOrVideo accepts. A null
		 * list is replaced by a new one, a missing or unlistable folder returns the list as given,
		 * and any exception returns null.
		 */
		public List<FilesModels> getFileListForSimpleAdapter(
				List<FilesModels> list, String path) {
			try {
				if (list == null) {
					list = new ArrayList<FilesModels>();
				}
				File home = new File(path);

				if (home.isDirectory()) {

					File[] home3 = home.listFiles();
					if (home3 != null) {
						Logi.x("File[]  ------" + home3.length);

						for (File currentFile : home3) {
							if (isAudioOrVideo(currentFile)) {
								addList(list, currentFile);
							}
							Logi.x("currentFile  ====" + currentFile.getName());
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}

			return list;

		}

		/**
		 * The thumbnail test is case-sensitive on the raw name, while the type test lowercases it:
		 * clip_thm.jpg is rejected, clip_THM.JPG passes as a jpg, clip.MOV passes, and a png never
		 * does.
		 */
		private boolean isAudioOrVideo(File currentFile) {
			String filename = currentFile.getName().toLowerCase();

			// camera thumbnails are skipped
			if (currentFile.getName().contains("_thm")) {
				if (currentFile.getName().contains(".jpg")
						|| currentFile.getName().contains(".JPG")) {
					return false;
				}
			}

			if (filename.endsWith(".mp4") || filename.endsWith(".jpg")
					|| filename.endsWith(".mov")) {
				return true;
			}
			return false;
		}

		/**
		 * Adds, under pathall, the non-directory entries PlaylistFileFilter accepts, then every
		 * entry of an unfiltered listing, falling back to pathCaps when that listing is empty and
		 * calling itself for each subdirectory. Any exception, including one from a null list,
		 * returns null.
		 */
		public List<FilesModels> getListForSimpleAdapter(
				List<FilesModels> list, String path, String pathCaps,
				String pathall) {
			int num;
			File home;
			try {
				home = new File(pathall);

				PlaylistFileFilter mFilter = new PlaylistFileFilter();
				File[] home2 = home.listFiles(mFilter);
				if (home2 != null) {
					num = home2.length;
					if (num > 0) {
						for (File currentFile : home2) {
							if (!currentFile.isDirectory())
								addList(list, currentFile);
						}
					}
				}

				if (home.isDirectory()) {
					File[] home3 = home.listFiles();
					if (home3 != null) {
						num = home3.length;
						if (num == 0) {
							home = new File(pathCaps);
							home3 = home.listFiles();
						}
						for (File currentFile : home3) {
							if (currentFile.isDirectory()) {
								getListForSimpleAdapter(list,
										currentFile.getPath(), "", "");
							} else {
								addList(list, currentFile);
							}
						}
					}
				}

				Logi.x("getListForSimpleAdapter list  + " + list.size());
			} catch (Exception e) {
				list = null;
			}

			return list;
		}

		private void addList(List<FilesModels> list, File currentFile) {

			// Names containing .mp4 or .mov in lower or upper case are opened with a MediaPlayer
			// to read the duration in milliseconds; a failure leaves 0, and the player and stream
			// are released either way.
			long duration = 0;
			if (currentFile.getName().contains(".mp4")
					|| currentFile.getName().contains(".MP4")
					|| currentFile.getName().contains(".mov")
					|| currentFile.getName().contains(".MOV")) {
				MediaPlayer mMediaPlayer = new MediaPlayer();
				FileInputStream fileInputStream = null;
				try {
					File file = new File(currentFile.getPath());
					fileInputStream = new FileInputStream(file);
					mMediaPlayer.setDataSource(fileInputStream.getFD());
					mMediaPlayer.prepare();
					duration = mMediaPlayer.getDuration();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mMediaPlayer.release();
					if (fileInputStream != null) {
						try {
							fileInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// The size scales by 1024 per unit: 500 bytes give 500.0B, 1536 give 1.5K and 2621440
			// give 2.5M. The #.0 pattern drops a leading zero, so an empty file gives .0B.
			long length2 = currentFile.length();
			DecimalFormat df = new DecimalFormat("#.0");
			String sb = "";
			Log.e(" ", "---------" + length2);
			if (length2 < 1024) {
				sb = df.format((float) length2) + "B";
			} else if (length2 < 1048576) {
				sb = df.format((float) length2 / 1024) + "K";
			} else if (length2 < 1073741824) {
				sb = df.format((float) length2 / 1048576) + "M";
			} else {
				sb = df.format((float) length2 / 1073741824) + "G";
			}
			list.add(new FilesModels(currentFile.getName(), sb, currentFile.getPath(),
					HDCamUtils.formatLongToTimeStr(duration), currentFile
							.lastModified()));

		}
	}

}
