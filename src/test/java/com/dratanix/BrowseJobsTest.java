package com.dratanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingTabView;
import com.dratanix.activities.GoodsDetailActivity;
import com.dratanix.activities.GuidePageActivity;
import com.dratanix.activities.LoginActivity;
import com.dratanix.activities.MainActivity;
import com.dratanix.activities.SearchResultActivity;
import com.dratanix.activities.StartActivity;
import com.dratanix.activities.WebActivity;
import com.dratanix.fragment.FenLeiFragment;
import com.dratanix.fragment.MainHomeFragment;
import com.dratanix.fragment.MyFragment;
import com.dratanix.fragment.SearchSlidingFragment;
import com.dratanix.models.SearchParams;
import com.dratanix.utils.Constant;
import com.dratanix.utils.UrlConstant;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start-up, main tabs, home, categories, web pages, search entry, search results. */
public class BrowseJobsTest extends AppTestBase {
	/** The results screen openResults started last. */
	private static ActivityController<SearchResultActivity> results;

	@Test
	public void startUpChecksVersionThenGuideThenMain() {
		MyApplication.getInstance().setBase_Url("");
		StartActivity start = start(StartActivity.class);
		waitFor(() -> shop.baseUrl().equals(MyApplication.getInstance().getBase_Url()));
		assertEquals(shop.baseUrl(), MyApplication.sp.getBaseUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		nextIntent(start, GuidePageActivity.class);
		ActivityController<GuidePageActivity> gc = Robolectric.buildActivity(GuidePageActivity.class).setup();
		((ViewPager) gc.get().findViewById(R.id.vp_gp_act)).setCurrentItem(2);
		idle();
		gc.recreate(); // turned on the last page, the guide is made again there
		GuidePageActivity guide = gc.get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_gp_act);
		View shown = null;
		for (int i = 0; i < pages.getChildCount(); i++)
			if (pages.getChildAt(i).getLeft() == pages.getScrollX())
				shown = pages.getChildAt(i);
		assertEquals("立即体验", text(shown, R.id.tv_gp_frg));
		shown.findViewById(R.id.tv_gp_frg).performClick();
		next(guide, MainActivity.class);
		assertFalse(MyApplication.sp.isFirstStart());
	}

	@Test
	public void failedVersionCheckFallsBackToSavedBaseUrl() {
		MyApplication.sp.setBaseUrl(shop.baseUrl());
		MyApplication.sp.setFirstStart(true); // the guide was seen: straight to the main screen
		MyApplication.getInstance().setBase_Url("");
		UrlConstant.URL_CHECKVERSION = shop.baseUrl() + "Publics/noSuchCall";
		StartActivity start = start(StartActivity.class);
		waitFor(() -> "请检查您的网络,并重启软件".equals(toast()));
		assertEquals(shop.baseUrl(), MyApplication.getInstance().getBase_Url());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity main = next(start, MainActivity.class);
		waitFor(() -> count(home(main), R.id.gridview1) == 5);
	}

	@Test
	public void newerServerVersionOffersUpdate() {
		shop.version = "9.9";
		StartActivity start = start(StartActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(d).getTitle());
		// The download is saved, then refused: the stand-in's file is no archive signed like the app.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> toast() != null);
		assertEquals("下载失败", toast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(start, GuidePageActivity.class);
	}

	@Test
	public void versionPartsCompareAsNumbers() {
		shadowOf(MyApplication.getInstance().getPackageManager())
				.getInternalMutablePackageInfo(MyApplication.getInstance().getPackageName()).versionName = "1.9";
		shop.version = "1.10";
		MyApplication.getInstance().setBase_Url("");
		start(StartActivity.class);
		waitFor(() -> shop.baseUrl().equals(MyApplication.getInstance().getBase_Url()));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void errorOrNonJsonVersionReplyStillMovesOn() {
		for (String call : new String[] { "Publics/getTips/none", "Index/hotActivity" }) {
			UrlConstant.URL_CHECKVERSION = shop.baseUrl() + call;
			StartActivity start = start(StartActivity.class);
			waitFor(() -> "请检查您的网络,并重启软件".equals(toast()));
			ShadowToast.reset();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			next(start, GuidePageActivity.class);
		}
	}

	@Test
	public void failedUpdateDownloadStillMovesOn() {
		shop.version = "9.9";
		StartActivity start = start(StartActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shop.stop(); // the connection is lost before the download
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "文件创建失败".equals(toast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(start, GuidePageActivity.class);
	}

	@Test
	public void tabsSwitchPagesAndBackReturnsHome() {
		loginAs("1", "demo", "demo123");
		MainActivity main = start(MainActivity.class);
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp_jiemian_main);
		click(main, R.id.btn_fenlei_main);
		assertEquals(1, vp.getCurrentItem());
		waitFor(() -> count(frag(main, FenLeiFragment.class).getView(), R.id.lv_fl_fg) == 3);
		click(main, R.id.btn_gouwuche_main);
		assertEquals(2, vp.getCurrentItem());
		click(main, R.id.btn_my_main);
		assertEquals(3, vp.getCurrentItem());
		waitFor(() -> "演示用户".equals(text(frag(main, MyFragment.class).getView(), R.id.tv_name_myfragment)));
		back(main);
		assertEquals(0, vp.getCurrentItem());
		assertFalse(main.isFinishing());
	}

	@Test
	public void guestMyTabAsksLoginAndBackTwiceLeaves() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp_jiemian_main);
		click(main, R.id.btn_my_main);
		LoginActivity login = next(main, LoginActivity.class);
		assertEquals(0, vp.getCurrentItem());
		back(login);
		assertTrue(login.isFinishing());
		nextIntent(login, MainActivity.class);
		c.pause().resume(); // the single main screen comes back
		assertEquals(0, vp.getCurrentItem());
		assertNull(shadowOf(main).getNextStartedActivity());
		back(main);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeShowsBannerTilesGoodsShortcutsAndActivity() {
		MainActivity main = start(MainActivity.class);
		View v = home(main);
		waitFor(() -> count(v, R.id.gridview1) == 5);
		assertEquals("T恤", text(v, R.id.tv_top_hotsearch));
		assertEquals(2, ((ViewGroup) v.findViewById(R.id.viewGroup_homepage)).getChildCount());
		assertEquals(2, ((ViewPager) v.findViewById(R.id.bannerPager_homepage)).getAdapter().getCount());
		assertEquals(shop.baseUrl() + "Index/hotActivity",
				shadowOf((WebView) v.findViewById(R.id.wv_mh_frg)).getLastLoadedUrl());
		AdapterView<?> tiles = (AdapterView<?>) v.findViewById(R.id.gridview);
		assertEquals(3, tiles.getCount());
		assertEquals("女装", text(tiles.getChildAt(0), R.id.itemsTitle));
		clickItem(tiles, 1);
		SearchParams sp = params(main, true);
		assertEquals(2, sp.getCate_id());
		AdapterView<?> goods = (AdapterView<?>) v.findViewById(R.id.gridview1);
		clickItem(goods, 0);
		assertEquals("101", nextIntent(main, GoodsDetailActivity.class).getStringExtra("id"));
		AdapterView<?> shortcuts = (AdapterView<?>) v.findViewById(R.id.gridview3);
		clickItem(shortcuts, 2);
		assertEquals("暂未开放，敬请期待~", toast());
		clickItem(shortcuts, 0);
		nextIntent(main, LoginActivity.class);
	}

	/** A tile whose category holds a single goods shows it when the tiles turn to their second image. */
	@Test
	public void tileOfACategoryWithOneGoods() {
		shop.st.goods.stream().filter(g -> g.id.equals("17")).findFirst().get().off = true; // 数码 keeps one goods
		Constant.cur_img = false;
		MainActivity main = start(MainActivity.class);
		View v = home(main);
		waitFor(() -> count(v, R.id.gridview1) == 5);
		AdapterView<?> tiles = (AdapterView<?>) v.findViewById(R.id.gridview);
		assertEquals("数码", text(tiles.getChildAt(2), R.id.itemsTitle));
	}

	@Test
	public void categoriesLeftRightListsAndChildOpensResults() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.btn_fenlei_main);
		View v = frag(main, FenLeiFragment.class).getView();
		ListView left = (ListView) v.findViewById(R.id.lv_fl_fg);
		ListView right = (ListView) v.findViewById(R.id.lv_fl_right_fg);
		waitFor(() -> right.getCount() == 2 && right.getChildCount() == 2);
		assertEquals(3, left.getCount());
		assertEquals("上衣", text(right.getChildAt(0), R.id.tv_name_item_flla));
		clickItem(left, 2);
		waitFor(() -> right.getChildCount() == 1 && "配件".equals(text(right.getChildAt(0), R.id.tv_name_item_flla)));
		click(main, R.id.btn_zhuye_main); // away and back: 女装 is shown again, and marked
		click(main, R.id.btn_fenlei_main);
		waitFor(() -> right.getChildCount() == 2);
		idle();
		assertEquals(R.drawable.bg_ck_item_lv_fl, shadowOf(left.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.color.bg_base, shadowOf(left.getChildAt(2).getBackground()).getCreatedFromResId());
		clickItem(left, 2);
		waitFor(() -> right.getChildCount() == 1 && "配件".equals(text(right.getChildAt(0), R.id.tv_name_item_flla)));
		AdapterView<?> kids = (AdapterView<?>) right.getChildAt(0).findViewById(R.id.gv_child_item_flla);
		assertEquals("耳机", text(kids.getChildAt(0), R.id.tv_name_item_gv_flla));
		clickItem(kids, 0);
		SearchResultActivity sr = openResults();
		ListView rows = rows(sr);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("蓝牙耳机", text(rows.getChildAt(0), R.id.tv_name_item_lv_gsrf));
	}

	@Test
	@Config(qualifiers = "w360dp-h140dp") // the left list shows less than two categories at a time
	public void chosenCategoryStaysMarkedWhenScrolledBack() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.btn_fenlei_main);
		ListView left = (ListView) frag(main, FenLeiFragment.class).getView().findViewById(R.id.lv_fl_fg);
		waitFor(() -> left.getCount() == 3 && left.getChildCount() > 0);
		scroll(left, 1); // down to 数码, chosen
		clickItem(left, 2);
		scroll(left, -1); // up, and down again
		scroll(left, 1);
		View row = left.getChildAt(2 - left.getFirstVisiblePosition());
		assertEquals(R.drawable.bg_ck_item_lv_fl, shadowOf(row.getBackground()).getCreatedFromResId());
	}

	@Test
	public void activityPageOpensGoodsLinkAsDetail() throws Exception {
		MainActivity main = start(MainActivity.class);
		WebView section = (WebView) home(main).findViewById(R.id.wv_mh_frg);
		waitFor(() -> shadowOf(section).getLastLoadedUrl() != null);
		String activity = links(shadowOf(section).getLastLoadedUrl()).get(0);
		assertTrue(shadowOf(section).getWebViewClient().shouldOverrideUrlLoading(section, activity));
		WebActivity web = next(main, WebActivity.class);
		assertEquals("活动", text(web.getWindow().getDecorView(), R.id.tv_title_public_tt));
		WebView page = (WebView) web.findViewById(R.id.wv_web_act);
		assertEquals(activity, shadowOf(page).getLastLoadedUrl());
		String goods = links(activity).get(1);
		assertTrue(goods.endsWith("Goods/detail/item_id/107.html"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, goods));
		assertEquals("107", nextIntent(web, GoodsDetailActivity.class).getStringExtra("id"));
		// Any other link loads in the page itself.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, shop.baseUrl() + "Index/hotActivity"));
		assertNull(shadowOf(web).getNextStartedActivity());
	}

	@Test
	public void searchPanelKeywordHotWordsHistoryAndBrands() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		View panel = openSearch(main);
		back(main); // Back closes the panel first
		assertFalse(Constant.mSearchMenu.isMenuShowing());
		assertFalse(main.isFinishing());
		openSearch(main);
		search(panel, "  ");
		assertEquals("没有输入内容", toast());
		assertTrue(Constant.mSearchMenu.isMenuShowing());
		search(panel, " 耳机 ");
		assertFalse(Constant.mSearchMenu.isMenuShowing());
		assertEquals("耳机", params(main, false).getW_b());
		waitFor(() -> MyApplication.sp.getSearchHostory().equals(Arrays.asList("耳机")));

		ViewPager tabs = ((AbSlidingTabView) panel.findViewById(R.id.mAbSlidingTabView)).getViewPager();
		tabs.setCurrentItem(1);
		idle();
		ViewGroup hot = (ViewGroup) panel.findViewById(R.id.id_search_hot_customListView);
		assertEquals(Arrays.asList("T恤", "牛仔裤", "耳机"), labels(hot));
		hot.getChildAt(1).performClick();
		assertEquals("牛仔裤", params(main, false).getW_b());

		c.pause().resume(); // back from the results screen
		tabs.setCurrentItem(2);
		idle();
		ViewGroup history = (ViewGroup) panel.findViewById(R.id.id_search_history_customListView);
		assertEquals(Arrays.asList("耳机"), labels(history));
		history.getChildAt(0).performClick();
		assertEquals("耳机", params(main, false).getW_b());

		tabs.setCurrentItem(0);
		idle();
		ListView brands = (ListView) panel.findViewById(R.id.listView);
		assertEquals(Arrays.asList("B", "北风", "S", "示例服饰", "", "声悦"), brandRows(brands));
		clickItem(brands, 0);
		SearchResultActivity sr = openResults();
		SearchParams sp = (SearchParams) sr.getIntent().getSerializableExtra("sp");
		assertEquals("2", sp.getW_b());
		assertEquals(1, sp.getType());
		assertEquals(2, sp.getBrand_id());
		ListView rows = rows(sr);
		waitFor(() -> rows.getChildCount() == 3);
		assertEquals("直筒牛仔裤", text(rows.getChildAt(0), R.id.tv_name_item_lv_gsrf));
	}

	@Test
	public void searchHistoryKeepsTenWordsNewestFirstWithoutRepeats() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		View panel = openSearch(c.get());
		for (int i = 0; i < 12; i++) {
			String w = "w" + i;
			search(panel, w);
			waitFor(() -> MyApplication.sp.getSearchHostory().indexOf(w) == 0);
		}
		search(panel, "w5");
		search(panel, "w12");
		waitFor(() -> MyApplication.sp.getSearchHostory().indexOf("w12") == 0);
		c.pause().resume();
		((AbSlidingTabView) panel.findViewById(R.id.mAbSlidingTabView)).getViewPager().setCurrentItem(2);
		idle();
		assertEquals(Arrays.asList("w12", "w11", "w10", "w9", "w8", "w7", "w6", "w5", "w4", "w3"),
				labels((ViewGroup) panel.findViewById(R.id.id_search_history_customListView)));
	}

	@Test
	public void keywordResultsSortTabsSearchAgainAndCollect() {
		loginAs("1", "demo", "demo123");
		MainActivity main = start(MainActivity.class);
		search(openSearch(main), "T恤");
		SearchResultActivity sr = openResults();
		ListView rows = rows(sr);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("纯棉圆领T恤", text(rows.getChildAt(0), R.id.tv_name_item_lv_gsrf));
		assertEquals("已有120人购买", text(rows.getChildAt(0), R.id.tv_sell_item_lv_gsrf));
		AbSlidingTabView tabs = (AbSlidingTabView) sr.findViewById(R.id.mAbSlidingTabView_sr);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick(); // 销量
		ListView bySales = rows(sr);
		waitFor(() -> bySales.getChildCount() == 2
				&& "男士印花T恤".equals(text(bySales.getChildAt(0), R.id.tv_name_item_lv_gsrf)));
		// Each row keeps its own state: two goods are collected in a row, and a second tap uncollects.
		assertEquals("收藏成功", clickForToast(bySales.getChildAt(0).findViewById(R.id.tv_sc_item_lv_gsrf)));
		assertEquals("收藏成功", clickForToast(bySales.getChildAt(1).findViewById(R.id.tv_sc_item_lv_gsrf)));
		assertEquals("取消成功", clickForToast(bySales.getChildAt(0).findViewById(R.id.tv_sc_item_lv_gsrf)));
		assertTrue(shop.st.colls.stream().anyMatch(x -> x.uid.equals("1") && x.tid.equals("101")));
		assertTrue(shop.st.colls.stream().noneMatch(x -> x.uid.equals("1") && x.tid.equals("111")));
		// Two taps before the replies come: each row's icon shows its own goods.
		int n = ShadowToast.shownToastCount();
		bySales.getChildAt(0).findViewById(R.id.tv_sc_item_lv_gsrf).performClick();
		bySales.getChildAt(1).findViewById(R.id.tv_sc_item_lv_gsrf).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == n + 2);
		idle();
		assertEquals(R.drawable.collection_has, collectIcon(bySales, 0));
		assertEquals(R.drawable.collection_not, collectIcon(bySales, 1));

		((EditText) sr.findViewById(R.id.et_title_bar_search_filter)).setText("耳机");
		click(sr, R.id.btn_title_bar_search_filter);
		waitFor(() -> bySales.getChildCount() == 1
				&& "蓝牙耳机".equals(text(bySales.getChildAt(0), R.id.tv_name_item_lv_gsrf)));
		assertEquals("收藏成功", clickForToast(bySales.getChildAt(0).findViewById(R.id.tv_sc_item_lv_gsrf)));
		assertTrue(shop.st.colls.stream().anyMatch(x -> x.uid.equals("1") && x.type.equals("1") && x.tid.equals("113")));
		clickItem(bySales, 0);
		assertEquals("113", nextIntent(sr, GoodsDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void emptyResultShowsNoGoodsUntilTheNextHit() {
		SearchResultActivity.ToMe(start(MainActivity.class), false, new SearchParams("耳机", 0, 0, 0, 0, "0", "0"));
		SearchResultActivity sr = openResults();
		ListView rows = rows(sr);
		TextView none = (TextView) ((View) rows.getParent()).findViewById(R.id.tv_ng_gsrd_fragment);
		waitFor(() -> rows.getChildCount() == 1);
		// A guest's collect tap asks for a log-in.
		rows.getChildAt(0).findViewById(R.id.tv_sc_item_lv_gsrf).performClick();
		assertEquals("请先登录，再收藏", toast());

		((EditText) sr.findViewById(R.id.et_title_bar_search_filter)).setText("没有这种商品");
		click(sr, R.id.btn_title_bar_search_filter);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		idle();
		assertEquals(0, rows.getCount());
		assertEquals(0, rows.getChildCount());

		((EditText) sr.findViewById(R.id.et_title_bar_search_filter)).setText("充电器");
		click(sr, R.id.btn_title_bar_search_filter);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("快充充电器", text(rows.getChildAt(0), R.id.tv_name_item_lv_gsrf));
		assertEquals(View.GONE, none.getVisibility());

		synchronized (shop) { // the reply comes after the first layout, as on a phone
			results.recreate(); // turned, the screen is made again with its results
		}
		ListView again = rows(results.get());
		waitFor(() -> again.getChildCount() == 1);
	}

	// ---- helpers ----

	private static View home(MainActivity main) {
		return frag(main, MainHomeFragment.class).getView();
	}

	private static <T extends android.support.v4.app.Fragment> T frag(MainActivity main, Class<T> c) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return c.cast(f);
			}
		}
		throw new AssertionError("no " + c.getSimpleName());
	}

	private static int count(View root, int id) {
		return ((AdapterView<?>) root.findViewById(id)).getCount();
	}


	private static void clickItem(AdapterView<?> list, int i) {
		list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
		idle();
	}

	private static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static Intent nextIntent(Activity from, Class<?> expected) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), it == null ? null : it.getComponent().getClassName());
		return it;
	}

	/** The search params of the results screen just opened. */
	private static SearchParams params(Activity from, boolean fenlei) {
		Intent it = nextIntent(from, SearchResultActivity.class);
		assertEquals(fenlei, it.getBooleanExtra("is_fenlei", !fenlei));
		return (SearchParams) it.getSerializableExtra("sp");
	}

	/** Opens the search panel from the home search bar; returns it once the brands are in. */
	private static View openSearch(MainActivity main) {
		home(main).findViewById(R.id.rv_mainhome_search).performClick();
		idle();
		assertTrue(Constant.mSearchMenu.isMenuShowing());
		View panel = ((SearchSlidingFragment) main.getFragmentManager().findFragmentById(R.id.fg_searchmenu_sliding)).getView();
		waitFor(() -> count(panel, R.id.listView) == 3);
		return panel;
	}

	private static void search(View panel, String word) {
		((EditText) panel.findViewById(R.id.id_goods_search_et)).setText(word);
		panel.findViewById(R.id.id_goods_search_img).performClick();
		idle();
	}

	/**
	 * Starts the results screen the app asked for last. As on a device, its first frame (which
	 * creates the tab pages) comes before the reply to the request its onResume sends.
	 */
	private static SearchResultActivity openResults() {
		Intent it = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), it.getComponent().getClassName());
		ActivityController<SearchResultActivity> c = Robolectric.buildActivity(SearchResultActivity.class, it);
		c.create().start().postCreate(null).visible();
		idle();
		results = c.resume().topActivityResumed(true);
		return results.get();
	}

	/** The result rows of the results screen's current tab. */
	private static ListView rows(SearchResultActivity sr) {
		ViewPager vp = ((AbSlidingTabView) sr.findViewById(R.id.mAbSlidingTabView_sr)).getViewPager();
		idle();
		for (int i = 0; i < vp.getChildCount(); i++) {
			View page = vp.getChildAt(i);
			if (page.getLeft() - vp.getScrollX() == 0) {
				return (ListView) page.findViewById(R.id.lv_gsrd_fragment);
			}
		}
		throw new AssertionError("no current page");
	}

	/** Scrolls the list to its end (1) or its start (-1), a finger's stroke at a time. */
	private static void scroll(ListView l, int way) {
		for (int i = 0; i < 10; i++) {
			l.scrollListBy(way * 20);
			idle();
		}
	}

	private static int collectIcon(ListView rows, int i) {
		TextView icon = rows.getChildAt(i).findViewById(R.id.tv_sc_item_lv_gsrf);
		return shadowOf(icon.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	private static List<String> labels(ViewGroup g) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) {
			l.add(((TextView) g.getChildAt(i)).getText().toString());
		}
		return l;
	}

	/** Letter heads (shown ones only; "" when hidden) and names of the brand rows. */
	private static List<String> brandRows(ListView brands) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < brands.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) brands.getChildAt(i);
			TextView letter = (TextView) row.getChildAt(0);
			l.add(letter.getVisibility() == View.VISIBLE ? letter.getText().toString() : "");
			l.add(((TextView) row.getChildAt(1)).getText().toString());
		}
		return l;
	}

	/** The links of a page the stand-in serves, in page order. */
	private static List<String> links(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			List<String> l = new ArrayList<>();
			while (m.find()) {
				l.add(m.group(1));
			}
			return l;
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
