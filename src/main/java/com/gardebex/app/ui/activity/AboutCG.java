/*
 * Shows the about screen, with a back button that closes it and the app's version name read from
 * the package manager.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardebex.app.R;

/**
 * 关于我们
 */
public class AboutCG extends Activity {

	private ImageView bt_back;
	private TextView tv_version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_cg);
		bt_back = (ImageView) findViewById(R.id.return_list);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_version = (TextView) findViewById(R.id.tv_version);
		try {
			// The lookup is for this app's own package, so the not-found branch only prints the
			// error and leaves the version text as the layout set it.
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			tv_version.setText("当前版本：" + packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
