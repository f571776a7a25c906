/*
 * Shows the user's account screen and switches it between a logged-out layout and a logged-in
 * layout, deciding by whether ApplicationEx.userId is set. On start, a logged-in user is logged in
 * again with the stored name and password through mApi. The shared callback then copies the
 * returned member record into static ApplicationEx fields and the views. It also starts lookups
 * for the share URL, third-party bindings and warband levels while those are missing. Changing the
 * avatar runs from a picker dialog through onActivityResult to a square crop, then to
 * UploadImageTask, which posts a signed request and reloads the user when the upload succeeds.
 */
package com.gardebex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.ZXing.activity.MainActivity;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.io.net.UploadImage;
import com.gardebex.app.model.base.User;
import com.gardebex.app.model.base.WarbandLevel;
import com.gardebex.app.ui.activity.Collection;
import com.gardebex.app.ui.activity.IUserOrder;
import com.gardebex.app.ui.activity.LoginShopReview;
import com.gardebex.app.ui.activity.Setup;
import com.gardebex.app.ui.activity.UserCard;
import com.gardebex.app.ui.activity.UserCardsPok;
import com.gardebex.app.ui.activity.UserEvent;
import com.gardebex.app.ui.activity.UserInfo;
import com.gardebex.app.ui.activity.UserLogin;
import com.gardebex.app.ui.activity.UserScore;
import com.gardebex.app.ui.activity.UserTra;
import com.gardebex.app.ui.activity.WarBandList;
import com.gardebex.app.ui.activity.WarList;
import com.gardebex.app.util.Constant;
import com.gardebex.app.util.ImageFileUtils;
import com.gardebex.app.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.wp.gardebex.app.ApplicationEx;
import com.wp.gardebex.app.NotificationDetails;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The root view is inflated once and kept in main, so every other view field stays bound to that
 * same tree each time the fragment's view is recreated.
 */
@SuppressLint("CutPasteId")
public class UserCenter extends Fragment implements View.OnClickListener {

	public static boolean istatrs = false;
	/**
	 * Request codes for startActivityForResult. They share names with imported activity classes,
	 * but UserLogin.class still resolves to the class literal, while a bare UserLogin in an
	 * expression is this int.
	 */
	private static final int UserLogin = 1;
	private static final int UserReg = 2;
	private static final int UserInfo = 3;

	/**
	 * Created lazily in onActivityCreated, which the fragment lifecycle runs before onStart, so
	 * onStart and the callbacks can rely on it being non-null.
	 */
	private API mApi;
	private View main;
	private LinearLayout logLayout, logLayout2, infoLayout, infoLayout2;
	private TextView user_name, user_log, user_fav, user_score, user_account,
			user_attention, tv_credit;
	private ImageView private_img, img_level;
	private ImageLoader imageLoader;
	private ProgressDialog mProgressDialog;
	/**
	 * Path and URI of the PNG written for cropping or upload; onPostExecute decodes mFilePath to
	 * show the new avatar.
	 */
	private Uri mFileUri;
	private Bitmap mBitmap;
	private String mFilePath;

	/**
	 * Must equal the literal 6 passed by cropImageUri, so the crop result reaches the upload
	 * branch of onActivityResult.
	 */
	private static final int IMAGE_CROP_CAPTURE = 6;// 裁剪图片
	private SharedPreferences sp_share;
	private String imageFile = "";
	/**
	 * File name handed to the first picker helper in onClick and read back from
	 * Constant.TEMP_SDCARD_DIR when request code 5 returns.
	 */
	private String TEMP = "temp.jpg";
	/**
	 * Set when the user picks an avatar source and cleared in onPostExecute; while it is true,
	 * onStart skips the user refresh that returning from the picker would otherwise trigger.
	 */
	private boolean isUpUserHead = false;
	// =============图片上传的基本参数，version,client,sign===============
	private String version = "1.2";
	private String client = "";
	private String text = "";
	private String sign = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate and wire every click listener only on the first call; later calls reuse the
		// cached tree.
		if (main == null) {
			main = inflater.inflate(R.layout.user_center, container, false);
			
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			logLayout = (LinearLayout) main.findViewById(R.id.logLayout);
			logLayout2 = (LinearLayout) main.findViewById(R.id.logLayout2);
			infoLayout = (LinearLayout) main.findViewById(R.id.infoLayout);
			infoLayout2 = (LinearLayout) main.findViewById(R.id.ll_info);
			user_name = (TextView) main.findViewById(R.id.user_name);
			tv_credit = (TextView) main.findViewById(R.id.tv_credit);
			user_account = (TextView) main.findViewById(R.id.user_account);
			img_level = (ImageView) main.findViewById(R.id.img_level);
			user_log = (TextView) main.findViewById(R.id.friend_log);
			user_fav = (TextView) main.findViewById(R.id.friend_fav);
			user_score = (TextView) main.findViewById(R.id.user_score);
			user_attention = (TextView) main
					.findViewById(R.id.friend_attention);
			private_img = (ImageView) main.findViewById(R.id.private_img);
			private_img.setOnClickListener(this);
			// 模块按钮
			main.findViewById(R.id.btn_login).setOnClickListener(this);
			main.findViewById(R.id.collection_ll).setOnClickListener(this);
			main.findViewById(R.id.user_tra_ll).setOnClickListener(this);
			main.findViewById(R.id.login_shop_review_ll)
					.setOnClickListener(this);
			main.findViewById(R.id.order_ll).setOnClickListener(this);
			main.findViewById(R.id.score_ll).setOnClickListener(this);
			main.findViewById(R.id.cards_pok_ll).setOnClickListener(this);
			main.findViewById(R.id.mycard_ll).setOnClickListener(this);

			main.findViewById(R.id.myEvent_ll).setOnClickListener(this);
			main.findViewById(R.id.myteam_ll).setOnClickListener(this);
			main.findViewById(R.id.myyuezhan_ll).setOnClickListener(this);
			main.findViewById(R.id.myyingzhan_ll).setOnClickListener(this);

			main.findViewById(R.id.message_ll).setOnClickListener(this);
			
			main.findViewById(R.id.set_tv).setOnClickListener(this);
			main.findViewById(R.id.user_info_ll).setOnClickListener(this);
			main.findViewById(R.id.code_sweep).setOnClickListener(this);
			
		}
		// A view can have only one parent, so the cached tree is detached from any container it
		// kept from before; returning it still attached would make the host throw when it adds the
		// view again.
		ViewGroup parentGroup = (ViewGroup) main.getParent();
		if (parentGroup != null) {
			parentGroup.removeView(main);
		}
		return main;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mApi == null) {
			mApi = new API(getActivity());
		}
		// Start from the logged-out layout so that swithLayout always sets the final visibility of
		// all four layouts from userId.
		logLayout.setVisibility(View.VISIBLE);
		infoLayout.setVisibility(View.GONE);
		swithLayout();
	}

	/**
	 * Shows member data cached in ApplicationEx, not data fetched here; user_account is always the
	 * fixed text "￥0 " in this class.
	 */
	private void swithLayout() {
		if (ApplicationEx.userId != null) {
			logLayout.setVisibility(View.GONE);
			logLayout2.setVisibility(View.GONE);
			infoLayout2.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.VISIBLE);
			user_name.setText(ApplicationEx.userNmae);
			user_account.setText("￥0 ");
			user_score.setText("【" + ApplicationEx.userScore + "积分】");
			user_log.setText(ApplicationEx.orders);
			user_fav.setText(ApplicationEx.favs);
			user_attention.setText(ApplicationEx.reviews);
			if (ApplicationEx.icon != null) {
				// When network downloads are turned off app-wide, they are allowed for this one
				// avatar load and turned off again in the failure and completion callbacks.
				if (ApplicationEx.getIsDenyNet()) {
					// 临时允许网络下载头像，加载结束后恢复禁止
					ImageLoader.getInstance().denyNetworkDownloads(false);
					ImageLoader.getInstance().displayImage(ApplicationEx.icon,
							private_img, null, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									ImageLoader.getInstance()
											.denyNetworkDownloads(true);

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									ImageLoader.getInstance()
											.denyNetworkDownloads(true);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				} else {
					ImageLoader.getInstance().displayImage(ApplicationEx.icon,
							private_img);
				}
			}
		} else {
			logLayout.setVisibility(View.VISIBLE);
			logLayout2.setVisibility(View.VISIBLE);
			infoLayout2.setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);
		}
	}

	// 统一返回登录返回成功后将用户信息更新
	@Override
	public void onResume() {
		user_name.setText(ApplicationEx.userNmae);
		super.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 5 is handled when data is null; every other branch needs a result
		// Intent.
		if (data != null) {
			if (requestCode == UserLogin) {
				// The flag defaults to true, so a result without the extra counts as a login; this
				// branch also needs userId to be set before it refreshes.
				boolean xStart = data.getBooleanExtra("xStart", true);
				if (xStart && ApplicationEx.userId != null) {

					swithLayout();
					setMemberData(data);
				}
			} else if (requestCode == UserReg) {

				boolean LoginStart = data.getBooleanExtra("LoginStart", true);
				if (LoginStart) {
					swithLayout();
					setMemberData(data);
				}
			} else if (requestCode == UserInfo) {

				// Only the layouts switch to logged-out here; login info is not cleared in this
				// branch, unlike showLogin.
				boolean Exit_Start = data.getBooleanExtra("Exit_Start", true);
				if (Exit_Start) {
					logLayout.setVisibility(View.VISIBLE);
					logLayout2.setVisibility(View.VISIBLE);
					infoLayout.setVisibility(View.GONE);
					infoLayout2.setVisibility(View.GONE);
				}
			} else if (requestCode == IMAGE_CROP_CAPTURE) {
				// The crop was started with return-data true, so the cropped bitmap arrives in the
				// "data" extra rather than as a file.
				mFileUri = null;
				mFilePath = null;
				Bitmap bitmap = null;
				Bundle extras = data.getExtras();
				if (extras != null) {
					bitmap = extras.getParcelable("data");
					if (bitmap == null) {
						Log.i("ImageUpload", "无法获取图片数据");
						Toast.makeText(getActivity(), "无法获取图片数据",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					Toast.makeText(getActivity(), "获取图片数据失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Recycle the previous bitmap before replacing it, so repeated avatar changes do
				// not keep old pixel buffers alive.
				if (mBitmap != null) {
					mBitmap.recycle();
					mBitmap = null;
				}
				// mBitmap holds a compressed copy, but the file that is saved and uploaded is
				// written from the cropped bitmap itself, named by the current time in
				// milliseconds plus ".png".
				mBitmap = ImageFileUtils.compressImage(bitmap);
				mFilePath = ImageFileUtils.getImageTmpDir()
						+ System.currentTimeMillis() + ".png";
				ImageFileUtils.savePngImage(bitmap, mFilePath);
				mFileUri = Uri.fromFile(new File(mFilePath));

				if (mFileUri != null) {
					// The upload runs in the background from the saved path; afterwards mBitmap is
					// replaced by a bitmap decoded back from that file.
					UploadImageTask task = new UploadImageTask();
					task.execute(mFilePath);

					try {
						ContentResolver cr = getActivity()
								.getContentResolver();
						mBitmap = BitmapFactory.decodeStream(cr
								.openInputStream(mFileUri));

					} catch (FileNotFoundException e) {
						e.printStackTrace();

					}
				}
			} else if (requestCode == 7) {
				Uri uri = data.getData();
				cropImageUri(uri);
			}

		} else {
			// Reads the TEMP file, copies it as a PNG into the image temp dir and crops that copy,
			// so the crop never works on the TEMP file itself.
			if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
				imageFile = Constant.TEMP_SDCARD_DIR + "/" + TEMP;
				Bitmap bpShow = Utility
						.getBitmapFromSDcard(imageFile, 250000);
				mFilePath = ImageFileUtils.getImageTmpDir()
						+ System.currentTimeMillis() + ".png";
				Log.v("mFilePath", mFilePath);
				ImageFileUtils.savePngImage(bpShow, mFilePath);
				cropImageUri(Uri.fromFile(new File(mFilePath)));
			}
		}
	}

	/**
	 * 按指定编码获取待签名内容的字节
	 * 
	 * @param content
	 *            待签名的内容
	 * @param charset
	 *            编码
	 * @return byte[]
	 * @throws RuntimeException
	 *             编码集不支持时
	 */
	private byte[] getContentBytes(String content, String charset) {
		// A null or empty charset falls back to the platform default; an unsupported name becomes
		// an unchecked RuntimeException. The upload passes "utf-8".
		byte[] bs = null;
		if (charset == null || "".equals(charset)) {
			bs = content.getBytes();
		} else {
			try {
				bs = content.getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);
			}
		}
		return bs;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshes member data by logging in again with the stored name and password; the
		// response goes to callback.
		if (ApplicationEx.userId != null && !isUpUserHead) {
			User user = mApi.iniUser(null, ApplicationEx.userNmae,
					ApplicationEx.userPass, null, null);
			mApi.logAydUser(mApi.iniMyJson(null, null, null, user, null),
					callback);
		}
	}

	/**
	 * Takes the image path as params[0]; doInBackground runs off the UI thread, while onPreExecute
	 * and onPostExecute run on it and touch the dialog and views.
	 */
	class UploadImageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage("正在上传头像...");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String s = "";
			UploadImage ui = new UploadImage();
			// With no path, or a userId equal to the empty string, a canned JSON with success
			// "false" is returned, so onPostExecute treats it as a failed upload.
			if (params.length > 0
					&& !TextUtils.equals("", ApplicationEx.userId)) {
				String path = params[0];
				Gson gson = new Gson();
				File imageFile = new File(path);
				User user = new User();
				user.setId(ApplicationEx.userId);
				user.setPwd(ApplicationEx.userPass);
				// The app version name is fetched once and cached in ApplicationEx; if the package
				// lookup fails, it stays unset and client ends in "null".
				if (ApplicationEx.verName == null
						|| ApplicationEx.verName.equals("")) {
					PackageManager pm;
					PackageInfo pi;
					try {
						pm = getActivity().getPackageManager();
						pi = pm.getPackageInfo(getActivity().getPackageName(),
								0);
						ApplicationEx.verName = pi.versionName;

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				// The _json value becomes {"user":{...},"data":[{"fileName":...,"type":"1"}]},
				// assembled by string concatenation around Gson fragments.
				Map<Object, Object> json = new HashMap<Object, Object>();
				json.put("fileName", imageFile.getName());
				json.put("type", "1");
				String mvo = "";
				mvo = "{" + "\"user\":" + gson.toJson(user) + ",";
				mvo += "\"data\":[" + gson.toJson(json) + "]}";
				// The signed text is the query without the sign parameter: with text T and key K,
				// sign is the 32-character lowercase hex of MD5(T + K) over UTF-8 bytes. The URL
				// then inserts sign between hdr and v.
				client = "android" + ApplicationEx.verName;
				text = "opt=upload&hdr=Upload&v=" + version + "&client="
						+ client + "&_json=" + mvo;
				sign = DigestUtils.md5Hex(getContentBytes(text
						+ ApplicationEx.key, "utf-8"));
				String postUrl = "";
				postUrl = "?opt=upload&hdr=Upload&sign=" + sign + "&v="
						+ version + "&client=" + client + "&_json=" + mvo;
				postUrl = ApplicationEx.ipOfAPI + postUrl;
				// 请求参数中含有用户密码，只记录接口地址
				Log.i("uploadimage", ApplicationEx.ipOfAPI);
				// The file goes as the request body, with the signed parameters in the query
				// string; the raw response string is handed to onPostExecute.
				s = ui.post(postUrl, null, imageFile);
			} else {
				s = "{\"success\":\"false\"}";
			}
			return s;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared on every outcome, so the next onStart refreshes the user again even when the
			// upload failed.
			isUpUserHead = false;
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			try {
				if (result != null) {
					// Only a "success" value of "true" counts. A missing key or bad JSON throws
					// and is only printed, leaving the old avatar on screen.
					JSONObject json = new JSONObject(result);
					String success = json.getString("success").toString();
					if (TextUtils.equals("true", success)) {
						Toast.makeText(getActivity(), "上传成功！",
								Toast.LENGTH_SHORT).show();
						// Shows the saved file at once, then logs in again so that
						// ApplicationEx.icon and the other member fields pick up the server's new
						// head image.
						Bitmap bt = BitmapFactory.decodeFile(mFilePath);
						private_img.setImageBitmap(bt);
						if (ApplicationEx.userId != null) {
							User user1 = mApi.iniUser(null,
									ApplicationEx.userNmae,
									ApplicationEx.userPass, null, null);
							mApi.logAydUser(
									mApi.iniMyJson(null, null, null, user1,
											null), callback);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared by onStart and the upload task. A "false" response, a parse error or a network
	 * failure all end in showLogin, which clears the stored login.
	 */
	public APICallbackRoot callback = new APICallbackRoot() {
		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			mProgressDialog.setMessage("正在加载用户信息...");
			mProgressDialog.show();
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			try {
				String success = response.getString("success");
				if (success.equals("true")) {
					// 保存分享登录信息SharedPreferences
					sp_share = getActivity().getSharedPreferences(
							ApplicationEx.userId + "_share", Context.MODE_PRIVATE);
					// Each side lookup runs only while its cached value is missing or unset, so
					// later refreshes skip work that already succeeded.
					if (ApplicationEx.ShareUrl == null) {
						searchUserCard();
					}
					if (!ApplicationEx.isGetOAuth)
						getOAuth2();
					if (ApplicationEx.warbandLevel == null)
						searchWarBandLevel();

					// An empty data array still leaves the side lookups running but skips the
					// member update; for example, {"success":"true","data":[]} changes no view.
					JSONArray loginArray = response.getJSONArray("data");
					if (loginArray.length() < 1) {
						return;
					}
					JSONObject object = (JSONObject) loginArray.get(0);
					setMemberData(object);
					// Switches layouts only when the logged-out layout is showing, which happens
					// on the first successful login after the fragment started logged out.
					if (logLayout.getVisibility() == View.VISIBLE) {
						swithLayout();
					}
				} else {
					showLogin();
				}
			} catch (Exception e) {
				showLogin();
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			showLogin();
		}
	};

	/*
	 * 获取第三方登录信息
	 */
	private void getOAuth2() {
		// The share SDK is initialised before any getPlatform call in the response handler.
		ShareSDK.initSDK(getActivity());
		// Asks for every third-party binding of the current user. Each record stores its id into
		// the field for its type. Status "1" also marks that platform as bound and imports saved
		// data from sp_share, or "" when none is saved. For example,
		// {"type":"3","id":"42","status":"1"} sets SinaWeiboId to "42" and isOAuthSinaWeibo to
		// true.
		mApi.getOAuth2(
				mApi.iniMyJson(null,
						mApi.iniFilterInfo("userId", "=", ApplicationEx.userId),
						null, null, null), new APICallback() {

					@Override
					public void onstart(ProgressDialog mProgressDialog) {
					}

					@Override
					public void onSucess(JSONObject response,
							ProgressDialog mProgressDialog, Bundle data) {
						try {
							String success = response.getString("success");
							if (success.equals("true")) {
								// The flag is set before the records are parsed, so a later parse
								// error does not make the lookup run again; such errors are
								// swallowed.
								ApplicationEx.isGetOAuth = true;
								JSONArray loginArray = response
										.getJSONArray("data");
								if (loginArray.length() < 1) {
									return;
								}
								// type: 1 = QQ, 3 = 新浪微博, 5 = 微信
								for (int i = 0; i < loginArray.length(); i++) {
									JSONObject object = (JSONObject) loginArray
											.get(i);
									if (object.getString("type")
											.equals("1")) {
										ApplicationEx.QQId = object
												.getString("id");
									}
									if (object.getString("type").equals(
											"3")) {
										ApplicationEx.SinaWeiboId = object
												.getString("id");
									}
									if (object.getString("type").equals(
											"5")) {
										ApplicationEx.WechatId = object
												.getString("id");
									}
									if (object.getString("status").equals("1")) {
										if (object.getString("type").equals(
												"1")) {
											ApplicationEx.isOAuthQQ = true;
											ShareSDK.getPlatform(
													getActivity(), QQ.NAME)
													.getDb()
													.importData(
															sp_share.getString(
																	"QQ", ""));
										}
										if (object.getString("type").equals(
												"3")) {
											ApplicationEx.isOAuthSinaWeibo = true;
											ShareSDK.getPlatform(
													getActivity(),
													SinaWeibo.NAME)
													.getDb()
													.importData(
															sp_share.getString(
																	"SinaWeibo",
																	""));
										}
										if (object.getString("type").equals(
												"5")) {
											ApplicationEx.isOAuthWechat = true;
											ShareSDK.getPlatform(
													getActivity(),
													Wechat.NAME).getDb()
													.importData(
															sp_share.getString(
																	"Wechat", ""));
										}
									}
								}
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(String errmes,
							ProgressDialog mProgressDialog, Bundle data) {

					}

				});
	}

	/**
	 * 查询战队等级
	 * 
	 */
	private void searchWarBandLevel() {
		// Gson turns the whole data array into List<WarbandLevel>; on failure the static list
		// stays null and the next successful login asks again.
		mApi.getWarBandLevel(
				mApi.iniMyJson(null, null, null, null, null),
				new APICallback() {

					@Override
					public void onstart(ProgressDialog mProgressDialog) {
					}

					@Override
					public void onSucess(JSONObject response,
							ProgressDialog mProgressDialog, Bundle data) {
						try {
							String success = response.getString("success");
							if (success.equals("true")) {
								Gson gson = new Gson();
								ApplicationEx.warbandLevel = new ArrayList<WarbandLevel>();
								ApplicationEx.warbandLevel = gson
										.fromJson(
												response.getJSONArray("data")
														.toString(),
												new TypeToken<List<WarbandLevel>>() {
												}.getType());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errmes,
							ProgressDialog mProgressDialog, Bundle data) {
					}
				});
	}

	/**
	 * 查询分享链接
	 * 
	 */
	private void searchUserCard() {
		// Takes the url of the first advert with type 5 and appends userCode. A result that does
		// not start with "http" gets ipOfIMG in front: url "/s?c=" with code "AB" becomes ipOfIMG
		// + "/s?c=AB".
		mApi.getAdverts(mApi.iniMyJson(null, mApi.iniFilterInfo("type", "=",
				"5"), null, null, null), new APICallback() {

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
			}

			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				try {
					String success = response.getString("success");
					if (success.equals("true")) {
						String urlS = "";
						JSONArray loginArray = response.getJSONArray("data");
						if (loginArray != null && loginArray.length() >= 1) {
							JSONObject object = (JSONObject) loginArray.get(0);
							urlS = object.getString("url");
							ApplicationEx.ShareUrl = urlS + ApplicationEx.userCode;
							if (!ApplicationEx.ShareUrl.substring(0, 4).equals(
									"http")) {
								ApplicationEx.ShareUrl = ApplicationEx.ipOfIMG
										+ ApplicationEx.ShareUrl;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errmes,
					ProgressDialog mProgressDialog, Bundle data) {
			}
		});
	}

	/**
	 * Reverts to the logged-out layout and clears the stored login through the application object,
	 * so later onStart calls skip the refresh while userId is unset.
	 */
	private void showLogin() {
		logLayout.setVisibility(View.VISIBLE);
		logLayout2.setVisibility(View.VISIBLE);
		infoLayout2.setVisibility(View.GONE);
		infoLayout.setVisibility(View.GONE);
		ApplicationEx app = ((ApplicationEx) getActivity().getApplication());
		app.clearLoginInfo();
	}

	/**
	 * 显示用户信息
	 * 
	 * @param json
	 */
	private void setMemberData(JSONObject json) {
		// Keys such as "gender.id" are literal flat keys in the record, not nested objects. The
		// six getString keys are required: a missing one throws, and the catch skips every later
		// assignment, including the static fields.
		try {
			String i_reviews = null;
			String i_favs = null;
			String i_orders = null;
			String i_userCode = null;
			String i_headImg = null;
			String i_score = "";
			String i_hasHealthCard = "";// 是否有健康卡
			String i_userGender = null;
			String i_userAge = null;
			i_reviews = json.getString("reviews");
			i_favs = json.getString("favs");
			i_orders = json.getString("orders");
			i_score = json.getString("score");
			i_userCode = json.getString("userCode");
			i_hasHealthCard = json.getString("hasHealthCard");
			if (!json.isNull("gender.id")) {
				i_userGender = json.getString("gender.id");
			}
			// An age of "0" is treated as no age and stored as null.
			if (!json.isNull("age")
					&& !json.getString("age").equals("0")) {
				i_userAge = json.getString("age");
			}
			if (!json.isNull("headImg_attachment.attachmentPath")) {
				i_headImg = json.getString("headImg_attachment.attachmentPath");
				// A relative path gets ipOfIMG in front: "upload/a.png" becomes ipOfIMG +
				// "upload/a.png"; full URLs are kept as they are.
				if (!i_headImg.startsWith("http")) {
					ApplicationEx.icon = ApplicationEx.ipOfIMG + i_headImg;

				} else {
					ApplicationEx.icon = i_headImg;
				}
			}
			if (!json.isNull("headImg_attachment.id") && !json.getString("headImg_attachment.id").equals("")) {
				String id=json.getString("headImg_attachment.id");
				ApplicationEx.iconId = id;
			}
			// The static fields are written before the views, so a missing level or credit still
			// leaves ApplicationEx updated while those two views are not.
			ApplicationEx.favs = i_favs;
			ApplicationEx.reviews = i_reviews;
			ApplicationEx.orders = i_orders;
			ApplicationEx.userScore = i_score;
			ApplicationEx.userCode = i_userCode;
			ApplicationEx.userHasHealthCard = i_hasHealthCard;
			ApplicationEx.userGender = i_userGender;
			ApplicationEx.userAge = i_userAge;
			user_log.setText(i_orders);
			user_fav.setText(i_favs);
			user_attention.setText(i_reviews);
			setLevel(json.getInt("level"));
			tv_credit.setText(json.getString("credit"));
			user_account.setText("￥0 ");
			user_score.setText("【" + i_score + "积分】");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the views from extras of the login or registration result without touching
	 * ApplicationEx. A missing or non-numeric "level" throws NumberFormatException in parseInt,
	 * which is caught, so the avatar is then not reloaded.
	 */
	private void setMemberData(Intent data) {
		try {
			String reviews = data.getStringExtra("reviews");
			String favs = data.getStringExtra("favs");
			String orders = data.getStringExtra("orders");
			String score = data.getStringExtra("score");
			String name = data.getStringExtra("username");

			user_name.setText(name);
			user_account.setText("￥0 ");
			user_score.setText("【" + score + "积分】");
			user_fav.setText(favs);
			user_attention.setText(reviews);
			user_log.setText(orders);
			setLevel(Integer.parseInt(data.getStringExtra("level")));
			if (ApplicationEx.icon != null) {
				imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(ApplicationEx.icon, private_img);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Levels 0 to 6 each map to a badge; any other value leaves the current background unchanged.
	 */
	private void setLevel(int level) {
		switch (level) {
		case 0:
			img_level.setBackgroundResource(R.drawable.ico_level0_cg);
			break;
		case 1:
			img_level.setBackgroundResource(R.drawable.ico_level1_cg);
			break;
		case 2:
			img_level.setBackgroundResource(R.drawable.ico_level2_cg);
			break;
		case 3:
			img_level.setBackgroundResource(R.drawable.ico_level3_cg);
			break;
		case 4:
			img_level.setBackgroundResource(R.drawable.ico_level4_cg);
			break;
		case 5:
			img_level.setBackgroundResource(R.drawable.ico_level5_cg);
			break;
		case 6:
			img_level.setBackgroundResource(R.drawable.ico_level6_cg);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the review, favourite and shop-review entries check userId here; the other entries
		// open their screens without a check.
		case R.id.btn_login:
			// 登录
			Intent intent = new Intent(getActivity(), UserLogin.class);
			startActivityForResult(intent, UserLogin);
			break;
		case R.id.code_sweep:
			//二维码扫描
			Intent i=new Intent(getActivity(),MainActivity.class);
			startActivity(i);
			break;
		case R.id.set_tv:
			//设置
			Intent i1 = new Intent(getActivity(), Setup.class);
			startActivity(i1);
			break;
		case R.id.private_img:
			// Both choices set isUpUserHead before leaving the fragment: the first item ("take a
			// photo") passes TEMP as the file name, and the second opens the local picker.
			// setMkdir makes sure the temp image dir exists for the PNG written later.
			final CharSequence[] items = { "手机拍照", "手机相册" };
			ImageFileUtils.setMkdir(ImageFileUtils.getImageTmpDir());
			new AlertDialog.Builder(getActivity())
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							isUpUserHead = true;
							switch (item) {
							case 0:
								Utility.getPictureFromCamera_fragment(
										UserCenter.this, getActivity(), TEMP);

								break;
							case 1:
								Utility.getPictureFormLocal_fragment(
										UserCenter.this, getActivity());

								break;
							default:
								break;
							}
						}
					}).setTitle("提示").show();
			ImageFileUtils.setMkdir(ImageFileUtils.getImageTmpDir());
			break;
		case R.id.user_info_ll:// 用户详细信息
			Intent intent2 = new Intent(getActivity(), UserInfo.class);
			startActivityForResult(intent2, UserInfo);
			break;
		case R.id.user_tra_ll:// 用户点评记录
			if (ApplicationEx.userId != null) {

				Intent intent3 = new Intent(getActivity(), UserTra.class);
				startActivity(intent3);
			} else {
				Toast.makeText(getActivity(), "请先登录!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.collection_ll:// 用户收藏记录
			if (ApplicationEx.userId != null) {

				Intent intent4 = new Intent(getActivity(), Collection.class);
				startActivity(intent4);
			} else {
				Toast.makeText(getActivity(), "请先登录!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.login_shop_review_ll:

			if (ApplicationEx.userId != null) {

				Intent intent5 = new Intent(getActivity(),
						LoginShopReview.class);
				startActivity(intent5);
			} else {
				Toast.makeText(getActivity(), "请先登录!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.order_ll:
			Intent intent6 = new Intent(getActivity(), IUserOrder.class);
			startActivity(intent6);
			break;
		case R.id.score_ll:// 用户积分
			Intent intent7 = new Intent(getActivity(), UserScore.class);
			startActivity(intent7);
			break;
		case R.id.cards_pok_ll:// 用户卡套餐
			Intent intent8 = new Intent(getActivity(), UserCardsPok.class);
			startActivity(intent8);
			break;
		case R.id.myEvent_ll:// 我的赛事
			Intent intent9 = new Intent(getActivity(), UserEvent.class);
			startActivity(intent9);
			break;

		case R.id.myteam_ll:// 我们战队
			Intent intent11 = new Intent(getActivity(), WarBandList.class);
			startActivity(intent11);
			break;

		// WarList gets warTypeLeaderId 1 for the challenge list and 2 for the response list; both
		// entries open the same activity.
		case R.id.myyuezhan_ll:// 约战列表
			Intent intent12 = new Intent(getActivity(), WarList.class);
			intent12.putExtra("warTypeLeaderId", 1);
			startActivity(intent12);
			break;

		case R.id.myyingzhan_ll:// 应战列表
			Intent intent13 = new Intent(getActivity(), WarList.class);
			intent13.putExtra("warTypeLeaderId", 2);
			startActivity(intent13);
			break;

		case R.id.mycard_ll:// 我的会员卡
			Intent intent10 = new Intent(getActivity(), UserCard.class);
			startActivity(intent10);
			break;

		case R.id.message_ll:// 我的通知消息
			Intent intent14 = new Intent(getActivity(), NotificationDetails.class);
			startActivity(intent14);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the system crop action for a 1:1 crop scaled to 150 by 150 with the bitmap returned in
	 * the result extras. The literal 6 must stay equal to IMAGE_CROP_CAPTURE.
	 */
	public void cropImageUri(Uri uri) {
		Log.v("cropImageUri", "cropImageUri");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 6);
	}
}
