/*
 * Process-wide application object that sets up shared services at startup and serves as a static
 * store over the default SharedPreferences. onCreate must run before any static accessor, because
 * it assigns instance and sSharedPre, which the hot-list, history, city and permit helpers read.
 * It also configures the image loader, cookie store, crash handler and map SDK, and fixes a device
 * identifier. Hot tables, hot processes and process history are kept through PreferenceUtils under
 * keys suffixed with "_" plus the city, so each city has its own lists, while the login user and
 * header bitmap are stored once. Table history goes to ReadHistoryDB instead of preferences.
 */
package com.garrilor.goform;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.common.CrashHandler;
import com.garrilor.goform.db.ReadHistoryDB;
import com.garrilor.goform.net.APIClient;
import com.garrilor.sdk.cache.disk.impl.TotalSizeLimitedDiscCache;
import com.garrilor.sdk.cache.disk.naming.Md5FileNameGenerator;
import com.garrilor.sdk.cache.mem.AbstractMemoryCache;
import com.garrilor.sdk.image.display.SimpleBitmapDisplayer;
import com.garrilor.sdk.image.loader.DisplayImageOptions;
import com.garrilor.sdk.image.loader.ImageLoader;
import com.garrilor.sdk.image.loader.ImageLoaderConfiguration;
import com.garrilor.sdk.image.loader.assist.LRULimitedMemoryCacheBitmapCache;
import com.garrilor.sdk.image.loader.assist.LRUMemoryCacheBitmapCache;
import com.garrilor.sdk.image.loader.assist.QueueProcessingType;
import com.garrilor.sdk.net.download.BaseImageDownloader;
import com.garrilor.sdk.net.download.SlowNetworkImageDownloader;
import com.garrilor.sdk.utils.PreferenceUtils;
import com.garrilor.sdk.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class GoFormApplication extends Application {

    /**
     * Device identifier from the telephony service. When the service returns none, a random UUID
     * is saved under "IMEI" and used instead. It is set in onCreate and used by getCurrentId when
     * no user is logged in.
     */
    public static String IMEI;

    public final static String KEY_FIRST_OPEN_PROCESS = "key_first_open_process";
    public final static String KEY_FIRST_USE = "key_first_use";

    /**
     * These are prefixes; the per-city accessors append "_" and the city, so city X uses
     * key_hot_table_X, key_hot_process_X and key_history_process_X.
     */
    public final static String KEY_HOT_TABLE = "key_hot_table";
    public final static String KEY_HOT_PROCESS = "key_hot_process";
    public final static String KEY_HISTORY_TABLE = "key_history_table";
    public final static String KEY_HISTORY_PROCESS = "key_history_process";

    public final static String KEY_USER_INFO = "key_user_info";
    public final static String KEY_USER_HEADER = "key_user_header";

    public final static String KEY_CITY = "key_city";

    public final static String KEY_USER_NAME_PERMIT = "key_user_name_permit";

    public final static String KEY_SERVER_PHONE = "key_server_phone";

    /**
     * Default preferences, assigned in onCreate and read by every static accessor below.
     */
    private static SharedPreferences sSharedPre;

    /**
     * Set in onCreate; getInst returns it, and addHistoryProcess uses it as the context for its
     * broadcast.
     */
    public static GoFormApplication instance = null;
    private DisplayImageOptions mDisplayOptions;
    /**
     * Favourite ids held only in memory; null until setFavourite is called, and never written to
     * preferences here.
     */
    private Set<Integer> myFavourite = null;

    public Set<Integer> getFavoutite() {
        return myFavourite;
    }

    public void setFavourite(Set<Integer> myFavourite) {
        this.myFavourite = myFavourite;
    }

    public static GoFormApplication getInst() {
        return instance;
    }

    public static SharedPreferences getSp() {
        return sSharedPre;
    }

    public DisplayImageOptions getDefaultDisplayImageOptions() {
        return mDisplayOptions;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that anything started by the later steps can already reach the
        // application through getInst.
        instance = this;

        // Resolves the cache directories up front; only the image directory's result is kept, for
        // the disc cache below.
        StorageUtils.getOwnCacheDirectory(GoFormApplication.this, Constants.CACHE_DIR);
        StorageUtils.getOwnCacheDirectory(this, Constants.CACHE_FILE_PATH);
        StorageUtils.getOwnCacheDirectory(this, Constants.CACHE_UPLOAD_PATH);
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), Constants.CACHE_IMAGE_PATH);

        AbstractMemoryCache<String, Bitmap> bitmapmemory;
        // One eighth of the VM heap limit in bytes; for example, a 64 MB limit gives an 8 MB
        // bitmap memory cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
        // Picks the memory cache class by API level: Gingerbread and later get
        // LRUMemoryCacheBitmapCache, older devices get LRULimitedMemoryCacheBitmapCache, and both
        // are bounded by maxMemory.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
            bitmapmemory = new LRUMemoryCacheBitmapCache(maxMemory);
        }else{
            bitmapmemory = new LRULimitedMemoryCacheBitmapCache(maxMemory);
        }
        // Image threads run below normal priority. The disc cache is capped at 10 MB with MD5 file
        // names. LIFO ordering loads the most recently requested images first, and the
        // slow-network downloader wraps the base downloader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(bitmapmemory)
                .denyCacheImageMultipleSizesInMemory()
                .discCache(new TotalSizeLimitedDiscCache(cacheDir, new Md5FileNameGenerator(), 10 * 1024 * 1024))
                .imageDownloader(new SlowNetworkImageDownloader(new BaseImageDownloader(this)))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging()
                .build();
        // Must happen before any screen displays images through ImageLoader.getInstance().
        ImageLoader.getInstance().init(config);

        // Shared options returned by getDefaultDisplayImageOptions: the launcher icon as
        // placeholder, memory and disc caching on, and RGB_565, which takes 2 bytes per pixel
        // instead of 4.
        mDisplayOptions = new DisplayImageOptions.Builder()
                .displayer(new SimpleBitmapDisplayer())
                .showStubImage(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher) // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // May come back empty or null, in which case the fallback below supplies the identifier.
        IMEI = telephonyManager.getDeviceId();

        // Reuses a UUID saved on an earlier launch, or else creates one and commits it, so later
        // launches get the same identifier.
        if(TextUtils.isEmpty(IMEI)) { // 给一个随机
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            IMEI = sp.getString("IMEI", null);
            if(IMEI == null) { // remember
                IMEI = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("IMEI", IMEI);
                editor.commit();
            }
        }

        // Assigned after the identifier step, which is why that step fetches its own preferences
        // instance.
        sSharedPre = PreferenceManager.getDefaultSharedPreferences(this);

        // Sets up the cookie store before any request goes through APIClient.
        APIClient.initCookieStore(this);

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        SDKInitializer.initialize(this);
    }

    /**
     * Table history lives in ReadHistoryDB, unlike process history, which is kept in preferences.
     */
    public static void addHistoryTable(TableInfoBean bean, String city) {
        ReadHistoryDB.addHistoryTable(getInst(), bean, city);
    }

    public static List<TableInfoBean> getHistoryTable(String city) {
        return  ReadHistoryDB.getHistoryTable(city);
    }

    public static List<TableInfoBean> getHotTables(String city) {
        // Returns null when nothing was stored for this city; the unchecked cast relies on
        // setHotTables having stored a list of TableInfoBean.
        List<TableInfoBean> tables = (List<TableInfoBean>)PreferenceUtils.getObject(sSharedPre, KEY_HOT_TABLE + "_" + city, null);
        return tables;
    }

    public static void setHotTables(String city, List<TableInfoBean> list) {
        PreferenceUtils.putObject(sSharedPre, KEY_HOT_TABLE + "_" + city, list);
    }

    public static List<ProcessInfoBean> getHotProcess(String city) {
        List<ProcessInfoBean> process = (List<ProcessInfoBean>)PreferenceUtils.getObject(sSharedPre, KEY_HOT_PROCESS + "_" + city, null);
        return process;
    }

    public static void setHotProcess(String city, List<ProcessInfoBean> list) {
        PreferenceUtils.putObject(sSharedPre, KEY_HOT_PROCESS + "_" + city, list);
    }

    /**
     * Keeps a per-city, most-recent-first list of up to three processes with no repeated ids; a
     * bean with id 0 is ignored and sends no broadcast.
     */
    public static void addHistoryProcess(ProcessInfoBean bean, String city) {
        // just add to shared preference
        // key is KEY_HISTORY_PROCESS_$city
        if (bean.id != 0) {
            // add the process
            List<ProcessInfoBean> list = (List<ProcessInfoBean>)PreferenceUtils.getObject(sSharedPre, KEY_HISTORY_PROCESS + "_" + city, null);
            if (list == null) {
                list = new ArrayList<ProcessInfoBean>();
            }
            // put the the element into front
            list.add(0, bean);
            // keep at most three items and drop older copies of the new one
            int i = 0;
            // The new bean at index 0 is always kept. After it, any item with the same id is
            // removed, and once three items are kept the rest are dropped. For example, stored
            // [B,A,C] plus A becomes [A,B,A,C], then [A,B,C]; stored [A,B,C] plus D becomes
            // [D,A,B].
            for (Iterator<ProcessInfoBean> it = list.iterator(); it.hasNext(); ) {
                ProcessInfoBean tb = it.next();
                if (i >= 3 || (i != 0 && tb.id == bean.id)) {
                    it.remove();
                } else {
                    i++;
                }
            }
            PreferenceUtils.putObject(sSharedPre, KEY_HISTORY_PROCESS + "_" + city, list);

            // tell someone to update
            LocalBroadcastManager.getInstance(instance).sendBroadcast(new Intent("com.garrilor.goform.action.READ_HISTORY_CHANGED"));
        }
    }

    /**
     * Null until addHistoryProcess has stored a list for this city.
     */
    public static List<ProcessInfoBean> getHistoryProcess(String city) {
        List<ProcessInfoBean> list = (List<ProcessInfoBean>)PreferenceUtils.getObject(sSharedPre, KEY_HISTORY_PROCESS + "_" + city, null);
        return list;
    }

    public boolean isLoginIn() {
        // Login state depends only on whether a user object is stored under KEY_USER_INFO.
        return PreferenceUtils.getObject(sSharedPre, KEY_USER_INFO, null) != null;
    }

    public UserBean getLoginUser() {
        UserBean info = (UserBean)PreferenceUtils.getObject(sSharedPre, KEY_USER_INFO, null);
        return info;
    }

    public void setLoginUser(UserBean user) {
        PreferenceUtils.putObject(sSharedPre, KEY_USER_INFO, user);
    }

    public Bitmap getUserHeader() {
        return PreferenceUtils.getBitmap(sSharedPre, KEY_USER_HEADER, null);
    }

    /**
     * A null header overwrites the stored value with an empty string instead of removing the key.
     */
    public void setUserHeader(Bitmap header) {
        if (header == null) {
            sSharedPre.edit().putString(KEY_USER_HEADER, "").commit();
        } else {
            PreferenceUtils.putBitmap(sSharedPre, KEY_USER_HEADER, header);
        }
    }

    public void setUserHeader(String file) {
        // decodeFile returns null for a missing or undecodable file, which takes the null branch
        // and clears the stored header.
        Bitmap bm = BitmapFactory.decodeFile(file);
        setUserHeader(bm);
        // The decoded bitmap is recycled right after storing, so setUserHeader(Bitmap) must be
        // finished with it when it returns.
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }

    /**
     * The logged-in user's uid takes precedence; otherwise the device identifier fixed in onCreate
     * is returned.
     */
    public String getCurrentId() {
        String deviceId;

        UserBean bean = getLoginUser();
        if(bean != null) {
            deviceId = bean.getUid();
        }
        else {
            deviceId = IMEI;
        }
        return deviceId;
    }

    public static String getServerIp() {
        // Constants.TEST switches between the test address and the fixed production base URL.
        return Constants.TEST ? Constants.TEST_IP : "http://api.sample-service.example/";
    }

    public static void setUserPermit(String permit) {
        sSharedPre.edit().putString(KEY_USER_NAME_PERMIT, permit).commit();
    }

    public static String getUserPermit() {
        // Returns an empty string, not null, when no permit was saved.
        return sSharedPre.getString(KEY_USER_NAME_PERMIT, "");
    }

    public static String getCity() {
        // Returns an empty string when no city has been chosen; MainFragment treats that as the
        // cue to open city selection.
        return sSharedPre.getString(KEY_CITY, "");
    }

    public static void setCity(String city) {
        sSharedPre.edit().putString(KEY_CITY, city).commit();
    }

    /**
     * True only for the two fixed city names compared here; an unset, empty city does not count as
     * default.
     */
    public static boolean isDefaultCity() {
        String city = getCity();
        return city.equals("全部") || city.equals("北京");
    }
}
