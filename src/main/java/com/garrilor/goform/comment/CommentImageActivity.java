/*
 * Full-screen viewer for a single comment image, given as an absolute or server-relative URL. The
 * URL is wrapped in a one-item list and handed to a gallery adapter. The screen size is read from
 * the default display and passed to the gallery view as its original width and height. The public
 * getters expose that size to other code. start() is the entry point and packs the URL and an
 * optional fallback bitmap into the launch intent.
 */
package com.garrilor.goform.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.widget.gallery.GalleryAdapter;
import com.garrilor.goform.widget.gallery.MGalleryView;

import java.util.ArrayList;
import java.util.List;

public class CommentImageActivity extends Activity {

	public static final float BITMAP_SHOW_SCALE = 1.0f;
	
	int mScreenWidth;
	int mScreenHeight;
	MGalleryView mMoveViewGroup;
	
	Bitmap defaultImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_image);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
		// Display.getWidth/getHeight report the current screen size in pixels, so the values
		// depend on orientation at launch.
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		
		defaultImage = getIntent().getParcelableExtra("imageDefault");
		String imageUrl = getIntent().getStringExtra("imageUrl");
		
		// relative paths are resolved against the server address
		if (!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("http")) {
			imageUrl = GoFormApplication.getServerIp() + imageUrl;
		}
		mMoveViewGroup = (MGalleryView) findViewById(R.id.gallery_horizontal_move_viewgroup);
		
		List<String> imageUrls = new ArrayList<String>();
		// A null or empty URL skips the prefixing above but is still added, so the adapter always
		// gets exactly one entry.
		imageUrls.add(imageUrl);
		mMoveViewGroup.setAdapter(new GalleryAdapter(CommentImageActivity.this, imageUrls));
        mMoveViewGroup.setOriginalWidthAndHeight(mScreenWidth, mScreenHeight);
		
	}
	
	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}
	
	public static void start(Activity context, String imageUrl, Bitmap defaultImage) {
		Intent intent = new Intent(context, CommentImageActivity.class);
		intent.putExtra("imageUrl", imageUrl);
		// The bitmap travels in the intent as a Parcelable, so large images enlarge the launch
		// transaction.
		intent.putExtra("imageDefault", defaultImage);
		
		context.startActivity(intent);
	}
}
