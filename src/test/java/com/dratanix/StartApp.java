/*
 * Drives the app end to end under Robolectric and saves each screen it reaches as a PNG. run
 * passes each activity to next to get the one it led to. Before each shot, it waits for the data
 * that screen shows. shot first drains the main looper, then draws the whole window into a bitmap
 * the size of the decor view.
 */
package com.dratanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.dratanix.activities.GoodsDetailActivity;
import com.dratanix.activities.GuidePageActivity;
import com.dratanix.activities.MainActivity;
import com.dratanix.activities.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command (mvn test -Dtest=StartApp): plays the host's part. The shop server
 * stand-in runs on 127.0.0.1 at -Dshop.port, then StartActivity starts as a launcher would and
 * the app's own code runs: version check, splash, first-start guide, main screen, then the first
 * home goods' detail, whose title bar has the back and more buttons. Each screen
 * it reaches is written to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

	@Test
	public void run() throws Exception {
		StartActivity start = start(StartActivity.class);
		waitFor(() -> !MyApplication.getInstance().getBase_Url().isEmpty());
		shot(start, "1-splash");
		// The paused main looper never advances its clock on its own; this lets tasks posted with
		// a delay of up to three seconds run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		GuidePageActivity guide = next(start, GuidePageActivity.class);
		shot(guide, "2-guide");
		guide.findViewById(R.id.tv_gp_frg).performClick();
		MainActivity main = next(guide, MainActivity.class);
		GridView home = main.findViewById(R.id.gridview1);
		// The grid has no children until its adapter has data, and child 0 must exist before it
		// can be clicked.
		waitFor(() -> home.getChildCount() > 0);
		shot(main, "3-home");
		home.performItemClick(home.getChildAt(0), 0, 0);
		GoodsDetailActivity detail = next(main, GoodsDetailActivity.class);
		waitFor(() -> text(detail, R.id.tv_name_activity_goodsdetail).length() > 0);
		shot(detail, "4-goods-detail");
	}

	static void shot(Activity a, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View v = a.getWindow().getDecorView();
		// The decor view must already be laid out: a width or height of 0 makes createBitmap
		// throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		// This draws real pixels only because the class sets the NATIVE graphics mode.
		v.draw(new Canvas(b));
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + f.getAbsolutePath());
	}
}
