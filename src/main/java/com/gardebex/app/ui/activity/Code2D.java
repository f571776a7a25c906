/*
 * Shows a 2D barcode that Utility.Create2DCode builds from the "code_2d" intent extra, and closes
 * on a tap of the image, the back key or BtnRegOnClick. Without that extra, or when encoding
 * throws WriterException, the image view is never set up, so a tap on the image does nothing and
 * only the back key or the button closes the screen.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.gardebex.app.R;
import com.gardebex.app.util.Utility;

public class Code2D extends Activity {
	private ImageView	code_2d_iv;
	private Bitmap		bitmap;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_2d);
		if (getIntent().getStringExtra("code_2d") != null) {
			try {
				bitmap = Utility.Create2DCode(this, getIntent().getStringExtra("code_2d"));
				initView();
				initData();
			} catch (WriterException e) {
				e.printStackTrace();
				Toast.makeText(this, "对不起,创建二维码出错!", Toast.LENGTH_SHORT).show();

			}
		}
	}

	private void initView() {
		code_2d_iv = (ImageView) findViewById(R.id.code_2d_iv);
		code_2d_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		if (bitmap != null) {
			code_2d_iv.setImageBitmap(bitmap);

		}
	}

	public void BtnRegOnClick(View view) {
		finish();
	}
}
