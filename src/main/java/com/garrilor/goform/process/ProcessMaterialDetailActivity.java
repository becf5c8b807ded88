/*
 * Shows one material's name and content over a blurred copy of the screen that launched it. start
 * captures the caller's drawing cache as a bitmap and sends it, together with the material, in the
 * intent. onCreate hands that bitmap to the blur setup and then fills the two text views.
 */
package com.garrilor.goform.process;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.ProcessMaterial;

public  class ProcessMaterialDetailActivity extends ProcessBlurActivity {
	
	ProcessMaterial mMaterial;
	TextView mNameText,mDescText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bitmap bm = getIntent().getParcelableExtra("bitmap");
		// The bitmap is handed over before super.onCreate runs.
		setTargetBlurBitmap(bm);
		super.onCreate(savedInstanceState);
		mMaterial =  (ProcessMaterial) getIntent().getSerializableExtra("material");
		// Without a material extra, no layout is set and no text is filled in.
		if(mMaterial != null){
			setContentView(R.layout.activity_process_material_detail);
			mNameText = (TextView) findViewById(R.id.material_name);
			mDescText = (TextView) findViewById(R.id.material_desc);
			mNameText.setText(mMaterial.getMaterial_name());
			mDescText.setText(mMaterial.getMaterial_content());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static void start(Activity activity,ProcessMaterial material){
		// The snapshot is taken before the new screen opens, so it shows the caller as it looked
		// when the material was tapped.
		Bitmap bm = getDrawingCacheFromActivity(activity);
		Intent intent = new Intent(activity,ProcessMaterialDetailActivity.class);
		intent.putExtra("material", material);
		intent.putExtra("bitmap", bm);
		activity.startActivity(intent);
	}
}
