/*
 * Loads a remote page into the MyWebView of the about_score layout and closes when the back image
 * is tapped. Unlike the two other screens that share this layout, it never sets the title text, so
 * the title keeps whatever the layout gives it.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gardebex.app.R;
import com.gardebex.app.ui.view.MyWebView;

public class AboutScore extends Activity {

	private MyWebView wbView;
	private ImageView bt_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_score);
		bt_back = (ImageView) findViewById(R.id.return_list);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		wbView = (MyWebView) findViewById(R.id.wv1);
		wbView.loadUrl("http://m.venue-portal.example/mobile-jfsm.html");
	}

}
