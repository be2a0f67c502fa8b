/*
 * Base activity offering a view lookup helper and a shared top bar: initTopBar fills the left and
 * center titles, and tapping the left one sets RESULT_OK and closes the screen.
 */
package com.p2p.jed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class BaseActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View getViewById(int id){
		return findViewById(id);
	}
	
	/**
	 * Call only after setContentView with a layout holding tv_left and tv_center; otherwise
	 * findViewById returns null and setText throws.
	 */
	public void initTopBar(String titleLeft, String titleCenter){
        TextView leftTV = (TextView)findViewById(R.id.tv_left);
        TextView centerTV = (TextView)findViewById(R.id.tv_center);
        leftTV.setText(titleLeft);
        centerTV.setText(titleCenter);
        leftTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.this.setResult(RESULT_OK);
	            BaseActivity.this.finish();				
			}
		});
	}
}
