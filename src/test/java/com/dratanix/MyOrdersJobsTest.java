/*
 * Robolectric tests of the logged-in My page, the profile editors, avatar pick, crop and upload,
 * and the order list and detail screens, run against the stub `shop` server. Helpers log in, open
 * MainActivity on its My tab, and build each next screen from the intent the previous one started.
 * The `main` and `bills` controllers and the pending for-result `request` are kept in fields, so a
 * test can later restart those screens or return an editor's result. Order checks compare the row
 * and detail views with the server's order records, including their numeric type and deleted flag.
 * The nested `MediaScanner` provider answers the platform's media call in the camera test.
 */
package com.dratanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingTabView;
import com.dratanix.activities.AboutActivity;
import com.dratanix.activities.BillDetailActivity;
import com.dratanix.activities.CollectBrandActivity;
import com.dratanix.activities.CollectGoodsActivity;
import com.dratanix.activities.EditFaceActivity;
import com.dratanix.activities.EditSexActivity;
import com.dratanix.activities.EditUnameActivity;
import com.dratanix.activities.FeedBackActivity;
import com.dratanix.activities.GoodsCommentActivity;
import com.dratanix.activities.GoodsCommentsActivity;
import com.dratanix.activities.HelpActivity;
import com.dratanix.activities.LoginActivity;
import com.dratanix.activities.LogisticsActivity;
import com.dratanix.activities.MainActivity;
import com.dratanix.activities.MyAddressActivity;
import com.dratanix.activities.MyBillActivity;
import com.dratanix.activities.MyCreditActivity;
import com.dratanix.activities.PersonInFoActivity;
import com.dratanix.activities.RefundListActivity;
import com.dratanix.fragment.MyFragment;
import com.dratanix.utils.Constant;
import com.dratanix.utils.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import shopstub.ShopServer;

/** The My page, the profile, the orders by state, order actions, logistics, comments. */
public class MyOrdersJobsTest extends AppTestBase {
	/**
	 * Set by `openMyPage`. Tests later restart this controller to see the My page refreshed, and
	 * `openProfile` leaves it paused and stopped.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * Set by `openOrders`, so tests can recreate the order screen or pause and resume it to
	 * trigger a refetch.
	 */
	private ActivityController<MyBillActivity> bills;
	/**
	 * Written by `editor` and read by `giveBack`, so each `giveBack` must follow the `editor` call
	 * that opened the same editor.
	 */
	private IntentForResult request;

	/** The logged-in user's name, intro and picture; each entry opens its screen. */
	@Test
	public void myPageShowsTheUserAndOpensItsEntries() {
		View my = openMyPage();
		assertEquals("爱逛街", text(my, R.id.tv_qianming_myfragment));
		ImageView head = my.findViewById(R.id.iv_head_myfragment);
		// The avatar loads asynchronously and counts as shown only once it is a BitmapDrawable.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
		// Each row holds the view to click, the activity it must start, and the `cur_fragment`
		// extra expected, or -1 where none is sent, which matches the `getIntExtra` default below.
		Object[][] entries = { { R.id.rl_top_my_fg, PersonInFoActivity.class, -1 },
				{ R.id.iv_head_myfragment, PersonInFoActivity.class, -1 }, { R.id.tv_moredd_my_fg, MyBillActivity.class, -1 },
				{ R.id.tv_dfk_my_fg, MyBillActivity.class, 1 }, { R.id.tv_dsh_my_fg, MyBillActivity.class, 2 },
				{ R.id.tv_dpj_my_fg, MyBillActivity.class, 3 }, { R.id.tv_thh_my_fg, RefundListActivity.class, -1 },
				{ R.id.rl_shdz_my_fg, MyAddressActivity.class, -1 }, { R.id.rl_scpp_my_fg, CollectBrandActivity.class, -1 },
				{ R.id.rl_scsp_my_fg, CollectGoodsActivity.class, -1 }, { R.id.rl_about_my_fg, AboutActivity.class, -1 },
				{ R.id.rl_help_my_fg, HelpActivity.class, -1 }, { R.id.rl_yjfk_my_fg, FeedBackActivity.class, -1 } };
		for (Object[] e : entries) {
			my.findViewById((Integer) e[0]).performClick();
			// Each click is followed by popping exactly one started intent, so every entry is
			// checked against its own start.
			Intent it = shadowOf(main.get()).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), it.getComponent().getClassName());
			assertEquals(e[2], it.getIntExtra("cur_fragment", -1));
		}
	}

	/** A new nickname and sex are saved and shown on return; the points open MyCredit. */
	@Test
	public void profileEditsNicknameAndSexAndShowsPoints() {
		PersonInFoActivity pi = openProfile();
		assertEquals("男", text(pi, R.id.tv_xb_personinfo_act));
		assertEquals("2", text(pi, R.id.tv_dj_personinfo_act));

		EditUnameActivity un = editor(pi, R.id.rl_nc_personinfo_act, EditUnameActivity.class);
		EditText et = un.findViewById(R.id.et_uname_edituname_act);
		assertEquals("演示用户", et.getText().toString());
		// The clear button empties the prefilled name, so the next Done is refused with a toast
		// and the editor stays open.
		click(un, R.id.iv_cancle_edituname_act);
		click(un, R.id.tv_done_edituname_act);
		assertEquals("没有填写昵称", toast());
		assertFalse(un.isFinishing());
		et.setText("小演");
		click(un, R.id.tv_done_edituname_act);
		// Saving posts to the server and only then finishes, so the test polls for the finish.
		waitFor(un::isFinishing);
		assertEquals("修改成功", toast());
		giveBack(pi, un);
		assertEquals("小演", text(pi, R.id.tv_nc_personinfo_act));
		assertEquals("小演", demo().uname);

		EditSexActivity sex = editor(pi, R.id.rl_xb_personinfo_act, EditSexActivity.class);
		click(sex, R.id.tv_woman_editsex_act);
		waitFor(sex::isFinishing);
		giveBack(pi, sex);
		assertEquals("女", text(pi, R.id.tv_xb_personinfo_act));
		// The server stores the choice as "2".
		assertEquals("2", demo().sex);

		click(pi, R.id.rl_jf_personinfo_act);
		assertEquals("520", text(next(pi, MyCreditActivity.class), R.id.tv_credit_mycredit_act));

		// Back on the My page, it shows the new name.
		pi.finish();
		// `openProfile` paused and stopped MainActivity, so the profile is finished first and main
		// is brought back through restart, which refreshes the My page.
		main.restart().start().resume();
		View my = myView();
		waitFor(() -> text(my, R.id.tv_name_myfragment).equals("小演"));
	}

	/** A picture picked from the gallery is cropped, uploaded and shown on return. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void profilePictureIsPickedCroppedAndUploaded() throws Exception {
		MyApplication.CUSTOM_STORAGE = new File(SDCardUtils.getSDCardPath() + "DrataNix"); // as StartActivity leaves it
		PersonInFoActivity pi = openProfile();
		ImageView head = pi.findViewById(R.id.iv_head_personinfo_act);
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
		EditFaceActivity face = editor(pi, R.id.rl_tx_personinfo_act, EditFaceActivity.class);

		click(face, R.id.tv_xcxq_editface_act);
		IntentForResult pick = shadowOf(face).getNextStartedActivityForResult();
		// The gallery's answer is a file URI of a blue 20×20 JPEG, which the editor passes on to
		// the crop intent.
		File photo = jpeg(File.createTempFile("photo", ".jpg"), Color.BLUE);
		shadowOf(face).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		IntentForResult crop = shadowOf(face).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		// The crop output path comes from the intent's "output" extra. A red JPEG is written there
		// as if the cropper had produced it, and its bytes are kept for comparison.
		File out = jpeg(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), Color.RED);
		byte[] cropped = Files.readAllBytes(out.toPath());
		// The crop answer carries no data, so the editor has to read the output file itself.
		shadowOf(face).receiveResult(crop.intent, Activity.RESULT_OK, null);
		waitFor(face::isFinishing);

		assertEquals("上传成功", toast());
		// The server stored exactly the cropped bytes under the user's new face URL, and the
		// temporary crop file is then deleted.
		assertArrayEquals(cropped, shop.st.files.get(demo().faceurl));
		assertFalse(out.exists());
		giveBack(pi, face);
		// JPEG compression shifts colours, so the shown pixel at (5, 5) is compared with the
		// decoded cropped file rather than with Color.RED.
		waitFor(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(5, 5) == cropColor(cropped));
	}

	/** A photo taken is cropped from where the camera wrote it; a cancelled choice is told. */
	@Test
	public void pictureTakenWithTheCameraAndCancelledChoices() {
		MyApplication.CUSTOM_STORAGE = new File(SDCardUtils.getSDCardPath() + "DrataNix");
		// Registers the test's provider under the media authority before the camera intent is
		// built.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		EditFaceActivity face = start(EditFaceActivity.class);
		click(face, R.id.tv_pz_editface_act);
		IntentForResult cam = shadowOf(face).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		shadowOf(face).receiveResult(cam.intent, Activity.RESULT_CANCELED, null);
		// A cancelled camera result shows a toast and starts no crop.
		assertEquals("没有选择照片", toast());
		shadowOf(face).receiveResult(cam.intent, Activity.RESULT_OK, null);
		// A successful camera result carries no data; the crop is started on the fixed temporary
		// file under CUSTOM_STORAGE.
		IntentForResult crop = shadowOf(face).getNextStartedActivityForResult();
		Uri photo = Uri.fromFile(new File(MyApplication.CUSTOM_STORAGE, "MyPictures/IMG_temp.jpg"));
		assertEquals(photo, crop.intent.getData());
		// The crop reads from and writes to the same file URI.
		assertEquals(photo, crop.intent.getParcelableExtra("output"));

		click(face, R.id.tv_xcxq_editface_act);
		IntentForResult pick = shadowOf(face).getNextStartedActivityForResult();
		shadowOf(face).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals("用户取消选择", toast());
	}

	/** 退出登录 forgets the saved user; back on the main screen the My tab asks to log in. */
	@Test
	public void logOutClearsTheSavedUser() throws Exception {
		PersonInFoActivity pi = openProfile();
		click(pi, R.id.btn_cancle_pi_act);
		assertTrue(pi.isFinishing());
		// Logging out empties both the in-memory uid and the saved user's uid.
		assertEquals("", Constant.uid);
		assertEquals("", MyApplication.sp.getUser().getString("uid"));
		main.restart().start().resume();
		// With MainActivity still on the My tab, restarting it without a user starts
		// LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The nickname editor opened with no current name: a name the shop refuses is told and kept, then it saves. */
	@Test
	public void nicknameEditorWithoutANameSaves() {
		loginAs("1", "demo", "demo123");
		EditUnameActivity un = start(EditUnameActivity.class);
		fill(un, R.id.et_uname_edituname_act, "小演");
		// The uid is switched to "99", which is absent from the server's users, so the save is
		// refused with a toast and the editor stays open. Restoring "1" lets the same text save.
		Constant.uid = "99"; // an account the shop no longer knows
		click(un, R.id.tv_done_edituname_act);
		waitFor(() -> "用户不存在".equals(toast()));
		assertFalse(un.isFinishing());
		Constant.uid = "1";
		click(un, R.id.tv_done_edituname_act);
		waitFor(un::isFinishing);
		assertEquals("小演", demo().uname);
	}

	/** All orders, a state's tab, and an order's detail. */
	@Test
	public void ordersByStateAndTheirDetail() {
		MyBillActivity mb = openOrders(R.id.tv_moredd_my_fg);
		ListView all = list(mb, 0);
		// `count` returns -1 until the list has an adapter and is visible, so waiting for 6 cannot
		// pass on a list that is still loading.
		waitFor(() -> count(all) == 6);
		// Selecting a tab loads that tab's list, which is waited for separately.
		tab(mb, 2);
		ListView shipping = list(mb, 2);
		waitFor(() -> count(shipping) == 2);
		assertEquals("待收货", text(row(shipping, 0), R.id.tv_zhuangtai_item_lbf));
		assertEquals("待发货", text(row(shipping, 1), R.id.tv_zhuangtai_item_lbf));
		tab(mb, 1);
		ListView unpaid = list(mb, 1);
		waitFor(() -> count(unpaid) == 1);
		View r = row(unpaid, 0);
		assertEquals("品牌：示例服饰", text(r, R.id.tv_brandname_item_lbf));
		assertEquals("共1件商品", text(r, R.id.tv_num_item_lbf));
		assertEquals("总价：￥99.00", text(r, R.id.tv_price_item_lbf));

		// Tapping the goods inside an order row opens that order's detail, which loads
		// asynchronously.
		BillDetailActivity d = openDetail(mb, r);
		waitFor(() -> text(d, R.id.tv_ddh_bd_act).equals("202405010001"));
		assertEquals("待付款", text(d, R.id.tv_jycg_bd_act));
		assertEquals("订单金额（不含运费）：￥99.00", text(d, R.id.tv_ddje_bd_act));
		assertEquals("运费：￥10.00", text(d, R.id.tv_yf_bd_act));
		assertEquals("配送公司：暂无", text(d, R.id.tv_psgs_bd_act));
		assertEquals("收货人：张三\t\t13800138000\n收货地址：广东省 深圳市 南山区 科技园路1号", text(d, R.id.tv_address_bd_act));
		assertEquals("网上支付", text(d, R.id.tv_fkfs_bd_act));
		assertEquals("99分", text(d, R.id.tv_ddjf_bd_act));
		assertEquals("不开发票", text(d, R.id.tv_fpxx_bd_act));
		assertEquals("马上付款", text(d, R.id.tv_three_bd_act));
		assertEquals("取消订单", text(d, R.id.tv_four_bd_act));
		ListView goods = d.findViewById(R.id.lv_goods_bd_act);
		assertEquals("纯棉圆领T恤", text(row(goods, 0), R.id.tv_name_bd_act));

		synchronized (shop) { // the reply comes after the first layout, as on a phone
			// Recreating the activity under the lock simulates a rotation. The rebuilt screen must
			// fetch and show all six orders again.
			bills.recreate(); // turned, the screen is made again with its orders
		}
		ListView again = list(bills.get(), 0);
		waitFor(() -> count(again) == 6);
	}

	/** Each order state's label and the actions its row offers. */
	@Test
	public void eachOrderStateOffersItsActions() {
		MyBillActivity mb = openOrders(R.id.tv_moredd_my_fg);
		ListView all = list(mb, 0);
		waitFor(() -> count(all) == 6);
		// One expected array per row of the all-orders list, newest first. Each holds the status
		// label, the visible action buttons one to four in order, then the first goods line's
		// comment button if shown.
		String[][] want = { { "申请中" }, { "交易成功", "查看订单", "申请退/换货", "删除订单", "追加评论" },
				{ "交易成功", "查看订单", "申请退/换货", "删除订单", "我要评价" }, { "待收货", "查看物流", "确认收货" },
				{ "待发货", "取消订单" }, { "待付款", "马上付款", "取消订单" } };
		for (int i = 0; i < want.length; i++) {
			View r = row(all, i);
			List<String> got = new ArrayList<>();
			got.add(text(r, R.id.tv_zhuangtai_item_lbf));
			// Hidden buttons are skipped, so each state lists only what it offers.
			for (int id : new int[] { R.id.tv_one_item_lbf, R.id.tv_two_item_lbf, R.id.tv_three_item_lbf, R.id.tv_four_item_lbf })
				if (r.findViewById(id).getVisibility() == View.VISIBLE)
					got.add(text(r, id));
			View line = row(r.findViewById(R.id.lv_goods_item_lbf), 0);
			if (line.findViewById(R.id.tv_pj_item_lbf).getVisibility() == View.VISIBLE)
				got.add(text(line, R.id.tv_pj_item_lbf));
			assertArrayEquals(want[i], got.toArray());
		}
		// The detail of the shipped order: its buttons and the latest sign-off entry, highlighted.
		BillDetailActivity d = openDetail(mb, row(all, 3));
		waitFor(() -> text(d, R.id.tv_ddh_bd_act).equals("202405030001"));
		assertEquals("待收货", text(d, R.id.tv_jycg_bd_act));
		assertEquals("查看物流", text(d, R.id.tv_three_bd_act));
		assertEquals("确认收货", text(d, R.id.tv_four_bd_act));
		TextView sign = d.findViewById(R.id.tv_qsxx_bd_act);
		assertEquals("签收信息\n快件已到达南山营业点，正在派送\n2024-05-04 09:00", sign.getText().toString());
		// The sign-off text is a Spanned, and its only checked colour span covers just the latest
		// entry's text, not the heading or the time.
		Spanned sp = (Spanned) sign.getText();
		ForegroundColorSpan span = sp.getSpans(0, sp.length(), ForegroundColorSpan.class)[0];
		assertEquals("快件已到达南山营业点，正在派送", sp.subSequence(sp.getSpanStart(span), sp.getSpanEnd(span)).toString());
	}

	/** From the list: cancel the unpaid order, delete it once cancelled, confirm the shipped one. */
	@Test
	public void listCancelsDeletesAndConfirmsOrders() {
		MyBillActivity mb = openOrders(R.id.tv_moredd_my_fg);
		ListView all = list(mb, 0);
		waitFor(() -> count(all) == 6);
		// The last row (index 5) is the unpaid order. Its fourth button cancels it, giving server
		// type 7.
		row(all, 5).findViewById(R.id.tv_four_item_lbf).performClick(); // 取消订单
		waitFor(() -> text(row(all, 5), R.id.tv_zhuangtai_item_lbf).equals("取消订单"));
		assertEquals(7, order("202405010001").type);
		View cancelled = row(all, 5);
		// Once cancelled, the same button offers delete, which removes the row and marks the
		// server order deleted.
		assertEquals("删除订单", text(cancelled, R.id.tv_four_item_lbf));
		cancelled.findViewById(R.id.tv_four_item_lbf).performClick();
		waitFor(() -> count(all) == 5);
		assertTrue(order("202405010001").deleted);

		// With only the last row removed, the shipped order is still at index 3. Confirming it
		// sets type 10 and offers a comment on its goods.
		row(all, 3).findViewById(R.id.tv_four_item_lbf).performClick(); // 确认收货
		waitFor(() -> text(row(all, 3), R.id.tv_zhuangtai_item_lbf).equals("交易成功"));
		assertEquals(10, order("202405030001").type);
		assertEquals("我要评价", text(row(row(all, 3).findViewById(R.id.lv_goods_item_lbf), 0), R.id.tv_pj_item_lbf));
	}

	/** From the detail: cancel the paid order and then delete it; confirm the shipped one. */
	@Test
	public void detailCancelsDeletesAndConfirmsOrders() {
		// The to-receive entry opens the orders screen on tab 2.
		MyBillActivity mb = openOrders(R.id.tv_dsh_my_fg);
		ListView shipping = list(mb, 2);
		waitFor(() -> count(shipping) == 2);
		BillDetailActivity paid = openDetail(mb, row(shipping, 1));
		waitFor(() -> text(paid, R.id.tv_four_bd_act).equals("取消订单"));
		click(paid, R.id.tv_four_bd_act);
		// After the cancel the button turns into delete; deleting from the detail finishes it and
		// shows a toast.
		waitFor(() -> text(paid, R.id.tv_four_bd_act).equals("删除订单"));
		assertEquals(7, order("202405020001").type);
		click(paid, R.id.tv_four_bd_act);
		waitFor(paid::isFinishing);
		assertEquals("删除成功", toast());
		assertTrue(order("202405020001").deleted);

		BillDetailActivity shipped = openDetail(mb, row(shipping, 0));
		waitFor(() -> text(shipped, R.id.tv_four_bd_act).equals("确认收货"));
		click(shipped, R.id.tv_four_bd_act);
		waitFor(() -> text(shipped, R.id.tv_jycg_bd_act).equals("交易成功"));
		assertEquals("申请退/换货", text(shipped, R.id.tv_three_bd_act));
		assertEquals("我要评价", text(row(shipped.findViewById(R.id.lv_goods_bd_act), 0), R.id.tv_pj_bd_act));
		assertEquals(10, order("202405030001").type);
	}

	/** A cancel keeps the unpaid tab, whose list the order leaves; a new order shows it again. */
	@Test
	public void cancelledOrderLeavesTheUnpaidTab() {
		MyBillActivity mb = openOrders(R.id.tv_dfk_my_fg);
		ListView unpaid = list(mb, 1);
		// The empty-state text belongs to the same fragment view as the list, so it is found
		// through the list's parent.
		TextView none = ((View) unpaid.getParent()).findViewById(R.id.tv_no_data_bf);
		waitFor(() -> count(unpaid) == 1);
		row(unpaid, 0).findViewById(R.id.tv_four_item_lbf).performClick();
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		// The cancel refetches the unpaid tab without switching tabs. The emptied list is hidden
		// and the empty text is shown.
		assertEquals(1, ((AbSlidingTabView) mb.findViewById(R.id.mAbSlidingTabView_mb)).getViewPager().getCurrentItem());
		assertEquals(View.GONE, unpaid.getVisibility());

		// Turning another order back to type 2 gives the server an unpaid order again, which the
		// refetch on resume shows.
		order("202405020001").type = 2; // another unpaid order reaches the server
		bills.pause().resume();
		waitFor(() -> unpaid.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.getVisibility());
		assertEquals("品牌：北风", text(row(unpaid, 0), R.id.tv_brandname_item_lbf));
	}

	/** 查看物流 of the shipped order, from its row and from its detail. */
	@Test
	public void logisticsOfTheShippedOrder() {
		MyBillActivity mb = openOrders(R.id.tv_dsh_my_fg);
		ListView shipping = list(mb, 2);
		waitFor(() -> count(shipping) == 2);
		// The third button of the shipped order's row opens its logistics.
		row(shipping, 0).findViewById(R.id.tv_three_item_lbf).performClick();
		LogisticsActivity lg = next(mb, LogisticsActivity.class);
		ListView steps = lg.findViewById(R.id.lv_xx_logietcs);
		waitFor(() -> count(steps) == 2);
		assertEquals("物流信息", text(lg, R.id.tv_title_public_tt));
		assertEquals("订单号：202405030001", text(lg, R.id.tv_id_logistcs));
		assertEquals("订单状态：派送中", text(lg, R.id.tv_zt_logistcs));
		assertEquals("物流公司：顺丰速运", text(lg, R.id.tv_wl_logistcs));
		assertEquals("SF1000001", text(lg, R.id.tv_dh_logistcs));
		// Steps are listed newest first, each as text, a newline and its time.
		assertEquals("快件已到达南山营业点，正在派送\n2024-05-04 09:00", text(row(steps, 0), R.id.tv_item_log));
		assertEquals("卖家已发货\n2024-05-03 18:00", text(row(steps, 1), R.id.tv_item_log));

		BillDetailActivity d = openDetail(mb, row(shipping, 0));
		waitFor(() -> text(d, R.id.tv_three_bd_act).equals("查看物流"));
		click(d, R.id.tv_three_bd_act);
		// From the detail, the order number is passed as the `order_no` extra.
		assertEquals("202405030001", next(d, LogisticsActivity.class).getIntent().getStringExtra("order_no"));
	}

	/** Comment on a received goods; an empty comment is refused; the comment shows on the goods. */
	@Test
	public void commentOnReceivedGoods() {
		MyBillActivity mb = openOrders(R.id.tv_dpj_my_fg);
		ListView toRate = list(mb, 3);
		waitFor(() -> count(toRate) == 1);
		View line = row(row(toRate, 0).findViewById(R.id.lv_goods_item_lbf), 0);
		assertEquals("我要评价", text(line, R.id.tv_pj_item_lbf));
		line.findViewById(R.id.tv_pj_item_lbf).performClick();
		GoodsCommentActivity gc = next(mb, GoodsCommentActivity.class);
		assertEquals("纯棉圆领T恤", text(gc, R.id.tv_name_gc_act));
		assertEquals("￥109.00", text(gc, R.id.tv_price_gc_act));
		// An empty comment is refused and the form stays open.
		click(gc, R.id.tv_tj_gc_act);
		assertEquals("请输入评论内容", toast());
		assertFalse(gc.isFinishing());
		((RatingBar) gc.findViewById(R.id.rb_sppf_gc_act)).setRating(4);
		((EditText) gc.findViewById(R.id.et_wypj_gc_act)).setText("面料舒服");
		click(gc, R.id.tv_tj_gc_act);
		waitFor(gc::isFinishing);
		assertEquals("评论成功", toast());

		GoodsCommentsActivity goods = start(GoodsCommentsActivity.class, new Intent().putExtra("goods_id", "11"));
		// The posted comment is then found anywhere in the goods' comments screen.
		waitFor(() -> shows(goods.getWindow().getDecorView(), "面料舒服"));
		// Back on the list, that goods now offers a follow-up comment.
		bills.pause().resume();
		waitFor(() -> text(row(row(toRate, 0).findViewById(R.id.lv_goods_item_lbf), 0), R.id.tv_pj_item_lbf).equals("追加评论"));
	}

	/** The unpaid order cancelled from its detail is shown cancelled, without 马上付款, also on return. */
	@Test
	public void detailCancelOfTheUnpaidOrderEndsItsPayment() {
		MyBillActivity mb = openOrders(R.id.tv_dfk_my_fg);
		ListView unpaid = list(mb, 1);
		waitFor(() -> count(unpaid) == 1);
		((ListView) row(unpaid, 0).findViewById(R.id.lv_goods_item_lbf)).performItemClick(null, 0, 0);
		ActivityController<BillDetailActivity> c;
		synchronized (shop) {
			c = Robolectric.buildActivity(BillDetailActivity.class, shadowOf(mb).getNextStartedActivity()).setup();
		}
		BillDetailActivity d = c.get();
		waitFor(() -> text(d, R.id.tv_four_bd_act).equals("取消订单"));
		assertEquals("马上付款", text(d, R.id.tv_three_bd_act));
		click(d, R.id.tv_four_bd_act);
		waitFor(() -> text(d, R.id.tv_four_bd_act).equals("删除订单"));
		assertEquals(7, order("202405010001").type);
		TextView state = d.findViewById(R.id.tv_jycg_bd_act);
		assertEquals("取消订单", state.getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.tv_three_bd_act).getVisibility());
		// Blanking the state label lets the test see when the refetch on resume has been answered,
		// since only that reply sets it again.
		state.setText(""); // set again when the refetch on return has been answered
		c.pause().resume();
		waitFor(() -> state.length() > 0);
		assertEquals("取消订单", state.getText().toString());
		assertEquals("删除订单", text(d, R.id.tv_four_bd_act));
		// The returned data keeps the cancelled state: the delete button stays and the pay button
		// stays hidden.
		assertEquals(View.GONE, d.findViewById(R.id.tv_three_bd_act).getVisibility());
	}

	/** The phone's media scanner, which the platform asks about a camera's file:// output. */
	public static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			// Answers every `call`, whatever the method or arguments, with the same content URI
			// under `EXTRA_STREAM`. The other provider methods below return null or 0.
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	// ---- helpers ----

	private View openMyPage() {
		// Logs in as user "1" before building MainActivity, so the My tab opens on that user and
		// does not ask for a login.
		loginAs("1", "demo", "demo123");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		click(main.get(), R.id.btn_my_main);
		View my = myView();
		// The user's name arrives asynchronously; waiting for it means the page is loaded before
		// any entry is clicked.
		waitFor(() -> text(my, R.id.tv_name_myfragment).equals("演示用户"));
		return my;
	}

	private View myView() {
		// Searches the support fragment manager for the MyFragment and returns its view; if it is
		// absent, the test fails with an AssertionError.
		for (android.support.v4.app.Fragment f : main.get().getSupportFragmentManager().getFragments())
			if (f instanceof MyFragment)
				return f.getView();
		throw new AssertionError("no My page");
	}

	private PersonInFoActivity openProfile() {
		openMyPage().findViewById(R.id.rl_top_my_fg).performClick();
		// MainActivity is paused and stopped as if covered by the profile, so a later restart
		// behaves like returning to it.
		main.pause().stop();
		PersonInFoActivity pi = next(main.get(), PersonInFoActivity.class);
		// The points, 520, arrive with the profile data, so they mark the screen as loaded.
		waitFor(() -> text(pi, R.id.tv_jf_personinfo_act).equals("520"));
		assertEquals("演示用户", text(pi, R.id.tv_nc_personinfo_act));
		return pi;
	}

	private MyBillActivity openOrders(int entry) {
		// Clicks the given My-page entry, which decides the tab the orders screen opens on.
		openMyPage().findViewById(entry).performClick();
		synchronized (shop) { // the reply comes after the first layout, as on a phone
			// The controller is kept in `bills` so tests can later recreate it or pause and resume
			// it.
			bills = Robolectric.buildActivity(MyBillActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		}
		return bills.get();
	}

	/** Opens an editor from a profile row, as PersonInFoActivity starts it for a result. */
	private <T extends Activity> T editor(Activity from, int row, Class<T> c) {
		click(from, row);
		request = shadowOf(from).getNextStartedActivityForResult();
		// Checks that the row started the expected editor before building that editor from the
		// same intent.
		assertEquals(c.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, request.intent).setup().get();
	}

	private void giveBack(Activity to, Activity editor) {
		// Hands the editor's result code and intent back for the stored request.
		shadowOf(to).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** The order list of a tab (0 all, 1 unpaid, 2 to receive, 3 to comment). */
	private static ListView list(MyBillActivity mb, int tab) {
		try {
			// The tab fragments are read from MyBillActivity's private `mFragments` list by
			// reflection. The index is the tab position, and any reflection failure fails the
			// test.
			java.lang.reflect.Field f = MyBillActivity.class.getDeclaredField("mFragments");
			f.setAccessible(true);
			return ((android.app.Fragment) ((List<?>) f.get(mb)).get(tab)).getView().findViewById(R.id.lv_bill_fragment);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void tab(MyBillActivity mb, int i) {
		// The tab strip's first child holds the tab views in order; clicking one selects that tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) mb.findViewById(R.id.mAbSlidingTabView_mb)).getChildAt(0);
		tabs.getChildAt(i).performClick();
	}

	/** Taps an order row's goods, which opens the order's detail. */
	private static BillDetailActivity openDetail(MyBillActivity mb, View row) {
		ListView goods = row.findViewById(R.id.lv_goods_item_lbf);
		goods.performItemClick(null, 0, 0);
		return next(mb, BillDetailActivity.class);
	}

	private static int count(ListView l) {
		// -1 marks a list with no adapter or one not visible, so the test's wait conditions never
		// treat a hidden or unfilled list as having rows.
		return l.getAdapter() == null || l.getVisibility() != View.VISIBLE ? -1 : l.getAdapter().getCount();
	}

	/** Row i as the list shows it, scrolled into view. */
	private static View row(View list, int i) {
		ListView l = (ListView) list;
		View[] v = new View[1];
		waitFor(() -> {
			// A ListView holds children only for the rows on screen, so row i is child i minus the
			// first visible position. If that child is null, the list is scrolled to i and the
			// main looper is idled 20 ms so layout can run. The one-element array carries the
			// found view out of the lambda.
			if ((v[0] = l.getChildAt(i - l.getFirstVisiblePosition())) == null) {
				l.setSelection(i);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame, for the layout
			}
			return v[0] != null;
		});
		return v[0];
	}



	private static boolean shows(View v, String s) {
		// Depth-first search through the view tree for a TextView whose whole text equals the
		// given string.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(s))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), s))
					return true;
		return false;
	}

	private ShopServer.User demo() {
		// Throws NoSuchElementException if user "1" is missing from the server seed.
		return shop.st.users.stream().filter(u -> u.id.equals("1")).findFirst().get();
	}

	private ShopServer.Order order(String no) {
		// Finds the server order by order number; `get()` throws if none matches.
		return shop.st.orders.stream().filter(o -> o.order_no.equals(no)).findFirst().get();
	}

	private static int cropColor(byte[] b) {
		// Decodes the bytes and reads the same (5, 5) pixel as the avatar check, so both sides
		// carry the same JPEG colour shift.
		return BitmapFactory.decodeByteArray(b, 0, b.length).getPixel(5, 5);
	}

	private static File jpeg(File f, int color) throws Exception {
		// Creates missing parent folders first, since the crop output path may point into a folder
		// that does not exist yet.
		f.getParentFile().mkdirs();
		// Writes a solid 20×20 image at JPEG quality 100, so every pixel, including (5, 5), has
		// the same colour before compression.
		Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return f;
	}
}
