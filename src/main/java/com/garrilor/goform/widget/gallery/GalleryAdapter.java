/*
 * Supplies item views to an MGalleryView, one per URL in the list, showing each image through the
 * image loader with a progress indicator. Each getView call stores the parent as the gallery,
 * records the position, recomputes a cache window around it, then builds or reuses the item view.
 * An entry with an empty URL shows the default drawable and switches the gallery's transformation
 * off. Any other entry switches it on before loading, so the gallery's setting follows the item
 * bound most recently.
 */
package com.garrilor.goform.widget.gallery;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garrilor.goform.R;
import com.garrilor.goform.comment.CommentImageActivity;
import com.garrilor.sdk.image.display.SimpleBitmapDisplayer;
import com.garrilor.sdk.image.loader.DisplayImageOptions;
import com.garrilor.sdk.image.loader.ImageLoader;
import com.garrilor.sdk.image.loader.assist.FailReason;
import com.garrilor.sdk.image.loader.assist.ImageLoadingListener;

import java.util.List;

/**
 * 
 * Description:画廊适配器
 * 
 */
public class GalleryAdapter extends BaseAdapter {

    /**
     * 画廊视图对象
     */
    private MGalleryView mGroup;

    private CommentImageActivity mContext;
    private LayoutInflater mInflater;

    /**
     * Backing list: its size is the item count, and each index serves as both the item's position
     * and its id.
     */
    private List<String> mUrls;
    
    DisplayImageOptions mImageOptions;

    
	Bitmap defaultBitmap;

    /**
     * Position from the most recent getView call.
     */
    private int mSelectPosition;

    /**
     * Number of neighbours on each side of the current position that the cache window covers.
     */
    private int mBufferNumber = 1;

    private int leftCacheBounds;

    private int rightCacheBounds;

    public GalleryAdapter(CommentImageActivity context, List<String> urls) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mUrls = urls;
        
        // The stub image and the empty-URI image are the same default drawable, and images are
        // cached in memory and on disc. RGB_565 uses two bytes per pixel, half of ARGB_8888.
        mImageOptions = new DisplayImageOptions.Builder()
		.displayer(new SimpleBitmapDisplayer())
		.showStubImage(R.drawable.icon_comment_image_default)
		.showImageForEmptyUri(R.drawable.icon_comment_image_default)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    
    public void setDefaultImage(Bitmap bm){
    	this.defaultBitmap = bm;
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return mUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获得画廊视图对象
        mGroup = (MGalleryView) parent;
        // 更新当前显示位置
        mSelectPosition = position;
        // 处理缓存区域
        processBitmapData(position);
        return createChildView(position, convertView);
    }

    /**
     * Description:计算当前position前后各一个图片的缓存区域
     */
    private void processBitmapData(int position) {
        // With mBufferNumber at 1, position 5 gives a window of 4 to 6. The bounds are not
        // clamped, so position 0 gives -1.
        leftCacheBounds = position - mBufferNumber;
        rightCacheBounds = position + mBufferNumber;
    }

    /**
     * Description:生成当前position对应的视图item,并加载图片
     */
    private View createChildView(int position, View convertView) {
        final View progress;
        final MImageView imageView;
        // Both branches look up the same two children and apply the same settings; only a null
        // convertView needs inflating first.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_comment_image, null);
            progress = convertView.findViewById(R.id.progress);
            imageView = (MImageView) convertView.findViewById(R.id.image_view);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setDrawingCacheEnabled(true);
        } else {
            progress = convertView.findViewById(R.id.progress);
            imageView = (MImageView) convertView.findViewById(R.id.image_view);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setDrawingCacheEnabled(true);
        }
        // Tags the image with its position, replacing the tag of any earlier item that this
        // recycled view showed.
        imageView.setTag(Integer.valueOf(position));
        String url = mUrls.get(position);
        // TextUtils.isEmpty treats null as empty, so a null entry also takes the default-image
        // path and starts no load.
        if(TextUtils.isEmpty(url)){
        	imageView.setImageResource(R.drawable.icon_comment_image_default);
        	mGroup.isCanTransformation(false);
        	progress.setVisibility(View.INVISIBLE);
        }else{
        	mGroup.isCanTransformation(true);
        	imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        	// The listener only toggles the progress view: it is shown when loading starts and
        	// hidden on completion, failure or cancellation.
        	ImageLoader.getInstance().displayImage(url, imageView, mImageOptions, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progress.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
					progress.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					progress.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progress.setVisibility(View.INVISIBLE);
				}
			});
        }
        return convertView;
    }

}
