/*
 * Runs a two-step form for starting a war. On start it loads pay modes and then shop categories,
 * and fills the two spinners from them. Step 1 checks the type, participant count, shop and time,
 * then asks the server for the current user's warband with that type and category. If a warband is
 * found and the count fits, or after a personal warband is created, the form switches to the step
 * 2 panel, which posts the War. Fields such as type, cate, payMode, sb, warband_id and the static
 * shop_id carry the choices between these stages.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.ShopCate;
import com.gardebex.app.model.base.War;
import com.gardebex.app.model.base.WarPayMode;
import com.gardebex.app.model.base.Warband;
import com.wp.gardebex.app.ApplicationEx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WarAdd extends Activity implements View.OnClickListener {
	private TextView single_tv, team_tv, war_time_edt;
	private EditText title_edt, war_num_edt, sitefees_edt, role_edt;
	private String tpName = "", ctName = "";
	private Spinner spinner_payMode, spinner_cate;
	/**
	 * Static so that the static setShop can write to it; it points at the view assigned by the
	 * most recent findViews call.
	 */
	private static TextView shop_edt;
	private ProgressDialog mProgressDialog;
	private String warband_id;
	private int maxNum = 1;
	/**
	 * Step 1 checks the count field and the shop and time TextViews; step 2 checks the title and
	 * site fees fields; textViews_step2 is never filled, so it adds no checks.
	 */
	private List<EditText> editTexts_step1 = new ArrayList<EditText>();
	private List<EditText> editTexts_step2 = new ArrayList<EditText>();
	private List<TextView> textViews_step1 = new ArrayList<TextView>();
	private List<TextView> textViews_step2 = new ArrayList<TextView>();
	/**
	 * typeName and typeValue are parallel: index 0 pairs the first label with "1" and index 1
	 * pairs the second label with "2"; chooseType reads both arrays at the same index.
	 */
	private String[] typeName = { "个人挑战", "团队约战" };
	private String[] typeValue = { "1", "2" };
	private ArrayAdapter<String> typeAdapter, payModeAdapter, cateAdapter;
	private List<WarPayMode> warPayModes = new ArrayList<WarPayMode>();
	private List<ShopCate> shopcateitems = new ArrayList<ShopCate>();
	/**
	 * Parallel name/id arrays built by the two load callbacks; a spinner position indexes both the
	 * name and the id.
	 */
	private String[] payModeName, payModeValue, cateName, cateValue;
	/**
	 * type is set by the chooseType call in findViews; cate stays null until the category spinner
	 * reports a selection.
	 */
	private String payMode = "", type, cate;
	private List<FilterInfo> lfi = new ArrayList<FilterInfo>();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Holds the last time confirmed in selectTime, in the same pattern as sdf, so the step 1
	 * button can parse it back.
	 */
	private StringBuffer sb;
	private Date dt;
	private GradientDrawable gd_single = new GradientDrawable();
	private GradientDrawable gd_team = new GradientDrawable();
	private static String shop_id;
	/**
	 * Needs findViews to have run in an instance first, since shop_edt is only assigned there;
	 * shop_id is only ever set here.
	 */
	protected static void setShop(String id,String name) {
		shop_id=id;
		shop_edt.setText(name);
	}
	private API mApi;

	// 手机按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses a showing progress dialog, otherwise closes the screen; the key is then
		// passed to the superclass either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.war_add);
		mApi = new API(this);
		mProgressDialog = new ProgressDialog(this);
		// Keeps the soft keyboard hidden when the form opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Views must be bound before getPayMode, because its callbacks write into the spinners.
		findViews();
		getPayMode();
	}

	private void findViews() {
		title_edt = (EditText) findViewById(R.id.title_edt);
		war_num_edt = (EditText) findViewById(R.id.war_num_edt);
		shop_edt = (TextView) findViewById(R.id.shop_edt);
		war_time_edt=(TextView) findViewById(R.id.war_time_edt);
		sitefees_edt = (EditText) findViewById(R.id.sitefees_edt);
		role_edt = (EditText) findViewById(R.id.role_edt);
		single_tv = (TextView) findViewById(R.id.single_tv);
		team_tv = (TextView) findViewById(R.id.team_tv);

		// Title goes to step 2; the count, shop and time go to step 1; the site fees join step 2
		// below.
		editTexts_step1.clear();
		editTexts_step2.clear();
		editTexts_step2.add(title_edt);

		editTexts_step1.add(war_num_edt);
		textViews_step1.add(shop_edt);
		textViews_step1.add(war_time_edt);
		editTexts_step2.add(sitefees_edt);


		spinner_payMode = (Spinner) findViewById(R.id.pay_mode_sp);
		spinner_cate = (Spinner) findViewById(R.id.cate_sp);
		typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typeName);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		findViewById(R.id.btn_Bak).setOnClickListener(this);
		findViewById(R.id.reg_button).setOnClickListener(this);
		findViewById(R.id.shop_choose_ll).setOnClickListener(this);
		findViewById(R.id.war_time_ll).setOnClickListener(this);
		findViewById(R.id.step1_button).setOnClickListener(this);
		findViewById(R.id.step2_button).setOnClickListener(this);
		findViewById(R.id.add_button).setOnClickListener(this);

		single_tv.setOnClickListener(this);
		team_tv.setOnClickListener(this);

		spinner_payMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Keeps payMode equal to the id at the chosen spinner position.
				payMode = payModeValue[arg2];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinner_cate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The category name is also used in generated titles and passed to the shop list.
				cate = cateValue[arg2];
				ctName=cateName[arg2];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Starts in single mode, so the count is fixed at 1.
		chooseType(single_tv, team_tv, 0);
	}

	/**
	 * i is 0 for single and 1 for team; the active side gets the filled colour and light text, and
	 * the other side the reverse.
	 */
	private void chooseType(TextView tv_single, TextView tv_team, int i) {
		// Radii are x,y pairs for top-left, top-right, bottom-right, bottom-left; single rounds
		// only its left corners and team only its right, so the two look like one segmented
		// control.
		float[] roundRadius = { 10, 10, 0, 0, 0, 0, 10, 10 };
		float[] roundRadius_team = { 0, 0, 10, 10, 10, 10, 0, 0 };
		switch (i) {
		case 0:
			gd_single.setColor(Color.parseColor("#4cc1d2"));
			gd_team.setColor(Color.parseColor("#eaeaea"));
			// 设置文字颜色
			tv_single.setTextColor(Color.parseColor("#eaeaea"));
			tv_team.setTextColor(Color.parseColor("#4cc1d2"));
			// Single mode forces a count of one and locks the field; team mode clears it for
			// entry.
			war_num_edt.setText("1");
			war_num_edt.setEnabled(false);
			break;
		case 1:
			gd_single.setColor(Color.parseColor("#eaeaea"));
			gd_team.setColor(Color.parseColor("#4cc1d2"));
			// 设置文字颜色
			tv_single.setTextColor(Color.parseColor("#4cc1d2"));
			tv_team.setTextColor(Color.parseColor("#eaeaea"));
			war_num_edt.setText("");
			war_num_edt.setEnabled(true);
			break;
		}
		type = typeValue[i];
		tpName = typeName[i];
		gd_single.setStroke(2, Color.parseColor("#4cc1d2"));
		gd_team.setStroke(2, Color.parseColor("#4cc1d2"));
		gd_single.setCornerRadii(roundRadius);
		gd_team.setCornerRadii(roundRadius_team);
		tv_single.setBackgroundDrawable(gd_single);
		tv_team.setBackgroundDrawable(gd_team);
	}

	// 获取付费方式，成功后加载场馆分类
	private APICallback payModeCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			WarAdd.this.mProgressDialog.setMessage("正在加载...");
			WarAdd.this.mProgressDialog.show();
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			try {
				if (response.getString("success").equals("true")) {
					Gson gson = new Gson();
					warPayModes = gson
							.fromJson(response.getJSONArray("data").toString(),
									new TypeToken<List<WarPayMode>>() {
									}.getType());
					payModeName = new String[warPayModes.size()];
					payModeValue = new String[warPayModes.size()];
					for (int i = 0; i < warPayModes.size(); i++) {
						payModeName[i] = warPayModes.get(i).getModeName();
						payModeValue[i] = warPayModes.get(i).getId() + "";
					}
					// Defaults to the first mode so payMode has a value before the spinner
					// listener fires.
					payMode = payModeValue[0];
					payModeAdapter = new ArrayAdapter<String>(WarAdd.this,
							android.R.layout.simple_spinner_item, payModeName);
					payModeAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_payMode.setAdapter(payModeAdapter);

					// Requests categories whose pid equals -2, sorted by sortId ascending.
					mApi.getShopCates(mApi.iniMyJson(null,
							mApi.iniFilterInfo("pid", "=", "-2"),
							mApi.iniSortInfo("sortId", "ASC"), null, null),
							shopCatesCallback);

				} else {
					Toast.makeText(WarAdd.this,
							response.getString("exception"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				Toast.makeText(WarAdd.this, "查询失败,请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(String errmes,
				ProgressDialog mProgressDialog, Bundle data) {
			if (WarAdd.this.mProgressDialog != null && WarAdd.this.mProgressDialog.isShowing()) {
				WarAdd.this.mProgressDialog.dismiss();
			}
			Toast.makeText(WarAdd.this, "查询失败,请稍后重试", Toast.LENGTH_SHORT)
					.show();
		}
	};
	/**
	 * onstart does nothing, as the progress dialog is already showing from the pay mode request.
	 */
	private APICallback shopCatesCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			if (WarAdd.this.mProgressDialog != null && WarAdd.this.mProgressDialog.isShowing()) {
				WarAdd.this.mProgressDialog.dismiss();
			}
			try {
				if (response.getString("success").equals("true")) {
					Gson gson = new Gson();
					shopcateitems = gson.fromJson(response
							.getJSONArray("data").toString(),
							new TypeToken<List<ShopCate>>() {
							}.getType());
					cateName = new String[shopcateitems.size()];
					cateValue = new String[shopcateitems.size()];
					for (int i = 0; i < shopcateitems.size(); i++) {
						cateName[i] = shopcateitems.get(i).getCateName();
						cateValue[i] = shopcateitems.get(i).getID() + "";
					}
					cateAdapter = new ArrayAdapter<String>(WarAdd.this,
							android.R.layout.simple_spinner_item, cateName);
					cateAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_cate.setAdapter(cateAdapter);
				} else {
					Toast.makeText(WarAdd.this,
							response.getString("exception"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				Toast.makeText(WarAdd.this, "查询失败,请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(String errmes,
				ProgressDialog mProgressDialog, Bundle data) {
			if (WarAdd.this.mProgressDialog != null && WarAdd.this.mProgressDialog.isShowing()) {
				WarAdd.this.mProgressDialog.dismiss();
			}
			Toast.makeText(WarAdd.this, "查询失败,请稍后重试", Toast.LENGTH_SHORT)
					.show();
		}
	};


	/**
	 * Sends an unfiltered request; the success path then chains to the category load.
	 */
	private void getPayMode() {

		mApi.getPayMode(mApi.iniMyJson(null, null, null, null, null),
				payModeCallback);
	}


	private void addWar() {
		addWarbandInfo();
	}

	/**
	 * Returns false at the first field that is null, empty or only whitespace, so "  " fails; with
	 * both lists empty it returns true.
	 */
	private boolean validateEditText(List<EditText> editTexts,
			List<TextView> textViews) {
		for (EditText v : editTexts) {
			if (v.getText() == null || v.getText().toString().trim().equals("")) {
				return false;
			}
		}
		for (TextView v : textViews) {
			if (v.getText() == null || v.getText().toString().trim().equals("")) {
				return false;
			}
		}
		return true;
	}

	private void addWarbandInfo() {
		// Only the step 2 fields are checked here; the step 1 fields were checked before the panel
		// switched.
		if (!validateEditText(editTexts_step2, textViews_step2)) {
			Toast.makeText(WarAdd.this, "请正确填写信息",
					Toast.LENGTH_SHORT).show();
		} else {
			// The War is wrapped in a one-item list, the form iniMyJson takes for its last
			// argument.
			List<War> warbands = new ArrayList<War>();
			War warband = new War();
			warband.setTitle(title_edt.getText().toString());
			// warband_id comes from warbandCallback or from the personal warband creation.
			warband.setHomeWarbandId(warband_id);
			warband.setPersonNum(war_num_edt.getText().toString());
			warband.setShopId(shop_id);
			warband.setWarTime(war_time_edt.getText().toString());
			warband.setEndTime(war_time_edt.getText().toString());
			warband.setSitefees(sitefees_edt.getText().toString());
			warband.setPayModeId(payMode);
			// A blank role is sent as an empty string; otherwise the text is sent untrimmed.
			if (role_edt.getText() == null
					|| role_edt.getText().toString().trim().equals("")) {
				warband.setRole("");
			} else {
				warband.setRole(role_edt.getText().toString());
			}
			warbands.add(warband);
			mApi.addWar(mApi.iniMyJson(null, null, null, null,
					warbands), new APICallbackRoot() {

				@Override
				public void onstart(ProgressDialog mProgressDialog) {
					mProgressDialog.setMessage("正在提交...");
					mProgressDialog.show();
				}

				@Override
				public void onSucess(JSONObject response,
						ProgressDialog mProgressDialog, Bundle data) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					try {
						if (response.getString("success").equals("true")) {
							Toast.makeText(WarAdd.this, "发起约战成功",
									Toast.LENGTH_SHORT).show();
							// Result code 1 signals a created war to the calling screen.
							setResult(1);
							finish();
						} else {
							Toast.makeText(WarAdd.this,
									response.getString("exception"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(WarAdd.this, "发起约战失败,请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(String errmes,
						ProgressDialog mProgressDialog, Bundle data) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					Toast.makeText(WarAdd.this, "发起约战失败,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			});

		}
	}

	/**
	 * Shows date and time pickers in a dialog; confirming writes the formatted time to both sb and
	 * war_time_edt.
	 */
	private void selectTime(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View views = View.inflate(this, R.layout.war_date_picker, null);

		final DatePicker datePicker = (DatePicker) views
				.findViewById(R.id.date_picker);

		final TimePicker timePicker = (TimePicker) views
				.findViewById(R.id.time_picker);

		builder.setView(views);

		// 默认时间为当前时间的五分钟后
		Calendar cal = Calendar.getInstance();
		// Default is now plus 5 × 60 × 1000 = 300000 ms, five minutes ahead.
		cal.setTimeInMillis(System.currentTimeMillis() + 5 * 60 * 1000);

		// Calendar months are zero-based, as DatePicker expects.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

		builder.setTitle(title);

		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						sb = new StringBuffer();

						// The month gets +1 and fields are zero-padded: month index 2, day 5 at
						// 9:07 become "-03-05 09:07", which matches the sdf pattern.
						sb.append(String.format("%d-%02d-%02d",
								datePicker.getYear(),
								datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
						sb.append(" ");
						sb.append(
								String.format("%02d", timePicker.getCurrentHour()))	
								.append(":")
								.append(String.format("%02d",
										timePicker.getCurrentMinute()));
								war_time_edt.setText(sb);
						dialog.cancel();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * Handles the warband lookup sent by goStepNext.
	 */
	private APICallback warbandCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			mProgressDialog.setMessage("正在加载...");
			mProgressDialog.show();
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			try {
				if (response.getString("success").equals("true")) {
					Gson gson = new Gson();
					List<Warband> userOrderItems = new ArrayList<Warband>();
					userOrderItems = gson
							.fromJson(response.getJSONArray("data").toString(),
									new TypeToken<List<Warband>>() {
									}.getType());
					if (userOrderItems.size() > 0) {
						// Only the first matching warband is used; its num becomes the upper bound
						// on the participant count.
						warband_id = userOrderItems.get(0).getId();
						maxNum = Integer.parseInt(userOrderItems.get(0)
								.getNum());
						// For example, with 5 members an entry of 6 is rejected and the form stays
						// on step 1.
						if(Integer.parseInt(war_num_edt.getText().toString())>maxNum)
						{
							Toast.makeText(WarAdd.this, "参战人数不能大于战队现有成员人数", Toast.LENGTH_SHORT).show();
						}else{
						findViewById(R.id.addwar_step1_ll).setVisibility(
								View.GONE);
						findViewById(R.id.addwar_step2_ll).setVisibility(
								View.VISIBLE);
						// Title is the user name, then the literal separator, the category name
						// and the type label.
						title_edt
								.setText(ApplicationEx.userNmae + "的" + ctName
										+ tpName);
						}
					} else {
						// Type "1" offers to create a one-person warband; type "2" shows the panel
						// whose add button opens WarBandAdd.
						if (type.equals("1")) {
							AlertDialog alertDialog = new AlertDialog.Builder(
									WarAdd.this)
									.setTitle("提示信息")
									.setMessage(
											"您暂无此类型战队,将自动创建,确定？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													addWarbandPersonal();
												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).create();
							alertDialog.show();
						} else {
							Toast.makeText(WarAdd.this,
									"请点击新建按钮新建团队",
									Toast.LENGTH_SHORT).show();
						findViewById(R.id.info_ll).setVisibility(View.VISIBLE);
						}
					}
				} else {
					String exception = response.getString("exception");
					Toast.makeText(WarAdd.this, exception, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onFailure(String errmes,
				ProgressDialog mProgressDialog, Bundle data) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(WarAdd.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT)
					.show();
		}
	};
	/**
	 * The filter list is cleared and rebuilt on each call: type, category and the current user as
	 * leader.
	 */
	private void goStepNext(String type) {
		lfi.clear();
		lfi.add(mApi.iniFilterInfo("type.id", "=", type));
		lfi.add(mApi.iniFilterInfo("cateID.id", "=", cate));
		lfi.add(mApi.iniFilterInfo("leader.id", "=", ApplicationEx.userId));
		mApi.getWarband(
				mApi.iniMyJsonByFilterList(null, lfi, null, null),
				warbandCallback);
	}
	/**
	 * Creates a warband of capacity "1" named after the user and category, with the user's icon
	 * only when one is set.
	 */
	private void addWarbandPersonal() {

		List<Warband> warbands = new ArrayList<Warband>();
		Warband warband = new Warband();
		warband.setUserId(ApplicationEx.userId);
		warband.setName(ApplicationEx.userNmae + "的" + ctName + "队");
		warband.setMaxNum("1");
		warband.setType(type);
		warband.setCate(cate);
		if (ApplicationEx.iconId != null) {
			warband.setImg(ApplicationEx.iconId);
		}
		warbands.add(warband);
		mApi.addWarband(mApi.iniMyJson(null, null, null, null,
				warbands), new APICallbackRoot() {

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				mProgressDialog.setMessage("正在提交...");
				mProgressDialog.show();
			}

			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				try {
					if (response.getString("success").equals("true")) {
						JSONArray loginArray = response.getJSONArray("data");
						if (loginArray.length() > 0) {
							JSONObject object = (JSONObject) loginArray.get(0);
							// The new warband's id is read from the first element of the returned
							// data.
							warband_id = object.getString("id");
							Toast.makeText(WarAdd.this, "新建战队成功",
									Toast.LENGTH_SHORT).show();
							findViewById(R.id.addwar_step1_ll).setVisibility(
									View.GONE);
							findViewById(R.id.addwar_step2_ll).setVisibility(
									View.VISIBLE);
							title_edt.setText(ApplicationEx.userNmae + "的"
									+ ctName + tpName);
						}
					} else {
						Toast.makeText(WarAdd.this,
								response.getString("exception"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(WarAdd.this, "新建战队失败,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String errmes,
					ProgressDialog mProgressDialog, Bundle data) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(WarAdd.this, "新建战队失败,请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Routes every click registered in findViews.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.single_tv:
			chooseType(single_tv, team_tv, 0);
			// Single mode hides the count row; team mode shows it.
			findViewById(R.id.war_nums_v).setVisibility(View.GONE);
			findViewById(R.id.war_nums_ll).setVisibility(View.GONE);
			break;
		case R.id.team_tv:
			chooseType(single_tv, team_tv, 1);
			findViewById(R.id.war_nums_v).setVisibility(View.VISIBLE);
			findViewById(R.id.war_nums_ll).setVisibility(View.VISIBLE);
			break;
		case R.id.reg_button:
			addWar();
			break;
		case R.id.shop_choose_ll:
			// Opens the shop list with flag 2 and the current category name.
			Intent intent = new Intent(this, ShopList.class);
			intent.putExtra("addWar", 2);
			intent.putExtra("shopCateString", ctName);
			startActivity(intent);
			break;
		case R.id.war_time_ll:
			selectTime("请选取约战时间");
			break;
		case R.id.add_button:
					Intent intent2 = new Intent(this, WarBandAdd.class);
					startActivity(intent2);
					// This screen closes after launching warband creation.
					finish();
			break;

		case R.id.btn_Bak:
			finish();
			break;
		case R.id.step1_button:
			if (!validateEditText(editTexts_step1, textViews_step1)) {
				Toast.makeText(WarAdd.this, "请正确填写信息",
						Toast.LENGTH_SHORT).show();
			} else {
				// A team war needs a count other than 1; single mode already fixed it at 1.
				if (type.equals("2") && Integer.parseInt(war_num_edt.getText().toString())==1)
				{
					Toast.makeText(WarAdd.this, "团队约战参战人数必须大于1人",
							Toast.LENGTH_SHORT).show();
				}else{
					try {
						// Formatting then parsing "now" drops seconds: at 10:15:40 the bound
						// becomes 10:15, so a chosen 10:15 passes.
						dt=sdf.parse(sb.toString());
						if(dt.before(sdf.parse(sdf.format(new Date(System.currentTimeMillis())))))
						{
							Toast.makeText(WarAdd.this, "约战时间不能在当前时间之前",
									Toast.LENGTH_SHORT).show();
							// Leaves the switch and skips goStepNext.
							break;
						}
					} catch (ParseException e) {
						// A parse failure is only logged, and the lookup still proceeds.
						e.printStackTrace();
					}
					goStepNext(type);
				}
			}
			break;
		case R.id.step2_button:
			// Returns to the step 1 panel without clearing any field.
			findViewById(R.id.addwar_step1_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.addwar_step2_ll).setVisibility(View.GONE);
			break;
		}
	}

}
