/*
 * Shows the logged-in user's profile as a list of labelled rows and lets the user edit them,
 * change the header picture and log out. Data arrives from the application's stored login user in
 * onResume and from a UserBasicDataUtils fetch in onCreate, and both paths render through
 * refreshUI. Text fields open EditInfoActivity, while sex and birthday are edited in place and
 * sent at once with UserUpdateAPI. A new header picture goes through camera or gallery, then crop,
 * then onActivityResult, which uploads the file and fetches the user again. mCurrentPhotoFile is
 * the state shared across that chain and is kept in the saved instance state.
 */
package com.garrilor.goform.user;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.goform.BaseActivity;
import com.garrilor.goform.Constants;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.common.UserBasicDataUtils;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.api.GetPropInfoKeyAPI;
import com.garrilor.goform.net.api.UploadFileAPI;
import com.garrilor.goform.net.api.UserUpdateAPI;
import com.garrilor.goform.widget.CustomDatePickerDialog;
import com.garrilor.goform.widget.DatePickerView;
import com.garrilor.goform.widget.EditSelectDialog;
import com.garrilor.sdk.image.display.CircleBitmapDisplayer;
import com.garrilor.sdk.image.display.RoundedBitmapDisplayer;
import com.garrilor.sdk.image.loader.DisplayImageOptions;
import com.garrilor.sdk.image.loader.ImageLoader;
import com.garrilor.sdk.image.loader.assist.FailReason;
import com.garrilor.sdk.image.loader.assist.ImageLoadingListener;
import com.garrilor.sdk.utils.BitmapUtils;
import com.garrilor.sdk.utils.NetworkUtils;
import com.garrilor.sdk.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * Each clickable row and button routes through the single onClick below. The fields hold the
 * current user, the calendar used to show and pick the birthday, and the views found once in
 * onCreate.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener{

    
	
	/**
	 * Set to true once the user picks camera or gallery for the header, and from then on onResume
	 * stops re-rendering. Nothing in this class sets it back to false, so a later refresh comes
	 * only from the upload callbacks.
	 */
	boolean pickHeader = false;
    UserBean mUser;
    /**
     * Shared by refreshUI, which loads the stored birthday into it, and by the birthday dialog,
     * which starts from it and writes the picked date back into it.
     */
    Calendar mCalendar;
    
	ImageView mHeaderImage;
	ProgressBar mImageProgress;
	TextView mNameText;
	TextView mNickText;	
	TextView mSexText;
	TextView mIdText;
	TextView mMobileText;
	TextView mNationText;
	TextView mBirthdayText;
	TextView mBirthAddrText;
	TextView mHukouAddrText;
	TextView mWorkAddrText;
    TextView mEmailText;
    TextView mOccupationText;
    
    LinearLayout mCertificateContent;
    LinearLayout mPhotoContent;
    LinearLayout mCertificateLayout;
    LinearLayout mPhotoLayout;
    
    TextView mCertificateEmpty;
    TextView mPhotoEmpty;
	Button mLogoutBtn;
	   
	LinearLayout mHeaderLayout;
	LinearLayout mNameLayout;
	LinearLayout mNickLayout;
	LinearLayout mNationLayout;
    LinearLayout mSexLayout;
    LinearLayout mIdLayout;
    LinearLayout mMobileLayout;
    LinearLayout mBirthdayLayout;
    LinearLayout mBirthAddrLayout;
    LinearLayout mHukouAddrLayout;
    LinearLayout mWorkAddrLayout;
    LinearLayout mEmailLayout;
    LinearLayout mOccupationLayout;
    
    /**
     * Created lazily on the first birthday click and reused afterwards, so its listener and
     * starting date are set only once.
     */
    CustomDatePickerDialog mDateDialog;
    
    /**
     * Rounded-corner options used for photo and certificate thumbnails.
     */
    DisplayImageOptions mDisplayOptions;
    /**
     * Options for the header picture, which is drawn as a circle.
     */
    DisplayImageOptions mCircleOptions;
    
    /**
     * Index 0 is male and index 1 is female, matching the digit stored as the user's sex.
     */
    String[] mSexItems;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The path saved in onSaveInstanceState is restored before anything else, so a camera or
		// crop result that arrives after the activity was recreated still finds its target file.
		if (savedInstanceState != null)   {
		    String path = savedInstanceState.getString(KEY_IMAGE_FILE);
		    if (!TextUtils.isEmpty(path)) {
		        mCurrentPhotoFile = new File(path);
		    }
		}
		
		mCalendar = Calendar.getInstance();
		
		//给头像图片加载配置项
        mCircleOptions = new DisplayImageOptions.Builder()
        .displayer(new CircleBitmapDisplayer())
		.showStubImage(R.drawable.icon_userinfo_header_default)
		.showImageForEmptyUri(R.drawable.icon_userinfo_header_default)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
        
	    // Both option sets show the default header icon while loading and for an empty URI, cache
	    // in memory and on disc, and decode as RGB_565. They differ only in the displayer, which
	    // here rounds corners with radius 10.
	    mDisplayOptions = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(10))
		.showStubImage(R.drawable.icon_userinfo_header_default)
		.showImageForEmptyUri(R.drawable.icon_userinfo_header_default)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		setContentView(R.layout.frag_user_info);
		
		mSexItems = new String[] {getString(R.string.male), getString(R.string.female)};
		
		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(R.string.user_info);
		
		findViewById(R.id.left_btn).setOnClickListener(this);

		mHeaderImage = (ImageView) findViewById(R.id.user_header);
		mImageProgress = (ProgressBar) findViewById(R.id.user_header_progressbar);
		mNameText = (TextView) findViewById(R.id.user_name_text);
		mNickText = (TextView) findViewById(R.id.user_nick_text);
		mSexText = (TextView) findViewById(R.id.user_sex_text);
		mIdText = (TextView) findViewById(R.id.user_id_text);
		mMobileText = (TextView) findViewById(R.id.user_mobile_text);
		mNationText = (TextView) findViewById(R.id.user_nation_text);
		mBirthdayText = (TextView) findViewById(R.id.user_birthday_text);
		mBirthAddrText = (TextView) findViewById(R.id.user_birthaddr_text);
		mHukouAddrText = (TextView) findViewById(R.id.user_hukouaddr_text);
		mWorkAddrText = (TextView) findViewById(R.id.user_workaddr_text);
		mOccupationText = (TextView) findViewById(R.id.user_occupation_text);
		mEmailText = (TextView) findViewById(R.id.user_email_text);
		
		mLogoutBtn = (Button) findViewById(R.id.logout_btn);
		mLogoutBtn.setOnClickListener(this);
		mPhotoEmpty = (TextView) findViewById(R.id.user_photo_empty);
		mCertificateEmpty = (TextView) findViewById(R.id.user_certificates_empty);
		mMobileLayout = (LinearLayout) findViewById(R.id.user_mobile_layout);
		
		mHeaderLayout = (LinearLayout) findViewById(R.id.user_header_layout);
		
		mCertificateLayout = (LinearLayout) findViewById(R.id.user_certificates_layout);
		mCertificateContent = (LinearLayout) findViewById(R.id.user_certificates_content);
		mPhotoLayout = (LinearLayout) findViewById(R.id.user_photo_layout);
		mPhotoContent = (LinearLayout) findViewById(R.id.user_photo_content);
		
		mNickLayout = (LinearLayout) findViewById(R.id.user_nick_layout);
		mNameLayout = (LinearLayout) findViewById(R.id.user_name_layout);
		mOccupationLayout = (LinearLayout) findViewById(R.id.user_occupation_layout);
		mSexLayout = (LinearLayout) findViewById(R.id.user_sex_layout);
		mIdLayout = (LinearLayout) findViewById(R.id.user_id_layout);
		mNationLayout = (LinearLayout) findViewById(R.id.user_nation_layout);
		mBirthdayLayout = (LinearLayout) findViewById(R.id.user_birthday_layout);
		mBirthAddrLayout = (LinearLayout) findViewById(R.id.user_birthaddr_layout);
	    mHukouAddrLayout = (LinearLayout) findViewById(R.id.user_hukouaddr_layout);
	    mWorkAddrLayout = (LinearLayout) findViewById(R.id.user_workaddr_layout);
		mEmailLayout = (LinearLayout) findViewById(R.id.user_email_layout);
		
		// The certificate and photo sections start hidden, although they still get click listeners
		// below.
		mCertificateLayout.setVisibility(View.GONE);
		mPhotoLayout.setVisibility(View.GONE);
		
		mCertificateLayout.setOnClickListener(this);
		mPhotoLayout.setOnClickListener(this);
		
		mHeaderLayout.setOnClickListener(this);
		
        mNickLayout.setOnClickListener(this);
        mNameLayout.setOnClickListener(this);
        mOccupationLayout.setOnClickListener(this);
        mSexLayout.setOnClickListener(this);
        mIdLayout.setOnClickListener(this);
        mMobileLayout.setOnClickListener(this);
        mNationLayout.setOnClickListener(this);
        mBirthdayLayout.setOnClickListener(this);
        mBirthAddrLayout.setOnClickListener(this);
        mHukouAddrLayout.setOnClickListener(this);
        mWorkAddrLayout.setOnClickListener(this);
        mEmailLayout.setOnClickListener(this);
        
        // Fetches fresh user data after onResume has already drawn the stored login user, so the
        // screen may render twice. On failure nothing changes and the stored data stays on screen.
        UserBasicDataUtils.getUserInfo(new UserBasicDataUtils.Callback() {
            @Override
            public void onSuccess(UserBean user) {
                mUser = user;
                refreshUI(mUser);
            }

            @Override
            public void onFailed() {
            }
        });
        
        
        // Asks the server for the nickname permission value and stores it in the application only
        // when the response and its value are both non-null. The response is cast to the concrete
        // response type of this API.
        GetPropInfoKeyAPI api = new GetPropInfoKeyAPI(GetPropInfoKeyAPI.NICK_PERMIT);
        api.setCallback(new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                if (response != null) {
                    GetPropInfoKeyAPI.GetPropInfoKeyAPIResponse resp = (GetPropInfoKeyAPI.GetPropInfoKeyAPIResponse) response;
                    if (resp.mValue != null) {
                        GoFormApplication.setUserPermit(resp.mValue);
                    }
                }
            }
        });
        APIClient.execute(api);
    }
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the file path is saved, because the photo itself lives on disk. It is restored at
        // the top of onCreate.
        if (mCurrentPhotoFile != null)  outState.putString(KEY_IMAGE_FILE, mCurrentPhotoFile.getAbsolutePath());
    }

    @Override
	protected void onResume() {
		super.onResume();
		
		//恢复用户数据
        mUser = GoFormApplication.getInst().getLoginUser();
        // Skipped after a header pick so that returning from the camera or crop screen does not
        // redraw over the upload progress. It is also skipped when no user is logged in.
        if (!pickHeader && mUser != null) refreshUI(mUser);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:			
			onBackPressed();
			break;		    
		case R.id.user_header_layout:
		    // The network is checked before the dialog opens because every header choice ends in
		    // an upload.
		    if (!NetworkUtils.isNetworkAvaliable(this)) {
                ToastUtils.showShort(this,R.string.no_networ);
                return;
            }
		    String[] strings = new String[] {getString(R.string.pick_photo_camare), getString(R.string.pick_photo_gallery)};
		    EditSelectDialog dialog = new EditSelectDialog(this);
		    dialog.setTitle(R.string.upload_photo);
		    // Item 0 launches the camera and item 1 the gallery. The -1 selection argument is
		    // passed the same way as the no-preselection case in the sex dialog.
		    dialog.setItems(strings, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int which) {
                    if (which == 0) doTakePhoto();
                    else doPickPhotoFromGallery();
                    pickHeader = true;
                }
		    });
		    dialog.show();
			break;
		case R.id.user_nick_layout:
            // Each text row opens EditInfoActivity with the server key of the field, the row label
            // as title and the current value. Most keys are read through getValue, while nick,
            // name and id use dedicated getters.
            EditInfoActivity.start(this, "nickname", getString(R.string.user_nick_label), mUser.getNick());
            break;
		case R.id.user_name_layout:
		    EditInfoActivity.start(this, "name", getString(R.string.user_name_label), mUser.getName());
            break;
		case R.id.user_nation_layout:
		    EditInfoActivity.start(this, "nation", getString(R.string.user_nation_label), mUser.getValue("nation"));
		    break;
        case R.id.user_sex_layout:
            EditSelectDialog selectDialog = new EditSelectDialog(this);
            selectDialog.setTitle(R.string.select_sex);
            // The preselected index depends on the stored sex. "1" parses to 1 (female). A null or
            // empty value passes isDigitsOnly, fails to parse and leaves -1. A non-numeric value
            // such as a free-text entry keeps 0.
            int select = 0;
            if (TextUtils.isDigitsOnly(mUser.getSex() == null ? "" : mUser.getSex())) {
                select = -1;
                try {
                    select = Integer.parseInt(mUser.getSex());
                } catch (NumberFormatException e) {

                }
            }

            selectDialog.setItems(mSexItems, select, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dlg,final int which) {
                    // The label changes before the request is sent, while mUser and the stored
                    // login user change only after a non-null response.
                    mSexText.setText(mSexItems[which]);
                    mSexText.setTextColor(getResources().getColor(R.color.user_info_text_color));
                    
                    //动态更新性别
                    UserBean user = new UserBean(mUser.getUid(),mUser.getPhone());
                    user.setSex("" + which);
                    UserUpdateAPI api = new UserUpdateAPI(user);
                    api.setCallback(new BasicResponse.APIFinishCallback() {
                        public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage)
                        {
                            if (response != null) {
                                mUser.setSex("" + which);
                                GoFormApplication.getInst().setLoginUser(mUser); 
                            } else {
                                Toast.makeText(UserInfoActivity.this, displayErrMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    APIClient.execute(api);
                }
            });
            selectDialog.show();
            break;
        case R.id.user_id_layout:
            EditInfoActivity.start(this, "idNo", getString(R.string.user_id_label), mUser.getUserid());
            break;
        case R.id.user_mobile_layout:
            EditInfoActivity.start(this, "mobile", getString(R.string.user_mobile_label), mUser.getValue("mobile"));
            break;
        case R.id.user_birthday_layout:
            if (mDateDialog == null) {
                mDateDialog = new CustomDatePickerDialog(this);
                mDateDialog.setOnDateChangedListener(new DatePickerView.OnDateChangedListener() {
                    @Override
                    public void onChanged(int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged
                        // and shown plus one. For example, year 1990, monthOfYear 4 and day 7
                        // display as month 5.
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        String format = getString(R.string.format_birthday);
                        mBirthdayText.setText(String.format(format, year, monthOfYear + 1, dayOfMonth));
                        mBirthdayText.setTextColor(getResources().getColor(R.color.user_info_text_color));
                        UserBean user = new UserBean(mUser.getUid(),mUser.getPhone());
                        // The birthday is sent as epoch milliseconds in a string, which is the
                        // same form refreshUI parses back with Long.parseLong.
                        user.setValue("birth", String.valueOf(mCalendar.getTimeInMillis()));
                        UserUpdateAPI api = new UserUpdateAPI(user);
                        api.setCallback(new BasicResponse.APIFinishCallback() {
                            public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage)
                            {
                                if (response != null) {
                                    mUser.setValue("birth", String.valueOf(mCalendar.getTimeInMillis()));
                                    GoFormApplication.getInst().setLoginUser(mUser); 
                                } else {
                                    Toast.makeText(UserInfoActivity.this, displayErrMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        APIClient.execute(api);
                    }
                });
                // The starting date is taken from mCalendar only when the dialog is first built.
                // Later opens show the dialog's own last state.
                mDateDialog.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)); 
            }
            
            mDateDialog.show();
            break;
        case R.id.user_birthaddr_layout: 
            EditInfoActivity.start(this, "birthAddress", getString(R.string.user_birthaddr_label), mUser.getValue("birthAddress"));
            break;
        case R.id.user_hukouaddr_layout:
            EditInfoActivity.start(this, "hukouAddress", getString(R.string.user_hukouaddr_label), mUser.getValue("hukouAddress"));
            break;
        case R.id.user_workaddr_layout:
            EditInfoActivity.start(this, "workingAddress", getString(R.string.user_workaddr_label), mUser.getValue("workingAddress"));
            break;
        case R.id.user_email_layout:
            EditInfoActivity.start(this, "email", getString(R.string.user_email_label), mUser.getValue("email"));
            break;
        case R.id.user_occupation_layout:
            EditInfoActivity.start(this, "occupation", getString(R.string.user_occupation_label), mUser.getValue("occupation"));
            break;
            
            //证件上传
        case R.id.user_certificates_layout:
            // Both picture rows open UserPictureActivity, and the EXTRA_MODE value selects
            // certificate or photo mode.
            Intent certificate = new Intent(this, UserPictureActivity.class); 
            certificate.putExtra(UserPictureActivity.EXTRA_MODE, UserPictureActivity.MODE_CERTIFICATE);
            startActivity(certificate);
            break;
            
          //照片上传
        case R.id.user_photo_layout:
            Intent picture = new Intent(this, UserPictureActivity.class); 
            picture.putExtra(UserPictureActivity.EXTRA_MODE, UserPictureActivity.MODE_PICTURE);
            startActivity(picture);
            break;
        case R.id.logout_btn:
            // Logout clears the login user, the cached header bitmap and the favourites in the
            // application before closing the screen.
            GoFormApplication.getInst().setLoginUser(null);
            GoFormApplication.getInst().setUserHeader((Bitmap)null);
            GoFormApplication.getInst().setFavourite(null);
            finish();
            break;
		default:
			break;
		}
			
	}
	
	
	/**
	 * Each field follows the same pattern. An empty value shows the content_empty string in the
	 * muted title_btn_color_n colour, and a set value shows the text in user_info_text_color. A
	 * null user returns at once.
	 */
	private void refreshUI(UserBean user) {
		
		if (user == null) return;
			
		if (TextUtils.isEmpty(user.getName())) {
			mNameText.setTextColor(getResources().getColor(R.color.title_btn_color_n));
			mNameText.setText(R.string.content_empty);
		} else {
			mNameText.setTextColor(getResources().getColor(R.color.user_info_text_color));
			mNameText.setText(user.getName());
		}
		
        if (TextUtils.isEmpty(user.getNick())) {
            mNickText.setTextColor(getResources().getColor(R.color.title_btn_color_n));
            mNickText.setText(R.string.content_empty);
        } else {
            mNickText.setTextColor(getResources().getColor(R.color.user_info_text_color));
            mNickText.setText(user.getNick());
        }
		
		if (TextUtils.isEmpty(user.getValue("nation"))) {
		    mNationText.setTextColor(getResources().getColor(R.color.title_btn_color_n));
		    mNationText.setText(R.string.content_empty);
		} else {
		    mNationText.setTextColor(getResources().getColor(R.color.user_info_text_color));
		    mNationText.setText(user.getValue("nation"));
		}
		
		if (TextUtils.isEmpty(user.getPhone())) {
			mMobileText.setTextColor(getResources().getColor(R.color.title_btn_color_n));
			mMobileText.setText(R.string.content_empty);
		} else {
			mMobileText.setTextColor(getResources().getColor(R.color.user_info_text_color));
			mMobileText.setText(user.getPhone());

		}
		
		String birth = mUser.getValue("birth");
        
		// A birth value of "0" is treated as unset, the same as an empty one. Any other value is
		// parsed as epoch milliseconds into mCalendar, so the date dialog later starts from it.
		if (TextUtils.isEmpty(birth) || "0".equals(birth))  {
		    mBirthdayText.setTextColor(getResources().getColor(R.color.title_btn_color_n));
	        mBirthdayText.setText(R.string.content_empty);
		} else {
	        mBirthdayText.setTextColor(getResources().getColor(R.color.user_info_text_color));
            long birthday = Long.parseLong(birth);
            mCalendar.setTimeInMillis(birthday);
            String format = getString(R.string.format_birthday);
            mBirthdayText.setText(String.format(format, mCalendar.get(Calendar.YEAR), 
                    mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH)));
		}
		
		if (TextUtils.isEmpty(user.getValue("birthAddress"))) {
		    mBirthAddrText.setTextColor(getResources().getColor(R.color.title_btn_color_n));
			mBirthAddrText.setText(R.string.content_empty);
		} else {
			mBirthAddrText.setTextColor(getResources().getColor(R.color.user_info_text_color));
		    mBirthAddrText.setText(user.getValue("birthAddress"));
		}
		
		if (TextUtils.isEmpty(user.getValue("hukouAddress"))) {
		    mHukouAddrText.setTextColor(getResources().getColor(R.color.title_btn_color_n));
			mHukouAddrText.setText(R.string.content_empty);
		} else {
			mHukouAddrText.setTextColor(getResources().getColor(R.color.user_info_text_color));
		    mHukouAddrText.setText(user.getValue("hukouAddress"));
		}
		
		if (TextUtils.isEmpty(user.getValue("workingAddress"))) {
		    mWorkAddrText.setTextColor(getResources().getColor(R.color.title_btn_color_n));
			mWorkAddrText.setText(R.string.content_empty);
		} else {
			mWorkAddrText.setTextColor(getResources().getColor(R.color.user_info_text_color));
		    mWorkAddrText.setText(user.getValue("workingAddress"));
		}
		
		if (TextUtils.isEmpty(user.getValue("email"))) {
		    mEmailText.setTextColor(getResources().getColor(R.color.title_btn_color_n));
			mEmailText.setText(R.string.content_empty);
		} else {
			mEmailText.setTextColor(getResources().getColor(R.color.user_info_text_color));
		    mEmailText.setText(user.getValue("email"));
		}
        
		if (TextUtils.isEmpty(user.getValue("occupation"))) {
		    mOccupationText.setTextColor(getResources().getColor(R.color.title_btn_color_n));
		    mOccupationText.setText(R.string.content_empty);
		} else {
		    mOccupationText.setTextColor(getResources().getColor(R.color.user_info_text_color));
		    mOccupationText.setText(user.getValue("occupation"));
		}
		
		if (TextUtils.isEmpty(user.getSex())) {
			mSexText.setTextColor(getResources().getColor(R.color.title_btn_color_n));
			mSexText.setText(R.string.content_empty);
		} else {
			mSexText.setTextColor(getResources().getColor(R.color.user_info_text_color));
			String sex = user.getSex();
			// A numeric sex is used as an index into mSexItems, so "0" shows male and "1" shows
			// female. Any non-numeric text is shown as stored.
			if (TextUtils.isDigitsOnly(sex)){
                mSexText.setText(mSexItems[Integer.valueOf(sex)]);
			}else{
			    mSexText.setText(sex);
			}
		}
		
		if (TextUtils.isEmpty(user.getUserid())) {
			mIdText.setTextColor(getResources().getColor(R.color.title_btn_color_n));
			mIdText.setText(R.string.content_empty);
		} else {
			mIdText.setTextColor(getResources().getColor(R.color.user_info_text_color));
			mIdText.setText(user.getUserid());
		}
		
		
		// Thumbnails are rebuilt from scratch on every refresh, so the old views are removed first
		// to avoid duplicates.
		mPhotoContent.removeAllViews();
        mCertificateContent.removeAllViews();
		
		int photoNum = 0;
		int certificateNum = 0;
		int size = getResources().getDimensionPixelSize(R.dimen.user_info_picture_size);
		
		// The key arrays from resources list which user-bean keys count as photos or certificates.
		// They are checked in array order, and keys the user lacks or that have empty values are
		// skipped.
		String[] certificateKeys = getResources().getStringArray(R.array.certificate_selector_key);
		String[] photoKeys = getResources().getStringArray(R.array.photo_selector_key);
		
		Set<String> keys = user.getKeys();
	    for (int i = 0; i < photoKeys.length; i++) {
	        if (keys.contains(photoKeys[i])){
	            String url = mUser.getValue(photoKeys[i]);
	            if (TextUtils.isEmpty(url)) continue;
	            
	            photoNum++;
	            // At most three thumbnails are added. The counter is raised before the check, so
	            // on the fourth match it reaches 4 and the loop stops before adding a view, and
	            // the value is still above 0 for the empty-label test.
	            if (photoNum > 3) {
	                break;
	            }
	            
	            ImageView image = new ImageView(this);
	            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,size);
	            lp.bottomMargin = 10;
	            lp.rightMargin = 10;
	            lp.topMargin = 10;
	            lp.leftMargin = 10;
	            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            mPhotoContent.addView(image,lp);
	            // Relative paths are turned into full URLs by prefixing the server address. Values
	            // that already begin with "http" are used as they are.
	            if (!url.startsWith("http")) url = GoFormApplication.getServerIp() + url ;
	            ImageLoader.getInstance().displayImage(url, image, mDisplayOptions);
	        }
	    }
	    
	    if (photoNum > 0) {
	        mPhotoEmpty.setVisibility(View.GONE);
	    } else {
	        mPhotoEmpty.setVisibility(View.VISIBLE);
	    }
	    
		for (int i = 0; i < certificateKeys.length; i++) {
            if (keys.contains(certificateKeys[i])){
                String url = mUser.getValue(certificateKeys[i]);
                if (TextUtils.isEmpty(url)) continue;
                
                certificateNum++;
                if (certificateNum > 3) {
                    break;
                }
                
                ImageView image = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,size);
                lp.bottomMargin = 10;
                lp.rightMargin = 10;
                lp.topMargin = 10;
                lp.leftMargin = 10;
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mCertificateContent.addView(image,lp);
                // Certificate values are always prefixed with the server address, without the
                // "http" check used for photos.
                ImageLoader.getInstance().displayImage(GoFormApplication.getServerIp() + url, image, mDisplayOptions);
                
            }
        }
		
		if (certificateNum > 0) {
            mCertificateEmpty.setVisibility(View.GONE);
        } else {
            mCertificateEmpty.setVisibility(View.VISIBLE);
        }
		
		String url = user.getHeaderUrl();
		// The same relative-path rule as for photos applies. An empty or null URL is passed
		// through unchanged, and the options then show the default icon for an empty URI.
		if(!TextUtils.isEmpty(url)&&!url.startsWith("http")){
		    url = GoFormApplication.getServerIp() + url;
		}
        // loadImage is not bound to a view, so the listener handles the display itself. It shows
        // the default icon and the spinner on start, resets both on failure or cancel, and draws
        // the loaded bitmap as a circle on completion. This also hides the spinner that
        // onPickSuccessed shows during an upload.
        ImageLoader.getInstance().loadImage(url, mCircleOptions,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        mHeaderImage.setImageResource(R.drawable.icon_userinfo_header_default);
                        mImageProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        mHeaderImage.setImageResource(R.drawable.icon_userinfo_header_default);
                        mImageProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mImageProgress.setVisibility(View.GONE);
                        if (loadedImage != null) {
                            new CircleBitmapDisplayer().display(loadedImage,
                                    mHeaderImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        mHeaderImage.setImageResource(R.drawable.icon_userinfo_header_default);
                        mImageProgress.setVisibility(View.GONE);
                    }
                });
	}
	
	/**
	 * Uploads the picked file under the "headerUrl" key. On success it refetches the whole user so
	 * that the server's new header URL is shown, and if that refetch fails it redraws with the
	 * current mUser. A failed upload hides the spinner and shows the server's message. The bitmap
	 * is only checked for null, and the file at path is what gets uploaded.
	 */
	private void onPickSuccessed(Bitmap bm, String path) {
		if (bm != null) {
            mImageProgress.setVisibility(View.VISIBLE);
            UploadFileAPI api = new UploadFileAPI("headerUrl", new File(path));
            api.setCallback(new BasicResponse.APIFinishCallback() {
                public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    if (response != null) {
                        //恢复用户数据
                        UserBasicDataUtils.getUserInfo(new UserBasicDataUtils.Callback() {
                            @Override
                            public void onSuccess(UserBean user) {
                                mUser = user;
                                refreshUI(mUser);
                            }

                            @Override
                            public void onFailed() {
                                refreshUI(mUser);
                            }
                        });
                    } else {
                        mImageProgress.setVisibility(View.GONE);
                        ToastUtils.showShort(UserInfoActivity.this, displayErrMessage);
                    }
                }
            });
            APIClient.execute(api);
		}
	}
	
	/**
	 * Shown only when the picked or cropped result gives neither a decodable file nor any extras
	 * in the intent.
	 */
	private void onPickFailed() {
	    Toast.makeText(this, R.string.pick_photo_error, Toast.LENGTH_SHORT).show();
	}

    /**
     * Called with the camera's output file. Any exception, including a missing crop activity, is
     * only printed, so the user gets no result in that case.
     */
    private void doCropPhoto(File f) {
        try {

            // Add the image to the media store
            MediaScannerConnection.scanFile(this, new String[] { f.getAbsolutePath() },
                    new String[] { null }, null);

            // Launch gallery to crop the photo
            final Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructs an intent for image cropping. 调用图片剪辑程序
     */
    private Intent getCropImageIntent(Uri photoUri) {
        // Uses the crop action with the framework-style extras. photox and photoy set both the
        // aspect ratio and the output size, so the 320 default gives a square 320 by 320 JPEG.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", photox);
        intent.putExtra("aspectY", photoy);
        intent.putExtra("outputX", photox);
        intent.putExtra("outputY", photoy);
        // With return-data false the cropped image is expected in the EXTRA_OUTPUT file, which is
        // the first place onActivityResult reads from.
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // A new timestamped file replaces mCurrentPhotoFile as the crop target, so the later
        // result is read from the crop output and not from the raw camera file.
        mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
        if (mCurrentPhotoFile.exists()) mCurrentPhotoFile.delete();
        intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(mCurrentPhotoFile));
        return intent;
    }

    /**
     * Default width and height in pixels for the crop, used by the no-argument launchers.
     */
    private static int DEFAULT_IMAGE_SIZE = 320;
    /**
     * Entry point from the header dialog for the camera, using the default 320 by 320 size.
     */
    public void doTakePhoto() {
        doTakePhoto(DEFAULT_IMAGE_SIZE, DEFAULT_IMAGE_SIZE);
    }
    
    /**
     * The requested size is stored in photox and photoy for the crop step that follows. The photo
     * directory is created, the target file is recreated empty, and the camera is launched with
     * CAMERA_WITH_DATA, so the result continues in onActivityResult and then doCropPhoto.
     */
    public void doTakePhoto(int widthPx, int heightPx) {
        photox = widthPx;
        photoy = heightPx;
        try {
            // Launch camera to take photo
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
            if (mCurrentPhotoFile.exists()) mCurrentPhotoFile.delete();
            try {
                // A failure to create the file is only printed, and the camera is still launched
                // with the path.
                mCurrentPhotoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            final Intent intent = getTakePickIntent(mCurrentPhotoFile);
            // A device without a camera activity throws ActivityNotFoundException, which is
            // printed, and nothing further happens.
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Entry point from the header dialog for the gallery, using the default size.
     */
    public void doPickPhotoFromGallery() {
        doPickPhotoFromGallery(DEFAULT_IMAGE_SIZE, DEFAULT_IMAGE_SIZE);
    }

    /**
     * Same preparation as for the camera, but the picker is asked to crop directly into
     * mCurrentPhotoFile. Its result uses PHOTO_PICKED_WITH_DATA, so it skips the separate crop
     * step.
     */
    public void doPickPhotoFromGallery(int widthPx, int heightPx) {
        photox = widthPx;
        photoy = heightPx;
        try {
            // Launch picker to choose photo
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
            if (mCurrentPhotoFile.exists()) mCurrentPhotoFile.delete();
            try {
                mCurrentPhotoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    private final Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", photox);
        intent.putExtra("aspectY", photoy);
        intent.putExtra("outputX", photox);
        intent.putExtra("outputY", photoy);
        // 设置为不返回数据
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(mCurrentPhotoFile));// 裁剪的图片保存在mCurrentPhotoFile文件中
        return intent;
    }
    
    /**
     * Builds a name made of the literal IMG, an underscore, eight date digits, an underscore, six
     * time digits and ".jpg". Two calls within the same second produce the same name, and the
     * callers delete any existing file with that name first.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Constructs an intent for capturing a photo and storing it in a temporary
     * file.
     */
    private Intent getTakePickIntent(File f) {
        // The camera writes the full-size image to the given file instead of returning a
        // thumbnail, and doCropPhoto then reads that file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera, picker or crop leaves things as they
        // are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // 从相册选取或裁剪完成
            case PHOTO_PICKED_WITH_DATA: {
                // The file named by mCurrentPhotoFile is decoded first. If it gives no bitmap, a
                // "data" bitmap in the result extras is used instead. If that bitmap is also null,
                // no message is shown.
                if (mCurrentPhotoFile != null) {
                    Bitmap bm = BitmapUtils.getBitmapFromFile(mCurrentPhotoFile.getAbsolutePath());
                    if (bm != null) {
                        onPickSuccessed(bm, mCurrentPhotoFile.getAbsolutePath());
                    } else if(data!= null && data.getExtras() != null){
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        if(bitmap != null){
                            // This fallback runs when the output file did not decode but the
                            // result intent carried a "data" bitmap, which is written to the file.
                            BitmapUtils.saveBitmap(mCurrentPhotoFile.getAbsolutePath(), bitmap);
                            onPickSuccessed(bitmap, mCurrentPhotoFile.getAbsolutePath());
                        }
                    }else{
                        onPickFailed();
                    }
                }
                break;
            }
            // 如果是调用相机拍照
            case CAMERA_WITH_DATA: {
                // A finished camera shot goes on to cropping, whose result comes back here as
                // PHOTO_PICKED_WITH_DATA.
                doCropPhoto(mCurrentPhotoFile);
                break;
            }
            }
        }
    }

    
    /**
     * Implements every callback of ImageLoadingListener with an empty body, so a subclass can
     * override only the ones it needs.
     */
    class SimpleImageLoaderListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }
    
    /**
     * Target folder for camera, gallery and crop files, placed on external storage under the
     * configured upload cache path.
     */
    private static final File PHOTO_DIR = new File(
          Environment.getExternalStorageDirectory() + File.separator + Constants.CACHE_UPLOAD_PATH);
    /**
     * Path of the current camera, pick or crop target. Each launcher reassigns it, and it survives
     * recreation through the saved instance state.
     */
    private File mCurrentPhotoFile;// 拍照或选取得到的图片
    /**
     * Request code used for both gallery picks and crop results, since both deliver a finished
     * image file.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;// 用来标识从照相机或相册中取得的图片
    /**
     * Request code for the raw camera shot, which still has to be cropped.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    /**
     * Bundle key under which the current photo path is saved and restored.
     */
    private static final String KEY_IMAGE_FILE = "key_image_file";
    /**
     * Crop size in pixels, set by the doTakePhoto and doPickPhotoFromGallery overloads before the
     * intents that read it are built.
     */
    private int photox = DEFAULT_IMAGE_SIZE;
    private int photoy = DEFAULT_IMAGE_SIZE;
}
