/*
 * Shows one warband's profile, members and latest war, and lets the current user act on it
 * according to their role. The warband either arrives as a serialized intent extra or is fetched
 * by id through warbandCallback. Once it is present, setRoleType, findViews, setData,
 * getWarbandItem and getWarList run in that order, because findViews reads roleType and setData
 * writes into the views that findViews looks up. The shared filter list lfi is cleared and
 * refilled by every query method. Results arrive through callbacks that update views, the cached
 * member record warItem, and the activity result (1) that tells the caller to refresh.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.gardebex.app.model.base.WarbandItem;
import com.gardebex.app.model.base.WarbandLevel;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.gardebex.app.ui.view.WarbandProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WarBandDetail extends Activity implements PullToRefreshView.OnHeaderRefreshListener,android.view.View.OnClickListener{
	private API mApi;
	private PullToRefreshView pullToRefreshView;
	private Warband warband;
	private WarbandItem warItem;
	private GridView gridView;
	private ImageView icon_iv;
	private TextView warband_name_tv;
	private TextView nums,nums_all;
	private ImageView cate_iv;
	private TextView odds_tv;
	private WarbandProgressBar warband_progress;
	private Button level_bt;
	private TextView info_tv,combat_tv;
	private EditText info_edt;
	private Button reg_button,cel_button;
	private TextView war_mes,war_time_tv,war_adr_tv,war_team_tv,war_status_tv,war_type_tv,war_age_tv;
	private LinearLayout war_ll,war_type_ll,war_num_ll;
	private ImageView war_gender_iv;
	/**
	 * Visibility applied by findViews to the leader-only controls; it becomes VISIBLE only when
	 * roleType is 1.
	 */
	private int isLeaderView=View.GONE;
	/**
	 * Visibility applied to the control shown to everyone except the leader (more_info_iv_m).
	 */
	private int isOtherView=View.GONE;
	private ImageLoader imageLoader =  ImageLoader.getInstance();
	/**
	 * Filter list shared by every query; each query method clears it before adding its own
	 * filters, so no filter carries over from an earlier request.
	 */
	private List<FilterInfo> lfi = new ArrayList<FilterInfo>();
	/**
	 * Approved members shown in the grid; getWarbandItem replaces this reference with each
	 * successful response.
	 */
	private List<WarbandItem> lWarbandItems = new ArrayList<WarbandItem>();
	private DisplayMetrics dm = new DisplayMetrics();
	private int roleType = 3;//当前角色视图，1战队本人，2其他队员,3普通人员
	/**
	 * Launch mode read from the intent: 3 means the warband must be loaded by id; any other value,
	 * including the default 1, expects a serialized "warband" extra unless isPush is 1.
	 */
	private int addWar = 1;
	/**
	 * 1 when opened from a push message; warCallback resets it to 2 after acting on it once, so
	 * later refreshes don't repeat the push handling.
	 */
	private int isPush = 2;
	/**
	 * Set only on the push and addWar==3 paths; onActivityResult reuses it after login to load the
	 * warband.
	 */
	private String warbandId = "";
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing before calling super means the back key always closes this screen, whatever
		// the superclass does with the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warband_detail);
		mApi = new API(this);
		Intent intent = this.getIntent();
		// If there is no intent, nothing is loaded and the layout keeps its defaults.
		if(intent != null){
			addWar = intent.getIntExtra("addWar", 1);
			isPush = intent.getIntExtra("isPush", 2);
			// A push takes priority over addWar. A user who is not logged in is sent to UserLogin
			// first, and the warband is fetched only when onActivityResult later receives
			// RESULT_OK.
			if(isPush == 1){
				warbandId = intent.getStringExtra("warbandId");
				if(ApplicationEx.userId == null){
					Intent intent2 = new Intent(WarBandDetail.this, UserLogin.class);
					startActivityForResult(intent2, 0);
				}else{
					getWarbandList(warbandId);
				}
			}else if(addWar == 3){
				warbandId = intent.getStringExtra("warbandId");
				getWarbandList(warbandId);
			}else{
				// Here the warband is already present, so the view setup runs at once instead of
				// waiting for warbandCallback.
				warband = (Warband) intent.getSerializableExtra("warband");
				setRoleType();
				findViews();
				setData();
				getWarbandItem();
				getWarList();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Derives roleType by comparing the logged-in user with the warband leader: no user gives 3, a
	 * matching leader id gives 1, and any other user gives 2. The warband must already be set.
	 */
	private void setRoleType(){
		if(ApplicationEx.userId == null){
			roleType = 3;
		}else{
			if(ApplicationEx.userId.equals(warband.getLeaderId())){
				roleType = 1;
			}else{
				roleType = 2;
			}
		}
	}
	//获取战队列表
	private void getWarbandList(String id){
		lfi.clear();
		lfi.add(mApi.iniFilterInfo("id","=",id));
		mApi.getWarband(mApi.iniMyJsonByFilterList(null, lfi, null, null),warbandCallback);
	}
	/**
	 * Besides binding views, this registers click listeners and applies role visibility. It runs
	 * again on every successful warbandCallback, which re-registers the same listeners.
	 */
	private void findViews(){
		icon_iv = (ImageView)findViewById(R.id.icon_iv);
		warband_name_tv = (TextView)findViewById(R.id.warband_name_tv);
		cate_iv = (ImageView)findViewById(R.id.cate_iv);
		odds_tv = (TextView)findViewById(R.id.odds_tv);
		nums = (TextView)findViewById(R.id.nums);
		nums_all = (TextView)findViewById(R.id.nums_all);
		warband_progress = (WarbandProgressBar)findViewById(R.id.warband_progress);
		level_bt = (Button)findViewById(R.id.level_bt);
		info_tv = (TextView)findViewById(R.id.info_tv);
		info_edt = (EditText)findViewById(R.id.info_edt);
		reg_button = (Button) findViewById(R.id.reg_button);
		cel_button = (Button) findViewById(R.id.cel_button);
		combat_tv = (TextView)findViewById(R.id.combat_tv);
		war_mes = (TextView)findViewById(R.id.war_mes);
		war_ll = (LinearLayout)findViewById(R.id.war_ll);
		war_time_tv = (TextView)findViewById(R.id.war_time_tv);
		war_adr_tv = (TextView)findViewById(R.id.war_adr_tv);
		war_team_tv = (TextView)findViewById(R.id.war_team_tv);
		war_status_tv = (TextView)findViewById(R.id.war_status_tv);
		gridView = (GridView)findViewById(R.id.grid);
		war_gender_iv = (ImageView)findViewById(R.id.war_gender_iv);
		war_age_tv = (TextView)findViewById(R.id.war_age_tv);
		war_type_tv = (TextView)findViewById(R.id.war_type_tv);
		war_type_ll = (LinearLayout)findViewById(R.id.war_type_ll);
		war_num_ll = (LinearLayout)findViewById(R.id.war_num_ll);
		pullToRefreshView = (PullToRefreshView) this.findViewById(R.id.ptrv_reviewlist);
		// Marks the refresh header as finished so the pull-to-refresh view starts out idle.
		pullToRefreshView.setOnHeaderRefreshListener(this, false);
		pullToRefreshView.onHeaderRefreshComplete();
		this.findViewById(R.id.btn_reg).setOnClickListener(this);
		reg_button.setOnClickListener(this);
		cel_button.setOnClickListener(this);
		this.findViewById(R.id.info_iv_l).setOnClickListener(this);
		this.findViewById(R.id.wins_ll).setOnClickListener(this);
		this.findViewById(R.id.moreInfo_ll).setOnClickListener(this);
		this.findViewById(R.id.more_info_iv_l).setOnClickListener(this);
		this.findViewById(R.id.member_ll).setOnClickListener(this);
		
		this.findViewById(R.id.leader_tv).setOnClickListener(this);
		switch (roleType) {
		case 1:
			isLeaderView = View.VISIBLE;
			isOtherView = View.GONE;
			break;
		// Case 2 deliberately has no break. Ordinary members first query their own membership
		// record, then fall into case 3 so they get the same visibility as non-members.
		case 2:
			getMemberStatus();
		case 3:
			isLeaderView = View.GONE;
			isOtherView = View.VISIBLE;
			break;

		default:
			break;
		}
		setLeaderView(isLeaderView);
		setOtherView(isOtherView);
	}
	private void setLeaderView(int visible){
		this.findViewById(R.id.info_iv_l).setVisibility(visible);
		this.findViewById(R.id.more_info_iv_l).setVisibility(visible);
		this.findViewById(R.id.leader_tv).setVisibility(visible);
	}
	private void setOtherView(int visible){
		this.findViewById(R.id.more_info_iv_m).setVisibility(visible);
	}
	/**
	 * Requests wars where this warband is the home team; warCallback shows only the first item
	 * returned.
	 */
	private void getWarList(){
		lfi.clear();
		lfi.add(mApi.iniFilterInfo("homeWarband.id", "=", warband.getId()));
		mApi.getWar(mApi.iniMyJsonByFilterList(mApi.iniPageInfo("1", "1"), lfi, null, null),warCallback);
	}
	/**
	 * Sends one membership change for the current user, with type as the requested action code.
	 * onClick picks "1" to apply or rejoin and "4" to cancel or remove, based on the current
	 * status.
	 */
	private void updateMember(final String type){
		List<WarbandItem> warbandItems = new ArrayList<WarbandItem>();
		WarbandItem warbandItem = new WarbandItem();
		warbandItem.setWarbandId(warband.getId());
		warbandItem.setUserId(ApplicationEx.userId);
		warbandItem.setInfo("");
		warbandItem.setType(type);
		warbandItems.add(warbandItem);
		mApi.updateWarbandItem(mApi.iniMyJson(null, null, null, null, warbandItems),new APICallbackRoot() {
			@Override
			public void onstart(ProgressDialog mProgressDialog){
				mProgressDialog.setMessage("正在执行操作...");
				mProgressDialog.show();
			}
			@Override
			public void onSucess(JSONObject response,ProgressDialog mProgressDialog,Bundle data) {
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				try {
					if(response.getString("success").equals("true")){
						Toast.makeText(WarBandDetail.this, "操作成功", Toast.LENGTH_SHORT).show();
						// The cached record is dropped and reloaded, so the next mem_tv click
						// follows the new status instead of the old one.
						warItem = null;
						getMemberStatus();
						// Result 1 tells the launching screen that data changed; with type "4" the
						// screen also closes right after.
						setResult(1);
						if(type.equals("4")){
							finish();
						}
					}else{
						String exception = response.getString("exception");
						Toast.makeText(WarBandDetail.this, exception, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(WarBandDetail.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(String errmes,ProgressDialog mProgressDialog,Bundle data) {
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				Toast.makeText(WarBandDetail.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Loads the current user's own membership record for this warband and sets the label and click
	 * handler of mem_tv from its status. The click then goes to onClick, which maps each status to
	 * the next action code.
	 */
	private void getMemberStatus(){
		lfi.clear();
		lfi.add(mApi.iniFilterInfo("warbandId","=",warband.getId()));
		lfi.add(mApi.iniFilterInfo("userId.id","=",ApplicationEx.userId));
		mApi.getWarbandItem(mApi.iniMyJsonByFilterList(null, lfi, null, null),new APICallbackRoot(){
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
			}
			@Override
			public void onSucess(JSONObject response,ProgressDialog mProgressDialog, Bundle data) {
				try{
					if(response.getString("success").equals("true")){
						Gson gson = new Gson();
						List<WarbandItem> warbandItems = new ArrayList<WarbandItem>();
						warbandItems = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<WarbandItem>>(){}.getType());
						// The status branch applies only to role 2 with an existing record. For
						// example, status 4 shows a label, and a later click sends
						// updateMember("1").
						if(roleType == 2 && warbandItems.size()>0){
							warItem = warbandItems.get(0);
							findViewById(R.id.mem_tv).setVisibility(View.VISIBLE);
							//1申请，2离队，3清除，4入队,5逐出，6辞职自动离队
							switch (Integer.parseInt(warItem.getStatusId())) {
							case 1:
								((TextView)findViewById(R.id.mem_tv)).setText(warItem.getStatusName());
								((TextView)findViewById(R.id.mem_tv)).setOnClickListener(WarBandDetail.this);
								break;
							case 2:
								findViewById(R.id.mem_tv).setVisibility(View.VISIBLE);
								((TextView)findViewById(R.id.mem_tv)).setText("离队");
								findViewById(R.id.mem_tv).setOnClickListener(WarBandDetail.this);
								break;
							case 3:
								((TextView)findViewById(R.id.mem_tv)).setText("删除");
								Toast.makeText(WarBandDetail.this, "您在战队中的状态为："+warItem.getStatusName()+"，请点击右上角删除", Toast.LENGTH_LONG).show();
								findViewById(R.id.mem_tv).setOnClickListener(WarBandDetail.this);
								break;
							case 4:
								findViewById(R.id.mem_tv).setVisibility(View.VISIBLE);
								((TextView)findViewById(R.id.mem_tv)).setText("入队");
								findViewById(R.id.mem_tv).setOnClickListener(WarBandDetail.this);
								break;
							case 5:
								((TextView)findViewById(R.id.mem_tv)).setText("删除");
								Toast.makeText(WarBandDetail.this, "您在战队中的状态为："+warItem.getStatusName()+"，请点击右上角删除", Toast.LENGTH_LONG).show();
								findViewById(R.id.mem_tv).setOnClickListener(WarBandDetail.this);
								break;
							case 6:
								((TextView)findViewById(R.id.mem_tv)).setText(warItem.getStatusName());
								((TextView)findViewById(R.id.mem_tv)).setOnClickListener(null);
								break;

							default:
								break;
							}
						}else if(warband.getTypeId().equals("2")){
							findViewById(R.id.mem_tv).setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.mem_tv)).setText("入队");
							findViewById(R.id.mem_tv).setOnClickListener(WarBandDetail.this);
						}
					}
				}catch (Exception e) {
				}
			}
			@Override
			public void onFailure(String errmes,ProgressDialog mProgressDialog, Bundle data) {
			}
		});
	}
	//获取战队成员
	private void getWarbandItem(){
		lfi.clear();
		lfi.add(mApi.iniFilterInfo("warbandId","=",warband.getId()));
		lfi.add(mApi.iniFilterInfo("status","=","2"));
		mApi.getWarbandItem(mApi.iniMyJsonByFilterList(null, lfi, null, null),new APICallbackRoot(){
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
			}
			@Override
			public void onSucess(JSONObject response,ProgressDialog progressDialog, Bundle data) {
				try{
					if(response.getString("success").equals("true")){
						Gson gson = new Gson();
						lWarbandItems =  gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<WarbandItem>>(){}.getType());
						setGridView();
					}
				}catch (Exception e) {
					
				}
			}
			@Override
			public void onFailure(String errmes,ProgressDialog progressDialog, Bundle data) {
			}
		});
	}
	/**
	 * The passed Warband is sent as a single-item list. onClick fills in only the id and info, so
	 * only the description is edited from this screen.
	 */
	private void updateWarband(Warband warband){
		List<Warband> warbands = new ArrayList<Warband>();
		warbands.add(warband);
		mApi.updateWarband(mApi.iniMyJson(null, null, null, null, warbands),new APICallbackRoot() {
			@Override
			public void onstart(ProgressDialog mProgressDialog){
				// Save and cancel stay disabled until a success or failure callback runs, which
				// blocks duplicate saves.
				reg_button.setText("正在保存...");
				reg_button.setClickable(false);
				cel_button.setClickable(false);
			}
			@Override
			public void onSucess(JSONObject response,ProgressDialog mProgressDialog,Bundle data) {
				reg_button.setText("保存");
				reg_button.setClickable(true);
				cel_button.setClickable(true);
				try {
					if(response.getString("success").equals("true")){
						Toast.makeText(WarBandDetail.this, "保存成功", Toast.LENGTH_SHORT).show();
						// The edited text is copied into the read-only view locally instead of
						// reloading the warband from the server.
						info_tv.setText(info_edt.getText());
						info_edt.setVisibility(View.GONE);
						reg_button.setVisibility(View.GONE);
						cel_button.setVisibility(View.GONE);
						info_tv.setVisibility(View.VISIBLE);
						setResult(1);
					}else{
						Toast.makeText(WarBandDetail.this, response.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(WarBandDetail.this, "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(String errmes,ProgressDialog mProgressDialog,Bundle data) {
				Toast.makeText(WarBandDetail.this, "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
				reg_button.setText("保存");
				reg_button.setClickable(true);
				cel_button.setClickable(true);
			}
		});
	}
	/**
	 * Handles loading a warband by id. An empty result list does nothing beyond dismissing the
	 * dialog. A non-empty one runs the same setup sequence as onCreate's intent path.
	 */
	private APICallback warbandCallback = new APICallback(){
		@Override
		public void onstart(ProgressDialog mProgressDialog){
			mProgressDialog.setMessage("正在加载...");
			mProgressDialog.show();
		}
		@Override
		public void onSucess(JSONObject response,ProgressDialog mProgressDialog,Bundle data) {
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			try {
				if(response.getString("success").equals("true")){
					Gson gson = new Gson();
					List<Warband> userOrderItems = new ArrayList<Warband>();
					userOrderItems = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<Warband>>(){}.getType());
					if(userOrderItems.size()>0){
						warband = userOrderItems.get(0);
						setRoleType();
						findViews();
						setData();
						getWarbandItem();
						getWarList();
					}
				}else{
					String exception = response.getString("exception");
					Toast.makeText(WarBandDetail.this, exception, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
		}
		@Override
		public void onFailure(String errmes,ProgressDialog mProgressDialog,Bundle data) {
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			Toast.makeText(WarBandDetail.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
			// A network failure closes the screen, because without a warband there is nothing to
			// show.
			WarBandDetail.this.finish();
		}
	};
	private APICallback warCallback = new APICallback(){
		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			// war_mes is shown as a placeholder and the war details hidden until a war actually
			// arrives; an empty list leaves the placeholder in place.
			war_mes.setVisibility(View.VISIBLE);
			war_ll.setVisibility(View.GONE);
		}
		@Override
		public void onSucess(JSONObject response,ProgressDialog mProgressDialog, Bundle data) {
			try {
				if(response.getString("success").equals("true")){
					Gson gson = new Gson();
					List<War> war = new ArrayList<War>();
					war = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<War>>(){}.getType());
					if(war.size()>0){
						war_time_tv.setText(war.get(0).getWarTime());
						war_adr_tv.setText(war.get(0).getShopName());
						// A missing or empty guest warband id means no opponent yet, so
						// placeholder text is shown instead of the guest name.
						if(war.get(0).getGuestWarbandId() == null || war.get(0).getGuestWarbandId().equals("")){
							war_team_tv.setText("暂无");
						}else{
							war_team_tv.setText(war.get(0).getGuestWarbandName());
						}
						war_status_tv.setText(war.get(0).getStatusName());
						war_mes.setVisibility(View.GONE);
						war_ll.setVisibility(View.VISIBLE);
					}
					((ScrollView)findViewById(R.id.content_sl)).scrollTo(10, 10);
					// Push handling runs once, after the warband data is available. A leader is
					// sent straight to the member list; anyone else sees the news marker.
					if(isPush == 1){
						isPush = 2;
						if(roleType == 1){
							Intent intent = new Intent(WarBandDetail.this, WarBandItemList.class);
							intent.putExtra("roleType", roleType);
							intent.putExtra("warbandId", warband.getId());
							intent.putExtra("leaderId", warband.getLeaderId());
							startActivityForResult(intent, 0);
						}else{
							findViewById(R.id.warbanditem_news_tv).setVisibility(View.VISIBLE);
						}
					}
				}
			}catch (Exception e) {
			}
		}
		@Override
		public void onFailure(String errmes,ProgressDialog mProgressDialog, Bundle data) {
		}
	};
	/**
	 * Fills the header from the warband. The warband type chooses between the leader's gender and
	 * age badge (type "1") and a member count such as "3" plus "/10" (other types).
	 */
	private void setData(){
		imageLoader.displayImage(warband.getWarbandImg(), icon_iv, ApplicationEx.optionsWar);
		warband_name_tv.setText(warband.getName());
		odds_tv.setText(warband.getWins()+"%");
		if(warband.getTypeId().equals("1")){//判断战队是个人还是团体
			war_type_ll.setVisibility(View.VISIBLE);
			war_num_ll.setVisibility(View.GONE);
			// With no gender, the team background is the default. If the age is also missing, the
			// neutral background and the "not set" text replace it. For example, gender "" and age
			// "0" leave only war_type_tv visible.
			if(warband.getLeaderGenderId() == null || warband.getLeaderGenderId().equals("")){
				war_type_ll.setBackgroundResource(R.drawable.war_team_shape);
				if(warband.getLeaderAge() == null || warband.getLeaderAge().equals("0")){
					war_type_tv.setVisibility(View.VISIBLE);
					war_gender_iv.setVisibility(View.GONE);
					war_age_tv.setVisibility(View.GONE);
					war_type_ll.setBackgroundResource(R.drawable.war_none_shape);
					war_type_tv.setText("性别、年龄未设置");
				}
			}else{
				war_gender_iv.setVisibility(View.VISIBLE);
				war_type_tv.setVisibility(View.GONE);
				if(warband.getLeaderGenderId().equals("1")){
					war_gender_iv.setImageResource(R.drawable.ico_male);
					war_type_ll.setBackgroundResource(R.drawable.war_male_shape);
				}else{
					war_gender_iv.setImageResource(R.drawable.ico_female);
					war_type_ll.setBackgroundResource(R.drawable.war_female_shape);
				}
			}
			// A known age is shown and hides war_type_tv. With no gender, this uses whatever
			// background was set above.
			if(warband.getLeaderAge() == null || warband.getLeaderAge().equals("0")){
				
			}else{
				war_age_tv.setVisibility(View.VISIBLE);
				war_type_tv.setVisibility(View.GONE);
				war_age_tv.setText(warband.getLeaderAge()+"岁");
			}
		}else{
			war_type_ll.setVisibility(View.GONE);
			war_num_ll.setVisibility(View.VISIBLE);
			nums.setText(warband.getNum());
			nums_all.setText("/"+warband.getMaxNum());
		}
		level_bt.setText(warband.getLevelName());
		//设置每个当前级别的图片
		level_bt.setBackgroundResource(Warband.getDrawableIdByLevelId(warband.getLevelId()));
		// Level ids are 1-based while the level table is 0-based, so levelId "2" reads index 1.
		// That level's score becomes the bar maximum and the warband score its progress. A
		// non-numeric id or score throws NumberFormatException here.
		WarbandLevel warbandLevel =ApplicationEx.warbandLevel.get(Integer.parseInt(warband.getLevelId())-1);
		warband_progress.setMax(Integer.parseInt(warbandLevel.getScore()));
		warband_progress.setProgress(Integer.parseInt(warband.getScore()));
		cate_iv.setImageResource(ShopGoodsTypes.getDrawableIdByCategoryName(warband.getCateName()));
		info_tv.setText(warband.getInfo());
		combat_tv.setText(warband.getCombatGains());
	}
	/**
	 * Lays all members out in one row, with one column per member, so the grid width grows with
	 * the member count.
	 */
	private void setGridView(){
		int size = lWarbandItems.size();
		int length = 100;
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Each cell takes 100 dp plus 4 dp of slack, converted to pixels. For example, 3 members
		// at density 2.0 give a grid 3*104*2 = 624 px wide with 200 px columns. With zero members
		// the width and the column count are both 0.
		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		// Spacing is in raw pixels (5), not dp, which the 4 dp per cell slack is meant to cover.
		gridView.setHorizontalSpacing(5);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(size);
		WarBandDetail.GridViewAdapter adapter = new WarBandDetail.GridViewAdapter(getApplicationContext(),  lWarbandItems);
		gridView.setAdapter(adapter);
	}
	/**
	 * Adapter for the member grid. Each row shows a member's name and avatar, loaded through the
	 * shared ImageLoader with the app's warband display options.
	 */
	public class GridViewAdapter extends BaseAdapter {
		List<WarbandItem> list;
		Context context;
		public GridViewAdapter(Context _context,List<WarbandItem> _list) {
			this.list = _list;
			this.context = _context;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated for every position and convertView is ignored. This is
			// acceptable here because the grid holds only the current member list.
			View view = LayoutInflater.from(context).inflate(R.layout.warband_member_item, null);
			TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
			ImageView head_iv = (ImageView) view.findViewById(R.id.head_iv);
			WarbandItem warbandItem = list.get(position);
			name_tv.setText(warbandItem.getUserName());
			imageLoader.displayImage(warbandItem.getUserImg(), head_iv, ApplicationEx.optionsWar);
			return view;
		}
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(data == null)return;
		switch (resultCode) {
		// RESULT_OK comes back from login on the push path and triggers the warband fetch that
		// onCreate postponed.
		case Activity.RESULT_OK:
			getWarbandList(warbandId);
			break;
		// Result 1 carries an edited warband back from WarBandAdd. It is redrawn locally and
		// passed on to this screen's caller.
		case 1:
			warband = (Warband) data.getSerializableExtra("warband");
			setData();
			setResult(1);
			break;
		// Result 2 means membership changed elsewhere, so only the member grid is reloaded.
		case 2:
			getWarbandItem();
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.btn_reg:
			WarBandDetail.this.finish();
			break;
		case R.id.leader_tv:
			Intent intent = new Intent(WarBandDetail.this,WarBandAdd.class);
			intent.putExtra("warband", warband);
			startActivityForResult(intent, 0);
			break;
		// With no cached record the user has no membership yet, so this applies with "1".
		// Otherwise the current status picks the action code.
		case R.id.mem_tv:
			if(warItem == null){
				updateMember("1");
			}else{
				switch (Integer.parseInt(warItem.getStatusId())) {
				//1申请，2离队，3清除，4入队,5逐出，6辞职自动离队
				case 1:
					// Cancelling an application asks for confirmation first; only the positive
					// button sends updateMember("4").
					AlertDialog alertDialog = new AlertDialog.Builder(WarBandDetail.this)
				    .setTitle("提示信息")
				    .setMessage("确定取消申请吗？")
				    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	updateMember("4");
				        }
				    })
				    .setNegativeButton("取消", new DialogInterface.OnClickListener(){
				        public void onClick(DialogInterface dialog, int which) {
				        }
				    })
				    .create();
					alertDialog.show();
					break;
				// Statuses 2, 3 and 5 all send "4", and status 4 sends "1". Status 6 has no
				// action, matching its disabled label.
				case 2:
					updateMember("4");
					break;
				case 3:
					updateMember("4");
					break;
				case 4:
					updateMember("1");
					break;
				case 5:
					updateMember("4");
					break;
				case 6:
					break;

				default:
					break;
				}
			}	
			break;
		case R.id.reg_button:
			im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(info_edt.getWindowToken(), 0);
			// A new Warband holding only the id and the trimmed description is sent, so the save
			// covers just those fields.
			Warband wb = new Warband();
			wb.setId(warband.getId());
			wb.setInfo(info_edt.getText().toString().trim());
			updateWarband(wb);
			break;
		case R.id.cel_button:
			im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(info_edt.getWindowToken(), 0);
			info_edt.setVisibility(View.GONE);
			reg_button.setVisibility(View.GONE);
			cel_button.setVisibility(View.GONE);
			info_tv.setVisibility(View.VISIBLE);
			break;
		// Enters edit mode by copying the current description into the editor, selecting all of it
		// and opening the keyboard. Save or cancel returns to the read-only view.
		case R.id.info_iv_l:
			info_edt.setText(info_tv.getText());
			info_tv.setVisibility(View.GONE);
			reg_button.setVisibility(View.VISIBLE);
			cel_button.setVisibility(View.VISIBLE);
			info_edt.setVisibility(View.VISIBLE);
			info_edt.requestFocus();
			info_edt.setSelection(0,info_edt.getText().length());
			im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(info_edt, 0);
			break;
		case R.id.wins_ll:
			Intent intent2 = new Intent(WarBandDetail.this, WarList.class);
			intent2.putExtra("warTypeLeaderId", 4);
			intent2.putExtra("warbandId", warband.getId());
			startActivity(intent2);
			break;
		// The two more-info entries open the same screen and differ only in isUpdate. The editable
		// entry (more_info_iv_l) is visible only to the leader.
		case R.id.moreInfo_ll:
			Intent intent3 = new Intent(WarBandDetail.this, WarBandMoreInfo.class);
			intent3.putExtra("warbandId", warband.getId());
			intent3.putExtra("isUpdate", false);
			startActivity(intent3);
			break;
		case R.id.more_info_iv_l:
			Intent intent4 = new Intent(WarBandDetail.this, WarBandMoreInfo.class);
			intent4.putExtra("warbandId", warband.getId());
			intent4.putExtra("isUpdate", true);
			startActivity(intent4);
			break;
		case R.id.member_ll:
			// The member list gets roleType so it can tailor actions for the leader. It is started
			// for a result so a returned code 2 refreshes the grid.
			Intent intent5 = new Intent(WarBandDetail.this, WarBandItemList.class);
			intent5.putExtra("roleType", roleType);
			intent5.putExtra("warbandId", warband.getId());
			intent5.putExtra("leaderId", warband.getLeaderId());
			startActivityForResult(intent5, 0);
			break;
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.onHeaderRefreshComplete();
		getWarbandList(warband.getId());
	}
}
