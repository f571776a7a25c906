/*
 * Lets the user pick a picture, finds a QR code in it with ZXing, shows the text and hands it back
 * as the activity result. The chain runs BtnPickOnClick, then onActivityResult, then loadBitmap,
 * then decode. When ApplicationEx.userId is set, addCode uploads the text and, on success, calls
 * queryCodes to refresh the history list. onCreate also calls queryCodes at start for a logged-in
 * user. Each network call builds its request user afresh through loginUser and depends on the mApi
 * created in onCreate.
 */
package com.gardebex.app.ZXing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.User;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.wp.gardebex.app.ApplicationEx;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二维码扫描：从相册选一张图片识别其中的二维码，登录时上传扫描结果(add/BimensionCode)并显示扫描记录(load/BimensionCode)
 */
public class MainActivity extends Activity {

	/**
	 * Request code for the gallery pick; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int PICK_IMAGE = 1;

	private ImageView bt_back;
	private ImageView iv_picture;
	private TextView tv_result;
	private TextView tv_history;
	private ListView lv_history;
	private API mApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_main);
		mApi = new API(this);

		bt_back = (ImageView) findViewById(R.id.return_list);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_history = (TextView) findViewById(R.id.tv_history);
		lv_history = (ListView) findViewById(R.id.lv_history);

		// A guest sees an empty history list, because the list is filled only from the server
		// response.
		if (ApplicationEx.userId != null) {
			queryCodes();
		}
	}

	// 从相册选择二维码图片
	public void BtnPickOnClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns silently when the picker was cancelled, when the result belongs to another
		// request or when no image URI came back.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Bitmap bitmap = loadBitmap(data.getData());
		if (bitmap == null) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			return;
		}
		iv_picture.setImageBitmap(bitmap);
		String text = decode(bitmap);
		if (text == null) {
			tv_result.setText("未识别到二维码");
			return;
		}
		tv_result.setText(text);
		// The result is set before the upload starts, so the caller gets the text even if the
		// upload fails. setResult does not close the screen; the user still leaves through the
		// back button.
		Intent it = new Intent();
		it.putExtra("result", text);
		setResult(RESULT_OK, it);
		if (ApplicationEx.userId != null) {
			addCode(text);
		}
	}

	// 读取图片，边长超过1024时按2的倍数缩小
	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the image size into options.outWidth and options.outHeight and
			// allocates no pixels.
			options.inJustDecodeBounds = true;
			InputStream is = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			int sample = 1;
			// Doubles the sample until both sides fit in 1024. For 3000x2000: at 1 the width 3000
			// is too big, at 2 it is 1500 and still too big, at 4 it is 750 and the height is 500,
			// so the sample is 4 and the decoded bitmap is about 750x500.
			while (options.outWidth / sample > 1024 || options.outHeight / sample > 1024) {
				sample *= 2;
			}
			// New options so that inJustDecodeBounds is false again. The stream is reopened
			// because the first pass consumed it.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			is = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 识别图片中的二维码，没有时返回null
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Holds one ARGB int per pixel, width times height entries. RGBLuminanceSource turns them
		// into the grey values that ZXing scans.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		// TRY_HARDER trades speed for a more thorough search, and the character set makes
		// byte-mode text decode as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (Exception e) {
			return null;
		}
	}

	private User loginUser() {
		// The user sent with each request is built from the stored ApplicationEx.userId and
		// ApplicationEx.userPass.
		return mApi.iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null);
	}

	// 上传扫描结果
	private void addCode(String text) {
		// One scan is sent as a single map inside a list, which becomes the request's data part.
		Map<String, String> code = new HashMap<String, String>();
		code.put("code", text);
		code.put("userId", ApplicationEx.userId);
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		data.add(code);
		mApi.addBimensionCode(mApi.iniMyJson(null, null, null, loginUser(), data), new APICallbackRoot() {

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
			}

			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
				try {
					// success is compared as the string "true". A missing success or exception key
					// throws JSONException and leads to the generic error toast.
					if (response.getString("success").equals("true")) {
						// Reloads the history so the new scan appears at the top.
						queryCodes();
					} else {
						Toast.makeText(MainActivity.this, response.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(MainActivity.this, "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
				Toast.makeText(MainActivity.this, "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 查询我的扫描记录
	private void queryCodes() {
		// Filters on the current user's id and sorts by id descending, so the newest scans come
		// first.
		mApi.queryBimensionCode(mApi.iniMyJson(null, mApi.iniFilterInfo("userId", "=", ApplicationEx.userId),
				mApi.iniSortInfo("id", "DESC"), loginUser(), null), new APICallbackRoot() {

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
			}

			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
				try {
					if (response.getString("success").equals("true")) {
						JSONArray array = response.getJSONArray("data");
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						// optString gives an empty string for a record without code, so such a row
						// shows blank instead of failing.
						for (int i = 0; i < array.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("code", array.getJSONObject(i).optString("code"));
							list.add(map);
						}
						// The heading shows the number of records, e.g. 3 rows give "我的扫描记录(3)".
						tv_history.setText("我的扫描记录(" + list.size() + ")");
						lv_history.setAdapter(new SimpleAdapter(MainActivity.this, list, R.layout.search_history,
								new String[] { "code" }, new int[] { R.id.search_name }));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A failed history load leaves the list as it was, with no message.
			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
			}
		});
	}
}
