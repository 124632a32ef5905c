/*
 * Drives the shop app's order, payment, login, registration and password-reset screens under
 * Robolectric against the stub shop server, checking both what the screens show and what the
 * server state in shop.st holds afterwards. Tests seed server state, open screens, type and tap,
 * and await asynchronous replies with waitFor rather than assuming them. Where a screen starts
 * another for a result, the helpers replay the system's hand-off. child builds the requested
 * screen from the queued request without removing it. giveBack later takes that same request and
 * delivers the finished child's result to the paused caller before resuming it.
 */
package com.dratanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.dratanix.activities.BillDetailActivity;
import com.dratanix.activities.FillOrderActivity;
import com.dratanix.activities.FindPwdActivity;
import com.dratanix.activities.GoodsBillActivity;
import com.dratanix.activities.InvoiceActivity;
import com.dratanix.activities.KdTypeActivity;
import com.dratanix.activities.LoginActivity;
import com.dratanix.activities.MainActivity;
import com.dratanix.activities.MyAddressActivity;
import com.dratanix.activities.MyBillActivity;
import com.dratanix.activities.PayActivity;
import com.dratanix.activities.PayTypeActivity;
import com.dratanix.activities.ProtocolActivity;
import com.dratanix.activities.RegisterActivity;
import com.dratanix.activities.RegisterActivity1;
import com.dratanix.utils.Constant;
import com.dratanix.view.Code;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import shopstub.ShopServer;

/** Fill in the order, pay, log in, register by phone, find the password. */
public class OrderAccountJobsTest extends AppTestBase {

	// ---- helpers -------------------------------------------------------------------------



	/** Starts the screen `from` started last, as the system would, keeping its controller. */
	private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> c) {
		// getNextStartedActivity removes the intent from the queue, so a second call would return
		// the start after this one.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), it.getComponent().getClassName());
		// setup runs the screen through create, start, resume and makes it visible. The controller
		// is returned so giveBack can pause and resume this screen later.
		return Robolectric.buildActivity(c, it).setup();
	}

	/** Starts the screen `from` asked a result of, as the system would. */
	private static <T extends Activity> T child(Activity from, Class<T> c) {
		// Peeking leaves the request queued. giveBack takes it off later, and taking it here
		// instead would leave giveBack with the next request or none.
		IntentForResult r = shadowOf(from).peekNextStartedActivityForResult();
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		// Only the activity is kept, because the child is never paused or resumed again. It only
		// has to finish with a result.
		return Robolectric.buildActivity(c, r.intent).setup().get();
	}

	/** Hands the finished child's result back to `from`, then resumes it. */
	private static void giveBack(ActivityController<? extends Activity> from, Activity child) {
		// The result code and intent are read only once the child has finished, so they are its
		// final ones.
		assertTrue(child.isFinishing());
		IntentForResult r = shadowOf(from.get()).getNextStartedActivityForResult();
		// The caller is paused before the result arrives and resumed after it, as the system
		// orders it. Screens that refetch on resume, like the order screen, rely on seeing the
		// result first.
		from.pause();
		shadowOf(from.get()).receiveResult(r.intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		from.resume();
	}

	private static void tapCell(AdapterView<?> g, int i) {
		// The row view comes from getChildAt(i), so it is null for rows not laid out. Idling the
		// main looper then runs whatever the click handler posted before the next assertion.
		g.performItemClick(g.getChildAt(i), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Submits the login form with the current picture code of the shared Code instance. It does
	 * not wait for the reply, so callers wait for the screen to finish or for a toast.
	 */
	private LoginActivity login(String name, String pwd) {
		LoginActivity l = start(LoginActivity.class);
		fill(l, R.id.et_account_login_act, name);
		fill(l, R.id.et_pwd_login_act, pwd);
		// The code is read when the field is filled, because a failed check replaces it, as
		// logInErrorsAreSaid shows.
		fill(l, R.id.et_txyzm_login_act, Code.getInstance().getCode().toUpperCase());
		click(l, R.id.tv_login_login_act);
		return l;
	}

	// ---- fill in the order ---------------------------------------------------------------

	/**
	 * Demo's server cart (蓝牙耳机 x1 checked, 直筒牛仔裤 x2 of another shop checked if all); the
	 * cart's 去结算 builds the order screen.
	 */
	private ActivityController<FillOrderActivity> checkout(boolean all) {
		loginAs("1", "demo", "demo123");
		// Cart row 1 is the second seeded row, and its sel flag decides whether it is ordered. The
		// button label counts checked rows: 2 when all are checked, 1 otherwise.
		shop.st.cart.get(1).sel = all;
		MainActivity main = start(MainActivity.class);
		click(main, R.id.btn_gouwuche_main);
		// The cart arrives from the server asynchronously. Tapping before the label is right would
		// check out an empty or stale cart.
		waitFor(() -> text(main, R.id.btn_jiesuan_cart).equals(all ? "去结算(2)" : "去结算(1)"));
		click(main, R.id.btn_jiesuan_cart);
		ActivityController<FillOrderActivity> c = started(main, FillOrderActivity.class);
		// The address line is filled only after the order screen's own request is answered.
		// Returning earlier would let tests read a blank line.
		waitFor(() -> text(c.get(), R.id.tv_shdz_fo_act).length() > 0);
		return c;
	}

	@Test
	public void fillInTheOrderAndSubmit() {
		ActivityController<FillOrderActivity> c = checkout(true);
		FillOrderActivity fo = c.get();
		assertTrue(text(fo, R.id.tv_shdz_fo_act).startsWith("张三 13800138000\n"));
		assertEquals("总共2件商品", text(fo, R.id.tv_qy_fo_act));
		// Two checked rows from two shops make 657.0. With only the first row checked the same
		// screen shows 269.0 (see pickedAddressAndOnlyCheckedItemsAreOrdered).
		assertEquals("实付款：￥657.0", text(fo, R.id.tv_allprice_fo_act));

		click(fo, R.id.rl_kdxz_fo_act);
		// The tap queued a request for the delivery picker. Cell 1, the second choice, is the one
		// later shown on the order screen and in the order detail.
		KdTypeActivity kd = child(fo, KdTypeActivity.class);
		tapCell((AdapterView<?>) kd.findViewById(R.id.gv_kdtype_activity), 1);
		click(kd, R.id.btn_submit_kdt_act);
		// The delivery request is taken off here, before the pay-type request is queued. Otherwise
		// the next giveBack would pair the wrong request with the child.
		giveBack(c, kd);
		click(fo, R.id.rl_zffs_fo_act);
		PayTypeActivity pt = child(fo, PayTypeActivity.class);
		tapCell((AdapterView<?>) pt.findViewById(R.id.gv_paytype_activity), 1);
		click(pt, R.id.btn_submit_pt_act);
		TextView total = fo.findViewById(R.id.tv_allprice_fo_act);
		// Without clearing it, the wait below would pass at once on the old text instead of
		// waiting for the answer to the refetch.
		total.setText(""); // set again when the refetch on return has been answered
		giveBack(c, pt);
		waitFor(() -> total.length() > 0);
		assertEquals("圆通快递", text(fo, R.id.tv_kdxz1_fo_act));
		assertEquals("货到付款", text(fo, R.id.tv_zffs1_fo_act));

		click(fo, R.id.ll_order_fo_act);
		GoodsBillActivity bill = next(fo, GoodsBillActivity.class);
		assertEquals("共2件", text(bill, R.id.tv_right_public_tt));

		fill(fo, R.id.et_ly_fo_act, "请尽快发货");
		// New orders are appended, so the first one made by this submit sits at index before. Two
		// shops in the checked rows give two orders.
		int before = shop.st.orders.size();
		click(fo, R.id.tv_submit_fo_act);
		waitFor(fo::isFinishing);
		PayActivity pay = next(fo, PayActivity.class);
		assertEquals("￥657.0", text(pay, R.id.tv_money_pay_act));
		assertEquals(before + 2, shop.st.orders.size());
		ShopServer.Order o = shop.st.orders.get(before);
		assertEquals(2, o.type);
		assertEquals("请尽快发货", o.msg);
		// Every cart row of user 1 is gone after the submit, including both ordered rows.
		assertTrue(shop.st.cart.stream().noneMatch(x -> x.uid.equals("1")));
		// The order carries the chosen delivery and pay type.
		BillDetailActivity.ToMe(pay, o.order_no, o.user_order_no, o.type);
		BillDetailActivity bd = next(pay, BillDetailActivity.class);
		waitFor(() -> text(bd, R.id.tv_psgs_bd_act).equals("配送公司：圆通快递"));
		assertEquals("货到付款", text(bd, R.id.tv_fkfs_bd_act));
	}

	@Test
	public void invoiceHeadingIsAddedPickedAndOrdered() {
		ActivityController<FillOrderActivity> c = checkout(true);
		FillOrderActivity fo = c.get();
		assertEquals("不开发票", text(fo, R.id.tv_fpxx1_fo_act));
		click(fo, R.id.rl_fpxx_fo_act);
		InvoiceActivity inv = child(fo, InvoiceActivity.class);
		click(inv, R.id.btn_submit_invoice_act);
		// Submitting before anything is chosen is refused locally with a toast, and the screen
		// stays open.
		assertEquals("请勾选发票内容", toast());
		// The tapped field has the focus, which the popup's closeInput reads.
		shadowOf(inv).setCurrentFocus(inv.findViewById(R.id.et_head_invoice_act));
		click(inv, R.id.et_head_invoice_act);
		ListView pop = popupList(inv);
		assertEquals(2, pop.getCount()); // 新增抬头发票, 个人
		// Row 0 is the entry for adding a heading. Once it is picked, submit asks for the heading
		// to be saved first.
		tapCell(pop, 0);
		click(inv, R.id.btn_submit_invoice_act);
		assertEquals("请先保存发票", toast());
		click(inv, R.id.tv_bc_invoice_act);
		assertEquals("请填写发票头信息", toast());
		fill(inv, R.id.et_head_invoice_act, "示例公司");
		click(inv, R.id.tv_bc_invoice_act);
		// Saving is answered asynchronously. After the toast, the heading is stored on server user
		// 0.
		waitFor(() -> "添加成功".equals(toast()));
		assertTrue(shop.st.users.get(0).invoices.contains("示例公司"));
		// The popup list is looked up again after the save. The new heading is row 2, after the
		// two rows counted above.
		pop = popupList(inv);
		tapCell(pop, 2);
		// Taps tv_ptfp_invoice_act so the submit below no longer meets the content-choice toast
		// seen first.
		click(inv, R.id.tv_ptfp_invoice_act);
		click(inv, R.id.btn_submit_invoice_act);
		giveBack(c, inv);
		assertEquals("示例公司", text(fo, R.id.tv_fpxx1_fo_act));

		int before = shop.st.orders.size();
		click(fo, R.id.tv_submit_fo_act);
		waitFor(fo::isFinishing);
		// The picked heading travels with the submitted order to the server.
		assertEquals("示例公司", shop.st.orders.get(before).invoice_title);
	}

	/**
	 * Idles first so the popup opened by the click exists. It then takes the application's most
	 * recent popup window, so it works only while the invoice popup is the newest one.
	 */
	private static ListView popupList(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) shadowOf(a.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_listview_invoice);
	}

	@Test
	public void pickedAddressAndOnlyCheckedItemsAreOrdered() {
		// An extra address for user 1 is seeded before checkout, so the address picker lists two
		// rows and this one is row 1.
		ShopServer.Address ad = new ShopServer.Address();
		ad.id = "77";
		ad.uid = "1";
		ad.name = "李四";
		ad.tel = "13700137000";
		ad.province = "440000";
		ad.city = "440300";
		ad.area = "440305";
		ad.address = "海岸城2号";
		shop.st.addresses.add(ad);
		// With false, only cart row 0 is checked, so one order with one shop's fee is expected.
		ActivityController<FillOrderActivity> c = checkout(false);
		FillOrderActivity fo = c.get();
		assertEquals("实付款：￥269.0", text(fo, R.id.tv_allprice_fo_act)); // one shop's fee
		click(fo, R.id.tv_shdz_fo_act);
		MyAddressActivity my = child(fo, MyAddressActivity.class);
		ListView lv = (ListView) my.findViewById(R.id.lv_myaddress_activity);
		waitFor(() -> lv.getCount() == 2);
		// Tapping the row selects that address. giveBack then hands it back to the order screen.
		tapCell(lv, 1);
		giveBack(c, my);
		// Waits because the address line is refreshed after the result arrives, not at once.
		waitFor(() -> text(fo, R.id.tv_shdz_fo_act).startsWith("李四 13700137000\n"));
		int before = shop.st.orders.size();
		click(fo, R.id.tv_submit_fo_act);
		waitFor(fo::isFinishing);
		assertEquals(before + 1, shop.st.orders.size());
		assertTrue(shop.st.orders.get(before).address.endsWith("海岸城2号"));
		// The ordered row 0 is removed, so the unchecked former row 1 (item 107) moves to index 0.
		assertEquals("107", shop.st.cart.get(0).item_id); // the unchecked item stays
	}

	@Test
	public void withoutAddressTheOrderIsNotSent() {
		// With no saved address, the order screen shows a prompt instead of an address. Submit is
		// then refused with a toast, and no order reaches the server.
		shop.st.addresses.clear();
		FillOrderActivity fo = checkout(true).get();
		assertEquals("请新建收货地址，以确保商品顺利到达", text(fo, R.id.tv_shdz_fo_act));
		int before = shop.st.orders.size();
		click(fo, R.id.tv_submit_fo_act);
		assertEquals("请选择收货地址", toast());
		assertFalse(fo.isFinishing());
		assertEquals(before, shop.st.orders.size());
	}

	/** The amount to pay is the cart's price plus the fee, to the cent. */
	@Test
	public void amountToPayIsPricePlusFeeToTheCent() {
		// Item 113 is assumed to be the single checked unit. The total of 19.99 then implies a fee
		// of 10, added without rounding noise in either screen.
		shop.st.goods.stream().flatMap(g -> g.items.stream()).filter(i -> i.id.equals("113")).findFirst().get().sell_price = 9.99;
		FillOrderActivity fo = checkout(false).get();
		assertEquals("实付款：￥19.99", text(fo, R.id.tv_allprice_fo_act));
		click(fo, R.id.tv_submit_fo_act);
		waitFor(fo::isFinishing);
		assertEquals("￥19.99", text(next(fo, PayActivity.class), R.id.tv_money_pay_act));
	}

	// ---- pay -----------------------------------------------------------------------------

	@Test
	public void payLeavesTheOrderUnpaidAndTheListPaysAgain() {
		loginAs("1", "demo", "demo123");
		MyBillActivity mb = orders();
		// The row is built through the adapter, not taken from the shown list, and its 马上付款 view
		// is clicked directly. This works even if that row is off-screen.
		unpaidRow(billList(mb)).findViewById(R.id.tv_three_item_lbf).performClick();
		// The pay screen is started only after a server reply, so the test waits for a queued
		// start.
		waitFor(() -> shadowOf(mb).peekNextStartedActivity() != null);
		PayActivity pay = next(mb, PayActivity.class);
		assertEquals("收货人：张三", text(pay, R.id.tv_name_pay_act));
		assertEquals("13800138000", text(pay, R.id.tv_tel_pay_act));
		assertEquals("收货地址：广东省 深圳市 南山区 科技园路1号", text(pay, R.id.tv_address_pay_act));
		// Here the amount has two decimals, while the order screen passed 657.0 to the pay screen.
		// The two screens format the amount on separate paths.
		assertEquals("￥109.00", text(pay, R.id.tv_money_pay_act));
		click(pay, R.id.tv_submit_pay_act);
		assertEquals("订单未支付", text(pay, R.id.tv_hidden_pay_act));
		// Submitting payment leaves the hidden unpaid note, and the order keeps type 2, the same
		// type new orders are created with.
		assertEquals(2, shop.st.orders.stream().filter(o -> o.user_order_no.equals("P202405010001")).findFirst().get().type);

		ListView goods = unpaidRow(billList(mb)).findViewById(R.id.lv_goods_item_lbf);
		// A null view is passed, so the goods list's click handler relies on the position alone to
		// open the order detail.
		goods.performItemClick(null, 0, 0);
		BillDetailActivity bd = next(mb, BillDetailActivity.class);
		// The detail screen loads the order first. For an unpaid order its third button reads
		// 马上付款.
		waitFor(() -> text(bd, R.id.tv_three_bd_act).equals("马上付款"));
		click(bd, R.id.tv_three_bd_act);
		waitFor(() -> shadowOf(bd).peekNextStartedActivity() != null);
		assertEquals("￥109.00", text(next(bd, PayActivity.class), R.id.tv_money_pay_act));
	}

	// ---- log in --------------------------------------------------------------------------

	@Test
	public void logInFromTheMyTab() {
		// The controller is kept because the main screen has to be paused and resumed after login
		// to see the new state.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		click(main.get(), R.id.btn_my_main);
		LoginActivity l = next(main.get(), LoginActivity.class);
		fill(l, R.id.et_account_login_act, "demo");
		fill(l, R.id.et_pwd_login_act, "demo123");
		fill(l, R.id.et_txyzm_login_act, Code.getInstance().getCode().toUpperCase());
		click(l, R.id.tv_login_login_act);
		waitFor(l::isFinishing);
		assertEquals("1", Constant.uid);
		// The preferences file "bbgw" in mode 0 (private) holds the user id and name after login.
		android.content.SharedPreferences sp = l.getSharedPreferences("bbgw", 0);
		assertEquals("1", sp.getString("uid", ""));
		assertEquals("demo", sp.getString("umane", ""));
		assertFalse(sp.getAll().containsValue("demo123")); // the password is not kept
		// On resume the main screen notices the login and moves its pager to page 3 with the My
		// button checked.
		main.pause().resume();
		assertEquals(3, ((ViewPager) main.get().findViewById(R.id.vp_jiemian_main)).getCurrentItem());
		assertTrue(((android.widget.CompoundButton) main.get().findViewById(R.id.btn_my_main)).isChecked());
	}

	@Test
	public void logInErrorsAreSaid() {
		LoginActivity l = start(LoginActivity.class);
		// Empty fields are checked in order: name first, then password, each with its own toast.
		click(l, R.id.tv_login_login_act);
		assertEquals("请输入用户名", toast());
		fill(l, R.id.et_account_login_act, "demo");
		click(l, R.id.tv_login_login_act);
		assertEquals("请输入密码", toast());
		fill(l, R.id.et_pwd_login_act, "demo123");
		String old = Code.getInstance().getCode();
		fill(l, R.id.et_txyzm_login_act, "0000");
		click(l, R.id.tv_login_login_act);
		assertEquals("验证码输入错误", toast());
		// A wrong picture code clears the field and replaces the shared code, so the old one
		// cannot be reused.
		assertEquals("", text(l, R.id.et_txyzm_login_act));
		assertFalse(old.equals(Code.getInstance().getCode()));

		// The login screen is finished right after submitting. The server's answer still produces
		// its toast, and Constant.uid stays empty after both failures.
		login("demo", "wrong1").finish();
		waitFor(() -> "密码错误".equals(toast()));
		login("nobody", "demo123").finish();
		waitFor(() -> "用户名错误".equals(toast()));
		assertEquals("", Constant.uid);
	}

	// ---- register ------------------------------------------------------------------------

	@Test
	public void registerByPhoneThenLogIn() {
		LoginActivity l = start(LoginActivity.class);
		click(l, R.id.tv_right_public_tt);
		ActivityController<RegisterActivity1> c = started(l, RegisterActivity1.class);
		RegisterActivity1 r = c.get();
		fill(r, R.id.et_register1, "13700137000");
		click(r, R.id.tv_register1);
		// The agreement screen is opened for a result. Its answer sets the check box on return.
		ProtocolActivity p = child(r, ProtocolActivity.class);
		waitFor(() -> text(p, R.id.tv_protocol_act).length() > 0);
		click(p, R.id.tv_agree_protocol_act);
		giveBack(c, p);
		assertTrue(((CheckBox) r.findViewById(R.id.cb_register1)).isChecked());
		click(r, R.id.tv_next_register1);
		// The same field et_register1 holds the phone, then the SMS code, then the password across
		// the three steps. The step-2 prompt names the phone.
		waitFor(() -> text(r, R.id.tv_one_register1).equals("请输入13700137000收到的短信验证码"));
		// The code is read from what the stub server sent to that phone.
		fill(r, R.id.et_register1, shop.lastSmsCode("13700137000"));
		click(r, R.id.tv_next_register1);
		waitFor(() -> text(r, R.id.tv_next_register1).equals("完成"));
		fill(r, R.id.et_register1, "secret7");
		click(r, R.id.tv_next_register1);
		waitFor(r::isFinishing);

		login("13700137000", "secret7");
		waitFor(() -> !Constant.uid.isEmpty());
		// The account made by phone logs in with the phone as its name, and the logged-in user
		// carries that phone.
		assertEquals("13700137000", shop.st.users.stream().filter(u -> u.id.equals(Constant.uid)).findFirst().get().phone);
	}

	@Test
	public void registerChecksPhoneAgreementCodeAndPassword() {
		LoginActivity l = start(LoginActivity.class);
		click(l, R.id.tv_sjzc_string); // 手机快速注册
		ActivityController<RegisterActivity1> c = started(l, RegisterActivity1.class);
		RegisterActivity1 r = c.get();
		// A five-digit number fails the local phone check before anything is sent.
		fill(r, R.id.et_register1, "12345");
		click(r, R.id.tv_next_register1);
		assertEquals("手机号不正确", toast());
		fill(r, R.id.et_register1, "13800138000");
		click(r, R.id.tv_register1);
		ProtocolActivity p = child(r, ProtocolActivity.class);
		// Disagreeing returns a result that unchecks the box, so the next step is refused with a
		// toast.
		click(p, R.id.tv_disagree_protocol_act);
		giveBack(c, p);
		click(r, R.id.tv_next_register1);
		assertEquals("请同意示例商城用户注册协议", toast());
		((CheckBox) r.findViewById(R.id.cb_register1)).setChecked(true);
		click(r, R.id.tv_register1);
		p = child(r, ProtocolActivity.class);
		p.onBackPressed(); // the system back key: no choice, the box stays as it was
		giveBack(c, p);
		assertTrue(((CheckBox) r.findViewById(R.id.cb_register1)).isChecked());
		click(r, R.id.tv_register1);
		p = child(r, ProtocolActivity.class);
		click(p, R.id.iv_back_public_tt); // the back arrow does not agree
		giveBack(c, p);
		assertFalse(((CheckBox) r.findViewById(R.id.cb_register1)).isChecked());
		((CheckBox) r.findViewById(R.id.cb_register1)).setChecked(true);
		click(r, R.id.tv_next_register1);
		// The duplicate phone is caught by the server, so the toast comes only after its reply.
		waitFor(() -> "该手机号已注册".equals(toast()));

		fill(r, R.id.et_register1, "13700137000");
		click(r, R.id.tv_next_register1);
		// tv_send_register1 is shown only on the SMS-code step, so this marks step 2.
		waitFor(() -> r.findViewById(R.id.tv_send_register1).isShown());
		click(r, R.id.iv_back_public_tt); // back to step 1 shows the agreement again
		assertTrue(r.findViewById(R.id.cb_register1).isShown());
		assertTrue(r.findViewById(R.id.tv_register1).isShown());
		fill(r, R.id.et_register1, "13700137000");
		click(r, R.id.tv_next_register1);
		waitFor(() -> r.findViewById(R.id.tv_send_register1).isShown());
		click(r, R.id.tv_next_register1);
		assertEquals("请填写验证码", toast());
		String code = shop.lastSmsCode("13700137000");
		// Picks a code guaranteed to differ from the one sent.
		fill(r, R.id.et_register1, code.equals("0000") ? "1111" : "0000");
		click(r, R.id.tv_next_register1);
		waitFor(() -> "验证码错误".equals(toast()));
		// A wrong code clears the field for another try.
		assertEquals("", text(r, R.id.et_register1));
		fill(r, R.id.et_register1, code);
		click(r, R.id.tv_next_register1);
		waitFor(() -> text(r, R.id.tv_next_register1).equals("完成"));
		fill(r, R.id.et_register1, "12345");
		click(r, R.id.tv_next_register1);
		// Five characters fail the 6 to 20 length rule. The screen stays open and no user with
		// that phone is created.
		assertEquals("密码长度在6-20之间", toast());
		assertFalse(r.isFinishing());
		assertTrue(shop.st.users.stream().noneMatch(u -> "13700137000".equals(u.phone)));
	}

	/** The one-form register screen compares the two passwords as they stand when 完成 is tapped. */
	@Test
	public void registerFormComparesBothPasswordsOnSubmit() {
		RegisterActivity r = start(RegisterActivity.class);
		fill(r, R.id.et_name_reg_act, "bob");
		fill(r, R.id.et_pwd1_reg_act, "secret7");
		fill(r, R.id.et_pwd2_reg_act, "secret7");
		click(r, R.id.tv_wc_reg_act);
		// With no code typed, submit stops at the code check while the passwords still match.
		assertEquals("请输入验证码", toast());
		// Focus moves into the second password field and then away, so any check on leaving it
		// runs while both passwords match. The first password is changed only afterwards, so the
		// toast below must come from the check at submit.
		r.findViewById(R.id.et_pwd2_reg_act).requestFocus();
		r.findViewById(R.id.et_yzm_reg_act).requestFocus();
		fill(r, R.id.et_pwd1_reg_act, "secret8");
		click(r, R.id.tv_wc_reg_act);
		assertEquals("两次密码输入不一样", toast());
	}

	/** Register by name: a registration that reaches no server is told as failed, and the screen stays. */
	@Test
	public void registrationThatReachesNoServerFails() {
		RegisterActivity r = start(RegisterActivity.class);
		fill(r, R.id.et_name_reg_act, "bob");
		fill(r, R.id.et_pwd1_reg_act, "bob1234");
		View pwd2 = r.findViewById(R.id.et_pwd2_reg_act);
		fill(r, R.id.et_pwd2_reg_act, "bob1234");
		// The focus listener is called directly with false, as leaving the field would.
		pwd2.getOnFocusChangeListener().onFocusChange(pwd2, false); // the user went on to the code
		fill(r, R.id.et_yzm_reg_act, "abcd");
		((CheckBox) r.findViewById(R.id.cb_reg_act)).setChecked(true);
		// With the stub server stopped the request cannot be answered. clickForToast returns the
		// toast that follows the tap.
		shop.stop();
		assertEquals("注册失败，请检查网络", clickForToast(r.findViewById(R.id.tv_wc_reg_act)));
		assertFalse(r.isFinishing());
	}

	// ---- find the password ---------------------------------------------------------------

	@Test
	public void findThePasswordThenLogInWithTheNewOne() {
		LoginActivity l = start(LoginActivity.class);
		click(l, R.id.tv_findpwd_string);
		FindPwdActivity f = next(l, FindPwdActivity.class);
		fill(f, R.id.et_phone_findpwd, "13800138000");
		click(f, R.id.tv_next_findpwd);
		waitFor(() -> f.findViewById(R.id.tv_send_findpwd).isShown());
		// The phone field is reused for the SMS code and then the new password. The separate
		// confirm field appears only on the last step.
		fill(f, R.id.et_phone_findpwd, shop.lastSmsCode("13800138000"));
		click(f, R.id.tv_next_findpwd);
		waitFor(() -> f.findViewById(R.id.et_qrmm_findpwd).isShown());
		fill(f, R.id.et_phone_findpwd, "newpass8");
		fill(f, R.id.et_qrmm_findpwd, "newpass8");
		click(f, R.id.tv_next_findpwd);
		waitFor(f::isFinishing);
		// A successful reset finishes this screen and opens the login screen.
		LoginActivity again = next(f, LoginActivity.class);

		fill(again, R.id.et_account_login_act, "demo");
		fill(again, R.id.et_pwd_login_act, "demo123");
		fill(again, R.id.et_txyzm_login_act, Code.getInstance().getCode());
		click(again, R.id.tv_login_login_act);
		// The old password is refused by the server once the new one is set.
		waitFor(() -> "密码错误".equals(toast()));
		fill(again, R.id.et_pwd_login_act, "newpass8");
		click(again, R.id.tv_login_login_act);
		waitFor(again::isFinishing);
		assertEquals("1", Constant.uid);
	}

	@Test
	public void findPasswordChecksPhoneCodeAndRepeat() {
		FindPwdActivity f = start(FindPwdActivity.class);
		// Ten digits fail the local phone check.
		fill(f, R.id.et_phone_findpwd, "1380013800");
		click(f, R.id.tv_next_findpwd);
		assertEquals("手机号不正确", toast());
		fill(f, R.id.et_phone_findpwd, "13700137000");
		click(f, R.id.tv_next_findpwd);
		// An unknown phone is refused by the server, so the toast arrives after its reply.
		waitFor(() -> "该手机号未注册".equals(toast()));
		fill(f, R.id.et_phone_findpwd, "13800138000");
		click(f, R.id.tv_next_findpwd);
		waitFor(() -> f.findViewById(R.id.tv_send_findpwd).isShown());
		click(f, R.id.tv_next_findpwd);
		assertEquals("请输入验证码", toast());
		String code = shop.lastSmsCode("13800138000");
		fill(f, R.id.et_phone_findpwd, code.equals("0000") ? "1111" : "0000");
		click(f, R.id.tv_next_findpwd);
		waitFor(() -> "验证码错误".equals(toast()));
		fill(f, R.id.et_phone_findpwd, code);
		click(f, R.id.tv_next_findpwd);
		waitFor(() -> f.findViewById(R.id.et_qrmm_findpwd).isShown());
		// On the last step the reused field switches to a password input type.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				((TextView) f.findViewById(R.id.et_phone_findpwd)).getInputType());
		fill(f, R.id.et_phone_findpwd, "newpass8");
		fill(f, R.id.et_qrmm_findpwd, "newpass9");
		click(f, R.id.tv_next_findpwd);
		assertEquals("两次密码不一样", toast());
		assertFalse(f.isFinishing());
		// Mismatched repeats are refused locally, and server user 0 keeps the password it started
		// with.
		assertEquals("demo123", shop.st.users.get(0).password);
	}

	// ---- order list ----------------------------------------------------------------------

	/**
	 * Opens the order list (all orders). Its first frame is laid out before the reply to its
	 * request is handled, as on a device, so the pages exist when the list arrives.
	 */
	private static MyBillActivity orders() {
		// Unlike setup, which resumes before making the screen visible, this makes it visible
		// first. The pages are laid out by the time the resumed screen's reply fills them.
		return Robolectric.buildActivity(MyBillActivity.class).create().start().postCreate(null).visible().resume().get();
	}

	/** The order list of the shown tab, once it has rows. */
	private static ListView billList(Activity a) {
		// A one-element array lets the lambda record the found list, since a lambda can only
		// capture effectively final locals.
		ListView[] found = new ListView[1];
		waitFor(() -> (found[0] = filledList(a.getWindow().getDecorView())) != null);
		return found[0];
	}

	/** The row of the list that offers 马上付款 (the one unpaid order). */
	private static View unpaidRow(ListView l) {
		// Each row is built fresh through the adapter with no recycled view, so off-screen rows
		// are checked too. The first row showing 马上付款 is returned.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			if (((TextView) row.findViewById(R.id.tv_three_item_lbf)).getText().toString().equals("马上付款")) {
				return row;
			}
		}
		throw new AssertionError("no unpaid order");
	}

	private static ListView filledList(View v) {
		// A list counts only if it has the order-list id, is shown and already has child rows.
		// Being shown is what picks the current tab's page among the ones the pager keeps. The
		// search is depth-first and returns the first match.
		if (v.getId() == R.id.lv_bill_fragment && v.isShown() && ((ListView) v).getChildCount() > 0) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = filledList(g.getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
