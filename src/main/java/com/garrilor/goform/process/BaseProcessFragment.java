/*
 * Reads a required process id and an optional serialized step from the fragment arguments into
 * protected fields that subclasses use. It also lets a back press pop the child fragment back
 * stack before anything else handles it.
 */
package com.garrilor.goform.process;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garrilor.goform.BaseFragment;
import com.garrilor.goform.process.step.ProcessBaseStep;

public class BaseProcessFragment<T extends ProcessBaseStep<?>> extends BaseFragment{
	public static final String EXTRA_PROCESS_ID = "extra_pid";
	public static final String EXTRA_STEMP = "extra_stemp";
	
	protected int processId;
	protected int stempId;
	protected T step;
	
	@Override
	public boolean onBackPressed() {
		FragmentManager fm = getChildFragmentManager();
		boolean handled = false;
		// Returns true only when a child entry was popped, so the caller falls back to its own
		// back handling when the stack is empty.
		if(fm.getBackStackEntryCount() > 0){
			fm.popBackStack();
			handled = true;
		}
		
		return handled; 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			processId = bundle.getInt(EXTRA_PROCESS_ID, -1);
			step = (T)bundle.getSerializable(EXTRA_STEMP);
			if(step != null){
				stempId = step.getId();
			}
			// A missing id arrives as the -1 default and is rejected; with no arguments bundle at
			// all, no check runs and the fields keep 0 and null.
			if(processId == -1){
				throw new IllegalArgumentException("process id can not be null !");
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
