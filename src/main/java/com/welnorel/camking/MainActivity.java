/*
 * Drives the camera's live-view screen: it shows the stream through VideoPlayerView on a
 * SurfaceView, switches photo and video mode, takes photos, starts and stops recording, and opens
 * settings or the file list. Camera commands go through api, each passed the one handler, which is
 * also published in Constants.handler; handleMessage reacts on the main thread to messages whose
 * what codes are the constants below, updating buttons, the settings label, the stream and the
 * record timer. Start-up calls wificonnect to begin a session, and a Wi-Fi receiver dims the
 * controls when the network drops. AppContext.mBuuton decides whether controls are usable and
 * whether the stream is loaded.
 */
package com.welnorel.camking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnorel.microcapture.api.NovaTekApi;
import com.welnorel.microcapture.helpers.AppContext;
import com.welnorel.microcapture.helpers.SocketManager;
import com.welnorel.microcapture.impapi.AmbaApiInterface;
import com.welnorel.microcapture.models.CmdModel;
import com.welnorel.microcapture.utils.Constants;
import com.welnorel.microcapture.utils.HDCamUtils;
import com.welnorel.microcapture.utils.Logi;
import com.welnorel.wearcam.rtsp.VideoPlayerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi") 
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private static final String TAG = "MainActivity";
	/**
	 * Message what codes for handler. The public ones can also reach it from other classes through
	 * Constants.handler, so their values must stay in step with those senders. START_SESSION also
	 * serves as an arg1 marker in REFRESH_RTSP.
	 */
	private static final int REFRESH_DATA = 1007;// 刷新
	// 拍照返回
	public static final int TAKEPHOTO_SUCCESS = 1020;

	// rec显示
	private static final int UPSHOWSETTINGLX = 1008;
	private static final int UPSHOWSETTINGZX = 1009;

	private static final int STARRECORD = 1011;
	// 录像返回
	public static final int STOPRECORD = 1010;
	// 数据返回
	public static final int GET_CONFIG_OK = 1012;
	// 银幕刷新
	public static final int SHOWPIC = 1003;
	// 显示设置界面
	public static final int SHOWSETTING = 1006;
	private static final int STARTSHUTDOWN = 101;
	private static final int START_CHECK = 103;
	/**
	 * Read from the launching intent's "wifibutton" extra, defaulting to true; false marks the
	 * screen as disconnected before the views are built.
	 */
	private boolean wifibuuton;
	public static final int UPDATATIMER = 1004;//更改定时器
	public static final int GET_CONFIG_ERROR = 1013;
	public static final int CHANGE_MODE = 2007;
	public static final int GET_RTSP = 1014;
	public static final int CONNECTTIMEOUT = 1015;
	public static final int REFRESHSETTING = 1016;
	public static final int RECORDERROR = 1018;
	public static final int REFRESH_ACTIVITY = 1019;
	public static final int TAKEPHOTO_ERROR = 1021;
	public static final int REFRESH_RTSP = 1022;
	public static final int RECORD_ERROR_NOVA = 1023;
	public static final int START_SESSION=2001;
	public static final int ISHAVE_SDC = 3024;
	public static final int GETALLMOVE = 3030;
	/* 有效控件变量 */
	private boolean isVideo = true;
	/**
	 * Toggled together with isRecord on each video tap, so the two stay equal as long as nothing
	 * else writes them.
	 */
	boolean isStartVideo = false;
	/**
	 * Stays false until an ISHAVE_SDC message arrives with arg1 1, so until then every tap on the
	 * recording button is refused.
	 */
	private boolean isHaveSD;
	AmbaApiInterface api;

	private ImageButton multimediaButton, settingButton, refreshButton;
	Button recordingButton;
	private Context context;
	MediaController mController;
	TextView lianjie_Text1, lianjie_Text2, timeText, mainsettingshow, rec;
	CheckBox mSwitchPhotoVideo;
	Thread mLoadImgThread;
	RelativeLayout RelativeLayout5, RelativeLayoutss;
	ImageView main_wifitu, main_xiangji, main_shouji, imageView;
	private VideoPlayerView videoPlayerView;
	private SurfaceView surfaceView;
	/**
	 * Static, so the double-back exit state is shared by every instance and is cleared only by
	 * MyTimerTask.
	 */
	private static Boolean isExit = false;
	// 录像正在停止
	public final int STOP_SESSION = 2002;
	public final int RESET_VF = 2003;
	public final int TAKE_PHOTO = 2004;
	public final int START_RECORD = 2005;
	public final int STOP_RECORD = 2006;
	// 开始录像时
	boolean video_recoding = false;
	// 录像时间增加
	private int time = 0;
	int cacheSize = 0;
	boolean isConnetion = true;
	private View bottom, imgLogo;// 底部 LOGO
	private boolean isDisconnect;
	boolean isSettingActivity = false;
	private boolean change = false;
	private boolean isMainActivity = false;
	private WifiManager wifiManager = null;
	static SocketManager socketManager;
	boolean isRecord=false;
	private MediaPlayer videoSoundPlayer,cameraSoundPlayer;
	//拍照录像无法同时进行
	private View.OnTouchListener multimediaButtononTouchListener=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.e(TAG, "找错9");							
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:			
				recordingButton.setEnabled(false);
				break;
			case MotionEvent.ACTION_UP:				
				recordingButton.setEnabled(true);
				break;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "找错1");
		api = AppContext.getApiVersion(this);
		setContentView(R.layout.activity_main);
		Constants.handler = handler;
		// Registered before anything else so a Wi-Fi drop during start-up already reaches
		// wifiReceiver; it is unregistered in onDestroy or on exit.
		registeWifiBST();// 注册监听
		// Setting isConnetion false here, before initView, makes nullJudge draw the disconnected
		// state.
		wifibuuton = getIntent().getBooleanExtra("wifibutton", true);
		if (!wifibuuton) {
			Toast.makeText(MainActivity.this, R.string.eeror_wifi,
					Toast.LENGTH_SHORT).show();
			isConnetion = false;
		}
		// isMainActivity is still false while initView runs, so the mainButton call inside it
		// never starts the stream; loadFram is called explicitly below once it is true.
		initView();
		imageView.setVisibility(View.INVISIBLE);
		mainsettingshow.setVisibility(View.GONE);
		isMainActivity = true;
		wificonnect();
		loadFram();
		Log.e(TAG, "找错2");
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		bottom = findViewById(R.id.bottom_bar_main);
		imgLogo = findViewById(R.id.logo_image);

		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		// Created with the video-mode stream path; CHANGE_MODE later swaps the path when the
		// camera mode changes.
		videoPlayerView = new VideoPlayerView(surfaceView,
				"rtsp://192.168.1.254:554/xxx.mov", MainActivity.this);
		videoSoundPlayer=MediaPlayer.create(this, R.raw.video_record);
		cameraSoundPlayer=MediaPlayer.create(this, R.raw.camera_click);
		
		settingButton = (ImageButton) findViewById(R.id.settingButton);
		refreshButton = (ImageButton) findViewById(R.id.refreshButton);
		recordingButton = (Button) findViewById(R.id.recording);
		timeText = (TextView) findViewById(R.id.time_Text);
		lianjie_Text1 = (TextView) findViewById(R.id.lianjie_Text1);
		lianjie_Text2 = (TextView) findViewById(R.id.lianjie_Text2);

		imageView = (ImageView) findViewById(R.id.imageview_real_time);
		main_wifitu = (ImageView) findViewById(R.id.main_wifitu);
		main_xiangji = (ImageView) findViewById(R.id.main_xiangji);
		main_shouji = (ImageView) findViewById(R.id.main_shouji);
		mainsettingshow = (TextView) findViewById(R.id.mainsettingshow);
		RelativeLayout5 = (RelativeLayout) findViewById(R.id.RelativeLayout5);

		rec = (TextView) findViewById(R.id.rec);
		rec.setVisibility(View.INVISIBLE);
		if (Constants.isRecord) {
			
		} else {
			timeText.setVisibility(View.INVISIBLE);
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Lifts the REC label in portrait only. With integer math and a 1080x1920 screen: 1080/9*5
		// = 600, minus 1920/20 = 96, giving a bottom padding of 504.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			rec.setPadding(0, 0, 0, width / 9 * 5 - height / 20);
		}

		// Makes the Wi-Fi icon pulse: alpha goes from 0.1 to 1.0 over 2 s, then reverses, forever.
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);

		alphaAnimation1.setDuration(2000);
		alphaAnimation1.setRepeatCount(Animation.INFINITE);
		alphaAnimation1.setRepeatMode(Animation.REVERSE);
		main_wifitu.setAnimation(alphaAnimation1);
		alphaAnimation1.start();
		// 底部三状态按钮
		multimediaButton = (ImageButton) findViewById(R.id.multimedia);
		mSwitchPhotoVideo = (CheckBox) findViewById(R.id.switch_photo_video);
		
		mainButton();
		// 各种空判断，即没有连接上的没有可操作的数据
		nullJudge();
		
		recordingButton.setOnClickListener(this);
		
		// Disables every control until the camera answers the mode change, since the CHANGE_MODE
		// case re-enables them. "1" selects video and "0" photo; the label is refreshed 60 ms
		// later.
		mSwitchPhotoVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setTakePhotoSwitchBtnState(false);
				if (isChecked) {
					isVideo = true;
					Constants.isPictures = false;
					sendMyMessage(UPSHOWSETTINGLX, 60);
					api.changeMode(handler, "1");
				} else {
					isVideo = false;
					Constants.isPictures = true;
					sendMyMessage(UPSHOWSETTINGZX, 60);
					api.changeMode(handler, "0");
					Log.e("TAG", "找错3");
				}
			}
		});
		mSwitchPhotoVideo.setOnTouchListener(multimediaButtononTouchListener);
		multimediaButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		
		// 全屏点击
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only landscape toggles the bars, and only on finger lift. The surface is not
				// clickable, so it hears of the lift only if it takes the whole touch.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					Log.e(TAG, "找错4");
					int action = event.getAction();
					switch (action) {
					case (MotionEvent.ACTION_UP):
						bottom.setVisibility(bottom.getVisibility() == View.VISIBLE ? View.GONE
								: View.VISIBLE);
						imgLogo.setVisibility(imgLogo.getVisibility() == View.VISIBLE ? View.GONE
								: View.VISIBLE);
						break;
					}
				}
				return true;
			}
		});
	}

	// 屏幕转向
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//取最大
			if (isVideo) {
					lp.width=width;
					lp.height=width/16*9;
			} else {
				lp.width=height/48*64;
				lp.height=height;
			}
			System.out.println("----width" + lp.width);
			System.out.println("----height" + lp.height);
			surfaceView.setLayoutParams(lp);
		} else {
			if (isVideo) {
					lp.width=width;
					lp.height=width/16*9;
			} else {
				lp.width=width;
				lp.height=width/64*48;
			}
			System.out.println("----width" + lp.width);
			System.out.println("----height" + lp.height);
			surfaceView.setLayoutParams(lp);
			// 设置Rtsp界面显示为正中
			bottom.setVisibility(View.VISIBLE);
			imgLogo.setVisibility(View.VISIBLE);
			RelativeLayout5.setVisibility(View.GONE);
			main_wifitu.setVisibility(View.GONE);
			main_xiangji.setVisibility(View.GONE);
			main_shouji.setVisibility(View.GONE);
			//重新设置rtsp的位置
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) surfaceView
					.getLayoutParams(); // 取控件当前的布局参数
			linearParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			surfaceView.setLayoutParams(linearParams);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Reacts to Wi-Fi changes. A disconnect hides the stream and dims the controls through
	 * wifibreak; a reconnect after a disconnect only asks the user to press refresh and does not
	 * reconnect by itself. RSSI changes are registered but match neither branch.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				Logi.x("网络状态改变");
				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					Toast.makeText(MainActivity.this, R.string.wifi_disconnect,
							Toast.LENGTH_SHORT).show();
					isDisconnect = true;
					surfaceView.setVisibility(View.INVISIBLE);
					wifibreak();
				}
				if (NetworkInfo.State.CONNECTED == info.getState()) {

					if (isMainActivity) {
						if (isDisconnect) {
							Toast.makeText(MainActivity.this, "请点击刷新按钮",
									Toast.LENGTH_SHORT).show();
						}

					}
					// Cleared on every connect so the refresh prompt shows once per disconnect.
					isDisconnect = false;
				}

			} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLED);

				if (wifistate == WifiManager.WIFI_STATE_DISABLED) {

					Logi.x("系统关闭wifi");
					// Marks the drop for wificonnect, which moves the value from 1 to 2.
					Constants.isBrokenPipe = 1;

					wifibreak();
				}
			}
		}

	};

	@Override
	protected void onPause() {
		Log.e(TAG, "找错5");
		super.onPause();
		Logi.x("onPause()onPause()");
		if (api instanceof NovaTekApi) {
			if (videoPlayerView != null) {
				if (bitmap != null && !bitmap.isRecycled()) {
					synchronized (bitmap) {
						bitmap.recycle();
						bitmap = null;
						System.gc();
					}
				}
				Log.e(TAG, "找错6");
			}
		}

	}

	/***
	 * 底部按钮
	 */
	private void mainButton() {
		if (!AppContext.mBuuton) {

			settingButton.setEnabled(false);
			settingButton.getBackground().setAlpha(75);
			recordingButton.setEnabled(false);
			recordingButton.getBackground().setAlpha(75);
			mSwitchPhotoVideo.setEnabled(false);
			mSwitchPhotoVideo.getBackground().setAlpha(75);

		} else {

			Logi.x("可以按");
			imageView.setVisibility(View.VISIBLE);
			settingButton.setEnabled(true);
			settingButton.getBackground().setAlpha(254);
			recordingButton.setEnabled(true);
			recordingButton.getBackground().setAlpha(254);
			mSwitchPhotoVideo.setEnabled(true);
			mSwitchPhotoVideo.getBackground().setAlpha(254);

			if (isMainActivity) {
				loadFram();
			}
		}
	}

	/**
	 * Starts the stream only when the controls are enabled and the api passes the instanceof
	 * check. The first call creates the player; later calls post REFRESH_RTSP after 60 ms, which
	 * calls play again.
	 */
	private void loadFram() {

		Log.e(TAG, "找错7");
		if (AppContext.mBuuton) {
			if (api instanceof NovaTekApi) {
				Logi.x("" + videoPlayerView.getPlayerState());
				surfaceView.setVisibility(View.VISIBLE);
				// 查看是否其他控件是否已经加载
				if (!videoPlayerView.getPlayerState()) {
					Logi.x("创建RTSP");
					imageView.setVisibility(View.GONE);
					videoPlayerView.createPlayer();

				} else {
					Logi.x("播放RTSP");
					sendMyMessage(REFRESH_RTSP, 60);
				}
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/** 注册相关事件处理 Handler */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "找错11");
			switch (msg.what) {
			case STARTSHUTDOWN:
				removeMessages(STARTSHUTDOWN);
				break;
			case UPDATATIMER:
				Log.e(TAG, "找错112");
				removeMessages(UPDATATIMER);
				break;
			case REFRESHSETTING:
				removeMessages(REFRESHSETTING);
				// A value containing "M" is stored as the photo setting; anything else is the
				// video setting, cut at the first ";", so "abc;def" becomes "abc".
				String newSV = Constants.newsettingvalue;
				if (newSV.indexOf("M") >= 0) {
					photosetting =newSV;
				} else {
					videosetting = newSV;
					if (videosetting.indexOf(";") != -1) {
						videosetting = videosetting.substring(0,
								videosetting.indexOf(";"));
					}

				}
				if (isVideo) {
					mainsettingshow.setText(Constants.newsettingvalue);
				} else {
					mainsettingshow.setText(Constants.photoValue);
				}
				break;
			// Marks the camera as connected, enables the controls and turns the api's command list
			// into label text. It then posts SHOWSETTING and pushes the phone's date and time to
			// the camera.
			case GET_CONFIG_OK:
				Log.e(TAG, "找错116");
				isConnetion = true;
				AppContext.mBuuton = true;
				mainButton();
				Bundle b = msg.getData();
				String strVideoResolution = "";
				String strImageSize = "";

				if (api instanceof NovaTekApi) {
					List<CmdModel> cmdModelList = AppContext.cmdModelList;
					for (int i = 0; i < cmdModelList.size(); i++) {
						if (cmdModelList.get(i).getCmd() == 1002) {
							// The photo-size array has at least seven entries, indexes 0 to 6; a
							// larger status is clamped to entry 6, and 6 is sent back to the
							// camera so both sides agree.
							if (cmdModelList.get(i).getStatus() > 6) {
								strImageSize = getResources().getStringArray(
										R.array._PHOTO_SIZE)[6];
								api.sendConfigWithPrarm("1002", "6", handler);
							} else {
								strImageSize = getResources().getStringArray(
										R.array._PHOTO_SIZE)[cmdModelList.get(i)
										.getStatus()];
							}
							Constants.photoValue = strImageSize;
							System.out.println("---------photo"
									+ strImageSize);
						} else if (cmdModelList.get(i).getCmd() == 2002) {
							// Movie-size statuses start at 4, so entry status-4 is shown. With a
							// five-entry array, allStatusNum is 9: status 6 shows entry 2, and
							// status 9 or more shows an empty string.
							int status = cmdModelList.get(i).getStatus();
							int allStatusNum = getResources()
									.getStringArray(R.array._MOVIE_SIZE).length + 4;
							if (status >= allStatusNum) {
								strVideoResolution = "";
							} else {
								strVideoResolution = getResources().getStringArray(
										R.array._MOVIE_SIZE)[cmdModelList.get(i)
										.getStatus()
										- 4];
								
								Constants.newsettingvalue = strVideoResolution;
								api.sendConfigWithPrarm("2002",
										status + "", handler);
							}
						}
					}
					mainsettingshow(strVideoResolution, strImageSize);
					// 刷新时间
					updateTimeCAM();
				}
				break;

			case CONNECTTIMEOUT:
				Log.e(TAG, "找错1116");
				removeMessages(CONNECTTIMEOUT);
				break;
			case SHOWSETTING:
				// Bundle keys "video" and "photo" come from mainsettingshow. For the api types
				// that fail the instanceof test, "P" becomes "fps", so "30P" shows as "30fps".
				Bundle show = msg.getData();
				videosetting = show.getString("video");
				if (!(api instanceof NovaTekApi)) {

					videosetting = videosetting.replaceAll("P", "fps");
				}
				photosetting = show.getString("photo");
				mainsettingshow.setVisibility(View.VISIBLE);
				if (isVideo) {
					sendMyMessage(UPSHOWSETTINGLX, 60);
				} else {
					sendMyMessage(UPSHOWSETTINGZX, 60);
				}
				break;
			case UPSHOWSETTINGLX:
				mainsettingshow.setText(Constants.newsettingvalue);

				break;
			case UPSHOWSETTINGZX:
				mainsettingshow.setText(Constants.photoValue);
				break;
			// Clears the display and disables the controls, then starts a new session; doOtherInit
			// passes false to startSession.
			case REFRESH_DATA:
				Log.e(TAG, "找错113");
				isConnetion = true;
				AppContext.mBuuton = false;
				surfaceView.setVisibility(View.INVISIBLE);
				mainButton();
				mainsettingshow.setText("");
				// 开始多方位的刷新
				doOtherInit();
				break;

			case GET_CONFIG_ERROR:
				break;
			case START_CHECK:
				Log.e(TAG, "找错114");
				removeMessages(START_CHECK);
				break;
			// Posted 6 ms after a tap that stops recording; it resets the timer and the REC label.
			case STOPRECORD:
				Log.e(TAG, "找错1115");
				removeMessages(STOPRECORD);
				 timerStop();
				break;

			// Skips drawing when onPause or the exit path has already recycled the bitmap.
			case SHOWPIC:
				Log.e(TAG, "找错111");
				removeMessages(SHOWPIC);
				if (bitmap != null && !bitmap.isRecycled()) {
					synchronized (bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				}
				break;
			// arg1 0 is photo mode and 1 is video mode. Each swaps the recording button's image,
			// points the player at that mode's stream and restarts playback, and the controls are
			// re-enabled either way.
			case CHANGE_MODE:

				setTakePhotoSwitchBtnState(true);
				if (msg.arg1 == 0) {
					recordingButton.setBackgroundResource(R.drawable.camera_bt);
					videoPlayerView.setmFilePath("http://192.168.1.254:8192");
					videoPlayerView.play();
				} else if (msg.arg1 == 1) {
					recordingButton.setBackgroundResource(R.drawable.shoot);
					videoPlayerView.setmFilePath("rtsp://192.168.1.254:554/xxx.mov");
					videoPlayerView.play();
				}
				break;
			case ISHAVE_SDC:
				isHaveSD = msg.arg1 == 1;
				break;
			// Recording failure, shown as a full memory card. The flags are reset so the next tap
			// starts a new recording, and refresh re-sends the current mode to the camera.
			case RECORDERROR:
				Log.e(TAG, "找错1113");
				SimpleTipsDialog(R.string.prompt,
						R.string.memory_card_full);
				timerStop();
				timeText.setText(" ");
				recordingButton.getBackground().setAlpha(254);
				recordingButton.setEnabled(true);
				isStartVideo=false;
				isRecord=false;
				refresh();
				break;
			case RECORD_ERROR_NOVA:
				Log.e(TAG, "找错1114");
				Toast.makeText(MainActivity.this, R.string.error,
						Toast.LENGTH_SHORT).show();
				timerStop();
				timeText.setText(" ");
				recordingButton.getBackground().setAlpha(254);
				recordingButton.setEnabled(true);
				isStartVideo=false;
				isRecord=false;
				refresh();				
				break;
			case REFRESH_ACTIVITY:
				Log.e(TAG, "找错1117");
				timerStop();
				timeText.setText(" ");
				refresh();
				break;
			case TAKEPHOTO_ERROR:
				// Undoes the disabling done by the photo tap in onClick.
				recordingButton.setEnabled(true);
				recordingButton.getBackground().setAlpha(254);
				setTakePhotoSwitchBtnState(true);
				Toast.makeText(MainActivity.this, R.string.error,
						Toast.LENGTH_SHORT).show();
				break;
			case TAKEPHOTO_SUCCESS:
				setTakePhotoSwitchBtnState(true);
				sendMyMessage(REFRESH_RTSP, 60);
				break;
			// Messages from sendMyMessage carry arg1 0, so only a sender that sets arg1 to
			// START_SESSION re-enables settings and starts the record timer here.
			case REFRESH_RTSP:
				if(videoPlayerView!= null){
					videoPlayerView.play();
				}
				if (msg.arg1 == START_SESSION) {
					settingButton.getBackground().setAlpha(254);
					settingButton.setEnabled(true);
					timerStart();
				}
				break;
			// A "isRecord" value of true means the camera is already recording, so the config is
			// not requested; otherwise getConfig should lead on to GET_CONFIG_OK.
			case START_SESSION:
				Log.e(TAG, "找错115");
				boolean isPre = msg.getData().getBoolean("isRecord");
				// 未在录像时重新获取配置
				if (!isPre) {
					Logi.x("去获取数据");
					api.getConfig(handler);
				}
				timeText.setText(" ");
				break;
			}
		}
	};


	/**
	 * 单击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.refreshButton:
			refresh();
			break;
		case R.id.settingButton:

			isSettingActivity = true;
			Intent settingIntent = new Intent();
			// Only the NovaTek camera has a settings screen.
			if (api instanceof NovaTekApi) {
				settingIntent.setClass(MainActivity.this, SettingActivity.class);
				startActivity(settingIntent);
			}
			break;
		case R.id.recording:
			// Blocks repeat taps while a command is in flight; the postDelayed below makes the
			// button clickable again after 2.5 s, and the early return for a missing card restores
			// it at once.
			recordingButton.setClickable(false);
			if (!isHaveSD) {
				Toast.makeText(MainActivity.this, "no sd", Toast.LENGTH_SHORT).show();
				recordingButton.setClickable(true);
				return;
			}
			if (isVideo) {
				// Passing the current state enables the mode switch and file button (and stops the
				// timer) when stopping, and dims them when starting.
				setSwitchBtnState(isStartVideo);
				if(isStartVideo){
					sendMyMessage(STOPRECORD, 6);
					
				}else{
					sendMyMessage(UPDATATIMER,6);
				}
				// startRecord gets the state from before this tap, then both flags flip; for
				// example, the first tap passes false and leaves isRecord and isStartVideo true.
				api.startRecord(handler,isRecord);
				isRecord=!isRecord;
				isStartVideo=!isStartVideo;
				videoSoundPlayer.start();
			} else {
				// A photo disables all controls, and TAKEPHOTO_SUCCESS or TAKEPHOTO_ERROR
				// re-enables them.
				setTakePhotoSwitchBtnState(false);
				recordingButton.getBackground().setAlpha(75);
				isStartVideo=false;
				api.takePhoto(handler);
				recordingButton.setEnabled(false);
				cameraSoundPlayer.start();
			}
			recordingButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					recordingButton.setClickable(true);
				}
			}, 2500);
			break;
		case R.id.multimedia:
			// Sets a shared flag before the file list opens.
			Constants.isList = true;
			Intent multimediaIntent = new Intent();
			multimediaIntent.setClass(MainActivity.this, FilesListActivity.class);
			startActivity(multimediaIntent);

			break;

		}

	}

	/**
	 * Builds a fresh Message on every call, since a Message cannot be queued twice. The delay is
	 * in milliseconds, and the handler's looper lets this be called from background threads such
	 * as the one in refreshRTSP.
	 */
	private void sendMyMessage(int what, int time) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessageDelayed(msg, time);
	}
	
	AlertDialog builder;
	
	/**
	 * Builds a new dialog only when none is showing, so repeated errors do not stack dialogs.
	 * Dismissing it also blanks the time text.
	 */
	private void SimpleTipsDialog(int titleid, int msgid) {
		if (builder == null || !builder.isShowing()) {
			builder = new AlertDialog.Builder(this)
			.setTitle(getString(titleid))
			.setMessage(getString(msgid))
			.setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							timeText.setText(" ");
						}
					}).show();
		}
		
	}
	
	/**
	 * Sends the phone's current date as yyyy-MM-dd and time as HH:mm:ss to the camera, each
	 * through its own api call.
	 */
	protected void updateTimeCAM() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new Date());
		SimpleDateFormat sDateFormat1 = new SimpleDateFormat("HH:mm:ss");
		String time = sDateFormat1.format(new Date());
		api.setDate(date);
		api.setTime(time);
	}
	
	/**
	 * Connected shows the normal icons and hints. Disconnected also clears AppContext.mBuuton, so
	 * the next mainButton call disables the controls, and shows the three status images.
	 */
	protected void nullJudge() {
		// 判断是否连接上
		if (isConnetion) {
			main_xiangji.setImageDrawable(getResources().getDrawable(
					R.drawable.main_xiangji));
			main_wifitu.setImageDrawable(getResources().getDrawable(
					R.drawable.main_wifitu));
			
			lianjie_Text1.setText(R.string.Connect_camera);
			lianjie_Text1.setTextColor(Color.GRAY);
			lianjie_Text2.setText(R.string.Keep_steady);
		} else {
			
			AppContext.mBuuton = false;
			main_xiangji.setImageDrawable(getResources().getDrawable(
					R.drawable.main_x));
			main_wifitu.setImageDrawable(getResources().getDrawable(
					R.drawable.main_w));
			lianjie_Text1.setText(R.string.disconnected);
			lianjie_Text1.setTextColor(Color.YELLOW);
			lianjie_Text2.setText(R.string.Please_check);
			main_wifitu.setVisibility(View.VISIBLE);
			main_xiangji.setVisibility(View.VISIBLE);
			main_shouji.setVisibility(View.VISIBLE);
		}
	}
	
	

	// 录制开始时线程出来计时
	// 计时器
	MyTimerTask task;
	// 定时器
	Timer timer;
	TimerTask taskREC;


	/**
	 * Dims settings and refresh while recording, then ticks every second after a 100 ms start. Any
	 * earlier timer is cancelled first so two tasks never count into the same time field.
	 */
	private void timerStart() {
		settingButton.getBackground().setAlpha(75);
		settingButton.setEnabled(false);
		refreshButton.getBackground().setAlpha(75);
		refreshButton.setEnabled(false);
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(); // 实例化定时器；
		taskREC = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						// The Timer thread only posts to the UI thread, so time and the views
						// change on one thread; for example, time 75 shows "01:15".
						time++;
						DecimalFormat df = new DecimalFormat("00");
						String minutes = df.format(time / 60);
						String second = df.format(time % 60);
						Logi.x("tx_timer  + " + minutes + ":" + second);
						timeText.setVisibility(View.VISIBLE);
						timeText.setText(minutes + ":" + second);
						recordingButton.getBackground().setAlpha(254);
						// Flips the REC label between red and transparent each tick, so it blinks
						// with a 2 s period.
						if (change) {
							change = false;
							rec.setTextColor(Color.TRANSPARENT);
						} else {
							change = true;
							rec.setTextColor(Color.RED);
						}
					}
				});
			}
		};
		timer.schedule(taskREC, 100, 1000); // 开始定时器调度，间隔时间为1000ms
		rec.setVisibility(View.VISIBLE);
	}

	/**
	 * Restores settings and refresh, hides the timer and REC label and resets time to 0. A
	 * cancelled Timer cannot be reused, so timerStart always builds a new one.
	 */
	private void timerStop() {
		settingButton.getBackground().setAlpha(254);
		settingButton.setEnabled(true);
		refreshButton.getBackground().setAlpha(254);
		refreshButton.setEnabled(true);
		if (timer != null) {
			timer.cancel();
		}
		timeText.setVisibility(View.GONE);
		rec.setVisibility(View.GONE);
		time = 0;
	}

	/**
	 * Clears the static isExit flag; onKeyDown schedules it 2 s after the first back press.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			isExit = false;
		}
	}

	/**
	 * One timer for the exit window, reused across presses; the previous task is cancelled before
	 * a new one is scheduled.
	 */
	Timer tExit = new Timer();

	Bitmap bitmap = null;
	private String videosetting = "";
	private String photosetting = "";
	private void doOtherInit() {
		Log.e(TAG, "找错10");
		Logi.x("去startSession");
		api.startSession(handler, false);
	}
	
	/**
	 * true suits stopping a recording: the mode switch and file button come back, and the timer
	 * stops. false suits starting one: they are dimmed along with the recording button.
	 */
	private void setSwitchBtnState(boolean isEnable) {
		multimediaButton.setEnabled(isEnable);
		mSwitchPhotoVideo.setEnabled(isEnable);
		multimediaButton.getBackground().setAlpha(isEnable?254:75);
		mSwitchPhotoVideo.getBackground().setAlpha(isEnable?254:75);	
		if (isEnable) {
			timerStop();
		}else {
			recordingButton.getBackground().setAlpha(75);
		}
	}
	/**
	 * Enables or disables all five controls together, at alpha 254 or 75, around commands that
	 * must not overlap.
	 */
	private void setTakePhotoSwitchBtnState(boolean isEnable) {
		multimediaButton.setEnabled(isEnable);
		mSwitchPhotoVideo.setEnabled(isEnable);
		settingButton.setEnabled(isEnable);
		refreshButton.setEnabled(isEnable);
		recordingButton.setEnabled(isEnable);
		refreshButton.getBackground().setAlpha(isEnable?254:75);
		recordingButton.getBackground().setAlpha(isEnable?254:75);
		multimediaButton.getBackground().setAlpha(isEnable?254:75);
		mSwitchPhotoVideo.getBackground().setAlpha(isEnable?254:75);
		settingButton.getBackground().setAlpha(isEnable?254:75);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(MainActivity.this, R.string.Again_exit_program,
						Toast.LENGTH_SHORT).show();

				if (task != null) {
					task.cancel();
				}
				task = new MyTimerTask();
				tExit.schedule(task, 2000);
			} else {
				// The session-stop HTTP request runs on its own thread because Android does not
				// allow network calls on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						HDCamUtils
								.executeHttpGet(Constants.SESSION_STOP_URL);
					}
				}).start();

				try {
					// Unregistering here sets wifiReceiver to null, so the later call from
					// onDestroy does nothing instead of unregistering twice.
					unRegisteWifiBST();
				} catch (Exception e) {
					e.printStackTrace();
				}
				isConnetion = false;
				if (handler != null)
					handler.removeMessages(SHOWPIC);
				if (bitmap != null && !bitmap.isRecycled()) {
					synchronized (bitmap) {
						bitmap.recycle();
						bitmap = null;
						System.gc();
					}
				}

				finish();
				System.exit(0);
			}
		}
		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isConnetion = true;
		mainsettingshow.setText(isVideo?Constants.newsettingvalue:Constants.photoValue);
		setTakePhotoSwitchBtnState(false);
		api.changeMode(handler, isVideo?"1":"0");
	}
	@Override
	protected void onResume() {
		super.onResume();
		mainsettingshow.setText(isVideo?Constants.newsettingvalue:Constants.photoValue);
	}

	/**
	 * On a background thread, sends a token-bearing socket message if the settings screen was
	 * opened since the last call, then posts REFRESH_DATA at once to start a new session.
	 */
	protected void refreshRTSP() {
		Logi.x("refreshRTSP()");
		socketManager = SocketManager.getInstance();
		new Thread() {
			@Override
			public void run() {
				if (isSettingActivity) {
					isSettingActivity = false;
					Constants.isStop_VF = false;
					Map<String, Object> map_rest = new HashMap<String, Object>();
					map_rest.put("msg_id", 259);
					map_rest.put("token", AppContext.getToken());
					socketManager.sendTCP(map_rest);
				}
				sendMyMessage(REFRESH_DATA, 0);
			}
		}.start();
	}

	/**
	 * Shows the disconnected state and disables the controls; clearing AppContext.mBuuton before
	 * mainButton makes it take the disable path.
	 */
	protected void wifibreak() {
		mainsettingshow.setText(" ");
		isConnetion = false;
		nullJudge();
		AppContext.mBuuton = false;
		mainButton();
	}

	/**
	 * Starts a session and draws the connected state without waiting for a network event; a
	 * pending drop marker of 1 becomes 2.
	 */
	protected void wificonnect() {
		Logi.x("连接上wifi");
		if (Constants.isBrokenPipe == 1) {
			Constants.isBrokenPipe += 1;
		}
		doOtherInit();
		isConnetion = true;
		nullJudge();
		wifibuuton = true;
	}

	private void registeWifiBST() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisteWifiBST();
		videoSoundPlayer.release();
		cameraSoundPlayer.release();
	}

	private void unRegisteWifiBST() {
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}

	private void analyzeConfig(String strParam) {
		String strVideoResolution = "", strImageSize = "";
		int s = strParam.indexOf("#video resolution");
		strVideoResolution = strParam.substring(s + 18, s + 18 + 18).replace(
				"o", "");
		int m = strParam.indexOf("#size");
		strImageSize = strParam.substring(m + 6, strParam.indexOf(")o") + 1)
				.replace("o", " ");

		mainsettingshow(strVideoResolution, strImageSize);
	}
	

	/**
	 * Sends both setting strings to the handler's SHOWSETTING case in a Bundle under "video" and
	 * "photo".
	 */
	private void mainsettingshow(String strVideoResolution, String strImageSize) {
		Message massageMessage = new Message();
		massageMessage.what = SHOWSETTING;
		Bundle bundle = new Bundle();
		bundle.putString("video", strVideoResolution);
		bundle.putString("photo", strImageSize);
		massageMessage.setData(bundle);
		handler.sendMessage(massageMessage);
	}	
	/**
	 * Disables the controls and re-sends the mode that matches the switch (checked is video); the
	 * CHANGE_MODE reply re-enables them and restarts playback.
	 */
	private void refresh(){
		Log.e("", "13的前面");
		Log.e("", "走到13");						
		setTakePhotoSwitchBtnState(false);
		if ( mSwitchPhotoVideo.isChecked()) {
			api.changeMode(handler, "1");
		} else {
			api.changeMode(handler, "0");
		}
	}
	/**
	 * Formats a duration as m:ss, or h:mm:ss once it reaches an hour, keeping the sign. For
	 * example, 3,725,000 ms gives "1:02:05", 125,000 gives "2:05" and -125,000 gives "-2:05".
	 */
	public static String millisToString(long millis) {
		boolean negative = millis < 0;
		millis = Math.abs(millis);

		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		int hours = (int) millis;

		// The US locale keeps the two-digit pad in ASCII digits whatever the device language.
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		format.applyPattern("00");
		String time;
		// millis now holds whole hours, so this tests for at least one hour.
		if (millis > 0) {
			time = (negative ? "-" : "") + hours + ":" + format.format(min)
					+ ":" + format.format(sec);
		} else {
			time = (negative ? "-" : "") + min + ":" + format.format(sec);
		}

		return time;
	}

	/**
	 * Returns false so any view this listener is set on still handles the touch itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
