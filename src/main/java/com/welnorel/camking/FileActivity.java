/*
 * Shows one camera file, a photo or a video, chosen by position from a list passed in the
 * launching intent, with buttons for details, delete, share and full screen. onCreate reads the
 * list and intent flags and builds the detail strings, then initView wires the views and either
 * loads the picture through showPicThread or waits for the start icon, whose click runs
 * showvideoThread and createVideoView to stream into the PLVideoView. The spinner mDialog is
 * shared: picture loading, video preparing and deleting all show it, and their listeners or
 * messageHandler dismiss it. The static flag Constants.isLandscape is read in onCreate and
 * rewritten by initView, rotation and the full-screen button.
 */
package com.welnorel.camking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;
import com.welnorel.microcapture.api.NovaTekApi;
import com.welnorel.microcapture.helpers.AppContext;
import com.welnorel.microcapture.helpers.DataCacheManager;
import com.welnorel.microcapture.helpers.ImageLoaderHelper;
import com.welnorel.microcapture.impapi.AmbaApiInterface;
import com.welnorel.microcapture.models.FilesModels;
import com.welnorel.microcapture.utils.Constants;
import com.welnorel.microcapture.utils.FileUtil;
import com.welnorel.microcapture.utils.HDCamUtils;
import com.welnorel.microcapture.utils.Logi;
import com.welnorel.microcapture.utils.MediaController;
import com.welnorel.microcapture.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FileActivity extends Activity implements View.OnClickListener {
	private Bitmap bitmap;
	private ProgressDialog mDialog;
	/**
	 * Delete outcome codes switched on by messageHandler; the local delete posts
	 * DELECT_FILE_SUCCES itself, while list deletes hand messageHandler to the camera api.
	 */
	public static final int DELECT_FILE_SUCCES = 103;
	public static final int DELECT_FILE_ERROR = 104;
	public static final int CHANGE_DIALOG = 105;
	public static final int VIDEOSTART_VISIBLE = 106;
	
	/**
	 * TASK_LOOP_PHOTO is posted at the end of showPicThread to put a locally decoded bitmap in
	 * place; TASK_LOOP_VIDEO reposts itself every 400 ms once it is handled.
	 */
	private static final int TASK_LOOP_VIDEO = 100;
	private static final int TASK_LOOP_PHOTO = 101;
	private static final int target = 400;
	AmbaApiInterface api;
	List<FilesModels> files;
	FilesModels mFileModels;
	String fileName;
	/**
	 * isLocal asks for the on-device copy at str_path; isList marks entries from the camera
	 * listing, which take their time from the model, delete through the api and stream from
	 * CAMERA_ADDRESS.
	 */
	boolean isLocal;
	boolean isList;
	/**
	 * Total shown after the slash in the counter; -1 when the intent has no "size" extra.
	 */
	private int i_size;
	File file;
	DisplayImageOptions options;
	@SuppressWarnings("unused")
	private boolean bExist = false;
	@SuppressWarnings("unused")
	private boolean isLand = false;
	ImageLoader imageLoader;
	ImageView images;
	RelativeLayout bottom_stripes;
	RelativeLayout actionBar;
	ImageButton full_screen;
	ImageButton share;
	ImageButton imageDetail;
	ImageView videostart;
	TextView numText;
	// 本地的路径
	private String str_path = "";
	boolean chick = false;
	private String Detail_Name = "";
	private String Detail_Tiem = "";
	private String Detail_size = "";

	private String mVideoSource = null;
	private LinearLayout mController = null;
	private PLVideoView videoView = null;
	private ProgressBar mProgress;
	private int mLastPos = 0;
	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
	}

	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	private final Object SYNC_Playing = new Object();
	private static final String POWER_LOCK = "VideoViewPlayingActivity";
	MediaController controller;
	private PowerManager.WakeLock mWakeLock = null;
	private boolean mIsHwDecode = false;

	private final int EVENT_PLAY = 0;
	private final int UI_EVENT_UPDATE_CURRPOSITION = 1;
	private HandlerThread mHandlerThread;
	private SurfaceHolder mHolder;
	private int maxWidth;
	private int maxHeight;
	/**
	 * Set on ACTION_DOWN and compared at ACTION_UP, so that only a touch shorter than 400 ms
	 * counts as a tap.
	 */
	private long mTouchTime;
	private Uri uri;

	private String path;
	private int i_position;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and requestWindowFeature go before super.onCreate and setContentView,
		// because a window feature cannot be requested once content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Constants.isLandscape) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_detail_layout);
		controller=new MediaController(FileActivity.this);
		Intent intent = getIntent();
		// The list must be present and Serializable; every later lookup indexes it by the
		// "position" extra.
		files = (List<FilesModels>) intent.getSerializableExtra("file");
		mFileModels = files.get(i_position);
		fileName = mFileModels.getmText();
		api = AppContext.getApiVersion(this);

		mDialogProgressDialog();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, POWER_LOCK);
		mIsHwDecode = getIntent().getBooleanExtra("isHW", false);
		isLocal = intent.getBooleanExtra("local", false);
		isList = intent.getBooleanExtra("isList", false);
		i_size = intent.getIntExtra("size", -1);
		// Defaults to -1, so the launching intent must supply a valid index or files.get fails
		// just below.
		i_position = intent.getIntExtra("position", -1);
		
		Detail_Name = files.get(i_position).getmText();
		String str_time=null;

		// Listing entries carry their own time; otherwise the time comes from fixed offsets in the
		// file name, so a name shaped "AAAA_BBCC_DDEEFF..." gives "AAAA/BB/CC DD:EE:FF", and a
		// name shorter than 16 characters throws.
		if (isList) {
			str_time = files.get(i_position).getmTime();
		} else {
			String x1 = Detail_Name.substring(0, 4);
			String x2 = Detail_Name.substring(5, 7);
			String x3 = Detail_Name.substring(7, 9);
			String x4 = Detail_Name.substring(10, 12);
			String x5 = Detail_Name.substring(12, 14);
			String x6 = Detail_Name.substring(14, 16);
			str_time = x1 + "/" + x2 + "/" + x3 + " " + x4 + ":" + x5 + ":" + x6;
			// The last-modified time is formatted only for the log; the details dialog shows the
			// name-derived time.
			long time = files.get(i_position).getmLastModified();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(time);
			String str_time1 = formatter.format(curDate);
			Log.e("=====", str_time1);
			
		}
		Detail_Tiem =str_time;
		Detail_size = files.get(i_position).getmSize();
		
		initView();
	}

	/**
	 * Builds the shared spinner without showing it; callers show it when work starts.
	 */
	private void mDialogProgressDialog() {
		mDialog = new ProgressDialog(FileActivity.this);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage(getString(R.string.loading));
	}

	private void initView() {
		mProgress = (ProgressBar) findViewById(R.id.progress);
		numText = (TextView) findViewById(R.id.num_textview);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.delete_ibtn).setOnClickListener(this);
		videoView = (PLVideoView) findViewById(R.id.VideoView);
		mController = (LinearLayout) findViewById(R.id.controlbar);
		// int addition runs before the string join, so position 2 of 5 reads "3/5".
		numText.setText(i_position + 1 + "/" + i_size);
		bottom_stripes = (RelativeLayout) findViewById(R.id.bottom_stripes);
		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		share = (ImageButton) findViewById(R.id.share);
		full_screen = (ImageButton) findViewById(R.id.full_screen);
		share.setOnClickListener(this);
		full_screen.setOnClickListener(this);
		// Sharing sends the local file at str_path, so camera listing entries keep the button
		// hidden even when Constants.isShare is set.
		if (Constants.isShare) {
			share.setVisibility(View.VISIBLE);
		}
		if (isList) {
			share.setVisibility(View.INVISIBLE);
		}
		RelativeLayout video_f = (RelativeLayout) findViewById(R.id.video_f);
		video_f.setDrawingCacheEnabled(false);
		videostart = (ImageView) findViewById(R.id.videostart);
		videostart.setOnClickListener(this);
		images = (ImageView) findViewById(R.id.imageView);
		imageDetail = (ImageButton) findViewById(R.id.imageDetail);
		imageLoader = ImageLoaderHelper.getImageLoader(this);
		imageDetail.setOnClickListener(this);
		options = ImageLoaderHelper.getOptions();
		mFileModels = files.get(i_position);
		fileName = mFileModels.getmText();
		// Where a downloaded copy of this file would sit; bExist, picture decoding, sharing and
		// local deletes all use this path.
		str_path = HDCamUtils.getFilePath() + "/" + fileName;
		file = new File(str_path);
		if (file.exists() && isLocal) {
			bExist = true;
		} else {
			bExist = false;
		}

		// A picture starts loading at once under the spinner; a video only hides the image and
		// waits for the start icon, with the control bar shown for NovaTekApi.
		if (!isVideo(fileName)) {	
			mDialog.show();
			mController.setVisibility(View.INVISIBLE);
			images.setVisibility(View.VISIBLE);
			videostart.setVisibility(View.INVISIBLE);
			showPicThread();			
		} else {
			
			images.setVisibility(View.GONE);
			if (api instanceof NovaTekApi) {
				mController.setVisibility(View.VISIBLE);
			}
		}
		
		// onCreate has already used the flag, so clearing it lets the next opening start with a
		// title bar until a rotation or the full-screen button sets it again.
		Constants.isLandscape = false;
		
		// Adds pinch and drag zoom to the picture view.
		final PhotoViewAttacher photoView = new PhotoViewAttacher(images);
		photoView.update();

		// The video area starts at portrait size before any playback.
		setPortraitView(videoView);
	}

	/**
	 * Only these four suffix spellings count, so a name ending ".Mp4" is treated as a picture.
	 */
	private boolean isVideo(String fileName) {
		return fileName.endsWith(".mp4") || fileName.endsWith(".MP4")
				|| fileName.endsWith(".MOV") || fileName.endsWith(".mov");
	}

	/**
	 * imgPath wins when not null; if the chosen path is not an existing regular file, mUri stays
	 * null and the chooser still opens with only the text and subject and no MIME type.
	 */
	public static void shareMsg(Context context, String activityTitle,
			String msgTitle, String msgText, String imgPath, String videoPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		File f = null;
		Uri mUri = null;
		if (imgPath != null) {
			f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/*");
				mUri = Uri.fromFile(f);
				
				Logi.x(imgPath+"jinnnnnnnnnnnn"+f);
				
			}
		} else {
			if (videoPath != null) {
				f = new File(videoPath);
				if (f != null && f.exists() && f.isFile()) {
					intent.setType("video/*");
					mUri = Uri.fromFile(f);
				}
			}
		}
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		intent.putExtra(Intent.EXTRA_STREAM, mUri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		context.startActivity(Intent.createChooser(intent, activityTitle));
	}

	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Landscape hides the bottom strip and enlarges the video; portrait restores the 36/64
		// size and both bars.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLand = true;
			setLandView(videoView);
			Constants.isLandscape = true;
			bottom_stripes.setVisibility(View.GONE);
		} else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			isLand = false;
			setPortraitView(videoView);
			
			Constants.isLandscape = false;
			bottom_stripes.setVisibility(View.VISIBLE);
			actionBar.setVisibility(View.VISIBLE);
		}
			
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
		}
	}

	/**
	 * maxHeight keeps its default 0 in this class, so with any positive screen height the else
	 * branch sizes the view to the full screen.
	 */
	private void setLandView(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		DisplayMetrics dm = FileActivity.this.getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		if (maxHeight > height) {
			lp.height = width;
			lp.width = width * 2 / 3;
		} else {
			lp.width = width;
			lp.height = height;
		}
	}

	/**
	 * 36/64 equals 9/16, giving a 16:9 box as wide as the screen.
	 */
	private void setPortraitView(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		DisplayMetrics dm = FileActivity.this.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		lp.width = width;
		// The multiplication runs first, so a 1080 px width gives 1080*36/64 = 607 px.
		lp.height = width * 36 / 64;
		view.setLayoutParams(lp);
	}

	/**
	 * A listing entry streams from the camera: the full list Constants.resultall is searched for a
	 * "_thm" twin, so mPath "/x/a.mp4" with an entry "/x/a_thm.mp4" plays CAMERA_ADDRESS +
	 * "/x/a_thm.mp4" instead of the full file.
	 */
	private void showvideoThread() {

		if (isList) {
			String mPath=mFileModels.getmPath();
			path = "";
			List<FilesModels> filesall=Constants.resultall;
			//判断联网拍摄是低码率还是高码率的 播放
			path=Constants.CAMERA_ADDRESS+mPath;
			for (int i = 0; i < filesall.size(); i++) {
				if(filesall.get(i).getmPath().contains("_thm")){
					//进行转换
					if(filesall.get(i).getmPath().replaceAll("_thm.mp4", ".mp4").equals(mPath)){
						path=Constants.CAMERA_ADDRESS+mPath.replaceAll(".mp4", "_thm.mp4");//低码率的
					}
				}
			}
			System.out.println("--------------"+path);
			
			// Only NovaTekApi streams; with any other api the click does nothing.
			if (api instanceof NovaTekApi) {
				if(!mDialog.isShowing()){

					mDialog.show();
				}
				Logi.x("~~~~"+path);
				createVideoView(path);
			}
				
			} else {
				// A non-listing video plays only from an existing local copy, again only for
				// NovaTekApi.
				if (bExist) {
					if (api instanceof NovaTekApi) {
						createVideoView(str_path);
					}
				}
			}
		}

	private void createVideoView(String path) {
		// Only a video that starts hides the start icon and shows the spinner until it is prepared.
		videostart.setVisibility(View.INVISIBLE);
		mDialog.show();
		// Both timeouts are 10 * 1000 ms, ten seconds, and the probe size is 128 * 1024 bytes, 128
		// KiB.
		AVOptions options = new AVOptions();
		options.setInteger("timeout", 10 * 1000);
		options.setInteger("get-av-frame-timeout", 10 * 1000);
		options.setInteger("probesize", 128 * 1024);
		options.setInteger("live-streaming", 1);
		options.setInteger("mediacodec", 2);
		options.setInteger("start-on-prepared", 0);
		videoView.setAVOptions(options);
		videoView.setVideoPath(path);
		videoView.setMediaController(controller);
		videoView.setBufferingIndicator(mProgress);
		videoView.start();					
		videoView.setOnCompletionListener(new PLMediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(PLMediaPlayer plMediaPlayer) {
						// Bringing the start icon back after the end lets the user replay by
						// clicking it.
						videostart.setVisibility(View.VISIBLE);
					}
				});
		videoView.setOnErrorListener(new PLMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
				// A video that fails to open ends the spinner and brings the start icon back, so
				// that it can be tried again.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				videostart.setVisibility(View.VISIBLE);
				return false;
			}
		});
		// Preparing ends the spinner that showvideoThread or the start above opened, and hides
		// the start icon.
		videoView.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(PLMediaPlayer plMediaPlayer) {	
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
				videostart.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Whole seconds become mm:ss, with hours added only when non-zero: 125 gives "02:05" and 3725
	 * gives "01:02:05".
	 */
	private void updateTextViewWithTimeFormat(TextView tv, int second) {
		int hh = second / 3600;
		int mm = second % 3600 / 60;
		int ss = second % 60;
		String strTemp = null;
		if (0 != hh) {
			strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			strTemp = String.format("%02d:%02d", mm, ss);
		}
		tv.setText(strTemp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only videos react, toggling the control bar on a quick tap; true is returned for every
		// event, pictures included.
		if (isVideo(fileName)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mTouchTime = System.currentTimeMillis();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if ((System.currentTimeMillis() - mTouchTime) < 400) {
					updateControlBar(!barShow);
				}
			}
		}
		return true;
	}

	private boolean barShow = true;

	/**
	 * Only the control bar changes; the action bar is made visible either way, and barShow records
	 * the state for the next toggle.
	 */
	public void updateControlBar(boolean show) {

		if (show) {
			mController.setVisibility(View.VISIBLE);
			actionBar.setVisibility(View.VISIBLE);
		} else {
			mController.setVisibility(View.INVISIBLE);
			actionBar.setVisibility(View.VISIBLE);
		}

		barShow = show;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler thread is quit only when one exists; the VideoCache folder under external
		// storage is then passed to FileUtil.DeleteFile on each close.
		if (mHandlerThread != null) {
			mHandlerThread.quit();
		}
		final StringBuffer pathNew = new StringBuffer();
		pathNew.append(Environment.getExternalStorageDirectory()
				.getAbsolutePath()).append(
				"/MicroCapture" + "/" + "VideoCache/");
		FileUtil.DeleteFile(pathNew.toString());
	}

	/**
	 * Created on the main thread without a looper argument, so every case runs on the UI thread
	 * and can touch views and dialogs.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
			
			switch (what) {
			case TASK_LOOP_VIDEO: {
				// Removing any pending copy first keeps a single loop message queued.
				removeMessages(TASK_LOOP_VIDEO);
				Message loop = new Message();
				loop.what = TASK_LOOP_VIDEO;
				messageHandler.sendMessageDelayed(loop, 400);
			}
				break;
			case TASK_LOOP_PHOTO:
				// bitmap is set only by the local decode; camera loads close the spinner through
				// onImageLoadLisenner instead.
				if(bitmap!=null){
					images.setImageBitmap(bitmap);
					mDialog.dismiss();
					Logi.x("关掉0");
				}
				
				break;
			case DELECT_FILE_SUCCES:// 删除成功
				// RESULT_OK tells the launching screen the file is gone before this screen closes.
				setResult(RESULT_OK);
				finish();
				mDialog.dismiss();
				Toast.makeText(FileActivity.this, R.string.delect_success,
						Toast.LENGTH_SHORT).show();
				break;
			case DELECT_FILE_ERROR:// 删除失败
				Toast.makeText(FileActivity.this, R.string.delect_error,
						Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Playback is paused and the spinner dropped before finishing, so neither outlives the
			// screen.
			videoView.pause();
			mDialog.dismiss();
			finish();
			break;

		case R.id.imageDetail:
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.image_detail);
			String name=getString(R.string.detail_name)+ ":" + Detail_Name;
			String time=getString(R.string.detail_time)+":"+Detail_Tiem;
			String size=getString(R.string.detail_size)+ ":"+ Detail_size;

			final String[] datas = new String[] {name, time,size };
			dialog.setItems(datas, null); // 设置数据源

			dialog.setNegativeButton(R.string.detail_yes, null);
			dialog.show();
			break;

		case R.id.full_screen:

			// Forces landscape; onConfigurationChanged then resizes the video and hides the bottom
			// strip.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			Constants.isLandscape = true;
			if (Constants.isLandscape) {
				bottom_stripes.setVisibility(View.GONE);
			}

			break;
		case R.id.delete_ibtn:// 删除
			AlertDialog.Builder building = new AlertDialog.Builder(
					FileActivity.this);

			building.setTitle(fileName)
					.setMessage(R.string.delect)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@SuppressWarnings("deprecation")
								public void onClick(DialogInterface dialog,
										int which) {
									List<FilesModels> result = new ArrayList<FilesModels>();
									mDialog.show();
									// A listing entry being downloaded is refused with a toast;
									// otherwise it goes to the camera api as a one-item list
									// together with messageHandler for the outcome.
									if (isList) {
										if (mFileModels.isDownload()) {// 在被下载的时候不能删除
											Toast.makeText(
													FileActivity.this,
													getString(R.string.being_downloaded),
													Toast.LENGTH_SHORT).show();
											mDialog.dismiss();
										} else {
											result.add(mFileModels);
											api.deleteFile(result, messageHandler, false,
													result);
										}
									} else {
										// Local deletes remove both the file and its thumbnail. A
										// video such as "a.MOV" first becomes "a_thm.MOV", and
										// then its last four characters become ".JPG", giving
										// "a_thm.JPG" as the download saved it. A picture keeps
										// its extension, "a.jpg"
										// becomes "a_thm.jpg", which assumes a four-character
										// extension.
										FileUtil.clearObject(str_path);
										StringBuffer sb = new StringBuffer(str_path);
										if (str_path.contains(".mp4")
												|| str_path.contains(".MP4")
												|| str_path.contains(".MOV")
												|| str_path.contains(".mov")) {
											sb.insert(sb.length() - 4, "_thm");
											sb.replace(sb.length() - 4,
													sb.length(), ".JPG");
										} else {
											sb.insert(str_path.length() - 4,
													"_thm");
										}
										FileUtil.clearObject(sb.toString());
										messageHandler
												.sendEmptyMessage(DELECT_FILE_SUCCES);
									}
									// Reached after either branch, so the cache clearing below
									// also runs when a delete was refused.
									System.out
											.println("FileActivity mFileModels.getmPath()  -----"
													+ mFileModels.getmPath());

									// 删除缓存
									new Thread() {
										@Override
										public void run() {
											// Clears the app files folder, the cache folder and
											// the "cache_download" folder on a background thread,
											// off the UI thread.
											File filesDir = getFilesDir();
											File cacheDir = getCacheDir();
											File imageCache = new File(
													FileUtil.getInternalCachePath(
															FileActivity.this,
															"cache_download"));
											DataCacheManager
													.clearCacheFolder(filesDir);
											DataCacheManager
													.clearCacheFolder(cacheDir);
											DataCacheManager
													.clearCacheFolder(imageCache);
										};
									}.start();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {

								}
							}).show();

			break;

		case R.id.share:
			// Sharing needs a network and no camera session (Constants.isStartSession); both cases
			// show the same connect-to-internet tip.
			if (Utils.isNetworkAvailable(FileActivity.this)) {
				if (Constants.isStartSession) {
					Utils.SimpleTipsDialog(FileActivity.this,
							getString(R.string.prompt),
							getString(R.string.please_connect_internet));
					return;
				}

				// Videos pass str_path as the video path and pictures as the image path, which
				// sets the share MIME type.
				if (isVideo(fileName)) {
					FileActivity.shareMsg(FileActivity.this, getString(R.string.app_name),
							"Wearcam", "Wearcam", null, str_path);
				} else {
					FileActivity.shareMsg(FileActivity.this, getString(R.string.app_name),
							"Wearcam", "Wearcam", str_path, null);
				}
			} else {
				Utils.SimpleTipsDialog(FileActivity.this,
						getString(R.string.prompt),
						getString(R.string.please_connect_internet));
			}
			break;

		case R.id.videostart:
			showvideoThread();
			break;
		}
	}

	/**
	 * Runs on the calling thread, the UI thread from initView.
	 */
	private void showPicThread() {
		
		try {
			
			if (isLocal) {
				if (bExist) {
					// Decoded at the largest power-of-two fraction of its size that still covers the
					// screen, so that a full-resolution photo fits in memory.
					BitmapFactory.Options decode = new BitmapFactory.Options();
					// The first pass reads only the dimensions. For a 4000x3000 photo on a 1920 px
					// screen, 4000/2 = 2000 is still at least 1920 so the size becomes 2, then
					// 4000/4 = 1000 stops the loop, and the photo decodes at 2000x1500.
					decode.inJustDecodeBounds = true;
					decode.inSampleSize = 1;
					BitmapFactory.decodeFile(str_path, decode);
					DisplayMetrics dm = getResources().getDisplayMetrics();
					int screen = Math.max(dm.widthPixels, dm.heightPixels);
					while (Math.max(decode.outWidth, decode.outHeight) / (decode.inSampleSize * 2) >= screen) {
						decode.inSampleSize *= 2;
					}
					decode.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(str_path, decode);
					images.setImageBitmap(bitmap);
				} else {
					
					// A local request whose file is missing falls back to the camera copy.
					imageLoader.displayImage(Constants.CAMERA_ADDRESS
							+ mFileModels.getmPath(), images,new onImageLoadLisenner());
				}
			} else {
				Logi.x("jinnnnnnnnnnnnnnnnnnnnnnnnnnn"+mFileModels.getmPath());
				
				imageLoader.displayImage(Constants.CAMERA_ADDRESS
						+ mFileModels.getmPath(), images, new onImageLoadLisenner());
			}
			
			// Posted after either kind of load; only the local decode leaves a bitmap for the
			// handler to show and dismiss.
			Message msg = messageHandler.obtainMessage();
			msg.what = TASK_LOOP_PHOTO;// 发送
			messageHandler.sendMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each outcome except start closes the spinner opened in initView.
	 */
	class onImageLoadLisenner implements ImageLoadingListener{
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			
			mDialog.dismiss();
			Logi.x("关掉2");
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			mDialog.dismiss();
			Logi.x("关掉3");
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			mDialog.dismiss();
			Logi.x("关掉4");
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// The superclass finishes the screen first; the player is paused afterwards.
		super.onBackPressed();
		videoView.pause();
	}

}
