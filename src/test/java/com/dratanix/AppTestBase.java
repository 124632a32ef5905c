package com.dratanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dratanix.activities.MainActivity;
import com.dratanix.db.dao.CartDao;
import com.dratanix.fragment.FenLeiFragment;
import com.dratanix.fragment.GouWuCheFragment;
import com.dratanix.fragment.MainHomeFragment;
import com.dratanix.fragment.MyFragment;
import com.dratanix.utils.Constant;
import com.dratanix.utils.UrlConstant;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * Shared by the job tests: starts the shop server stand-in in-process, points the app at it and
 * resets the app's static state, then lets the app's own code run on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static ShopServer shop;

	@Before
	public void startShop() throws Exception {
		shop = ShopServer.start(Integer.getInteger("shop.port", 0));
		UrlConstant.URL_CHECKVERSION = shop.checkVersionUrl();
		MyApplication.getInstance().setBase_Url(shop.baseUrl());
		Constant.Screen_W = 720;
		Constant.Screen_H = 1280;
		Constant.uid = "";
		Constant.HotSearch = "";
		Constant.mSearchMenu = null;
		Constant.cur_Nitivecart.clear();
		Constant.cur_img = true;
		setStatic(MainActivity.class, "index", 0);
		for (Class<?> c : new Class<?>[] { MainHomeFragment.class, FenLeiFragment.class,
				GouWuCheFragment.class, MyFragment.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	@After
	public void stopShop() {
		shop.stop();
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until cond holds; replies come from worker threads. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Starts the activity while the shop holds its replies, so that they come after the first
	 * layout, as on a device.
	 */
	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		synchronized (shop) {
			return Robolectric.buildActivity(c, intent).setup().get();
		}
	}

	protected static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(MyApplication.getInstance(), c));
	}

	/** Starts the activity that from started last, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent it = shadowOf(from).getNextStartedActivity();
		if (it == null || !it.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + it);
		}
		return start(expected, it);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void fill(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks and waits for the toast that the server's reply brings. */
	protected static String clickForToast(View v) {
		int n = ShadowToast.shownToastCount();
		v.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return toast();
	}

	/** Logs in as a seeded user the way LoginActivity leaves the app. */
	protected void loginAs(String uid, String name, String pwd) {
		Constant.uid = uid;
		MyApplication.sp.setUser(uid, name, pwd);
	}

	/** Empties the guest's local cart table. */
	protected static void clearLocalCart() {
		CartDao dao = new CartDao(MyApplication.getInstance());
		dao.startWritableDatabase(false);
		dao.deleteAll();
		dao.closeDatabase();
	}
}
