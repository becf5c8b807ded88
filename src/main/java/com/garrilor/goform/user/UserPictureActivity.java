/*
 * Shows the logged-in user's photos or certificates, chosen by EXTRA_MODE, as a grid of tiles
 * ending in an add tile, and lets the user add or delete them. Per-mode parallel resource arrays
 * give each slot a label, profile key, request code and crop size, and refreshUI makes one tile
 * per key with a non-empty value. Camera shots are cropped in place and return under
 * REQUEST_CODE_TAKE_PICTURE, gallery picks go through FetchImageUtils, and both end in the pick
 * callback, which scales the file and uploads it under the slot's key. Deletion sends the checked
 * tiles' keys as empty values, and a successful upload or delete re-fetches the profile and
 * rebuilds the grid.
 */
package com.garrilor.goform.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.goform.BaseActivity;
import com.garrilor.goform.Constants;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.camera.CameraActivity;
import com.garrilor.goform.camera.PreviewActivity;
import com.garrilor.goform.common.UserBasicDataUtils;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.api.UploadFileAPI;
import com.garrilor.goform.net.api.UserUpdateAPI;
import com.garrilor.goform.widget.EditSelectDialog;
import com.garrilor.sdk.image.display.SimpleBitmapDisplayer;
import com.garrilor.sdk.image.loader.DisplayImageOptions;
import com.garrilor.sdk.image.loader.ImageLoader;
import com.garrilor.sdk.image.loader.assist.FailReason;
import com.garrilor.sdk.image.loader.assist.ImageLoadingListener;
import com.garrilor.sdk.utils.BitmapUtils;
import com.garrilor.sdk.utils.FetchImageUtils;
import com.garrilor.sdk.utils.NetworkUtils;
import com.garrilor.sdk.utils.ToastUtils;
import com.garrilor.sdk.widget.GoformAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class UserPictureActivity extends BaseActivity implements View.OnClickListener{

	public static final int MODE_PICTURE = 1;
	public static final int MODE_CERTIFICATE = 2;
	/**
	 * Without this extra the mode is MODE_PICTURE; onCreate switches the arrays and key prefix
	 * only for MODE_CERTIFICATE.
	 */
	public static final String EXTRA_MODE = "key_mode";
	/**
	 * Request code the crop step is started with; a result under it is treated as a finished
	 * camera shot and uploaded.
	 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 1001;
	private static final String KEY_CURRENT_PATH = "key_current_path";
	private static final String KEY_CURRENT_WHICH = "key_current_which";

	int mMode;

	/**
	 * Size passed to BitmapUtils.scaleBitmap for each picked file before upload.
	 */
	private static final int IMAGE_SIZE = 320;

	FetchImageUtils mFetchImageUtil;

	/**
	 * Tiles in grid order, one per non-empty profile key in selector-array order, then mAddImage
	 * last; adapter positions index this list.
	 */
	List<Image> mImages;
	/**
	 * Grid positions of checked tiles while editing, each held at most once; cleared when edit
	 * mode ends.
	 */
	List<Integer> mSelectedList;
	/**
	 * Selector key to the tile last built for it by refreshUI.
	 */
	HashMap<String, Image> mImagesMap = new HashMap<String, Image>();
	

	/**
	 * File the camera writes to and the crop overwrites; saved with instance state because it is
	 * read when the result comes back.
	 */
	String mCurrentPath;
	/**
	 * These five arrays are parallel and indexed by slot: label, profile key, camera request code,
	 * crop width, crop height.
	 */
	private String[] mSelectorItems;
	private String[] mSelectorKeys;
	private int[] mRequestCode;
	private int[] mCropWidth;
	private int[] mCropHeight;

	/**
	 * Slot being added, set in the type dialog and read again when the pick or crop result
	 * arrives.
	 */
	int mCurrentWhich;
	String mKeyPrefix ;

	GridView mGridView;
	Button mDeleteBtn;
	/**
	 * One add tile, created once and appended to the end of mImages on every refresh.
	 */
	Image mAddImage;

	ImageAdapter mAdapter;
	UserBean mUser;
	TextView mRightBtn;

	/**
	 * Tile kinds: TYPE_ADD opens the add flow, TYPE_IMAGE shows an uploaded picture.
	 */
	static int TYPE_ADD = 0;
	static int TYPE_IMAGE = 1;

	/**
	 * While true, image tiles show checkboxes and toggle on click, the right button reads cancel,
	 * and back leaves edit mode instead of closing.
	 */
	boolean mIsInEditMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMode = getIntent().getIntExtra(EXTRA_MODE, MODE_PICTURE);
		if (mMode == MODE_CERTIFICATE) {
			mKeyPrefix = "certificate_";
			mSelectorItems = getResources().getStringArray(R.array.certificate_selector);
			mSelectorKeys = getResources().getStringArray(R.array.certificate_selector_key);
			mRequestCode = getResources().getIntArray(R.array.certificate_request_code);
			mCropWidth = getResources().getIntArray(R.array.certificate_crop_width);
			mCropHeight = getResources().getIntArray(R.array.certificate_crop_height);
		} else {
			mKeyPrefix = "photo_";
			mSelectorItems = getResources().getStringArray(R.array.photo_selector);
			mSelectorKeys = getResources().getStringArray(R.array.photo_selector_key);
			mRequestCode = getResources().getIntArray(R.array.photo_request_code);
			mCropWidth = getResources().getIntArray(R.array.photo_crop_width);
			mCropHeight = getResources().getIntArray(R.array.photo_crop_height);
		}
		// The helper gets the same callback, so gallery picks reach the same upload path as camera
		// shots.
		if (mFetchImageUtil == null) {
			mFetchImageUtil = new FetchImageUtils(this, Constants.CACHE_UPLOAD_PATH);
			mFetchImageUtil.setCallback(callback);
		}
		// Restores the state that onSaveInstanceState stored through the same helper, and the
		// camera's target file and chosen type.
		mFetchImageUtil.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			mCurrentPath = savedInstanceState.getString(KEY_CURRENT_PATH);
			mCurrentWhich = savedInstanceState.getInt(KEY_CURRENT_WHICH);
		}
		mImages = new ArrayList<Image>();
		mSelectedList = new ArrayList<Integer>();
		
		setContentView(R.layout.activity_user_picture);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(mMode == MODE_PICTURE?R.string.user_photos_label:R.string.user_certificates_label);
		findViewById(R.id.left_btn).setOnClickListener(this);
		mRightBtn = (TextView) findViewById(R.id.right_btn);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setText(R.string.edit);
		
		mGridView = (GridView) findViewById(R.id.gridview);
		mDeleteBtn = (Button) findViewById(R.id.delete_btn);
		mDeleteBtn.setOnClickListener(this);
		
		mAdapter = new ImageAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume so changes made elsewhere appear.
		mUser = GoFormApplication.getInst().getLoginUser();
		refreshUI();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mFetchImageUtil.onSaveInstanceState(outState);
		// Kept next to the helper's state so that onActivityResult still knows the shot's file and
		// slot if the activity was recreated while the camera ran.
		outState.putString(KEY_CURRENT_PATH, mCurrentPath);
		outState.putInt(KEY_CURRENT_WHICH, mCurrentWhich);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Image image = mImages.get(position);
			// The add tile opens the slot dialog only with a network, otherwise just a toast;
			// image tiles react only in edit mode, where toggling the checkbox fires the listener
			// that updates mSelectedList.
			if (image.type == TYPE_ADD) {
				if (!NetworkUtils.isNetworkAvaliable(UserPictureActivity.this)) {
					ToastUtils.showShort(UserPictureActivity.this, R.string.no_networ);
				} else {
					showSelectTypeDialog();
				}
			} else {
				if (mIsInEditMode) {
					ViewHolder holder = (ViewHolder) view.getTag();
					holder.check.toggle();
				}
			}
			
		}
		
	};
	
	/**
	 * No-op when already editing; rebinding shows the checkboxes, and the delete button slides up
	 * from one own height below over 200 ms.
	 */
	private void enterEditMode() {
		if (!mIsInEditMode) {
			mIsInEditMode = true;
			mRightBtn.setText(R.string.cancel);
			mAdapter.notifyDataSetChanged();
			TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF, 0f);
			anim.setDuration(200);
			mDeleteBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.startAnimation(anim);
		}
	}
	
	/**
	 * Selection is cleared before rebinding so every checkbox comes back unchecked; the button
	 * stays visible while it slides down and goes GONE only when the animation ends, otherwise the
	 * slide would not be seen.
	 */
	private void exitEditMode() {
		if (mIsInEditMode) {
			mIsInEditMode = false;
			mSelectedList.clear();
			
			mRightBtn.setText(R.string.edit);
			mAdapter.notifyDataSetChanged();
			TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF, 1f);
			anim.setDuration(200);
			mDeleteBtn.setVisibility(View.VISIBLE);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mDeleteBtn.setVisibility(View.GONE);
					
				}
			});
			mDeleteBtn.startAnimation(anim);

		}
	}
	
	/**
	 * Rebuilds the tile list from the login user's profile; e.g. keys a, b, c where only b holds a
	 * non-empty value give [b tile, add tile], since absent or empty keys yield no tile.
	 */
	private void refreshUI() {
		mUser = GoFormApplication.getInst().getLoginUser();
		Set<String> keys = mUser.getKeys();
		if (mAddImage == null) {
			mAddImage = new Image();
			mAddImage.type = TYPE_ADD;
		}
		mImages.clear();
		for(int i = 0; i < mSelectorKeys.length; i++) {
			String key = mSelectorKeys[i];
			String name = mSelectorItems[i];
			if (keys.contains(key)) {
				String url = mUser.getValue(key);
				if (!TextUtils.isEmpty(url)) {
					Image image = new Image();
					image.type = TYPE_IMAGE;
					image.path = url;
					image.name = name;
					image.key = key;
					mImages.add(image);
					mImagesMap.put(key, image);
				}
			}
		}
		// Appended last so the add tile is always the final position.
		mImages.add(mAddImage);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 1001 is the crop started below: a successful crop uploads the file at mCurrentPath,
		// anything else reports a failed pick.
		if (requestCode == REQUEST_CODE_TAKE_PICTURE) {//camera
			if (resultCode == RESULT_OK) {
				callback.onPickSuccessed(data, mCurrentPath);
			} else {
				callback.onPickFailed();
			}
		} else  if (mFetchImageUtil.catchRequestCode(requestCode)) {
			// Codes the helper claims belong to its gallery flow and are handed back to it.
			mFetchImageUtil.onActivityResult(requestCode, resultCode, data);
		} else {
			// Any other code is taken as a camera shot under a slot's request code: on success
			// that file is cropped to the slot's size and the crop reports back as 1001; a
			// cancelled shot is dropped.
			if (resultCode == RESULT_OK) {
				int width = mCropWidth[mCurrentWhich];
				int height = mCropHeight[mCurrentWhich];
				// Same Uri for input and output, so the cropped image replaces the camera file
				// that the 1001 branch then reads.
				cropImageUriCamera(Uri.fromFile(new File(mCurrentPath)), Uri.fromFile(new File(mCurrentPath)), width, height, width, height, REQUEST_CODE_TAKE_PICTURE);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// In edit mode, back only leaves edit mode.
		if (mIsInEditMode) {
			exitEditMode();
		} else {
			super.onBackPressed();
		}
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
			case R.id.right_btn:
				if (mIsInEditMode) {
					exitEditMode();
				} else {
					enterEditMode();
				}
				break;
				
			case R.id.delete_btn:
				// With nothing checked only a toast is shown and no dialog opens.
				if (mSelectedList.size() == 0) {
					ToastUtils.showShort(UserPictureActivity.this, R.string.select_delete_photo);
					return;
				}
				
				GoformAlertDialog dialog = new GoformAlertDialog.Builder(UserPictureActivity.this)
				.setTitle(R.string.delete)
				.setMessage(R.string.delete_images)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog();
						// The bean sent carries uid and phone from the current user plus each
						// checked tile's key set to an empty string, which refreshUI later skips
						// as no tile.
						UserBean user = new UserBean(mUser.getUid(),mUser.getPhone());
						for(Integer index : mSelectedList) {
							// Entries are grid positions, read against mImages as it stands now.
							Image image = mImages.get(index);
							String key = image.key;
							Log.d("picdbg", "key ==" + key);
							user.setValue(key, "");
						}
						
						UserUpdateAPI api = new UserUpdateAPI(user);
						api.setCallback(new BasicResponse.APIFinishCallback() {
							
							@Override
							public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				                // On a response the profile is fetched again, the grid rebuilt and
				                // edit mode left; a null response or failed fetch only closes the
				                // progress dialog, keeping edit mode and the selection.
				                if (response != null) {
				                	UserBasicDataUtils.getUserInfo(new UserBasicDataUtils.Callback() {
										
										@Override
										public void onSuccess(UserBean bean) {
											dismissProgressDialog();
											mUser = bean;
											refreshUI();
											exitEditMode();
										}
										
										@Override
										public void onFailed() {
											dismissProgressDialog();
										}
									});
				                } else {
				                	dismissProgressDialog();
				                }
				            }
						});
						APIClient.execute(api);
					}
				})
				.create();
				dialog.show();
				break;
		}
	}
	
	/**
	 * The chosen index goes to mCurrentWhich before the source dialog opens with that slot's
	 * request code and cropping on.
	 */
	private void showSelectTypeDialog() {
		EditSelectDialog dialog = new EditSelectDialog(this);
		dialog.setTitle(R.string.choose_photo);
		dialog.setItems(mSelectorItems, -1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCurrentWhich = which;
				showSelectDialog(mRequestCode[which], true);
			}
		});
		dialog.show();
	}
	
	/**
	 * Item 0 starts CameraActivity with a new timestamped file under external storage and the
	 * slot's request code, so its result reaches the camera branch of onActivityResult; item 1
	 * hands the pick to the helper with the slot's crop size, the last argument being true only in
	 * photo mode.
	 */
	private void showSelectDialog(final int requestCode, final boolean crop) {
		String[] items = new String[] {getString(R.string.pick_photo_camare),getString(R.string.pick_photo_gallery)};
		EditSelectDialog dialog = new EditSelectDialog(this);
		dialog.setTitle(R.string.upload_photo);
		dialog.setItems(items, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0) {
					mCurrentPath = Environment.getExternalStorageDirectory() + "/" + Constants.CACHE_UPLOAD_PATH + "/" + getPhotoFileName();
					Intent cameraIntent = new Intent(UserPictureActivity.this, CameraActivity.class);
					cameraIntent.putExtra(PreviewActivity.EXTRA_FILE_PATH, mCurrentPath);
					startActivityForResult(cameraIntent, requestCode);
				} else {
					mFetchImageUtil.doPickPhotoFromGallery(callback, mCropWidth[mCurrentWhich], mCropHeight[mCurrentWhich] ,crop, mMode == MODE_PICTURE);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Aspect and output size are set only in photo mode, so certificates are cropped freely;
	 * return-data false with EXTRA_OUTPUT has the result written to newUri rather than returned in
	 * the intent.
	 */
	private void cropImageUriCamera(Uri uri, Uri newUri, int scaleX, int scaleY, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		if (mMode == MODE_PICTURE) {
			intent.putExtra("aspectX", scaleX);
			intent.putExtra("aspectY", scaleY);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		intent.putExtra("scale",true);
		intent.putExtra("scaleUpIfNeeded",true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Yields IMG_, an eight-digit date, an underscore, a six-digit time and .jpg; the quotes keep
	 * IMG literal, and two shots in the same second get the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * Camera and gallery results both end here; an empty path or unreadable bitmap ends quietly,
	 * with no progress dialog and no upload.
	 */
	FetchImageUtils.OnPickFinishedCallback callback = new FetchImageUtils.OnPickFinishedCallback() {
		
		@Override
		public void onPickSuccessed(Intent data, String path) {
			if (!TextUtils.isEmpty(path)) {
				Bitmap bm = BitmapUtils.scaleBitmap(path, IMAGE_SIZE);
				if (bm != null) {
					// Saved back over the same path, so the upload sends the scaled copy.
					BitmapUtils.saveBitmap(path, bm);
					if (bm != null && !bm.isRecycled()) {
						bm.recycle();
					}
					showProgressDialog();
					File f = new File(path);
					// Uploaded under the key of the slot in mCurrentWhich, so that index must
					// still be the slot picked.
					UploadFileAPI api = new UploadFileAPI(mSelectorKeys[mCurrentWhich], f);
					api.setCallback(uploadFileCallback);
					APIClient.execute(api);
				}
			}
		}
		
		// A failed or cancelled pick leaves the screen unchanged.
		@Override
		public void onPickFailed() {
			
		}
	};
	
	/**
	 * A response triggers a profile re-fetch and grid rebuild so the new tile appears, leaving
	 * edit mode as it is; a null response closes the progress dialog and shows displayErrMessage.
	 */
	private BasicResponse.APIFinishCallback uploadFileCallback = new BasicResponse.APIFinishCallback() {

		@Override
		public void OnRemoteApiFinish(BasicResponse response,
				String displayErrMessage) {
			if (response != null) {
				UserBasicDataUtils.getUserInfo(new UserBasicDataUtils.Callback() {
					
					@Override
					public void onSuccess(UserBean bean) {
						dismissProgressDialog();
						mUser = bean;
						refreshUI();
					}
					
					@Override
					public void onFailed() {
						dismissProgressDialog();
					}
				});
			} else {
				dismissProgressDialog();
				ToastUtils.showShort(UserPictureActivity.this, displayErrMessage);
			}
        }
	};
	
	/**
	 * One grid tile; for TYPE_IMAGE, path is the profile value, name the slot label and key the
	 * profile key, while the add tile sets only type.
	 */
	class Image {
		Bitmap bitmap;
		String name;
		String path;
		int type;
		String key;
	}
	
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// getView sets this tag before setChecked, so it holds the row being bound.
			Integer position= (Integer) buttonView.getTag();
			// Binding a recycled checkbox to a selected row fires this too, so a position is
			// added only once.
			if (isChecked) {
				if (!mSelectedList.contains(position)) {
					mSelectedList.add(position);
				}
			} else {
				// position is an Integer, so this is List.remove(Object) and removes that value,
				// not the element at that index.
				mSelectedList.remove(position);
			}
			
		}
	};

	
	 private class ImageAdapter extends BaseAdapter implements View.OnClickListener {
		 /**
		  * Launcher icon as stub and for empty URIs, cached in memory and on disc, decoded as
		  * RGB_565, which takes two bytes per pixel.
		  */
		 DisplayImageOptions mDisplayOptions = new DisplayImageOptions.Builder()
		 	.displayer(new SimpleBitmapDisplayer())
	        .showStubImage(R.drawable.ic_launcher)
	        .showImageForEmptyUri(R.drawable.ic_launcher)
	        .cacheInMemory()
	        .cacheOnDisc()
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .build();
		 
		 @Override
		public int getCount() {
			// Includes the add tile, so the count is never below one after a refresh.
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UserPictureActivity.this).inflate(R.layout.griditem_picture, null);
				holder.image = (ImageView) convertView.findViewById(R.id.square_image);
				holder.check = (CheckBox) convertView.findViewById(R.id.check_box);
				holder.name = (TextView) convertView.findViewById(R.id.image_desc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			// Clears a recycled cell's old picture so it is not shown while the new load runs.
			holder.image.setImageDrawable(null);
			
			Image item = mImages.get(position);
			if (item.type == TYPE_ADD) {
				// No path is passed, so displayImage shows icon_add_pic at once without loading.
				displayImage(null, holder.image, position, R.drawable.icon_add_pic);
				holder.name.setText("");
				holder.check.setVisibility(View.GONE);
			} else {
				String path = item.path;
				// relative paths are resolved against the server address
				if (!path.startsWith("file://") && !path.startsWith("http")) {
					path = GoFormApplication.getServerIp() + item.path;
				}
				displayImage(path, holder.image, position, R.drawable.ic_launcher);
				holder.name.setText(item.name);
				if (mIsInEditMode) {
					holder.check.setVisibility(View.VISIBLE);
				} else {
					holder.check.setVisibility(View.GONE);
				}
				
				// Tag and listener are set before setChecked because setChecked fires the
				// listener, which reads the tag; set after, a recycled checkbox would report its
				// previous row.
				holder.check.setOnCheckedChangeListener(listener);
				holder.check.setTag(position);
				
				if (mSelectedList.contains(position)) {
					holder.check.setChecked(true);
				} else {
					holder.check.setChecked(false);
				}
			}
			return convertView;
		}
		
		/**
		 * Tags the view with the row it now shows, and the failure, completion and cancel
		 * callbacks compare it so a result arriving after the view was reused for another row is
		 * dropped; an empty path shows defaultResid directly.
		 */
		private void displayImage(String path, final ImageView image, final int position, final int defaultResid) {
			image.setTag(position);
			if (TextUtils.isEmpty(path)) {
				image.setImageResource(defaultResid);
			} else {
				ImageLoader.getInstance().loadImage(path, mDisplayOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// No position check here, so the placeholder appears as soon as loading
						// begins.
						image.setImageResource(defaultResid);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (position == (Integer) image.getTag()) {
							image.setImageResource(defaultResid);
						}
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						int pos = (Integer) image.getTag();
						// ignore results for views that have been recycled to another position
						if (position == pos) {
							if (loadedImage == null) {
								image.setImageResource(defaultResid);
							} else {
								image.setImageBitmap(loadedImage);
							}
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (position == (Integer) image.getTag()) {
							image.setImageResource(defaultResid);
						}
					}
				});
			}
		}
		 
		/**
		 * Removes the tile at the view's tagged position, recycles any bitmap it holds, and
		 * re-adds the add tile if it is gone before rebinding.
		 */
		@Override
		public void onClick(View v) {
			
			int position = (Integer) v.getTag();
			
			Image image = mImages.remove(position);
			if (image != null && image.bitmap != null && !image.bitmap.isRecycled()) {
				image.bitmap.recycle();
				image.bitmap = null;
			}
			if (!mImages.contains(mAddImage)) {
				mImages.add(mAddImage);
			}
			
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Child views of one griditem_picture cell, kept as the cell's tag so recycled cells skip
	 * findViewById.
	 */
	static class ViewHolder {
		CheckBox check;
		ImageView image;
		TextView name;
	}

}
