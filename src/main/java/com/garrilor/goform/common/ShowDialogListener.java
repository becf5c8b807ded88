/*
 * Declares the show and dismiss pair for a progress dialog.
 */
package com.garrilor.goform.common;

public interface ShowDialogListener {
	public void showProgressDialog();
	public void dismissProgressDialog();
}
