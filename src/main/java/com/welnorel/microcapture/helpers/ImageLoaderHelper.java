/*
 * Builds the Universal Image Loader setup used to show images. The configuration has a five-thread
 * pool, a frequency-limited memory cache and an unlimited disc cache, along with default display
 * options. getImageLoader builds that configuration through getConfiguration, which also checks
 * free system memory, and initializes the shared loader with it. getCacheDir separately returns a
 * path under the app's internal files directory.
 */
package com.welnorel.microcapture.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welnorel.camking.R;
import com.welnorel.microcapture.utils.Logi;

import java.io.File;

public class ImageLoaderHelper {
	private static boolean use_mem_cache = true;

	public static String getCacheDir(Context context) {
		String path = "";
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_REMOVED)) {
			// 无SD卡时不做处理
		}
		// The path does not depend on the storage state. It is built from getFileStreamPath,
		// giving for example <files dir>/img_cache/HDCamCache/img_cache.
		path = context.getFileStreamPath("img_cache").getAbsolutePath() + "/HDCamCache/img_cache";
		Logi.e("ImageLoaderHelper","ImageLoaderHelper"+context.getFileStreamPath("img_cache"));
		return path;
	}

	public static ImageLoaderConfiguration getConfiguration(Context context) {
		// 获取系统剩余内存的大小，单位为M
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// availMem is in bytes, and dividing by 1024*1024 gives whole MB. Example: 95 MB is below
		// 100 and clears use_mem_cache; nothing here sets it back to true.
		long availMem = mi.availMem / (1024 * 1024);
		if (availMem < 100) {
			use_mem_cache = false;
		}

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "/HDCamCache/img_cache");
		// The memory cache limit is 2,000,000 bytes. The disc cache uses the directory from
		// StorageUtils, not the path from getCacheDir.
		config.threadPoolSize(5)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000))
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple());

		return config.build();
	}

	public static DisplayImageOptions getOptions() {
		// 设置图片显示选项
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)// 设置下载时显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty)// 设置uri为空时显示的图片
				.showImageOnFail(R.drawable.ic_error)// 设置加载失败显示的图片
				.cacheInMemory()// 缓存在内存
				.cacheOnDisc()// 缓存在disc
				.bitmapConfig(Bitmap.Config.RGB_565)// bitmap格式为RGB_565
				.build();
		return options;
	}

	public  static com.nostra13.universalimageloader.core.ImageLoader getImageLoader(Context context) {
		com.nostra13.universalimageloader.core.ImageLoader imageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		
		// Each call builds a fresh configuration, rechecking memory, before calling init on the
		// shared singleton.
		ImageLoaderConfiguration configuration=getConfiguration(context);
		
		imageLoader.init(configuration);
		return imageLoader;
	}
}
