/*
 * Shows the warbands linked to the current user, with paging and optional category and role
 * filters. onCreate reads the addWar extra, which decides what a row tap does and whether filter
 * tabs are built, and always starts getWarbanItem. That call loads the user's membership rows and
 * turns them into comma-joined id lists in StatusFilter; only then does getWarbanList query
 * warbands with an "id in" filter, the optional category, and the row/size page. The fields row,
 * isPullUp, isShow and cur_list carry paging state from each trigger (tab change, header pull,
 * footer pull, returned result) into warbandCallback, which either replaces or extends the shown
 * list.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.ShopCate;
import com.gardebex.app.model.base.Warband;
import com.gardebex.app.model.base.WarbandItem;
import com.gardebex.app.ui.adapter.WarBandAdapter;
import com.gardebex.app.ui.view.ExpandTabView;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.gardebex.app.ui.view.ViewLeft;
import com.gardebex.app.ui.view.ViewRight2;
import com.gardebex.app.util.Utility;
import com.wp.gardebex.app.ApplicationEx;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WarBandList extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,View.OnClickListener{
	
	
	// View
	private TextView imessagebox;
	private ListView warBandListView;//战队列表
	private PullToRefreshView pullToRefreshView;
	PopupWindow pop ;
	View popView;
	
	//API
	private API mApi;
	/**
	 * Start offset sent as the page start, beginning at 1 and raised by size on each footer pull,
	 * so pages start at 1, 11, 21 with size 10.
	 */
	private int row = 1;
	private int size = 10;
	/**
	 * True only while a footer (next page) load runs; warbandCallback uses it to append rather
	 * than replace, then clears it.
	 */
	private boolean isPullUp = false;
	/**
	 * When true, the callbacks' onstart leaves the "loading" message hidden; user-started reloads
	 * set it and a successful list response clears it.
	 */
	private boolean isShow = false;
	private List<WarbandItem> warbandItems = new ArrayList<WarbandItem>();
	private List<Warband> userOrderItems = new ArrayList<Warband>();
	//Adapter
	private WarBandAdapter warBandAdapter;
	private Gson gson = new Gson();
	private Warband userOrder;//所点击的战队
	/**
	 * List the adapter shows; on the first page it is the very list parsed from that response, and
	 * later pages are appended to it.
	 */
	private List<Warband> cur_list;
	
	/**
	 * Index read from the tapped row's name view tag and used to pick from cur_list.
	 */
	private int point;

	/**
	 * 主要下拉框
	 */
	ExpandTabView expandTabView;
	ViewLeft viewLeft;
	ViewRight2 viewRight;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<String> mTextArray = new ArrayList<String>();
	private List<ShopCate> shopcateitems = new ArrayList<ShopCate>();
    
	private String[] shopCateNameStr;//品类名称
	private String[] shopCateValueStr;//品类编号
	private String[] StatusNameStr = {"全部战队","我是队长","我是队员"};
	private String[] StatusValueStr = {"0","1","2"};//0->所有战队，1->当前用户创建的战队，2->当前用户加入的战队
	/**
	 * Indexed by type: slot 0 holds every linked warband id, slot 1 those whose member type is not
	 * "2", slot 2 those whose type is "2"; null until the membership response succeeds.
	 */
	private String[] StatusFilter;//ID，1->我创建的战队ID，2->我加入的战队ID
	private String cateFilter = "";
	/**
	 * Index into StatusFilter, so it must stay 0..2; set from the role tab's first index or forced
	 * to 1 by a non-default addWar extra.
	 */
	private int type = 0;
	private List<FilterInfo> lfi = new ArrayList<FilterInfo>();
	
	private ImageView bt_back;
	/**
	 * 1 (default): a row tap opens the detail screen and both tabs are built; 2: a tap does
	 * nothing and only the category tab is built; 3: no tabs, the category comes from the "cateId"
	 * extra.
	 */
	private int addWar = 1;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warband_list);
		
		//获取API实例
        mApi = new API(this);
        imessagebox = (TextView) findViewById(R.id.imessagebox);
        warBandListView = (ListView) findViewById(R.id.lv_warbandlist);
        
        findViewById(R.id.add_iv).setOnClickListener(this);

        warBandListView.setDivider(getResources().getDrawable(R.color.background)); 
        warBandListView.setDividerHeight(15);
        warBandAdapter = new WarBandAdapter(this);
        
        // Any addWar value other than 1 also sets type to 1, so the first list shows only the "not
        // type 2" warbands.
        if(getIntent().getIntExtra("addWar", 1)!=1){
        	addWar = getIntent().getIntExtra("addWar", 1);
        	type = 1;
        } 
        
        popView = LayoutInflater.from(this).inflate(R.layout.warband_list_pop, null);
        pop = new PopupWindow(popView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,false);
        // A PopupWindow with no background does not react to outside touches on older Android, so
        // an empty drawable is set to let outside taps dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());  
        pop.setOutsideTouchable(true);  
        pop.setFocusable(true);
        
        popView.findViewById(R.id.join).setOnClickListener(this);
        popView.findViewById(R.id.add).setOnClickListener(this);
      
        bt_back = (ImageView)findViewById(R.id.return_list);
        bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
        
        warBandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int positions,
					long id) {
				// The item is found through the Integer tag on the row's name view, not through
				// the positions argument; the tag must be a valid index into cur_list.
				point = (Integer)view.findViewById(R.id.warband_name_tv).getTag();
				userOrder = cur_list.get(point);
				switch (addWar) {
				case 1:
					Intent intent = new Intent(WarBandList.this, WarBandDetail.class);
					// The detail screen is started for a result; a result code of 1 reloads
					// everything in onActivityResult.
					intent.putExtra("roleType", (Integer)view.findViewById(R.id.role_iv).getTag());
					intent.putExtra("warband", userOrder);
					startActivityForResult(intent, 0);
					break;
				case 2:
					break;
				}
			}
		});
        
        //刷新
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_warbandlist);
        pullToRefreshView.setOnHeaderRefreshListener(this);    
        pullToRefreshView.setOnFooterRefreshListener(this);
    
        expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);   
        // Kept hidden until shopCatesCallback has built the tabs.
        expandTabView.setVisibility(View.GONE);
        
        if(addWar != 3){
            initTabView();
        }else{
        	cateFilter = getIntent().getStringExtra("cateId");
        }      
        
        getWarbanItem();      
    }
    
    private void initTabView(){
    	// Requests categories with pid "-2", sorted by sortId ascending; shopCatesCallback builds
    	// the tabs from the answer.
    	mApi.getShopCates(mApi.iniMyJson(null, mApi.iniFilterInfo("pid", "=", "-2"), mApi.iniSortInfo("sortId", "ASC"), null, null),shopCatesCallback);
    }
    
    /**
     * Adds the category view at index 0 and the role view at index 1; getPositon and the switch in
     * onRefresh depend on this order.
     */
    private void initTabView_area(){

    	setOrderStatusView();
    	setShopCateView();
		
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
		
		mTextArray.clear();
		mTextArray.add("全部类型");
		mTextArray.add("全部战队");
		
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(mTextArray.get(0), 0);
		expandTabView.setTitle(mTextArray.get(1), 1);
		
	}
    
    /**
     * Only the category tab is placed; viewRight is still created so initListener can register on
     * it, but getPositon returns -1 for it.
     */
    private void initTabView_area_addWar(){
    	
    	setOrderStatusView();
    	setShopCateView();
		
		mViewArray.add(viewLeft);
		mTextArray.clear();
		mTextArray.add("全部类型");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(mTextArray.get(0), 0);
	}
	
	public void setOrderStatusView() {
		viewRight = new ViewRight2(this,StatusNameStr,StatusValueStr);
	}
	
	public void setShopCateView() {
		// Arrays are one longer than the category list: slot 0 is the "all" entry, and category i
		// sits at i+1, so three categories give length 4.
		shopCateNameStr = new String[shopcateitems.size() + 1];
    	shopCateValueStr = new String[shopcateitems.size() + 1];
    	  	 
    	for (int i = 0; i < shopcateitems.size(); i++) {
			shopCateNameStr[i + 1] = shopcateitems.get(i).getCateName();
			shopCateValueStr[i + 1] = shopcateitems.get(i).getID() + "";
		};
		
		shopCateNameStr[0] = "全部类型";
    	shopCateValueStr[0] = "全部类型" ;
    	
    	viewLeft = new ViewLeft(this, shopCateNameStr,shopCateValueStr);
	}
	
	private  void initListener(){
		
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText,int first,int second) {
				// Both tabs funnel into onRefresh, which tells them apart by the view passed.
				onRefresh(viewLeft, showText, first, second);
			}
		});
		
		viewRight.setOnSelectListener(new ViewRight2.OnSelectListener() {
			
			@Override
			public void getValue(String distance, String showText,int first,int second) {
				onRefresh(viewRight, showText, first, second);
			}
		});
	}
	
	/**
	 * Closes the dropdown, updates the tab title, maps the selection to cateFilter or type,
	 * empties the list, resets paging and reloads only the warband list, reusing the StatusFilter
	 * strings already built.
	 */
	private void onRefresh(View view, String showText,int first,int second) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		switch(position){
		case 0:
			// Picking slot 0 ("all") clears the category filter; any other index uses that
			// category's id.
			if(shopCateNameStr[first].equals("全部类型")){
				cateFilter = "";
			}else{
				cateFilter = shopCateValueStr[first];
			}
			break;
		case 1:
			// The role view's first index is used directly as the StatusFilter index.
			type = first;
			break;
		}
		//刷新
		if(cur_list!=null){
			// Cleared in place, which also empties userOrderItems when both refer to the same
			// first-page list.
			cur_list.clear();
			warBandAdapter.setListItems(cur_list);
			warBandListView.setAdapter(warBandAdapter);
			warBandAdapter.notifyDataSetChanged();
		}
		row = 1;
		isPullUp = false;
		isShow = false;
		getWarbanList();
	}
	
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			// Matches by reference, so only the exact view objects stored in mViewArray are found.
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		
		return -1;
	}
	
	private APICallback shopCatesCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			try {
				// "success" is compared as a string; when it is not "true", or parsing throws, the
				// tabs stay hidden and nothing is shown.
				if(response.getString("success").equals("true")){
					
					Type cur_listType = new TypeToken<List<ShopCate>>() {
					}.getType();
					
					shopcateitems = gson.fromJson(
							response.getJSONArray("data").toString(),
							cur_listType);
					switch (addWar) {
					case 1:
						initTabView_area();
						break;
					case 2:
						initTabView_area_addWar();
						break;
					}
			   		// Listeners are registered after the tab views exist, since initListener
			   		// dereferences viewLeft and viewRight.
			   		initListener();	
			   		expandTabView.setVisibility(View.VISIBLE);
				}
			}catch(Exception e){
				
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
		}
	};
	
	/**获取战队成员表(用于查看当前用户与战队的关联信息) */
	private void getWarbanItem(){
		lfi.clear();
		// Selects membership rows for the logged-in user whose status id is not "4", sorted by
		// warband id.
		lfi.add(mApi.iniFilterInfo("userId.id", "=", ApplicationEx.userId));
    	lfi.add(mApi.iniFilterInfo("status.id", "<>", "4"));
    	mApi.getWarbandItem(mApi.iniMyJsonByFilterList(null, lfi, mApi.iniSortInfo("warbandId.id", "ASC"), null), warbandItemCallback);
	}
	
	//用于查看当前用户与战队的关联信息
	private APICallback warbandItemCallback = new APICallback() {
		
		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			if(!isShow){
				imessagebox.setVisibility(View.VISIBLE);
				imessagebox.setText("正在加载数据...");
			}
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			try {
				if(response.getString("success").equals("true")){
					Type cur_listType = new TypeToken<List<WarbandItem>>() {
			    	}.getType();
				    warbandItems = gson.fromJson(response.getJSONArray("data").toString(), cur_listType);
				    // Builds the id lists, skipping rows with an empty id; e.g. rows A (type 1), B
				    // (type 2), C (type 1) give slot 0 "A,B,C", slot 1 "A,C", slot 2 "B,", because
				    // apd only turns empty at the last index.
				    String apd = ",";
				    StatusFilter = new String[]{"","",""};
				    if(warbandItems.size() >= 1){
					    for(int i = 0; i < warbandItems.size(); i++){
					    	if(i == warbandItems.size()-1) apd = "";
					    	if(warbandItems.get(i).getWarbandId() != null && !warbandItems.get(i).getWarbandId().equals("")){
					    		StatusFilter[0] += warbandItems.get(i).getWarbandId() + apd;
						    	if(!warbandItems.get(i).getTypeId().equals("2")){
						    		StatusFilter[1] += warbandItems.get(i).getWarbandId() + apd;					    		
						    	}else{
						    		StatusFilter[2] += warbandItems.get(i).getWarbandId() + apd;
						    	}
					    	}
					    }	
					    // The list query is sent only after every StatusFilter string is built,
					    // since its "in" filter reads them.
					    getWarbanList();
				    }else{
				    	// With no membership rows the warband query is skipped entirely, so the
				    	// header indicator is ended here.
				    	if(cur_list != null){
				    		cur_list.clear();
				    		warBandAdapter.notifyDataSetChanged();
				    	}
				    	imessagebox.setVisibility(View.VISIBLE);
				    	imessagebox.setText("您暂无符合条件的战队, 点击右上角按钮可新建战队");
				    	pullToRefreshView.onHeaderRefreshComplete();
				    }
					
				}else{
					String exception = response.getString("exception");
					imessagebox.setVisibility(View.VISIBLE);
					imessagebox.setText(exception);
				}			   
		    } catch (Exception e) {
		    	Log.w("warbandItem", "Exception=" + e.toString());
		    }
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
			imessagebox.setVisibility(View.VISIBLE);
		    imessagebox.setText("数据加载失败,请稍候重试");
		}
		
	};
	
	/**获取战队表 */
	private void getWarbanList(){
		// lfi is shared with getWarbanItem and is rebuilt on every call.
		lfi.clear();
		// StatusFilter is null until warbandItemCallback has succeeded, and no query is sent
		// before then; type must stay within 0..2.
		if(StatusFilter == null){
			pullToRefreshView.onFooterRefreshComplete();
			return;
		}
		lfi.add(mApi.iniFilterInfo("id", "in", StatusFilter[type]));
		if(!cateFilter.equals("")) lfi.add(mApi.iniFilterInfo("cateID.id", "=", cateFilter));
		mApi.getWarband(
				mApi.iniMyJsonByFilterList(
						mApi.iniPageInfo("" + row, "" + size), lfi,
						null, null), warbandCallback);
	}
	
	
	private APICallback warbandCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			if(!isShow){
				imessagebox.setVisibility(View.VISIBLE);
				imessagebox.setText("正在加载数据...");
			}
		}

		@Override
		public void onSucess(JSONObject response, ProgressDialog mProgressDialog,
				Bundle data) {
			imessagebox.setVisibility(View.GONE);
			try {
				if(response.getString("success").equals("true")){
					Type userOrderListType = new TypeToken<List<Warband>>() {
			    	}.getType();
				    userOrderItems = gson.fromJson(response.getJSONArray("data").toString(), userOrderListType);
				    // Page 1 replaces the shown list with the response list; the loop below
				    // appends only when isPullUp is set, so a first page is never added twice.
				    if (row == 1) {
				    	cur_list = userOrderItems;
					}
				    
					// Local count for this page, shadowing the page-size field.
					int size = userOrderItems.size();
					for (int i = 0; i < size; i++) {
						if(isPullUp) cur_list.add(userOrderItems.get(i));
					}
					warBandAdapter.setListItems(cur_list);
					if (row == 1) {
						// The adapter is attached only for the first page; later pages only notify
						// it.
						warBandListView.setAdapter(warBandAdapter);
					}
					warBandAdapter.notifyDataSetChanged();

					pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
					
					// An empty page means "no more data" after a footer pull but "no matching
					// warbands" after a reload.
					if (isPullUp) {
						if (size == 0) {
							Toast.makeText(WarBandList.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
						}						
					}else{//刷新
						if(size == 0){
							imessagebox.setVisibility(View.VISIBLE);
					    	imessagebox.setText("您暂无符合条件的战队, 点击右上角按钮可新建战队");
						}
					}
					isShow = false;
					isPullUp = false;
				}else{
					String exception = response.getString("exception");
					imessagebox.setVisibility(View.VISIBLE);
					imessagebox.setText(exception);
				}
			} catch (Exception e) {
				Log.w("warbandList", "Exception=" + e.toString());
			}
	
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
			// Both indicators are ended since either kind of pull may have started this request.
			imessagebox.setVisibility(View.VISIBLE);
		    imessagebox.setText("数据加载失败,请稍候重试");
		    pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 1 means a warband changed, so the membership rows are refetched first and
		// the id lists rebuilt before the list is reloaded.
		switch (resultCode) {
		case 1:
			row = 1;
			isShow = true;
			getWarbanItem();
			break;
		}	
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// E.g. row 1 becomes 11; the membership filter is kept, so only getWarbanList runs.
		row += size;
		isPullUp = true;
		isShow = true;
		getWarbanList();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull rebuilds StatusFilter from fresh membership rows before the list reloads.
		row = 1;	
		isPullUp = false;
		isShow = true;
		getWarbanItem();

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch(view.getId()){
		case R.id.add_iv:
			// The add button toggles the popup, dropped 10 dp below it.
			if(pop.isShowing()){
				pop.dismiss();
			}else{
				pop.showAsDropDown(view, 0, Utility.dip2px(this, 10));
			}
			break;
		case R.id.join:
			// The join screen is started without a result, so returning from it does not reload.
			intent = new Intent(this, WarBandJoinList.class);
			startActivity(intent);
			pop.dismiss();
			break;
		case R.id.add://新建战队
			intent = new Intent(this, WarBandAdd.class);
			// Started for a result so that code 1 from the add screen reloads the list.
			startActivityForResult(intent, 0);
			pop.dismiss();
			break;
		}
	}
	
}
