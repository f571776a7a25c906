/*
 * Sets up app-wide state when the process starts. If a server address was saved in shared
 * preferences, it replaces the base URL and rebuilds the image and API URLs from it. It then
 * creates the FinalDb database, gets the ActManager, initialises the Baidu map SDK and configures
 * the Universal Image Loader. Session, location and network flags sit in public static fields that
 * any screen reads or writes directly. Two pieces of state are created on demand: an ORMLite
 * helper that is released on terminate, and a per-instance key/value cache.
 */
package com.wp.gardebex.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.gardebex.app.R;
import com.gardebex.app.io.database.DataBaseHelper;
import com.gardebex.app.model.base.WarbandLevel;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class ApplicationEx extends FrontiaApplication {
	
	//UMSAppKey
	public static String umsAppKey, QQId, WechatId,
			SinaWeiboId,ShareUrl,EventUrl,tgUrl;
	//服务器IP
	public static String ipOfServer = "http://service.example/gardeBex/";
	
	//图片服务器
	public static String ipOfIMG = ipOfServer;
	/**
	 * Built once when the class loads from the current ipOfIMG; a later change to ipOfServer does
	 * not update it, which is why onCreate rebuilds both derived URLs after an override.
	 */
	public static String ipOfAPI = ipOfIMG+"api";
	
	
	public static String userNmae,userCode,pushChannelId,pushUserId,pushType,pushValue,orderTime,userId,userPass,
			iconId, icon,userHeadImg,cityName="武汉" ,cityPid="1", userHasHealthCard ="2";
	public static String iNmae,signText,userScore,userEmail,userPhone,timeOut,reviews,favs,orders;
	public static String userAge,userGender, verName,freeNumber;
	/**
	 * bWidth and bHeight are filled by initImageLoader from the minimum size of the
	 * shop_defaul_click drawable.
	 */
	public static int lastVersionCode,bWidth,bHeight;
	public static BDLocation location;
	public static int BUFFER_SIZE = 1024;
	
	/**
	 * Only getDataHelper sets this and only destroyDataHelper clears it, both synchronized on the
	 * class.
	 */
	public static DataBaseHelper mDataBaseHelper = null;
	
	public static FinalDb db;
	public static boolean isOAuthWechat=false,isOAuthQQ=false,isOAuthSinaWeibo=false,isGetOAuth=false;
	/**
	 * Boxed Booleans, so getIsDenyNet checks for null before unboxing.
	 */
	public static Boolean isMobile=false;
	public static Boolean isPTP=false;
	public Context mainContext;
	public static DisplayImageOptions optionsWar;
	public static String key = "YOUR_API_KEY";
	public static int warLevel = 0;
	public static List<WarbandLevel> warbandLevel = null;
	private ActManager actManager = null;
	public ActManager getActivityManager() {
		return actManager;
	}



	public void setActivityManager(ActManager actManager) {
		this.actManager = actManager;
	}

	public int maxID = 0;
	/**
	 * Plain unsynchronized HashMap; keys are chosen by callers and a stored null value is still
	 * reported by isCached.
	 */
	private Map<String, Object>mDataCache = new HashMap<String, Object>();
	
	@Override
	public void onCreate() {
		Log.i(ApplicationEx.class.getName(), "onCreate");
		super.onCreate();
		// SetServer 保存的服务器地址
		String serverIp = getSharedPreferences("setServerIP", 0).getString("serverIp", null);
		// Rebuild in the same order as the static initialisers: a saved value S gives ipOfIMG = S
		// and ipOfAPI = S + "api".
		if (serverIp != null) {
			ipOfServer = serverIp;
			ipOfIMG = ipOfServer;
			ipOfAPI = ipOfIMG + "api";
		}
		db = FinalDb.creat(this);
		actManager = ActManager.getScreenManager();
		SDKInitializer.initialize(this);
		// The loader must be initialised before any display call; this call also sets bWidth,
		// bHeight and optionsWar.
		initImageLoader(getApplicationContext());
	}

	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		Log.i(ApplicationEx.class.getName(), "onTerminate");
		// Release the database helper before the framework's own teardown.
		destroyDataHelper();
		super.onTerminate();
	}
	
	
	/**
	 * The first call creates the helper through OpenHelperManager, and later calls return that
	 * same instance. The context is used only on that first call. Because the method is
	 * synchronized, two first calls at the same time cannot both create a helper.
	 */
	public static synchronized DataBaseHelper getDataHelper(Context context) {
		if (mDataBaseHelper == null) {
			mDataBaseHelper = OpenHelperManager.getHelper(context,
					DataBaseHelper.class);
		}
		return mDataBaseHelper;
	}
	
	public static synchronized void destroyDataHelper() {
		// Does nothing if no helper was created; afterwards the next getDataHelper call creates a
		// new one.
		if (mDataBaseHelper != null) {
			OpenHelperManager.releaseHelper();
			mDataBaseHelper = null;
		}
	}
	

	/***
	 * 获取我的位置坐标
	 */
	public LatLng getMyCoord(){
		// Null when no location fix has been stored in the static field.
		if (location != null){
			
			return new LatLng(location.getLatitude(), location.getLongitude());
		} else {
			return null;
		}
	}
	/***
	 * 获取我的所在城市
	 */
	public String getMyCity(){
		// Returns an empty string, not null, when there is no fix or the fix has no city.
		if (location!=null&&location.getCity()!=null){
			
			return location.getCity();
		}else {
			return "";
		}
	}
	/*
	 * 禁网：isPTP 与 isMobile 同时为 true
	 */
	public static boolean getIsDenyNet() {
		// Returns true only when both flags are non-null and true; a null flag counts as false.
		if (isPTP != null && isMobile != null) {
			if (isPTP && isMobile) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public static void initImageLoader(Context context) {
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.shop_defaul_click);
		bHeight = drawable.getMinimumHeight();
		bWidth = drawable.getMinimumWidth();

		// Becomes the loader's default options: one placeholder while loading or for an empty URI,
		// another on failure, with caching in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shop_defaul_cg)
				.showImageForEmptyUri(R.drawable.shop_defaul_cg)
				.showImageOnFail(R.drawable.shop_defaul_click).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Same as the default options except for the loading and empty-URI placeholder; callers
		// must pass it explicitly.
		optionsWar = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pic_yz_default)
		.showImageForEmptyUri(R.drawable.pic_yz_default)
		.showImageOnFail(R.drawable.shop_defaul_click).cacheInMemory(true)
		.cacheOnDisc(true).build();
		// Memory cache is a 2 × 1024 × 1024 = 2,097,152-byte LRU that keeps one size per image.
		// The disk cache is limited to 50 MiB and 100 files, named by MD5. LIFO order loads the
		// most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100).defaultDisplayImageOptions(options)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

	}
	

	public void setCache(String key, Object value) {
		mDataCache.put(key, value);
	}

	public void clearCache() {
		if(!mDataCache.isEmpty())
			mDataCache.clear();
	}

	public Object getCache(String key) {
		return mDataCache.get(key);
	}

	public boolean isCached(String key) {
		return mDataCache.containsKey(key);
	}

	public Object removeCache(String key) {
		return mDataCache.remove(key);
	}
	
	//清空清除登录信息
	public void clearLoginInfo(){
		// Clears only these login and profile fields; userCode, the push fields, icon fields,
		// userAge and userGender keep their values.
		this.userId = null;
		userNmae = null;
		this.userPass = null;
		
		iNmae = null;
		signText = null;
		userScore =null;
		userEmail = null;
		userPhone = null;
		reviews = null;
		favs = null;
		orders = null;
	}
	
}
