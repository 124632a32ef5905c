/*
 * Drives the cart tab end to end under Robolectric, once for a guest whose goods live in the local
 * database and once for a user logged in as uid 1 whose goods come from the shop stub. Every test
 * seeds goods, calls openCart, then waitGroups before it reads any row, because the list is filled
 * after the screen opens. Helpers find views by brand group g and goods index j, and tap runs
 * queued main-looper work so the screen is current when asserted. Persistence is checked through
 * localRows for the guest and serverCart for the user.
 */
package com.dratanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratanix.activities.FillOrderActivity;
import com.dratanix.activities.LoginActivity;
import com.dratanix.activities.MainActivity;
import com.dratanix.db.dao.CartDao;
import com.dratanix.db.model.Cart;
import com.dratanix.fragment.GouWuCheFragment;
import com.dratanix.models.GoodsOfCart;
import com.dratanix.utils.PublicMethod;
import com.dratanix.view.Code;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import shopstub.ShopServer;

/** The cart tab of a guest (local database) and of a logged-in user (Cart/*). */
@Config(qualifiers = "w360dp-h1400dp") // tall enough to lay out three brands
public class CartJobsTest extends AppTestBase {
	/**
	 * Set by openCart; every other helper reads cart, so openCart must run first in each test, and
	 * cart stays null if no GouWuCheFragment is among the fragments.
	 */
	private ActivityController<MainActivity> ctl;
	private MainActivity main;
	private View cart;

	/** Adds goods to the guest's cart the way the goods detail page does. */
	private static void addLocal(String itemId, String brandId, String name, String num, String price, String brand) {
		// The values go into the list by position: item id, brand id, an empty field, name,
		// number, price, two fixed flags, then the brand name.
		PublicMethod.addNitiveCart(MyApplication.getInstance(),
				Arrays.asList(itemId, brandId, "", name, num, price, "1", "0", brand));
	}

	/** Guest: 蓝牙耳机 (声悦), 直筒牛仔裤 ×2 (北风), 纯棉圆领T恤 (示例服饰), all checked. */
	private static void addThreeBrands() {
		// Added in the order 声悦, 北风, 示例服饰, but the guest screen lists 北风 first, so the tests
		// address groups by their index on screen, not by this order.
		addLocal("113", "3", "蓝牙耳机", "1", "259.00", "声悦");
		addLocal("107", "2", "直筒牛仔裤", "2", "189.00", "北风");
		addLocal("101", "1", "纯棉圆领T恤", "1", "99.00", "示例服饰");
	}

	/** Starts the app's main screen and taps the 购物车 tab. */
	private void openCart() {
		// setup() runs the activity through create, start and resume, so the tab buttons exist
		// before the click.
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		main = ctl.get();
		click(main, R.id.btn_gouwuche_main);
		// The fragment is found by type rather than by tag, and its root view becomes the search
		// root for all later lookups.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof GouWuCheFragment)
				cart = f.getView();
	}

	private ListView groups() {
		return (ListView) cart.findViewById(R.id.lv_gwc_cart);
	}

	private void waitGroups(int n) {
		// getCount alone is not enough: getChildCount proves the rows are laid out, which
		// getChildAt in goods and groupText needs; the tall screen in @Config lets all three
		// groups be laid out at once.
		waitFor(() -> groups().getCount() == n && groups().getChildCount() == n);
	}

	private String text(int id) {
		return ((TextView) cart.findViewById(id)).getText().toString();
	}

	/** The view of goods j of brand group g. */
	private View goods(int g, int j) {
		// Each brand row holds its own inner ListView, so j counts laid-out children within group
		// g only.
		return ((ListView) groups().getChildAt(g).findViewById(R.id.lv_item_cartlist_gwc)).getChildAt(j);
	}

	private String goodsText(int g, int j, int id) {
		return ((TextView) goods(g, j).findViewById(id)).getText().toString();
	}

	private String groupText(int g, int id) {
		return ((TextView) groups().getChildAt(g).findViewById(id)).getText().toString();
	}

	/** The names of the goods on the screen, brand by brand. */
	private List<String> shownGoods() {
		List<String> l = new ArrayList<>();
		// Walks only laid-out children, so the list matches what the screen shows, group by group
		// in on-screen order.
		for (int g = 0; g < groups().getChildCount(); g++) {
			ListView in = (ListView) groups().getChildAt(g).findViewById(R.id.lv_item_cartlist_gwc);
			for (int j = 0; j < in.getChildCount(); j++)
				l.add(((TextView) in.getChildAt(j).findViewById(R.id.tv_name_item_lvitem)).getText().toString());
		}
		return l;
	}

	private static void tap(View v) {
		v.performClick();
		// Idling the main looper runs the work the click posted, so a check or delete that needs
		// no server reply is visible at once to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int id) {
		tap(cart.findViewById(id));
	}

	private void tapGoods(int g, int j, int id) {
		tap(goods(g, j).findViewById(id));
	}

	/** Leaves the cart tab (its Refresh writes the guest's cart back) and comes back. */
	private void switchTabAndBack() {
		click(main, R.id.btn_zhuye_main);
		click(main, R.id.btn_gouwuche_main);
	}

	/** The guest's local rows as "name×num/is_lock". */
	private static List<String> localRows() {
		// Opens the database for reading and closes it before returning. The last field reads 1
		// for goods left unchecked and 0 for checked ones, as the guest tests assert.
		CartDao dao = new CartDao(MyApplication.getInstance());
		dao.startReadableDatabase();
		List<String> l = new ArrayList<>();
		for (Cart c : dao.queryList())
			l.add(c.getGoods_name() + "×" + c.getGoods_num() + "/" + c.getGoods_is_lock());
		dao.closeDatabase();
		return l;
	}

	/** The server's cart of uid 1 as "item_id×num/checked". */
	private String serverCart() {
		// Locks shop, as userDeletesCheckedItems does while adding a row, so the list is not read
		// while that code changes it. Only uid 1 rows are kept, in list order.
		synchronized (shop) {
			return shop.st.cart.stream().filter(c -> c.uid.equals("1"))
					.map(c -> c.item_id + "×" + c.num + (c.sel ? "/on" : "/off")).collect(Collectors.joining(","));
		}
	}

	private void waitServer(String expected) {
		// Polls instead of asserting at once, because the server is changed by a request the
		// screen sends after the tap.
		waitFor(() -> serverCart().equals(expected));
	}

	@Test
	public void guestSeesLocalCartByBrand() {
		addThreeBrands();
		openCart();
		waitGroups(3);
		assertEquals("品牌：北风", groupText(0, R.id.tv_name_item_cartlist_gwc));
		assertEquals("直筒牛仔裤", goodsText(0, 0, R.id.tv_name_item_lvitem));
		assertEquals("2", goodsText(0, 0, R.id.tv_num_item_lvitem));
		// The subtotal is price times number, 189.00 × 2 = 378.0. The total adds all three checked
		// goods: 378 + 259 + 99 = 736.0.
		assertEquals("小计：378.0元", groupText(0, R.id.tv_xiaoji_item_cartlist_gwc));
		assertEquals("品牌：声悦", groupText(1, R.id.tv_name_item_cartlist_gwc));
		assertEquals("品牌：示例服饰", groupText(2, R.id.tv_name_item_cartlist_gwc));
		assertEquals("合计:￥736.0", text(R.id.tv_heji_cart));
		assertEquals("去结算(3)", text(R.id.btn_jiesuan_cart));
		assertEquals(View.GONE, cart.findViewById(R.id.rl_cart_empty).getVisibility());
	}

	@Test
	public void userSeesServerCart() {
		loginAs("1", "demo", "demo123");
		openCart();
		waitGroups(2);
		assertEquals("品牌：声悦", groupText(0, R.id.tv_name_item_cartlist_gwc));
		assertEquals("蓝牙耳机", goodsText(0, 0, R.id.tv_name_item_lvitem));
		assertEquals("品牌：北风", groupText(1, R.id.tv_name_item_cartlist_gwc));
		assertEquals("2", goodsText(1, 0, R.id.tv_num_item_lvitem));
		assertTrue(((CheckBox) goods(0, 0).findViewById(R.id.cb_item_lvitem)).isChecked());
		// The seeded server cart has 蓝牙耳机 checked and 直筒牛仔裤 ×2 unchecked, so 北风 shows a subtotal
		// of 0.0 and the total is 259.0 with one item to check out.
		assertEquals("小计：0.0元", groupText(1, R.id.tv_xiaoji_item_cartlist_gwc));
		assertEquals("合计:￥259.0", text(R.id.tv_heji_cart));
		assertEquals("去结算(1)", text(R.id.btn_jiesuan_cart));
	}

	@Test
	public void guestCheckoutLogsInAndMergesLocalRows() {
		addLocal("101", "1", "纯棉圆领T恤", "1", "99.00", "示例服饰");
		addLocal("107", "2", "直筒牛仔裤", "1", "189.00", "北风");
		openCart();
		waitGroups(2);
		tap(R.id.btn_jiesuan_cart);
		// The cart activity is paused while LoginActivity is in front and resumed after, so the
		// cart reloads as the now logged-in user.
		ctl.pause();
		LoginActivity login = next(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_account_login_act)).setText("demo");
		((EditText) login.findViewById(R.id.et_pwd_login_act)).setText("demo123");
		((EditText) login.findViewById(R.id.et_txyzm_login_act)).setText(Code.getInstance().getCode());
		click(login, R.id.tv_login_login_act);
		waitFor(login::isFinishing);
		ctl.resume();
		// The local rows went to Cart/index: T恤 joins, the 牛仔裤 already there gets one more and is checked.
		waitGroups(3);
		waitServer("113×1/on,107×3/on,101×1/on");
		assertEquals("品牌：示例服饰", groupText(2, R.id.tv_name_item_cartlist_gwc));
		assertEquals("3", goodsText(1, 0, R.id.tv_num_item_lvitem));
		// 259 + 3 × 189 + 99 = 925.0: the merged 牛仔裤 went from the server's 2 to 3, and all goods
		// are checked.
		assertEquals("合计:￥925.0", text(R.id.tv_heji_cart));
		assertEquals("去结算(3)", text(R.id.btn_jiesuan_cart));
		waitFor(() -> localRows().isEmpty());
		// Merged once only: a reload sends no rows again.
		switchTabAndBack();
		waitGroups(3);
		// Asserted at once instead of polled: after the reload the server must still hold the same
		// rows, not 107×4 or a second 101.
		assertEquals("113×1/on,107×3/on,101×1/on", serverCart());
	}

	@Test
	public void userChecksItemsAndSelectsAll() {
		loginAs("1", "demo", "demo123");
		openCart();
		waitGroups(2);
		tapGoods(0, 0, R.id.cb_item_lvitem); // uncheck 蓝牙耳机: Cart/doCheck
		waitFor(() -> text(R.id.tv_heji_cart).equals("合计:￥0.0"));
		assertEquals("去结算(0)", text(R.id.btn_jiesuan_cart));
		// Unchecking the only checked goods leaves both server rows off, and the total drops from
		// 259.0 to 0.0.
		assertEquals("113×1/off,107×2/off", serverCart());
		tapGoods(1, 0, R.id.cb_item_lvitem); // check 直筒牛仔裤
		waitFor(() -> text(R.id.tv_heji_cart).equals("合计:￥378.0"));
		assertEquals("小计：378.0元", groupText(1, R.id.tv_xiaoji_item_cartlist_gwc));
		assertEquals("去结算(1)", text(R.id.btn_jiesuan_cart));
		tap(R.id.cb_all_cart_js); // select all: Cart/doChecks
		// Select all checks both goods on the server: 259 + 378 = 637.0. A second tap of the same
		// box clears both.
		waitFor(() -> text(R.id.tv_heji_cart).equals("合计:￥637.0"));
		assertEquals("去结算(2)", text(R.id.btn_jiesuan_cart));
		assertEquals("113×1/on,107×2/on", serverCart());
		tap(R.id.cb_all_cart_js);
		waitFor(() -> text(R.id.btn_jiesuan_cart).equals("去结算(0)"));
		assertEquals("113×1/off,107×2/off", serverCart());
	}

	@Test
	public void guestChecksItemAndKeepsItLocally() {
		addThreeBrands();
		openCart();
		waitGroups(3);
		tapGoods(0, 0, R.id.cb_item_lvitem); // uncheck 直筒牛仔裤
		// Guest checks change only the screen, with no server wait, so the values are asserted
		// right after tap. 358.0 = 259 + 99 once the 378.0 of 北风 is left out.
		assertEquals("小计：0.0元", groupText(0, R.id.tv_xiaoji_item_cartlist_gwc));
		assertEquals("合计:￥358.0", text(R.id.tv_heji_cart));
		assertEquals("去结算(2)", text(R.id.btn_jiesuan_cart));
		switchTabAndBack();
		waitGroups(3);
		// The unchecked state survives the tab switch because Refresh writes it into the local
		// row's last field.
		assertTrue(localRows().contains("直筒牛仔裤×2/1"));
		assertEquals("合计:￥358.0", text(R.id.tv_heji_cart));
		tap(R.id.cb_all_cart_js); // select all, on this screen
		// Checking all brings back the full 736.0.
		assertEquals("合计:￥736.0", text(R.id.tv_heji_cart));
		assertEquals("去结算(3)", text(R.id.btn_jiesuan_cart));
	}

	@Test
	public void userChangesNumber() {
		loginAs("1", "demo", "demo123");
		openCart();
		waitGroups(2);
		tapGoods(0, 0, R.id.iv_jian_item_lvitem); // − at one
		// − at a number of one only shows a toast; the number stays 1 and no request is expected.
		assertEquals("数量不能小于一件", toast());
		assertEquals("1", goodsText(0, 0, R.id.tv_num_item_lvitem));
		tapGoods(0, 0, R.id.iv_add_item_lvitem); // Cart/update nums=2
		waitFor(() -> goodsText(0, 0, R.id.tv_num_item_lvitem).equals("2"));
		// 2 × 259 = 518.0, and 牛仔裤 is still unchecked at this point.
		assertEquals("合计:￥518.0", text(R.id.tv_heji_cart));
		tapGoods(1, 0, R.id.iv_jian_item_lvitem); // 牛仔裤 2 → 1, and it becomes checked
		// 518 + 1 × 189 = 707.0, since lowering the number also checks 牛仔裤 on the server.
		waitFor(() -> text(R.id.tv_heji_cart).equals("合计:￥707.0"));
		assertEquals("1", goodsText(1, 0, R.id.tv_num_item_lvitem));
		assertEquals("去结算(2)", text(R.id.btn_jiesuan_cart));
		assertEquals("113×2/on,107×1/on", serverCart());
	}

	@Test
	public void guestChangesNumberAndKeepsItLocally() {
		addThreeBrands();
		openCart();
		waitGroups(3);
		tapGoods(1, 0, R.id.iv_jian_item_lvitem); // 蓝牙耳机 − at one
		assertEquals("数量不能小于一件", toast());
		assertEquals("1", goodsText(1, 0, R.id.tv_num_item_lvitem));
		tapGoods(1, 0, R.id.iv_add_item_lvitem);
		assertEquals("2", goodsText(1, 0, R.id.tv_num_item_lvitem));
		assertEquals("小计：518.0元", groupText(1, R.id.tv_xiaoji_item_cartlist_gwc));
		// 2 × 259 + 378 + 99 = 995.0. After 牛仔裤 drops to one: 518 + 189 + 99 = 806.0.
		assertEquals("合计:￥995.0", text(R.id.tv_heji_cart));
		tapGoods(0, 0, R.id.iv_jian_item_lvitem); // 牛仔裤 2 → 1
		assertEquals("合计:￥806.0", text(R.id.tv_heji_cart));
		switchTabAndBack();
		waitGroups(3);
		// The reload reads the rows back in the order they were added, all checked, with the new
		// numbers.
		assertEquals(Arrays.asList("蓝牙耳机×2/0", "直筒牛仔裤×1/0", "纯棉圆领T恤×1/0"), localRows());
		assertEquals("合计:￥806.0", text(R.id.tv_heji_cart));
	}

	@Test
	public void userDeletesCheckedItems() {
		// A third server row, 101 for uid 1, is added before login so the cart opens with three
		// brand groups.
		synchronized (shop) {
			ShopServer.CartItem c = new ShopServer.CartItem();
			c.uid = "1";
			c.item_id = "101";
			c.num = 1;
			shop.st.cart.add(c);
		}
		loginAs("1", "demo", "demo123");
		openCart();
		waitGroups(3);
		tap(R.id.id_cart_rlyt1_tv2);
		// The header text toggles between edit mode and checkout mode; in edit mode the delete bar
		// replaces the checkout bar.
		assertEquals("完成", text(R.id.id_cart_rlyt1_tv2));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.rl_bianji_cart).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.rl_jiesuan_cart).getVisibility());
		tap(R.id.btn_delete_cart); // the checked 蓝牙耳机 and T恤: Cart/delSelected, then a reload
		waitGroups(1);
		// Only unchecked 107 is left. The cart is then reloaded from the server, so one group
		// remains.
		assertEquals("107×2/off", serverCart());
		assertEquals(Arrays.asList("直筒牛仔裤"), shownGoods());
		tap(R.id.btn_delete_cart); // nothing checked
		// With nothing checked, delete shows a toast and sends no request.
		assertEquals("没有选择删除项", toast());
		tapGoods(0, 0, R.id.cb_item_lvitem);
		tap(R.id.btn_delete_cart); // Cart/delSelect
		waitFor(() -> cart.findViewById(R.id.rl_cart_empty).getVisibility() == View.VISIBLE);
		assertEquals("", serverCart());
		// The last checked goods go through Cart/delSelect, not Cart/delSelected; the empty view
		// appears and ll_toast_cart stays hidden.
		assertEquals(View.GONE, cart.findViewById(R.id.ll_toast_cart).getVisibility());
	}

	@Test
	public void guestDeletesExactlyTheCheckedGoods() {
		addThreeBrands();
		openCart();
		waitGroups(3);
		tap(R.id.id_cart_rlyt1_tv2);
		// All guest goods start checked, so tapping in edit mode unchecks the two goods to keep
		// and leaves only 牛仔裤 checked.
		tapGoods(1, 0, R.id.cb_item_lvitem); // keep 蓝牙耳机 (the first local row)
		tapGoods(2, 0, R.id.cb_item_lvitem); // keep T恤
		tap(R.id.btn_delete_cart); // deletes 直筒牛仔裤
		assertEquals(Arrays.asList("蓝牙耳机", "纯棉圆领T恤"), shownGoods());
		// 声悦 is now group 0, and its subtotal is 0.0 because its only goods was unchecked to keep
		// it.
		assertEquals("小计：0.0元", groupText(0, R.id.tv_xiaoji_item_cartlist_gwc));
		tap(R.id.id_cart_rlyt1_tv2); // 完成
		switchTabAndBack();
		waitGroups(2);
		// Both kept rows end in 1, the unchecked state, after the reload.
		assertEquals(Arrays.asList("蓝牙耳机×1/1", "纯棉圆领T恤×1/1"), localRows());
		assertEquals("品牌：声悦", groupText(0, R.id.tv_name_item_cartlist_gwc));
		assertEquals("品牌：示例服饰", groupText(1, R.id.tv_name_item_cartlist_gwc));
		// Delete the rest: the empty cart offers to log in, and shows no checkout bar.
		tap(R.id.id_cart_rlyt1_tv2);
		// cb_all_cart is the select-all box of the edit bar, apart from cb_all_cart_js on the
		// checkout bar.
		tap(R.id.cb_all_cart);
		tap(R.id.btn_delete_cart);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.rl_cart_empty).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.rl_jiesuan_cart).getVisibility());
		switchTabAndBack();
		// The tab switch wrote the empty cart back, so no local rows remain.
		assertTrue(localRows().isEmpty());
		tap(R.id.tv_login_cart);
		// The empty view's login link must start LoginActivity.
		next(main, LoginActivity.class);
	}

	@Test
	public void userCheckoutTakesCheckedGoods() {
		loginAs("1", "demo", "demo123");
		openCart();
		waitGroups(2);
		tapGoods(1, 0, R.id.cb_item_lvitem); // check 直筒牛仔裤 too
		waitFor(() -> text(R.id.btn_jiesuan_cart).equals("去结算(2)"));
		tap(R.id.btn_jiesuan_cart);
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(FillOrderActivity.class.getName(), it.getComponent().getClassName());
		// The order screen gets the checked goods as a list under "dingdan", in on-screen order,
		// and the total as text under "price": 259 + 2 × 189 = 637.0.
		ArrayList<GoodsOfCart> l = it.getParcelableArrayListExtra("dingdan");
		assertEquals("蓝牙耳机", l.get(0).getGoods_name());
		assertEquals("直筒牛仔裤", l.get(1).getGoods_name());
		assertEquals("2", l.get(1).getNum());
		assertEquals("637.0", it.getStringExtra("price"));
	}
}
