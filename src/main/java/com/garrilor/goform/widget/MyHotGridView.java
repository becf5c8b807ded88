/*
 * Lays out a list of BaseInfoBean items as a grid. setListData makes this view vertical and, for
 * every numColumn items, adds a horizontal row of numColumn equal-width cells. Each cell shows the
 * item's name and an icon. The icon comes from an http URL through ImageLoader, from a file in
 * assets, or from a default drawable chosen by whether the item is a TableInfoBean. Cell ids hold
 * position plus one, and onClick turns them back into the position for the listener.
 */
package com.garrilor.goform.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.BaseInfoBean;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.sdk.image.display.CircleBitmapDisplayer;
import com.garrilor.sdk.image.loader.DisplayImageOptions;
import com.garrilor.sdk.image.loader.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@SuppressLint("NewApi")
public class MyHotGridView extends LinearLayout implements View.OnClickListener{

	public static interface OnItemClickListener {
		void onItemClick(int position,View v,View parent);
	}

	private static final int DEFAULT_COLUMNS = 3;

	private int numColumn = DEFAULT_COLUMNS;

	private LayoutInflater inflater;
	private DisplayImageOptions mDisplayOptions;

	public MyHotGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.MyHotGridView);
		// Column count comes from the numColums attribute and defaults to three.
		numColumn = ta.getInt(R.styleable.MyHotGridView_numColums,
				DEFAULT_COLUMNS);
		ta.recycle();

		this.setOrientation(HORIZONTAL);
		inflater = LayoutInflater.from(context);
		
		// Network icons are drawn as circles, cached in memory and on disc, and decoded as
		// RGB_565. The table default drawable shows while loading or for an empty URI.
		mDisplayOptions = new DisplayImageOptions.Builder()
		.displayer(new CircleBitmapDisplayer())
		.showStubImage(R.drawable.icon_hot_table_defualt)
		.showImageForEmptyUri(R.drawable.icon_hot_table_defualt)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	
	}

	public MyHotGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyHotGridView(Context context) {
		this(context, null);
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setListData(List<? extends BaseInfoBean> list) {
		removeAllViews();

		if (list != null) 
		{
			setOrientation(VERTICAL);
			
			for (int i = 0; i < list.size(); i++) 
			{
				BaseInfoBean table = list.get(i);
				
				LinearLayout container;
				// A new row starts at every multiple of numColumn. Its cells get ids i + j + 1, so
				// with 3 columns the row started at i = 3 has ids 4, 5 and 6, matching i + 1 for
				// items 3 to 5. Cells beyond the end of the list stay blank and get no click
				// listener.
				if ((i == 0) || (i%numColumn == 0))
				{
					container = new LinearLayout(getContext());
					container.setOrientation(HORIZONTAL);
					addView(container,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					for(int j=0;j<numColumn;j++ )
					{
						View hotView = inflater.inflate(R.layout.listitem_hot_table, null);
						hotView.setId(i+j + 1);
						LayoutParams lp = new LayoutParams(0,LayoutParams.WRAP_CONTENT);
						lp.weight=1;
						container.addView(hotView, lp);
					}
				}else{
					// Any other item belongs to the most recently added row.
					container = (LinearLayout) getChildAt(getChildCount() - 1);
				}
				
				// Finds the cell whose id is this position plus one.
				View itemView = container.findViewById(i+1);
				ImageView iconIv = (ImageView) itemView.findViewById(R.id.table_icon);
				TextView nameTv = (TextView) itemView.findViewById(R.id.table_name);
				nameTv.setText(table.name);
				
				boolean isTable = (table instanceof TableInfoBean);
				
				if (TextUtils.isEmpty(table.icon))
				{
					iconIv.setImageResource(isTable?R.drawable.icon_hot_table_defualt:R.drawable.icon_hot_process_defualt);
				}
				//网络图标
				else if (table.icon.startsWith("http"))
				{
					ImageLoader.getInstance().displayImage(table.icon, iconIv, mDisplayOptions);
				}else{
					try {
						// Any other non-empty icon is treated as a path in assets. If the stream
						// fails to decode or throws IOException, the default drawable is shown
						// instead.
						InputStream in = getResources().getAssets().open(table.icon);
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						if (bitmap == null)
						{
							bitmap = BitmapFactory.decodeResource(getResources(), isTable?R.drawable.icon_hot_table_defualt:R.drawable.icon_hot_process_defualt);
						}
						iconIv.setImageBitmap(bitmap);
					} catch (IOException e) {
						e.printStackTrace();
						iconIv.setImageResource(isTable?R.drawable.icon_hot_table_defualt:R.drawable.icon_hot_process_defualt);
					}
				}
				itemView.setOnClickListener(this);
			}
		}
	}
	
	OnItemClickListener listener;
	public void setOnItemClickListener(OnItemClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Reverses the id scheme, e.g. id 4 gives position 3.
		int position = v.getId() - 1;
		if (listener != null){
			listener.onItemClick(position, v, this);
		}
	}
}
