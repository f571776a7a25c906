/*
 * Lets the user view, or edit, a war band's extra description, which is a list of WarMoreInfo
 * entries typed "txt" for text or "url" for an image link. onCreate reads the band id and edit
 * flag and calls getMoreInfo, which fetches the list and passes it to setData to fill either
 * read-only views or editable views. In edit mode, tapping one of three image slots sets type and
 * opens a camera-or-album chooser. onActivityResult then routes the picture through a crop request
 * and stores its temp path in mFilePaths, with the slot in mFileIndex. On submit, each stored path
 * is uploaded, each returned link is merged into wbmis, and after the last upload
 * updateWarbandInfo sends the whole list as JSON.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.io.net.UploadImage;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.User;
import com.gardebex.app.model.base.WarMoreInfo;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Title : 战队详细页面
 * @ClassName com.gardebex.app.ui.activity.WarBandMoreInfo
 */

public class WarBandMoreInfo extends Activity implements View.OnClickListener {

    private EditText warband_moreinfo_edt;

    private TextView warband_moreinfo_tv;
    /**
     * warband_img_iv_cur is set in onActivityResult to whichever of the three slot views matches
     * type, just before the cropped picture is shown in it.
     */
    private ImageView warband_img_iv0, warband_img_iv1, warband_img_iv2, warband_img_iv_cur;
    private Button reg_button;
    private TextView imessagebox;

    /**
     * Comes from the launching Intent and is used both as the filter value when loading and as the
     * id of the band being updated.
     */
    private String warbandId;

    /**
     * Request code for the crop activity; cropImageUri starts it, and onActivityResult handles the
     * cropped bitmap under it.
     */
    private final static int IMAGE_CROP_CAPTURE = 6;

    private Bitmap mBitmap;
    /**
     * File name passed to the camera helper, and read back from Constant.TEMP_SDCARD_DIR in the
     * request code 5 branch of onActivityResult.
     */
    private String TEMP = "warband_temp.jpg";
    private String imageFile = "";
    private String mFilePath;
    /**
     * Temp paths of newly picked images waiting for upload, kept in step with mFileIndex, which
     * holds the slot (0 to 2) of the path at the same position.
     */
    private List<String> mFilePaths = new ArrayList<String>();
    private List<Integer> mFileIndex = new ArrayList<Integer>();

    private Uri mFileUri;

    private API mApi;
    private Gson gson = new Gson();

    private ProgressDialog mProgressDialog;
    /**
     * True when the Intent asks for edit mode; this decides whether setData fills the editable
     * widgets or the read-only ones.
     */
    private boolean isUpdate = false;
    private List<FilterInfo> lfi = new ArrayList<FilterInfo>();
    /**
     * The band's current info entries; loaded by getMoreInfo, then changed in place by
     * submitUpdate and by each finished upload before it is sent back.
     */
    private List<WarMoreInfo> wbmis;

    /**
     * Counts "url" entries seen by setData; only counts 0 to 2 map to an image view, so any
     * further links are not shown.
     */
    private int urlNum = 0;
    /**
     * Slot chosen by the last tap on an image area, read later by onActivityResult to decide which
     * view and mFileIndex entry the new picture belongs to.
     */
    private int type = 0;
    /**
     * Number of uploads that have finished successfully in the current submit; onPostExecute uses
     * it as an index into mFileIndex and as the signal that all uploads are done.
     */
    private int upFiles = 0;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the progress dialog if it is showing and otherwise finishes the activity;
        // super.onKeyDown still runs in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds the views, wires the back button, the submit button and the three image slots to
     * onClick, reads the Intent, and starts the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warband_more_info);
        mApi = new API(this);
        mProgressDialog = new ProgressDialog(this);
        warband_moreinfo_edt = (EditText) findViewById(R.id.warband_moreinfo_edt);
        warband_moreinfo_tv = (TextView) findViewById(R.id.warband_moreinfo_tv);
        warband_img_iv0 = (ImageView) findViewById(R.id.warband_img_iv0);
        warband_img_iv1 = (ImageView) findViewById(R.id.warband_img_iv1);
        warband_img_iv2 = (ImageView) findViewById(R.id.warband_img_iv2);

        reg_button = (Button) findViewById(R.id.reg_button);
        imessagebox = (TextView) findViewById(R.id.imessagebox);

        findViewById(R.id.btn_Bak).setOnClickListener(this);
        reg_button.setOnClickListener(this);
        findViewById(R.id.warband_img_ll0).setOnClickListener(this);
        findViewById(R.id.warband_img_ll1).setOnClickListener(this);
        findViewById(R.id.warband_img_ll2).setOnClickListener(this);

        // isUpdate and warbandId are read only when a warbandId extra exists; without one they
        // keep their defaults of false and null.
        if (getIntent().getSerializableExtra("warbandId") != null) {
            isUpdate = getIntent().getBooleanExtra("isUpdate", false);
            warbandId = getIntent().getStringExtra("warbandId");
        }

        getMoreInfo();

    }

    /**
     * Asks the server for this band's "moreInfo" field and, through the callback, shows a loading,
     * error, empty or filled state.
     */
    private void getMoreInfo() {

        // lfi is a field reused on each call, so it is cleared first to keep only the single id
        // filter.
        lfi.clear();

        lfi.add(mApi.iniFilterInfo("id", "=", warbandId));

        // The filter list and a page info tagged "moreInfo" are packed into one request by the API
        // helper; the callback below runs when the request starts, succeeds or fails.
        mApi.getWarband(mApi.iniMyJsonByFilterList(mApi
                        .iniPageInfo("moreInfo"), lfi, null, null),
                new APICallbackRoot() {

                    @Override
                    public void onSucess(JSONObject response,
                                         ProgressDialog mProgressDialog, Bundle data) {
                        // Hides the loading text first; the branches below show the message box
                        // again when there is nothing to display or an error.
                        imessagebox.setVisibility(View.GONE);
                        try {
                            if (response.getString("success").equals(
                                    "true")) {
                                JSONArray loginArray = response
                                        .getJSONArray("data");

                                wbmis = new ArrayList<WarMoreInfo>();

                                // Each row's moreInfo JSON string is parsed into a whole new list
                                // that replaces wbmis, so with several rows the list from the last
                                // row is the one used.
                                for (int i = 0; i < loginArray.length(); i++) {

                                    JSONObject object = (JSONObject) loginArray.get(i);

                                    // The stored string is trimmed before parsing, which removes
                                    // the leading space that updateWarbandInfo adds when it saves
                                    // the list.
                                    wbmis = gson.fromJson(
                                            object.getString("moreInfo").trim(),
                                            new TypeToken<List<WarMoreInfo>>() {
                                            }.getType());

                                }

                                // A non-empty list goes to setData. An empty list in edit mode
                                // still shows the editor, the first image slot and the submit
                                // button so info can be added. In view mode the section is hidden
                                // and a "no introduction" message is shown.
                                if (wbmis != null && wbmis.size() > 0) {
                                    setData(wbmis);
                                } else if (isUpdate) {
                                    warband_moreinfo_edt.setVisibility(View.VISIBLE);
                                    findViewById(R.id.warband_img_ll0).setVisibility(View.VISIBLE);
                                    reg_button.setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.warband_moreinfo_ll).setVisibility(View.GONE);
                                    imessagebox.setVisibility(View.VISIBLE);
                                    imessagebox.setText("暂无介绍");
                                }
                            } else {
                                // On a "success" value other than "true", the server's exception
                                // text is shown. Any parsing error is caught and ignored, leaving
                                // the message box hidden.
                                imessagebox.setVisibility(View.VISIBLE);
                                imessagebox.setText(response
                                        .getString("exception"));
                            }

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onstart(ProgressDialog mProgressDialog) {
                        imessagebox.setVisibility(View.VISIBLE);
                        imessagebox.setText("正在加载数据...");
                    }

                    @Override
                    public void onFailure(String errmes,
                                          ProgressDialog mProgressDialog, Bundle data) {
                        imessagebox.setVisibility(View.VISIBLE);
                        imessagebox.setText("数据加载失败,请稍候重试");
                    }
                });
    }

    /**
     * Fills the screen from the list. In edit mode the text goes into the EditText and images into
     * the tappable slots. In view mode the text goes into a TextView and images into separate
     * view-only image areas.
     */
    private void setData(List<WarMoreInfo> wbmis) {
        if (isUpdate) {
            warband_moreinfo_edt.setVisibility(View.VISIBLE);
            warband_moreinfo_tv.setVisibility(View.GONE);
            findViewById(R.id.warband_img_ll0).setVisibility(View.VISIBLE);
            reg_button.setVisibility(View.VISIBLE);

        } else {
            warband_moreinfo_edt.setVisibility(View.GONE);
            warband_moreinfo_tv.setVisibility(View.VISIBLE);
            findViewById(R.id.warband_moreinfo_ll).setVisibility(View.GONE);
        }
        // Entries are handled in list order, so the first "url" entry goes to slot 0, the second
        // to slot 1 and the third to slot 2.
        for (WarMoreInfo wmi : wbmis) {
            if (isUpdate) {
                if (wmi.getType().equals("txt")) {
                    warband_moreinfo_edt.setText(wmi.getValue());
                }
                if (wmi.getType().equals("url")) {
                    // Showing an image in slot 0 or 1 also reveals the next slot's container, so
                    // the user can add one more picture after the last one filled. For example,
                    // two links make slots 0, 1 and 2 visible.
                    switch (urlNum) {
                        case 0:
                            imageLoader.displayImage(wmi.getValue(), warband_img_iv0);
                            findViewById(R.id.warband_img_ll1).setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            imageLoader.displayImage(wmi.getValue(), warband_img_iv1);
                            findViewById(R.id.warband_img_ll2).setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            imageLoader.displayImage(wmi.getValue(), warband_img_iv2);
                            break;
                    }
                    urlNum++;
                }
            } else {
                // In view mode the text section is shown only for non-empty text; an empty "txt"
                // value leaves it hidden as set above.
                if (wmi.getType().equals("txt") && !wmi.getValue().equals("")) {
                    warband_moreinfo_tv.setText(wmi.getValue());
                    findViewById(R.id.warband_moreinfo_ll).setVisibility(View.VISIBLE);
                }
                if (wmi.getType().equals("url")) {
                    switch (urlNum) {
                        case 0:
                            findViewById(R.id.warband_img_view_ll0).setVisibility(View.VISIBLE);
                            imageLoader.displayImage(wmi.getValue(), (ImageView) findViewById(R.id.warband_img_view_iv0));
                            break;
                        case 1:
                            findViewById(R.id.warband_img_view_ll1).setVisibility(View.VISIBLE);
                            imageLoader.displayImage(wmi.getValue(), (ImageView) findViewById(R.id.warband_img_view_iv1));
                            break;
                        case 2:
                            findViewById(R.id.warband_img_view_ll2).setVisibility(View.VISIBLE);
                            imageLoader.displayImage(wmi.getValue(), (ImageView) findViewById(R.id.warband_img_view_iv2));
                            break;
                    }
                    urlNum++;
                }
            }

        }
    }

    /**
     * Handles three results: a cropped bitmap (IMAGE_CROP_CAPTURE), an album pick (request 7,
     * carrying a Uri), and a camera shot (request 5, which has no Intent data and is read from the
     * temp file). The album and camera paths both feed cropImageUri, so every picture ends in the
     * crop branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            if (requestCode == IMAGE_CROP_CAPTURE) {
                mFileUri = null;
                mFilePath = null;

                Bitmap bitmap = null;
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The crop Intent asks for return-data, so the cropped bitmap comes back in
                    // the "data" extra; if it is missing, a toast is shown and nothing is stored.
                    bitmap = extras.getParcelable("data");

                    if (bitmap == null) {
                        Log.i("ImageUpload", "无法获取图片数据");
                        Toast.makeText(this, "无法获取图片数据",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(this, "获取图片数据失败",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The previous bitmap is recycled before the field is reassigned, which frees its
                // pixel memory.
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }

                // 对图片进行压缩
                mBitmap = ImageFileUtils.compressImage(bitmap);

                // Names the temp file by the current millisecond time, so every crop gets its own
                // file and earlier paths in mFilePaths are not overwritten.
                mFilePath = ImageFileUtils.getImageTmpDir()
                        + System.currentTimeMillis() + ".png";

                // The cropped bitmap is written as PNG at mFilePath; the slot view below is then
                // decoded from that file.
                ImageFileUtils.savePngImage(bitmap, mFilePath);
                mFileUri = Uri.fromFile(new File(mFilePath));

                if (mFileUri != null) {
                    // The slot picked in onClick selects the target view; filling slot 0 or 1 also
                    // reveals the next slot, as in setData.
                    switch (type) {
                        case 0:
                            warband_img_iv_cur = warband_img_iv0;
                            findViewById(R.id.warband_img_ll1).setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            warband_img_iv_cur = warband_img_iv1;
                            findViewById(R.id.warband_img_ll2).setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            warband_img_iv_cur = warband_img_iv2;
                            break;
                    }
                    // Picking again for a slot that already has a pending file replaces that path.
                    // Otherwise the path and its slot are appended, which keeps the two lists the
                    // same length.
                    boolean isRe = false;
                    if (mFileIndex.size() > 0) {
                        for (Integer c : mFileIndex) {
                            if (c == type) {
                                isRe = true;
                            }
                        }
                        if (isRe) {
                            // mFilePaths is parallel to mFileIndex, not indexed by slot
                            mFilePaths.set(mFileIndex.indexOf(type), mFilePath);
                        } else {
                            mFilePaths.add(mFilePath);
                            mFileIndex.add(type);
                        }
                    } else {
                        mFilePaths.add(mFilePath);
                        mFileIndex.add(type);
                    }

                    warband_img_iv_cur.setImageBitmap(BitmapFactory
                            .decodeFile(mFilePath));
                    try {
                        ContentResolver cr = this.getContentResolver();
                        mBitmap = BitmapFactory.decodeStream(cr
                                .openInputStream(mFileUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            } else if (requestCode == 7) {
                // The picked image Uri is passed straight to cropping; the result comes back under
                // IMAGE_CROP_CAPTURE.
                Uri uri = data.getData();

                cropImageUri(uri);
            }

        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            // The camera branch runs only on RESULT_OK, and it reads the shot from the same temp
            // file name that upImg gave to the camera helper.
            imageFile = Constant.TEMP_SDCARD_DIR + "/" + TEMP;

            // Loads the picture from the SD card path with 250000 as the size argument, then saves
            // a PNG copy so the crop works on a new file.
            Bitmap bpShow = Utility.getBitmapFromSDcard(imageFile, 250000);

            mFilePath = ImageFileUtils.getImageTmpDir()
                    + System.currentTimeMillis() + ".png";

            Log.v("mFilePath", mFilePath);

            ImageFileUtils.savePngImage(bpShow, mFilePath);

            cropImageUri(Uri.fromFile(new File(mFilePath)));
        }

    }

    /**
     * Starts the system crop activity with a square 1:1 frame and a 150 by 150 output, returning
     * the bitmap in the result Intent rather than writing a file.
     */
    public void cropImageUri(Uri uri) {
        Log.v("cropImageUri", "cropImageUri");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
		/* 设置宽高比例 */
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
		/* 设置裁剪图片宽高 */
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);

        intent.putExtra("return-data", true);

        startActivityForResult(intent, IMAGE_CROP_CAPTURE);
    }

    /**
     * Turns the text into bytes for the MD5 signature. A null or empty charset uses the platform
     * default, and an unknown charset becomes a RuntimeException that names it.
     */
    private byte[] getContentBytes(String content, String charset) {
        byte[] bytes = null;
        if (charset == null || "".equals(charset)) {
            bytes = content.getBytes();
        } else {
            try {
                bytes = content.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:"
                        + charset);
            }
        }
        return bytes;
    }

    /**
     * Merges the edited text into wbmis and then either uploads the pending images or, when there
     * are none, saves at once.
     */
    private void submitUpdate() {
        WarMoreInfo wmi = new WarMoreInfo();

        wmi.setType("txt");
        wmi.setValue(warband_moreinfo_edt.getText().toString());

        // If the load failed or returned nothing, wbmis is still null here, so a new list is made
        // to hold the text entry.
        if (wbmis == null) {
            wbmis = new ArrayList<WarMoreInfo>();
        }
        // Every existing "txt" entry is removed and one new text entry is appended at the end, so
        // the list keeps a single text entry and the "url" entries keep their order.
        List<WarMoreInfo> delList = new ArrayList<WarMoreInfo>();
        for (WarMoreInfo w : wbmis) {
            if (w.getType().equals("txt")) {
                delList.add(w);
            }
        }
        if (delList.size() > 0) {
            wbmis.removeAll(delList);
        }
        wbmis.add(wmi);
        // One AsyncTask is started per pending path; updateWarbandInfo is then called from
        // onPostExecute once upFiles reaches mFilePaths.size(), not from here.
        if (mFilePaths != null && mFilePaths.size() > 0) {
            upFiles = 0;

            for (String s : mFilePaths) {
                UploadImageTask task = new UploadImageTask();
                task.execute(s);

            }
        } else {
            updateWarbandInfo();
        }

    }

    /**
     * Sends wbmis as a Gson JSON string in the moreInfo field of a single Warband carrying this
     * id.
     */
    private void updateWarbandInfo() {
        List<Warband> warbands = new ArrayList<Warband>();
        Warband wbWarband = new Warband();

        wbWarband.setId(warbandId);
        String str = gson.toJson(wbmis);
        // The serialized list is stored with a leading space; getMoreInfo trims before parsing, so
        // a list saved this way still reads back.
        wbWarband.setMoreInfo(" " + str);

        warbands.add(wbWarband);

        mApi.updateWarband(mApi.iniMyJson(null, null, null, null, warbands),
                new APICallbackRoot() {

                    @Override
                    public void onstart(ProgressDialog mProgressDialog) {
                        // The submit button is disabled while the request runs and re-enabled in
                        // both the success and failure callbacks.
                        reg_button.setText("正在提交...");
                        reg_button.setClickable(false);
                    }

                    @Override
                    public void onSucess(JSONObject response,
                                         ProgressDialog mProgressDialog, Bundle data) {
                        reg_button.setText("提交");
                        reg_button.setClickable(true);

                        try {
                            if (response.getString("success").equals("true")) {

                                List<Warband> wbs = new ArrayList<Warband>();

                                wbs = gson.fromJson(response
                                        .getJSONArray("data").toString(), new TypeToken<List<Warband>>() {
                                }.getType());

                                // The update counts as done only when "success" is "true" and the
                                // returned data holds at least one Warband; the screen then
                                // closes.
                                if (wbs.size() > 0) {
                                    Toast.makeText(WarBandMoreInfo.this,
                                            "修改成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(WarBandMoreInfo.this,
                                            "修改失败,请稍后重试", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(WarBandMoreInfo.this,
                                        response.getString("exception"),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(WarBandMoreInfo.this, "修改失败,请稍后重试",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(String errmes,
                                          ProgressDialog mProgressDialog, Bundle data) {
                        Toast.makeText(WarBandMoreInfo.this, "修改失败,请稍后重试",
                                Toast.LENGTH_SHORT).show();
                        reg_button.setText("提交");
                        reg_button.setClickable(true);
                    }
                });
    }

    /**
     * Shows a two-item chooser: item 0 takes a photo into TEMP, item 1 opens the album. The image
     * temp directory is created so the PNG files written later have a folder.
     */
    private void upImg() {

        final CharSequence[] items = {"手机拍照", "手机相册"};

        ImageFileUtils.setMkdir(ImageFileUtils.getImageTmpDir());

        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                Utility.getPictureFromCamera(WarBandMoreInfo.this,
                                        TEMP);
                                break;
                            case 1:
                                Utility.getPictureFormLocal(WarBandMoreInfo.this);
                                break;
                            default:
                                break;
                        }
                    }
                }).setTitle("提示").show();
        ImageFileUtils.setMkdir(ImageFileUtils.getImageTmpDir());
    }

    /**
     * Uploads one image file. On success it turns the returned path into a "url" entry placed in
     * wbmis at the slot given by mFileIndex. When the last upload finishes, it triggers
     * updateWarbandInfo.
     */
    class UploadImageTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            reg_button.setText("正在提交...");
            reg_button.setClickable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            UploadImage ui = new UploadImage();
            // This default result makes onPostExecute take the failure path when there is no path
            // or the user id is empty.
            String postResult = "{\"success\":\"false\"}";

            if (params.length <= 0 || TextUtils.equals("", ApplicationEx.userId))
                return postResult;

            String path = params[0];

            File mFile = new File(path);

            User euser = new User();
            euser.setId(ApplicationEx.userId);
            euser.setPwd(ApplicationEx.userPass);

            // The version name is fetched once and cached in ApplicationEx, then used to build the
            // client value "android" plus that version.
            if (ApplicationEx.verName == null || ApplicationEx.verName.equals("")) {
                PackageManager packageManager = getPackageManager();
                try {
                    PackageInfo packInfo = packageManager
                            .getPackageInfo(getPackageName(), 0);
                    ApplicationEx.verName = packInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Builds a body of the form
            // {"user":{...},"data":[{"fileName":"<name>.png","type":"6"}]} from the logged-in user
            // and the file name.
            Map<Object, Object> json = new HashMap<Object, Object>();
            json.put("fileName", mFile.getName());
            json.put("type", "6");

            String jsonString = "{\"user\":";
            jsonString += gson.toJson(euser) + ",";
            jsonString += "\"data\":[" + gson.toJson(json) + "]}";

            String enc = "utf-8";
            client = "android" + ApplicationEx.verName;
            text = "opt=upload&hdr=Upload&v=" + v + "&client="
                    + client + "&_json=" + jsonString;

            // the signature covers the request text followed by the app key
            sign = DigestUtils
                    .md5Hex(getContentBytes(text + ApplicationEx.key, enc));

            // The query sent carries the same opt, hdr, v, client and _json values that were
            // signed, with the sign added; it is appended to the API base address and posted with
            // the file.
            String url = "?opt=upload&hdr=Upload&sign=" + sign + "&v="
                    + v + "&client=" + client + "&_json="
                    + jsonString;

            url = ApplicationEx.ipOfAPI + url;
            postResult = ui.post(url, null, mFile);

            return postResult;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result, a parse error or a "success" other than "true" all fall through to
            // restore the submit button and show a failure toast; only the success path returns
            // early.
            try {
                if (result != null) {
                    JSONObject json = new JSONObject(result);
                    if (TextUtils.equals("true", json.getString("success")
                            .toString())) {
                        JSONArray jsArray = json.getJSONArray("data");
                        // Only the first element of the returned data is read, and its
                        // attachmentPath becomes the new image link.
                        JSONObject js = jsArray.getJSONObject(0);

                        WarMoreInfo wmi = new WarMoreInfo();

                        wmi.setType("url");
                        wmi.setValue(js.optString("attachmentPath"));
                        // Finds the "url" entry whose position among links equals the slot of this
                        // upload. For example, with wbmis [url A, url B, txt] and slot 1, i=0
                        // counts A as index 0, and i=1 matches B, which is replaced. With slot 2
                        // no third link exists, the loop ends, and the new link is appended.
                        int index = 0;
                        boolean isRe = false;
                        int i = 0;
                        // upFiles pairs this result with the upFiles-th entry in mFileIndex, so
                        // this matching depends on uploads finishing in the order they were
                        // started.
                        for (i = 0; i < wbmis.size(); i++) {

                            if (wbmis.get(i).getType().equals("url")) {
                                if (index == mFileIndex.get(upFiles)) {
                                    isRe = true;
                                    break;
                                } else {
                                    index++;
                                }
                            }

                        }
                        if (isRe) {
                            wbmis.set(i, wmi);
                        } else {
                            wbmis.add(wmi);
                        }

                        upFiles++;
                        // Only the upload that brings the count up to the number of pending paths
                        // saves the list; a failed upload does not count, so the save is then not
                        // sent.
                        if (upFiles >= mFilePaths.size()) {
                            updateWarbandInfo();
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            reg_button.setText("提交");
            reg_button.setClickable(true);
            Toast.makeText(WarBandMoreInfo.this, "修改失败,请稍后重试",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Request fields used by UploadImageTask: v is the protocol version placed in both the signed
     * text and the URL, while client, text and sign are set anew on every upload.
     */
    private String v = "1.2";
    private String client = "";
    private String text = "";
    private String sign = "";

    /**
     * Routes taps: back closes the screen, submit saves, and each image area records its slot in
     * type before opening the chooser, so the later crop result lands in that slot.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Bak:
                finish();
                break;
            case R.id.reg_button:

                submitUpdate();

                break;
            case R.id.warband_img_ll0:
                type = 0;
                upImg();
                break;
            case R.id.warband_img_ll1:
                type = 1;
                upImg();
                break;
            case R.id.warband_img_ll2:
                type = 2;
                upImg();
                break;

        }
    }

}
