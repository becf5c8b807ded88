/*
 * Builds the side menu: a header with the logged-in user's name and avatar, and entries for
 * favourites, history, feedback, sharing, update check and about. onResume fills the header from
 * the current login user. A SharedPreferences listener, registered in onCreate and removed in
 * onDestroy, reruns onResume, so the header follows any change to stored preferences. Favourites
 * and history need a login: without one, LoginActivity is started for a result, and
 * onActivityResult opens the requested screen on RESULT_OK. setSlidingMenu must be called before
 * the share entry is tapped, since that entry uses the menu to close itself.
 */
package com.garrilor.goform;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.goform.activity.AboutActivity;
import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.goform.user.LoginActivity;
import com.garrilor.goform.user.MyCollectionActivity;
import com.garrilor.goform.user.MyHistoryActivity;
import com.garrilor.goform.user.UserInfoActivity;
import com.garrilor.goform.widget.ProgressiveDialog;
import com.garrilor.sdk.image.display.CircleBitmapDisplayer;
import com.garrilor.sdk.image.loader.DisplayImageOptions;
import com.garrilor.sdk.image.loader.ImageLoader;
import com.garrilor.sdk.ui.sliding.SlidingMenu;
import com.umeng.feedback.ConversationActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MainMenuFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes tell onActivityResult which screen to open once the login started from
     * favourites or history returns.
     */
    private static final int REQUEST_CODE_COLLECTION = 0x01;
    private static final int REQUEST_CODE_HISTORY = 0x02;
    private ImageView mUserHeader;
    private TextView mUserName;
    DisplayImageOptions mDisplayOptions;
    MainFragment mMainFragment;
    SlidingMenu mSlidingMenu;
    /**
     * Created on the first showProgressDialog and reused after that.
     */
    ProgressiveDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoFormApplication.getSp().registerOnSharedPreferenceChangeListener(listener);
        // 设置图片加载属性
        mDisplayOptions = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer())
                .showStubImage(R.drawable.icon_user_header_default)
                .showImageForEmptyUri(R.drawable.icon_user_header_default).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_main_menu, null);

        TextView myCollection = (TextView) v.findViewById(R.id.user_collection);
        TextView myHistory = (TextView) v.findViewById(R.id.user_history);
        TextView myTodo = (TextView) v.findViewById(R.id.user_todo);
        TextView myFb = (TextView) v.findViewById(R.id.user_fb);
        TextView shareApp = (TextView) v.findViewById(R.id.user_share_app);
        TextView update = (TextView) v.findViewById(R.id.user_update);
        TextView about = (TextView) v.findViewById(R.id.user_about);

        myCollection.setOnClickListener(this);
        myHistory.setOnClickListener(this);
        myTodo.setOnClickListener(this);
        update.setOnClickListener(this);
        about.setOnClickListener(this);
        myFb.setOnClickListener(this);
        shareApp.setOnClickListener(this);

        // The to-do entry is hidden, though its click handler stays attached.
        myTodo.setVisibility(View.GONE);

        mUserHeader = (ImageView) v.findViewById(R.id.user_header);
        mUserName = (TextView) v.findViewById(R.id.user_name);

        // Avatar and name share one branch in onClick: user info when logged in, login otherwise.
        mUserHeader.setOnClickListener(this);
        mUserName.setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        UserBean user = GoFormApplication.getInst().getLoginUser();
        // With no login user, the header shows the login prompt and the default avatar.
        if (user == null) {
            mUserName.setText(R.string.click_login);
            mUserHeader.setImageResource(R.drawable.icon_user_header_default);
        } else {
            // 显示用户数据
            // 显示优先级：昵称，用户名（手机号码）
            if (!TextUtils.isEmpty(user.getNick())) {
                mUserName.setText(user.getNick());
            } else if (!TextUtils.isEmpty(user.getUserName())) {
                mUserName.setText(user.getUserName());
            } else {
                mUserName.setText(user.getPhone());
            }
            // 加载头像
            String url = user.getHeaderUrl();
            // Relative avatar paths get the server address prefixed, e.g. "/a.png" becomes
            // getServerIp() + "/a.png"; http URLs and empty values pass unchanged, and an empty
            // one shows the default through showImageForEmptyUri.
            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                url = GoFormApplication.getServerIp() + url;
            }
            ImageLoader.getInstance().displayImage(url, mUserHeader, mDisplayOptions);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GoFormApplication.getInst().getSp().unregisterOnSharedPreferenceChangeListener(listener);
    }

    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Every change, whatever its key, reruns onResume to redraw the header.
            onResume();
        }
    };

    public void setMainFragment(MainFragment l) {
        mMainFragment = l;
    }

    public void setSlidingMenu(SlidingMenu m) {
        mSlidingMenu = m;
    }

    @Override
    protected void showProgressDialog() {
        if (dialog == null) {
            dialog = new ProgressiveDialog(getActivity());
        }
        // Exceptions from show and dismiss are caught and ignored, so a dialog that cannot be
        // shown or dismissed does not stop the menu.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void dismissProgressDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or a result other than RESULT_OK, open nothing.
        switch (requestCode) {
        case REQUEST_CODE_COLLECTION:
            if (resultCode == Activity.RESULT_OK) {
                Intent i = new Intent(getActivity(), MyCollectionActivity.class);
                startActivity(i);
            }
            break;
        case REQUEST_CODE_HISTORY:
            if (resultCode == Activity.RESULT_OK) {
                Intent i = new Intent(getActivity(), MyHistoryActivity.class);
                startActivity(i);
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.user_header:
        case R.id.user_name:
            if (GoFormApplication.getInst().isLoginIn()) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.user_update:
            BigDataMgr.submitEvent(BigDataEvent.CHECK_NEW_VERSION_AVAILABLE, null);
            // Auto popup is enabled and the listener is set before update() starts the check; the
            // listener dismisses the progress dialog first, whatever the status, and statuses
            // other than 0 to 3 show nothing more.
            UmengUpdateAgent.setUpdateAutoPopup(true);
            showProgressDialog();
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                    dismissProgressDialog();
                    switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                        break;
                    case 1: // has no update
                        Toast.makeText(getActivity(), R.string.no_need_update, Toast.LENGTH_SHORT).show();
                        break;
                    case 2: // none wifi
                        Toast.makeText(getActivity(), R.string.none_wifi, Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // time out
                        Toast.makeText(getActivity(), R.string.time_out, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            });
            UmengUpdateAgent.update(getActivity());
            break;
        case R.id.user_fb:
            // The switch forms one scope, so this i is the variable the later cases assign before
            // they use it.
            Intent i = new Intent(getActivity(), ConversationActivity.class);
            startActivity(i);
            break;
        case R.id.user_collection:
            if (!GoFormApplication.getInst().isLoginIn()) {
                // The login screen is started for a result with REQUEST_CODE_COLLECTION, so a
                // successful login leads on to favourites through onActivityResult.
                LoginActivity.startForResult(MainMenuFragment.this, REQUEST_CODE_COLLECTION);
            } else {
                BigDataMgr.submitEvent(BigDataEvent.LOOK_OVER_FAVOURITE_ACTION, null);
                i = new Intent(getActivity(), MyCollectionActivity.class);
                startActivity(i);
            }
            break;
        case R.id.user_history:
            if (!GoFormApplication.getInst().isLoginIn()) {
                LoginActivity.startForResult(MainMenuFragment.this, REQUEST_CODE_HISTORY);
            } else {
                BigDataMgr.submitEvent(BigDataEvent.LOOK_OVER_HISTORY_ACTION, null);
                i = new Intent(getActivity(), MyHistoryActivity.class);
                startActivity(i);
            }
            break;
        case R.id.user_share_app:
            // The delayed call casts the host activity to BaseActivity, so this fragment must sit
            // in one for sharing to work.
            mSlidingMenu.showContent();
            // 收起侧边栏后延迟400ms再显示分享窗口
            mSlidingMenu.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    ((BaseActivity)getActivity()).showShareAppWindow();
                }
            }, 400);
            break;
        case R.id.user_todo:
            // When logged in this only shows a toast.
            if (GoFormApplication.getInst().isLoginIn()) {
                Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.user_about:
            i = new Intent(getActivity(), AboutActivity.class);
            startActivity(i);
            break;
        default:
            break;
        }
    }

}
