/*
 * Shows an order confirmation for a booking described by intent extras. onCreate copies the extras
 * into fields and turns a null shopId, timeFrom, timeTo or partnerId into an empty string.
 * initView then fills the labels and a one-row list. That row is a Partner carrying the passed
 * time range and the price from getGoodsTotal, which is always 100.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.model.base.Partner;
import com.gardebex.app.model.base.PayType;
import com.gardebex.app.model.base.UserVip;
import com.gardebex.app.ui.adapter.SimpleEplayerOrderItemAdapter;
import com.wp.gardebex.app.ApplicationEx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EplayerOrderConfirmActivity extends Activity {
	private TextView mTvEpName;
	private TextView mTvEpProject;
	private TextView mTvEpTime;
	private TextView mTvSendCodeToMobile;

	private TextView mTvFreeNote;
	private TextView mTvFee;
	private TextView mTvCount;

	private TextView salePro;
	private TextView payPrice;
	private ListView mList;
	private SimpleEplayerOrderItemAdapter ila;

	private String userName;
	private String project;
	private String shopId;
	private String timeFrom = "";
	private String timeTo = "";
	private String partnerId = "";
	private String payUrl = "";
	private String mOrderId;
	private int isMulti = -1;
	private LinearLayout wapZFB;
	private LinearLayout wapYPL;
	private LinearLayout wapVIP;
	private ImageView radioZFB;
	private ImageView radioYPL;
	private ImageView radioVIP;
	private TextView wapInfo;
	private TextView cardNo;
	private PayType IPayType;

	private Gson gson = new Gson();
	private List<UserVip> userVipItems = new ArrayList<UserVip>();
	private boolean isboolzfb = true;
	private boolean isboolypl = true;
	private boolean isboolvip = true;


	private API mApi;
	/**
	 * Date-only pattern, used to show today's date in the time label.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eplayer_order_confirm);
		mApi = new API(this);
		//接收传值
		Bundle bundle = this.getIntent().getExtras();
		// Without extras every field keeps its initializer: the time and partner strings stay
		// empty, and userName and project stay null.
		if (bundle != null) {
			userName = bundle.getString("ep_userName");
			project = bundle.getString("ep_project");
			timeFrom = bundle.getString("timeFrom");
			timeTo = bundle.getString("timeTo");
			partnerId = bundle.getString("partnerId");
			shopId = bundle.getString("shopId");
			// Null becomes empty only for these four; userName and project can still be null.
			shopId = shopId==null?"":shopId;
			timeFrom = timeFrom==null?"":timeFrom;
			timeTo = timeTo==null?"":timeTo;
			partnerId = partnerId==null?"":partnerId;
		}
		initView();
	}

	private void initView() {
		// The adapter gets its items below, before it is attached to the list.
		ila = new SimpleEplayerOrderItemAdapter(this);
		mList = (ListView) findViewById(R.id.ep_listview);
		mTvEpName = (TextView) findViewById(R.id.epoc_tv_eplayer_value);
		mTvEpProject = (TextView) findViewById(R.id.epoc_tv_eplayer_projectvalue);
		mTvEpTime = (TextView) findViewById(R.id.epoc_tv_eplayer_time_value);
		mTvSendCodeToMobile = (TextView) findViewById(R.id.epoc_tv_eplayer_mobilecode_value);


		mTvFreeNote = (TextView) findViewById(R.id.cgoc_tv_free_note);
		mTvFee = (TextView) findViewById(R.id.cgoc_tv_fee);
		mTvCount = (TextView) findViewById(R.id.goods_count);

		mTvEpName.setText(userName);
		mTvEpProject.setText(project);
		// Shows the current date, not timeFrom or timeTo, which go only into the list row.
		mTvEpTime.setText(sdf.format(new Date()));
		// Falls back to empty text when ApplicationEx holds no phone.
		mTvSendCodeToMobile.setText(ApplicationEx.userPhone==null?"":ApplicationEx.userPhone);
		List<Partner> partnerList = new ArrayList<Partner>();
		Partner partner = new Partner();
        partner.setTimeFrom(timeFrom);
		partner.setTimeTo(timeTo);
        // The price comes from getGoodsTotal, so every order shows 100 whatever extras were
        // passed.
        partner.setPrice(getGoodsTotal());
        partnerList.add(partner);
		ila.setListItems(partnerList);
		mList.setAdapter(ila);
		ila.notifyDataSetChanged();

	}

	/**
	 * Returns the constant 100 on every call.
	 */
	private float getGoodsTotal() {
		return 100f;
	}
}
