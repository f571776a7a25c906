/*
 * Shows a grid of bookable venue time slots for one goods type and one day, lets the user select
 * slots under booking rules, and passes the chosen slots to an order confirmation screen. onCreate
 * reads the intent extras, starts the asynchronous settings request, and wires the grid adapter
 * and the date strip. Each date change calls getGoods, which clears the grid and requests slots
 * that makeGridView lays out with one row per start hour and one column per venue. The selection
 * guard reads fields filled by the settings and membership responses and keeps the running
 * selection count ts in step with the grid.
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.Goods;
import com.gardebex.app.model.base.UserOrder;
import com.gardebex.app.model.base.UserOrderItem;
import com.gardebex.app.model.base.UserVip;
import com.gardebex.app.ui.scollercalendar.ScollerCalendar;
import com.gardebex.app.ui.scollercalendar.ScollerCalendarAdapter;
import com.gardebex.app.ui.scollercalendar.ScollerCalendarListView;
import com.gardebex.app.ui.tablelike.Data;
import com.gardebex.app.ui.tablelike.HolderAdapter;
import com.gardebex.app.util.Utility;
import com.wp.gardebex.app.ApplicationEx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场馆场次预约
 */
public class CGReserveActivity2 extends Activity {
	/**shopGoodsTypeId**/
	private long mShopGoodsTypeId;
	/**shopGoodsTypeName**/
	private String mShopGoodsTypeName="";
	/**cgName**/
	private String mCgName="";
	/**cgAddr**/
	private String mCgAddr="";
	
	/**
	 * Sent as the shop filter of the membership query and forwarded to the confirmation screen.
	 */
	private String shopId = "";
	
	/**
	 * Parsed with Integer.parseInt on each new selection as the most days ahead a paid slot may be
	 * booked.
	 */
	private String mshopGoodsTypeDays="";
	
	private TextView mTvTitle;
	private TextView mTvDate;
	private TextView mTvTotal;
	private RelativeLayout mGoodsTableHeader;
	private LinearLayout mGoodsTableHeaderCellContainer;
	private ListView mGoodsTable;
	
	/**当前总场地**/
	private List<Goods> mAllGoods=new ArrayList<Goods>();
	/**适配器**/
	private HolderAdapter mGoodsAdapter;
	
	/**用户选中的时间**/
	private Calendar mTime;
	/**传入的可选日期**/
	private ArrayList<String> calsDate=new ArrayList<String>();
	/**
	 * Parsing a formatted date back to a Date gives local midnight, so the day difference in the
	 * selection guard counts whole days.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Clock times parsed with this share the same base day, so comparing them compares only hours
	 * and minutes.
	 */
	private SimpleDateFormat sdf2=new SimpleDateFormat("HH:mm");
	/**系统设置里的免费场次提前可预定天数**/
	private int freeDays=2;
	/**系统设置里的单次预定免费场次数**/
	private int freeHours=1;
	/**系统设置里的免费场次时间段**/
	private String timeFrom="";
	/**
	 * End of the free-slot window; while timeFrom is still empty the guard treats the settings as
	 * not loaded and refuses every new selection.
	 */
	private String timeTo="";
	/**系统设置里的单次预定场次数**/
	private int times=0;
	/**多场次选择,已选中的场次数**/
	private int ts=0;
	
	/**一个订单最多可预定的会员专属场次数**/
	private int shopCardTypeTimes=0;
	
	/**
	 * Shared by all requests; getGoods replaces it on each call, and the goods callback compares
	 * it to its captured copy to drop stale responses.
	 */
	private API mApiGetGoods;
	private Gson gson;
	
	private SharedPreferences sp;
	
	/**
	 * isGetVIP turns true once a membership response reports success and stops onResume from
	 * querying again; isVIP is true only when that response listed at least one record.
	 */
	private boolean isGetVIP=false;
	private boolean isVIP=false;
	private View popView;
	private PopupWindow pop;
	/**
	 * Both come from the first membership record and are only forwarded to the confirmation
	 * screen.
	 */
	private String cardNoStr="";
	private String saleProStr="";
	private List<UserVip> userVipItems = new ArrayList<UserVip>();
	/**
	 * The date passed in only preselects the matching date strip entry; the grid itself loads when
	 * the strip reports a date change.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cg_reserve2);
		Calendar calSel=null;
		Bundle bundle=this.getIntent().getExtras();
		if (bundle != null){
			// The type id arrives as a string and must be numeric, or Long.parseLong throws here.
			mShopGoodsTypeId=Long.parseLong(bundle.getString("shopGoodsTypeId"));
			mShopGoodsTypeName=bundle.getString("shopGoodsTypeName");
			mshopGoodsTypeDays=bundle.getString("shopGoodsTypeDays");
			mCgName = bundle.getString("cgName");
			mCgAddr=bundle.getString("cgAddr");
			calsDate=bundle.getStringArrayList("cals");
			shopId = bundle.getString("shopId");
			mShopGoodsTypeName=mShopGoodsTypeName==null?"":mShopGoodsTypeName;
			mCgName=mCgName==null?"":mCgName;
			mCgAddr=mCgAddr==null?"":mCgAddr;
			
			String strDate=bundle.getString("date");
			if(strDate!=null){
				calSel=Utility.strToCalendar(strDate);
			}
		}
		// The response arrives later; until then the selection guard refuses new selections.
		getSysSet();
		Calendar nowTime = Calendar.getInstance();
		int weekDay = nowTime.get(Calendar.DAY_OF_WEEK) - 2;
		
		mTvTitle = (TextView)findViewById(android.R.id.title);
		mTvTitle.setText(String.format("%s预定",mShopGoodsTypeName));
		mTvDate = (TextView)findViewById(R.id.tv_cgr_datetime);
		mTvDate.setText(DateFormat.format("yyyy年MM月dd日", nowTime));
		
		mTvTotal = (TextView)findViewById(R.id.tv_cgr_total);
		mTvTotal.setText(Html.fromHtml("共 <font color=\"#e62727\">0</font> 场 <font color=\"#e62727\">"
		+String.format("%.2f", (float)0)+"</font> 元 "));

		mGoodsTableHeader = (RelativeLayout)this.findViewById(R.id.list_cgr_goods_header);
		// The header row reuses the item layout, so its row-label cell is hidden to leave only
		// venue names.
		mGoodsTableHeader.findViewById(R.id.tablelike_row_header_cell).setVisibility(View.INVISIBLE);
		mGoodsTableHeaderCellContainer=(LinearLayout)mGoodsTableHeader.findViewById(R.id.tablelike_cell_container);
		
		mGoodsTable = (ListView)this.findViewById(R.id.list_cgr_goods);
		// Feeding the same touch events to the header's scroll view keeps the venue names
		// scrolling sideways with the rows; returning false lets the list still handle the event.
		mGoodsTable.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HorizontalScrollView headSrcrollView = (HorizontalScrollView)mGoodsTableHeader.findViewById(R.id.tablelike_hscroll);
				headSrcrollView.onTouchEvent(event);
				return false;
			}
		});
		mGoodsTable.setCacheColorHint(0xffffffff);
		mGoodsAdapter = new HolderAdapter(this, R.layout.tablelike_item, new ArrayList<Data>(), mGoodsTableHeader);
		// Every adapter change recounts all selected cells and sums their real prices, for example
		// two selected slots priced 30 and 45 show 2 slots and 75.00.
		mGoodsAdapter.registerDataSetObserver(new DataSetObserver(){
			@Override
			public void onChanged() {
				int totalSelect = 0;
				float totalPrice = 0;
				
				for (int i=0; i<mGoodsAdapter.getCount(); i++){
					Data d = mGoodsAdapter.getItem(i);
					for (Goods g : d.getGoods()){
						if (g.isSelect()){
							totalPrice += g.getRealPrice();
							totalSelect++;
						}
					}
				}
				mTvTotal.setText(
					Html.fromHtml("共 <font color=\"#e62727\">"+totalSelect+"</font> 场 <font color=\"#e62727\">"+
					String.format("%.2f", totalPrice)+"</font> 元 ")
				);
			}

			@Override
			public void onInvalidated() {
			}
		});
		// Runs before the adapter toggles a cell; returning true allows the toggle, and both
		// branches keep ts equal to the number of selected cells.
		mGoodsAdapter.setGoodsSelectAdvise(new HolderAdapter.GoodsSelectAdvise(){
			@Override
			public boolean beforeGoodsSelect(Goods goods) {
				
				// Deselection is refused when selected slots on the same venue touch both ends of
				// this one, since removing it would split the run: with 10-11, 11-12 and 12-13
				// selected, deselecting 11-12 finds 12-13 after it and 10-11 before it.
				if(goods.isSelect()){
					boolean isOn1=false;//查找场地是否有time_to连接time_from
					boolean isOn2=false;//查找场地是否有time_from连接time_to
					
					for (int i=0; i<mGoodsAdapter.getCount(); i++){
						Data d = mGoodsAdapter.getItem(i);
						for (Goods g : d.getGoods()){
							if (g.isSelect()
									&&g.getStadiumId()==goods.getStadiumId()){
								if(g.getTimeFrom().equals(goods.getTimeTo())){//选中的前一场次时间段包含该场次,即time_to连接time_from
									isOn1=true;
								}
								if(g.getTimeTo().equals(goods.getTimeFrom())){//选中的后一场次时间段包含该场次,即time_from连接time_to
									isOn2=true;
								}	
							}
						}
					}
					if(isOn1&&isOn2){
						Toast.makeText(CGReserveActivity2.this, "场次时段必须连续", Toast.LENGTH_SHORT).show();
						return false;
					}
					
					ts--;
					return true;
				}
					
				// Selecting requires a login; the check opens the login screen when there is none.
				if(checkLoginAndGetUserId()==0){
						return false;
				}
				
				// A lowPrice of -1 marks a member-only slot; it is refused while membership is
				// unknown and, below, for users without a membership record.
				if(!isGetVIP){
						if(goods.getLowPrice()==-1){
							Toast.makeText(CGReserveActivity2.this,"正在查询您的会员信息,请稍后或者重新进入此页面",Toast.LENGTH_SHORT).show();
							return false;
						}
				}
				
				if(isVIP==false){
					if(goods.getLowPrice()==-1){
						Toast.makeText(CGReserveActivity2.this,"场馆会员卡用户才可预订",Toast.LENGTH_SHORT).show();
						return false;
					}
				}
				
				if(timeFrom!=null&&!timeFrom.equals("")){//系统设置未加载时不允许选择
					try {
						Date dt1=sdf.parse(goods.getDate());//选中场次的日期
						Date dt2=sdf.parse(sdf.format(new Date(System.currentTimeMillis())));//系统当前日期
						// Both dates are at local midnight, so a slot three days after today gives
						// days = 3, which exceeds the default freeDays of 2.
						long days=(dt1.getTime()-dt2.getTime())/(1000 * 60 * 60 * 24);
						if(days>freeDays){//如果选中场次的日期与当前系统日期差大于提前免费预定天数,则不能预定
							// The free-slot day limit applies only when the application's
							// userHasHealthCard flag equals "2".
							if(goods.getRealPrice()==0&&ApplicationEx.userHasHealthCard.equals("2")){//免费场次
								Toast.makeText(CGReserveActivity2.this, "免费场次最多可以提前"+freeDays+"天预定", Toast.LENGTH_SHORT).show();
								return false;
							}
						}
						if(days>Integer.parseInt(mshopGoodsTypeDays)){//该类型场次最多提前几天预定
							if(goods.getRealPrice()>0){//收费场次
								Toast.makeText(CGReserveActivity2.this, "该类型场次最多可以提前"+Integer.parseInt(mshopGoodsTypeDays)+"天预定", Toast.LENGTH_SHORT).show();
								return false;
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						Date dt1=sdf2.parse(timeFrom);//系统设置中免费场次时间段的开始时间
						Date dt3=sdf2.parse(timeTo);//系统设置中免费场次时间段的结束时间
						Date dt2=sdf2.parse(sdf2.format(new Date(System.currentTimeMillis())));//系统当前时间
                        //当免费场次的开始时间和结束时间的时间段不包括系统当前时间的话
                        //判断预定的可能是免费场次或者收费场次
                        //如果是免费场次就弹出提示信息
						if((dt2.compareTo(dt1)==-1)||(dt2.compareTo(dt3)==1)){
							if(goods.getRealPrice()==0){//免费场次
								Toast.makeText(CGReserveActivity2.this, "免费场次预定时间段为:"+timeFrom+"-"+timeTo, Toast.LENGTH_SHORT).show();
								return false;
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Each already-selected cell is checked against the new slot; any failing rule
					// refuses at once.
					int nums=0;//免费场次个数
					boolean isOn=false;
					boolean isCl=false;
					for (int i=0; i<mGoodsAdapter.getCount(); i++){
						Data d = mGoodsAdapter.getItem(i);
						for (Goods g : d.getGoods()){
							if (g.isSelect()){
								if(g.getRealPrice()==0&&goods.getRealPrice()==0){//选中的已经有免费了，所以在判断其它免费个数为总数
									nums++;
									// nums reaches freeHours as soon as that many free slots are
									// already selected, so with freeHours 1 a second free slot is
									// refused and the total never exceeds the limit.
									if(freeHours==nums){
										Toast.makeText(CGReserveActivity2.this, "最多预定"+freeHours+"个免费场次", Toast.LENGTH_SHORT).show();
										return false;
									}
									if(g.getStadiumId()!=goods.getStadiumId()){
										Toast.makeText(CGReserveActivity2.this, "免费场次只能选用相同场地", Toast.LENGTH_SHORT).show();
										return false;
									}
								}
								// One order may not mix free with paid slots or member-only with
								// regular slots.
								if((g.getRealPrice()==0&&goods.getRealPrice()!=0)||
										(g.getRealPrice()!=0&&goods.getRealPrice()==0)||
										(g.getLowPrice()==-1&&goods.getLowPrice()!=-1)||
										(g.getLowPrice()!=-1&&goods.getLowPrice()==-1)
										){
									Toast.makeText(CGReserveActivity2.this, "同一订单只能包含一种场次类型", Toast.LENGTH_SHORT).show();
									return false;
								}
								// isCl records that the same venue already has a selection; isOn
								// records that the new slot starts where one ends or ends where
								// one starts.
								if(g.getStadiumId()==goods.getStadiumId()){
									isCl=true;
									if(g.getTimeFrom().equals(goods.getTimeTo())||g.getTimeTo().equals(goods.getTimeFrom())){//场次之间必须连接
										isOn=true;
									}
								}
								// ts is the current selection count, so with times 3 and three
								// regular slots selected a fourth is refused; shopCardTypeTimes
								// caps member-only slots the same way.
								if((ts>=shopCardTypeTimes)&&g.getLowPrice()==-1){
									Toast.makeText(CGReserveActivity2.this, "一个订单最多预定"+shopCardTypeTimes+"个会员专属场次", Toast.LENGTH_SHORT).show();
									return false;
								}
								if((ts>=times)&&g.getLowPrice()!=-1){
									Toast.makeText(CGReserveActivity2.this, "一个订单最多预定"+times+"个场次", Toast.LENGTH_SHORT).show();
									return false;
								}
							}
						}
					}
					// A slot on a venue that already has selections must touch one of them; a
					// venue with no selections accepts any slot that passed the rules above.
					if(isCl&&!isOn){
						Toast.makeText(CGReserveActivity2.this, "场次时段必须连续", Toast.LENGTH_SHORT).show();
						return false;
					}
					ts++;
					return true;
				}
				// Reached only while timeFrom is still empty.
				Toast.makeText(CGReserveActivity2.this, "正在加载服务信息,请稍后...", Toast.LENGTH_SHORT).show();
				return false;
			}

		});
		mGoodsTable.setAdapter(mGoodsAdapter);
		mGoodsTable.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		// Each string in the "cals" extra becomes one date strip entry; the one on the same day as
		// the passed date starts selected.
		ScollerCalendarListView list = (ScollerCalendarListView)this.findViewById(R.id.scollercalendar);
		List<ScollerCalendar> cals = new ArrayList<ScollerCalendar>();
		for(int i=0;i<calsDate.size();i++){
			ScollerCalendar sc = new ScollerCalendar(Utility.strToCalendar(calsDate.get(i)));
			if(calSel!=null){
				if(isSameDay(Utility.strToCalendar(calsDate.get(i)), calSel)){
					sc.setSelected(true);
				}
			}
			cals.add(sc);
		}
		ScollerCalendarAdapter adapter = new ScollerCalendarAdapter(this, cals, ScollerCalendarAdapter.CalendarType.normal);
		list.setOnCalendarChanged(new ScollerCalendarListView.OnCalendarChanged(){
			@Override
			public void onCalendarChanged(Calendar cal) {
				// Reloading only when the day differs avoids clearing the user's selection when
				// the strip reports the same day again.
				if (mTime == null || !isSameDay(cal, mTime)){
					mTime = Calendar.getInstance();
					mTime.setTimeInMillis(cal.getTimeInMillis());
					mTvDate.setText(DateFormat.format("yyyy年MM月dd日", cal));
					
					getGoods(cal);
				}
			}

			@Override
			public void onCalendarClick(Calendar cal) {
				
			}
		});
		list.setAdpater(adapter);
	}

	/**
	 * Compares calendar fields only, so two times on the same day match regardless of hour.
	 */
	private boolean isSameDay(Calendar c1, Calendar c2){
		return (
			c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
			c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
			c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)
		);
	}	
	/**
	 * Builds a fresh Calendar at midnight of the given day; set leaves the milliseconds of the
	 * current time unchanged.
	 */
	private Calendar makeBegOfDay(Calendar day){
		Calendar c = Calendar.getInstance();
		c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		return c;
	}
	/**
	 * Midnight of the following day; the lenient calendar rolls day 31 plus one into the first day
	 * of the next month.
	 */
	private Calendar makeEndOfDay(Calendar day){
		Calendar c = Calendar.getInstance();
		c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		c.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH)+1);
		return c;
	}
	/**
	 * Requests settings record 1 and, on success, fills freeDays, freeHours, times, timeFrom and
	 * timeTo from the first returned entry; a failed request keeps the defaults and the empty
	 * window that blocks selection.
	 */
	private void getSysSet(){
		if(mApiGetGoods==null){
			mApiGetGoods = new API(this);
		}
		List<Map<String,String>>datas = new ArrayList<Map<String,String>>();
		Map<String,String>data = new HashMap<String,String>();
		data.put("id", "1");//系统设置记录的ID
		datas.add(data);
		mApiGetGoods.getSysSet(mApiGetGoods.iniMyJson(null, null, null, null, datas), new APICallback(){

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				super.onstart(mProgressDialog);
			}

			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				try{
					if(response.getString("success").equals("true")){
						if(gson==null){
							gson = new Gson();
						}
						List<Map<String,String>>lm=gson.fromJson(response.getString("data"), new TypeToken<List<Map<String,String>>>(){}.getType());
						if(lm!=null){
							freeDays=Integer.parseInt(lm.get(0).get("freeDays"));
							freeHours=Integer.parseInt(lm.get(0).get("freeHours"));
							times=Integer.parseInt(lm.get(0).get("times"));
							timeFrom=lm.get(0).get("timeFrom");
							timeTo=lm.get(0).get("timeTo");
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errmes,
					ProgressDialog mProgressDialog, Bundle data) {
				super.onFailure(errmes, mProgressDialog, data);
			}
			
		});
	}
	/**
	 * Clears the grid and count, then requests active goods of this type for the day, sorted by
	 * start time then venue; b is the current time for today and midnight otherwise, but only its
	 * date part is sent.
	 */
	private void getGoods(Calendar day){
		reset();
		
		Calendar now = Calendar.getInstance();
		Calendar b = isSameDay(day, now)?now:makeBegOfDay(day);
		makeEndOfDay(day);
			
		// A fresh API object per call lets onstart capture it and lets onSucess ignore a response
		// when a newer getGoods has already replaced mApiGetGoods.
		mApiGetGoods = new API(this);
		List<FilterInfo> lfi = new ArrayList<FilterInfo>();
		lfi.add(mApiGetGoods.iniFilterInfo("goodsType", "=", Long.toString(mShopGoodsTypeId)));
		lfi.add(mApiGetGoods.iniFilterInfo("date", "=", DateFormat.format("yyyy-MM-dd", b).toString()));
		lfi.add(mApiGetGoods.iniFilterInfo("status", "=","1"));
		mApiGetGoods.getGoods(mApiGetGoods.iniMyJsonByFilterList(null, lfi, mApiGetGoods.iniSortInfo("timeFrom,stadium", "ASC"), null), new APICallbackRoot(){				
			private API mMyApi;
			
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				mMyApi = mApiGetGoods;
			}
			
			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
				try{					
					if (mMyApi != mApiGetGoods) return;
					if(response.getString("success").equals("true")){
						if (gson == null) gson = new Gson();
						// Any failure while parsing is caught and leaves the grid empty.
						List<Goods>lm = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<Goods>>(){}.getType());
						makeGridView(lm);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
			}

		});
	}
	
	/**
	 * ts returns to 0 because every selection disappears with the cleared grid and header.
	 */
	private void reset() {
		ts=0;
		mAllGoods.clear();
		mGoodsAdapter.cleanAll();
		mGoodsAdapter.notifyDataSetChanged();
		mGoodsTableHeaderCellContainer.removeAllViews();	
	}
	
	/**
	 * Keeps the first goods of each venue name and sorts those with Goods' own ordering to fix the
	 * column order; each column then gets one cell per start hour, and each row takes the same
	 * index from every column.
	 */
	protected void makeGridView(List<Goods> allGoods) {
		List<String> venues = new ArrayList<String>();		// 场地列表
		List<Goods> venues2 = new ArrayList<Goods>();
		List<String> timeFromHours = new ArrayList<String>();	// 时间段列表
		List<String> timeToHours = new ArrayList<String>();
		
		for (Goods g : allGoods){
			if (!venues.contains(g.getStadiumName())){
				venues.add(g.getStadiumName());
				venues2.add(g);
			}
			String timeFromHour = g.getTimeFromHour();
			String timeToHour = g.getTimeToHour();
			
			// Each start hour, in order of first appearance, is kept with the end hour of its
			// first goods, so row i pairs the i-th start with its own end.
			if (!timeFromHour.isEmpty() && !timeFromHours.contains(timeFromHour)){
				timeFromHours.add(timeFromHour);
				timeToHours.add(timeToHour);
			}
		}
		
		Collections.sort(venues2);
		
		venues.clear();
		for (Goods g : venues2){
			venues.add(g.getStadiumName());
		}
		
		// 创建场地表
		Map<String, List<Goods>> venue2Goods = new HashMap<String, List<Goods>>();
		for (String v : venues){
			// 场地名作为表头
			TextView tv = new TextView(this);
			tv.setText(v);
			tv.setTextColor(0xff000000);
			tv.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utility.dip2px(this, 72), Utility.dip2px(this, 42));
			mGoodsTableHeaderCellContainer.addView(tv, params);
			
			// 当前场地所有预约的商品
			List<Goods> vExistFromHourGoods = this.getOrderByVenue(v, allGoods);
			
			// 形成格子,现有的根据预定时间填上格子,没有填空格
			List<Goods> vAllFromHourGoods = new ArrayList<Goods>();
			// Hours missing at a venue become blank cells: with start hours 09, 10 and 11 and a
			// venue offering only 09 and 11, its column is the 09 slot, a blank cell, then the 11
			// slot.
			for (String timeFromHour : timeFromHours){
				vAllFromHourGoods.add(this.getVenueGoodsByHour(
					timeFromHour, vExistFromHourGoods));
			}
			
			// mAllGoods holds every cell column by column, and addOrder reads the selection from
			// it.
			mAllGoods.addAll(vAllFromHourGoods);
			venue2Goods.put(v, vAllFromHourGoods);
		}
		
		// 创建时间段列表
		
		int index=0;
		
		List<Data> datas = new ArrayList<Data>();
		// The end-hour list was filled together with the start-hour list, so the iterator stays
		// aligned with each row.
		Iterator<String> it=timeToHours.iterator();
		for (String timeFromHour : timeFromHours){
			List<Goods> tGoods = new ArrayList<Goods>();
			for (String v : venues){
				tGoods.add(venue2Goods.get(v).get(index));
			}
			
			Data data = new Data();
			data.setTimeFromHour(timeFromHour);
			data.setTimeToHour(it.next());
			data.setGoods(tGoods);
					
			datas.add(data);
			
			index++;
		}
		
		mGoodsAdapter.addItem(datas);
		mGoodsAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * 取得时间段商品
	 * @param timeFromHour
	 * @param gs
	 * @return
	 */
	private Goods getVenueGoodsByHour(String timeFromHour, List<Goods> gs){
		for (Goods g : gs){
			if (timeFromHour.compareTo(g.getTimeFromHour())==0) return g;
		}
		Goods g = new Goods();
		return g;
	}
	
	/**
	 * 取得场地商品
	 * @param v
	 * @param allGoods
	 * @return
	 */
	private List<Goods> getOrderByVenue(String v, List<Goods> allGoods){
		List<Goods> gs = new ArrayList<Goods>();
		for (Goods g : allGoods){
			if (v.compareTo(g.getStadiumName())==0) gs.add(g);
		}
		return gs;
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void onBack(View view) {
		this.finish();
	}
	
	/**
	 * Repeating the query on every resume until it succeeds covers a user who logs in from the
	 * login screen and comes back.
	 */
	@Override
	protected void onResume() {
		if(isGetVIP==false){
			if(ApplicationEx.userId!=null){
				getUserVipList();
			}
		}
		super.onResume();
	}
	
	/**
	 * Filters by user, shop and active status; isGetVIP is set before parsing, and any parse error
	 * is ignored and keeps the earlier membership values.
	 */
	private void getUserVipList(){
		if(mApiGetGoods==null){
			mApiGetGoods = new API(this);
		}
		List<FilterInfo> lFilterInfos = new ArrayList<FilterInfo>();
		lFilterInfos.add(mApiGetGoods.iniFilterInfo("userId", "=", ApplicationEx.userId+""));
		lFilterInfos.add(mApiGetGoods.iniFilterInfo("shop", "=", shopId));
		lFilterInfos.add(mApiGetGoods.iniFilterInfo("status", "=","1"));
		mApiGetGoods.getUserVip(mApiGetGoods.iniMyJsonByFilterList(null, lFilterInfos, null, null), new APICallback(){

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				
			}

			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				try{
					if(response.getString("success").equals("true")){
						isGetVIP=true;
						if(gson == null){
							gson = new Gson();
						}
						userVipItems =gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<UserVip>>() {}.getType());
						int size = userVipItems.size();
						if(size != 0){
							cardNoStr = userVipItems.get(0).getCardNo();//会员卡号
							saleProStr = userVipItems.get(0).getSalePro();//打折率
							shopCardTypeTimes=userVipItems.get(0).getShopCardTypeTimes();//一个订单最多可预定的会员专属场次数
							isVIP=true;
						}
						else{
							isVIP=false;
						}
					}
				}catch(Exception e){
					
				}
			}

			@Override
			public void onFailure(String errmes,
					ProgressDialog mProgressDialog, Bundle data) {
				
			}
			
		});
	}
	

	/**
	 * 添加预订场地
	 * @param view
	 */
	public void clickAddOrder(View view) {
		if(checkLoginAndGetUserId()!=0){
			addOrder();
		}
	}
	/**
	 * 重置已选场地
	 * @param view
	 */
	public void clickRestOrder(View view) {
		// Clears every selection flag and the count; the change notice makes the observer show
		// zero again.
		ts = 0;
		for (int i=0; i<mGoodsAdapter.getCount(); i++){
			for (int j=0; j<mGoodsAdapter.getItem(i).getGoods().size(); j++){
				mGoodsAdapter.getItem(i).getGoods().get(j).setSelect(false);
			}			
		}
		mGoodsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sends the order with the venue details and membership values; isMulti is passed as "2" and
	 * the result returns through onActivityResult.
	 */
	private void confirmPay(UserOrder.Add order) {

		Intent intent = new Intent(CGReserveActivity2.this, CGOrderConfirmActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("userOrder", order);//订单包含订单明细
		bundle.putString("cgName", mCgName);
		bundle.putString("shopId",shopId);
		bundle.putString("cgAddr", mCgAddr);
		bundle.putString("shopGoodsTypeName",mShopGoodsTypeName);
		bundle.putString("isMulti", String.valueOf(2));
		bundle.putString("cardNoStr", cardNoStr);
		bundle.putString("saleProStr", saleProStr);
		bundle.putBoolean("isVIP", isVIP);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Adds one item with count 1 for each selected cell in column order; with nothing selected it
	 * returns without any message.
	 */
	private void addOrder(){
		List<UserOrderItem.Add> orderItems = new ArrayList<UserOrderItem.Add>();
		for (int i=0; i<mAllGoods.size(); i++){
			Goods g = mAllGoods.get(i);
			if (g.isSelect()){
				UserOrderItem.Add item = new UserOrderItem.Add();
				item.setGoods(g.getGoodsId());
				item.setCount(1);
				item.setGoodsObject(g);
				orderItems.add(item);
			}
		}
		if(orderItems.size()==0){
			return ;
		}
		List<UserOrder.Add> orders = new ArrayList<UserOrder.Add>();
		UserOrder.Add order = new UserOrder.Add();
		order.setOrderItem(orderItems);
		order.setShopGoodTypeId(this.mShopGoodsTypeId);
		order.setUserId(this.checkLoginAndGetUserId());
		orders.add(order);
		confirmPay(order);
	}
	
	/**
	 * Returns 0 when no user is logged in, after showing a prompt and opening the login screen; a
	 * logged-in user id must be numeric for parseInt.
	 */
	private int checkLoginAndGetUserId(){
		int userId = 0;
		if (ApplicationEx.userId == null){
			Toast.makeText(this, "请先登录!", Toast.LENGTH_SHORT).show();
			
			Intent intent = new Intent(this,UserLogin.class);				
			this.startActivity(intent);
			return userId;
		}
		userId = Integer.parseInt(ApplicationEx.userId);
		
		return userId;
	}
	
	/**
	 * Ignores the request and result codes, and reloads only when the cache flag is present and a
	 * date has already been chosen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		ApplicationEx app = (ApplicationEx)this.getApplication();
		
		// The success screen sets this flag on leaving, so the grid reloads with the booked slots taken.
		if (app.isCached("refresh_goodlist")){
			app.removeCache("refresh_goodlist");
			
			if (mTime != null) getGoods(mTime);			
		}
	}
}
