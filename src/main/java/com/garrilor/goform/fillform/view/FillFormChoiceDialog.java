/*
 * Shows the child FormBean choices in a list, followed by a "no select" row and a "cancel" row
 * that FillFormChoiceDialogAdapter adds. A tap on a choice or on "no select" writes the answers
 * and forwards the click to the caller's listener; every tap closes the dialog.
 */
package com.garrilor.goform.fillform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.FormBean;

import java.util.List;

public class FillFormChoiceDialog extends Dialog {

	private Context context = null;
	String title;
	private List<FormBean> childs;
	AdapterView.OnItemClickListener listener;
	FillFormChoiceDialogAdapter adapter;
	/**
	 * listener must not be null, because every click that is not a cancel calls it.
	 */
	public FillFormChoiceDialog(Context context,AdapterView.OnItemClickListener listener ,String title,List<FormBean> childs) {
		super(context, R.style.CustomerDialog);
		this.context = context;
		this.title = title;
		this.childs = childs;
		this.listener = listener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fill_form_choice_dialog);
		
		TextView item_title = (TextView) findViewById(R.id.item_title);
		item_title.setText(title);
		
		ListView listview = (ListView) findViewById(R.id.listview);
		adapter = new FillFormChoiceDialogAdapter(context,childs);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// the last item is "cancel"
				if(position != childs.size()+1 ){
					adapter.setSelecete(position);
					listener.onItemClick(parent, view, position, id);
				}
				dismiss();
			}
		});
	}

	
	
	
}
