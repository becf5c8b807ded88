/*
 * Shows a process's steps as pages of a ViewPager, with a sliding tab strip as their titles;
 * ProcessFragmentFactory builds each page from its step's type. A tab click or a swipe changes the
 * page, and onPageSelected records the index and tells the host listener. The host then reads
 * getSelectedStep and getSelectedPosition. The host also pushes completion state in, which is
 * drawn on the tab strip by list index, and can ask for a jump to the next incomplete step.
 */
package com.garrilor.goform.process;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.process.step.ProcessBaseStep;
import com.garrilor.goform.widget.MyViewPager;
import com.garrilor.goform.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class ProcessTimeAxirFragment extends BaseProcessFragment implements
		ViewPager.OnPageChangeListener {
	public static final String EXTRA_PROCESS = "extra_process";
	public static final String EXTRA_POSITION = "extra_position";

	private static final int PAGELIMIT = 30;
	private PagerSlidingTabStrip pagerSlidingTabStrip;
	private MyViewPager mViewPager;

	private ProcessInfoBean processBean;
	/**
	 * Taken from the bean in the arguments; it stays null when there are no arguments or no bean,
	 * and getCount then reports zero pages.
	 */
	private ArrayList<ProcessBaseStep<?>> mStempList;

	private TimeAxirAdapter mAdapter;
	
	private int mCurrentPosition;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read here, before onCreateView, which depends on mStempList and
		// mCurrentPosition.
		if(getArguments()!=null){
			mCurrentPosition = getArguments().getInt(EXTRA_POSITION);
			processBean=(ProcessInfoBean) getArguments().getSerializable(EXTRA_PROCESS);
			if(processBean!=null){
				mStempList=processBean.getStepList();
			}	
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_process_timeaxir, null);
		pagerSlidingTabStrip=(PagerSlidingTabStrip)view.findViewById(R.id.pager_sliding_tabs);
		pagerSlidingTabStrip.setFocusSelected(true);
		pagerSlidingTabStrip.setOnPageChangeListener(this);
		// Tab clicks go to pagerSlidingTagClickListener, which treats the clicked view's id as the
		// page index.
		pagerSlidingTabStrip.setPagerSlidingTabClickListener(pagerSlidingTagClickListener);
		
		mViewPager=(MyViewPager) view.findViewById(R.id.pager);
		// The child fragment manager makes the step pages belong to this fragment rather than to
		// the activity.
		mAdapter=new TimeAxirAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		
		pagerSlidingTabStrip.setViewPager(mViewPager);
		
		// ViewPager does not report a selection when the item is already current, for example
		// position 0. The host is therefore told the first step directly, when there is a step.
		// mCurrentPosition must then be a valid index into the list.
		mViewPager.setCurrentItem(mCurrentPosition);
		
		// Reports the first step only when a listener is already set; the activity sets its
		// listener before committing this fragment.
		if(stepSelectedListener!=null&&mAdapter.getCount()>0){
			stepSelectedListener.onStepSelected(mStempList.get(mCurrentPosition));
		}
		return view;
	}
	
	
	
	/**
	 * 更新已完成的节点
	 * @param completedStepId 已完成的节点id
	 */
	public void updateCompletedStepId(String completedStepId){
		// A null string leaves the tabs unchanged; otherwise every tab is marked or unmarked by
		// whether its separated id occurs in the string.
		if(completedStepId==null){
			return;
		}
		for(int i=0;i<mStempList.size();i++){
			ProcessBaseStep<?>step=mStempList.get(i);
			boolean completed=completedStepId.contains(ProcessInfoDB.getSeparatedStepId(step.getId()));
			pagerSlidingTabStrip.showCompletePosition(i, completed);
		}
	}
	/**
	 * 更新已完成的节点
	 * @param stepId 节点ID
	 * @param completed true 已经完成
	 */
	public void updateCompletedStepId(int stepId,boolean completed){
		// An id of 0 is ignored. Each step with a matching id has its tab updated at the index
		// indexOf returns for it.
		if(stepId==0){
			return;
		}
		for(ProcessBaseStep<?>step : mStempList){
			if(step.getId()==stepId){
				pagerSlidingTabStrip.showCompletePosition(mStempList.indexOf(step), completed);
			}
		}
	}
	/**
	 * 滚动到下一个未完成的节点
	 * @param position 当前位置
	 * @param completedStepId 已完成的节点id
	 * @return 找到的未完成节点，找不到返回null
	 */
	public ProcessBaseStep<?> scrollNextNotComplete(int position,String completedStepId){
		// Scans only after position, never wrapping back. For example, with position 2 and five
		// steps where step 3 is completed and step 4 is not, the pager moves to 4 and step 4 is
		// returned. An empty string returns the step at position+1 when there is one.
		for(int i=position+1;i<mStempList.size();i++){
			ProcessBaseStep<?>step=mStempList.get(i);
			boolean iscomplete;
			if(!TextUtils.isEmpty(completedStepId)&&completedStepId.contains(ProcessInfoDB.getSeparatedStepId(step.getId()))){
				iscomplete=true;
			}else{
				iscomplete=false;
			}
			if(iscomplete==false){
				mViewPager.setCurrentItem(i);
				return step;
			}
		}
		return null;
	}
	
	

	private View.OnClickListener pagerSlidingTagClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tab strip is expected to give each tab view its position as its id.
			int position = v.getId();
			mViewPager.setCurrentItem(position);
		}
	};
	public interface OnStepSelectedListener{
		public void onStepSelected(ProcessBaseStep<?>step);
	}
	private OnStepSelectedListener stepSelectedListener;
	/**
	 * 通知选择那个菜单
	 * @param listener
	 */
	public void setOnStepSelectedLsitener(OnStepSelectedListener listener){
		stepSelectedListener=listener;
	}
	
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	


	@Override
	public void onPageSelected(int position) {
		// The index is stored before the listener runs, so getSelectedStep inside the callback
		// returns this step.
		mCurrentPosition=position;
		if(stepSelectedListener!=null){
			stepSelectedListener.onStepSelected(mStempList.get(position));
		}
	}
	class TimeAxirAdapter extends FragmentPagerAdapter {

		public TimeAxirAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The step id that goes to the page is processId, taken from the base fragment,
			// together with the step itself.
			ProcessBaseStep<?> stemp = mStempList.get(position);
			Bundle bundle = new Bundle();
			bundle.putInt(EXTRA_PROCESS_ID, processId);
			bundle.putSerializable(EXTRA_STEMP, stemp);
			// The step's type decides which fragment class the factory returns.
			return ProcessFragmentFactory.getProcessFragment(getActivity(),
					stemp.getType(), bundle);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mStempList.get(position).getTitle();
		}

		@Override
		public int getCount() {
			return mStempList == null ? 0 : mStempList.size();
		}
	}
	
	public int getSelectedPosition(){
		return mCurrentPosition;
	}
	public ProcessBaseStep<?> getSelectedStep(){
		// Valid only while mStempList is non-null and mCurrentPosition is within its range.
		return mStempList.get(mCurrentPosition);
	}
}
