/*
 * Shows a three-page guide in a ViewPager, each page a GuidePageFragment built for its index.
 */
package com.dratanix.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dratanix.R;
import com.dratanix.fragment.GuidePageFragment;

public class GuidePageActivity extends FragmentActivity {

	private ViewPager vp_gp_act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidepage);
		vp_gp_act = (ViewPager) findViewById(R.id.vp_gp_act);
		FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Fragment getItem(int arg0) {
				// FragmentPagerAdapter calls this only when it holds no fragment for that page
				// yet, passing the index 0, 1 or 2.
				return new GuidePageFragment(arg0);
			}
		};
		vp_gp_act.setAdapter(pagerAdapter);
	}

}
