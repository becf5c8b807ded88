/*
 * Shows the dialog_map_app layout in a dialog using the EditSelectDialogStyle theme.
 */
package com.garrilor.goform.map;

import android.app.Dialog;
import android.content.Context;

import com.garrilor.goform.R;

public class MapAppDialog extends Dialog{

	public MapAppDialog(Context context) {
		super(context, R.style.EditSelectDialogStyle);
		setContentView(R.layout.dialog_map_app);
		
	}

}
