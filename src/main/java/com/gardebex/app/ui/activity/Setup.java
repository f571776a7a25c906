/*
 * Settings screen that toggles push notifications and a mobile-network image-loading switch, opens
 * the help, about, server and feedback screens, and runs an in-app update check. The update path
 * starts at UpdateOnClick, which sends a filtered request through API. appUpdateCallback parses
 * the reply into appUpdates and compares its first entry with the installed versionName through
 * diffVersion. If the user confirms, a background thread calls downloadAPK to write the package
 * into the storage root's download folder and uses changeText to push status and progress onto the
 * UI thread. The file goes to the package installer only when hasSameSignature accepts it.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.model.base.AppUpdate;
import com.gardebex.app.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wp.gardebex.app.ApplicationEx;
import com.wp.gardebex.app.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class Setup extends Activity {

	private API mApi;
	private ProgressBar progressBar;
	private TextView textView;

	private SharedPreferences sp;

	private ImageView pushSwitchImageView;
	private ImageView g2g3ImageView;

	/**
	 * Replaced wholesale by the parsed server list; every reader uses only index 0.
	 */
	private List<AppUpdate> appUpdates = new ArrayList<AppUpdate>();

	/**
	 * Handles the update query. If success is not "true", appUpdates keeps its earlier contents.
	 * When that list is empty, get(0) throws and the surrounding catch ends the callback with no
	 * dialog or toast.
	 */
	private APICallback appUpdateCallback = new APICallback() {
		@Override
		public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
			try {
				if (response.getString("success").equals("true")) {
					Gson gson = new Gson();
					appUpdates = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<AppUpdate>>() {
					}.getType());

				}
				Log.e("版本号比较", appUpdates.get(0).getAppVersion().toString());
				// The confirmation dialog shows the entry's content text only when diffVersion
				// reports the server version as newer; otherwise a short toast says the app is
				// current.
				if (diffVersion(appUpdates.get(0).getAppVersion())) {

					new AlertDialog.Builder(Setup.this).setTitle(R.string.message_title).setMessage(appUpdates.get(0).getContent())
							.setPositiveButton(R.string.OK_text, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									textView.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.VISIBLE);

									// The download blocks, so it runs off the UI thread. The steps
									// are ordered so the file is fully written before the
									// signature check reads it.
									new Thread(new Runnable() {
										@Override
										public void run() {
											progressBar.setMax(100);
											progressBar.setProgress(0);

											progressBar.setProgress(10);
											changeText(1);

											String downloadUrl = appUpdates.get(0).getDownUrl();
											downloadAPK(downloadUrl);

											changeText(2);
											progressBar.setProgress(100);
											// This path is built the same way as the one in
											// downloadAPK, so the two must change together.
											String sdPath = getSDPath();
											String path = sdPath + "/download/" + "gardebex.apk";
											// The installer is offered only a package whose name
											// and signatures match this app. Any other file,
											// including one that cannot be parsed, is deleted.
											if (hasSameSignature(path)) {
												Intent intent = new Intent(Intent.ACTION_VIEW);
												intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
												startActivity(intent);
											} else {
												new File(path).delete();
											}
											// Waits one second, then closes the screen whether or
											// not the installer was started.
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
											}
											finish();
										}
									}).start();
								}
							}).setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
				} else {
					Toast.makeText(Setup.this, "当前已经是最新版本！", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
			}
		}

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
			
		}
	};

	/**
	 * Back finishes the activity and still passes the key on to default handling.
	 */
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

		setContentView(R.layout.user_setup);

		mApi = new API(this);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		textView = (TextView) findViewById(R.id.textView1);
		pushSwitchImageView = (ImageView) findViewById(R.id.pushSwitch_iv);
		g2g3ImageView = (ImageView) findViewById(R.id.g2g3_iv);
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// The switch image follows the process-wide ApplicationEx.isPTP flag as it stands at
		// launch, not a fresh read of the stored preference.
		if (ApplicationEx.isPTP) {// 2g3g
			g2g3ImageView.setImageResource(R.drawable.switch_on);
		} else {
			g2g3ImageView.setImageResource(R.drawable.switch_off);
		}

		pushBackChange();

	}

	/**
	 * Queries the push service each time instead of caching, so the image follows whatever state
	 * the service reports right after a start or stop call.
	 */
	private void pushBackChange() {
		if (PushManager.isPushEnabled(getApplicationContext())) {// 开启
			pushSwitchImageView.setImageResource(R.drawable.switch_on);
		} else {// 关闭 pushSwitch_iv
			pushSwitchImageView.setImageResource(R.drawable.switch_off);
		}
	}

	/**
	 * Flips push on or off. Starting needs the api_key meta-data value read by Utils.getMetaValue;
	 * pushBackChange then repaints the switch.
	 */
	public void MessageOnClick(View view) {
		if (PushManager.isPushEnabled(getApplicationContext())) {// 开启
			// 停止百度云推送
			PushManager.stopWork(getApplicationContext());
			pushBackChange();

		} else { // 关闭
			// 启动百度云推送
			PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(Setup.this, "api_key"));
			pushBackChange();

		}
	}

	/**
	 * Toggles the mobile-network flag in memory and saves it under key 2G3G in the userInfo
	 * preferences with a synchronous commit. It then passes ApplicationEx.getIsDenyNet() to the
	 * image loader so its network-download policy changes at once.
	 */
	public void G2G3OnClick(View view) {
		if (ApplicationEx.isPTP) {// 开启
			ApplicationEx.isPTP = false;
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("2G3G", false);
			editor.commit();
			g2g3ImageView.setImageResource(R.drawable.switch_off);

		} else { // 关闭
			ApplicationEx.isPTP = true;
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("2G3G", true);
			editor.commit();
			g2g3ImageView.setImageResource(R.drawable.switch_on);
		}
		ImageLoader.getInstance().denyNetworkDownloads(ApplicationEx.getIsDenyNet());
	}

	public void onlineSerOnClick(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://wpa.qq.com/msgrd?v=3&uin=100000000&site=qq&menu=yes"));
		startActivity(intent);
	}

	public void phoneSerOnClick(View view) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
		startActivity(intent);
	}

	public void UpdateOnClick(View view) {
		appUpdate();
	}

	public void AboutCGOnClick(View view) {
		Intent intent = new Intent(this, AboutCG.class);
		startActivity(intent);
	}

	public void SetServerOnClick(View view) {
		Intent intent = new Intent(this, SetServer.class);
		startActivity(intent);
	}

	public void BtnRegOnClick(View view) {
		finish();
	}

	private void appUpdate() {
		// Asks the server for update records filtered by appName = android; the result arrives in
		// appUpdateCallback.
		mApi.getAppUpdate(mApi.iniMyJson(null, mApi.iniFilterInfo("appName", "=", "android"), null, null, null), this.appUpdateCallback);
	}

	public void Feedback(View view) {
		Intent intent = new Intent(this, UserFeedback.class);
		startActivity(intent);
	}

	// 比较新最新版本与当前版本的大小
	private boolean diffVersion(String mapVersion) {
		// If getVersionName throws, lastVersion stays empty rather than null and is compared as it
		// is. A null versionName makes any server version count as newer.
		String lastVersion = "";
		try {
			lastVersion = getVersionName();
		} catch (Exception ex) {
		}

		if (lastVersion == null) {
			return true;
		} else if (compareString(lastVersion, mapVersion) < 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Ordering is left to Utility.compareVersion; diffVersion uses only the sign of the result.
	 */
	public int compareString(String a, String b) {
		return Utility.compareVersion(a, b);
	}

	// 校验下载的APK与当前应用的包名和签名一致
	private boolean hasSameSignature(String apkPath) {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			// An archive that cannot be parsed or has no signatures is rejected before the
			// installed package is queried.
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
				return false;
			}
			PackageInfo currentInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Both the package name and the whole signature array must match. Arrays.equals
			// compares element by element, so count and order matter.
			return getPackageName().equals(archiveInfo.packageName) && Arrays.equals(archiveInfo.signatures, currentInfo.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	// Get the version name
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	// 下载APK

	private void downloadAPK(String apkUrl) {
		URL url;
		HttpURLConnection urlConn;
		InputStream is;
		FileOutputStream os;
		// Always writes the same file name, replacing any earlier download.
		String path = getSDPath() + "/download/gardebex.apk";
		try {
			// Creates the download folder on first use; mkdirs also creates any missing parent
			// folders.
			File mFile = new File(getSDPath() + "/download/");
			if (!mFile.exists()) {
				mFile.mkdirs();
			}

			url = new URL(apkUrl);
			urlConn = (HttpURLConnection) url.openConnection();
			is = urlConn.getInputStream();
			File myfile = new File(path);
			os = new FileOutputStream(myfile);
			byte b[] = new byte[1024];
			int count = 0;
			int counti = 0;
			// Each read fills at most 1024 bytes and counti counts reads. The first status tick
			// fires on read 160, then on every 80th read after it, for example reads 160, 240 and
			// 320.
			while ((count = is.read(b)) != -1) {
				os.write(b, 0, count);
				counti++;
				if (counti > 80) {
					if (counti % 80 == 0) {
						changeText(3);
					}
				}
			}
			is.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the download thread; posting through textView runs the update on the UI thread.
	 * Step 1 announces the download at 10%, step 2 marks completion at 100%, and any other step
	 * adds one percent.
	 */
	private void changeText(final int step) {

		final TextView textView1 = (TextView) findViewById(R.id.textView1);
		textView.post(new Runnable() {
			@Override
			public void run() {
				if (step == 1) {
					Toast.makeText(Setup.this, "发现更新，正在下载新版程序...\n稍后请覆盖安装...", Toast.LENGTH_LONG).show();
					textView1.setText("发现更新，正在下载新版程序...\n稍后请覆盖安装...");
					progressBar.setProgress(10);
				} else {
					if (step == 2) {
						textView1.setText("下载完成，请覆盖安装...");
						progressBar.setProgress(100);
						Toast.makeText(Setup.this, "下载完成，请覆盖安装...", Toast.LENGTH_LONG).show();
					} else {
						if (progressBar.getProgress() <= 100) {
							progressBar.setProgress(progressBar.getProgress() + 1);
						} else {
							progressBar.setProgress(10);
						}
					}
				}
			}
		});

	}

	// 得到SD目录
	private String getSDPath() {
		// Falls back to the internal data directory when external storage is not mounted, so the
		// download path may point there.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		} else {
			sdDir = Environment.getDataDirectory();
		}
		return sdDir.toString();
	}

}
