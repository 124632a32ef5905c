/*
 * Shows a points value passed in as text, under a fixed title, and closes on any click. Callers
 * start it through ToMe, which puts the value in the "credit" extra that onCreate reads back into
 * the text view.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratanix.R;

public class MyCreditActivity extends Activity implements View.OnClickListener{
	private ImageView iv_back_public_tt;
	private TextView  tv_title_public_tt;
	private TextView  tv_credit_mycredit_act;
	
	/**
	 * Needs no activity context of its own: any Context that can start activities works.
	 */
	public static void ToMe(Context context,String credit){
		final Intent it = new Intent(context,MyCreditActivity.class);
		it.putExtra("credit", credit);
		context.startActivity(it);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycredit);
		
		iv_back_public_tt=(ImageView) this.findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt=(TextView) this.findViewById(R.id.tv_title_public_tt);
		tv_credit_mycredit_act=(TextView) this.findViewById(R.id.tv_credit_mycredit_act);
		
		iv_back_public_tt.setOnClickListener(this);
		tv_title_public_tt.setText("我的积分");
		
		tv_credit_mycredit_act.setText(this.getIntent().getStringExtra("credit"));
	}

	
	@Override
	public void onClick(View v) {
		// Only the back icon has this listener, so every click here closes the screen.
		finish();
	}
}
