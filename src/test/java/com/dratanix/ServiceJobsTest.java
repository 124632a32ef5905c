/*
 * Drives the app's after-sale and account screens end to end under Robolectric, against the shop
 * server held by the base class. Each test opens a screen, usually from a row of the My page. It
 * taps and fills views and waits for the screen to react. It then checks both what the views show
 * and what the shop recorded in its orders, refunds, collections, addresses, cart and feedback
 * lists. Setup pins the default time zone and logs a user in, and teardown restores the zone.
 * Private helpers at the end find shown lists, read texts out of view trees and wheels, tap rows
 * and query the shop's lists.
 */
package com.dratanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratanix.activities.AboutActivity;
import com.dratanix.activities.BillDetailActivity;
import com.dratanix.activities.CollectBrandActivity;
import com.dratanix.activities.CollectGoodsActivity;
import com.dratanix.activities.EditAddressActivity;
import com.dratanix.activities.FeedBackActivity;
import com.dratanix.activities.HelpActivity;
import com.dratanix.activities.HelpDetalActivity;
import com.dratanix.activities.MainActivity;
import com.dratanix.activities.MyAddressActivity;
import com.dratanix.activities.MyBillActivity;
import com.dratanix.activities.MyCreditActivity;
import com.dratanix.activities.PersonInFoActivity;
import com.dratanix.activities.RefundActivity;
import com.dratanix.activities.RefundDetailActivity;
import com.dratanix.activities.RefundListActivity;
import com.dratanix.activities.RefundTwoActivity;
import com.dratanix.activities.UpAddressActivity;
import com.dratanix.fragment.MyFragment;
import com.dratanix.utils.Constant;
import com.dratanix.view.WheelView;

import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** Refunds, collections, addresses, feedback, help, about, credit. */
public class ServiceJobsTest extends AppTestBase {
	/**
	 * The default zone found before setup, kept so teardown can put it back. TimeZone's default is
	 * process-wide, so leaving it changed would carry into every later test in the same JVM.
	 */
	private TimeZone zone;

	/**
	 * Runs before every test: it saves the zone, pins it, and logs in, in that order.
	 */
	@Before
	public void demoInChina() {
		// This must be read before the change below, or the restore would only put back the pinned
		// zone.
		zone = TimeZone.getDefault();
		// The expected time texts in the tests are written for this zone; the same epoch seconds
		// read as other clock times under a different default.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		// Logs in as user id "1". cartNum filters the shop's cart by that id, and the rows the
		// tests add use it as their uid so they belong to this user.
		loginAs("1", "demo", "demo123");
	}

	@After
	public void restoreZone() {
		// JUnit runs this even when the test failed, so a failing test still leaves the zone as it
		// found it.
		TimeZone.setDefault(zone);
	}

	// ---- refunds --------------------------------------------------------------------------

	/** A refund from the order list: both goods of a received order, the checks of step two, submit. */
	@Test
	public void refundFromOrderList() {
		// Gives the order fixed creation seconds so the order and payment time texts on both
		// refund steps can be checked exactly.
		order("202405040001").ctime = 1714813500L; // 2024-05-04 17:05 in China
		// The cur_fragment extra opens the bill list on the tab at index 3, where this completed
		// order is the first row.
		MyBillActivity bills = start(MyBillActivity.class, new Intent().putExtra("cur_fragment", 3));
		View row = shownList(bills, R.id.lv_bill_fragment).getChildAt(0);
		assertEquals("交易成功", text(row, R.id.tv_zhuangtai_item_lbf));
		// The third action of a completed-trade row starts the refund flow for that order.
		row.findViewById(R.id.tv_three_item_lbf).performClick();
		RefundActivity one = next(bills, RefundActivity.class);
		assertEquals("订单编号：202405040001", text(one, R.id.tv_ddbh_refund_act));
		assertEquals("下单时间：2024-05-04 17:05", text(one, R.id.tv_xdsj_refund_act));
		// The tips arrive after the screen opens, so the test polls for their heading instead of
		// reading them at once.
		waitFor(() -> text(one, R.id.tv_tips_refund_act).startsWith("退换货须知：\n1."));
		// Pressing next with no goods ticked must stop on a toast and stay on step one.
		click(one, R.id.tv_next_refund_act);
		assertEquals("请选择退/换货商品", toast());
		ListView goods = one.findViewById(R.id.lv_refund_act);
		// Ticks both goods; step two then lists exactly these two rows, as the count check below
		// shows.
		tap(goods, 0);
		tap(goods, 1);
		click(one, R.id.tv_next_refund_act);

		RefundTwoActivity two = next(one, RefundTwoActivity.class);
		assertEquals("付款时间： 2024-05-04 17:05", text(two, R.id.tv_time_rt_act));
		assertEquals(2, ((ListView) two.findViewById(R.id.lv_rt_act)).getAdapter().getCount());
		waitFor(() -> text(two, R.id.tv_tips_ft_act).startsWith("温馨提示：\n"));
		// Each submit reports only the first failing check, in the order description, contact
		// name, phone. The test fills one field at a time to walk through them, and a five-digit
		// number fails the phone check.
		click(two, R.id.tv_submit_rt_act);
		assertEquals("请填写问题描述", toast());
		fill(two, R.id.et_wtms_rt_act, "尺码不合适");
		click(two, R.id.tv_submit_rt_act);
		assertEquals("请填写联系人", toast());
		fill(two, R.id.et_lxr_rt_act, "张三");
		fill(two, R.id.et_lxdh_rt_act, "12345");
		click(two, R.id.tv_submit_rt_act);
		assertEquals("联系电话不正确", toast());
		fill(two, R.id.et_lxdh_rt_act, "13800138000");
		click(two, R.id.tv_submit_rt_act);
		// The submit is answered asynchronously; the screen finishing marks that the reply came
		// back.
		waitFor(two::isFinishing);
		assertEquals("提交成功", toast());
		// After the submit the order's type is 60, and one refund of quantity 1 was recorded for
		// each ticked goods, in the shop's list order.
		assertEquals(60, order("202405040001").type);
		assertEquals("103:1 105:1", refunds("202405040001"));
	}

	/**
	 * A refund from the order detail: the quantity stays within what was bought, exchange
	 * is refused, and a bank refund needs the bank fields.
	 */
	@Test
	public void refundFromOrderDetailWithinBoughtNumbers() {
		// Without the extra, the bill list opens on its default tab; there, the second row's
		// second action opens the order detail.
		MyBillActivity bills = start(MyBillActivity.class);
		shownList(bills, R.id.lv_bill_fragment).getChildAt(1).findViewById(R.id.tv_two_item_lbf).performClick();
		BillDetailActivity detail = next(bills, BillDetailActivity.class);
		// The detail's third button shows the refund label only once the detail has loaded.
		waitFor(() -> text(detail, R.id.tv_three_bd_act).equals("申请退/换货"));
		View line = ((ListView) detail.findViewById(R.id.lv_goods_bd_act)).getChildAt(0);
		// The line was bought twice at 79.00, which caps the quantity offered on step two.
		assertEquals("￥79.00x2", text(line, R.id.tv_price_bd_act));
		click(detail, R.id.tv_three_bd_act);
		RefundActivity one = next(detail, RefundActivity.class);
		assertEquals("下单时间：2024-05-05 08:00", text(one, R.id.tv_xdsj_refund_act));
		tap(one.findViewById(R.id.lv_refund_act), 0);
		click(one, R.id.tv_next_refund_act);

		RefundTwoActivity two = next(one, RefundTwoActivity.class);
		assertEquals("2", text(two, R.id.tv_num_item_lvitem)); // 男士印花T恤 x2
		// Adding at the bought count of 2 leaves it at 2. Two decreases from 2 then give 1, not 0,
		// so the quantity stays between 1 and what was bought.
		click(two, R.id.iv_add_item_lvitem);
		assertEquals("2", text(two, R.id.tv_num_item_lvitem));
		click(two, R.id.iv_jian_item_lvitem);
		click(two, R.id.iv_jian_item_lvitem);
		assertEquals("1", text(two, R.id.tv_num_item_lvitem));
		// Exchange is refused: its box is left unticked and the return box stays ticked.
		click(two, R.id.cb_hh_rt_act);
		assertEquals("暂不支持换货", toast());
		assertFalse(checked(two, R.id.cb_hh_rt_act));
		assertTrue(checked(two, R.id.cb_th_rt_act));
		// Choosing the bank refund unticks the other refund option and shows the bank fields,
		// which then become required.
		click(two, R.id.cb_yhtk_rt_act);
		assertFalse(checked(two, R.id.cb_zhtk_rt_act));
		assertEquals(View.VISIBLE, two.findViewById(R.id.ll_zhtk_rt_act).getVisibility());
		fill(two, R.id.et_wtms_rt_act, "有破损");
		fill(two, R.id.et_lxr_rt_act, "张三");
		fill(two, R.id.et_lxdh_rt_act, "13800138000");
		// With the bank refund chosen, the account name, then the bank and account number, are
		// checked after the earlier fields pass.
		click(two, R.id.tv_submit_rt_act);
		assertEquals("请填写开户名", toast());
		fill(two, R.id.et_khm_rt_act, "张三");
		fill(two, R.id.et_khyh_rt_act, "示例银行");
		click(two, R.id.tv_submit_rt_act);
		assertEquals("请填写银行账户", toast());
		fill(two, R.id.et_yhzh_rt_act, "6222000011112222");
		click(two, R.id.tv_submit_rt_act);
		waitFor(two::isFinishing);
		// The last refund in the shop's list is the one just submitted. Its type 2 and refund_type
		// 2 are how the return and the bank refund were sent.
		ShopServer.Refund f = shop.st.refunds.get(shop.st.refunds.size() - 1);
		assertEquals("111:1", refunds("202405050001"));
		assertEquals("2 2 6222000011112222", f.type + " " + f.refund_type + " " + f.bank_account);
	}

	// ---- refund list and detail ------------------------------------------------------------

	/** The refund list from the My page, a refund's detail and the call to the seller. */
	@Test
	public void refundListAndDetail() {
		// Adds a second, unhandled refund for this user, so the list holds it and the accepted
		// refund already in the shop's data.
		ShopServer.Refund f = new ShopServer.Refund();
		f.id = "2";
		f.uid = "1";
		f.order_no = "202405050001";
		f.product_id = "111";
		f.type = "2";
		f.nums = "2";
		f.ctime = 1715800000L;
		shop.st.refunds.add(f);
		RefundListActivity list = fromMy(R.id.tv_thh_my_fg, RefundListActivity.class);
		ListView lv = shownList(list, R.id.lv_rl_act);
		// The added pending refund is row 0, and the accepted one is row 1; its detail below
		// carries another order number.
		assertEquals(2, lv.getChildCount());
		View pending = lv.getChildAt(0), accepted = lv.getChildAt(1);
		assertEquals("订单编号：202405050001", text(pending, R.id.tv_ddbh_item_lv_fl));
		assertEquals("已提交申请", text(pending, R.id.tv_zhuangtai_item_lv_fl));
		assertEquals("￥79.00 x2", text(pending, R.id.tv_price_item_lv_fl));
		assertEquals("卖家已受理", text(accepted, R.id.tv_zhuangtai_item_lv_fl));
		pending.findViewById(R.id.tv_call_item_lv_fl).performClick();
		// For a refund whose seller has a phone, the call button asks to call that number; for one
		// without a phone it only says there is none.
		assertEquals("是否要电话联系卖家？\n01087654321", dialogMessage());
		accepted.findViewById(R.id.tv_call_item_lv_fl).performClick();
		assertEquals("卖家暂无联系电话！", dialogMessage());

		accepted.findViewById(R.id.tv_ckxq_item_lv_fl).performClick();
		RefundDetailActivity detail = next(list, RefundDetailActivity.class);
		// The detail loads asynchronously, so the test waits for the order number before reading
		// the other fields.
		waitFor(() -> text(detail, R.id.tv_ddbh_rf_act).equals("订单编号：202405060001"));
		// Seconds 1715600000 and 1715700000 are 19:33 and 23:20 in China.
		assertEquals("申请时间：2024-05-13 19:33", text(detail, R.id.tv_sqsj_rf_act));
		assertEquals("卖家受理时间：2024-05-14 23:20", text(detail, R.id.tv_mjslsj_rf_act));
		assertEquals("品牌：声悦", text(detail, R.id.tv_bn_rf_act));
		assertEquals("69", text(detail, R.id.tv_ddjf_rf_act));
		// The pending row's detail, opened from the same list, shows the not-yet-handled text in
		// place of an accept time.
		pending.findViewById(R.id.tv_ckxq_item_lv_fl).performClick();
		RefundDetailActivity other = next(list, RefundDetailActivity.class);
		waitFor(() -> text(other, R.id.tv_mjslsj_rf_act).equals("卖家受理时间：卖家暂时未处理"));
		View goods = ((ListView) other.findViewById(R.id.lv_goods_rf_act)).getChildAt(0);
		assertEquals("男士印花T恤", text(goods, R.id.tv_name_bd_act));
		assertEquals("￥79.00x2", text(goods, R.id.tv_price_bd_act));
		// The goods line's button in the detail also offers the seller's number.
		goods.findViewById(R.id.tv_pj_bd_act).performClick();
		assertEquals("是否要电话联系卖家？\n01087654321", dialogMessage());
	}

	// ---- collections -----------------------------------------------------------------------

	/** Collected goods: the tabs with their counts, add to cart, delete a goods, buy. */
	@Test
	public void collectedGoods() {
		// Two collected goods. The tab header counts all goods, reduced goods and goods taken off
		// sale separately.
		CollectGoodsActivity cg = fromMy(R.id.rl_scsp_my_fg, CollectGoodsActivity.class);
		ListView lv = shownList(cg, R.id.lv_cg_frg);
		assertEquals(2, lv.getChildCount());
		// allText joins the tab texts with "|" while each tab splits its title and count with a
		// newline, which is why the expected text mixes both separators.
		assertTrue(allText(cg.findViewById(R.id.mAbSlidingTabView_cg)).contains("全部商品\n2|降价商品\n1|已下架商品\n1"));
		View tshirt = lv.getChildAt(0);
		assertEquals("纯棉圆领T恤", text(tshirt, R.id.tv_name_item_cg));
		assertEquals("￥109.00", text(tshirt, R.id.tv_sp_item_cg));
		assertEquals("已有120人购买", text(tshirt, R.id.tv_buynum_item_cg));
		// Adding to the cart goes to the shop, and cartNum is polled until one unit of goods 103
		// is there.
		tshirt.findViewById(R.id.tv_addcart_item_cg).performClick();
		waitFor(() -> cartNum("103") == 1);

		assertEquals("编辑", text(cg, R.id.tv_right_public_tt));
		// The title bar's right button toggles edit mode, which relabels itself and shows the
		// delete button.
		click(cg, R.id.tv_right_public_tt);
		assertEquals("完成", text(cg, R.id.tv_right_public_tt));
		assertEquals(View.VISIBLE, cg.findViewById(R.id.tv_del_cg_act).getVisibility());
		// In edit mode, a tap marks the second goods for deletion instead of opening it.
		tap(lv, 1);
		click(cg, R.id.tv_del_cg_act);
		// Deleting removes the row from the adapter and the collection from the shop.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("纯棉圆领T恤", text(lv.getChildAt(0), R.id.tv_name_item_cg));
		assertNull(coll("3"));
		// In edit mode, back leaves edit mode rather than finishing the screen.
		click(cg, R.id.iv_back_public_tt); // leaves edit mode
		assertEquals("编辑", text(cg, R.id.tv_right_public_tt));
		assertFalse(cg.isFinishing());

		ActivityController<CollectGoodsActivity> turned;
		// Following the existing comment, the screen is built while the shop's monitor is held, so
		// its list replies land after the first layout.
		synchronized (shop) { // the replies come after the first layout, as on a phone
			turned = Robolectric.buildActivity(CollectGoodsActivity.class, cg.getIntent()).setup();
		}
		// The first list must appear before the recreate, so the recreate happens with goods
		// already shown.
		shownList(turned.get(), R.id.lv_cg_frg);
		synchronized (shop) {
			turned.recreate(); // turned, the screen is made again with its goods
		}
		// After the recreate, the one remaining goods is still listed.
		assertEquals(1, shownList(turned.get(), R.id.lv_cg_frg).getChildCount());

		// Buy now on the remaining goods finishes this screen, starts MainActivity and adds one
		// more unit, so the cart count goes from 1 to 2.
		shownList(cg, R.id.lv_cg_frg).getChildAt(0).findViewById(R.id.tv_buynow_item_cg).performClick();
		assertTrue(cg.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(cg).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> cartNum("103") == 2);
	}

	/** Collected brands: the list, then a deleted brand leaves the list and the server. */
	@Test
	public void collectedBrandsDelete() {
		// Adds collection id 9 for the user. With collection id 1 from the shop's data, the list
		// shows two brands, which are deleted in turn below.
		ShopServer.Coll c = new ShopServer.Coll();
		c.id = "9";
		c.uid = "1";
		c.type = "0";
		c.tid = "1";
		c.ctime = 1715000000L;
		shop.st.colls.add(c);
		CollectBrandActivity cb = fromMy(R.id.rl_scpp_my_fg, CollectBrandActivity.class);
		ListView lv = shownList(cb, R.id.lv_cb_act);
		assertEquals(2, lv.getChildCount());
		assertEquals("北风", text(lv.getChildAt(0), R.id.tv_name_item_cb));
		assertEquals("最近上新：2件商品", text(lv.getChildAt(0), R.id.tv_zjsx_item_cb));
		assertEquals("示例服饰", text(lv.getChildAt(1), R.id.tv_name_item_cb));
		click(cb, R.id.tv_right_public_tt);
		tap(lv, 0);
		click(cb, R.id.tv_del_cb_act);
		// Deleting the first row, marked in edit mode, removes collection 1 from the shop.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertNull(coll("1"));
		assertEquals("示例服饰", text(shownList(cb, R.id.lv_cb_act).getChildAt(0), R.id.tv_name_item_cb));
		tap(lv, 0);
		click(cb, R.id.tv_del_cb_act);
		// Deleting the last brand hides the list and also the edit button, as the check two lines
		// on shows.
		waitFor(() -> lv.getVisibility() == View.GONE);
		assertNull(coll("9"));
		assertEquals(View.GONE, cb.findViewById(R.id.tv_right_public_tt).getVisibility());
	}

	// ---- addresses -------------------------------------------------------------------------

	/** Add an address through the area wheel as the new default; the list shows both. */
	@Test
	public void addAddressAsDefault() {
		// A list row shows the address as name and phone, area names, street, and zip, one per
		// line.
		MyAddressActivity list = fromMy(R.id.rl_shdz_my_fg, MyAddressActivity.class);
		ListView lv = shownList(list, R.id.lv_myaddress_activity);
		assertEquals("张三 13800138000\n广东省 深圳市 南山区\n科技园路1号\n518000", text(lv.getChildAt(0), R.id.tv_address_myadd_act));
		// The title bar's right icon opens the add form.
		click(list, R.id.iv_right_public_tt);
		UpAddressActivity up = next(list, UpAddressActivity.class);
		assertEquals("新增收货地址", text(up, R.id.tv_title_public_tt));
		// Saving an empty form stops at the name check first. With the other fields filled, it
		// then stops at the missing area.
		click(up, R.id.tv_save_upaddress_act);
		assertEquals("名字不能为空", toast());
		fill(up, R.id.et_name_upaddress_act, "李四");
		fill(up, R.id.et_tel_upaddress_act, "13900139000");
		fill(up, R.id.et_zip_upaddress_act, "100020");
		fill(up, R.id.et_dd_upaddress_act, "建国路8号");
		click(up, R.id.tv_save_upaddress_act);
		assertEquals("请选择省、市、区", toast());

		// Gives the screen a focused text field, as after typing, before the area field is
		// clicked.
		shadowOf(up).setCurrentFocus(up.findViewById(R.id.et_name_upaddress_act)); // the user typed there
		click(up, R.id.et_ssq_upaddress_act);
		// The area picker is a popup with three wheels: province, city and area.
		PopupWindow pop = shadowOf(up.getApplication()).getLatestPopupWindow();
		WheelView province = pop.getContentView().findViewById(R.id.wheelView1);
		WheelView city = pop.getContentView().findViewById(R.id.wheelView2);
		// Waits for the province list: the wheel starts at index 0, and index 1 holds 北京市.
		waitFor(() -> province.getCurrentItem() == 0 && wheelText(province, 1).equals("北京市"));
		// Turning the province wheel requests that province's cities and then its areas.
		province.setCurrentItem(1); // turned to 北京市: its cities and areas come
		// Waits until the city wheel shows the new province's city and the area wheel no longer
		// shows the old province's first area.
		waitFor(() -> wheelText(city, 0).equals("北京市") && !wheelText(pop.getContentView().findViewById(R.id.wheelView3), 0).equals("南山区"));
		((WheelView) pop.getContentView().findViewById(R.id.wheelView3)).setCurrentItem(1);
		// Confirming writes the three picked names, joined by 、, into the area field and closes
		// the popup.
		pop.getContentView().findViewById(R.id.btn_submit_wheel).performClick();
		assertEquals("北京市、北京市、海淀区", text(up, R.id.et_ssq_upaddress_act));
		assertFalse(pop.isShowing());

		// This second save button sends the address as the default: the new row gets is_def 1, and
		// the former default drops to 0.
		click(up, R.id.tv_save2_upaddress_act);
		waitFor(up::isFinishing);
		assertEquals("保存成功", toast());
		ShopServer.Address added = shop.st.addresses.get(shop.st.addresses.size() - 1);
		// The area is sent as the codes of the picked province, city and area, not their names.
		assertEquals("李四 110000 110100 110108 1", added.name + " " + added.province + " " + added.city + " " + added.area + " " + added.is_def);
		assertEquals("0", shop.st.addresses.get(0).is_def);
		// Calling onResume on the list makes it load again, so the new address appears as the
		// second row.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list); // back on the list
		waitFor(() -> lv.getChildCount() == 2);
		assertEquals("李四 13900139000\n北京市 北京市 海淀区\n建国路8号\n100020", text(lv.getChildAt(1), R.id.tv_address_myadd_act));
	}

	/** Add, the rules left after the area: a wrong mobile number, a zip not of 6 digits, a save the shop refuses. */
	@Test
	public void addAddressRefusesWrongPhoneAndZip() {
		UpAddressActivity up = start(UpAddressActivity.class);
		// LoadCode sets the area directly without the wheel, so the checks that come after the
		// area can be reached.
		up.LoadCode(city("440000", "广东省"), city("440300", "深圳市"), city("440304", "福田区"));
		fill(up, R.id.et_name_upaddress_act, "李四");
		// On the add form this 170 number fails the mobile check, while the edit form below
		// accepts a 170 number.
		fill(up, R.id.et_tel_upaddress_act, "17012345678");
		// Five digits fail the zip check, which wants six.
		fill(up, R.id.et_zip_upaddress_act, "51800");
		fill(up, R.id.et_dd_upaddress_act, "福华路1号");
		click(up, R.id.tv_save_upaddress_act);
		assertEquals("手机号码不正确", toast());
		fill(up, R.id.et_tel_upaddress_act, "13900139000");
		click(up, R.id.tv_save_upaddress_act);
		assertEquals("邮编格式不正确", toast());
		fill(up, R.id.et_zip_upaddress_act, "518048");
		String uid = Constant.uid;
		// The shop refuses a save for a user id it does not know; the form shows the message and
		// stays open. The real id is put back before the final save.
		Constant.uid = "99"; // an account the shop no longer knows: refused, the form stays
		assertEquals("请先登录", clickForToast(up.findViewById(R.id.tv_save_upaddress_act)));
		assertFalse(up.isFinishing());
		Constant.uid = uid;
		click(up, R.id.tv_save_upaddress_act);
		waitFor(up::isFinishing);
		// Saved with the plain save button, the address is not the default, and the shop then
		// holds two addresses.
		assertEquals("0", shop.st.addresses.get(shop.st.addresses.size() - 1).is_def);
		assertEquals(2, shop.st.addresses.size());
	}

	/**
	 * Edit from the list: nothing changed; a wrong zip or phone (a 170x number passes here);
	 * make default, which moves the default off the old address and hides the button for it.
	 */
	@Test
	public void editAddressAndMakeDefault() {
		// A second address for the user with no is_def set; it becomes the second row of the list.
		ShopServer.Address a = new ShopServer.Address();
		a.id = "2";
		a.uid = "1";
		a.name = "李四";
		a.tel = "13900139000";
		a.province = "110000";
		a.city = "110100";
		a.area = "110105";
		a.address = "建国路8号";
		a.zip = "100020";
		shop.st.addresses.add(a);
		MyAddressActivity list = fromMy(R.id.rl_shdz_my_fg, MyAddressActivity.class);
		ListView lv = shownList(list, R.id.lv_myaddress_activity);
		// The first row is the default address, whose edit screen hides the make-default button.
		tap(lv, 0);
		EditAddressActivity def = next(list, EditAddressActivity.class);
		assertEquals(View.GONE, def.findViewById(R.id.tv_save_editaddress_act).getVisibility());
		// Saving with nothing changed only toasts and closes the screen.
		click(def, R.id.tv_right_public_tt);
		assertEquals("未修改", toast());
		assertTrue(def.isFinishing());

		tap(lv, 1);
		EditAddressActivity edit = next(list, EditAddressActivity.class);
		// The stored area shows as the field's hint, made from the saved codes.
		assertEquals("北京市 北京市 朝阳区", ((TextView) edit.findViewById(R.id.et_where_editadd_act)).getHint().toString());
		fill(edit, R.id.et_zip_editadd_act, "123");
		click(edit, R.id.tv_right_public_tt);
		assertEquals("邮编号格式不对", toast());
		// An empty zip passes the zip check, so the phone check is reached next.
		fill(edit, R.id.et_zip_editadd_act, "");
		fill(edit, R.id.et_tel_editadd_act, "12345678901");
		click(edit, R.id.tv_right_public_tt);
		assertEquals("手机号格式不对", toast());
		fill(edit, R.id.et_tel_editadd_act, "17001234567");
		// The make-default button saves the edit and moves the default: the edited row gets is_def
		// 1 and the old default gets 0.
		click(edit, R.id.tv_save_editaddress_act);
		waitFor(edit::isFinishing);
		assertEquals("17001234567 1", a.tel + " " + a.is_def);
		assertEquals("0", shop.st.addresses.get(0).is_def);
	}

	/** The area wheel: confirm before the cities come, after the areas' request failed, after the first load failed. */
	@Test
	public void areaWheelConfirmsOnlyWhatItShows() {
		UpAddressActivity up = start(UpAddressActivity.class);
		shadowOf(up).setCurrentFocus(up.findViewById(R.id.et_name_upaddress_act));
		click(up, R.id.et_ssq_upaddress_act);
		PopupWindow pop = shadowOf(up.getApplication()).getLatestPopupWindow();
		WheelView province = pop.getContentView().findViewById(R.id.wheelView1);
		WheelView city = pop.getContentView().findViewById(R.id.wheelView2);
		WheelView area = pop.getContentView().findViewById(R.id.wheelView3);
		View ok = pop.getContentView().findViewById(R.id.btn_submit_wheel);
		// Waits until the province wheel is filled and the city wheel holds the first province's
		// cities.
		waitFor(() -> wheelText(province, 1).equals("北京市") && wheelText(city, 1).equals("广州市"));
		// Following the existing comment, holding the shop's monitor keeps the new province's
		// cities from arriving, so the wheel is seen after the old cities are cleared and before
		// new ones come.
		synchronized (shop) { // 北京市's cities have not come yet
			province.setCurrentItem(1);
			assertEquals("", wheelText(city, 0)); // 广东省's cities are gone
			// Confirming while a wheel is empty is refused with a toast, and the popup stays open.
			ok.performClick();
			assertEquals("请选择省、市、区", toast());
			assertTrue(pop.isShowing());
		}
		waitFor(() -> wheelText(city, 0).equals("北京市"));
		// Going back to the first province reloads its cities, which the city-wheel step below
		// needs.
		province.setCurrentItem(0);
		waitFor(() -> wheelText(city, 1).equals("广州市"));

		// With the shop stopped, the next area request fails.
		shop.stop(); // 广州市's areas fail to come
		city.setCurrentItem(1);
		waitFor(() -> "获取失败，请检查网络".equals(toast()));
		// A failed request still leaves the area wheel empty, so the old areas cannot be
		// confirmed.
		assertEquals("", wheelText(area, 0)); // 深圳市's areas are gone
		ok.performClick();
		assertEquals("请选择省、市、区", toast());
		assertTrue(pop.isShowing());

		// Clears the toasts so the next wait sees the new failure message, not the one already
		// shown.
		ShadowToast.reset();
		// Reopening the wheel with the shop still stopped loads nothing. Confirming is refused,
		// and the area field stays empty.
		click(up, R.id.et_ssq_upaddress_act); // the wheel opened again: its lists fail to come
		PopupWindow again = shadowOf(up.getApplication()).getLatestPopupWindow();
		waitFor(() -> "获取失败，请检查网络".equals(toast()));
		again.getContentView().findViewById(R.id.btn_submit_wheel).performClick();
		assertEquals("请选择省、市、区", toast());
		assertEquals("", text(up, R.id.et_ssq_upaddress_act));
	}

	// ---- feedback, help, about, credit -----------------------------------------------------

	/** Feedback: the type picker, the contact check (neither phone nor e-mail), then the sending. */
	@Test
	public void feedback() {
		FeedBackActivity fb = fromMy(R.id.rl_yjfk_my_fg, FeedBackActivity.class);
		// Waits for the default feedback type, which appears once the types have loaded.
		waitFor(() -> text(fb, R.id.tv_lx_fb_act).equals("商品质量"));
		click(fb, R.id.tv_right_public_tt);
		assertEquals("请填写反馈内容！", toast());
		fill(fb, R.id.et_nr_fb_act, "希望多些尺码");
		click(fb, R.id.tv_right_public_tt);
		assertEquals("请填写联系方式！", toast());
		// Each input here fails the contact check: letters only, an 11-digit number that is no
		// mobile number, and an address with no suffix after the domain. The input is the
		// assertion message, so a failure names it.
		for (String wrong : new String[] { "abc", "12345678901", "demo@example" }) {
			fill(fb, R.id.et_lxfs_fb_act, wrong);
			click(fb, R.id.tv_right_public_tt);
			assertEquals(wrong, "请填写正确的联系方式！", toast());
		}
		// The type field opens a popup list of three types; tapping one copies its name into the
		// field.
		click(fb, R.id.tv_lx_fb_act);
		ListView types = shadowOf(fb.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_item_lv_fb);
		assertEquals(3, types.getAdapter().getCount());
		tap(types, 1);
		assertEquals("功能建议", text(fb, R.id.tv_lx_fb_act));
		fill(fb, R.id.et_lxfs_fb_act, "demo@example.com");
		click(fb, R.id.tv_right_public_tt);
		waitFor(fb::isFinishing);
		assertEquals("感谢您的反馈", toast());
		Map<String, String> sent = shop.st.feedback.get(0);
		// The second type, at index 1, is sent as type 3, sent together with the user id, content
		// and contact.
		assertEquals("1 3 希望多些尺码 demo@example.com", sent.get("user_id") + " " + sent.get("type") + " " + sent.get("content") + " " + sent.get("contact"));
	}

	/** The help topics, a topic's entries, an entry's text, and back to the list. */
	@Test
	public void help() {
		HelpActivity help = fromMy(R.id.rl_help_my_fg, HelpActivity.class);
		ListView topics = shownList(help, R.id.lv_help_activity);
		assertEquals("售后服务", ((TextView) topics.getChildAt(1)).getText().toString());
		// Tapping a topic opens its entries under the topic's title.
		tap(topics, 0);
		HelpDetalActivity d = next(help, HelpDetalActivity.class);
		assertEquals("购物指南", text(d, R.id.tv_title_public_tt));
		ListView entries = shownList(d, R.id.lv_hd_act);
		assertEquals("如何支付", ((TextView) entries.getChildAt(1)).getText().toString());
		// Tapping an entry shows its text in the same screen, hides the entries and titles the
		// screen with the entry.
		tap(entries, 1);
		assertEquals("如何支付", text(d, R.id.tv_title_public_tt));
		assertEquals("支持在线支付和货到付款。", text(d, R.id.tv_detail_hd_act).trim());
		assertEquals(View.INVISIBLE, entries.getVisibility());
		// The first back returns to the entries and the topic title; only the second back finishes
		// the screen.
		click(d, R.id.iv_back_public_tt);
		assertEquals(View.VISIBLE, entries.getVisibility());
		assertEquals("购物指南", text(d, R.id.tv_title_public_tt));
		click(d, R.id.iv_back_public_tt);
		assertTrue(d.isFinishing());
	}

	/** A help topic the server fails on shows its message. */
	@Test
	public void helpTopicErrorReplyShowsMessage() {
		// With the help data cleared, the shop answers the topic request with an error, and the
		// screen toasts a message starting with the server error text.
		shop.st.help = null; // the stand-in fails and answers its error code
		// Started directly with topic id 1, without the topic list.
		start(HelpDetalActivity.class, new Intent(MyApplication.getInstance(), HelpDetalActivity.class).putExtra("id", "1"));
		waitFor(() -> toast() != null);
		assertTrue(toast(), toast().startsWith("服务器错误"));
	}

	/** The about text, and the server's message when it has none. */
	@Test
	public void about() {
		AboutActivity about = fromMy(R.id.rl_about_my_fg, AboutActivity.class);
		// The about text is loaded after the screen opens, while the title is set locally.
		waitFor(() -> text(about, R.id.tv_about_about_act).equals("示例商城 1.0\n一个示例购物应用。"));
		assertEquals("关于88购物", text(about, R.id.tv_title_public_tt));
		// Removing the tip under key 88, the one the about screen shows, makes a new about screen
		// toast the no-content message.
		shop.st.tips.remove("88");
		start(AboutActivity.class);
		waitFor(() -> "暂无内容".equals(toast()));
	}

	/** The profile's points row opens the credit screen with the user's points. */
	@Test
	public void creditFromProfile() {
		// The top row of the My page opens the profile, which loads the user's points.
		PersonInFoActivity info = fromMy(R.id.rl_top_my_fg, PersonInFoActivity.class);
		waitFor(() -> text(info, R.id.tv_jf_personinfo_act).equals("520"));
		click(info, R.id.rl_jf_personinfo_act);
		// The points shown on the profile are passed on to the credit screen.
		MyCreditActivity credit = next(info, MyCreditActivity.class);
		assertEquals("我的积分", text(credit, R.id.tv_title_public_tt));
		assertEquals("520", text(credit, R.id.tv_credit_mycredit_act));
		click(credit, R.id.iv_back_public_tt);
		assertTrue(credit.isFinishing());
	}

	// ---- helpers ---------------------------------------------------------------------------

	/** Opens a row of the logged-in My page and returns the screen it starts. */
	private <T extends Activity> T fromMy(int row, Class<T> c) {
		// MainActivity opens on another tab. The My button shows MyFragment, whose root view is
		// then found among the attached fragments.
		MainActivity main = start(MainActivity.class);
		click(main, R.id.btn_my_main);
		View my = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MyFragment) {
				my = f.getView();
			}
		}
		// Clicking the row starts the target screen, which next() returns from the main activity's
		// started intent.
		my.findViewById(row).performClick();
		return next(main, c);
	}

	private ShopServer.Order order(String no) {
		// The first order with this number; get() throws when there is none, so a wrong number
		// fails the test at once.
		return shop.st.orders.stream().filter(o -> o.order_no.equals(no)).findFirst().get();
	}

	/** The refunds of an order as "product:nums" in the order they were made. */
	private String refunds(String no) {
		StringBuilder b = new StringBuilder();
		for (ShopServer.Refund f : shop.st.refunds) {
			if (f.order_no.equals(no)) {
				// A space goes before every entry but the first. Two refunds of one order,
				// products 103 and 105 with nums 1, give "103:1 105:1", and an order with none
				// gives "".
				b.append(b.length() > 0 ? " " : "").append(f.product_id).append(':').append(f.nums);
			}
		}
		return b.toString();
	}

	private ShopServer.Coll coll(String id) {
		// Returns null once the collection is gone, which is what the delete tests assert.
		return shop.st.colls.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
	}

	private int cartNum(String item) {
		// Reads under the shop's monitor, the lock the tests also hold, and sums num over the
		// user's rows for the item, so two rows of 1 count as 2.
		synchronized (shop) {
			return shop.st.cart.stream().filter(c -> c.uid.equals("1") && c.item_id.equals(item)).mapToInt(c -> c.num).sum();
		}
	}

	private static com.dratanix.models.City city(String id, String title) {
		// The id and title go unquoted into a JSON text that Gson maps onto City, the type
		// LoadCode takes.
		return new com.google.gson.Gson().fromJson("{id:" + id + ",title:" + title + "}", com.dratanix.models.City.class);
	}

	private static String wheelText(WheelView w, int i) {
		try {
			// Reads the wheel's private adapter field by reflection to reach items other than the
			// current one.
			java.lang.reflect.Field f = WheelView.class.getDeclaredField("adapter");
			f.setAccessible(true);
			com.dratanix.adapter.WheelViewAdapter a = (com.dratanix.adapter.WheelViewAdapter) f.get(w);
			// A missing adapter, or an index at or past the count, gives "": with 3 items, index 3
			// returns "", which the tests use to see an emptied wheel.
			if (a == null || i >= a.getItemsCount()) {
				return "";
			}
			// Has the adapter build item i's view on a throwaway parent and joins that view's
			// texts.
			return allText(a.getItem(i, null, new android.widget.LinearLayout(w.getContext())));
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field shows as a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	private static String dialogMessage() {
		// The latest alert dialog shown; its message is read through its shadow.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(d).getMessage().toString();
	}

	private static boolean checked(Activity a, int id) {
		// The id must name a CompoundButton, such as the refund screen's check boxes, or the cast
		// throws.
		return ((android.widget.CompoundButton) a.findViewById(id)).isChecked();
	}



	/** The texts of all TextViews under v, joined by "|". */
	private static String allText(View v) {
		// A TextView, buttons included since they extend it, gives its own text, and its children
		// are not searched.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		// Views that are neither TextView nor ViewGroup yield "". Empty texts add no separator:
		// children "a", "", "b" give "a|b".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = allText(((ViewGroup) v).getChildAt(i));
			if (!t.isEmpty()) {
				b.append(b.length() > 0 ? "|" : "").append(t);
			}
		}
		return b.toString();
	}


	private static void tap(ListView lv, int i) {
		// performItemClick needs the row's child view, whose index is the position minus the first
		// visible position: position 5 with row 3 shown first is child 2. The same i is passed as
		// position and id.
		lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, i);
		// Running the main looper's pending tasks lets the click take effect before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown list with this id, once it has rows. */
	private static ListView shownList(Activity a, int id) {
		// A one-element array lets the lambda keep the list it found, since a captured local must
		// be effectively final.
		ListView[] found = new ListView[1];
		// waitFor repeats the whole search from the window's root until a list turns up.
		waitFor(() -> (found[0] = shownList(a.getWindow().getDecorView(), id)) != null);
		return found[0];
	}

	private static ListView shownList(View v, int id) {
		// Matches only a list with this id that is shown and already has rows, so a hidden tab's
		// list or an empty one is passed over. The first match in depth-first order wins.
		if (v.getId() == id && v.isShown() && ((ListView) v).getChildCount() > 0) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = shownList(((ViewGroup) v).getChildAt(i), id);
			if (l != null) {
				return l;
			}
		}
		// Null here tells the waiting caller to search again.
		return null;
	}
}
