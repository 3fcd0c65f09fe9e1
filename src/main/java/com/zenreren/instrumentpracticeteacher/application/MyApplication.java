/*
 * Sets up process-wide services at app start and exposes them through static members. onCreate
 * picks a cache directory, initialises AVOSCloud with crash reporting and debug logging, then
 * configures the shared ImageLoader, which reads getCachePath() and so must come after CACHE_DIR
 * is set. A static activity map lets code fetch an activity by class or finish all of them.
 */
package com.zenreren.instrumentpracticeteacher.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.utils.MyWeakHashMap;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.util.Iterator;

/**
 * 
 * 自定义的Application
 * 
 */
public final class MyApplication extends Application {
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String MASTER_KEY ="YOUR_MASTER_KEY";
    public static boolean isVerticalScrolling = false ;
    public static boolean isHorizontalScrolling = false ;
    /**
     * Static, so it lasts for the process; onCreate chooses it only while null, and getCachePath
     * returns null until then.
     */
    private static File CACHE_DIR;
    private static MyApplication instance = null;
 	/**
 	 * getActivity looks entries up by fully qualified class name, e.g.
 	 * com.zenreren.instrumentpracticeteacher.ImageBrowsingActivity.
 	 */
 	public static MyWeakHashMap<String, Activity> activities = new MyWeakHashMap<String, Activity>();
	private static Context mContext;

	public MyApplication() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.LOG=true;
		instance = this;
		mContext = getApplicationContext();

		if (CACHE_DIR == null) 
		{
			// The external cache is used when storage is mounted, otherwise the internal cache;
			// getExternalCacheDir can still return null, which the next check turns into the files
			// directory.
			if (MyApplication.hasSdCard()) 
			{
				CACHE_DIR = getExternalCacheDir();
			} else 
			{
				CACHE_DIR = getCacheDir();
			}
		}
		
		if (CACHE_DIR == null) 
		{
			CACHE_DIR = getFilesDir();
		}
		AVOSCloud.initialize(this, APP_ID,APP_KEY);
		AVAnalytics.enableCrashReport(this.getApplicationContext(), true);
		AVOSCloud.setDebugLogEnabled(true);
		initImageLoader(getApplicationContext());
	}

	private void initImageLoader(Context context) {
		File cacheDir = null;
		// With storage mounted, images go to the directory named by getCachePath(); otherwise the
		// library's per-app cache directory is used.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), getCachePath());
			StorageUtils.getCacheDirectory(context);
		} else {
			cacheDir = StorageUtils.getIndividualCacheDirectory(context);
		}

		// Memory images are capped at 400x800 with one size per image, disc files are named by MD5
		// with no size limit, and LIFO loads the newest requests first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheExtraOptions(400, 800)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCache(new UnlimitedDiscCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}
	public static MyApplication getInstance() {
		return instance;
	}

	public static void finishActivities() {
		// The map is cleared only after the loop, so it is not changed while its values are
		// iterated.
		Iterator<Activity> it = activities.values().iterator();
		while (it.hasNext()) 
		{
			Activity activity = it.next();
			MyLog.i("nero", "finish:"+ activity.getClass().getSimpleName());
			activity.finish();
		}
		activities.clear();
	}

	public static <T extends Activity> T getActivity(Class<T> clz) {
		String key = clz.getName();
		if (activities.containsKey(key)) {
			return (T) activities.get(key);
		} else {
			return null;
		}
	} 
 
	public static void checkDir() 
	{
		// Does nothing before onCreate sets CACHE_DIR; mkdirs also creates missing parents.
		if (CACHE_DIR != null && !CACHE_DIR.exists()) 
		{
			CACHE_DIR.mkdirs();
		}
	}

	/**
	 * 获取缓存路径
	 * @return
	 */
	public static String getCachePath() 
	{
		return CACHE_DIR !=null ? CACHE_DIR.getPath() :null;
	}

	/**
	 * 是否支持SdCard
	 * @return
	 */
	public static boolean hasSdCard() 
	{
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) 
	    {
	        return true;
	    } 
	    return false;
	}

	public static Context getContext()
	{
		return mContext;
	}
}
