/*
 * Shows one process's steps as a tabbed timeline and lets the user mark or unmark the selected
 * step as completed. The process bean comes in through the intent and is handed to a
 * ProcessTimeAxirFragment, which reports each selected step back through stepSelectedListener.
 * Completed step ids are kept as one concatenated string. It is read from ProcessInfoDB in
 * onCreate and again in onResume, edited in memory on each right-button click, and written back at
 * once. The fragment then redraws the tab marks and the listener swaps the button icon.
 */
package com.garrilor.goform.process;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.garrilor.goform.BaseActivity;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.process.step.ProcessBaseStep;

/**
 * 流程时间轴展示界面
 * 
 */
@SuppressLint("ValidFragment")
public class ProcessTimeAxirActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra keys; start() fills both, and onCreate copies them into the fragment's
	 * arguments.
	 */
	public static final String EXTRA_PROCESS = "extra_process";
	public static final String EXTRA_POSITION="extra_position";
	
	private TextView mRightBtn;
	
	private ProcessTimeAxirFragment mFragment;
	
	private FragmentManager fragmentManager;
	private int mCurrentPosition;
	
	private ProcessInfoBean processBean;
	private ProcessInfoDB mProcessDB;
	
	/**
	 * Concatenation of separated step ids; empty means no step is completed. Kept equal to the
	 * stored value after every toggle.
	 */
	private String mCompletedStepId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		processBean=(ProcessInfoBean)getIntent().getSerializableExtra(EXTRA_PROCESS);
		mCurrentPosition=getIntent().getIntExtra(EXTRA_POSITION, 0);
		// Without a bean nothing can be shown, so the screen closes before any view or fragment
		// exists; every later method assumes processBean is non-null.
		if(processBean==null){
			finish();
			return;
		}
		BigDataMgr.submitEvent(BigDataEvent.LOOK_OVER_WORK_FLOW_DETAIL, processBean.getName());
		
		mProcessDB=ProcessInfoDB.getInst();
		setContentView(R.layout.activity_process_timeaxir);
		TextView title=(TextView)findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		
		TextView leftBtn=(TextView)findViewById(R.id.left_btn);
		leftBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
		leftBtn.setOnClickListener(this);
		
		mRightBtn=(TextView)findViewById(R.id.right_btn);
		// Only the right padding grows by half, truncated to int; for example 20px becomes 30px.
		mRightBtn.setPadding(mRightBtn.getPaddingLeft(), mRightBtn.getPaddingTop(), (int) (mRightBtn.getPaddingRight()*1.5f), mRightBtn.getPaddingBottom());
		mRightBtn.setOnClickListener(this);
		// The button shows no text, only the completion icon that stepSelectedListener sets.
		mRightBtn.setText("");
		
		if(!TextUtils.isEmpty(processBean.getName())){
			title.setText(processBean.getName());
		}else{
			title.setText(R.string.process_detail);
		}
		
		fragmentManager = getSupportFragmentManager();
		Bundle bundle=new Bundle();
		bundle.putInt(BaseProcessFragment.EXTRA_PROCESS_ID, processBean.getId());
		bundle.putInt(ProcessTimeAxirFragment.EXTRA_POSITION, mCurrentPosition);
		bundle.putSerializable(ProcessTimeAxirFragment.EXTRA_PROCESS, processBean);
		// The listener is set before the transaction is committed, so it is already in place when
		// the fragment reports its first step while building its view. Replace drops the fragment
		// that a recreated screen restores, which has no listener.
		mFragment = (ProcessTimeAxirFragment) Fragment.instantiate(this,ProcessTimeAxirFragment.class.getName(),bundle);
		mFragment.setOnStepSelectedLsitener(stepSelectedListener);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(R.id.process_container, mFragment);
		ft.commit();
		
		
		// Loaded after the fragment is committed; onResume loads it again and pushes it to the
		// tabs.
		mCompletedStepId=mProcessDB.getProcessCompletedStepId(processBean.getId());
		showPromptView();
	}
	
	private void showPromptView(){
		// The flag defaults to true and is written false once the prompt has been set up, so the
		// prompt appears only while the stored value is still true.
		boolean firstOpen=GoFormApplication.getSp().getBoolean("key_first_open_process", true);
		if(firstOpen){
			final View promptView=findViewById(R.id.prompt_layout);
			// Waits 600 ms, then fades the prompt in over 400 ms.
			promptView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					AlphaAnimation alpha=new AlphaAnimation(0, 1);
					alpha.setDuration(400);
					promptView.setVisibility(View.VISIBLE);
					promptView.startAnimation(alpha);
				}
			}, 600);
			
			
			// A tap fades the prompt out over 400 ms and sets it GONE at the end, so it stops
			// covering the screen.
			promptView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlphaAnimation alpha=new AlphaAnimation(1f, 0f);
					alpha.setDuration(400);
					alpha.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							promptView.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							promptView.setVisibility(View.GONE);
						}
					});
					
					promptView.startAnimation(alpha);
				}
			});
			//屏蔽显示
			GoFormApplication.getSp().edit().putBoolean("key_first_open_process", false).commit();
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up completion changes stored while this screen was in the
		// background and redraws every tab mark from them.
		mCompletedStepId=mProcessDB.getProcessCompletedStepId(processBean.getId());
		mFragment.updateCompletedStepId(mCompletedStepId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			onBackPressed();
			break;
		case R.id.right_btn:
			ProcessBaseStep<?> step=mFragment.getSelectedStep();
			final boolean iscomplete;
			// Toggle decision: if the step's separated id already appears in the string, this
			// click unmarks the step; otherwise it marks it. For example, with step 5 already
			// listed, iscomplete becomes false and step 5 is removed.
			if(!TextUtils.isEmpty(mCompletedStepId)&&mCompletedStepId.contains(ProcessInfoDB.getSeparatedStepId(step.getId()))){
				iscomplete=false;
			}else{
				iscomplete=true;
			}
			 if(iscomplete){
				if(TextUtils.isEmpty(mCompletedStepId)){
					mCompletedStepId=ProcessInfoDB.getSeparatedStepId(step.getId());
				}else{
					// Marking appends the separated id, so the string stays a plain run of
					// separated ids.
					mCompletedStepId+=ProcessInfoDB.getSeparatedStepId(step.getId());
				}
			}else{
				// Unmarking removes every occurrence of the separated id.
				mCompletedStepId=mCompletedStepId.replace(ProcessInfoDB.getSeparatedStepId(step.getId()), "");
			} 
			// Only this step's tab is redrawn, the icon is refreshed for it, and then the new
			// string is persisted.
			mFragment.updateCompletedStepId(step.getId(), iscomplete);
			stepSelectedListener.onStepSelected(step);
			mProcessDB.updateProcessCompletedStepId(processBean.getId(), mCompletedStepId);
			BigDataMgr.submitEvent(BigDataEvent.MARK_WORK_FLOW_STEP, processBean.name);
			//完成节点之后定位到下一个未完成的节点
			if(iscomplete){
				// After a step is marked, the fragment moves forward from the current position to
				// the first step not in the string. The icon is refreshed for that step. If none
				// remains after the current one, the selection stays where it is.
				int pos=mFragment.getSelectedPosition();
				step=mFragment.scrollNextNotComplete(pos, mCompletedStepId);
				if(step!=null){
					stepSelectedListener.onStepSelected(step);
				}
			}
			
			break;
		}
	}
	
	/**
	 * Picks the button icon by searching the completed string for the step id wrapped in "|". A
	 * null string gives the uncompleted icon.
	 */
	private ProcessTimeAxirFragment.OnStepSelectedListener stepSelectedListener=new ProcessTimeAxirFragment.OnStepSelectedListener() {
	
		@Override
		public void onStepSelected(ProcessBaseStep<?> step) {
			if(mCompletedStepId!=null&&mCompletedStepId.contains("|"+step.getId()+"|")){
				mRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_process_step_complete, 0);
			}else{
				mRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_process_step_uncomplete, 0);
			}
		}
	};


	
	@Override
	public void onBackPressed() {
		// The fragment in the container gets the back press first; the activity handles it only
		// when there is no such fragment or the fragment returns false.
		BaseProcessFragment<?> frag = (BaseProcessFragment<?>) getSupportFragmentManager().findFragmentById(R.id.process_container);
		if(frag==null||!frag.onBackPressed()){
			super.onBackPressed();
		}
	}
	
	/**
	 * stepPosition becomes the first selected tab, so it must be a valid index into the bean's
	 * step list.
	 */
	public static void start(Activity activity,ProcessInfoBean bean,int stepPosition){
		Intent intent = new Intent(activity, ProcessTimeAxirActivity.class);
		intent.putExtra(EXTRA_POSITION, stepPosition);
		intent.putExtra(EXTRA_PROCESS, bean);
		activity.startActivity(intent);
	}
	
}
