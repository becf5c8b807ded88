/*
 * Maps a numeric type to one of three process fragment classes and instantiates it with the given
 * bundle as its arguments. 0 gives simple content, 1 the materials list and 2 the area list, and
 * any other value falls back to simple content, so a class name is always chosen.
 */
package com.garrilor.goform.process;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ProcessFragmentFactory {

	public static BaseProcessFragment<?> getProcessFragment(Context context,int type,Bundle bundle){
		String fname = null;
		switch (type) {
		case 0:
			fname = ProcessSimpleContentFragment.class.getName();
			break;
		case 1:
			fname = ProcessMaterialsListFragment.class.getName();
			break;
		case 2:
			fname = ProcessAreaListFragment.class.getName();
			break;
		default:
			fname = ProcessSimpleContentFragment.class.getName();
			break;
		}
		BaseProcessFragment<?> fragment = null;
		if(fname != null){
			fragment = (BaseProcessFragment<?>) Fragment.instantiate(context, fname,bundle);
		}
		return fragment;
	}
}
