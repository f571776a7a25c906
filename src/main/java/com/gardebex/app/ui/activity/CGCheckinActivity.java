/*
 * Lets a user post a check-in message for a shop, optionally with a photo from the camera or the
 * gallery. The shop id and name come from the launching intent. A picked image is compressed into
 * a temp PNG, and a preview is shown on the add-image button. On submit, if a preview bitmap
 * exists, an AsyncTask first uploads the temp file with an MD5-signed request. When the upload
 * succeeds, its returned id is stored and checkin() sends the message with that id attached;
 * otherwise checkin() runs straight away.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gardebex.app.model.base.MyJson;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.io.net.UploadImage;
import com.gardebex.app.model.base.ShopCheckins;
import com.gardebex.app.model.base.User;
import com.gardebex.app.util.ImageFileUtils;
import com.wp.gardebex.app.ApplicationEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class CGCheckinActivity extends Activity {
	private EditText mEtCotent;
	private long mUserId;
	private long mShopId;
	private String mShopName;
	/**
	 * Overwritten on every upload with the hex MD5 of the signed text plus the app key.
	 */
	private String sign ="";
	private Button mBtnAddImage;
	private static final int IMAGE_FROM_ALBUM = 1;
	private static final int IMAGE_FROM_CAPTURE = 2;
	private ProgressDialog mProgressDialog;
	private Bitmap mBitmap;
	private Uri mFileUri;
	/**
	 * Attachment id from the upload response; stays 0 until an upload succeeds, and checkin() only
	 * attaches it when positive.
	 */
	private long mUploadImageId;
	/**
	 * Path of the temp PNG built from the chosen image; uploadImage() needs this file to exist.
	 */
	private String mFilePath;
	private String apiVersion = "1.2";
	private String client = "";
	private String text = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_cg_checkin);
		Bundle b = getIntent().getExtras();
		if(b != null){
			mShopName = b.getString("shopName");
			mShopName = mShopName == null?"":mShopName;
			// Long.parseLong throws NumberFormatException if the "shopId" extra is absent or not
			// numeric, so callers must pass it as a numeric string.
			mShopId = Long.parseLong(b.getString("shopId"));
		}
		initView();
	}
	private void initView(){
		mBtnAddImage = (Button)findViewById(R.id.btn_acgc_add_image);
		mEtCotent = (EditText)findViewById(R.id.et_acgc_comment);
	}
	public void onBack(View view){
		finish();
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the preview bitmap's pixel memory once the screen is gone.
		if(mBitmap != null) mBitmap.recycle();
	}
	public void clickGetOrCaptureImage(View view){
		final CharSequence[] items = { "手机拍照", "手机相册" };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:// camera
					Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(cameraintent, IMAGE_FROM_CAPTURE);
					break;
				case 1:
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "选择图片"), IMAGE_FROM_ALBUM);
					break;
				}
			}
		}).setTitle("提示").show();
		// Runs right after show(), which does not block, so the temp directory is created before
		// any picker result can arrive.
		ImageFileUtils.setMkdir(ImageFileUtils.getImageTmpDir());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			// Both are reset so a failed pick cannot leave an older file to be uploaded.
			mFileUri = null;
			mFilePath = null;
			if (uri == null) {
				if (mBitmap != null) {
					mBitmap.recycle();
					mBitmap = null;
				}
				// A camera app that returns no URI may hand back a small thumbnail in the "data"
				// extra instead.
				Bitmap bitmap = (data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null);
				if (bitmap == null) {
					Log.i("ImageUpload", "无法获取图片数据");
				} else {
					// The compressed copy is only used for the preview; the uncompressed thumbnail
					// is what gets saved to the temp PNG.
					mBitmap = ImageFileUtils.compressImage(bitmap);
					mFilePath =ImageFileUtils.getImageTmpDir() + System.currentTimeMillis() +	".png";
					ImageFileUtils.savePngImage(bitmap,mFilePath);
					mBtnAddImage.setBackgroundDrawable(new BitmapDrawable(mBitmap));
				}
			} else {
				if (requestCode == IMAGE_FROM_CAPTURE) {
					String capturedImageFilePath = ImageFileUtils.getImageFilePath(uri, this);
					File file = new File(capturedImageFilePath);
					// If the resolved file is missing, mFileUri stays null and no preview or temp
					// file is made.
					if (file.exists()) {
						ImageFileUtils.addImageGallery(file, this);
						mFilePath =ImageFileUtils.getImageTmpDir() + System.currentTimeMillis() +	".png";
						File compressFile =ImageFileUtils.compressFile(file.getPath(),mFilePath);
						mFileUri = Uri.fromFile(compressFile);
					}
				} else if (requestCode == IMAGE_FROM_ALBUM) {
					String filePath = ImageFileUtils.getImageFilePath(uri, this);
					// The extension check is case-sensitive on exact forms only: "a.jpg" and
					// "a.JPG" pass, while "a.jpeg" or "a.Png" get the format toast.
					if (filePath != null
							&& (filePath.endsWith(".png") || filePath.endsWith(".PNG") || filePath.endsWith(".jpg") || filePath
									.endsWith(".JPG"))) {
						mFilePath =ImageFileUtils.getImageTmpDir() + System.currentTimeMillis() +	".png";
						File compressFile =ImageFileUtils.compressFile(filePath,mFilePath);
						mFileUri = Uri.fromFile(compressFile);
					} else {
						Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
					}
				}
				// The preview is decoded from the compressed temp file, not the original, and
				// replaces any earlier bitmap after recycling it.
				if (mFileUri != null) {
					if (mBitmap != null) {
						mBitmap.recycle();
						mBitmap = null;
					}
					try {
						ContentResolver resovler = getContentResolver();
						mBitmap = BitmapFactory.decodeStream(resovler.openInputStream(mFileUri));
						mBtnAddImage.setBackgroundDrawable(new BitmapDrawable(mBitmap));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	public void clickSubmit(View view){
		if(mEtCotent.getText().length() == 0){
			Toast.makeText(this, "留言内容不允许为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// When nobody is logged in, the login screen opens and the submission is dropped; the user
		// must tap submit again afterwards.
		if(ApplicationEx.userId == null ) {
			Toast.makeText(this, "请先登录!", Toast.LENGTH_SHORT).show();
			Intent intent=new Intent(this,UserLogin.class);
			startActivity(intent);
		}else{
			mUserId = Long.parseLong(ApplicationEx.userId);
			// A non-null preview bitmap is what selects the upload path; the upload task calls
			// checkin() itself on success.
			if(mBitmap != null){
				//上传图片然后签到
				uploadImage();
			}else{
				checkin();
			}
		}
	}
	private void checkin(){
		API api = new API(this);
		List<ShopCheckins> lst = new ArrayList<ShopCheckins>();
		ShopCheckins shopCheckin = new ShopCheckins();
		shopCheckin.setShop(mShopId);
		shopCheckin.setUserId(mUserId);
		shopCheckin.setContent(mEtCotent.getText().toString());
		// An id of 0 means no uploaded image, so the attachment field is left unset.
		if(mUploadImageId>0) shopCheckin.setImg_attachment(mUploadImageId);
		lst.add(shopCheckin);
		MyJson jString = api.iniMyJson(null, null, null, null, lst);
		api.addShopCheckin(jString, new APICallbackRoot() {
					
					@Override
					public void onSucess(JSONObject object, ProgressDialog dialog, Bundle bundle) {
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
						try {

							// Only the exact string "true" counts as success; a missing "success"
							// key throws inside the try and just logs.
							if("true".compareTo(object.getString("success")) == 0){
								Toast.makeText(CGCheckinActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
								finish();	
							}else{
								Toast.makeText(CGCheckinActivity.this, "签到失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(String errmes, ProgressDialog dialog, Bundle bundle) {
						Toast.makeText(CGCheckinActivity.this, "签到失败", Toast.LENGTH_SHORT).show();
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
					}
					
					@Override
					public void onstart(ProgressDialog dialog) {
						// The API supplies the dialog and calls this before the request; onSucess
						// and onFailure dismiss it.
						dialog.setMessage("正在签到...");
						dialog.show();
					}
				});
	}
	
	/**
	 * Encodes the text to sign; an empty or null charset uses the platform default, and an
	 * unsupported charset becomes a RuntimeException.
	 */
	private byte[] getContentBytes(String content, String charset) {
		if (charset == null || "".equals(charset)) {
			return content.getBytes();
		}
		try {
			return content.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);
		}
	}
	private void uploadImage(){
		if(mFilePath != null && ImageFileUtils.isFileExists(mFilePath)){
			AsyncTask<String, Integer, String> uploadTask = new UploadImageTask();
			uploadTask.execute(mFilePath);
		}else{
			Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
		}
	}
	
	class UploadImageTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in a field so onPostExecute can dismiss it.
			mProgressDialog = new ProgressDialog(CGCheckinActivity.this);
			mProgressDialog.setTitle("提示");
			mProgressDialog.setMessage("正在上传签到图片...");
			mProgressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			UploadImage upload = new UploadImage();
			if(params.length>0){
				String filePath = params[0];
				File image = new File(filePath);
				
				Map<Object, Object> json = new HashMap<Object, Object>();
				json.put("fileName", image.getName());
				// Sent as the upload's "type" value alongside the file name.
				json.put("type", "4");
				
				User user = new User();
				user.setId(ApplicationEx.userId);
				user.setPwd(ApplicationEx.userPass);
				Gson gson = new Gson();
				
				// The version name is read once from the package manager and cached on
				// ApplicationEx for later requests.
				if(ApplicationEx.verName == null || ApplicationEx.verName.equals("")) {
					//获取版本号
			        PackageManager pm = getPackageManager();    
			        try {
						PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
						ApplicationEx.verName =  pi.versionName ;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				/** 接口访问 API版本 和 客户端版本号 **/
				String opt = "upload"; 
				String hdr = "Upload"; 					 
				String json_str = "{\"user\":"+gson.toJson(user)+",\"data\":["+gson.toJson(json)+"]}";
				client = "android"+ApplicationEx.verName;
				// The signed string has the params in fixed order without the sign itself, e.g.
				// "opt=upload&hdr=Upload&v=1.2&client=android<ver>&_json={...}". The app key is
				// appended, and the MD5 hex of its UTF-8 bytes becomes sign.
				text = "opt=" + opt + "&hdr=" + hdr + "&v=" + apiVersion
						+"&client=" + client+"&_json=" + json_str;	
				sign = DigestUtils.md5Hex(getContentBytes(text + ApplicationEx.key , "utf-8"));
				// The URL carries the same values with sign inserted after hdr, and the JSON is
				// appended as-is, matching json_str built above.
				String response = "?opt=upload&hdr=Upload&sign="+sign+"&v="+apiVersion
						+"&client=" + client+"&_json=";	 
				response += "{\"user\":"+gson.toJson(user)+",";
				response += "\"data\":["+gson.toJson(json)+"]}";
				response = ApplicationEx.ipOfAPI + response;
				Log.i("uploadimage", "upload " + image.getName());
				// Posts the image file to the signed URL; the response body is handed to
				// onPostExecute.
				result = upload.post(response, null,image);
			}else{
				// With no path argument, a failure-shaped JSON is returned so onPostExecute takes
				// the no-checkin path.
				result = "{\"success\":\"false\"}";
			}
			return result;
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
				 mProgressDialog =null;
			 }
			if(result != null){
				try {
					JSONObject obj = new JSONObject(result);
					// On anything but success the dialog is already gone and nothing further
					// happens, so the check-in is not sent.
					if("true".compareTo(obj.getString("success")) == 0){
						JSONObject data = obj.getJSONArray("data").getJSONObject(0);
						// optLong yields 0 when "id" is absent, so checkin() would then send the
						// message without an attachment.
						mUploadImageId = data.optLong("id");
						checkin();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
