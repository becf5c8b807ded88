/*
 * Captures one photo for a caller. The back camera is opened in onResume and released in onPause,
 * and the preview runs once both the camera and the SurfaceView's surface exist. A tap writes the
 * JPEG bytes to the intent's path and opens PreviewActivity on that file; the preview's result
 * decides whether this activity finishes or waits for another shot.
 */
package com.garrilor.goform.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.garrilor.goform.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo to the path given in PreviewActivity.EXTRA_FILE_PATH. The shot is shown in
 * PreviewActivity: cancel there returns to the camera for another shot, confirm returns RESULT_OK
 * (the photo is at the given path) to the caller. Back returns RESULT_CANCELED.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, OnClickListener {

	private static final int REQUEST_CODE_PREVIEW = 1;

	private SurfaceHolder mHolder;
	private View mTakePhoto;
	private Camera mCamera;
	/**
	 * Whether the surface is alive. onResume and surfaceCreated can come in either order, and
	 * whichever runs second starts the preview.
	 */
	private boolean mHasSurface;
	/**
	 * The target path from the intent; the photo is written here and the same path is returned
	 * under the same extra.
	 */
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera_main);
		filePath = getIntent().getStringExtra(PreviewActivity.EXTRA_FILE_PATH);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
		// Older platform versions need push buffers for a camera preview surface; newer ones
		// ignore this call.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mTakePhoto = findViewById(R.id.mtakephone);
		mTakePhoto.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (mCamera == null) {
			// No back camera, or it is in use by another app.
			finish();
			return;
		}
		// The last tap disabled the button, so it is enabled again when the activity comes back
		// from the preview.
		mTakePhoto.setEnabled(true);
		if (mHasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// Releasing on pause frees the camera for other apps and for the next onResume;
			// clearing the field makes onClick and startPreview do nothing meanwhile.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview() {
		if (mCamera == null) {
			return;
		}
		try {
			// The screen is held in portrait; the back camera's sensor is landscape.
			mCamera.setDisplayOrientation(90);
			Camera.Parameters params = mCamera.getParameters();
			// Display orientation turns only the preview; this rotation is applied to the captured
			// picture, so the saved photo is upright too.
			params.setRotation(90);
			mCamera.setParameters(params);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A destroyed surface must not be handed to the camera, so onResume waits for
		// surfaceCreated again.
		mHasSurface = false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mtakephone && mCamera != null) {
			// Disabled until the camera comes back, so that a second tap cannot take a second picture.
			mTakePhoto.setEnabled(false);
			// The third callback receives the JPEG data. Taking a picture stops the preview, which
			// restarts only after the camera is reopened in onResume.
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					// A failed write finishes without setResult, so the caller sees
					// RESULT_CANCELED.
					if (!save(data)) {
						finish();
						return;
					}
					Intent intent = new Intent(CameraActivity.this, PreviewActivity.class);
					intent.putExtra(PreviewActivity.EXTRA_FILE_PATH, filePath);
					startActivityForResult(intent, REQUEST_CODE_PREVIEW);
				}
			});
		}
	}

	private boolean save(byte[] data) {
		File file = new File(filePath);
		File dir = file.getParentFile();
		// The mkdirs result is not checked; if it fails, opening the stream throws and save
		// returns false.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PREVIEW && resultCode == RESULT_OK) {
			Intent result = new Intent();
			result.putExtra(PreviewActivity.EXTRA_FILE_PATH, filePath);
			setResult(RESULT_OK, result);
			finish();
		}
		// Otherwise the shot is retaken: onResume opens the camera again.
	}
}
