/*
 * Shows a web page whose address comes from the launching intent's "url" extra, titled as the
 * user's coupons, with a back button that closes the screen.
 */
package com.gardebex.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.ui.view.MyWebView;
import com.wp.gardebex.app.ApplicationEx;

@SuppressLint("SetJavaScriptEnabled")
public class UserYouHui extends Activity {
	private TextView ititle;
	private MyWebView wbView;
	private ImageView bt_back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_score);
		ititle = (TextView) findViewById(R.id.title);
		bt_back = (ImageView) findViewById(R.id.return_list);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent it = getIntent();
		// Without a url extra, the title and web view are left as the layout defines them.
		if(it.getStringExtra("url")!=null){
			ititle.setText("我的优惠券");
			wbView = (MyWebView) findViewById(R.id.wv1);
			// The signed-in user's id and password are appended to the address as the userid and
			// pwd query parameters.
			wbView.loadUrl(it.getStringExtra("url")+"?userid="+ApplicationEx.userId+"&pwd="+ApplicationEx.userPass);
		}
	}
	
}
