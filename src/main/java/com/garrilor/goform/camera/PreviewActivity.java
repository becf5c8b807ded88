/*
 * Full-screen preview of a captured image file that the caller either accepts or rejects. The
 * caller passes the file path under EXTRA_FILE_PATH. onCreate decodes the file into a bitmap, and
 * onResume shows it as the preview view's background. The two buttons end the activity with
 * RESULT_CANCELED or RESULT_OK, so the caller learns the choice through its activity result.
 */
package com.garrilor.goform.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garrilor.goform.R;

public class PreviewActivity extends Activity implements OnClickListener{

	
	public static final String EXTRA_FILE_PATH = "extra_file_path";
	private ImageView mPreIv;
	private ImageView mCancleIv;
	private ImageView mConfirmIv;
	private String filePath;
	private Bitmap bitmap;
	
	Handler mHandler = new Handler();
	/**
	 * When run on mHandler, this task closes the preview.
	 */
	Runnable runnable=new Runnable(){  
        @Override  
        public void run() {
        	
        	PreviewActivity.this.finish();

        }   
	};  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
			
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_preview_main);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		mPreIv = (ImageView)findViewById(R.id.preview_iv);	
		mCancleIv = (ImageView)findViewById(R.id.pre_iv1);	
		mCancleIv.setOnClickListener(this);
		mConfirmIv = (ImageView)findViewById(R.id.pre_iv2);
		mConfirmIv.setOnClickListener(this);
		filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
		// decodeFile yields null when the path is missing or unreadable, and onResume then leaves
		// the preview empty.
		bitmap = BitmapFactory.decodeFile(filePath);
			
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(bitmap != null){
		  mPreIv.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.pre_iv1:
			// Each button turns itself unclickable before finishing, so a quick second tap cannot
			// set the result twice.
			mCancleIv.setClickable(false);
			setResult(RESULT_CANCELED);
			finish();			
			break;
			
		case R.id.pre_iv2:
			mConfirmIv.setClickable(false);
			setResult(RESULT_OK);
			finish();
			break;
			
		default:
			break;
		}
		
		
	}
	
	
	
}
