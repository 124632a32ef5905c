/*
 * Full-window gender picker. Man sends sex "1" and woman sends "2" through
 * PublicMethod.submitEdit, together with the display label and code 33. Cancel, or a touch no view
 * consumes, returns "保密" under "result" with code 33 and closes without a request.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.dratanix.R;
import com.dratanix.utils.PublicMethod;

public class EditSexActivity extends Activity implements View.OnClickListener{

	private TextView tv_man_editsex_act;
	private TextView tv_woman_editsex_act;
	private TextView tv_cancle_editsex_act;
	private LinearLayout ll_editsex_act;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editsex);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		ll_editsex_act = (LinearLayout) findViewById(R.id.ll_editsex_act);

		tv_man_editsex_act = (TextView) findViewById(R.id.tv_man_editsex_act);
		tv_woman_editsex_act = (TextView) findViewById(R.id.tv_woman_editsex_act);
		tv_cancle_editsex_act = (TextView) findViewById(R.id.tv_cancle_editsex_act);
		
		tv_cancle_editsex_act.setOnClickListener(this);
		tv_man_editsex_act.setOnClickListener(this);
		tv_woman_editsex_act.setOnClickListener(this);
		ll_editsex_act.setOnClickListener(this);
	}

	/**
	 * Acts like cancel: code 33 with "保密", so the caller gets the same reply either way.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		Intent it = new Intent();
		it.putExtra("result", "保密");
		setResult(33, it);
		finish();
		return true;
	}

	@Override
	public void onClick(View view) {
		 switch(view.getId()){
			case R.id.tv_man_editsex_act:
				AbRequestParams params = new AbRequestParams();
				params.put("sex", "1");
				// Passes the label shown to the user and code 33, the same code the cancel path
				// sets.
				PublicMethod.submitEdit(this,params, "男",33);
				break;
			case R.id.tv_woman_editsex_act:
				AbRequestParams params1 = new AbRequestParams();
				params1.put("sex", "2");
				PublicMethod.submitEdit(this,params1, "女",33);
				break;
			case R.id.tv_cancle_editsex_act:
				Intent it2 = new Intent();
				it2.putExtra("result", "保密");
				setResult(33, it2);
				finish();
				break;
		}
	}
}
