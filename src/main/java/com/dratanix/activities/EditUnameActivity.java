/*
 * Edits the nickname passed in the "name" extra, which fills both the text and the hint. On done,
 * empty input is refused and input equal to the hint, the original name, closes without a request.
 * Any other name is sent as "uname" through PublicMethod.submitEdit with code 22.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.dratanix.R;
import com.dratanix.utils.PublicMethod;

public class EditUnameActivity extends Activity implements View.OnClickListener{

	private TextView tv_cancle_edituname_act;
	private TextView tv_done_edituname_act;
	private EditText et_uname_edituname_act;
	private ImageView iv_cancle_edituname_act;
	
	/**
	 * Stays "" when the launching intent has no "name" extra.
	 */
	private String name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edituname);
		if(getIntent().hasExtra("name")){
			name = getIntent().getStringExtra("name");
		}
		
		tv_cancle_edituname_act = (TextView) findViewById(R.id.tv_cancle_edituname_act);
		tv_done_edituname_act = (TextView) findViewById(R.id.tv_done_edituname_act);
		et_uname_edituname_act = (EditText) findViewById(R.id.et_uname_edituname_act);
		iv_cancle_edituname_act = (ImageView) findViewById(R.id.iv_cancle_edituname_act);
		
		// The hint keeps the original name, so done can tell whether the text really changed even
		// after the field was cleared and retyped.
		et_uname_edituname_act.setHint(name);
		et_uname_edituname_act.setText(name);
		
		tv_cancle_edituname_act.setOnClickListener(this);
		tv_done_edituname_act.setOnClickListener(this);
		iv_cancle_edituname_act.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		 switch(view.getId()){
		 case R.id.tv_cancle_edituname_act:
			 finish();
			 break;
		 case R.id.tv_done_edituname_act:
			 AbRequestParams params = new AbRequestParams();
			 String new_name = et_uname_edituname_act.getText().toString();
			 String hint_str = et_uname_edituname_act.getHint().toString();
			 // Empty input is checked first. Clearing with the icon and pressing done shows a
			 // toast and keeps the screen open.
			 if(new_name.equals("")){
				 Toast.makeText(this, "没有填写昵称", Toast.LENGTH_SHORT).show();
			 }else{
				 // For example, original "abc" retyped as "abc" counts as unchanged: a toast shows
				 // and the screen closes with no request.
				 if(new_name.equals(hint_str)){
					 	Toast.makeText(this, "昵称未修改",Toast.LENGTH_SHORT).show();
					 	finish();
				 }else{
					 params.put("uname", new_name);
					 PublicMethod.submitEdit(this, params,  new_name,22);
				 }
			 }
			 break;
		 case R.id.iv_cancle_edituname_act:
			 // Only the text is cleared; the original name stays visible as the hint.
			 et_uname_edituname_act.setText("");
			 break;
		 }
	}
}
