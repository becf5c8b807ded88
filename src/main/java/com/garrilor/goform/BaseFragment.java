/*
 * Fragment counterpart of BaseActivity: a reusable progress dialog, keyboard helpers, and back
 * handling that pops the child fragment stack.
 */
package com.garrilor.goform;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garrilor.goform.widget.ProgressiveDialog;

public class BaseFragment extends Fragment {
	
	ProgressiveDialog dialog;
	protected void showProgressDialog(){
		if(dialog == null){
			dialog = new ProgressiveDialog(getActivity());
		}
		try{
			dialog.show();
		}catch(Exception e){
			
		}
	}
	
	protected void dismissProgressDialog(){
		if(dialog != null){
			try{
				dialog.dismiss();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Returns true when a child back-stack entry was popped, meaning the press was handled. It
	 * returns false when the child stack is empty, leaving the caller to handle it.
	 */
	public boolean onBackPressed() {
		FragmentManager fragmentManager = getChildFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
			return true;
		}
		return false;
	}
	
	protected void hideInputMethod(){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			    // getView() is only non-null while the fragment's view exists, so call this only
			    // between view creation and destruction.
			    imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
	}
	
	protected void showInputMethod(View view){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			    imm.showSoftInput(view, 0);
	}
}
