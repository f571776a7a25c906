/*
 * Lets the user book an e-sports session by picking a start and end time, choosing a venue and
 * moving on to order confirmation. onCreate builds the views through initView, which also loads
 * system settings and wires a scrolling calendar whose day changes call getPartnerTime to fill the
 * time-slot list. The two time fields open time pickers whose shared listener writes the chosen
 * time into whichever field timeFlag names. The venue buttons pass the typed times on to ShopList,
 * and when this screen is started again with a shopName the venue and the times are restored from
 * the extras.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.Goods;
import com.gardebex.app.model.base.Partner;
import com.gardebex.app.ui.adapter.PartnerTimeAdapter;
import com.gardebex.app.ui.scollercalendar.ScollerCalendar;
import com.gardebex.app.ui.scollercalendar.ScollerCalendarAdapter;
import com.gardebex.app.ui.scollercalendar.ScollerCalendarListView;
import com.gardebex.app.ui.view.CustomTimePickerDialog;
import com.gardebex.app.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电竞支持预约
 */
public class EplayerReservedActivity extends Activity {
	 /**
	     * 预约时间
	     */
		private EditText ed_startTime;
		private EditText ed_endTime;
		private LinearLayout llyout_disTvView;
		private RelativeLayout rellout_disImgView;
		private TextView ep_tv_disVenue;
		/**
	     * 预订时间
	     */
	    private Calendar mTime;

	    private ListView mGoodsList;

	    private PartnerTimeAdapter mAdapter;

	    private API mApiGetGoods;

	    private TextView mTvDate;

	    /**
	     * Fixed calendar days, as "yyyy-MM-dd HH:mm:ss" strings, that initView turns into the
	     * entries of the scrolling calendar.
	     */
	    private ArrayList<String> calsDate = new ArrayList<String>();

	    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	    private SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");

	    /**
	     * Days during which a booking can be cancelled for free; stays 2 unless the settings
	     * response carries a parsable "freeDays".
	     */
	    private int freeDays = 2; // 可免费取消(天)

	    /**
	     * Opening window from the settings response; left empty if the request fails or the entry
	     * has no such key.
	     */
	    private String timeFrom = "";

	    private String timeTo = "";
	    private String userName="";
	    private String project="";
	    String shopId;
	    String shopName;
	    String newstartTime;
	    String newendTime;
	    /**
	     * Last picked or current hour and minute; both pickers start from these values.
	     */
	    private int mHour;
	    private int mMinute;
	    /**
	     * 0 when the start field opened the picker and 1 for the end field, so mTimeSetListener
	     * knows which EditText to fill.
	     */
	    int timeFlag;
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_eplayer_reserved);
	        // Must run before initView, because initView builds the calendar entries from
	        // calsDate.
	        initDateData();
	        Bundle mBundle=this.getIntent().getExtras();
	        // Views are looked up here before the extras are applied, so the setText calls below
	        // have non-null fields to write to.
	        initView();
	        if(mBundle!=null){
	       	  userName=mBundle.getString("e_userName");
	       	  project=mBundle.getString("e_project");
	       	  /* 添加场馆 */
	       	  shopId = mBundle.getString("shopId");
	       	   shopName = mBundle.getString("shopName");
	       	 // A shopName extra means the user is coming back from the venue list: the "add venue"
	       	 // image is swapped for the venue name and the times carried through ShopList are put
	       	 // back.
	       	 if(shopName!=null){
	       		 
	       		 llyout_disTvView.setVisibility(View.VISIBLE);
	       		 rellout_disImgView.setVisibility(View.GONE);
	       		 ep_tv_disVenue.setText(shopName);
	       		 
	       		ed_startTime.setText(mBundle.getString("newstartTime"));
	       		ed_endTime.setText(mBundle.getString("newendTime"));
	       		 
	       	 }
	        }
	        /**
	         * 当前系统时间
	         */
	         
	        final Calendar c = Calendar.getInstance();
	        // Seeds the pickers with the current time until the user sets one.
	        mHour = c.get(Calendar.HOUR_OF_DAY);
	        mMinute = c.get(Calendar.MINUTE);
	        ed_startTime.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clicks reopen the picker even when the field already has focus, where the
					// focus listener would not fire again.
					timeFlag=0;
					showDialog(0);
				}
			});
	         ed_endTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeFlag=1;
				showDialog(1);
			}
		});
	        ed_startTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					
					// Only gaining focus opens the picker; hideIM keeps the soft keyboard from
					// appearing over it.
					if(hasFocus) {
						timeFlag=0;
						hideIM(v);
						showDialog(0);
						}
				}
			});
	        ed_endTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					
					if(hasFocus) {
						timeFlag=1;
						hideIM(v);
						showDialog(1);
					}
				}
			});
	    }
	  /**
		 * 时间选择监听，按 timeFlag 写入开始或结束时间
		 */
		private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Stored so a reopened picker can start from the last choice, though managed
					// dialogs are created once per id and reused.
					mHour=hourOfDay;
					mMinute=minute;
					if(timeFlag==0){
						// The minute is zero-padded but the hour is not: 9 h 5 min becomes "9:05",
						// 14 h 30 min becomes "14:30".
						ed_startTime.setText(new StringBuilder().append(mHour).append(":")
				                .append((mMinute < 10) ? "0" + mMinute : mMinute));
						}
					else{
				           
						ed_endTime.setText(new StringBuilder().append(mHour).append(":")
				                .append((mMinute < 10) ? "0" + mMinute : mMinute));
					}
				}
			};
    /**
     * 添加场馆
     * @param view
     */
    public void clickAddVenue(View view) {
    	
    	// Sends the current times along so they survive the round trip through the venue list and
    	// come back as extras in onCreate.
    	Intent intent = new Intent(this, ShopList.class);
    	/*判断一下是否进行　添加场馆*/
    	intent.putExtra("isEpAdd", 1);
    	/*--------时间从这带过去*------*/
    	intent.putExtra("newstartTime", ed_startTime.getText().toString());
    	intent.putExtra("newendTime", ed_endTime.getText().toString());
        startActivity(intent);
    }
    /**
     * 添加场馆（已经添加场馆之后，再添加）
     * @param view
     */
    public void clickAddVenue2(View view) {
    	
    	// Same as clickAddVenue, used once a venue is already shown, so the user can pick another
    	// venue.
    	Intent intent = new Intent(this, ShopList.class);
    	intent.putExtra("newstartTime", ed_startTime.getText().toString());
    	intent.putExtra("newendTime", ed_endTime.getText().toString());
    	intent.putExtra("isEpAdd", 1);
        startActivity(intent);
    }

    /**
     * 预约
     * @param view
     */
    public void clickYuYue(View view) {
    	
		// Passes the user, project, venue and the raw text of both time fields; partnerId and msg
		// are sent as the fixed strings shown.
		Intent intent = new Intent(this, EplayerOrderConfirmActivity.class);
        intent.putExtra("ep_userName", userName);
        intent.putExtra("ep_project", project);
        intent.putExtra("shopId", shopId);
        intent.putExtra("timeFrom", ed_startTime.getText().toString());
        intent.putExtra("timeTo", ed_endTime.getText().toString());
        intent.putExtra("partnerId", "38");
        intent.putExtra("msg","111111");
                    startActivity(intent);
    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	       
	    }
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode,
	    		Intent data) {
	    	// Only a result code of 1 is read, and each time is kept only when its extra is
	    	// present, so a missing extra keeps the earlier value.
	    	if (resultCode == 1) {
				if (data.getStringExtra("newstartTime") != null) {
					newstartTime = data.getStringExtra("newstartTime");
				}
				if (data.getStringExtra("newendTime") != null) {
					newendTime = data.getStringExtra("newendTime");
				}
	    	
	    	}
	    }

	  @Override  
    protected Dialog onCreateDialog(int id) {  
        Dialog dialog = null;  
        // Both ids build the same kind of picker; the separate ids give the start and end fields
        // their own cached dialog instances, and any other id returns null so no dialog is shown.
        switch (id) {   
        case 0:            
             dialog = new CustomTimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);   
             break;  
        case 1:            
            dialog = new CustomTimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);   
            break;   

        default:   
            break;   
        }   
        return dialog;   
    }   
	 /**
	  * Closes the soft keyboard for the given view's window; a view with no window token is
	  * skipped and any exception is swallowed.
	  */
	 private void hideIM(View edt) {     
	        try {     
	            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);     
	            IBinder windowToken = edt.getWindowToken();     
	            if (windowToken != null) {     
	                im.hideSoftInputFromWindow(windowToken, 0);     
	            }
	        } catch (Exception e) {   
	   
	        }  
	    }
    /***************************** 数据列表日期 **********************************/
	
	

	    private boolean isSameDay(Calendar c1, Calendar c2) {

	        // Compares only year, month and day, so two times on the same date match whatever
	        // their hours.
	        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
	                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
	                && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
	    }

	    /**
	     * Midnight at the start of the given day; milliseconds are not reset by this set call.
	     */
	    private Calendar makeBegOfDay(Calendar day) {
	        Calendar c = Calendar.getInstance();
	        c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
	                day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
	        return c;
	    }

	    private Calendar makeEndOfDay(Calendar day) {
	        Calendar c = Calendar.getInstance();
	        c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
	                day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
	        // Calendar is lenient, so day-of-month + 1 rolls over: 2015-01-31 gives 2015-02-01
	        // 00:00:00.
	        c.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) + 1);
	        return c;
	    }

	    private void initDateData() {
	        calsDate.add("2015-01-12 00:00:00");
	        calsDate.add("2015-01-13 00:00:00");
	        calsDate.add("2015-01-14 00:00:00");
	        calsDate.add("2015-01-15 00:00:00");
	        calsDate.add("2015-01-16 00:00:00");
	        calsDate.add("2015-01-17 00:00:00");
	        calsDate.add("2015-01-18 00:00:00");
	    }

	    private void initView() {
	        // 初始化日期选择
	        Calendar calSel = null;
	        // The preselected day is fixed, so its calendar entry is the one marked as selected.
	        String date = "2015-01-12 00:00:00";
	        if (date != null) {
	            calSel = Utility.strToCalendar(date);
	        }
	        // Starts the settings request before the list is built; its response only fills
	        // freeDays, timeFrom and timeTo.
	        getSysSet();
	        List<Partner> data = new ArrayList<Partner>();
	        mAdapter = new PartnerTimeAdapter(this, data);
	        int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;
	        mAdapter.registerDataSetObserver(new DataSetObserver() {

	            @Override
	            public void onChanged() {
	                for (int z = 0; z < mAdapter.getCount(); z++) {
	                    Partner g = (Partner) mAdapter.getItem(z);
	                }
	            }

	            @Override
	            public void onInvalidated() {

	            }
	        });
	        ed_startTime = (EditText) this.findViewById(R.id.ed_startTime);
	        ed_endTime = (EditText) this.findViewById(R.id.ed_endTime);
	        llyout_disTvView = (LinearLayout) this.findViewById(R.id.llyout_disTvView);
	        rellout_disImgView = (RelativeLayout) this.findViewById(R.id.rellout_disImgView);
	        ep_tv_disVenue = (TextView) this.findViewById(R.id.ep_tv_disVenue);
	        // TYPE_NULL stops the keyboard from editing these fields, so times can only come from
	        // the pickers.
	        ed_startTime.setInputType(InputType.TYPE_NULL);
	        ed_endTime.setInputType(InputType.TYPE_NULL);
	        mGoodsList = (ListView) findViewById(R.id.list_cgr_goods2);
	        mGoodsList.setAdapter(mAdapter);
	        ScollerCalendarListView list = (ScollerCalendarListView) findViewById(R.id.ep_reserved_scollercalendar);
	        List<ScollerCalendar> cals = new ArrayList<ScollerCalendar>();
	        // Each date string is turned into a ScollerCalendar entry, and the entry on the same
	        // day as calSel is marked selected.
	        for (int i = 0; i < calsDate.size(); i++) {
	            ScollerCalendar sc = new ScollerCalendar(
	                    Utility.strToCalendar(calsDate.get(i)));
	            if (calSel != null) {
	                if (isSameDay(Utility.strToCalendar(calsDate.get(i)), calSel)) {
	                    sc.setSelected(true);
	                }
	            }
	            cals.add(sc);
	        }
	        ScollerCalendarAdapter adapter = new ScollerCalendarAdapter(this, cals,
	                ScollerCalendarAdapter.CalendarType.other);
	        list.setOnCalendarChanged(new ScollerCalendarListView.OnCalendarChanged() {

	            @Override
	            public void onCalendarChanged(Calendar cal) {
	                // Reloads slots only when the shown day really changes: the first callback, or
	                // a day different from mTime; scrolling within the same day sends no request.
	                if (mTime == null || !isSameDay(cal, mTime)) {
	                    mTime = Calendar.getInstance();
	                    mTime.setTimeInMillis(cal.getTimeInMillis());
	                    getPartnerTime(cal);
	                }
	            }

	            @Override
	            public void onCalendarClick(Calendar cal) {

	            }
	        });

	        list.setAdpater(adapter);

	    }

	    /**
	     * Creates the shared API object only if none exists; getPartnerTime later replaces it for
	     * each request.
	     */
	    private void getSysSet() {
	        if (mApiGetGoods == null) {
	            mApiGetGoods = new API(this);
	        }

	        List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	        Map<String, String> data = new HashMap<String, String>();
	        data.put("id", "1");
	        datas.add(data);
	        // Requests the settings record with id "1"; the four null arguments are passed through
	        // to iniMyJson as shown.
	        mApiGetGoods.getSysSet(mApiGetGoods.iniMyJson(null, null, null, null,
	                datas), new APICallback() {
	            @Override
	            public void onstart(ProgressDialog mProgressDialog) {
	                super.onstart(mProgressDialog);
	            }

	            @Override
	            public void onSucess(JSONObject response,
	                    ProgressDialog mProgressDialog, Bundle data) {
	                try {
	                    if (response.getString("success").equals("true")) {
	                        Gson gson = new Gson();
	                        List<Map<String, String>> lm = gson.fromJson(
	                                response.getString("data"),
	                                new TypeToken<List<Map<String, String>>>() {
	                                }.getType());
	                        // Only the first returned record is read; a non-numeric freeDays
	                        // throws NumberFormatException, which is caught, leaving the default
	                        // and skipping timeFrom and timeTo.
	                        if (lm != null && !lm.isEmpty()) {
	                        	
	                            String fd = lm.get(0).get("freeDays");
	                            if (fd != null) {
	                                freeDays = Integer.parseInt(fd);
	                            }
	                            // These take whatever the map holds, including null when the key
	                            // is absent.
	                            timeFrom = lm.get(0).get("timeFrom");
	                            timeTo = lm.get(0).get("timeTo");
	                            

	                        }
	                        
	                    }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                } catch (NumberFormatException e) {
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
	     * Loads the bookable slots of one day into mAdapter, clearing the list first so the old
	     * day's slots vanish while the request runs.
	     */
	    private void getPartnerTime(Calendar day) {
	        mAdapter.clear();
	        mAdapter.notifyDataSetChanged();
	        Calendar now = Calendar.getInstance();
	        // For today, slots must start from the current time onward; for other days from
	        // midnight.
	        Calendar calendar = isSameDay(day, now) ? now : makeBegOfDay(day);

	        // Upper bound is the next day's midnight, sent as a date only: for 2015-01-13 the
	        // filters are timeFrom >= "2015-01-13 00:00:00" and timeFrom < "2015-01-14".
	        Calendar end = makeEndOfDay(day);

	        // A new API object per request; the callback compares against it to tell its own
	        // response from one of an older request.
	        mApiGetGoods = new API(this);
	        List<FilterInfo> lfi = new ArrayList<FilterInfo>();
	        // Filters are goods type 1967, the day window on timeFrom and status 1; the page info
	        // asks for page "0" with size "5".
	        lfi.add(mApiGetGoods.iniFilterInfo("goodsType", "=",
	                Long.toString(1967L)));
	        lfi.add(mApiGetGoods.iniFilterInfo("timeFrom", ">=", DateFormat
	                .format("yyyy-MM-dd kk:mm:ss", calendar).toString()));
	        lfi.add(mApiGetGoods.iniFilterInfo("timeFrom", "<", DateFormat.format(
	                "yyyy-MM-dd", end).toString()));
	        lfi.add(mApiGetGoods.iniFilterInfo("status", "=", "1"));
	        mApiGetGoods.getGoods(mApiGetGoods.iniMyJsonByFilterList(
	                mApiGetGoods.iniPageInfo("0", "5"), lfi, null, null),
	                new APICallbackRoot() {
	                    // API instance this request belongs to; stale responses are ignored
	                    private API mMyApi;

	                    @Override
	                    public void onSucess(JSONObject response,
	                            ProgressDialog mProgressDialog, Bundle data) {
	                        if (mProgressDialog != null
	                                && mProgressDialog.isShowing()) {
	                            mProgressDialog.dismiss();
	                        }
	                        try {
	                            // mMyApi is the instance captured in onstart; if a newer
	                            // getPartnerTime call has replaced mApiGetGoods, this response is
	                            // dropped so an older day cannot overwrite the list.
	                            if (mMyApi == mApiGetGoods
	                                    && response.getString("success").equals(
	                                            "true")) {
	                                Gson gson = new Gson();
	                                List<Goods> lg = gson.fromJson(
	                                        response.getJSONArray("data")
	                                                .toString(),
	                                        new TypeToken<List<Goods>>() {
	                                        }.getType());
	                                // Only the start and end times of each Goods item are copied
	                                // into a Partner for the adapter.
	                                List<Partner> ls = new ArrayList<Partner>();
	                                for (Goods g : lg) {
	                                    Partner p = new Partner();
	                                    p.setTimeFrom(g.getTimeFrom());
	                                    p.setTimeTo(g.getTimeTo());
	                                    ls.add(p);
	                                }
	                                // Clears again because a list shown after the first clear must
	                                // be replaced, not appended to.
	                                mAdapter.clear();
	                                mAdapter.addAll(lg == null ? new ArrayList<Partner>()
	                                        : ls);
	                                mAdapter.notifyDataSetChanged();
	                                
	                            }
	                        } catch (Exception e) {
	                        }

	                    }

	                    @Override
	                    public void onFailure(String errmes,
	                            ProgressDialog mProgressDialog, Bundle data) {
	                        // A failed request only closes the progress dialog; the list stays
	                        // empty from the clear at the start.
	                        if (mProgressDialog != null
	                                && mProgressDialog.isShowing()) {
	                            mProgressDialog.dismiss();
	                        }
	                    }

	                    @Override
	                    public void onstart(ProgressDialog mProgressDialog) {
	                        // Captures the API instance current when the request starts, for the
	                        // check in onSucess.
	                        mMyApi = mApiGetGoods;
	                    }
	                });
	    }
	}
