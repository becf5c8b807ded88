/*
 * Shows a loading dialog in the loading_style theme whose one text view starts with the loading
 * string and can be swapped by resource id.
 */
package com.garrilor.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.garrilor.sdk.R;

public class ProgressiveDialog extends Dialog{
    
    private TextView mShowtext;
    
    public ProgressiveDialog(Context context){         
        super(context,R.style.loading_style);     
        setContentView(R.layout.progress_view);
        mShowtext = (TextView) findViewById(R.id.show_text);
        mShowtext.setText(R.string.loading);
        
        // A transparent window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    
    public void setMessage(int id){
        mShowtext.setText(id);
    }
}
