/*
 * Lets the user create a new warband or edit an existing one, with a name, category, type and
 * optional cropped picture. onCreate loads the category list from the server, and the category
 * spinner is filled only when that reply arrives; in edit mode the reply also triggers
 * setViewUpdate to show the existing values. A picture comes from the camera or the gallery,
 * passes through the system crop screen, and is saved as a PNG file. Submitting first uploads a
 * newly chosen picture in UploadImageTask, whose success stores the server image id in img. It
 * then continues into addWarbandInfo or updateWarbandInfo, so both the upload and the save read
 * the shared fields img, type, cate and isChooseImg.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.io.net.UploadImage;
import com.gardebex.app.model.base.ShopCate;
import com.gardebex.app.model.base.User;
import com.gardebex.app.model.base.Warband;
import com.gardebex.app.util.Constant;
import com.gardebex.app.util.ImageFileUtils;
import com.gardebex.app.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class WarBandAdd extends Activity implements View.OnClickListener {
	private ImageView warband_img_iv;
	private EditText warband_name;
	private Button reg_button;
	
	private API mApi;
	private Spinner spinner_cate,spinner_type;
	/**
	 * File name under Constant.TEMP_SDCARD_DIR that the camera capture is asked to write, read
	 * back when request code 5 returns.
	 */
	private  String TEMP = "warband_temp.jpg";
	/**
	 * Path of the latest PNG saved in the image temp dir; UploadImageTask receives it as its only
	 * parameter.
	 */
	private String mFilePath;
	
	private String[] cateName;
	
	
	private ArrayAdapter<String> cateAdapter;
	private List<ShopCate> shopcateitems = new ArrayList<ShopCate>();

	/**
	 * ID string of the selected category, copied from cateValue by the category spinner listener;
	 * only addWarbandInfo sends it.
	 */
	private String cate; 
	
	private Warband warband;

	
	private ProgressDialog mProgressDialog;
	
	private Uri mFileUri;
	//类别
	private String[] typeName = {"个人","多人"};
	/**
	 * Matches typeName by index, so "个人" gives "1" and "多人" gives "2"; type "1" later becomes
	 * maxNum "1" and any other type becomes "20".
	 */
	private String[] typeValue = {"1","2"};
	/**
	 * Matches cateName by index and is filled from the category reply; it stays null until that
	 * reply succeeds, so setViewUpdate and the category listener depend on it having arrived.
	 */
	private String[] cateValue;
	private String type;
	private ArrayAdapter<String> typeAdapter;
	
	private String imageFile = "";
	
	private Bitmap mBitmap;
	
	/**
	 * Server id of the image uploaded for the current picture; empty means nothing has been
	 * uploaded yet, and addWarband uses that to decide whether to upload.
	 */
	private String img = "";
	
	/**
	 * Set once a crop has produced a saved file and cleared after a successful upload, so a
	 * picture is uploaded once per choice.
	 */
	private boolean isChooseImg = false;
	
	/**
	 * Request code for the crop screen; 5 (camera) and 7 (gallery) appear as literals in
	 * onActivityResult.
	 */
	private static final int IMAGE_CROP_CAPTURE = 6;
	
	private boolean isUpdate = false;
	
	/**
	 * Back dismisses the loading dialog if it is showing and otherwise finishes; in both cases the
	 * event is still passed on to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK ) {//按下的如果是BACK
			 if(mProgressDialog!=null&&mProgressDialog.isShowing()){//如果进度条在显示，则把进度条隐藏
				 mProgressDialog.dismiss();
			 }else{
				 finish();//关闭当前页面
			 }
			 
         }
         return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Request pieces rebuilt by each UploadImageTask run; v is the protocol version placed in both
	 * the signed text and the URL.
	 */
	private String v = "1.2";
	private String client = "";
	private String text = "";
	private String sign = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warband_add);
		
		mApi = new API(this);
		mProgressDialog =new ProgressDialog(this);
		//是编辑进入
		if(getIntent().getSerializableExtra("warband")!=null){
			// Edit mode is chosen only by the presence of the serializable "warband" extra;
			// warband then holds the record being edited.
			isUpdate = true;
			((TextView)findViewById(R.id.title)).setText("编辑战队");
			warband = (Warband)getIntent().getSerializableExtra("warband");
		}
		
		
		warband_name = (EditText) findViewById(R.id.warband_name_edt);
		
		spinner_cate = (Spinner) findViewById(R.id.cate_sp);
		spinner_type = (Spinner) findViewById(R.id.type_sp);

		warband_img_iv = (ImageView) findViewById(R.id.warband_img_iv);
		
		reg_button = (Button)findViewById(R.id.reg_button);
		
		// In edit mode the touch is consumed and a toast shown, so the spinner cannot be opened;
		// returning false in create mode keeps the normal behaviour.
		spinner_cate.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if(isUpdate){
					Toast.makeText(WarBandAdd.this, "不能编辑战队类型", Toast.LENGTH_SHORT).show();
					result = true;
				}
				return result;
			}
			
		});
		spinner_type.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if(isUpdate){
					Toast.makeText(WarBandAdd.this, "不能编辑战队类型", Toast.LENGTH_SHORT).show();
					result = true;
				}
				return result;
			}
			
		});
		
		findViewById(R.id.btn_Bak).setOnClickListener(this);
		reg_button.setOnClickListener(this);
		findViewById(R.id.warband_img_ll).setOnClickListener(this);
		
		typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,typeName);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_type.setAdapter(typeAdapter);
		
		// Positions match cateValue by index because the adapter is built from cateName in the
		// same loop.
		spinner_cate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				cate = cateValue[position]; 
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
		
		spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				type = typeValue[position]; 
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
		// Categories are requested last, after every view and listener exists, because the reply
		// fills spinner_cate and may call setViewUpdate.
		getCate();
		
	}
	
	/**
	 * Must run after cateValue is filled. It matches the stored IDs as strings, so a warband with
	 * type ID "2" selects index 1; if no entry matches, the spinner keeps its current selection.
	 */
	private void setViewUpdate(){
		for(int i=0;i<cateValue.length;i++){
			if(cateValue[i].equals(warband.getCateId())){
				spinner_cate.setSelection(i);
			}
		}
		
		for(int i=0;i<typeValue.length;i++){
			if(typeValue[i].equals(warband.getTypeId())){
				spinner_type.setSelection(i);
			}
		}
		
		warband_name.setText(warband.getName());
		ImageLoader.getInstance().displayImage(warband.getWarbandImg(),warband_img_iv);
	}
	
	private void getCate() {	
		// Asks for categories whose pid equals -2, sorted by sortId ascending; the result goes to
		// shopCatesCallback.
		mApi.getShopCates(mApi.iniMyJson(null, mApi.iniFilterInfo("pid","=","-2"), mApi.iniSortInfo("sortId","ASC"), null,null), shopCatesCallback);
	}
	
	
	private APICallback shopCatesCallback = new APICallback(){

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			// The activity's own dialog is shown here and dismissed in onSucess and onFailure; the
			// dialog parameter is not used.
			WarBandAdd.this.mProgressDialog.setMessage("正在加载运动类型...");
			WarBandAdd.this.mProgressDialog.show();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSucess(JSONObject response,ProgressDialog mProgressDialog, Bundle data) {
			if(WarBandAdd.this.mProgressDialog!=null&&WarBandAdd.this.mProgressDialog.isShowing()){
				 WarBandAdd.this.mProgressDialog.dismiss();
			 }
			
			try {
				if(response.getString("success").equals("true")){
					Gson gson = new Gson();
					shopcateitems = (List<ShopCate>)gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<ShopCate>>() {}.getType());
					
					cateName = new String[shopcateitems.size()];
					cateValue = new String[shopcateitems.size()];
					// Builds the two parallel arrays, e.g. an item with ID 12 and name "跑步" gives
					// cateName[i] "跑步" and cateValue[i] "12".
					for(int i=0;i<shopcateitems.size();i++){
						cateName[i] = shopcateitems.get(i).getCateName();
						cateValue[i] = shopcateitems.get(i).getID()+"";
					}
					cateAdapter = new ArrayAdapter<String>(WarBandAdd.this, android.R.layout.simple_spinner_item,cateName);
					cateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_cate.setAdapter(cateAdapter);
					// Existing values can be selected only now, because the category positions are
					// known only after this reply.
					if(isUpdate){
						setViewUpdate();
					}
				}else{	
				    Toast.makeText(WarBandAdd.this, response.getString("exception"), Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				// Any JSON error, such as a missing "success" or "data" key, ends up here and
				// leaves the spinner empty.
				Toast.makeText(WarBandAdd.this, "查询失败,请稍后重试", Toast.LENGTH_SHORT).show();
			}
			
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,Bundle data) {
			if(WarBandAdd.this.mProgressDialog!=null&&WarBandAdd.this.mProgressDialog.isShowing()){
				 WarBandAdd.this.mProgressDialog.dismiss();
			 }
			Toast.makeText(WarBandAdd.this, "查询失败,请稍后重试", Toast.LENGTH_SHORT).show();
		}};

		@Override
		protected void onActivityResult(final int requestCode, final int resultCode,
				final Intent data) {	
			// Crop and gallery results carry an Intent; the camera writes to its file and may
			// return none, so that case is handled in the else branch.
			if (data != null) {
				if (requestCode == IMAGE_CROP_CAPTURE){ //处理裁剪结果
					mFileUri = null;
					mFilePath = null;
					Bitmap bitmap = null;
					Bundle extras = data.getExtras();
					if(extras != null){
						// The crop was started with return-data true, so the cropped image arrives
						// as the "data" parcelable extra.
						bitmap = extras.getParcelable("data");
						if(bitmap == null){
							Log.i("ImageUpload", "无法获取图片数据");
							Toast.makeText(this, "无法获取图片数据", Toast.LENGTH_SHORT).show();
							return;
						}
					}else{
						Toast.makeText(this, "获取图片数据失败", Toast.LENGTH_SHORT).show();
						return;
					}
					// The previous picture is recycled before the field is reassigned so its pixel
					// memory is freed.
					if(mBitmap != null){
						mBitmap.recycle();
						mBitmap = null;
					}
					mBitmap = ImageFileUtils.compressImage(bitmap);
					// The millisecond timestamp in the file name gives every pick its own PNG in
					// the temp dir.
					mFilePath = ImageFileUtils.getImageTmpDir() + System.currentTimeMillis() + ".png";
					ImageFileUtils.savePngImage(bitmap, mFilePath);
			        	mFileUri = Uri.fromFile(new File(mFilePath));
			        if(mFileUri != null){
			        	this.isChooseImg = true;
			        	img = ""; // a new picture replaces one uploaded for a submit that failed
				 	warband_img_iv.setImageBitmap(BitmapFactory.decodeFile(mFilePath));
					try {
						ContentResolver cr = this.getContentResolver();			
						// mBitmap is replaced by the image decoded from the saved file; a missing
						// file leaves the compressed copy in place.
						mBitmap = BitmapFactory.decodeStream(cr.openInputStream(mFileUri));	
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					}
				}else if(requestCode == 7){  
					// 从相册中打开
					Uri mUri = data.getData();
					// The gallery Uri goes straight to the crop screen, and its result returns
					// under IMAGE_CROP_CAPTURE.
					cropImageUri(mUri);
				}
			}else if(requestCode==5 && resultCode==RESULT_OK){//拍照返回
				imageFile = Constant.TEMP_SDCARD_DIR+"/"+TEMP; 
		        Bitmap bpShow = Utility.getBitmapFromSDcard(imageFile, 250000); 
		        mFilePath = ImageFileUtils.getImageTmpDir() + System.currentTimeMillis() + ".png";	        
		        Log.v("mFilePath", mFilePath);
		        ImageFileUtils.savePngImage(bpShow, mFilePath);
		        cropImageUri(Uri.fromFile(new File(mFilePath)));
			}
		}
		
		/**
		 * Asks the system crop activity for a square 150 by 150 crop, returned as bitmap data
		 * instead of a file.
		 */
		public void cropImageUri(Uri uri) {
			Log.v("cropImageUri","cropImageUri");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, IMAGE_CROP_CAPTURE);
		}
		
	/**
	 * A null or empty charset uses the platform default encoding; an unknown charset name becomes
	 * a RuntimeException.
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
	
	private void addWarband(){
		// A name that is blank after trimming stops the submit before any upload or request.
		if(warband_name.getText().toString().trim().equals("")){
			Toast.makeText(WarBandAdd.this, "请正确填写信息", Toast.LENGTH_SHORT).show();
		}else { 
	
			// A new, not yet uploaded picture goes through UploadImageTask first, and its
			// onPostExecute then calls the matching save method.
			if(this.isChooseImg&&img.equals("")){//选择了照片则上传照片
				AsyncTask<String, Integer, String> task=new UploadImageTask();
				task.execute(mFilePath);
			}else{
				if(isUpdate)
					updateWarbandInfo();
				else
					addWarbandInfo();
			}
		}
	}
	
	/**
	 * Sends only id, name, maxNum and an optional image reference; category and type are not sent,
	 * which matches the locked spinners.
	 */
	private void updateWarbandInfo(){
		
		List<Warband> warbands = new ArrayList<Warband>();
		
		Warband wbWarband = new Warband();
		wbWarband.setId(warband.getId());
		wbWarband.setName(warband_name.getText().toString());
		// maxNum follows type, e.g. "1" gives 1 and "2" gives 20; type must already have been set
		// by the type spinner listener.
		if(type.equals("1"))
			wbWarband.setMaxNum("1");
		else
			wbWarband.setMaxNum("20");
		// The uploaded id is parsed as an int and sent as {"id": n}; a non-numeric id throws
		// NumberFormatException before the request.
		if(!img.equals("")){
			HashMap<String, Integer> hm = new HashMap<String, Integer>();
			hm.put("id", Integer.parseInt(img));
			wbWarband.setUpdateImg(hm);
		}
			
		warbands.add(wbWarband);
		
		mApi.updateWarband(mApi.iniMyJson(null, null, null,null,warbands), new APICallbackRoot(){

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				reg_button.setText("正在提交...");
				reg_button.setClickable(false); 
			}

			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog,Bundle data) {
				reg_button.setText("提交");
				reg_button.setClickable(true);
				try{
				if(response.getString("success").equals("true")){
					img = "";
					Gson gson = new Gson();
					List<Warband> wbs = new ArrayList<Warband>();
					wbs = gson.fromJson(response.getJSONArray("data").toString(),new TypeToken<List<Warband>>() {}.getType());
					if(wbs.size()>0){
						Toast.makeText(WarBandAdd.this, "修改成功", Toast.LENGTH_SHORT).show();
						// The server's copy replaces warband and is returned to the caller under
						// result code 1.
						warband = wbs.get(0);
						Intent intent=new Intent();
						intent.putExtra("warband",warband);   
						setResult(1, intent);
					}else{
						Toast.makeText(WarBandAdd.this, "修改失败,请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(WarBandAdd.this, response.getString("exception"), Toast.LENGTH_SHORT).show();
				}
				// Reached on both the success and the server-error branch, so only an exception
				// keeps the screen open.
				finish();
				}catch (Exception e) {
					Toast.makeText(WarBandAdd.this, "修改失败,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog,Bundle data) {
				Toast.makeText(WarBandAdd.this, "修改失败,请稍后重试", Toast.LENGTH_SHORT).show();
				reg_button.setText("提交");
				reg_button.setClickable(true);
			}  
		});
	}
	
	private void addWarbandInfo(){
		
		List<Warband> warbands = new ArrayList<Warband>();
		
		Warband warband = new Warband();
		warband.setUserId(ApplicationEx.userId);
		warband.setName(warband_name.getText().toString());
		// Same maxNum rule as in updateWarbandInfo; here type and cate are also sent, so both
		// spinners must have reported a selection.
		if(type.equals("1"))
			warband.setMaxNum("1");
		else
			warband.setMaxNum("20");
		warband.setType(type);
		warband.setCate(cate);
		if(!img.equals(""))
			warband.setImg(img);
		warbands.add(warband);
		
		mApi.addWarband(mApi.iniMyJson(null, null, null,null,warbands), new APICallbackRoot(){

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				reg_button.setText("正在提交...");
				reg_button.setClickable(false); 
			}

			@Override 
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog,Bundle data) {
				reg_button.setText("提交");
				reg_button.setClickable(true);
				try{
				if(response.getString("success").equals("true")){
					Toast.makeText(WarBandAdd.this, "新建战队成功", Toast.LENGTH_SHORT).show();
					img = "";
					// Result code 1 without data tells the caller that a warband was created; a
					// server error keeps the screen open for another try.
					setResult(1);
					finish();
				}else{
					Toast.makeText(WarBandAdd.this, response.getString("exception"), Toast.LENGTH_SHORT).show();
				}
				
				}catch (Exception e) {
					Toast.makeText(WarBandAdd.this, "新建战队失败,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog,Bundle data) {
				Toast.makeText(WarBandAdd.this, "新建战队失败,请稍后重试", Toast.LENGTH_SHORT).show();
				reg_button.setText("提交");
				reg_button.setClickable(true);
			}  
		});
	}
	
		
	/**
	 * Uploads the picture on a background thread and returns the raw JSON reply text to
	 * onPostExecute on the UI thread.
	 */
	class UploadImageTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在上传图片...");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			UploadImage ui = new UploadImage();
			String result ="";
			// With no path or an empty user id, a synthetic failure reply is returned, so
			// onPostExecute does not continue to the save.
			if(params.length <= 0 || TextUtils.equals("", ApplicationEx.userId)){
				result = "{\"success\":\"false\"}";
			}else{
				String path = params[0];
		        Gson gson = new Gson();
		        File imageFile = new File(path);
		        User user = new User();
		        user.setId(ApplicationEx.userId);
		        user.setPwd(ApplicationEx.userPass);
		        
		        // The version name is read from the package once and cached in ApplicationEx for
		        // later requests.
		        if(ApplicationEx.verName == null || ApplicationEx.verName.equals("")){
					try {
						PackageManager pm = getPackageManager();
				        PackageInfo pi = pm.getPackageInfo(getPackageName(),0);
				        ApplicationEx.verName = pi.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			        
		        Map<Object,Object> json = new HashMap<Object,Object>();
		        json.put("fileName", imageFile.getName());
		        json.put("type", "5");
				// Produces {"user":{...},"data":[{"fileName":..., "type":"5"}]}, carrying the
				// credentials and the file's name.
				String jsonString = "{\"user\":"+gson.toJson(user)+",";
				jsonString += "\"data\":["+gson.toJson(json)+"]}";
				
				client = "android"+ApplicationEx.verName;
				text = "opt=upload&hdr=Upload&v="+v+"&client="+client+"&_json="+jsonString;
				// 签名：请求参数拼接密钥后取MD5
				sign = DigestUtils.md5Hex(getContentBytes(text+ApplicationEx.key, "utf-8"));

				// The URL carries the same parameters as the signed text, plus the sign; the sign
				// itself is not part of what is hashed.
				String postUrl = "?opt=upload&hdr=Upload&sign="+sign+"&v="+v+"&client="+client+"&_json="+jsonString;
		
				postUrl=ApplicationEx.ipOfAPI+postUrl;
				// The file is sent as the request body, and the reply string comes back to
				// onPostExecute.
				result = ui.post(postUrl, null, imageFile);
				
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(mProgressDialog!=null&&mProgressDialog.isShowing()){
				 mProgressDialog.dismiss();
			 }
			if(result != null){
				try {
					JSONObject json = new JSONObject(result);
		            // Only a "success" of "true" continues; any other reply or a parse error just
		            // closes the dialog without saving.
		            if(TextUtils.equals("true", json.getString("success").toString())){
			     	Toast.makeText(WarBandAdd.this, "上传成功！", Toast.LENGTH_SHORT).show();
				JSONObject res = json.getJSONArray("data").getJSONObject(0);
				// The id of the first returned entry is kept so that a retry after a failed save
				// skips the upload.
				img = res.optString("id");
				isChooseImg = false;
				if(isUpdate)
					updateWarbandInfo();
				else
					addWarbandInfo();
		            }
		        }catch (Exception e) {
					e.printStackTrace();
		        }
			}
		}
	}
	
	/**
	 * Offers camera or gallery and makes sure the image temp dir exists, since the saved PNG files
	 * are written there.
	 */
	private void upImg(){
		final CharSequence[] items = { "手机拍照", "手机相册"};
		ImageFileUtils.setMkdir(ImageFileUtils.getImageTmpDir());
		(new AlertDialog.Builder(this))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							// The camera is asked to store its photo under TEMP.
							Utility.getPictureFromCamera(WarBandAdd.this,TEMP);
							break;
						case 1:
							Utility.getPictureFormLocal(WarBandAdd.this);
							break;
						}
					};

				}).setTitle("提示").show();
		
		ImageFileUtils.setMkdir(ImageFileUtils.getImageTmpDir());
	}

	@Override
	public void onClick(View v) {
		// Back finishes, the submit button starts addWarband, and the picture area opens the
		// picture source chooser.
		switch(v.getId()){
		case R.id.btn_Bak:
			finish();
			break;
		case R.id.reg_button:
			addWarband();
			break;
		case R.id.warband_img_ll:
			upImg();
			break;
		}
	}

}
