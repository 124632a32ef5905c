/*
 * Robolectric tests for the goods detail screen, its spec dialog, favourites, sharing and the
 * comments screen, run against the stub `shop` server from AppTestBase. Each test opens screens
 * through helpers such as `detail`, which returns only once the page's data has arrived. It then
 * clicks the way a user would and checks both the UI text and the server's in-memory state
 * (`shop.st` cart and collections) or the local `Cart` database. `loginAs` moves add-to-cart from
 * the local database to the server. Some tests edit `shop.st` seed data before opening a screen,
 * so that the screen loads the changed data.
 */
package com.dratanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingPlayView;
import com.ab.view.sliding.AbSlidingTabView;
import com.dratanix.activities.GoodsCommentsActivity;
import com.dratanix.activities.GoodsDetailActivity;
import com.dratanix.activities.GoodsSpecDialog;
import com.dratanix.activities.MainActivity;
import com.dratanix.activities.SearchResultActivity;
import com.dratanix.activities.ShowImageDialog;
import com.dratanix.db.dao.CartDao;
import com.dratanix.db.model.Cart;
import com.dratanix.models.SearchParams;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import shopstub.ShopServer;

/** Goods detail, spec dialog, add to cart / buy now, favourite, share, comments (seed goods 11, items 101-104). */
public class GoodsJobsTest extends AppTestBase {


	/** Goods detail for an item id, as GoodsDetailActivity.ToMe starts it, once its data has come. */
	private static ActivityController<GoodsDetailActivity> detail(String id) {
		// `setup()` takes the activity through create, start and resume, but the goods data comes
		// back asynchronously. Callers therefore also wait until the name field has text.
		ActivityController<GoodsDetailActivity> c = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("id", id)).setup();
		// The name is the field the test polls, so once it is non-empty the callers can read
		// price, spec and comment fields without waiting again.
		waitFor(() -> text(c.get(), R.id.tv_name_activity_goodsdetail).length() > 0);
		return c;
	}

	private static String clickForToast(Activity a, int id) {
		// Looks up the view by id and hands it to the View overload from AppTestBase, whose String
		// result is returned unchanged.
		return clickForToast(a.findViewById(id));
	}

	private static List<Cart> localCart() {
		// Builds a new DAO on the application context for each call, so every check reads what the
		// app has written so far.
		CartDao dao = new CartDao(MyApplication.getInstance());
		// The database is opened for reading before the query and closed straight after it, so
		// repeated calls within one test never leave it open.
		dao.startReadableDatabase();
		List<Cart> l = dao.queryList();
		dao.closeDatabase();
		return l;
	}

	private ShopServer.CartItem serverCart(String item) {
		// Only user "1" is searched, the account every `loginAs` here uses. A null result means
		// nothing was posted for that item, which tests assert after a refused add.
		return shop.st.cart.stream().filter(c -> c.uid.equals("1") && c.item_id.equals(item)).findFirst().orElse(null);
	}

	private boolean collected(String type, String tid) {
		// The type string separates collection kinds: these tests use "0" with a brand id for
		// follows and "1" with an item id for favourites.
		return shop.st.colls.stream().anyMatch(c -> c.uid.equals("1") && c.type.equals(type) && c.tid.equals(tid));
	}

	private static String date(long seconds) {
		// Server times are Unix seconds, so they are scaled to milliseconds. The expected string
		// uses the JVM's default zone and locale with this fixed pattern.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000L));
	}

	@Test
	public void detailFromHomeShowsGoodsPagesAndBrandHot() {
		MainActivity main = start(MainActivity.class);
		GridView home = main.findViewById(R.id.gridview1);
		// The home grid fills asynchronously; the first child must exist before it can be clicked.
		waitFor(() -> home.getChildCount() > 0);
		home.performItemClick(home.getChildAt(0), 0, 0);
		GoodsDetailActivity d = next(main, GoodsDetailActivity.class);
		waitFor(() -> text(d, R.id.tv_name_activity_goodsdetail).length() > 0);
		assertEquals("纯棉圆领T恤", text(d, R.id.tv_name_activity_goodsdetail));
		assertEquals("￥99.00", text(d, R.id.tv_sellprice_activity_goodsdetail));
		assertEquals("规格：M 红色", text(d, R.id.tv_guige_activtiy_goodsdetail));
		assertEquals("商品评价（2）", text(d, R.id.tv_pj_activity_goodsdetail));
		// the latest comment, its time in Unix seconds
		assertEquals("一般，洗后有点起球", text(d, R.id.tv_plnr_activity_goodsdetail));
		assertEquals(date(1714100000L), text(d, R.id.tv_pfsj_activity_goodsdetail));
		WebView web = d.findViewById(R.id.webview);
		// The description tab loads the goods' content page first. Switching to the spec tab
		// replaces it with the attr page for the same goods 11.
		assertEquals(shop.baseUrl() + "Goods/content/11", shadowOf(web).getLastLoadedUrl());
		click(d, R.id.rb_spec_gd);
		assertEquals(shop.baseUrl() + "Goods/attr/11", shadowOf(web).getLastLoadedUrl());

		click(d, R.id.rb_pprx_gd);
		GridView hot = d.findViewById(R.id.gv_goodsdetail);
		// Waits for more than one child because the second cell is read and clicked just below.
		waitFor(() -> hot.getChildCount() > 1);
		assertEquals(2, hot.getCount()); // brand 1's goods on sale: 11 and 12
		assertEquals("真丝衬衫", ((TextView) hot.getChildAt(1).findViewById(R.id.tv_des_gv1)).getText().toString());
		// Opening another goods from the brand-hot grid finishes the current detail rather than
		// stacking it.
		hot.performItemClick(hot.getChildAt(1), 1, 1);
		GoodsDetailActivity d2 = next(d, GoodsDetailActivity.class);
		assertTrue(d.isFinishing());
		waitFor(() -> text(d2, R.id.tv_name_activity_goodsdetail).equals("真丝衬衫"));
	}

	@Test
	public void followBrandEnterBrandAndMorePopup() {
		GoodsDetailActivity guest = detail("101").get();
		click(guest, R.id.btn_gz_activity_goodsdetail);
		// A guest's follow is refused before any request, with a login prompt.
		assertEquals("请先登录，再关注", toast());

		loginAs("1", "demo", "demo123");
		GoodsDetailActivity d = detail("101").get();
		assertEquals("关注", text(d, R.id.btn_gz_activity_goodsdetail));
		assertEquals("关注成功", clickForToast(d, R.id.btn_gz_activity_goodsdetail));
		assertEquals("已关注", text(d, R.id.btn_gz_activity_goodsdetail));
		// A follow is stored as type "0" against brand id "1", and a second click removes it
		// again.
		assertTrue(collected("0", "1"));
		assertEquals("取消成功", clickForToast(d, R.id.btn_gz_activity_goodsdetail));
		assertEquals("关注", text(d, R.id.btn_gz_activity_goodsdetail));
		assertFalse(collected("0", "1"));

		click(d, R.id.btn_jrpp_activity_goodsdetail);
		// The brand button starts a search whose SearchParams carries the brand id as `w_b`.
		Intent search = shadowOf(d).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		SearchParams sp = (SearchParams) search.getSerializableExtra("sp");
		assertEquals("1", sp.getW_b());

		click(d, R.id.id_home_goods_detail_more);
		// The "more" button shows a popup window rather than an activity; it is found through the
		// application shadow.
		View pop = shadowOf(d.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.id_more_dialog_home_tv).performClick();
		next(d, MainActivity.class);
		assertTrue(d.isFinishing());
	}

	@Test
	public void specDialogMatchSetsPriceAndStockAndBlocksWithoutSpecOrStock() {
		loginAs("1", "demo", "demo123");
		ActivityController<GoodsDetailActivity> c = detail("101");
		GoodsDetailActivity d = c.get();
		click(d, R.id.tv_guige_activtiy_goodsdetail);
		// The spec dialog is started for a result. The detail is paused while the dialog is built
		// from that same intent, as if it covered the page; the later `resume` refetches the
		// page's price.
		Intent it = shadowOf(d).getNextStartedActivityForResult().intent;
		c.pause();
		GoodsSpecDialog s = Robolectric.buildActivity(GoodsSpecDialog.class, it).setup().get();
		GridView size = s.findViewById(R.id.gv_cm_dialog_sepc), colour = s.findViewById(R.id.gv_ys_dialog_sepc);
		// Both option grids load asynchronously; each goods 11 grid has two entries.
		waitFor(() -> size.getChildCount() == 2 && colour.getChildCount() == 2);

		// With no spec picked, both adding to the cart and raising the quantity are refused by
		// toast.
		click(s, R.id.tv_addcart_dialog_sepc);
		assertEquals("未选择规格", toast());
		click(s, R.id.iv_add_dialog_sepc);
		assertEquals("请先选择规格，再选择数量", toast());

		size.performItemClick(size.getChildAt(1), 1, 1); // L
		colour.performItemClick(colour.getChildAt(0), 0, 0); // 红色: none left
		assertEquals("库存数量:0", text(s, R.id.tv_kc_dialog_sepc));
		click(s, R.id.tv_addcart_dialog_sepc);
		assertEquals("没有库存", toast());
		// The refused add for the out-of-stock L 红色 (item 102) left no server cart entry.
		assertNull(serverCart("102"));

		colour.performItemClick(colour.getChildAt(1), 1, 1); // 蓝色
		assertEquals("￥109.00", text(s, R.id.tv_money_dialog_sepc));
		assertEquals("库存数量:8", text(s, R.id.tv_kc_dialog_sepc));
		assertEquals("尺码/L 颜色/蓝色", text(s, R.id.tv_spec_dialog_sepc));
		// Nine presses from the starting quantity would pass the stock of 8, so the count stops at
		// 8. One press of minus then makes 7, which is what the server cart records for item 104.
		for (int i = 0; i < 9; i++) {
			click(s, R.id.iv_add_dialog_sepc);
		}
		assertEquals("8", text(s, R.id.tv_num_dialog_sepc)); // held at the stock
		click(s, R.id.iv_jian_dialog_sepc);
		assertEquals("加入购物车成功", clickForToast(s, R.id.tv_addcart_dialog_sepc));
		assertEquals(7, serverCart("104").num);

		click(s, R.id.iv_cancle_dialog_sepc);
		assertTrue(s.isFinishing());
		// Passes the dialog's result code and intent back to the detail; the detail then shows the
		// picked spec in its label.
		shadowOf(d).receiveResult(it, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("规格：尺码/L 颜色/蓝色", text(d, R.id.tv_guige_activtiy_goodsdetail));
		c.resume();
		// The resume triggers a refetch, after which the page shows L 蓝色's price instead of the
		// first spec's.
		waitFor(() -> text(d, R.id.tv_sellprice_activity_goodsdetail).equals("￥109.00"));

		// XL 黑色 is matched as itself, not as L 黑色 whose parts it holds.
		GoodsSpecDialog xl = start(GoodsSpecDialog.class, new Intent(d, GoodsSpecDialog.class).putExtra("id", "14"));
		GridView jacketSize = xl.findViewById(R.id.gv_cm_dialog_sepc), jacketColour = xl.findViewById(R.id.gv_ys_dialog_sepc);
		// Goods 14 offers two sizes and one colour, so both pickers must be filled before the
		// match can be checked.
		waitFor(() -> jacketSize.getChildCount() == 2 && jacketColour.getChildCount() == 1);
		jacketSize.performItemClick(jacketSize.getChildAt(1), 1, 1); // XL
		jacketColour.performItemClick(jacketColour.getChildAt(0), 0, 0);
		assertEquals("库存数量:4", text(xl, R.id.tv_kc_dialog_sepc));
		assertEquals("加入购物车成功", clickForToast(xl, R.id.tv_addcart_dialog_sepc));
		assertEquals(1, serverCart("110").num);
		// Only item 110 (XL) gained a cart entry; item 109 got none.
		assertNull(serverCart("109"));
	}

	@Test
	public void guestAddsToLocalCartUserToServer() {
		// Starts from an empty local cart, so row indexes below are known.
		clearLocalCart();
		GoodsDetailActivity d = detail("103").get();
		click(d, R.id.id_bottom_bar_add_car);
		assertEquals("加入购物车成功", toast());
		// A second add of the same item merges into the existing row, raising its count to "2"
		// instead of adding a row.
		click(d, R.id.id_bottom_bar_add_car);
		List<Cart> rows = localCart();
		assertEquals(1, rows.size());
		assertEquals("103", rows.get(0).getGoods_id());
		assertEquals("2", rows.get(0).getGoods_num());
		assertEquals("109.00", rows.get(0).getGoods_price());

		// a guest's spec pick lands in the local database too, under the spec's id
		click(d, R.id.tv_guige_activtiy_goodsdetail);
		GoodsSpecDialog s = Robolectric.buildActivity(GoodsSpecDialog.class,
				shadowOf(d).getNextStartedActivityForResult().intent).setup().get();
		GridView size = s.findViewById(R.id.gv_cm_dialog_sepc), colour = s.findViewById(R.id.gv_ys_dialog_sepc);
		waitFor(() -> size.getChildCount() == 2 && colour.getChildCount() == 2);
		size.performItemClick(size.getChildAt(1), 1, 1);
		colour.performItemClick(colour.getChildAt(1), 1, 1);
		// One press from the starting quantity gives the "2" asserted on the new row for item 104.
		click(s, R.id.iv_add_dialog_sepc);
		click(s, R.id.tv_addcart_dialog_sepc);
		assertEquals("加入购物车成功", toast());
		rows = localCart();
		assertEquals(2, rows.size());
		assertEquals("104", rows.get(1).getGoods_id());
		assertEquals("2", rows.get(1).getGoods_num());
		// the row takes the picked spec's price, not the page's: M 红色 is ￥99 on the ￥109 page
		size.performItemClick(size.getChildAt(0), 0, 0);
		colour.performItemClick(colour.getChildAt(0), 0, 0);
		click(s, R.id.tv_addcart_dialog_sepc);
		// The third row (index 2) holds the M 红色 add.
		assertEquals("99.00", localCart().get(2).getGoods_price());
		// As a guest nothing reached the server cart.
		assertNull(serverCart("103"));

		loginAs("1", "demo", "demo123");
		GoodsDetailActivity u = detail("103").get();
		// Once logged in, the same button posts to the server. The server entry has count 1, and
		// the local database keeps its three rows.
		assertEquals("加入购物车成功", clickForToast(u, R.id.id_bottom_bar_add_car));
		assertEquals(1, serverCart("103").num);
		assertEquals(3, localCart().size());
	}

	@Test
	public void buyNowOpensCartTabAndNoStockBlocks() {
		loginAs("1", "demo", "demo123");
		GoodsDetailActivity none = detail("102").get(); // L 红色, none in stock
		click(none, R.id.id_bottom_bar_add_car);
		// Item 102 has no stock, so both add-to-cart and buy-now are refused. The page starts no
		// activity and stays open.
		assertEquals("没有库存", toast());
		click(none, R.id.id_bottom_bar_buy);
		assertEquals("没有库存", toast());
		assertNull(shadowOf(none).getNextStartedActivity());
		assertFalse(none.isFinishing());

		GoodsDetailActivity d = detail("101").get();
		click(d, R.id.id_bottom_bar_buy);
		assertTrue(d.isFinishing());
		MainActivity main = next(d, MainActivity.class);
		// Buy now finishes the detail and opens MainActivity on page index 2 of its main
		// ViewPager.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_jiemian_main)).getCurrentItem());
		// The cart post is asynchronous, so the test waits for the entry before reading its count.
		waitFor(() -> serverCart("101") != null);
		assertEquals(1, serverCart("101").num);
	}

	@Test
	public void favouriteOnAndOff() {
		GoodsDetailActivity guest = detail("101").get();
		click(guest, R.id.tv_collect_activity_goodsdetail);
		// A guest's favourite is refused with a login prompt before any request.
		assertEquals("请先登录，再收藏", toast());

		loginAs("1", "demo", "demo123");
		GoodsDetailActivity d = detail("101").get();
		assertEquals("收藏成功", clickForToast(d, R.id.tv_collect_activity_goodsdetail));
		// A favourite is stored as type "1" against the item id.
		assertTrue(collected("1", "101"));
		assertEquals("取消成功", clickForToast(d, R.id.tv_collect_activity_goodsdetail));
		assertFalse(collected("1", "101"));
		// one already collected (seed: 103) starts on and goes off
		GoodsDetailActivity on = detail("103").get();
		// Item 103 starts collected, so its first click cancels instead of adding.
		assertEquals("取消成功", clickForToast(on, R.id.tv_collect_activity_goodsdetail));
		assertFalse(collected("1", "103"));
	}

	@Test
	public void reportsOpenSlideshowOrVideoOrTellOfNone() {
		GoodsDetailActivity d = detail("101").get();
		click(d, R.id.tv_zhijian_goodsdetail);
		Intent it = shadowOf(d).getNextStartedActivity();
		// The inspection-report entry passes its image URLs to the viewer as the `sent_list`
		// extra, in order.
		assertEquals(Arrays.asList(shop.baseUrl() + "img/g3.png", shop.baseUrl() + "img/g4.png"), it.getStringArrayListExtra("sent_list"));
		ShowImageDialog qr = start(ShowImageDialog.class, it);
		AbSlidingPlayView slides = qr.findViewById(R.id.id_img_slidingplay);
		// The sliding play view's first child is its ViewPager, whose adapter has one page per
		// URL.
		assertEquals(2, ((ViewPager) slides.getChildAt(0)).getAdapter().getCount());
		click(qr, R.id.iv_close_dialog);
		assertTrue(qr.isFinishing());

		GoodsDetailActivity d2 = detail("105").get();
		click(d2, R.id.tv_shouquan_goodsdetail);
		ShowImageDialog sq = next(d2, ShowImageDialog.class);
		ImageView thumb = sq.findViewById(R.id.iv_videothumb_dialog);
		// For goods 105 the authorisation entry opens the viewer in video mode, with the thumbnail
		// visible and loaded asynchronously.
		assertEquals(View.VISIBLE, thumb.getVisibility());
		waitFor(() -> thumb.getDrawable() != null);

		click(d2, R.id.tv_baogao_goodsdetail);
		// With no test report for 105, a toast is shown and no activity is started.
		assertEquals("暂无检测报告", toast());
		assertNull(shadowOf(d2).getNextStartedActivity());
	}

	@Test
	public void shareBoardPickEndsInFailureToast() {
		GoodsDetailActivity d = detail("101").get();
		click(d, R.id.id_home_goods_detail_more);
		android.widget.PopupWindow pw = shadowOf(d.getApplication()).getLatestPopupWindow();
		pw.getContentView().findViewById(R.id.id_more_dialog_share_tv).performClick();
		// Choosing share dismisses the popup before the share board dialog appears.
		assertFalse(pw.isShowing());
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		// The board's list offers four targets; the test picks the first, and the failure toast
		// comes back asynchronously.
		assertEquals(4, board.getListView().getAdapter().getCount());
		shadowOf(board).clickOnItem(0);
		waitFor(() -> "微信 分享失败啦".equals(toast()));

		// goods with no pictures are shared too
		shop.st.goods.stream().filter(g -> g.id.equals("13")).findFirst().get().imgs.clear();
		GoodsDetailActivity bare = detail("107").get();
		click(bare, R.id.id_home_goods_detail_more);
		shadowOf(bare.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_more_dialog_share_tv).performClick();
		// A new board is built and shown for this page, distinct from the earlier one.
		assertNotSame(board, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** The list shown in the comment tab that is now selected. */
	private static ListView shownList(GoodsCommentsActivity c) {
		// Only the selected tab's fragment has its user-visible hint set, and a fragment whose
		// view is not made yet is skipped. If no fragment qualifies, the test fails with an
		// AssertionError.
		for (Fragment f : c.getFragmentManager().getFragments()) {
			if (f.getUserVisibleHint() && f.getView() != null) {
				return f.getView().findViewById(R.id.lv_fg_gc);
			}
		}
		throw new AssertionError("no tab shown");
	}

	private static TextView tab(GoodsCommentsActivity c, int i) {
		AbSlidingTabView tabs = c.findViewById(R.id.mAbSlidingTabView_gc);
		// The tab strip's first child is the container holding one TextView per tab, in tab order.
		return (TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(i);
	}

	/** Runs the action and waits until the server's reply has rebuilt the tabs. */
	private static void awaitReply(GoodsCommentsActivity c, Runnable action) {
		// Captures the current first tab view by identity. Each reply rebuilds the tabs, so a
		// different instance means the reply has been applied.
		TextView old = tab(c, 0);
		action.run();
		waitFor(() -> tab(c, 0) != old);
	}

	private static String rowText(ListView lv, int row, int id) {
		// Builds a fresh row with a null convertView, so rows are read from the adapter whether or
		// not the list has laid them out.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void commentsTabsWithCountsTimesAndScores() {
		GoodsDetailActivity d = detail("101").get();
		// One good comment out of the two gives the 50% rate.
		assertEquals("50%\t好评率   ", text(d, R.id.tv_bfpj_activity_goodsdetail));
		click(d, R.id.tv_bfpj_activity_goodsdetail);
		ActivityController<GoodsCommentsActivity> cc = Robolectric.buildActivity(GoodsCommentsActivity.class,
				shadowOf(d).getNextStartedActivity());
		synchronized (shop) { // as on a device, the screen is laid out before the reply comes
			cc.setup();
		}
		GoodsCommentsActivity c = cc.get();
		// Waits for both the four tabs and the two rows of the all-comments list, which arrive
		// after the first layout.
		waitFor(() -> ((ViewGroup) ((ViewGroup) c.findViewById(R.id.mAbSlidingTabView_gc)).getChildAt(0)).getChildCount() == 4
				&& shownList(c).getCount() == 2);
		assertEquals("全部评价 \n2", tab(c, 0).getText().toString());
		assertEquals("好评 \n1", tab(c, 1).getText().toString());
		assertEquals("中评 \n0", tab(c, 2).getText().toString());
		assertEquals("差评 \n1", tab(c, 3).getText().toString());
		ListView all = shownList(c);
		// newest first; times are Unix seconds, scores like the app posts them ("4.0")
		assertEquals("一般，洗后有点起球", rowText(all, 0, R.id.tv_content_item_lv_fg_gc));
		assertEquals(date(1714100000L), rowText(all, 0, R.id.tv_time_item_lv_fg_gc));
		assertEquals("购买时间：" + date(1713900000L), rowText(all, 0, R.id.tv_buyt_item_lv_fg_gc));
		// The older comment's rating, posted as "4.0", shows as exactly 4 stars, with a delta of
		// 0.
		assertEquals(4f, ((RatingBar) all.getAdapter().getView(1, null, all).findViewById(R.id.rb_item_lv_fg_gc)).getRating(), 0);

		// Each tab click refetches, and its row count matches that tab's header: 1 bad, 0 medium,
		// 1 good.
		awaitReply(c, () -> tab(c, 3).performClick());
		assertEquals(1, shownList(c).getCount());
		assertEquals("一般，洗后有点起球", rowText(shownList(c), 0, R.id.tv_content_item_lv_fg_gc));
		awaitReply(c, () -> tab(c, 2).performClick());
		assertEquals(0, shownList(c).getCount());
		awaitReply(c, () -> tab(c, 1).performClick());
		assertEquals(1, shownList(c).getCount());
		assertEquals("颜色很正", rowText(shownList(c), 0, R.id.tv_content_item_lv_fg_gc));

		// back on this screen, the good tab still shows the good comments only
		awaitReply(c, () -> cc.pause().stop().restart().start().resume());
		assertEquals(1, shownList(c).getCount());
		assertEquals("颜色很正", rowText(shownList(c), 0, R.id.tv_content_item_lv_fg_gc));

		// goods with no comments show the empty text
		GoodsCommentsActivity none = start(GoodsCommentsActivity.class, new Intent().putExtra("goods_id", "12"));
		// Goods 12 has no comments, so the empty text becomes visible.
		waitFor(() -> none.findViewById(R.id.tv_empty_gc).getVisibility() == View.VISIBLE);
	}

	@Test
	public void specDialogOneWordSpecAndPickWithoutSpec() {
		loginAs("1", "demo", "demo123");
		// the charger's one spec is a size alone
		shop.st.goods.stream().filter(g -> g.id.equals("17")).findFirst().get().items.get(0).spec_title = "均码";
		GoodsSpecDialog one = start(GoodsSpecDialog.class, new Intent(MyApplication.getInstance(), GoodsSpecDialog.class).putExtra("id", "17"));
		GridView oneSize = one.findViewById(R.id.gv_cm_dialog_sepc);
		waitFor(() -> oneSize.getChildCount() == 1);
		oneSize.performItemClick(oneSize.getChildAt(0), 0, 0);
		assertEquals("库存数量:200", text(one, R.id.tv_kc_dialog_sepc));
		assertEquals("加入购物车成功", clickForToast(one, R.id.tv_addcart_dialog_sepc));
		// Picking the only size is enough to match item 115, which is added once.
		assertEquals(1, serverCart("115").num);

		// with M 蓝色 gone, M after L 蓝色 picks no spec, so nothing is added
		shop.st.goods.stream().filter(g -> g.id.equals("11")).findFirst().get().items.removeIf(i -> i.id.equals("103"));
		GoodsSpecDialog s = start(GoodsSpecDialog.class, new Intent(MyApplication.getInstance(), GoodsSpecDialog.class).putExtra("id", "11"));
		GridView size = s.findViewById(R.id.gv_cm_dialog_sepc), colour = s.findViewById(R.id.gv_ys_dialog_sepc);
		waitFor(() -> size.getChildCount() == 2 && colour.getChildCount() == 2);
		size.performItemClick(size.getChildAt(1), 1, 1); // L
		colour.performItemClick(colour.getChildAt(1), 1, 1); // 蓝色
		assertEquals("库存数量:8", text(s, R.id.tv_kc_dialog_sepc));
		// Changing the size to M after L 蓝色 leaves a combination that matches no spec. Add is then
		// refused, buy-now starts nothing, and item 104 gets no server entry.
		size.performItemClick(size.getChildAt(0), 0, 0); // M
		click(s, R.id.tv_addcart_dialog_sepc);
		assertEquals("未选择规格", toast());
		click(s, R.id.iv_buynow_dialog_sepc);
		assertNull(shadowOf(s).getNextStartedActivity());
		assertNull(serverCart("104"));
	}
}
