/*
 * Hosts the app's bottom-tab area: a ViewPager holding three fragments and a bar of four tab
 * buttons. The first button opens HomePageActivity, and buttons 1 to 3 show pager pages 0 to 2.
 * onCreate builds the tab view lists, then the fragments and adapter, then opens the page named by
 * the intent's "page" extra and highlights its tab. Swiping is blocked, so pages change only
 * through clickTab, which requires a login before the orders or personal page. Finished forwards
 * service results to the fragments according to the return code.
 */
package com.quameto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quameto.fragment.HuoyuanFragment;
import com.quameto.fragment.OrderJiedanFragment;
import com.quameto.fragment.SettingFragment;
import com.quameto.local.Constant;
import com.quameto.local.ErrorMsgDataBaseCase;
import com.quameto.utils.SysApplication;
import com.welretia.activity.common.ServiceListener;
import com.welretia.local.DataPool;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, ServiceListener {

	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Pager pages in order. The adapter returns these same instances, so Finished reaches the
	 * fragments the pager shows.
	 */
	private List<Fragment> mTabs = new ArrayList<>();
	/**
	 * Used only in initDatas to choose which fragment to create at each position; this class does
	 * not display the texts.
	 */
	private String[] mTitles = new String[] { "First Fragment !",
			"Second Fragment !", "Third Fragment !" };
	// 不同组件集合
	private List<LinearLayout> mTabsLL = new ArrayList<>();
	/**
	 * Indexed by tab button: 0 home, 1 goods, 2 orders, 3 personal. Pager page n maps to tab n +
	 * 1.
	 */
	private List<ImageView> mTabsImg = new ArrayList<>();
	private List<TextView> mTabsText = new ArrayList<>();

	private HuoyuanFragment goodsFragment;
	private OrderJiedanFragment orderJiedanFragment;
	private SettingFragment myFragment;
	/**
	 * Pager page to open, read from the intent: 0 goods, 1 orders, 2 personal.
	 */
	private int page;//点击的是第几个页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored: the pager shows the tabs initDatas makes, which Finished
		// forwards to, also when the activity is recreated (e.g. the phone is turned).
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_main);
		SysApplication.getInstance().addActivity(this);
		try {
			Intent intent = getIntent();
			// getInt returns 0 when the key is absent. If the intent has no extras at all,
			// getExtras returns null, and the exception skips the rest of setup and ends in the
			// catch below.
			page = intent.getExtras().getInt("page");
			initView();
			initDatas();

			// The adapter needs mTabs from initDatas and the pager from initView, so both must run
			// before this call.
			mViewPager.setAdapter(mAdapter);
			initEvent();

			// Highlights tab page + 1 and greys the other three. A page outside 0 to 2 leaves
			// every tab as the layout drew it.
			if (page == 0) {
				changeColorUnselect(0, R.drawable.home_no);//首页
				changeColorSelect(1, R.drawable.folder_on);//货源
				changeColorUnselect(2, R.drawable.order_no);//订单
				changeColorUnselect(3, R.drawable.person_no);//我的
			} else if (page == 1) {//订单界面
				changeColorUnselect(0, R.drawable.home_no);//首页
				changeColorUnselect(1, R.drawable.folder_no);//货源
				changeColorSelect(2, R.drawable.order_on);//订单
				changeColorUnselect(3, R.drawable.person_no);//我的
			}else if (page == 2){//我的
				changeColorUnselect(0, R.drawable.home_no);//首页
				changeColorUnselect(1, R.drawable.folder_no);//货源
				changeColorUnselect(2, R.drawable.order_no);//订单
				changeColorSelect(3, R.drawable.person_on);//我的
			}
			mViewPager.setCurrentItem(page);
			// With three pages, a limit of 3 keeps every fragment's view alive whichever page is
			// shown, so none is torn down while the user switches tabs.
			mViewPager.setOffscreenPageLimit(3);

			// Returning true consumes every touch, which stops swiping; the page changes only
			// through setCurrentItem.
			mViewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		} catch (Exception e) {
			// Any failure during setup is recorded in the local error table rather than crashing
			// the app, so the screen may be only partly set up.
			new ErrorMsgDataBaseCase().insertErrorTable(getApplicationContext(),
					"MainActivity/onCreate", e + "");
		}
	}

	/**
	 * 点击返回键，跳转到首页
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true suppresses the default Back action, so this activity is not finished;
		// HomePageActivity is started on top of it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(MainActivity.this,
					HomePageActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initEvent() {
		// The three listener callbacks below are empty; tab highlighting is done in onCreate and
		// clickTab instead.
		mViewPager.setOnPageChangeListener(this);
	}

	private void initDatas() {
		// The order of mTitles sets the page order. The == tests compare against the same literals
		// the array holds, so each title matches its own branch: page 0 HuoyuanFragment, 1
		// OrderJiedanFragment, 2 SettingFragment.
		for (String title : mTitles) {
			if (title == "First Fragment !") {
				goodsFragment = new HuoyuanFragment();
				mTabs.add(goodsFragment);
			} else if (title == "Second Fragment !") {
				orderJiedanFragment = new OrderJiedanFragment();
				mTabs.add(orderJiedanFragment);
			} else if (title == "Third Fragment !") {
				myFragment = new SettingFragment();
				mTabs.add(myFragment);
			}
		}
		// getItem hands out the stored instances rather than new ones, so the fragment fields and
		// the pager's pages are the same objects.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};
	}

	/**
	 * 初始化组件 控件,绑定Tab按钮的点击事件
	 */
	private void initView() {
		// Each tab is added to the three lists in the same order, so one index names the button,
		// icon and label of one tab.
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		// 首页
		LinearLayout ll_one = (LinearLayout) findViewById(R.id.ll_main_home);
		ImageView img_one = (ImageView) findViewById(R.id.img_main_home);
		TextView tv_one = (TextView) findViewById(R.id.tv_main_home);
		mTabsLL.add(ll_one);
		mTabsImg.add(img_one);
		mTabsText.add(tv_one);
		// 货源
		LinearLayout ll_two = (LinearLayout) findViewById(R.id.ll_main_huoyuan);
		ImageView img_two = (ImageView) findViewById(R.id.img_main_huoyuan);
		TextView tv_two = (TextView) findViewById(R.id.tv_main_huoyuan);
		mTabsLL.add(ll_two);
		mTabsImg.add(img_two);
		mTabsText.add(tv_two);
		// 订单
		LinearLayout ll_three = (LinearLayout) findViewById(R.id.ll_main_dingdan);
		ImageView img_three = (ImageView) findViewById(R.id.img_main_dingdan);
		TextView tv_three = (TextView) findViewById(R.id.tv_main_dingdan);
		mTabsLL.add(ll_three);
		mTabsImg.add(img_three);
		mTabsText.add(tv_three);
		// 我的
		LinearLayout ll_four = (LinearLayout) findViewById(R.id.ll_main_personal);
		ImageView img_four = (ImageView) findViewById(R.id.img_main_personal);
		TextView tv_four = (TextView) findViewById(R.id.tv_main_personal);
		mTabsLL.add(ll_four);
		mTabsImg.add(img_four);
		mTabsText.add(tv_four);
		// 添加点击事件
		ll_one.setOnClickListener(this);
		ll_two.setOnClickListener(this);
		ll_three.setOnClickListener(this);
		ll_four.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		clickTab(v);
	}

	/**
	 * 进行Tab点击事件的重置处理
	 * 
	 * @param v
	 */
	private void clickTab(View v) {
		switch (v.getId()) {
		// The home tab leaves the pager and the highlights unchanged and only starts
		// HomePageActivity.
		case R.id.ll_main_home://首页
			startActivity(new Intent(MainActivity.this,
					HomePageActivity.class));
			
			break;
		case R.id.ll_main_huoyuan:
			// false switches pages without the scroll animation.
			mViewPager.setCurrentItem(0, false);
			
			changeColorUnselect(0, R.drawable.home_no);//首页
			changeColorSelect(1, R.drawable.folder_on);//货源
			changeColorUnselect(2, R.drawable.order_no);//订单
			changeColorUnselect(3, R.drawable.person_no);//我的
			break;
		case R.id.ll_main_dingdan:
			// 判断是否登录
			if (DataPool.ParameterClient.IsLogin) {
				mViewPager.setCurrentItem(1, false);
				changeColorUnselect(0, R.drawable.home_no);//首页
				changeColorUnselect(1, R.drawable.folder_no);//货源
				changeColorSelect(2, R.drawable.order_on);//订单
				changeColorUnselect(3, R.drawable.person_no);//我的
			} else {
				Toast.makeText(getApplicationContext(), "请登录", Toast.LENGTH_LONG)
						.show();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_main_personal:
			// 判断是否登录
			if (DataPool.ParameterClient.IsLogin) {
				mViewPager.setCurrentItem(2, false);
				
				changeColorUnselect(0, R.drawable.home_no);//首页
				changeColorUnselect(1, R.drawable.folder_no);//货源
				changeColorUnselect(2, R.drawable.order_no);//订单
				changeColorSelect(3, R.drawable.person_on);//我的
				
			} else {
				Toast.makeText(getApplicationContext(), "请登录", Toast.LENGTH_LONG)
						.show();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 重置选中状态的文本颜色以及图片
	 * 
	 * @param pos
	 *            位置
	 * @param res
	 *            资源路径
	 */
	private void changeColorSelect(int pos, int res) {
		// main_blue marks the chosen tab, and changeColorUnselect uses main_grey for the others.
		// Both look up the colour by resource id from this activity's resources.
		mTabsImg.get(pos).setImageResource(res);
		mTabsText.get(pos).setTextColor(
				MainActivity.this.getResources()
						.getColor(R.color.main_blue));
	}

	/**
	 * 重置未选中状态的文本颜色以及图片
	 * 
	 * @param pos
	 *            位置
	 * @param res
	 *            资源路径
	 */
	private void changeColorUnselect(int pos, int res) {
		mTabsImg.get(pos).setImageResource(res);
		mTabsText.get(pos).setTextColor(
				MainActivity.this.getResources()
						.getColor(R.color.main_grey));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void Finished(int p_nID, Object p_Parameter, boolean p_bReturnFlag) {
		// Search and grab-order results go to all three fragments. Order-list and quote results go
		// only to the orders fragment, and personal-info results only to the settings fragment.
		// Any other code is dropped.
		if (Constant.ReturnCodeHuoYuanSearch == p_nID
				|| Constant.ReturnCodeHuoYuanQiangdan == p_nID) {
			goodsFragment.Finished(p_nID, p_Parameter, p_bReturnFlag);
			orderJiedanFragment.Finished(p_nID, p_Parameter, p_bReturnFlag);
			myFragment.Finished(p_nID, p_Parameter, p_bReturnFlag);
		} else if (Constant.ReturnCodeMyJiedan == p_nID
				|| Constant.ReturnCodeLishiJiedan == p_nID || Constant.ReturnCodeMyJiedanBaojia == p_nID) {
			// orderJiedanFragment stays null if onCreate failed before initDatas; the result is
			// then only logged.
			if (orderJiedanFragment != null) {
				orderJiedanFragment.Finished(p_nID, p_Parameter, p_bReturnFlag);
			} else {
				Log.i("main--", "orderJiedanFragment为空--" + p_nID);
			}
		} else if (Constant.ReturnCodeGetPersonalInfo == p_nID) {
			myFragment.Finished(p_nID, p_Parameter, p_bReturnFlag);
		}
	}
}
