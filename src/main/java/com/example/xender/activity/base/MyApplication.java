/*
 * Process-wide setup and shared state. On start it stores itself and its context in static fields,
 * builds the ResourceExchange that looks up layouts and ids by name, and configures the image
 * loader. It then runs a message-table update, loads PhoneData, sets up NetManager and the crash
 * handler, and starts BootService. Static helpers read user settings from the "userInformation"
 * preferences through the static context, so they need onCreate to have run first. Others report
 * storage sizes via StatFs.
 */
package com.example.xender.activity.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.example.xender.bean.PhoneData;
import com.example.xender.db.MessageBiz;
import com.example.xender.errorinfo.CrashHandler;
import com.example.xender.net.NetManager;
import com.example.xender.update.UpdateInfo;
import com.example.xender.utils.Constant;
import com.example.xender.utils.FileUtil;
import com.example.xender.utils.ResourceExchange;
import com.example.xender.utils.ShareFileUtil;
import com.talvifen.media.manager.integrate.send.BootService;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.sailerdata.entity.SailerData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

		private static MyApplication mApplication;
		
		public static ResourceExchange resourceExchange;
		private CrashHandler cHandler;
		public static Context context;
		public static boolean isShouldShowUpdateDialog = true;
		public static UpdateInfo updateInfo;
		public static String channelId = "1001";
		public static ArrayList<Activity> activitys = new ArrayList<Activity>();
		public static int UPALLCOUNTS;
		
		public static List<SailerData> sdkAllList;

		public PhoneData phoneData;

		@Override
		public void onCreate()
		{
			super.onCreate();
			// context and mApplication are set first because ResourceExchange.instance receives
			// mApplication and loadPhoneData passes the static context; moved lower, both would
			// get null.
			context = this;
			mApplication = this;
			resourceExchange = ResourceExchange.instance(mApplication);
			initImageLoader(getApplicationContext());
			refrashDB();

			loadPhoneData();
			
			NetManager.initFee(this);
			
			
			cHandler = CrashHandler.getInstance();
			cHandler.init(getApplicationContext());

			startPush();
		}

		public void initSailerAdv(Handler handler){
		
		}


		/**
		 * Maps the stored flags to a code: 0 while isfirstrun is true or absent, 1 when no userPWD
		 * is stored, 2 when a password exists and userLock is true, and 3 when a password exists
		 * but the lock is off. Example: isfirstrun=false, userPWD set and userLock=false give 3.
		 */
		public static int checkPWD()
		{
			SharedPreferences sp = context.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
			String userPwd = sp.getString("userPWD", null);
			boolean isfirstrun = sp.getBoolean("isfirstrun", true);
			boolean userlock = sp.getBoolean("userLock", false);
			int result = 0;

			if (!isfirstrun)
			{

				if (userPwd == null)
				{
					result = 1;
				} else
				{
					if (userlock && userPwd != null)
					{

						result = 2;

					} else
					{
						result = 3;

					}
				}
			}
			return result;
		}

		public static String getUserName()
		{
			SharedPreferences sp = context.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
			// A fresh six-character default is drawn on every call. When the stored name equals
			// it, the key was absent, so the value is saved with commit() and later calls return
			// that same name.
			String defalutRandom = FileUtil.getSixRandomChars();
			String userName = sp.getString("userName", defalutRandom);

			if (defalutRandom.equals(userName))
			{
				SharedPreferences.Editor e = sp.edit();
				e.putString("userName", userName);
				e.commit();
			}

			return userName;
		}

		public static Boolean getUserLock()
		{
			SharedPreferences sp = context.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
			return sp.getBoolean("userLock", false);
		}

		public static String getSSID()
		{
			// The SSID is Constant.WIFI_PRE followed by the user name, so it changes only when the
			// stored name changes.
			return Constant.WIFI_PRE + getUserName();
		}

		public static int getUserPhoto()
		{
			SharedPreferences sp = context.getSharedPreferences("userInformation", Context.MODE_PRIVATE);

			// This is 0 when no picture index was saved; getUserPhotoFromFile returns null in the
			// same case.
			int userPhoto = sp.getInt("userPic", 0);
			return userPhoto;
		}

		public static String getUserPhotoFromFile()
		{
			SharedPreferences sp = context.getSharedPreferences("userInformation", Context.MODE_PRIVATE);

			String userPto = sp.getString("userPto", null);

			return userPto;
		}

		public static synchronized MyApplication getInstance()
		{
			// Returns null until onCreate has stored the instance.
			return mApplication;
		}

		public static void cancelShowUpdate()
		{
			isShouldShowUpdateDialog = false;
			updateInfo = null;
		}

		public void initImageLoader(Context context)
		{

			// Images are decoded at full size (ImageScaleType.NONE) in RGB_565, which takes two
			// bytes per pixel.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
						// 设置下载的图片是否缓存在内存中
						.cacheOnDisc(true)
						// 设置下载的图片是否缓存在SD卡中
						.imageScaleType(ImageScaleType.NONE)
						.bitmapConfig(Bitmap.Config.RGB_565)
						// 设置图片的解码类型
						.considerExifParams(true)
						// 是否考虑JPEG图像EXIF参数（旋转，翻转）
						.build();
			// Uses two worker threads and LIFO order, so the newest requests load first. It keeps
			// one cached size per image in memory, a 2 * 1024 * 1024 = 2,097,152-byte LRU memory
			// cache, and a 50 * 1024 * 1024 = 52,428,800-byte disc cache with hash-code file
			// names.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
						.threadPoolSize(2)
						// 线程池内加载的数量
						.threadPriority(Thread.NORM_PRIORITY)
						.tasksProcessingOrder(QueueProcessingType.LIFO)
						.denyCacheImageMultipleSizesInMemory()
						.defaultDisplayImageOptions(options)
						.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
						.discCacheSize(50 * 1024 * 1024)
						.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
						.imageDownloader(new BaseImageDownloader(context))
						.build();

			// The loader is a singleton, and this init must run before any image is displayed
			// through it.
			ImageLoader.getInstance().init(config);
		}

		private void refrashDB()
		{
			MessageBiz biz = new MessageBiz(this);
			// This runs once per process start, before PhoneData is loaded.
			biz.updateLoadToFail();
		}

		
		private void startPush()
		{
			startService(new Intent(this, BootService.class));
		}

		public void loadPhoneData()
		{
			phoneData = new PhoneData();
			// Each call swaps in a new PhoneData, so references obtained earlier from getPhoneData
			// no longer see what is stored here.
			ShareFileUtil.loadPhoneData(phoneData, context);
		}

		public PhoneData getPhoneData()
		{
			return phoneData;
		}
		
		
		public static long getSDTotalSize()
		{
			long size=0;
			File path = Environment.getExternalStorageDirectory();
			if(path!=null)
			{
				StatFs stat = new StatFs(path.getPath());
				if(stat!=null)
				{
					// blockSize is a long, so the product is computed in long. For example,
					// 4,096-byte blocks times 2,000,000 blocks gives 8,192,000,000 bytes, which is
					// past the int range. The result is 0 when no path is available.
					long blockSize = stat.getBlockSize();
					
					long totalBlocks = stat.getBlockCount();
					
					size=blockSize*totalBlocks;
				}
			}
			return size;
		}
		
		public static long getSDAvailableSize()
		{
			long size=0;
			File path = Environment.getExternalStorageDirectory();
			if(path!=null)
			{
				StatFs stat = new StatFs(path.getPath());
				if(stat!=null)
				{
					long blockSize = stat.getBlockSize();
					
					// Same as getSDTotalSize, but counts only the blocks available to the app.
					long availableBlocks = stat.getAvailableBlocks();
					
					size=blockSize*availableBlocks;
				}
			}
			return size;
		}
		
		
		public static long getRomTotalSize() {
			// Same block product for the internal data partition, without the null checks of the
			// SD card versions.
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return blockSize*totalBlocks;
		}
		public static long getRomAvailableSize() {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return  blockSize*availableBlocks;
		}
		
		
	}
