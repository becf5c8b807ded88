/*
 * Static helpers that read gallery ids and a password from an Intent's extras and read single
 * entries of a Matrix.
 */
package com.garrilor.goform.widget.gallery;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;

/**
 * 提供给Gallery相关类使用的方法
 *
 */
public class GalleryTool{
	
	/**
	 * Reused buffer for the nine entries of a 3x3 Matrix.
	 */
	private static float[] values = new float[9]; 

	/**
	 * 获取附件的唯一ID
	 */
	public static Long getAid(Intent i){
		Long aid = null;
		if(i != null){
			Bundle bundle = i.getExtras();
			if(bundle != null){
				// Bundle.getLong returns 0 for a missing key, so the result is null only when the
				// intent or its extras are null; getUid and getPid behave the same way.
				aid = bundle.getLong("gallery_aid");
			}
		}	
		return aid;
	}
	
	public static Long getUid(Intent i){
		Long uid = null;
		if(i != null){
			Bundle bundle = i.getExtras();
			if(bundle != null){
				uid = bundle.getLong("gallery_uid");
			}
		}	
		return uid;
	}
	
	public static Long getPid(Intent i){
		Long pid = null;
		if(i != null){
			Bundle bundle = i.getExtras();
			if(bundle != null){
				pid = bundle.getLong("gallery_pid");
			}
		}	
		return pid;
	}

	/**
	 * 获取密码
	 */
	public static String getPassWord(Intent i){
		String pw = null;
		if(i != null){
			Bundle bundle = i.getExtras();
			if(bundle != null){
				// getString returns null for a missing key.
				pw = bundle.getString("gallery_password");
			}
		}	
		return pw;
	}
	
	public static float getMatrixValue(Matrix matrix, int index){
		try {
			if(index < 0 || index > 8){
				throw new IllegalAccessException("Out of index!");
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Matrix.getValues fills the buffer in row-major order, so index 2 is the x translation.
		matrix.getValues(values);
		return values[index];
	}
}
