/*
 * Home-screen fragment that shows one child fragment in main_container and switches it among hot
 * processes, hot tables and their full lists. The radio group chooses the process or table side,
 * and the right button opens that side's full list and sets mIsInList. The left button or a back
 * press returns from a list, or else opens the sliding menu. replaceFragment detaches the current
 * child and reattaches a cached one found by its class-name tag, so each child is built once. The
 * city comes from GoFormApplication, and a change seen on resume reloads the visible hot child.
 */
package com.garrilor.goform;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.sdk.ui.sliding.SlidingMenu;

public class MainFragment extends BaseFragment implements View.OnClickListener{

	static int[] guideResId = {R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3};

    private ViewGroup mSearchLayout;
    private RadioGroup mRadioGroup;
	private ImageButton mLeftBtn;
	private ImageButton mRightBtn;
	private TextView mTitle;
    private FragmentManager mFragManager;

    /**
     * Child currently in main_container; replaceFragment keeps it current and onBackPressed offers
     * back to it first.
     */
    BaseFragment mCurrentFrag;

	/**
	 * While true, the left button acts as back instead of opening the menu.
	 */
	private boolean mIsInList = false; // the list is visiable.
	private TextView mCityText;

	/**
	 * Last city shown; onResume compares it with the stored city to decide whether to reload.
	 */
	private String mCurrentCity;
	private SlidingMenu mSlidingMenu;
    /**
     * Search type handed to MainSearchActivity; it follows the radio selection.
     */
    private int type = MainSearchActivity.SEARCH_TYPE_PROCESS;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Child manager, so the nested fragments live and are restored together with this
        // fragment.
        mFragManager = getChildFragmentManager();
        mCurrentCity = GoFormApplication.getCity();
        // 进来之后选择城市
        if (TextUtils.isEmpty(mCurrentCity)) {
        	// With no city saved yet, city selection opens as soon as the fragment is created.
        	Intent intent = new Intent(getActivity(), CitySelectActivity.class);
        	startActivityForResult(intent, 0);
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		String city = GoFormApplication.getCity();
		// After a new city is saved, for example by CitySelectActivity, this updates the label and
		// reloads only the hot child now shown; a full-list child is left as it is.
		if (city != null && mCurrentCity != city) {
			mCurrentCity = city;
			mCityText.setText(city);

            Fragment fragment = mFragManager.findFragmentById(R.id.main_container);
			if( fragment instanceof MainHotProcessFragment) {
                MainHotProcessFragment mp = (MainHotProcessFragment) fragment;
				mp.loadProcess();
			} else if (fragment instanceof MainHotTableFragment){
                MainHotTableFragment table = (MainHotTableFragment) fragment;
				table.loadTables();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_main, null);

		mLeftBtn = (ImageButton)view.findViewById(R.id.left_btn);
		mRightBtn = (ImageButton)view.findViewById(R.id.right_btn);

        mSearchLayout = (ViewGroup) view.findViewById(R.id.search_layout);
		mTitle = (TextView)view.findViewById(R.id.title);
		mCityText = (TextView)view.findViewById(R.id.main_city_btn);
		mCityText.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
        mSearchLayout.setOnClickListener(this);

		mRadioGroup = (RadioGroup)view.findViewById(R.id.main_radio_group);
		mRadioGroup.setOnCheckedChangeListener(listener);

        // 主页面默认流程
        replaceFragment(MainHotProcessFragment.class.getName(), null);

        // Sets the header for the process side to match the default child.
        enterProcess();

		// Read again because onCreate may have started city selection; while the city is empty,
		// the label keeps its layout text.
		mCurrentCity = GoFormApplication.getCity();

        if (!TextUtils.isEmpty(mCurrentCity)) {
        	mCityText.setText(mCurrentCity);
        }

		return view;
	}

	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Switching tabs always goes to that side's hot view and clears list mode, even if a
			// list was open.
			if(checkedId == R.id.main_table_radiobtn) {
				enterTable();
				replaceFragment(MainHotTableFragment.class.getName(), null);
                type = MainSearchActivity.SEARCH_TYPE_TABLE;
			} else {
                type = MainSearchActivity.SEARCH_TYPE_PROCESS;
				enterProcess();
				replaceFragment(MainHotProcessFragment.class.getName(), null);
			}

			mIsInList = false;
		}
	};

    /**
     * Tags each child by class name so findFragmentByTag returns one created earlier. Asking for
     * the current child does nothing; otherwise the current child is detached and the target is
     * reattached or created and added. The bundle is used only at creation; for example, going
     * back from a process list reattaches the same hot process instance.
     */
    private void replaceFragment(String fname, Bundle bundle) {
        FragmentTransaction ft = mFragManager.beginTransaction();

        Fragment fragment = mFragManager.findFragmentByTag(fname);
        if(mCurrentFrag != null) {
            if(fragment == mCurrentFrag) {
                return;
            }
            ft.detach(mCurrentFrag);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        if (fragment == null){
            fragment = Fragment.instantiate(getActivity(), fname, bundle);
            ft.add(R.id.main_container, fragment, fname);
        } else {
            ft.attach(fragment);
        }
        // The cast requires every child class to extend BaseFragment.
        mCurrentFrag = (BaseFragment)fragment;
        ft.commit();
    }

	/**
	 * Hot-view header: search bar shown, title hidden, right button shown, and the user-center
	 * icon on the left.
	 */
	private void enterProcess() {
        mSearchLayout.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.GONE);
		mRightBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setImageResource(R.drawable.icon_user_center);
	}

	/**
	 * Sets the same header as enterProcess.
	 */
	private void enterTable() {
        mSearchLayout.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.GONE);
		mRightBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setImageResource(R.drawable.icon_user_center);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {
		case R.id.left_btn:
			// Outside a list, the left button opens the sliding menu; inside one, it runs the same
			// steps as a back press.
			if(!mIsInList) {
				mSlidingMenu.showMenu();
			} else {
				onBackPressed();
			}
			break;
		case R.id.right_btn:
			// Opens the full list for the checked side, logs which one, and switches the header
			// into list mode; the process list receives an empty bundle.
			int id = mRadioGroup.getCheckedRadioButtonId();
			Bundle bundle = new Bundle();

			if(id == R.id.main_table_radiobtn) {
                replaceFragment(MainTableListFragment.class.getName(), null);
                BigDataMgr.submitEvent(BigDataEvent.MORE_ACTION_IN_MAIN_PAGE, "form_list");
			} else {
                replaceFragment(MainProcessListFragment.class.getName(), bundle);
                BigDataMgr.submitEvent(BigDataEvent.MORE_ACTION_IN_MAIN_PAGE, "work_flow");
			}
			mLeftBtn.setImageResource(R.drawable.icon_back);
			mRightBtn.setVisibility(View.GONE);
			mIsInList = true;
			break;
		case R.id.main_city_btn:
			Intent intent = new Intent(getActivity(), CitySelectActivity.class);
			// The chosen city is read back from preferences in onResume.
			startActivityForResult(intent, 0);
			break;
        case R.id.search_layout:
            Intent i = new Intent(getActivity(), MainSearchActivity.class);
            // The current tab's search type tells the search screen which kind of item to search.
            i.putExtra("extra_search_type", type);
            getActivity().startActivity(i);
            break;
		}
	}

    @Override
    public boolean onBackPressed() {
        // The current child handles back first. If it declines, an open list returns to its hot
        // view. From the hot table view, back checks the process tab, and the radio listener then
        // swaps the child. Only on the hot process view does it fall through to the base class.
        boolean handled = true;
        if (!mCurrentFrag. onBackPressed()) {
            if (mIsInList) {
                mLeftBtn.setImageResource(R.drawable.icon_user_center);
                mRightBtn.setVisibility(View.VISIBLE);
                if (mRadioGroup.getCheckedRadioButtonId() == R.id.main_table_radiobtn) {
                    replaceFragment(MainHotTableFragment.class.getName(), null);
                }
                else {
                    replaceFragment(MainHotProcessFragment.class.getName(), null);
                }
                mIsInList = false;
            }
            else {
                if (mRadioGroup.getCheckedRadioButtonId() != R.id.main_process_radiobtn) {
                    mRadioGroup.check(R.id.main_process_radiobtn);
                } else {
                    handled = super.onBackPressed();
                }
            }
        }
        return handled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The host must supply this before the left button is pressed outside a list.
     */
    public void setSlidingMenu(SlidingMenu menu) {
		mSlidingMenu = menu;
	}

}
