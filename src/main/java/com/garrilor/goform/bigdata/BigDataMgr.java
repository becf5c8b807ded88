/*
 * Forwards an analytics event, with an optional label, to the Umeng MobclickAgent using the
 * application context; it always returns 0.
 */
package com.garrilor.goform.bigdata;

import android.content.Context;

import com.garrilor.goform.GoFormApplication;
import com.umeng.analytics.MobclickAgent;

public class BigDataMgr {
	
	public static int submitEvent(String event, String label){
		int ret = 0;
		
		Context context = GoFormApplication.getInst().getApplicationContext();
		if(label == null)
			MobclickAgent.onEvent(context, event);
		else
			MobclickAgent.onEvent(context, event, label);
		
		return ret;
	}
}
