/*
 * Hosts three child list fragments in a ViewPager whose swiping is blocked, so the only way to
 * change pages is through three tab layouts. Each tab click shows its page without animation,
 * recolours the tab backgrounds and sends a server request tagged with that page's return code.
 * The service replies to the activity, and Finished routes each reply by that code to the matching
 * child instance, which handles it in its own handler. Page order, tab list order and the routing
 * fields all have to agree on indices 0 to 2.
 */
package com.quameto.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quameto.activity.R;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.welretia.activity.common.ServiceListener;
import com.welretia.activity.service.GetSearchListService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab index 0, 1 and 2 correspond to the first, second and third child page, and clickTab,
 * changeColorSelect and changeColorUnselect all rely on that mapping.
 */
public class OrderJiedanFragment extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener {
	private View view = null;
	
	// Fragment 列表，用来循环存放得到的fragment
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	//3个页面的标记
	private String[] mTitles = new String[] { "First Fragment !" , "Second Fragment !", "Third Fragment !" };
	private FragmentPagerAdapter mAdapter;
	private ViewPager jiedanViewPager;
	// Tab的布局、图片、文字
	private List<LinearLayout> jiedanTabsLL = new ArrayList<LinearLayout>();
	private List<ImageView> jiedanTabsImg = new ArrayList<ImageView>();
	private List<TextView> jiedanTabsText = new ArrayList<TextView>();
	private List<View> jiedanTabsView = new ArrayList<View>();
	//当前实例
	private MyJiedanFragment myJiedanFragment;
	/**
	 * These fields are kept alongside mTabs so Finished can reach each child directly; they stay
	 * null until initDatas runs.
	 */
	private MyBaojiaFragment myBaojiaFragment;
	private MyLishiJiedanFragment lishiJiedanFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_jiedan, null);
		try{
			initView();
			//初始化3个界面
			initDatas();
			//初始化载入适配器
			jiedanViewPager.setAdapter(mAdapter);
			initEvent();
			jiedanViewPager.setCurrentItem(0);
			// A limit of 3 covers both pages next to any selected one, so all three children stay
			// alive and can receive results even when not shown.
			jiedanViewPager.setOffscreenPageLimit(3);
			//禁止左右滑动
			jiedanViewPager.setOnTouchListener(new View.OnTouchListener(){
				@Override
	            public boolean onTouch(View v, MotionEvent event) {
					// Consuming every touch stops swiping; pages change only through clickTab.
					return true;
				} 
			});
		} catch(Exception ex){
			new ErrorMsgDataBaseCase().insertErrorTable(getActivity(), "OrderJiedanFragment/onCreate", ex.toString());
			
		}
		return view;
	}
	
	/**
	 * 设置页卡切换监听
	 */
	private void initEvent() {
		// The page-change callbacks below are empty, because tab colours are set directly in
		// clickTab.
		jiedanViewPager.setOnPageChangeListener(this);
	}

	/**
	 * 初始化各页面及ViewPager适配器
	 */
	private void initDatas() {
		// The pages and their adapter are made once: the child fragment manager keeps the pages while
		// this view is recreated, and the pager hands them back, so the fields stay the pages shown.
		if (mAdapter != null) {
			return;
		}
		// The order of creation fixes the page index: first page 0, second page 1, third page 2,
		// matching the tab order in initView.
		for (String title : mTitles) {
			if(title == "First Fragment !"){
				myJiedanFragment = new MyJiedanFragment();
				mTabs.add(myJiedanFragment);	
			} else if(title == "Second Fragment !"){
				myBaojiaFragment = new MyBaojiaFragment();
				mTabs.add(myBaojiaFragment);
			} else if(title == "Third Fragment !"){
				lishiJiedanFragment = new MyLishiJiedanFragment();
				mTabs.add(lishiJiedanFragment);
			}
		}
		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				// The pager asks for an item only when the child fragment manager holds none for
				// that position, and gets back the prebuilt instance from mTabs.
				Fragment fragment= mTabs.get(position);
				if(fragment == null){
					Log.i("zkd--", "d为空");
				}
				return fragment;
			}
		};
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		jiedanViewPager = (ViewPager) view.findViewById(R.id.jiedan_viewpager);
		// The lists are fields that outlive the view, so clearing them first keeps exactly three
		// entries on recreation; without it, get(0) would still point at the old views.
		jiedanTabsLL.clear();
		jiedanTabsText.clear();
		
		LinearLayout one = (LinearLayout) view.findViewById(R.id.ll_jiedan_mine);
		TextView tvOne = (TextView)view.findViewById(R.id.tv_jiedan_mine);
		jiedanTabsLL.add(one);
		jiedanTabsText.add(tvOne);
		
		LinearLayout two = (LinearLayout) view.findViewById(R.id.ll_jiedan_myBaojia);
		TextView tvTwo = (TextView)view.findViewById(R.id.tv_jiedan_myBaojia);
		jiedanTabsLL.add(two);
		jiedanTabsText.add(tvTwo);
		
		LinearLayout three = (LinearLayout) view.findViewById(R.id.ll_jiedan_lishi);
		TextView tvThree = (TextView)view.findViewById(R.id.tv_jiedan_lishi);
		jiedanTabsLL.add(three);
		jiedanTabsText.add(tvThree);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		
		//默认选中第一个标签
		changeColorSelect(0,R.drawable.dingdan_title_bg_left2);
	}

	@Override
	public void onClick(View v) {
		clickTab(v);
	}

	/**
	 * 切换标签并查询对应数据
	 * */
	private void clickTab(View v) {
		switch (v.getId()) {
		case R.id.ll_jiedan_mine:
			// Example: tapping the third tab shows page 2, highlights index 2 and sends
			// ReturnCodeLishiJiedan, which Finished later passes to lishiJiedanFragment.
			jiedanViewPager.setCurrentItem(0,false);
			changeColorSelect(0,R.drawable.dingdan_title_bg_left2);
			changeColorUnselect(1,R.drawable.dingdan_title_middle);
			changeColorUnselect(2,R.drawable.dingdan_title_bg_right);
			
			//点击查询
			ReadDataFromServer("", "", Constant.ReturnCodeMyJiedan);
			
			break;
		case R.id.ll_jiedan_myBaojia:
			jiedanViewPager.setCurrentItem(1,false);
			changeColorSelect(1,R.drawable.dingdan_title_middle2);
			changeColorUnselect(0,R.drawable.dingdan_title_bg_left);
			changeColorUnselect(2,R.drawable.dingdan_title_bg_right);
			
			//点击查询
			ReadDataFromServer("", "", Constant.ReturnCodeMyJiedanBaojia);
			
			break;
		case R.id.ll_jiedan_lishi:
			jiedanViewPager.setCurrentItem(2,false);
			changeColorSelect(2,R.drawable.dingdan_title_bg_right2);
			changeColorUnselect(1,R.drawable.dingdan_title_middle);
			changeColorUnselect(0,R.drawable.dingdan_title_bg_left);
			
			//点击查询
			ReadDataFromServer("", "", Constant.ReturnCodeLishiJiedan);
			
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void changeColorSelect(int pos, int res) {
		// Selected tabs get the main blue text colour and the given background; unselected tabs
		// get the other colour resource and their plain background.
		jiedanTabsText.get(pos).setTextColor(getResources().getColor(R.color.main_blue));
		jiedanTabsLL.get(pos).setBackground(getResources().getDrawable(res));
	}

	@SuppressLint("NewApi")
	private void changeColorUnselect(int pos, int res) {
		jiedanTabsText.get(pos).setTextColor(getResources().getColor(R.color.withe));
		jiedanTabsLL.get(pos).setBackground(getResources().getDrawable(res));
	}

	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Left empty: swiping is blocked, and clickTab already updates the tab colours when a page
	 * changes.
	 */
	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * 点击查询
	 * @param searchcreatetime 搜索时间
	 * @param searchtype 搜索方式
	 * @param i 对应p_nID 的类型
	 */
	private void ReadDataFromServer(String searchcreatetime, String searchtype, int i){
		GetSearchListService service = new GetSearchListService();
		Map<String, String> searchCondition = new HashMap<String, String>();
		searchCondition.put("searchcreatetime", searchcreatetime);			//搜索时间
		searchCondition.put("searchtype", searchtype);		//searchtype=up表示上拉获取往后的存在   searchtype=down表示新增比最近日期多的记录
		Map<String, String> otherCondition = new HashMap<String, String>();

		// The code i becomes the p_nID that Finished later receives; otherCondition is sent empty
		// here.
		service.GetSearchListFunction((ServiceListener) getActivity(),
				Constant.ConstSoftVersion, "http://app.example/api/Weixin/Api/loadbefore",
				Constant.IsOffLine, Constant.ConstFolderPath, Constant.ConstDataBaseFile,
				i, searchCondition, otherCondition);
	}
	/**
	 * jiedan标签界面的回调函数
	 */
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {
		// A reply is routed by its code to the matching child. If that child field is null the
		// reply is only logged and dropped, and a code that matches none is ignored.
		try {
			if(p_nID == Constant.ReturnCodeMyJiedan){
				if(myJiedanFragment != null){
					myJiedanFragment.Finished(p_nID, p_Parameter, p_bReturnFlag);
				}else{
					Log.i("zkd--", "myJiedanFragment为空");
				}
				
			} else if(p_nID == Constant.ReturnCodeMyJiedanBaojia){
				if(myBaojiaFragment != null){
					myBaojiaFragment.Finished(p_nID, p_Parameter, p_bReturnFlag);
				}else{
					Log.i("zkd--", "myBaojiaFragment为空");
				}
				
			}else if(p_nID == Constant.ReturnCodeLishiJiedan){
				if(lishiJiedanFragment != null){
					lishiJiedanFragment.Finished(p_nID, p_Parameter, p_bReturnFlag);
				}else{
					Log.i("zkd--", "lishiJiedanFragment为空");
				}
			}
		} catch (Exception e) {
			// Errors thrown by a child's Finished are logged with the code and do not propagate to
			// the caller.
			Log.i("zkd--finished", e.toString() + "--" + p_nID);
		}
	}

}
