/*
 * Shows one match between a home warband and a guest warband, and lets the viewer act on it
 * according to their role and the match's status. The match comes in the intent; when the screen
 * is opened with isPush 1, only a warId comes in and the match is fetched first, after a login if
 * needed. Once a match is known, setRoleType, findViews and setData run in that order: setData
 * needs both the role and the bound views. Button taps go through updateWar, which sends a status
 * code and then returns the updated match with setResult(1) and finishes. Non-participants can
 * take up an open match: goStepNext finds their matching warband, and the register button checks
 * headcount, self-play and level gap, or offers to create a personal warband first.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.ShopGoodsTypes;
import com.gardebex.app.model.base.War;
import com.gardebex.app.model.base.Warband;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wp.gardebex.app.ApplicationEx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarDetail extends Activity implements android.view.View.OnClickListener{

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView icon_home_iv;
	private ImageView icon_guest_iv;
	private ImageView cate_iv;
	private TextView warband_home_name_tv;
	private TextView warband_guest_name_tv;
	private TextView title_tv;
	private TextView result_tv;
	private TextView status_name_tv;
	private TextView shop_tv;
	private TextView war_time_tv;
	private TextView end_time_tv;
	private TextView num_tv;
	private TextView sitefees_tv;
	private TextView pay_mode_tv;
	private TextView role_tv;
	
	private TextView award_tv;
	private TextView award_code;
	private TextView award_out_time;
	private ImageView icon_award_iv;
	
	private TextView home_score_tv;
	private TextView guest_score_tv;
	
	private TextView phone_tv;
	
	private TextView res_text_tv;
	private EditText war_res_edt;

	private ArrayAdapter<String> typeAdapter;
	private Spinner spinner_type;
	/**
	 * Parallel arrays for the result spinner: position 0 maps to value "1" and position 1 to "2".
	 */
	private String[] typeName={"主队胜","主队负"};
	private String[] typeValue={"1","2"};
	
	private int roleType = 3;//1：主队管理员；2：客队管理员；3、4：其他用户

	private War war;
	
	
	private API mApi;
	/**
	 * Shared filter list for the fetch and warband queries; each query clears it before adding its
	 * own filters.
	 */
	private List<FilterInfo> lfi= new ArrayList<FilterInfo>();
	/**
	 * Result value picked in the spinner; "1" matches the first spinner item, so an untouched
	 * spinner still sends a valid value.
	 */
	private String type="1";
	/**
	 * 1 means the screen was opened with only a warId and must fetch the match; any other value
	 * means the match came in the intent.
	 */
	private int isPush = 2;
	private String warId="";
	
	/**
	 * Id of the viewer's own warband, found by goStepNext or created by addWarbandPersonal;
	 * updateWar uses it when the match has no guest yet.
	 */
	private String warband_guest_id;
	private int isHaveWarband = 0;//0:未得到战队数量；1：有相应战队；2：没有应战战队
	/**
	 * Member count of the viewer's warband, compared against the match's personNum before
	 * registering.
	 */
	private int maxNum = 1;
	/**
	 * Level of the viewer's warband; the default "1" stays in place if the lookup finds nothing.
	 */
	private String warbandLevelId = "1";

	/**
	 * Back closes the screen directly and still hands the key to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Either fetches the match by warId (push path) or binds the match from the intent right away.
	 * In the push path without a logged-in user, the fetch waits for onActivityResult after the
	 * login screen returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.war_detail);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		mApi = new API(this);
		Intent intent =getIntent();
		if(intent!=null){
			roleType = intent.getIntExtra("roleType", 3);
			war = (War) intent.getSerializableExtra("war");
		}
		// Read after the null check, so this line relies on the intent being present.
		isPush = intent.getIntExtra("isPush",2);
		if(isPush==1){
			warId = intent.getStringExtra("warId");
			if(ApplicationEx.userId== null){
				Intent intentLogin = new Intent(WarDetail.this, UserLogin.class);
				startActivityForResult(intentLogin, 0);
			}else{
				getWarbandList(warId);
			}
			
		}else{
			// Order matters: setData reads roleType and writes into the views that findViews
			// binds.
			setRoleType();
			findViews();
			setData();
		}
	}
	
	/**
	 * 角色判断：
	 * 已有客队时，主队管理员为1，客队管理员为2；
	 * 未登录或尚无客队时为3。
	 */
	private void setRoleType() {
		// If a guest leader exists but the viewer leads neither side, roleType keeps its earlier
		// value, which is the intent's roleType or the default 3.
		if(ApplicationEx.userId==null||war.getGuestWarbandLeaderId()==null||war.getGuestWarbandLeaderId().equals("")){
			roleType = 3;
		}else{
			if(ApplicationEx.userId.equals(war.getHomeWarbandLeaderId())){
				roleType = 1;
			}else if(ApplicationEx.userId.equals(war.getGuestWarbandLeaderId())){
				roleType = 2;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a login that returns data with resultCode -1 (Activity.RESULT_OK) triggers the
		// fetch; a cancelled login leaves the screen unbound.
		if (data != null) {
			switch (resultCode) {
			case -1:
				getWarbandList(warId);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Handles the fetch by id: only the first returned match is used, and binding happens only
	 * then, so an empty list leaves the layout without data.
	 */
	private APICallback warCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			mProgressDialog.setMessage("正在加载...");
			mProgressDialog.show();
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			if(mProgressDialog!=null&&mProgressDialog.isShowing())mProgressDialog.dismiss();
			try {
				if(response.getString("success").equals("true")){

					Gson gson = new Gson();
					List<War> userOrderItems = new ArrayList<War>();
					userOrderItems =(List<War>) gson.fromJson(
								response.getJSONArray("data").toString(),
								new TypeToken<List<War>>() {
								}.getType());
					if(userOrderItems.size()>0){
						war = userOrderItems.get(0);
						setRoleType();
						findViews();
						setData();
					}
						
				}else{
					String exception = response.getString("exception");
					Toast.makeText(WarDetail.this, exception, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}

		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
			if(mProgressDialog!=null&&mProgressDialog.isShowing())mProgressDialog.dismiss();
			Toast.makeText(WarDetail.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
			// With no match to show, a network failure closes the screen.
			finish();
		}
	}; 
	
	/**
	 * Queries matches with a single filter, id = the given id.
	 */
	private void getWarbandList(String id){
		lfi.clear();
		lfi.add(mApi.iniFilterInfo("id", "=", id));
		mApi.getWar(mApi.iniMyJsonByFilterList(null, lfi, null, null), warCallback);
	}
	
	/**
	 * Binds every view and click listener and hides all role-specific controls; setData then makes
	 * the ones that apply visible again.
	 */
	private void findViews() {
		icon_home_iv =(ImageView) findViewById(R.id.icon_home_iv);
		icon_guest_iv =(ImageView) findViewById(R.id.icon_guest_iv);
		cate_iv = (ImageView) findViewById(R.id.cate_iv);
		warband_home_name_tv = (TextView) findViewById(R.id.warband_home_name_tv);
		warband_guest_name_tv = (TextView) findViewById(R.id.warband_guest_name_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		result_tv = (TextView) findViewById(R.id.result_tv);
		status_name_tv = (TextView) findViewById(R.id.status_name_tv);
		shop_tv = (TextView) findViewById(R.id.shop_tv);
		war_time_tv = (TextView) findViewById(R.id.war_time_tv);
		end_time_tv = (TextView) findViewById(R.id.end_time_tv);
		num_tv = (TextView) findViewById(R.id.num_tv);
		sitefees_tv = (TextView) findViewById(R.id.sitefees_tv);
		pay_mode_tv = (TextView) findViewById(R.id.pay_mode_tv);
		role_tv = (TextView) findViewById(R.id.role_tv);
		
		spinner_type = (Spinner) findViewById(R.id.up_war_sp);
		
		award_tv = (TextView) findViewById(R.id.award_tv);
		award_code = (TextView) findViewById(R.id.award_code_tv);
		award_out_time = (TextView) findViewById(R.id.award_out_time_tv);
		icon_award_iv = (ImageView) findViewById(R.id.icon_award_iv);
		
		home_score_tv = (TextView) findViewById(R.id.home_score_tv);
		guest_score_tv = (TextView) findViewById(R.id.guest_score_tv);

		phone_tv = (TextView) findViewById(R.id.home_phone_tv);
		
		war_res_edt = (EditText) findViewById(R.id.war_res_edt);
		res_text_tv = (TextView) findViewById(R.id.res_text_tv);
		
		typeAdapter=new ArrayAdapter<String>(WarDetail.this, android.R.layout.simple_spinner_item, typeName);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_type.setAdapter(typeAdapter);
		spinner_type.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Maps the chosen position to its value, e.g. choosing the second item stores "2".
				type=typeValue[arg2];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		findViewById(R.id.reg_button).setVisibility(View.GONE);
		findViewById(R.id.canh_button).setVisibility(View.GONE);
		findViewById(R.id.cang_button).setVisibility(View.GONE);
		findViewById(R.id.acc_war_ll).setVisibility(View.GONE);
		findViewById(R.id.sure_war_ll).setVisibility(View.GONE);

		findViewById(R.id.btn_reg).setOnClickListener(this);
		findViewById(R.id.reg_button).setOnClickListener(this);
		findViewById(R.id.canh_button).setOnClickListener(this);
		findViewById(R.id.cang_button).setOnClickListener(this);
		findViewById(R.id.up_button).setOnClickListener(this);
		findViewById(R.id.acc_button).setOnClickListener(this);
		findViewById(R.id.ref_button).setOnClickListener(this);
		findViewById(R.id.no_button).setOnClickListener(this);
		findViewById(R.id.sure_button).setOnClickListener(this);
		findViewById(R.id.icon_home_iv).setOnClickListener(this);
		findViewById(R.id.icon_guest_iv).setOnClickListener(this);

		findViewById(R.id.phone_ll).setOnClickListener(this);
		
		findViewById(R.id.add_button).setOnClickListener(this);
	}

	/**
	 * Sends one War carrying the match id, a guest warband id, the info text and the status code
	 * type. On success it passes the returned match back to the caller under "war" with result
	 * code 1 and finishes. On failure the screen stays open.
	 */
	private void updateWar(String info,String type) {
		List<War> warbands = new ArrayList<War>();
		War warband = new War();
		warband.setId(war.getId());
		// Guest id order: the match's own guest, then the viewer's looked-up or newly created
		// warband, else "-1".
		if(war.getGuestWarbandId()!=null&&!war.getGuestWarbandId().equals("")){
			warband.setGuestWarbandId(war.getGuestWarbandId());
		}else if(warband_guest_id!=null&&!warband_guest_id.equals("")){
			warband.setGuestWarbandId(warband_guest_id);
		}else{
			warband.setGuestWarbandId("-1");
		}
		warband.setInfo(info);
		// For code "4" (result upload) the note is prefixed with the sender's side, home for
		// roleType 1 and guest otherwise; setData later reads this prefix to decide who may
		// confirm.
		if(type.equals("4")){
			if(roleType==1){
				warband.setResultText("主队:"+war_res_edt.getText().toString().trim());
			}else{
				warband.setResultText("客队:"+war_res_edt.getText().toString().trim());
			}
		}
		warband.setType(type);
		warbands.add(warband);
		mApi.updateWar(mApi.iniMyJson(null, null, null, null, warbands), new APICallbackRoot() {
			
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				mProgressDialog.setMessage("正在提交...");
				mProgressDialog.show();
			}
			
			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				if(mProgressDialog!=null&&mProgressDialog.isShowing())mProgressDialog.dismiss();
				try {
					if(response.getString("success").equals("true")){
						Toast.makeText(WarDetail.this, "操作成功", Toast.LENGTH_SHORT).show();
						Gson gson = new Gson();
						List<War> userOrderItems = new ArrayList<War>();
						userOrderItems =(List<War>) gson.fromJson(
									response.getJSONArray("data").toString(),
									new TypeToken<List<War>>() {
									}.getType());
						Intent intent = new Intent();
						// Only the first match in the reply is returned to the caller.
						intent.putExtra("war", userOrderItems.get(0));
						setResult(1, intent);
						finish();
							
					}else{
						Toast.makeText(WarDetail.this, response.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(WarDetail.this, "操作失败,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog,
					Bundle data) {
				if(mProgressDialog!=null&&mProgressDialog.isShowing())mProgressDialog.dismiss();
				Toast.makeText(WarDetail.this, "操作失败,请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//约战开始15分钟后才可上传赛果
	private boolean canUpWar(){
		// Result uploads are allowed only once the current time, minus 15 minutes, is later than
		// warTime. For a match that started 10 minutes ago the shifted time is still 5 minutes
		// before the start, so this returns false; at 16 minutes it returns true. A warTime that
		// cannot be parsed also gives false.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis()-1000*60*15);
		boolean canUp=false;
		try {
			// Formatting and parsing again drops the milliseconds, so both dates are compared to
			// the second.
			Date date1 = sdf.parse(sdf.format(date));
			Date date2 = sdf.parse(war.getWarTime());
			if(date1.after(date2)){
				canUp=true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return canUp;
		
	}
	
	/**
	 * Fills the views from war and shows the controls that match roleType and statusId. Needs
	 * findViews to have run and war to be set.
	 */
	private void setData() {
		imageLoader.displayImage(war.getHomeWarbandWarbandImg(), icon_home_iv,ApplicationEx.optionsWar);
		imageLoader.displayImage(war.getGuestWarbandWarbandImg(), icon_guest_iv,ApplicationEx.optionsWar);

		cate_iv.setImageResource(ShopGoodsTypes.getDrawableIdByCategoryName(war.getHomeWarbandCateName()));
		
		warband_home_name_tv.setText(war.getHomeWarbandName());
		warband_guest_name_tv.setText(war.getGuestWarbandName());
		
		// Home leader: status 1 shows the cancel button, 2 the accept/decline row, 3 the upload
		// row, and 4 the confirm row only when the guest side uploaded the result. Guest leader: 2
		// shows its cancel button, 3 the upload row, and 4 the confirm row only for a result the
		// home side uploaded.
		switch(roleType){
		case 1:
			//主队
			switch(Integer.parseInt(war.getStatusId())){
			case 1:
				findViewById(R.id.canh_button).setVisibility(View.VISIBLE);
				break;
			case 2:
				findViewById(R.id.acc_war_ll).setVisibility(View.VISIBLE);
				break;
			case 3:
				findViewById(R.id.war_up_ll).setVisibility(View.VISIBLE);
				break;
			case 4:
				if(war.getResultText().startsWith("客队")){
					findViewById(R.id.sure_war_ll).setVisibility(View.VISIBLE);
				}
				break;
			}
			break;
		case 2:
			//客队
			switch(Integer.parseInt(war.getStatusId())){
			case 2:
				findViewById(R.id.cang_button).setVisibility(View.VISIBLE);
				break;
			case 3:
				findViewById(R.id.war_up_ll).setVisibility(View.VISIBLE);
				break;
			case 4:
				if(war.getResultText().startsWith("主队")){
					findViewById(R.id.sure_war_ll).setVisibility(View.VISIBLE);
				}
				break;
			}
			break;
		case 3:
		case 4:
			// Other users on an open match (status 1) look up their own matching warband and get
			// the register button.
			if(war.getStatusId().equals("1")){//用户或主队管理员对非定向约战发起应战
				goStepNext();
				warband_guest_name_tv.setText("选择应战战队");
				findViewById(R.id.reg_button).setVisibility(View.VISIBLE);
			}
			break;
		}
		
		title_tv.setText(war.getTitle());
		
		status_name_tv.setText(war.getStatusName());
		// Without a result name, the status text or "VS" stands in, colored by status; statuses
		// not listed here keep the layout's default text.
		if(war.getResultName()!=null&&!war.getResultName().equals("")){
			result_tv.setText(war.getResultName());
		}else{
			switch(Integer.parseInt(war.getStatusId())){
			case 1:
			case 2:
			case 4:
			case 5:
				result_tv.setText(war.getStatusName());
				result_tv.setTextColor(Color.parseColor("#ffa100"));
				break;
			case 3:
				result_tv.setText("VS");
				result_tv.setTextColor(Color.parseColor("#4cc1d2"));
				break;
			case 7:
			case 8:
				result_tv.setText(war.getStatusName());
				result_tv.setTextColor(Color.parseColor("#a7a7a7"));
				break;
			}
		}
		
		// Status 7 greys out both the status and the result text.
		if(war.getStatusId().equals("7")){
			status_name_tv.setTextColor(Color.parseColor("#cfcdcd"));
			result_tv.setTextColor(Color.parseColor("#cfcdcd"));
		}
		
		// Award status 2 and 3 pick different prize icons; any value other than null or "1" shows
		// the award row.
		if(war.getAwardStatusId()!=null&&!war.getAwardStatusId().equals("1")){//有奖品
			if(war.getAwardStatusId().equals("2")){
				icon_award_iv.setVisibility(View.VISIBLE);
				icon_award_iv.setImageResource(R.drawable.pic_prize);
			}
			if(war.getAwardStatusId().equals("3")){
				icon_award_iv.setVisibility(View.VISIBLE);
				icon_award_iv.setImageResource(R.drawable.pic_prize_ok);
			}
			findViewById(R.id.award_ll).setVisibility(View.VISIBLE);
			award_tv.setText(war.getAward());
			award_out_time.setText(war.getOutAwardTime());
			// Result "1" with the home leader, or "2" with the guest leader, reveals the award
			// code.
			if((war.getResultId().equals("1")&&roleType==1)||(war.getResultId().equals("2")&&roleType==2)){//本方胜利可使用卡券
				findViewById(R.id.award_code_ll).setVisibility(View.VISIBLE);
				award_code.setText(war.getAwardCode());
			}else{
				findViewById(R.id.award_code_ll).setVisibility(View.GONE);
			}
		}
		
		// For statuses 3 to 6, each leader sees the other leader's phone number.
		if(ApplicationEx.userId!=null){
			switch(Integer.parseInt(war.getStatusId())){
			case 3:
			case 4:
			case 5:
			case 6:
				if(ApplicationEx.userId.equals(war.getHomeWarbandLeaderId())){
					findViewById(R.id.phone_ll).setVisibility(View.VISIBLE);
					phone_tv.setText(war.getGuestWarbandLeaderPhone());
				}
				if(ApplicationEx.userId.equals(war.getGuestWarbandLeaderId())){
					findViewById(R.id.phone_ll).setVisibility(View.VISIBLE);
					phone_tv.setText(war.getHomeWarbandLeaderPhone());
				}
				break;
				default:
					break;
			}
			
		}
		
		// Scores are shown only for status 6.
		if(war.getStatusId().equals("6")){
			findViewById(R.id.score_ll).setVisibility(View.VISIBLE);
			home_score_tv.setText(war.getHomeScore());
			guest_score_tv.setText(war.getGuestScore());
		}
		
		// A bare side prefix with no text after it means an empty note, so it is not shown.
		if(war.getResultText()!=null&&!war.getResultText().equals("")
				&&!war.getResultText().equals("主队:")
				&&!war.getResultText().equals("客队:")){
			findViewById(R.id.result_text_ll).setVisibility(View.VISIBLE);
			res_text_tv.setText(war.getResultText());
		}
		
		shop_tv.setText(war.getShopName());
		// Assumes the yyyy-MM-dd HH:mm:ss form and keeps the first 16 characters, down to minutes;
		// a shorter string would throw.
		war_time_tv.setText(war.getWarTime().substring(0,16));
		end_time_tv.setText(war.getEndTime().substring(0,16));
		num_tv.setText(war.getPersonNum()+"人");
		// The fee is shown as a whole number with ".00" appended.
		sitefees_tv.setText(war.getSitefees()+".00元");
		pay_mode_tv.setText(war.getPayModeName());
		role_tv.setText(war.getRole());
	}

	/**
	 * Each action button maps to one status code sent through updateWar: both cancel buttons send
	 * 7, up sends 4, ref 9, acc 3, no 5, sure 6, and registering sends 2.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_reg:
			finish();
			break;
		case R.id.reg_button:
			// isHaveWarband stays 0 while the warband lookup has not succeeded, so a tap then only
			// asks the user to retry.
			if(ApplicationEx.userNmae!=null){
				switch(isHaveWarband){
				case 0:
					Toast.makeText(WarDetail.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// A warband that has fewer members than the match needs is refused, e.g. 5
					// members against a personNum of 7.
					if(maxNum<Integer.parseInt(war.getPersonNum())){
						Toast.makeText(WarDetail.this, "战队成员不符合该约战的人数要求", Toast.LENGTH_SHORT).show();
					}else if(war.getHomeWarbandLeaderId().equals(ApplicationEx.userId)){
						Toast.makeText(WarDetail.this, "不能与自己的战队约战", Toast.LENGTH_SHORT).show();
					}else{
						// warLevel 0 means the limit has not been loaded yet; getSysSet loads it,
						// caches it and runs the same check.
						if(ApplicationEx.warLevel==0){
							getSysSet();
						}else{
							// The level gap must be below warLevel. With warLevel 3, levels 3 and
							// 5 differ by 2 and pass, while 2 and 5 differ by 3 and are refused;
							// the message states the maximum as warLevel-1.
							if(Math.abs(Integer.parseInt(warbandLevelId)-Integer.parseInt(war.getHomeWarbandLevelId()))<ApplicationEx.warLevel)
								updateWar("","2");
							else
								Toast.makeText(WarDetail.this, "约战双方等级差不能超过"+(ApplicationEx.warLevel-1)+"级", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 2:
					// With no matching warband, type "1" offers to create a personal warband
					// automatically; other types show the info section instead.
					if(war.getHomeWarbandTypeId().equals("1")){
						AlertDialog alertDialog = new AlertDialog.Builder(this)  
				        .setTitle("提示信息")  
				        .setMessage("您暂无此类型战队,将自动创建,确定？")  
				        .setPositiveButton("确定", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								addWarbandPersonal();
							}
				        	
				        }).setNegativeButton("取消",new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
				        }).create();
				        alertDialog.show(); 
					}else{
						findViewById(R.id.info_ll).setVisibility(View.VISIBLE);
					}
					break;
				}
			}else{
				Toast.makeText(WarDetail.this, "请先登录!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.add_button:
			Intent intent = new Intent(WarDetail.this, WarBandAdd.class);
			startActivity(intent);
			// Closes this screen after opening the warband creation screen.
			finish();
			break;
		case R.id.icon_home_iv:
			Intent intent2 = new Intent(WarDetail.this, WarBandDetail.class);
			intent2.putExtra("addWar", 3);
			intent2.putExtra("warbandId", war.getHomeWarbandId());
			startActivity(intent2);
			break;
		case R.id.icon_guest_iv:
			// The guest icon opens the match's guest warband, or else the viewer's own looked-up
			// warband; with neither, the tap does nothing.
			if(war.getGuestWarbandId()!=null&&!war.getGuestWarbandId().equals("")){
				Intent intent3 = new Intent(WarDetail.this, WarBandDetail.class);
				intent3.putExtra("addWar", 3);
				intent3.putExtra("warbandId", war.getGuestWarbandId());
				startActivity(intent3);
			}else if(warband_guest_id!=null&&!warband_guest_id.equals("")){
				Intent intent3 = new Intent(WarDetail.this, WarBandDetail.class);
				intent3.putExtra("addWar", 3);
				intent3.putExtra("warbandId", warband_guest_id);
				startActivity(intent3);
			}
			break;
		case R.id.phone_ll:
			if(phone_tv!=null&&!phone_tv.getText().toString().trim().equals("")){
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				Intent intent3 = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+ phone_tv.getText().toString().trim()));
				startActivity(intent3);
			}
			break;
		case R.id.canh_button:
			updateWar("", "7");
			break;
		case R.id.cang_button:
			updateWar("","7");
			break;
		case R.id.up_button:
			// Uploads the spinner's value as the info with code 4, but only after the 15-minute
			// window checked by canUpWar.
			if(canUpWar())
				updateWar(type, "4");
			else
				Toast.makeText(WarDetail.this, "约战时间15分钟后才能上传赛果", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ref_button:
			updateWar("","9");
			break;
		case R.id.acc_button:
			updateWar("","3");
			break;
		case R.id.no_button:
			updateWar("","5");
			break;
		case R.id.sure_button:
			updateWar("","6");
			break;
		}
	}
	
	/**
	 * Handles goStepNext's lookup: the first warband found sets the headcount, id, level and guest
	 * display, and isHaveWarband becomes 1; an empty list sets it to 2. A failed request leaves it
	 * at 0.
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
			if(mProgressDialog!=null&&mProgressDialog.isShowing())mProgressDialog.dismiss();
			try {
				if(response.getString("success").equals("true")){

					Gson gson = new Gson();
					List<Warband> userOrderItems = new ArrayList<Warband>();
					userOrderItems =(List<Warband>) gson.fromJson(
								response.getJSONArray("data").toString(),
								new TypeToken<List<Warband>>() {
								}.getType());
					if(userOrderItems.size()>0){
						maxNum = Integer.parseInt(userOrderItems.get(0).getNum());
						warband_guest_id = userOrderItems.get(0).getId();
						warband_guest_name_tv.setText(userOrderItems.get(0).getName());
						warbandLevelId = userOrderItems.get(0).getLevelId();
						ImageLoader.getInstance().displayImage(userOrderItems.get(0).getWarbandImg(), icon_guest_iv);
						isHaveWarband = 1;
					}else{
						warband_guest_name_tv.setText("无应战战队");
						isHaveWarband = 2;
					}
				}else{
					String exception = response.getString("exception");
					Toast.makeText(WarDetail.this, exception, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}

		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
			if(mProgressDialog!=null&&mProgressDialog.isShowing())mProgressDialog.dismiss();
			Toast.makeText(WarDetail.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}; 
	
	/**
	 * Fetches the settings record with id "1", stores its warLevel in ApplicationEx so later taps
	 * skip this request, then repeats the level-gap check from onClick.
	 */
	private void getSysSet(){
		List<Map<String,String>> datas = new ArrayList<Map<String,String>>();
		Map<String,String> data = new HashMap<String,String>();
		data.put("id","1");
		datas.add(data);
		mApi.getSysSet(mApi.iniMyJson(null, null, null, null, datas), new APICallback() {
			
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				super.onstart(mProgressDialog);
			}
			
			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog,
					Bundle data) {
				try {
					if(response.getString("success").equals("true")){
						Gson gson = new Gson();
						List<Map<String,String>> lm = new ArrayList<Map<String,String>>();
						
						lm = (List<Map<String, String>>) gson.fromJson(response.getString("data"),
								new TypeToken<List<Map<String,String>>>(){}.getType());
						if(lm !=null){
							// Only the first record is read, and its warLevel is parsed from a
							// string.
							ApplicationEx.warLevel = Integer.parseInt((String) lm.get(0).get("warLevel"));
							if(Math.abs(Integer.parseInt(warbandLevelId)-Integer.parseInt(war.getHomeWarbandLevelId()))<ApplicationEx.warLevel)
								updateWar("","2");
							else
								Toast.makeText(WarDetail.this, "约战双方等级差不能超过"+(ApplicationEx.warLevel-1)+"级", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog,
					Bundle data) {
				super.onFailure(errmes, mProgressDialog, data);
			}
		});
	}
	
	/**
	 * Searches for a warband led by the viewer with the same type and category as the home
	 * warband; the three filters are combined in one query.
	 */
	private void goStepNext(){
		lfi.clear();
		lfi.add(mApi.iniFilterInfo("type.id", "=", war.getHomeWarbandTypeId()));
		lfi.add(mApi.iniFilterInfo("cateID.id", "=", war.getHomeWarbandCateId()));
		lfi.add(mApi.iniFilterInfo("leader.id", "=", ApplicationEx.userId));
		mApi.getWarband(mApi.iniMyJsonByFilterList(null, lfi, null, null), warbandCallback);
	}
	
	/**
	 * Creates a one-member warband for the viewer with the home warband's type and category, then
	 * registers it for the match.
	 */
	private void addWarbandPersonal() {
		List<Warband> warbands = new ArrayList<Warband>();
		Warband warband = new Warband();
		warband.setUserId(ApplicationEx.userId);
		// The name joins the user name, "的", the home category name and "队".
		warband.setName(ApplicationEx.userNmae+"的"+war.getHomeWarbandCateName()+"队");
		warband.setMaxNum("1");
		warband.setType(war.getHomeWarbandTypeId());
		warband.setCate(war.getHomeWarbandCateId());
		if(ApplicationEx.iconId!=null) warband.setImg(ApplicationEx.iconId);
		warbands.add(warband);
		mApi.addWarband(mApi.iniMyJson(null, null, null, null, warbands), new APICallbackRoot() {
			
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				mProgressDialog.setMessage("正在提交...");
				mProgressDialog.show();
			}
			
			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				if(mProgressDialog!=null&&mProgressDialog.isShowing())mProgressDialog.dismiss();
				try {
					if(response.getString("success").equals("true")){
						JSONArray loginArray = response.getJSONArray("data");
						if(loginArray.length()>0){
							JSONObject object=(JSONObject)loginArray.get(0);
							// Storing the new id first lets updateWar pick it up as the guest,
							// since the match has no guest of its own yet.
							warband_guest_id = object.getString("id");
							Toast.makeText(WarDetail.this, "新建战队成功", Toast.LENGTH_SHORT).show();
							updateWar("","2");
						}
					}else{
						Toast.makeText(WarDetail.this, response.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(WarDetail.this, "新建战队失败,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog,
					Bundle data) {
				if(mProgressDialog!=null&&mProgressDialog.isShowing())mProgressDialog.dismiss();
				Toast.makeText(WarDetail.this, "新建战队失败,请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
