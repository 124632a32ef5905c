/*
 * Hosts the four bottom tabs as fragments in a ViewPager and keeps the pager page, the radio
 * buttons and the static index in step through setChoose(). Tab taps, page swipes, onResume and
 * the back key all go through setChoose(), which refuses the 'me' tab while Constant.uid is empty
 * and opens LoginActivity instead. Because index is static, other screens call ToMeChild() to set
 * it before starting this activity, and onResume then shows that tab. Back first closes an open
 * search menu, then returns to the home tab, and only exits on a second press within two seconds.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.view.slidingmenu.SlidingMenu;
import com.dratanix.R;
import com.dratanix.fragment.FenLeiFragment;
import com.dratanix.fragment.GouWuCheFragment;
import com.dratanix.fragment.MainHomeFragment;
import com.dratanix.fragment.MyFragment;
import com.dratanix.fragment.SearchSlidingFragment;
import com.dratanix.utils.Constant;
import com.dratanix.utils.L;

/**
 * 底部tab页面 fragment容器页面
 */
public class MainActivity extends FragmentActivity implements
		View.OnClickListener {
	private static final String TOME_ARG = "cur_child";
	private RadioButton btn_zhuye_main, btn_fenlei_main, btn_gouwuche_main,btn_my_main;
	private RadioGroup radiogroup_main;
	private ViewPager vp_jiemian_main;
	private ViewPageMainAdapter adapter;
	/**
	 * Static, so it survives across instances and can be set by ToMeChild() before onResume
	 * applies it.
	 */
	private static int index = 0;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows it.
	 */
	private long exitTime = 0;
	public AbHttpUtil mAbHttpUtil = null;
	private SlidingMenu mSearchMenu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		radiogroup_main = (RadioGroup) findViewById(R.id.radiogroup_main);
		btn_zhuye_main = (RadioButton) findViewById(R.id.btn_zhuye_main);
		btn_fenlei_main = (RadioButton) findViewById(R.id.btn_fenlei_main);
		btn_gouwuche_main = (RadioButton) findViewById(R.id.btn_gouwuche_main);
		btn_my_main = (RadioButton) findViewById(R.id.btn_my_main);
		btn_zhuye_main.setOnClickListener(this);
		btn_fenlei_main.setOnClickListener(this);
		btn_gouwuche_main.setOnClickListener(this);
		btn_my_main.setOnClickListener(this);
		
		vp_jiemian_main = (ViewPager) findViewById(R.id.vp_jiemian_main);
		adapter = new ViewPageMainAdapter(getSupportFragmentManager());
		vp_jiemian_main.setAdapter(adapter);
		// With a limit of 4 and only 4 pages, every tab's fragment is kept alive while switching.
		vp_jiemian_main.setOffscreenPageLimit(4);
		vp_jiemian_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				L.i("mainactivity----onpageselected"+arg0);
				// Swipes update index and the radio buttons the same way taps do.
				index = arg0;
				setChoose(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void onResume() {
		L.i("mainactivity---resume");
		super.onResume();
		// Fetched again on every resume; getHttpUtil() returns null if called before the first
		// onResume.
		mAbHttpUtil= AbHttpUtil.getInstance(this);
		L.i("mainactivity---"+index);
		setChoose(index);
	}
	public AbHttpUtil getHttpUtil(){
		if(mAbHttpUtil!=null){
			return mAbHttpUtil;
		}else{
			L.i("httpclient is null");
			return mAbHttpUtil;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zhuye_main:/***首页***/
			index = Constant.SHOUYE;
			setChoose(index);
			break;
		case R.id.btn_fenlei_main:/***分类***/
			index = Constant.FENLEI;
			setChoose(index);
			break;
		case R.id.btn_gouwuche_main:/***购物车***/
			index = Constant.GOUWUCHE;
			setChoose(index);
			break;
		case R.id.btn_my_main:/**我***/
			index = Constant.WODE;
			setChoose(index);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	/***
	 * 设置选中
	 * @param i
	 */
	public void setChoose(int i){
		L.i("setChoose----"+i);
		// With no logged-in uid the 'me' tab is not shown: LoginActivity opens and the method
		// returns before any radio button is checked.
		if(i==Constant.WODE){/***我的页面需要先登录***/
			if(Constant.uid==null||Constant.uid.equals("")){
				Intent it=new Intent(MainActivity.this,LoginActivity.class);
				startActivity(it);
				return;
			}else{
				// setCurrentItem(i, false) jumps without the slide animation; i is used directly
				// as the pager position.
				vp_jiemian_main.setCurrentItem(i,false);
			}
		}else{
			vp_jiemian_main.setCurrentItem(i,false);
		}
		switch (i) {
		case Constant.SHOUYE:
			btn_zhuye_main.setChecked(true);
			break;
		case Constant.FENLEI:
			btn_fenlei_main.setChecked(true);
			break;
		case Constant.GOUWUCHE:
			btn_gouwuche_main.setChecked(true);
			break;
		case Constant.WODE:
			btn_my_main.setChecked(true);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Reads Constant.mSearchMenu, not the mSearchMenu field set by setSearchMenu().
			if(Constant.mSearchMenu!=null&&Constant.mSearchMenu.isMenuShowing()){/***搜索框打开了，需要关闭***/
				Constant.mSearchMenu.showContent();
			}else if (index > Constant.SHOUYE) {
				index = Constant.SHOUYE;
				setChoose(index);
			}else {
				// Example: a press at 10000 ms following one at 9000 ms falls within 2000 ms and
				// exits. A press at 12500 ms instead restarts the window and shows the toast
				// again.
				if (System.currentTimeMillis() - exitTime > 2000) {
					exitTime = System.currentTimeMillis();
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				} else {
					// The shared HTTP client is shut down only on this path, just before
					// finishing.
					AbHttpUtil.getInstance(this).shutdownHttpClient();
					finish();
				}
				b = true;
			}
		}
		return b;
	}
	class ViewPageMainAdapter extends FragmentPagerAdapter {

		public ViewPageMainAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 to 3 map to home, category, cart and me; any other position falls back
			// to a home fragment.
			return position == 0 ? MainHomeFragment.getnewInstance(0) : position==1?FenLeiFragment.getnewInstance(1):position==2?GouWuCheFragment.getnewInstance(2):position==3?MyFragment.getnewInstance(3):MainHomeFragment.getnewInstance(0);
		}

		@Override
		public int getCount() {
			return 4;
		}
	}
	public static void ToMeChild(Context context,int cur_child) {
		Intent intent=new Intent((Activity)context, MainActivity.class);
		intent.putExtra(TOME_ARG, cur_child);
		// index is written before the intent is sent, so onResume in the target activity chooses
		// the tab.
		index=cur_child;
		L.i("mainactivity----to me child--"+index);
		((Activity)context).startActivity(intent);
	}
	public SlidingMenu setSearchMenu() {
		mSearchMenu = new SlidingMenu(this);
		mSearchMenu.setMode(SlidingMenu.RIGHT);
		// 设置触摸屏幕的模式
		mSearchMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		mSearchMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSearchMenu.setShadowDrawable(R.drawable.shadow_right);
		 mSearchMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置slidingmenu滑动时的渐变程度
		 mSearchMenu.setFadeDegree(0.35f);
		 // The menu slides in from the right, has no touch gesture to open it over the content,
		 // and wraps the activity's content view.
		 mSearchMenu.attachToActivity(MainActivity.this,SlidingMenu.SLIDING_CONTENT);
		// 为侧滑菜单设置布局
		mSearchMenu.setMenu(R.layout.fragment_searchmenu_sliding);
		// Uses the platform fragment manager, not the support one that holds the pager fragments.
		getFragmentManager().beginTransaction()
				.replace(R.id.fg_searchmenu_sliding, new SearchSlidingFragment())
				.commit();
		return mSearchMenu;
	}
}
