/*
 * Shows the act_pop_more_btn layout stretched across the window, keeps the share_url extra from
 * the starting intent in a field, and puts a click handler on the root layout.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.dratanix.R;

public class MorePopActivity extends Activity {
	private String share_url;
	private LinearLayout layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_pop_more_btn);
		
		// Sets the window to match its parent in both width and height, whatever size the layout
		// alone would give it.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		share_url=getIntent().getStringExtra("share_url");
		
		layout=(LinearLayout) findViewById(R.id.id_pop_more_rlyt);
		
		layout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		
		
	}

}
