/*
 * Shows one form process, chosen by the "pid" and "pname" intent extras, as two tabs: a step list
 * and a table list. Both tabs are fed from processBean. A background task reads the detail from
 * the local database first, and only if nothing is found does loadData fetch it from the server,
 * falling back to the database again on failure. In parallel a comment count may be requested and
 * shown as a badge over the comment button. The title bar buttons go back, open comments or
 * feedback, or open a share window whose listener loads the process icon and sends the share to
 * the channel that was tapped.
 */
package com.garrilor.goform.process;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrilor.goform.BaseActivity;
import com.garrilor.goform.BaseFragment;
import com.garrilor.goform.Constants;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.bean.ShareInfo;
import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.goform.comment.CommentActivity;
import com.garrilor.goform.common.CommonShareTools;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.api.GetCommentCountAPI;
import com.garrilor.goform.net.api.GetProcessInfoDetailAPI;
import com.garrilor.goform.process.step.ProcessBaseStep;
import com.garrilor.goform.widget.ShareWindow;
import com.garrilor.sdk.image.loader.ImageLoader;
import com.garrilor.sdk.image.loader.assist.FailReason;
import com.garrilor.sdk.image.loader.assist.ImageLoadingListener;
import com.garrilor.sdk.image.loader.assist.ImageSize;
import com.garrilor.sdk.utils.NetworkUtils;
import com.garrilor.sdk.utils.ToastUtils;
import com.umeng.feedback.TableConversationActivity;

import java.util.ArrayList;

/**
 * 表单流程详情
 */
@SuppressLint("ValidFragment")
public class ProcessDetailActivity extends BaseActivity implements View.OnClickListener,
		ProcessStempListFragment.OnStempClickListener {
	/**
	 * When true, the right button opens the comment screen and the comment count is requested;
	 * when false, the button opens the feedback conversation screen and no count is fetched.
	 */
	private static boolean sUseBBS = true;

	private FragmentManager fragmentManager;
	/**
	 * Stays null until the database task or the network call delivers a detail, which is why each
	 * reader checks it for null first.
	 */
	private ProcessInfoBean processBean;
	private int processId;
	private String processName;
	private RadioGroup mRadioGroup;
	/**
	 * The fragment attached in the container; replaceFragment sets it, and the tab listener and
	 * loadData cast it to the type of the fragment they just placed or found.
	 */
	private Fragment mCurrentFrag;
	private ProcessInfoDB mDB;
	private TextView mCountText;
	
	/**
	 * Swaps the container to the fragment for the checked tab, then hands it its list if the
	 * detail is already loaded; otherwise loadData fills whichever fragment is current when the
	 * detail arrives.
	 */
	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.process_stemp_radiobtn) {
				replaceFragment(ProcessStempListFragment.class.getName(), null);
				ProcessStempListFragment frag = (ProcessStempListFragment) mCurrentFrag;
				frag.setOnStempClickListener(ProcessDetailActivity.this);
				if (processBean != null) {
					frag.setProcessStempList(processBean.getStepList());
				}
			} else if (checkedId == R.id.process_table_radiobtn) {
				replaceFragment(ProcessTableListFragment.class.getName(), null);
				ProcessTableListFragment frag = (ProcessTableListFragment) mCurrentFrag;
				if (processBean != null) {
					frag.setProcessTableList(processBean.getTableList());
				}
			}
		}
	};
	ShareWindow menuWindow;
	CommonShareTools shareTools;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 marks a missing extra; without an id nothing can be loaded, so the screen closes
		// before any view is built.
		processId = getIntent().getIntExtra("pid", -1);
		processName = getIntent().getStringExtra("pname");
		if(processId == -1){
			finish();
			return;
		}
		BigDataMgr.submitEvent(
				BigDataEvent.LOOK_OVER_WORK_FLOW_DETAIL,
				processName);
		mDB = ProcessInfoDB.getInst();
		setContentView(R.layout.activity_process_detail);
		View titleBar = findViewById(R.id.titlebar);
		titleBar.setBackgroundColor(Color.WHITE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(processName);
		TextView leftBtn = (TextView) findViewById(R.id.left_btn);
		TextView rightBtn = (TextView) findViewById(R.id.right_btn);
		View right_btn_share = findViewById(R.id.right_btn_share);
		right_btn_share.setVisibility(View.VISIBLE);
		right_btn_share.setOnClickListener(this);
		mCountText = (TextView) findViewById(R.id.right_count);
		leftBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
		rightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_process_feedback, 0);
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		mRadioGroup = (RadioGroup)findViewById(R.id.process_radio_group);
		mRadioGroup.setOnCheckedChangeListener(listener);
		fragmentManager = getSupportFragmentManager();
		// Hides the tab bar while any entry is on the back stack (count 1 gives GONE) and shows it
		// again once the stack is empty.
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			
			@Override
			public void onBackStackChanged() {
				int count = fragmentManager.getBackStackEntryCount();
				if(count == 0){
					mRadioGroup.setVisibility(View.VISIBLE);
				}else{
					mRadioGroup.setVisibility(View.GONE);
				}
			}
		});
		// Reads the cached detail off the main thread; onPostExecute runs on the main thread, so
		// setting processBean and touching fragments there is done on the UI thread.
		new AsyncTask<Void,Void,ProcessInfoBean>(){

			@Override
			protected ProcessInfoBean doInBackground(Void... params) {
				return mDB.getProcessInfoDetail(processId);
			}
			
			@Override
			protected void onPostExecute(ProcessInfoBean result) {
				super.onPostExecute(result);
				if(result != null){
					processBean = result;
					// Re-fires the tab listener for the checked button so the current tab receives
					// its list; if no button is checked the id is -1, which matches neither
					// branch.
					listener.onCheckedChanged(mRadioGroup, mRadioGroup.getCheckedRadioButtonId());
				}else{
					// No stored copy exists, so the detail has to come from the server.
					loadData();
				}
			}
		}.execute();
		
		if(sUseBBS){
			GetCommentCountAPI api = new GetCommentCountAPI(processId,"1");
			api.setCallback(new BasicResponse.APIFinishCallback() {
				
				@Override
				public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					// Ignores the count when the screen is closing or comments were already
					// opened, so a late reply cannot bring back a badge the click has hidden.
					if(isFinishing() || commentCountClicked){
						return;
					}
					if(response != null){
						GetCommentCountAPI.GetCommentCountAPIResponse resp = (GetCommentCountAPI.GetCommentCountAPIResponse) response;
						int count = resp.totalCount;
						if(count>0){
							// Caps the badge text: 5 shows "5" and 150 shows "99+"; a count of
							// zero leaves the badge as it was.
							String s = count > 99 ? "99+" : String.valueOf(count);
							mCountText.setText(s);
							mCountText.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			APIClient.execute(api);
		}
	}
	
	/**
	 * Without a network connection it shows a toast and closes the screen, because neither the
	 * database nor the server can supply a detail.
	 */
	private void loadData(){
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			ToastUtils.showShort(this, R.string.no_networ);
			finish();
		} else {
			showProgressDialog();
			GetProcessInfoDetailAPI api = new GetProcessInfoDetailAPI(processId);
			api.setCallback(new BasicResponse.APIFinishCallback() {

				@Override
				public void OnRemoteApiFinish(BasicResponse response,String displayErrMessage) {
					dismissProgressDialog();
					if(isFinishing()){
						return;
					}
					// Holds the message to toast; it is shown only when no detail could be found
					// anywhere.
					String error = null;
					if (response != null) {
						GetProcessInfoDetailAPI.GetProcessInfoDetailAPIResponse resp = (GetProcessInfoDetailAPI.GetProcessInfoDetailAPIResponse) response;
						// The server's bean takes precedence; when it is null, the database is
						// read again, and only if that is null too is the error kept.
						processBean = resp.bean;
						if (processBean == null) {
							processBean = mDB.getProcessInfoDetail(processId);
							if (processBean == null) {
								error = displayErrMessage;
							}
						}
					} else {
						// After a failed call the error is recorded even when the database
						// supplies a bean, but it is only displayed when processBean is still
						// null.
						processBean = mDB.getProcessInfoDetail(processId);
						error = displayErrMessage;
					}
					if (processBean == null) {
						if (error != null) {
							ToastUtils.showShort(ProcessDetailActivity.this, error);
						}
						finish();
						return;
					}
					// Pushes the detail into whichever tab fragment is current; if none exists
					// yet, the step list is created, wired to this activity and filled as the
					// default.
					if(mCurrentFrag instanceof ProcessStempListFragment){
						ProcessStempListFragment frag = (ProcessStempListFragment) mCurrentFrag;
						frag.setProcessStempList(processBean.getStepList());
					}else if(mCurrentFrag instanceof ProcessTableListFragment){
						ProcessTableListFragment frag = (ProcessTableListFragment) mCurrentFrag;
						frag.setProcessTableList(processBean.getTableList());
					}else{
						replaceFragment(ProcessStempListFragment.class.getName(), null);
						ProcessStempListFragment frag = (ProcessStempListFragment) mCurrentFrag;
						frag.setOnStempClickListener(ProcessDetailActivity.this);
						frag.setProcessStempList(processBean.getStepList());
					}
				}
			});
			APIClient.execute(api);
		}
	}

	@Override
	public void showShareAppWindow() {
		if(menuWindow == null){
			menuWindow = new ShareWindow(this,shareListener,0);
			shareTools = new CommonShareTools(this);
		}
		menuWindow.show();
	}
	/**
	 * Draws the drawable into a fixed 150x150 bitmap, used as the default share thumbnail; a
	 * non-opaque drawable gets ARGB_8888 to keep transparency, while an opaque one gets RGB_565 at
	 * half the bytes per pixel.
	 */
	public static Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {  
        Bitmap bitmap = Bitmap  
                .createBitmap(  
                		150,  
                		150,  
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
                                : Bitmap.Config.RGB_565);  
        Canvas canvas = new Canvas(bitmap);  
        drawable.setBounds(0, 0, 150, 150);  
        drawable.draw(canvas);  
        return bitmap;  
    } 
	/**
	 * 为弹出窗口实现监听类
	 */
	View.OnClickListener shareListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			// Builds the share payload, then loads the process icon at 150x150 and, once loading
			// ends, picks the channel from the id of the tapped view v and dismisses the window.
			String msg = getString(R.string.share_content_process,processName);
			final ShareInfo info = new ShareInfo();
			info.setLink("");
			String weburl;
			if (Constants.TEST) {
				weburl = Constants.TEST_IP+"goform/phoneWordGuide.jsp?pid="+processId;
			} else {
				weburl = "http://server.share-host.example/goform/phoneWordGuide.jsp?pid="+processId;
			}
			info.setName(getString(R.string.app_name));
			info.setWebUrl(weburl);
			info.setMessage(msg);
			ImageSize imageSize = new ImageSize(150, 150);
			ProcessInfoBean bean = ProcessInfoDB.getInst()
					.getProcessInfo(processId);
			// The icon address comes from the stored process record; with no record it is null.
			String uri = bean != null ? bean.getIcon() : null;
			Drawable d = getResources().getDrawable(R.drawable.icon_hot_process_defualt_n);
			// The default thumbnail is set before loading so that a failed load still shares an
			// image.
			info.setThumbData(convertDrawable2BitmapByCanvas(d));
			ImageLoader.getInstance().loadImage(uri, imageSize,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// Same dispatch as on success, but the share keeps the default
							// thumbnail.
							switch (v.getId()) {
							case R.id.share_sina_weibo:
								shareToSinaWeibo(info);
								menuWindow.dismiss();
								break;
							case R.id.share_weixin:
								shareTools.shareMsg(
										3, info);
								menuWindow.dismiss();
								break;
							case R.id.share_weixin_pyq:
								shareTools.shareMsg(
										4,
										info);
								menuWindow.dismiss();
								break;
							case R.id.share_tencent_weibo:
								shareTools.shareMsg(
										5, info);
								menuWindow.dismiss();
								break;
							default:
								break;
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// A loaded bitmap replaces the default thumbnail only when it is not
							// null.
							if (loadedImage != null) {
								info.setThumbData(loadedImage);
							}
							switch (v.getId()) {
							case R.id.share_sina_weibo:
								shareToSinaWeibo(info);
								menuWindow.dismiss();
								break;
							case R.id.share_weixin:
								shareTools.shareMsg(
										3, info);
								menuWindow.dismiss();
								break;
							case R.id.share_weixin_pyq:
								shareTools.shareMsg(
										4,
										info);
								menuWindow.dismiss();
								break;
							case R.id.share_tencent_weibo:
								shareTools.shareMsg(
										5, info);
								menuWindow.dismiss();
								break;
							// Ids other than the four share options do nothing and leave the
							// window open.
							default:
								break;
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

		}
	};
	/**
	 * Set once comments are opened; the count callback checks it so a reply arriving later does
	 * not show the badge again.
	 */
	boolean commentCountClicked = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			onBackPressed();
			break;
		case R.id.right_btn:{
			if(sUseBBS){
				Intent comment = new Intent(this,CommentActivity.class);
				comment.setAction("com.garrilor.goform.action.PROCESS_COMMENT");
				comment.putExtra("com.garrilor.goform.extra.ID", processId);
				comment.putExtra("com.garrilor.goform.extra.NAME", processBean != null?processBean.getName():null);
				startActivity(comment);
				// The user is now viewing the comments, so the badge is hidden and marked as
				// consumed.
				commentCountClicked = true;
				mCountText.setVisibility(View.GONE);
			}else{
				Intent fb = new Intent(this,TableConversationActivity.class);
				fb.putExtra("type", 1);
				fb.putExtra("base", processName);
				startActivity(fb);
			}
			
			break;
		}
		case R.id.right_btn_share:{
			showShareAppWindow();
		}
		break;
		default:
			break;
		}
	}

	/**
	 * 跳转到流程时间轴
	 */
	@Override
	public void onStempClick(ArrayList<ProcessBaseStep<?>> list, int position) {
		// Opens the timeline screen at the tapped step, passing the whole processBean rather than
		// the list.
		ProcessTimeAxirActivity.start(this, processBean, position);
	}
	
	/**
	 * 切换到指定的Fragment
	 */
	private void replaceFragment(String fname,Bundle bundle){
		// Reuses the fragment already registered under the tag fname, so each tab keeps a single
		// instance; nothing is committed when that fragment is already current.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment fragment = fragmentManager.findFragmentByTag(fname);
		if(mCurrentFrag != null){
			if(fragment == mCurrentFrag){
				return;
			}
			// The old fragment is detached rather than removed, so it stays in the manager under
			// its tag and a later switch back only reattaches it.
			ft.detach(mCurrentFrag);
		}
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if(bundle == null){
			bundle = new Bundle();
		}
		// Only a newly instantiated fragment receives this bundle as its arguments; a reattached
		// one keeps the arguments it was created with.
		bundle.putInt(BaseProcessFragment.EXTRA_PROCESS_ID, processId);
		if(fragment == null){
			fragment = Fragment.instantiate(this, fname, bundle);
			ft.add(R.id.process_container,fragment,fname);
		} else {
			ft.attach(fragment);
		}
		mCurrentFrag = (BaseFragment)fragment;
		// The detail can arrive after the screen has saved its state, once the user has left it.
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onBackPressed() {
		// Gives the fragment in the container the first chance to handle back; only when it
		// returns false, or no fragment is there, does the default activity handling run.
		BaseProcessFragment<?> frag = (BaseProcessFragment<?>) getSupportFragmentManager().findFragmentById(R.id.process_container);
		if(frag == null || !frag.onBackPressed()){
			super.onBackPressed();
		}
	}

	/**
	 * Logs the view event, then starts the screen with the id and name extras that onCreate reads.
	 */
	public static void start(Activity act,int pid,String pname){
		BigDataMgr.submitEvent(
				BigDataEvent.SHOW_WORK_FLOW_BY_FORM_PROC,
				pname);
		Intent intent = new Intent(act,ProcessDetailActivity.class);
		intent.putExtra("pid", pid);
		intent.putExtra("pname", pname);
		act.startActivity(intent);
	}
}
