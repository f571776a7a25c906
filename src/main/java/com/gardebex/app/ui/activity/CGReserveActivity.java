/*
 * Lets a signed-in user pick bookable time slots of one venue goods type on a chosen day, then
 * passes the selection to CGOrderConfirmActivity. onCreate reads the venue, the type and the
 * bookable dates from the intent extras and starts the system-settings request. It also wires a
 * calendar strip whose day changes call getGoods to reload the slot list. Each plus or minus tap
 * in GoodsAdapter first goes through beforeGoodsSelect, which checks login, VIP status, booking
 * windows, free-slot limits, slot-type mixing, counts and time contiguity against fields filled by
 * the getSysSet and getUserVipList callbacks. A data-set observer recomputes the footer total on
 * every adapter change, and addOrder turns each row with a positive reverseNum into one order
 * item.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.model.base.MyJson;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.Goods;
import com.gardebex.app.model.base.UserOrder;
import com.gardebex.app.model.base.UserOrderItem;
import com.gardebex.app.model.base.UserVip;
import com.gardebex.app.ui.adapter.GoodsAdapter;
import com.gardebex.app.ui.scollercalendar.ScollerCalendar;
import com.gardebex.app.ui.scollercalendar.ScollerCalendarAdapter;
import com.gardebex.app.ui.scollercalendar.ScollerCalendarListView;
import com.gardebex.app.util.Utility;
import com.wp.gardebex.app.ApplicationEx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CGReserveActivity extends Activity {

	//场馆预定
	private TextView mTvTitle;	
	private TextView mTvDate;
	/**
	 * Rewritten by the adapter observer on every data change; onCreate starts it at zero slots and
	 * 0.00.
	 */
	private TextView mTvTotal; //共 <font color="#e62727">0</font> 场 <font color="#e62727">0.00</font> 元
	private ListView mGoodsList;	
	/**
	 * One API instance shared by getSysSet, getGoods and getUserVipList, created lazily by
	 * whichever runs first; the getGoods callback compares its captured reference with this field
	 * before applying results.
	 */
	private API mApiGetGoods;
	private GoodsAdapter mAdapter;

	//增加popwindow
	private PopupWindow pop;
	private View popView;
	
	private String mShopGoodsTypeName = "";
	private String mCgName = "";
	private String mCgAddr = "";
	private String shopId = "";
	/**
	 * Read with Integer.parseInt when a paid slot is added, so it must hold a decimal integer by
	 * then.
	 */
	private String mshopGoodsTypeDays = "";
	/**
	 * Parsed with Long.parseLong from a string extra, so that extra must be numeric; it is sent as
	 * the goodsType filter and stored on the order.
	 */
	private long mShopGoodsTypeId;
	private ArrayList<String>  calsDate= new ArrayList<String>();
	/**
	 * Null until the calendar first reports a day; clickRestOrder and onActivityResult reload only
	 * when it is set.
	 */
	private Calendar mTime;//当前选中的日期
	/**
	 * Parses whole days only, so two parsed values differ by whole days of milliseconds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Parses clock times only, so comparing two parsed values compares the time of day and ignores
	 * the date.
	 */
	private SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
	/**
	 * freeDays, freeHours, times, timeFrom and timeTo keep these defaults until the getSysSet
	 * response overwrites them.
	 */
	private int freeDays = 2;//系统设置的  免费场地提前几天预复期定
	private int freeHours = 1;//系统设置的  免费场地每天最多预定几个时间段
	/**
	 * Stays empty until settings load, and beforeGoodsSelect refuses every tap while it is empty.
	 */
	private String timeFrom = "";
	private String timeTo = "";
	private int times = 0 ;//系统设置的 最多预定几个场次
	/**
	 * Counts accepted adds minus accepted removals; getGoods and clickRestOrder set it back to 0.
	 */
	private int ts = 0 ;//当天已预定几个场次
	/**
	 * Cap on member-only slots per order, taken from the first VIP record; it stays 0 for users
	 * without a card.
	 */
	private int shopCardTypeTimes = 0 ;
	
	/**
	 * Becomes true once a VIP query answers with success; onResume repeats the query while it is
	 * false.
	 */
	private boolean isGetVIP = false;
	private boolean isVIP = false; //是否会员卡用户
	private String cardNoStr = ""; //场馆会员卡卡号
	private String saleProStr = ""; //场馆会员卡卡折扣 
	/**当前用户的VIP信息*/
	private List<UserVip> userVipItems = new ArrayList<UserVip>();	
	
	private Gson gson ;
	private SharedPreferences sp ;
	/**
	 * Most recent slot list returned by getGoods; an empty list replaces a null parse result.
	 */
	private List<Goods> rest_items = new ArrayList<Goods>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cg_reserve);
		Bundle extras = getIntent().getExtras();
		Calendar calSel = null;
		if (extras != null) {
			mShopGoodsTypeId = Long.parseLong(extras
					.getString("shopGoodsTypeId"));
			mShopGoodsTypeName = extras.getString("shopGoodsTypeName");
			mshopGoodsTypeDays = extras.getString("shopGoodsTypeDays");
			mCgName = extras.getString("cgName");
			mCgAddr = extras.getString("cgAddr");
			calsDate = extras.getStringArrayList("cals");
			shopId = extras.getString("shopId");
			mShopGoodsTypeName = mShopGoodsTypeName == null ? "" :mShopGoodsTypeName;
			mCgName = mCgName == null ? "" : mCgName;
			mCgAddr = mCgAddr == null ? "" : mCgAddr;
			// An optional date extra marks which calendar cell starts selected.
			String date = extras.getString("date");
			if (date != null) {
				calSel = Utility.strToCalendar(date);
			}			
		}
		//目前 从后台获取系统设置  免费场地提前几天预复期定
		getSysSet();
		
		Calendar nowTime = Calendar.getInstance();
		int weekDay = nowTime.get(Calendar.DAY_OF_WEEK) - 2;
		
		//场馆预定的标题
		mTvTitle = (TextView) findViewById(android.R.id.title);
		mTvTitle.setText(String.format("%s预定", mShopGoodsTypeName));

		mTvDate = (TextView) findViewById(R.id.tv_cgr_datetime);		
		mTvDate.setText(DateFormat.format("yyyy年MM月dd日", nowTime));
		
		mTvTotal = (TextView) findViewById(R.id.tv_cgr_total); 
		mTvTotal.setText(Html.fromHtml("共 <font color=\"#e62727\">0</font> 场 <font color=\"#e62727\">"
						+ String.format("%.2f", 0.0f) + "</font> 元 "));
		
		// init goodlist
		//初始化场地列表
		List<Goods> data = new ArrayList<Goods>();
		mAdapter = new GoodsAdapter(this, data);

		// Fires on every notifyDataSetChanged, including the clear in getGoods, which brings the
		// footer back to zero.
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				//改变底边栏的 数字
				float totalPrice = 0;
				int totalSelect = 0;
				for (int i = 0; i < mAdapter.getCount(); ++i) {
					Goods g = mAdapter.getItem(i);
					// Both the count and the price follow reverseNum, so unselected rows add nothing.
					totalPrice += (g.getRealPrice() * g.getReverseNum());
					totalSelect += g.getReverseNum();
				}
				// Example: two rows at 30 and 45.5 with reverseNum 1 each, plus unselected rows,
				// give 共 2 场 and 75.50 元.
				mTvTotal.setText(Html.fromHtml("共 <font color=\"#e62727\">"
						+ totalSelect + "</font> 场 <font color=\"#e62727\">"
						+ String.format("%.2f", totalPrice) + "</font> 元 "));
			}

			@Override
			public void onInvalidated() {
			}			
		});
		
		/**GoodsAdapter 按钮点击逻辑*/
		mAdapter.setGoodsSelectAdvise(new GoodsAdapter.GoodsSelectAdvise() {
			@Override
			public boolean beforeGoodsSelect(Goods goods, boolean isAdd) {
				if(checkLoginAndGetUserId() == 0){
					return false;
				}
				// A lowPrice of -1 marks a member-only slot; such taps are refused until the VIP
				// query has run and found a card.
				if(!isGetVIP && goods.getLowPrice()==-1){
					Toast.makeText(CGReserveActivity.this, "正在查询您的会员信息,请稍后或者重新进入此页面",Toast.LENGTH_SHORT).show();
					return false;
				}			
				if(!isVIP && goods.getLowPrice()==-1){
					Toast.makeText(CGReserveActivity.this, "场馆会员卡用户才可预订",Toast.LENGTH_SHORT).show();
					return false;
				}	
				if(timeFrom ==null||timeFrom.equals("")){
					Toast.makeText(CGReserveActivity.this,"正在加载服务信息,请稍后..." , Toast.LENGTH_SHORT ).show();
					return false ;
				}
				if(isAdd){
					try {
						// Both dates parse to midnight, so integer division by a day's
						// milliseconds gives whole days ahead. With freeDays 2, a free slot three
						// days out gives 3 > 2 and is refused. This free-slot limit applies only
						// when userHasHealthCard is "2", and paid slots use mshopGoodsTypeDays
						// instead; a parse failure is only logged.
						Date dt1= sdf.parse(goods.getDate());
						Date dt2 = sdf.parse(sdf.format(new Date()));
						if (((dt1.getTime()-dt2.getTime()) / (1000 * 60 * 60 * 24) > freeDays)&&(goods.getRealPrice()==0)
								&&ApplicationEx.userHasHealthCard.equals("2")) {											
							Toast.makeText(CGReserveActivity.this,"免费场次最多可以提前"+freeDays+"天预定",Toast.LENGTH_SHORT).show();
							return false;
						}					
						else if(((dt1.getTime()-dt2.getTime()) / (1000 * 60 * 60 * 24) > Integer.parseInt(mshopGoodsTypeDays))
					    		&&(goods.getRealPrice() >0)){
							Toast.makeText(CGReserveActivity.this,"该类型场次最多可以提前"+Integer.parseInt(mshopGoodsTypeDays)+"天预定",Toast.LENGTH_SHORT).show();
							return false;
						}
					} catch (ParseException e){
						e.printStackTrace();
					}					
					try {
						
	                    // A free slot may be added only while the clock is between timeFrom and
	                    // timeTo inclusive. With 08:00 to 20:00, a tap at 21:15 compares greater
	                    // than timeTo and is refused.
	                    Date dt1= sdf2.parse(timeFrom);
	                    Date dt3= sdf2.parse(timeTo);
	                    Date dt2 = sdf2.parse(sdf2.format(new Date(System.currentTimeMillis())));
	                    //当前时间不在免费场次预定时间段内
	                    if((dt2.compareTo(dt1) == -1||dt2.compareTo(dt3)==1)&&(goods.getRealPrice() ==0)){
	                    	Toast.makeText(CGReserveActivity.this,"免费场次预定时间段为:"+timeFrom+"-"+timeTo,Toast.LENGTH_SHORT).show();
	                    	return false;
	                    }
                    } catch (ParseException e){
						e.printStackTrace();
					}
					
					// Walks only rows already selected; the slot being tapped is checked against
					// each of them.
					int nums = 0;
					boolean isOn = false;//是否有连在和好的
					boolean isCl = false;//是否选中改变了
					for (int i = 0; i < mAdapter.getCount(); ++i) {
						Goods g = mAdapter.getItem(i);
						if (g.getReverseNum() == 0) {
							continue;
						}						
						//免费场次预定个数的限制
						if (goods.getRealPrice() == 0 && g.getRealPrice() == 0) {
							// nums is pre-incremented, so the add is refused once the selected
							// free rows reach freeHours. With freeHours 1, any existing free
							// selection blocks a second one.
							if(freeHours == ++nums){
								Toast.makeText(CGReserveActivity.this,"最多预定"+freeHours+"个免费场次",Toast.LENGTH_SHORT).show();
								return false;
							}								
						}
						//免费与收费的互相约束
						if (((g.getRealPrice() == 0) && (goods.getRealPrice() != 0))
							|| ((g.getRealPrice() != 0) && (goods.getRealPrice() == 0))
							|| ((g.getLowPrice()==-1) && (goods.getLowPrice() != -1))
							|| ((g.getLowPrice() != -1) && (goods.getLowPrice() == -1))) {
							// Reached when a selected row differs from the new slot in being free
							// or paid, or in being member-only or not.
							Toast.makeText(CGReserveActivity.this,"同一订单只能包含一种场次类型",Toast.LENGTH_SHORT).show();
							return false;
						}
						//场次前后时间的限制
						if(g.getGoodsId() != goods.getGoodsId()){ 
							// isCl records that another slot is selected, and isOn that one of
							// them touches the new slot by exact time-string match. With
							// 09:00-10:00 selected, 10:00-11:00 is accepted but 11:00-12:00 fails
							// the check below.
							isCl = true;
							if(g.getTimeFrom().equals(goods.getTimeTo()) ||
									g.getTimeTo().equals(goods.getTimeFrom())){
								isOn = true;
							}	
						}						
						
						//一场会员专属的 预定限制
						if(ts >= shopCardTypeTimes && g.getLowPrice()==-1){
							Toast.makeText(CGReserveActivity.this,"一个订单最多预定"+shopCardTypeTimes+"个会员专属场次",Toast.LENGTH_SHORT).show();
							return false;
						}
						//一场收费的预定限制
						if(ts >= times && g.getLowPrice()!=-1){
							Toast.makeText(CGReserveActivity.this,"一个订单最多预定"+times+"个场次",Toast.LENGTH_SHORT).show();
							return false;
						}							
					}
					//场次时段必须连续
					if(isCl && !isOn){
						Toast.makeText(CGReserveActivity.this,"场次时段必须连续",Toast.LENGTH_SHORT).show();
						return false;
					}
					// ts rises on every accepted add and falls on every accepted removal;
					// getGoods resets it to 0 whenever it reloads the list.
					ts ++;
					return true;
				} else {//取消订单
					// Removing a single unit is refused when selected slots of the same stadium
					// adjoin it on both sides, because the run would split. With 09-10, 10-11 and
					// 11-12 selected, removing 10-11 is refused.
					if (goods.getReverseNum() == 1) {//只取消一条订单
						boolean isOn1 = false,isOn2 = false;//是否有连在和好的
						for (int i = 0; i < mAdapter.getCount(); ++i) {
							Goods g = mAdapter.getItem(i);
							if (g.getReverseNum() == 0 || g.getStadiumId()!= goods.getStadiumId()) {
								continue;
							}
							if(g.getTimeFrom().equals(goods.getTimeTo())){
								isOn1 = true;
							}
							if(g.getTimeTo().equals(goods.getTimeFrom())){
								isOn2 = true;
							}
						}
						//场次时段必须连续
						if(isOn1 && isOn2){
							Toast.makeText(CGReserveActivity.this,"场次时段必须连续",Toast.LENGTH_SHORT).show();
							return false;
						}
						ts --;
						return true;
					}else{//取消全部订单
						// Any other reverseNum is accepted, and ts drops by one.
						ts --;
						return true;
					}
				}
			}
		});
		//加载各个组件
		mGoodsList = (ListView) findViewById(R.id.list_cgr_goods);
		mGoodsList.setAdapter(mAdapter);
		
		//显示可以预定的时间表
		ScollerCalendarListView list = (ScollerCalendarListView) findViewById(R.id.scollercalendar);
		List<ScollerCalendar> cals = new ArrayList<ScollerCalendar>();
		// Builds one calendar cell per date string and selects the cell on the same day as the
		// date extra.
		for (int i = 0; i < calsDate.size(); i++) {
			ScollerCalendar sc = new ScollerCalendar(Utility.strToCalendar(calsDate.get(i)));
			if (calSel != null && isSameDay(Utility.strToCalendar(calsDate.get(i)), calSel)) {
				sc.setSelected(true);
			}
			cals.add(sc);
		}
		
		ScollerCalendarAdapter adapter = new ScollerCalendarAdapter(this, cals,
				ScollerCalendarAdapter.CalendarType.normal);
		//日历更改的 响应方法
		list.setOnCalendarChanged(new ScollerCalendarListView.OnCalendarChanged() {
			@Override
			public void onCalendarClick(Calendar cal) {
			}

			@Override
			public void onCalendarChanged(Calendar cal) {
				// 只更新不同的时间段的订单
				if (mTime == null) {
					// The first reported day always loads; later reports reload only when the day
					// actually changes.
					mTime = Calendar.getInstance();
					mTime.setTimeInMillis(cal.getTimeInMillis());
					mTvDate.setText(DateFormat.format("yyyy年MM月dd日", cal));
					// load goodsdata
					getGoods(cal);
				} else if (!isSameDay(cal, mTime)) {
					mTime = Calendar.getInstance();
					mTime.setTimeInMillis(cal.getTimeInMillis());
					mTvDate.setText(DateFormat.format("yyyy年MM月dd日", cal));
					// load goodsdata
					getGoods(cal);
				}
			}
		});
			
		//获得可以预定的日期
		list.setAdpater(adapter);
	}
	
	/**得到系统设置中 免费场地的 提前几天预订 */
	private void getSysSet(){
		// Asks for the single settings record with id "1"; the response fills the booking limits
		// that beforeGoodsSelect reads.
		if (mApiGetGoods == null) {
			mApiGetGoods = new API(this);
		}
		List<Map<String,String>> datas = new ArrayList<Map<String,String>>();		
		Map<String,String> data = new HashMap<String,String>();
		data.put("id", "1");
		datas.add(data);
		MyJson json = mApiGetGoods.iniMyJson(null, null, null, null, datas);
		mApiGetGoods.getSysSet(json, new APICallback(){
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				super.onstart(mProgressDialog);
			}
			@Override
			public void onSucess(JSONObject response,ProgressDialog mProgressDialog,Bundle param) {
				try{
					if(response.getString("success").equals("true")){
						if(gson ==null){
							gson = new Gson();
						}
						List<Map<String, String>> lm = gson.fromJson(response.getString("data"),
								new TypeToken<List<Map<String, String>>>(){}.getType());
						if (lm != null) {
							// Only the first returned map is read; if the request fails or success
							// is not "true", the defaults remain.
							freeDays = Integer.parseInt(lm.get(0).get("freeDays"));
							freeHours= Integer.parseInt(lm.get(0).get("freeHours"));
							times = Integer.parseInt(lm.get(0).get("times"));
							timeFrom = lm.get(0).get("timeFrom");
							timeTo = lm.get(0).get("timeTo");
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(String errmes,ProgressDialog mProgressDialog,Bundle param) {
				super.onFailure(errmes, mProgressDialog, param);
			}
		});
	}
	
	/**
	 * check two days are the same
	 */
	private boolean isSameDay(Calendar c1, Calendar c2) {
		// Compares year, month and day-of-month only, so times within the same day match.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)  &&
			c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
			c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
	
	}

	/**
	 * make a calendar to begin of this day
	 */
	private Calendar makeBegOfDay(Calendar day) {
		// This set overload leaves the millisecond field from the current instant, but callers
		// only format the date.
		Calendar c = Calendar.getInstance();
		c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		return c;
	}
	
	/*
	 * make a calendar to end of this day
	 */
	private Calendar makeEndOfDay(Calendar day) {
		Calendar c = Calendar.getInstance();
		c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// The lenient Calendar rolls past month end, so 31 January becomes 1 February at midnight.
		c.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) + 1);
		return c;
	}

	
	/**
	 * 通过场馆训练种类编号及日期,网络获取场地
	 */
	private void getGoods(Calendar day) {
		//清空之前的列表
		mAdapter.clear();		
		// Selections vanish with the cleared list, so the counter restarts; the notify call zeroes
		// the footer.
		ts = 0;
		mAdapter.notifyDataSetChanged();

		Calendar now = Calendar.getInstance();		
		// For today the start is now, otherwise midnight; only its yyyy-MM-dd string goes into the
		// filter.
		Calendar begAt = isSameDay(day, now) ? now : makeBegOfDay(day);
		Calendar endAt = makeEndOfDay(day);
		
		if (mApiGetGoods == null) {
			mApiGetGoods = new API(this);
		}
		
		List<FilterInfo> lfi = new ArrayList<FilterInfo>();
		// Requests goods of this type on that date with status 1.
		lfi.add(mApiGetGoods.iniFilterInfo("goodsType", "=", Long.toString(mShopGoodsTypeId)));
		lfi.add(mApiGetGoods.iniFilterInfo("date", "=", DateFormat.format("yyyy-MM-dd", begAt).toString()));
		lfi.add(mApiGetGoods.iniFilterInfo("status", "=", "1"));
		
		MyJson mJson = mApiGetGoods.iniMyJsonByFilterList(null, lfi, null, null);

		mApiGetGoods.getGoods(mJson, new APICallbackRoot() {
			private API mMyApi;

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				// Captures the shared API at request start so the success handler can compare it
				// with the current field.
				mMyApi = mApiGetGoods;
			}
			
			@Override
			public void onSucess(JSONObject response,ProgressDialog mProgressDialog,Bundle param) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				try {
					// Results are applied only while the field still refers to the captured
					// instance.
					if(mMyApi != mApiGetGoods){
						return;
					}
					if (response.getString("success").equals("true")) {
						if (gson == null) {
							gson = new Gson();
						}
						rest_items = gson.fromJson(
								response.getJSONArray("data").toString(),
								new TypeToken<List<Goods>>() {
								}.getType());

						// Any exception in parsing is swallowed and leaves the list cleared.
						mAdapter.clear();
						if (rest_items == null) {
							rest_items = new ArrayList<Goods>();
						}
						mAdapter.addAll(rest_items);
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}				
			}
			@Override
			public void onFailure(String errmes,ProgressDialog mProgressDialog,Bundle param) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

		});
	}	
	
	/**返回上一个页面*/
	public void onBack(View v) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {		
		// Skipped while no user is logged in; it re-runs on each resume until a query succeeds.
		if(!isGetVIP && ApplicationEx.userId != null){
			getUserVipList();
		}		
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	

	/**检查是否是会员 及 会员折扣卡号信息 。
	 * isGetVIP --是否经过这个方法 
	 * isVIP --是否是会员
	 * cardNoStr --场馆会员卡卡号
	 * saleProStr---场馆会员卡折扣
	 * */
	private void getUserVipList(){
			if (mApiGetGoods == null) {
			mApiGetGoods = new API(this);
		}
		
		List<FilterInfo> lFilterInfos = new ArrayList<FilterInfo>();		
		// Filters VIP records by the current user, this shop and status 1.
		lFilterInfos.add(mApiGetGoods.iniFilterInfo("userId", "=",
				ApplicationEx.userId + ""));
		lFilterInfos.add(mApiGetGoods.iniFilterInfo("shop", "=", shopId));
		lFilterInfos.add(mApiGetGoods.iniFilterInfo("status", "=", "1"));                                                           
		
		MyJson mJson = mApiGetGoods.iniMyJsonByFilterList(null,lFilterInfos, null, null);
		
		mApiGetGoods.getUserVip(mJson, new APICallback(){
			@Override
			public void onstart(ProgressDialog mProgressDialog) {}
			@Override
			public void onSucess(JSONObject response,ProgressDialog mProgressDialog,Bundle param) {
				try{
					if(response.getString("success").equals("true")){
						// Set on any successful answer, even an empty one, which leaves isVIP
						// false and stops onResume from re-querying.
						isGetVIP = true;
						if (gson == null) {
							gson = new Gson();
						}
						userVipItems = gson.fromJson(
							response.getJSONArray("data").toString(),
							new TypeToken<List<UserVip>>(){}.getType());
						// Only the first record supplies the card number, discount and member-only
						// cap.
						int size = userVipItems.size();
						if(size!=0){
							cardNoStr = userVipItems.get(0).getCardNo();
							saleProStr = userVipItems.get(0).getSalePro();
							shopCardTypeTimes = userVipItems.get(0).getShopCardTypeTimes();
							isVIP = true;
						}else{
							isVIP = false;
						}
					}
				}catch(Exception e){
				}
			}
			
			@Override
			public void onFailure(String errmes,ProgressDialog mProgressDialog,Bundle param) {}
		});
		
	}

	/**
	 * Add Order 
	 */
	public void clickAddOrder(View view) {
		if(checkLoginAndGetUserId() == 0){
			return ;
		}
		addOrder();
	}
	
	public void clickRestOrder(View view){
		ts = 0;
		if (mTime != null) {
			getGoods(mTime);
		}	
	}
	
	private void addOrder() {
		List<UserOrderItem.Add> orderItems = new ArrayList<UserOrderItem.Add>();

		// Each row with reverseNum above zero becomes one item whose count is that reverseNum;
		// when no row is selected, nothing happens.
		for (int i = 0; i < mAdapter.getCount(); ++i) {
			Goods g = mAdapter.getItem(i);
			if (g.getReverseNum() <= 0) {
				continue;
			}

			UserOrderItem.Add item = new UserOrderItem.Add();
			item.setGoods(g.getGoodsId());
			item.setGoodsObject(g);
			item.setCount(g.getReverseNum());
			orderItems.add(item);
		}

		if (orderItems.size() == 0) {
			return;
		}

		List<UserOrder.Add> orders = new ArrayList<UserOrder.Add>();
		UserOrder.Add order = new UserOrder.Add();
		order.setOrderItem(orderItems);
	 	order.setShopGoodTypeId(mShopGoodsTypeId);
	 	// Login was already checked by clickAddOrder, so this returns the parsed user id.
	 	order.setUserId(checkLoginAndGetUserId());
		orders.add(order);
		
		confirmPay(order);
	}
	
	/**点击预定---去确认并预定*/
	private void confirmPay(UserOrder.Add order) {		
		// Sends the order and the venue and card details as extras; isMulti is "1" for this
		// multi-slot flow.
		Intent orderNow = new Intent(CGReserveActivity.this,CGOrderConfirmActivity.class);
		Bundle member = new Bundle();
		member.putSerializable("userOrder", order);
		member.putString("cgName", mCgName);
		member.putString("shopId", shopId);
	 	member.putString("cgAddr", mCgAddr);
	 	member.putString("shopGoodsTypeName", mShopGoodsTypeName);
	 	member.putString("isMulti", "1");   	
	 	member.putString("cardNoStr", cardNoStr);
	 	member.putString("saleProStr", saleProStr);
	 	member.putBoolean("isVIP", isVIP);
		orderNow.putExtras(member);
		
		// The result is handled in onActivityResult, which ignores the request and result codes.
		startActivityForResult(orderNow, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ApplicationEx app = (ApplicationEx)getApplication();
		// The slot list reloads only when a "refresh_goodlist" cache flag is set; removing the
		// flag first keeps it to one reload.
		if (app.isCached("refresh_goodlist")) {
			app.removeCache("refresh_goodlist");
		
			if (mTime != null) {
				getGoods(mTime);
			}
		}

	}
	
	/**
	 * 判断是否已经在登陆状态 和获得用户ID
	 */
	private int checkLoginAndGetUserId(){
		// Returns 0 and opens UserLogin when no user id is stored; callers treat 0 as not logged
		// in. A stored id must be a decimal integer for Integer.parseInt.
		int userId = 0;
			//判断是否是登录状态
			if (ApplicationEx.userId == null) {
				Toast.makeText(CGReserveActivity.this,"请先登录!",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(CGReserveActivity.this,UserLogin.class);
				startActivity(intent);
			} else {
				userId = Integer.parseInt(ApplicationEx.userId);
			}
		return userId;
	}
}
