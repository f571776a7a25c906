/*
 * Screen for writing a review of a shop tied to an order: the user enters text and a star rating,
 * and may attach a camera or gallery image that becomes the add-image button's background.
 * Submitting checks for non-empty text and a logged-in user. With an image, UploadImageTask
 * compresses and posts it to a signed URL, stores the returned id in mUploadImageId and then calls
 * comment(); without one, comment() runs directly. comment() sends one ShopReviews through
 * API.addShopReview and, when the response's success field is "true", sets result code 1 and
 * finishes.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.io.net.UploadImage;
import com.gardebex.app.model.base.ShopReviews;
import com.gardebex.app.model.base.User;
import com.gardebex.app.util.Constant;
import com.gardebex.app.util.ImageFileUtils;
import com.gardebex.app.util.Utility;
import com.wp.gardebex.app.ApplicationEx;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加场馆评论
 */
public class CGAddCommentActivity extends Activity {

	private EditText             mEtCotent;
	private RatingBar            mRate;
	/**
	 * Decoded preview bitmap; its presence, not mFilePath, decides in clickSubmit whether an
	 * upload happens first. It is recycled when replaced and in onDestroy.
	 */
	private Bitmap               mBmpShow;
	private Button               mBtnAddImage;
	/**
	 * Path of the chosen image: set to the expected camera output file before the camera opens, or
	 * to the gallery file once its Uri resolves to a png or jpg path.
	 */
	private String               mFilePath;
	private ProgressDialog       mProgressDialog;

	private long      mUserId;
	private String    mShopName;
	/**
	 * Server id of the uploaded image; it stays 0 until an upload succeeds, and comment() attaches
	 * it only when it is above 0.
	 */
	private long      mUploadImageId;
	private long      mShopId;
	private long      mOrderId;
	
	/**
	 * version and client go both into the signed text and into the URL query, so one request must
	 * use the same values in both places.
	 */
	private String version = "1.2";
	private String client = "";
	private String text = "";
	private String sign = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_cg_comment);
		Intent intent = this.getIntent();
		// The ids are parsed only when shopId is present; otherwise mShopId and mOrderId stay 0.
		// Long.parseLong throws NumberFormatException on a null or non-numeric extra.
		if (intent.getStringExtra("shopId") != null) {
			mShopName = intent.getStringExtra("shopName");
			mShopName = (mShopName == null) ? "" : mShopName;
			mShopId   = Long.parseLong(intent.getStringExtra("shopId"));
			mOrderId  = Long.parseLong(intent.getStringExtra("orderId"));
		}
		initView();
	}

	private void initView() {
		mRate = (RatingBar) findViewById(R.id.comment_rate);
		mBtnAddImage = (Button) findViewById(R.id.btn_acgc_add_image);
		mEtCotent = (EditText) findViewById(R.id.et_acgc_comment);
	}


	public void onBack(View v){
		this.finish();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBmpShow != null) {
			mBmpShow.recycle();
		}
	}


	public void clickGetOrCaptureImage(View v){

		final CharSequence[] items = {"手机拍照","手机相册"};
		// Prepares the temporary image directory before the source dialog opens.
		ImageFileUtils.setMkdir(ImageFileUtils.getImageTmpDir());
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					// A name such as <millis>.jpg is stored in mFilePath under TEMP_SDCARD_DIR and
					// the same name is passed to the camera call, so updateBitmap can later read
					// the photo from that path.
					String filename = System.currentTimeMillis() +".jpg";
					mFilePath = Constant.TEMP_SDCARD_DIR +filename;
					Utility.getPictureFromCamera(CGAddCommentActivity.this, filename);
					break;
				case 1:
					Utility.getPictureFormLocal(CGAddCommentActivity.this);
					break;
				default:
					break;
				}
			}
		}).setTitle("提示").show();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code 7 branch reads the picked Uri and tests for returned data, not
		// resultCode. The extension test matches only .png, .PNG, .jpg and .JPG exactly, so
		// photo.jpeg or photo.Jpg is rejected with a toast.
		if (requestCode == 7) {
			// picker was cancelled
			if (data == null) {
				return;
			}
			Uri fileUri = data.getData();
			String path = ImageFileUtils.getImageFilePath(fileUri, this);
			if (path != null && (path.endsWith(".png")||path.endsWith(".PNG")||path.endsWith(".jpg")||path.endsWith(".JPG"))) {
				mFilePath = path;
				updateBitmap();
			} else {
				Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 5 && resultCode == RESULT_OK) {
			// For the camera result, mFilePath already holds the path set in
			// clickGetOrCaptureImage.
			updateBitmap();
		}
	}
	/**
	 * Rebuilds the preview from mFilePath: frees the old bitmap, loads one with the 720*1080 =
	 * 777600 argument and passes it through ratingImage. The raw bitmap is recycled only when
	 * ratingImage returned a different object, so the bitmap being shown is never recycled here.
	 */
	private void updateBitmap() {
		if (mBmpShow != null) {
			mBmpShow.recycle();
			mBmpShow = null;
		}
		Bitmap bmpRaw = Utility.getBitmapFromSDcard(mFilePath, 720*1080);
		mBmpShow = ImageFileUtils.ratingImage(mFilePath, bmpRaw);
		if (bmpRaw != null && bmpRaw != mBmpShow ) {
			bmpRaw.recycle();
		}
		mBtnAddImage.setBackgroundDrawable(new BitmapDrawable(mBmpShow));
	}


	/**
	 * Empty text is checked first, then login; a logged-out user is sent to UserLogin and nothing
	 * is submitted. Whitespace-only text passes the length check.
	 */
	public void clickSubmit(View v) {
		if (mEtCotent.getText().length() == 0) {
			Toast.makeText(this, "评论内容不允许为空", Toast.LENGTH_SHORT).show();
		} else if (ApplicationEx.userId == null) {
			Toast.makeText(this, "请先登录!", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, UserLogin.class);
			startActivity(intent);
		} else {
			mUserId = Long.parseLong(ApplicationEx.userId);
			if (mBmpShow != null) {
				uploadImage();
			} else {
				comment();
			}
		}
	}


	private void comment() {
		API api = new API(this);
		List<ShopReviews> reviews = new ArrayList<ShopReviews>();
		ShopReviews shopReview = new ShopReviews();
		shopReview.setShop(mShopId);
		shopReview.setUserId(mUserId);
		shopReview.setOrderId(mOrderId);
		shopReview.setContent(mEtCotent.getText().toString());
		// The rating is cast to int, so 3.5 stars is sent as "3".
		shopReview.setScore(Integer.toString((int) mRate.getRating()));
		if (mUploadImageId > 0) {
			shopReview.setImg_attachment(mUploadImageId);
		}
		reviews.add(shopReview);
		api.addShopReview(api.iniMyJson(null, null, null, null, reviews),
				new APICallbackRoot() {

					@Override
					public void onSucess(JSONObject jsonObject,
							ProgressDialog mProgressDialog, Bundle data) {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						
						try {
							// The success field must equal "true" exactly; any other value, such
							// as "TRUE", takes the failure toast. Result code 1 tells the calling
							// activity that a review was added.
							if ("true".compareTo(jsonObject.getString("success")) == 0) {
								Toast.makeText(CGAddCommentActivity.this, "添加评论成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								CGAddCommentActivity.this.setResult(1, intent);
								CGAddCommentActivity.this.finish();
							} else {
								Toast.makeText(CGAddCommentActivity.this, "添加评论失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
					}

					@Override
					public void onFailure(String errmes,ProgressDialog mProgressDialog, Bundle data) {
						Toast.makeText(CGAddCommentActivity.this, errmes, Toast.LENGTH_SHORT).show();
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}

					@Override
					public void onstart(ProgressDialog mProgressDialog) {
						mProgressDialog.setMessage("正在添加评论...");
						mProgressDialog.show();
					}
		});
	}

	/**
	 * 根据输入的字符串，生成对应的字节数组
	 * 
	 * @param content
	 *            需要生成字节数组的字符串
	 * @param charset
	 *            字符串字符集,如果为空字符串或者null，则默认按照平台默认字符集编码
	 * @return 返回对应的字节数组
	 */
	private byte[] getContentBytes(String content, String charset) {
		byte[] bytes;
		if (charset == null || "".equals(charset)) {
			bytes = content.getBytes();
		} else {
			try {
				bytes = content.getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				// Wraps the checked exception so callers need no try block; the only caller here
				// passes utf-8.
				throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);
			}
		}
		return bytes;
	}
	
	private void uploadImage() {
		// Stops the upload if the chosen file is gone at submit time, even though a preview is
		// still shown.
		if (mFilePath == null || !ImageFileUtils.isFileExists(mFilePath)) {
			Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncTask<String, Integer, String> task = new UploadImageTask();
		task.execute(mFilePath);
	}


	class UploadImageTask extends AsyncTask<String, Integer, String> { 

		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in the shared field so that onPostExecute, on the main thread,
			// can dismiss it.
			mProgressDialog = new ProgressDialog(CGAddCommentActivity.this);
			mProgressDialog.setTitle("提示");
			mProgressDialog.setMessage("正在上传评论图片...");
			mProgressDialog.show();
		}


		@Override 
		protected String  doInBackground(String... params) { 
			UploadImage ui = new UploadImage();
			String s;
			if(params.length>0){
				String path = params[0];
				// The compressed copy is written under a new timestamped name in TEMP_SDCARD_DIR,
				// and that file is the one uploaded.
				String newpath = Constant.TEMP_SDCARD_DIR + System.currentTimeMillis() + ".jpg";
				File image = ImageFileUtils.compressFile(path, newpath, 2000, 200);
				Map<Object, Object> jm = new HashMap<Object, Object>();
				jm.put("fileName", image.getName());
				jm.put("type", "3");
				User user = new User();
				user.setId(ApplicationEx.userId);
				user.setPwd(ApplicationEx.userPass);
				Gson gson = new Gson();
				// Caches versionName in ApplicationEx so later uploads skip the PackageManager
				// lookup. If the lookup fails, verName keeps its old value and client is "android"
				// followed by that value.
				if (ApplicationEx.verName == null || ApplicationEx.verName.equals("")) {
					try {
			            PackageManager packageManager = getPackageManager();
			            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			            ApplicationEx.verName = packInfo.versionName;
			        } catch (NameNotFoundException e) {
			            e.printStackTrace();
			        }
				}
				String opt = "upload", hdr = "Upload";
				String json = "{\"user\":"+ gson.toJson(user) + ",\"data\":[" + gson.toJson(jm) + "]}";
				client ="android" + ApplicationEx.verName;
				
				// The signature is the MD5 hex of text followed by ApplicationEx.key, encoded as
				// utf-8. The URL built below repeats the same opt, hdr, v, client and _json
				// values, with sign added and the key left out. A change to either must be
				// mirrored in the other.
				text = "opt=" + opt + "&hdr=" + hdr + "&v=" + version + "&client=" + client  + "&_json=" + json;
				sign = DigestUtils.md5Hex(getContentBytes(text + ApplicationEx.key, "utf-8"));
				String Url = "?opt=upload&hdr=Upload&sign=" + sign + "&v=" + version + "&client=" + client  + "&_json=";
				Url += "{\"user\":"+ gson.toJson(user) + ",";
				Url += "\"data\":[" + gson.toJson(jm) + "]}";
				Url = ApplicationEx.ipOfAPI + Url;
				
				// Posts the compressed file; onPostExecute parses the returned string.
				s = ui.post(Url, null, image);
			}else{
				// With no path argument, a failure JSON is returned, so onPostExecute sends no
				// review.
				s = "{\"success\":\"false\"}";
			}
			return s; 

		} 

		@Override 
		protected void onProgressUpdate(Integer... values) { 
			super.onProgressUpdate(values); 

		} 

		@Override 
		protected void onPostExecute(String result) { 
			super.onPostExecute(result); 
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// Only a success carrying a data array goes on. The first element's id becomes
			// mUploadImageId, where optLong gives 0 if id is absent so comment() then omits the
			// image, and the review is sent. On a failure or a parse error the dialog still
			// closes, but no review is sent.
			if (result != null) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					if ("true".compareTo(json.getString("success")) == 0) {
						JSONArray array = json.getJSONArray("data");
						JSONObject data = array.getJSONObject(0);
						mUploadImageId = data.optLong("id");
						comment();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} 
	} 

}
