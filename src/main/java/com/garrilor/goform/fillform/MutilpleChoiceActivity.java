/*
 * Reads one option bean from the intent and shows its children in a FillFormRootView under a
 * wrapper bean built here. Confirm hands the same bean object back as the result, and back closes
 * without one. The wrapper takes only the option's name and children, so its own type never
 * reaches the caller.
 */
package com.garrilor.goform.fillform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilor.goform.BaseActivity;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.FormBean;
import com.garrilor.goform.fillform.view.FillFormRootView;

/**
 * Edits the sub-questions of a checked multiple-choice option. It gets the option as extra "bean"
 * and returns it, with its children's answers, as extra "res".
 */
public class MutilpleChoiceActivity extends BaseActivity implements View.OnClickListener {

	private FormBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_form_mutilple_choice_layout);
		// A "bean" extra is required: if it is missing, the next line fails on null.
		bean = getIntent().getParcelableExtra("bean");
		((TextView) findViewById(R.id.common_title)).setText(bean.getForm_name());
		findViewById(R.id.common_back).setOnClickListener(this);
		findViewById(R.id.common_confirm).setOnClickListener(this);

		// The option's children are shown under a title root; a -1 root shows all its children.
		FormBean root = new FormBean();
		root.setLocal_type(ConstraintUtils.LOCAL_TYPE_NO_PROPERTY);
		root.setForm_name(bean.getForm_name());
		root.setChilds(bean.getChilds());
		((ViewGroup) findViewById(R.id.content_layout)).addView(new FillFormRootView(this, root, this, -1, null));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back:
			// No result is set, so the caller gets the default canceled result.
			finish();
			break;
		case R.id.common_confirm:
			// The object sent back under "res" is the one read in onCreate, not a new bean.
			setResult(Activity.RESULT_OK, new Intent().putExtra("res", bean));
			finish();
			break;
		default:
			break;
		}
	}
}
