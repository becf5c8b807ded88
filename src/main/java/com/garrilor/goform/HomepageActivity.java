/*
 * Hosts the app's home screen inside a sliding-menu layout and drives first-run setup and
 * background data sync. On create it seeds a bundled SQLite database from assets, wires the main
 * and menu fragments to one SlidingMenu, then starts, in order, the one-time prompt overlay, local
 * data import, the update check, a silent re-login and a test-server toast. Local import runs on
 * worker threads and loads hot processes and hot table files from bundled assets. A version
 * request then decides whether table and process derivation data must be pulled page by page; each
 * page callback applies its page in a transaction on a new thread, records progress in VersionDB
 * and requests the next page until the last one.
 */
package com.garrilor.goform;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.garrilor.goform.activity.SlidingActivity;
import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.bean.VersionBean;
import com.garrilor.goform.common.FileDownloadManager;
import com.garrilor.goform.common.GoLog;
import com.garrilor.goform.common.UserBasicDataUtils;
import com.garrilor.goform.db.GoformSQLiteOpenHelper;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.db.TableInfoDB;
import com.garrilor.goform.db.VersionDB;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.DataParserUtil;
import com.garrilor.goform.net.HttpResponseHandler;
import com.garrilor.goform.net.api.GetVersionAPI;
import com.garrilor.goform.net.api.SyncDerivationAPI;
import com.garrilor.goform.net.api.SyncProcessAPI;
import com.garrilor.goform.net.api.UserLoginAPI;
import com.garrilor.goform.process.step.ProcessBaseStep;
import com.garrilor.goform.process.step.ProcessStepAddress;
import com.garrilor.goform.test.Test;
import com.garrilor.goform.widget.ProgressiveDialog;
import com.garrilor.sdk.ui.sliding.SlidingMenu;
import com.garrilor.sdk.utils.FileUtils;
import com.garrilor.sdk.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序首页
 */
public class HomepageActivity extends SlidingActivity {

	/**
	 * 每次查询分页的条数
	 */
	public final static int DEFAULT_PAGE_SIZE = 200;

	/**
	 * One menu instance shared by both fragments; onBackPressed also checks it first to decide
	 * whether back just closes the menu.
	 */
	private SlidingMenu mSlidingMenu;
	private MainFragment mMainFragment;
	private MainMenuFragment mMenuFragment;

	/**
	 * Built in onCreate only after the bundled table database has been copied into place, so it
	 * opens the seeded file on first launch.
	 */
	private TableInfoDB mTableDB;
	private ProcessInfoDB mProcessDB;

	/**
	 * Singleton fetched in onCreate and released in onDestroy.
	 */
	private FileDownloadManager mFileManager;

	/** 菜单展开后主界面仍占屏幕宽度的比例 */
	public final static float BEHIND_OFFSET_SCALE = 0.2f;

	/**
	 * SharedPreferences flag checked and set by initHotProcess so its asset import runs at most
	 * once per install.
	 */
	private final static String KEY_HOT_PROCESS_LOCAL_INIT = "hot_process_local_initialized";

	/**
	 * 每个key表表单或流程的名字，每个value表流程或表单同路径的存放位置
	 */
	public static final Map<String, String> assetsMap = new HashMap<String, String>();

	static {
		// Keys are the file names copyFile receives as src, and values are asset paths. Each form
		// has a plain entry and an "s" sample entry because copyAsses copies both a bean's
		// fileName and its sampleName through this map. A name missing here gives copyFile no
		// asset path, so nothing is copied for it.
		assetsMap.put("办理进京证录入信息登记表.pdf", "files/1.pdf");
		assetsMap.put("办理进京证录入信息登记表s.pdf", "files/1_s.pdf");
		assetsMap.put("行政许可申请表.pdf", "files/2.pdf");
		assetsMap.put("行政许可申请表s.pdf", "files/2_s.pdf");
		assetsMap.put("机动车驾驶证申请表.pdf", "files/3.pdf");
		assetsMap.put("机动车驾驶证申请表s.pdf", "files/3_s.pdf");
		assetsMap.put("领取独生子女父母光荣证申请书.pdf", "files/4.pdf");
		assetsMap.put("领取独生子女父母光荣证申请书s.pdf", "files/4_s.pdf");
		assetsMap.put("申请结婚登记声明书s.pdf", "files/5_s.pdf");
		assetsMap.put("申请结婚登记声明书.pdf", "files/5.pdf");
		assetsMap.put("税务登记表适用单位纳税人s.pdf", "files/6_s.pdf");
		assetsMap.put("税务登记表适用单位纳税人.pdf", "files/6.pdf");
		assetsMap.put("再生育一个子女申请审批表s.pdf", "files/7_s.pdf");
		assetsMap.put("再生育一个子女申请审批表.pdf", "files/7.pdf");
		assetsMap.put("中国公民出入境证件申请表s.pdf", "files/8_s.pdf");
		assetsMap.put("中国公民出入境证件申请表.pdf", "files/8.pdf");
		assetsMap.put("北京市组织机构代码申请表s.pdf", "files/9_s.pdf");
		assetsMap.put("北京市组织机构代码申请表.pdf", "files/9.pdf");
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 首次启动时将assets中的数据库拷贝到databases目录下
		try {
			// The copy happens only when the database file is absent, so an existing local
			// database is never replaced by the bundled one.
			File res = getDatabasePath("table_file_db");
			if (!res.exists()) {
				InputStream fis = getResources().getAssets().open("table_file_db");
				File dir = res.getParentFile();
				// The databases directory may not exist yet on a fresh install, so it is created
				// before the target file.
				dir.mkdirs();
				if (!res.exists()) {
					res.createNewFile();
				}
				FileUtils.copyStream(fis, new FileOutputStream(res));
			}

		} catch (IOException e) {
			// A failed copy is only logged; startup continues with whatever database file exists.
			e.printStackTrace();
		}
		mTableDB = new TableInfoDB(this);
		mProcessDB = ProcessInfoDB.getInst();
		mFileManager = FileDownloadManager.getInstance();

		getWindow().setBackgroundDrawableResource(R.drawable.main_window_bg);
		// set the Above View
		setContentView(R.layout.activity_main);
		// set the Behind View
		setBehindContentView(R.layout.activity_menu);

		mMainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(
				R.id.main_content);

		mMenuFragment = (MainMenuFragment) getSupportFragmentManager().findFragmentById(
				R.id.menu_content);

		// Example: on a 1080 px wide screen the behind offset is 1080 * 0.2 = 216 px, so the open
		// menu covers the other 864 px.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setBehindOffset((int) (screenWidth * BEHIND_OFFSET_SCALE));
		mSlidingMenu.setFadeDegree(0.f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setMode(SlidingMenu.LEFT);

		mSlidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The menu grows from 0.75 when closed to 1.0 when fully open, pivoting on the
				// left edge at mid-height; at percentOpen 0.5 the scale is 0.875.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
			}
		});
		mSlidingMenu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Mirror of the menu transform: the main view shrinks from 1.0 to 0.75 as the menu
				// opens, so at 0.5 both views are drawn at 0.875.
				float scale = (float) ((1 - percentOpen) * 0.25 + 0.75);
				canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
			}
		});
		setSlidingActionBarEnabled(false);

		// Both fragments receive the same SlidingMenu, and the menu fragment also gets a reference
		// to the main fragment.
		mMainFragment.setSlidingMenu(mSlidingMenu);
		mMenuFragment.setSlidingMenu(mSlidingMenu);
		mMenuFragment.setMainFragment(mMainFragment);
		// Called after the fragments are wired, because initFirstData may show a dialog and start
		// threads that touch the databases created above.
		showPromptView();
		initFirstData();
		initUmengSDK();
		login();
		showTestServer();
	}

	private void showPromptView() {
		// The key defaults to true, so a fresh install shows the prompt.
		boolean first = GoFormApplication.getSp().getBoolean("key_first_use", true);
		if (first) {
			final View promptView = findViewById(R.id.prompt_layout);
			// The prompt appears 300 ms after create and fades in over 400 ms; a tap fades it out
			// over 400 ms.
			promptView.postDelayed(new Runnable() {
				@Override
				public void run() {
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
					alphaAnimation.setDuration(400);
					promptView.setVisibility(View.VISIBLE);
					promptView.startAnimation(alphaAnimation);
				}
			}, 300);

			promptView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlphaAnimation alphaAnimation = new AlphaAnimation(1.f, 0.f);
					alphaAnimation.setDuration(400);
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// The view stays visible while fading out and becomes GONE at the end,
							// which removes it from layout and touch handling.
							promptView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							promptView.setVisibility(View.GONE);
						}
					});

					promptView.startAnimation(alphaAnimation);
				}
			});
			// The flag is cleared as soon as the prompt is scheduled, so it is shown on the first
			// launch only, even if the user never taps it.
			GoFormApplication.getSp().edit().putBoolean("key_first_use", false).commit();
		}
	}

	/**
	 * 如果是测试服务器，则弹出提示
	 */
	private void showTestServer() {
		// Shown only when Constants.TEST is true.
		if (Constants.TEST)
			Toast.makeText(this, R.string.test_app, Toast.LENGTH_LONG).show();
	}

	/**
	 * 初始化umeng相关的SDK
	 */
	private void initUmengSDK() {
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setDownloadListener(null);
		UmengUpdateAgent.setDialogListener(null);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Only status 0 opens the update dialog; every other status is ignored.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(HomepageActivity.this, updateInfo);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MobclickAgent resume and pause calls are paired with the activity lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Time of the last back press that only showed the quit toast; 0 means there has been none
	 * yet.
	 */
	long backTime = 0;

	@Override
	public void onBackPressed() {
		// Back is handled in priority order: close the menu, let the main fragment consume it, and
		// otherwise require a second press within 2000 ms. Example: a press at t=10000 shows the
		// toast, and a press at t=11500 (gap 1500) exits; a press at t=12500 instead resets the
		// timer and shows the toast again.
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
		} else {
			if (!mMainFragment.onBackPressed()) {
				if (System.currentTimeMillis() - backTime < 2000) {
					super.onBackPressed();
				} else {
					backTime = System.currentTimeMillis();
					ToastUtils.showShort(this, R.string.quit_press_second);
				}
			}
		}
	}

	/**
	 * 初始化首页数据（热门流程、热门表单文件），并同步服务器数据
	 */
	private void initFirstData() {
		// An empty or null root list means no table data exists locally, so a progress dialog is
		// shown and import and sync run on one thread.
		List<TableInfoBean> list = mTableDB.getRootInfo();
		if (list == null || list.size() == 0) {
			// 本地没数据
			showProgressDialog();
			Thread thread = new Thread() {
				@Override
				public void run() {
					initHotProcess();
					List<TableInfoBean> tableBeans = Test.getHotTables();
					copyAsses(mTableDB, tableBeans);
					// syncData only issues the version request and returns, so the dismissal below
					// follows the local asset import rather than the finished sync.
					syncData();
					dismissProgressDialog();
				}
			};
			thread.start();
		} else {
			// 有数据
			Thread thread = new Thread() {
				@Override
				public void run() {
					initHotProcess();
					List<TableInfoBean> tableBeans = Test.getHotTables();
					copyAsses(mTableDB, tableBeans);
				}
			};
			thread.start();
			// With data already present, the sync starts immediately while the asset refresh runs
			// on its own thread.
			syncData();
		}
	}

	private void login() {
		// The password is kept Base64-encoded under key_PASSWORD in "sp_login" and decoded before
		// the request. An empty username or decoded password skips the request.
		if (GoFormApplication.getInst().isLoginIn()) {
			// 如果已经登录了
			SharedPreferences sp = getSharedPreferences("sp_login", MODE_PRIVATE);
			String username = sp.getString("key_username", "");
			String pw = sp.getString("key_PASSWORD", "");
			String password = new String(Base64.decode(pw, Base64.NO_WRAP));

			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				UserLoginAPI userLoginAPI = new UserLoginAPI(username, password);
				userLoginAPI.setCallback(new BasicResponse.APIFinishCallback() {
					@Override
					public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
						// Results are ignored once the activity is finishing. A null response
						// leaves the current login state untouched; otherwise the returned user is
						// stored and user info is fetched.
						if (!isFinishing()) {
							if (response != null) {
								UserLoginAPI.LoginAPIResponse resp = (UserLoginAPI.LoginAPIResponse) response;
								GoFormApplication.getInst().setLoginUser(resp.user);
								UserBasicDataUtils.getUserInfo(null);
							}
						}
					}
				});
				APIClient.execute(userLoginAPI);
			}
		}
	}

	/**
	 * 第一次进来的时候读入首页需要陈列的表单tips
	 * 
	 * @param tableDB
	 *            数据库操作接口
	 */
	private void initHotTableTips(TableInfoDB tableDB) {
		// The asset holds an array of objects with tableId and tips. A missing key throws
		// JSONException, which stops the remaining entries.
		String json = Test.readAssetJSON("table_tiplist.txt");
		JSONArray jsonArr;
		try {
			jsonArr = new JSONArray(json);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = jsonArr.optJSONObject(i);
				int id = obj.getInt("tableId");
				String tips = obj.getString("tips");
				tableDB.updateTableTips(id, tips, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 读入首页需要陈列的流程
	 */
	private void initHotProcess() {
		SharedPreferences sp = GoFormApplication.getSp();
		// The flag is written before the import runs, so a failed import is not retried on later
		// launches.
		boolean localInit = sp.getBoolean(KEY_HOT_PROCESS_LOCAL_INIT, false);
		if (!localInit) {
			sp.edit().putBoolean(KEY_HOT_PROCESS_LOCAL_INIT, true).commit();
		} else {
			return;
		}

		String json = Test.readTestJSON("process_hotlist.txt");
		// All process details go into one transaction on the process database's writable handle.
		SQLiteDatabase db = mProcessDB.getSQLHelper().getWritableDatabase();
		db.beginTransaction();
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray jsonArr = jsonObj.optJSONArray("data");
			// This returns through finally, which ends the transaction without marking it
			// successful, so nothing from this import is committed.
			if (jsonArr == null)
				return;
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = jsonArr.optJSONObject(i);
				int id = obj.optInt("id");
				// For each listed id the bundled step bean is stored. Every address step also
				// stores its site group JSON, keyed by the site group id.
				ProcessInfoBean bean = Test.getProcessStemp(id);
				if (bean != null && bean.getStepList() != null) {
					mProcessDB.insertProcessDetail(db, bean);

					for (ProcessBaseStep<?> base : bean.getStepList()) {
						if (base instanceof ProcessStepAddress) {
							ProcessStepAddress stepAddr = (ProcessStepAddress) base;
							int siteGroupId = stepAddr.getSiteGroupId();
							String siteJSON = Test.getServiceHallJSON(siteGroupId);
							mProcessDB.insertOrUpdateSiteGroup(siteGroupId, siteJSON);
						}
					}
				}
			}
			// Reached only when every entry was handled without a JSONException.
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 复制assets当中的文件进入SD卡路径中
	 * 
	 * @param tableDB
	 * @param tableBeans
	 */
	private void copyAsses(TableInfoDB tableDB, List<TableInfoBean> tableBeans) {
		// Tips are loaded first and are applied even when tableBeans is null.
		initHotTableTips(tableDB);

		if (tableBeans == null)
			return;

		for (int i = 0; i < tableBeans.size(); i++) {
			TableInfoBean bean = tableBeans.get(i);

			tableDB.updateTableSampleName(bean.id, bean.sampleName, false);

			// The path is derived from the table database. Each bean's form file and sample file
			// live in that public external-storage directory as path/fileName and path/sampleName.
			bean.path = DataParserUtil.buildTableInfoBeanPath(tableDB, bean);
			File dirFile = Environment.getExternalStoragePublicDirectory(bean.path);
			File file = Environment.getExternalStoragePublicDirectory(bean.path + "/" + bean.fileName);
			// The file's parent is the same directory, so mkdirs on it creates path itself.
			if (!dirFile.exists()) {
				// 文件路径不存在，显然文件也不存在，先创建目录，再去拷贝文件
				dirFile = file.getParentFile();
				dirFile.mkdirs();
			}

			// Existing files are never overwritten; only missing form or sample files are copied.
			if (!file.exists()) {
				copyFile(bean.fileName, file.getAbsolutePath());
			}

			file = Environment.getExternalStoragePublicDirectory(bean.path + "/" + bean.sampleName);
			if (!file.exists()) {
				copyFile(bean.sampleName, file.getAbsolutePath());
			}
		}
	}

	/**
	 * 将assets资源复制到所在的目录当中
	 */
	public void copyFile(String src, String dst) {
		// src must be a key of assetsMap, and dst is an absolute file path.
		Log.d("copy", "from:" + src + ";to:" + dst);

		int byteread = 0; // 读取的字节数
		InputStream in = null;
		OutputStream out = null;
		try {
			String fromSrc = assetsMap.get(src);
			in = getResources().getAssets().open(fromSrc);
			out = new BufferedOutputStream(new FileOutputStream(dst));

			byte[] buffer = new byte[1024 * 8];
			// The file is copied in 8 KB chunks until read returns -1.
			while ((byteread = in.read(buffer)) != -1) {
				out.write(buffer, 0, byteread);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步本地数据
	 */
	private void syncData() {

		// The callback compares the server derivationVer with the local table and process versions
		// separately and resumes each at its stored pageNo + 1. Example: a stored pageNo of 0
		// after a finished run starts at page 1, and a stored 3 after an interrupted run continues
		// at page 4.
		BaseServerAPI getVersionAPI = new GetVersionAPI();
		new HttpResponseHandler(getVersionAPI, new BasicResponse.APIFinishCallback() {

			@Override
			public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				// The dialog is dismissed whether or not a response arrived.
				dismissProgressDialog();
				if (response != null) {
					GetVersionAPI.GetVersionAPIResponse resp = (GetVersionAPI.GetVersionAPIResponse) response;
					// 同步表单
					VersionBean verBeanTable = VersionDB.getTableVersion();
					GoLog.d("tab ver = " + verBeanTable.derivationVer);
					GoLog.d("res ver = " + resp.verBean.derivationVer);
					// A sync starts only when the version strings differ.
					if (!verBeanTable.derivationVer.equals(resp.verBean.derivationVer)) {
						syncTableData(resp.verBean.derivationVer, verBeanTable.derivationVer,
								verBeanTable.pageNo + 1);
					}

					// 同步流程
					VersionBean verBeanProcess = VersionDB.getProcessVersion();
					if (!verBeanProcess.derivationVer.equals(resp.verBean.derivationVer)) {
						syncProcessData(resp.verBean.derivationVer, verBeanProcess.derivationVer,
								verBeanProcess.pageNo + 1);
					}
				}
			}
		});
		APIClient.execute(getVersionAPI);

	}

	/**
	 * 同步表单信息（当有后台表单派生信息更新时）
	 * 
	 * @param serverVersion
	 *            服务器的版本id
	 * @param currVer
	 *            本地的版本id
	 * @param pageNo
	 *            页码
	 */
	private void syncTableData(final String serverVersion, final String currVer, final int pageNo) {
		// Every page request carries currVer, not serverVersion, so all pages of one run ask for
		// changes since the same local version.
		BaseServerAPI sync = new SyncDerivationAPI(currVer, pageNo, DEFAULT_PAGE_SIZE);
		sync.setCallback(new BasicResponse.APIFinishCallback() {

			@Override
			public void OnRemoteApiFinish(final BasicResponse response, String errMsg) {
				if (response != null) {
					// The page is applied on a new thread, and the next page request is issued
					// from that thread.
					new Thread() {
						@Override
						public void run() {
							SyncDerivationAPI.SyncDerivationAPIResponse resp = (SyncDerivationAPI.SyncDerivationAPIResponse) response;
							int totalPages = resp.totalPages;
							List<TableInfoBean> list = resp.list;
							if (list == null || list.size() == 0) {
								// 没有同步内容，表示已经处于同步结束状态
								VersionDB.updateTableVersion(serverVersion, 0);
							} else {

								long latestVersion = 0;// 真正最新的版本id
								SQLiteDatabase db = mTableDB.getGoformSQLiteOpenHelper()
										.getWritableDatabase();
								try {
									db.beginTransaction();
									for (int i = 0; i < list.size(); i++) {
										TableInfoBean bean = list.get(i);
										// For Add or Update, an unknown id is inserted as is. A
										// known id has its existing local file removed before the
										// row is updated. Other operTypes only affect
										// latestVersion.
										if ("Add".equals(bean.operType)
												|| "Update".equals(bean.operType)) {

											if (!mTableDB.hasTableInfo(bean.id)) {
												// 本地没有该表单，直接插入
												mTableDB.insertTableInfo(db, bean);
											} else {
												bean.path = DataParserUtil.buildTableInfoBeanPath(
														mTableDB, bean);
												// resolveTableFile returns null when the path leaves
												// external storage; the file is then left alone but
												// the row is still updated.
												File file = resolveTableFile(bean.path,
														bean.fileName);
												if (file != null && file.exists()) {
													file.delete(); // 本地如果有先把本地的删除掉
												}
												mTableDB.updateTableInfo(db, bean);
											}

										} else if ("Delete".equals(bean.operType)) {
											bean.path = DataParserUtil.buildTableInfoBeanPath(
													mTableDB, bean);
											File file = resolveTableFile(bean.path, bean.fileName);
											if (file != null && file.exists()) {
												file.delete(); // 本地如果有先把本地的删除掉
											}

											// 删除在表单数据库
											mTableDB.deleteTableInfo(db, bean.id);
										}

										if (latestVersion < bean.ver) {
											latestVersion = bean.ver;
										}
									}
									db.setTransactionSuccessful();
								} finally {
									db.endTransaction();
								}

								// Progress is saved after each committed page with the base
								// version and this page number, so an interrupted run resumes at
								// the next page with the same base.
								VersionDB.updataOrInsertTableVersion(currVer, pageNo);

								// Example: with totalPages 3, pages 1 and 2 each request the next
								// page. After page 3, 3 <= 3 stores serverVersion with pageNo 0,
								// which ends the run.
								if (totalPages > pageNo) {
									syncTableData(serverVersion, currVer, pageNo + 1);
								} else if (totalPages <= pageNo) {
									VersionDB.updateTableVersion(serverVersion, 0); // 已全部同步完成，页码重置为0
								}
							}

						};
					}.start();
				}
			}
		});
		APIClient.execute(sync);
	}

	/**
	 * 同步流程信息（当有后台流程派生信息更新时）
	 * 
	 * @param serverVersion
	 *            服务器的最新版本id
	 * @param currVer
	 *            本地当前的版本id
	 * @param pageNo
	 *            页码
	 */
	private void syncProcessData(final String serverVersion, final String currVer, final int pageNo) {

		// Same paging and resume rules as syncTableData, applied to process derivation data.
		SyncProcessAPI sync = new SyncProcessAPI(currVer, pageNo, DEFAULT_PAGE_SIZE);
		sync.setCallback(new BasicResponse.APIFinishCallback() {

			@Override
			public void OnRemoteApiFinish(final BasicResponse response, String errMsg) {
				if (response != null) {
					new Thread() {
						@Override
						public void run() {
							SyncProcessAPI.SyncProcessAPIResponse resp = (SyncProcessAPI.SyncProcessAPIResponse) response;
							int totalPages = resp.totalPages;
							List<ProcessInfoBean> beans = resp.list;
							if (beans == null || beans.size() == 0) {
								// 没有同步内容，表示已经处于同步结束状态
								VersionDB.updateProcessVersion(serverVersion, 0);
							} else {
								long latestVersion = 0;// 真正最新的版本id
								SQLiteDatabase db = GoformSQLiteOpenHelper.getInst()
										.getWritableDatabase();
								try {
									db.beginTransaction();
									for (int i = 0; i < beans.size(); i++) {
										ProcessInfoBean bean = beans.get(i);
										if ("Add".equals(bean.operType)
												|| "Update".equals(bean.operType)) {
											if (!mProcessDB.hasProcessInfo(bean.id)) {
												// 本地没有该流程，直接插入
												mProcessDB.insertProcessInfo(db, bean);
											} else {
												// For an existing process the info row is updated,
												// then its old step detail and site groups are
												// removed.
												mProcessDB.updateProcessInfo(db, bean);

												// 更新时删除之前的步骤序列及其地址分组
												ProcessInfoBean origin = mProcessDB
														.getProcessInfoDetail(bean.id);
												deleteAddressGroup(origin);
												mProcessDB.deleteProcessDetail(db, bean.id);
											}
										} else if ("Delete".equals(bean.operType)) {
											// Delete removes both the info row and its step detail
											// inside the page transaction.
											mProcessDB.deleteProcessInfo(db, bean.id);
											mProcessDB.deleteProcessDetail(db, bean.id);
										}

										if (latestVersion < bean.ver) {
											latestVersion = bean.ver;
										}
									}
									db.setTransactionSuccessful();
								} finally {
									db.endTransaction();
								}

								VersionDB.updataOrInsertProcessVersion(currVer, pageNo);

								if (totalPages > pageNo) {
									syncProcessData(serverVersion, currVer, pageNo + 1);
								} else if (totalPages <= pageNo) {
									VersionDB.updateProcessVersion(serverVersion, 0); // 已全部同步完成，页码重置为0
								}
							}

						};
					}.start();
				}
			}
		});
		APIClient.execute(sync);
	}

	/**
	 * Returns the file only if the directory is external storage root or inside it and the file is
	 * strictly inside the directory; otherwise, or on IOException, it returns null. Example:
	 * fileName "../x" canonicalises outside path, so the result is null and the caller deletes
	 * nothing.
	 */
	private static File resolveTableFile(String path, String fileName) {
		File dir = Environment.getExternalStoragePublicDirectory(path);
		File file = Environment.getExternalStoragePublicDirectory(path + "/" + fileName);
		try {
			String root = Environment.getExternalStorageDirectory().getCanonicalPath();
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			if ((dirPath.equals(root) || dirPath.startsWith(root + File.separator))
					&& filePath.startsWith(dirPath + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Removes every site group referenced by the process's address steps; a null bean or null step
	 * list does nothing.
	 */
	private void deleteAddressGroup(ProcessInfoBean origin) {
		if (origin != null && origin.getStepList() != null) {
			for (ProcessBaseStep<?> base : origin.getStepList()) {
				if (base instanceof ProcessStepAddress) {
					ProcessStepAddress stepAddr = (ProcessStepAddress) base;
					int siteGroupId = stepAddr.getSiteGroupId();
					mProcessDB.deleteSiteGroup(siteGroupId);
				}
			}
		}
	}

	/**
	 * Created lazily on first show and reused afterwards.
	 */
	ProgressiveDialog dialog;

	@Override
	protected void showProgressDialog() {
		if (dialog == null) {
			dialog = new ProgressiveDialog(this);
		}
		try {
			// Exceptions from show and dismiss are swallowed, so calls made after the window is
			// gone do not crash.
			dialog.show();
		} catch (Exception e) {
			// Activity被destroy的时候，可能因为一些延时操作会造成崩溃
		}
	}

	@Override
	protected void dismissProgressDialog() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// Activity被destroy的时候，可能因为一些延时操作会造成崩溃
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The download manager singleton is released when the activity is destroyed.
		mFileManager.release();
		mFileManager = null;
	}

}
