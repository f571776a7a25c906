/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh, and lets the user
 * filter, open, cancel or delete an order. onCreate asks for the first page through
 * getUserOrderDate. At the same time it starts a chain: initTabView fetches order statuses, that
 * callback fetches shop categories, and the categories callback builds the three filter drop-downs
 * and reveals the tab bar. Filter picks and pull gestures update the shared fields row, isPullUp,
 * isShow and the three filter strings, then call getUserOrderDate; its toFavouriteCallback either
 * replaces cur_list (first page) or appends to it. Cancel and delete actions, and results from the
 * detail screen, edit the cur_list entry at index point in place.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.OrderStatus;
import com.gardebex.app.model.base.ShopCate;
import com.gardebex.app.model.base.UserOrder;
import com.gardebex.app.ui.adapter.UserOrderAdapter;
import com.gardebex.app.ui.view.ExpandTabView;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.gardebex.app.ui.view.ViewLeft;
import com.gardebex.app.ui.view.ViewMiddle2;
import com.gardebex.app.ui.view.ViewRight2;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IUserOrder extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener   {
	private TextView imessagebox;
	private ImageView bt_back;
	private ListView orderListView;
	private PullToRefreshView pullToRefreshView;
	private UserOrder userOrder;
	private API mApi;
	/**
	 * Paging offset sent with every order request; starts at 1 and grows by size on each footer
	 * pull, so pages begin at 1, 11, 21 and so on.
	 */
	private int row = 1;
	private int size = 10;
	/**
	 * True only while a footer (load more) request is in flight; tells the response handler to
	 * append rather than replace, and tells onFailure to roll back row.
	 */
	private boolean isPullUp = false;
	/**
	 * Set while the pull view shows its own spinner, so the text loading message is suppressed for
	 * those requests.
	 */
	private boolean isShow = false;
	private List<UserOrder> userOrderItems= new ArrayList<UserOrder>();
    /**
     * List behind the adapter: the first page's list object itself, with later pages appended to
     * it; point indexes into it.
     */
    private List<UserOrder> cur_list;
	private Gson gson = new Gson();
	private UserOrderAdapter	userOrderAdapter;
	/**
	 * Value written onto an order's status after a successful cancel; it stays -1 because nothing
	 * in this class assigns it.
	 */
	private int Status=-1;
	/**
	 * Index into cur_list of the order last opened or acted on; read later by the async callbacks
	 * and by onActivityResult, so it must still match the row when those run.
	 */
	private int point;
	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewMiddle2 viewMiddle;
    private ViewRight2 viewRight;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<String> mTextArray = new ArrayList<String>();
	private List<ShopCate> shopcateitems=new ArrayList<ShopCate>();
	private List<OrderStatus> OrderStatusItems=new ArrayList<OrderStatus>();
	private String[] shopCateNameStr;
	private String[] shopCateValueStr;
	private String[] StatusNameStr;
	private String[] StatusValueStr;
	/**
	 * Labels for the third tab, paired by index with isOldValueStr; value "2" switches
	 * getUserOrderDate to the old-orders endpoint.
	 */
	private String []isOldNameStr={"一个月内订单","一个月前订单"};
	private String []isOldValueStr={"1","2"};
	/**
	 * Empty string means no filter; getUserOrderDate adds a condition only for non-empty values.
	 */
	private String cateFilter="";
	private String StatusFilter="";
	private String isOldFilter="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.userorder);

		mApi = new API(this);

		imessagebox = (TextView)findViewById(R.id.imessagebox);
		orderListView = (ListView)findViewById(R.id.lv_shoplist);
		// The divider uses the background colour, so each order card appears separated by a
		// 15-pixel gap.
		orderListView.setDivider(getResources().getDrawable(R.color.background));
		orderListView.setDividerHeight(15);
		userOrderAdapter = new UserOrderAdapter(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		bt_back = (ImageView)findViewById(R.id.return_list);
        bt_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                finish();
			}});

        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag on the row's name view holds the row's index, which is used instead of
				// the click position to pick the order from cur_list.
				point=(Integer) view.findViewById(R.id.TextViewName).getTag();
                userOrder = cur_list.get(point);
				Intent intent = new Intent(IUserOrder.this,IUserOrderInfo.class);
				intent.putExtra("shopId", userOrder.getShopid());
				intent.putExtra("orderId", userOrder.getOrderId());
				intent.putExtra("getShopName", userOrder.getShopName());
				intent.putExtra("getExchangeCode",userOrder.getExchangeCode());
				intent.putExtra("IUserOrderInfo", userOrder);		
	    		// Request code 0; the detail screen's reply is handled in onActivityResult using
	    		// point.
	    		startActivityForResult(intent, 0);
			}
		});
	    
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_reviewlist);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
		
        // Orders load straight away, without waiting for the filter data; the filters start empty,
        // so the first page is unfiltered recent orders.
        getUserOrderDate();
	    
	    
		expandTabView=(ExpandTabView) findViewById(R.id.expandtab_view);
		// Hidden until both status and category lists have arrived, because the tab views are
		// built from them.
		expandTabView.setVisibility(View.GONE);
		initTabView();

	}
	private APICallback OrderStatusCallback = new APICallback() {
		@Override
		public void onstart(ProgressDialog mProgressDialog) {
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
            try {
                // The server reports success as the string "true"; any other value, or any parse
                // exception, leaves the tab bar hidden.
                if (response.getString("success").equals("true")) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    OrderStatusItems = gson.fromJson(
                            jsonArray.toString(),
                            new TypeToken<List<OrderStatus>>() {}.getType());

                    // Categories are requested only after statuses succeed, because the categories
                    // callback builds all three tabs and needs OrderStatusItems filled.
                    mApi.getShopCates(mApi.iniMyJson(null,
                                    mApi.iniFilterInfo("pid", "=", "-1"),
                                    mApi.iniSortInfo("sortId", "ASC"),
                                    null, null),
                            shopCatesCallback);
                }
            }catch (Exception e) {
            }
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
		}
	};
	
	private APICallback shopCatesCallback = new APICallback() {
		@Override
		public void onstart(ProgressDialog mProgressDialog) {
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			try {
				if (response.getString("success").equals("true")) {
					JSONArray jsonArray = response.getJSONArray("data");
					shopcateitems = gson.fromJson(
							jsonArray.toString(),
							new TypeToken<List<ShopCate>>() {
							}.getType());
					// The views must be built before initListener, which attaches listeners to
					// viewLeft, viewMiddle and viewRight.
					initTabView_area();
			        initListener();
			        expandTabView.setVisibility(View.VISIBLE);
				} 
			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
		}
	};
	private void initTabView()
	{
		mApi.getOrderStatus(mApi.iniMyJson(null,null,mApi.iniSortInfo("id","ASC"),null,null), OrderStatusCallback);
	}
	private void initTabView_area()
	{
		setOrderStatusView();
		setShopCateView();
		setIsOldView();
		// The order of this list fixes the tab positions 0, 1, 2 that getPositon returns and that
		// onRefresh switches on.
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		mTextArray.clear();
		mTextArray.add("全部订单状态");
        mTextArray.add("全部运动类型");
		mTextArray.add("一个月内订单");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(mTextArray.get(0), 0);
		expandTabView.setTitle(mTextArray.get(1), 1);
		expandTabView.setTitle(mTextArray.get(2), 2);
	}

	public void setOrderStatusView() {
		// Arrays are one longer than the data so that index 0 can hold the "all" entry; with 4
		// statuses they have length 5 and status i sits at i+1.
		StatusNameStr=new String[OrderStatusItems.size()+1];
		StatusValueStr=new String[OrderStatusItems.size()+1];
		for (int i = 0; i < OrderStatusItems.size(); i++) {
			StatusNameStr[i+1] = OrderStatusItems.get(i).getStatusName();
			StatusValueStr[i+1] = OrderStatusItems.get(i).getId()+"";
		}
		StatusNameStr[0]="全部订单状态";
		// The "all" value equals its label; onRefresh checks the label to clear the filter, so
		// this value is never sent.
		StatusValueStr[0]="全部订单状态";
		viewLeft = new ViewLeft(this, StatusNameStr,StatusValueStr);
	}
	public void setShopCateView() {
        // Same layout as the status arrays: index 0 is "all types" and category i sits at i+1,
        // with its ID as the value.
        shopCateNameStr=new String[shopcateitems.size()+1];
		shopCateValueStr=new String[shopcateitems.size()+1];
		for (int i = 0; i < shopcateitems.size(); i++) {
			shopCateNameStr[i+1] = shopcateitems.get(i).getCateName();
			shopCateValueStr[i+1] = shopcateitems.get(i).getID()+"";
		}
		shopCateNameStr[0]="全部运动类型";
		shopCateValueStr[0]="全部运动类型";
		viewMiddle = new ViewMiddle2(this, shopCateNameStr,shopCateValueStr);
	}
	public void setIsOldView() {
		viewRight = new ViewRight2(this, isOldNameStr,isOldValueStr);
	}
	
	private void initListener() {
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
			
			@Override
			public void getValue(String distance, String showText,int first,int second) {
				// Each listener passes its own view, so onRefresh can tell which tab fired; first
				// is the chosen index in that tab's arrays.
				onRefresh(viewLeft, showText,first,second);
			}
		});
		viewMiddle.setOnSelectListener(new ViewMiddle2.OnSelectListener() {
			
			@Override
			public void getValue(String distance, String showText,int first,int second) {
				onRefresh(viewMiddle, showText,first,second);
			}
		});
		 viewRight.setOnSelectListener(new ViewRight2.OnSelectListener() {
			
			@Override
			public void getValue(String distance, String showText,int first,int second) {
				onRefresh(viewRight, showText,first,second);
			}
		});
	}
	
	/**
	 * Closes the open drop-down, updates the tab title, sets the filter for that tab from index
	 * first, then empties the list and reloads from the first page. For example, picking the
	 * second status entry gives first=1 and sets StatusFilter to StatusValueStr[1], the id of
	 * OrderStatusItems[0].
	 */
	private void onRefresh(View view, String showText,int first,int second) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0&& !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}  
		switch (position) {
		case 0:
			if(StatusNameStr[first].equals("全部订单状态"))
			{
                StatusFilter="";
			}else
			{
                StatusFilter = StatusValueStr[first];
			}
			break;
		case 1:
			if(shopCateNameStr[first].equals("全部运动类型"))
			{
                cateFilter="";
			}else
			{
			cateFilter=shopCateValueStr[first];
			}
			break;
		case 2:
                isOldFilter = isOldValueStr[first];
	    		// Switching between recent and older orders queries a different endpoint, so
	    		// paging restarts from the first offset, as it does for the other two filters.
	    		row=1;
			break;
		default:
			break;
		}
        // cur_list is null until the first response arrives; clearing it in place also clears what
        // the adapter shows while the new page loads.
        if(cur_list!=null)
        {
            cur_list.clear();
            userOrderAdapter.setListItems(cur_list);
            orderListView.setAdapter(userOrderAdapter);
            userOrderAdapter.notifyDataSetChanged();
        }
        isShow=false;
        row=1;
        isPullUp=false;
		getUserOrderDate();
    }
	
	// 判断是那个item按下
	private int getPositon(View tView) {
		// Compares by reference against the views registered in initTabView_area; returns -1 for a
		// view that is not registered.
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds the query: userId always, status and category only when set, and isDeleted equal to
	 * "2" always. Results are sorted by orderTime descending, one page of size rows from offset
	 * row, with the stored user credentials attached. isOldFilter "2" calls getOldUserOrder; any
	 * other value, including the initial empty one, calls getUserOrder.
	 */
	public void getUserOrderDate()
	{
        List<FilterInfo> lfi = new ArrayList<FilterInfo>();
        lfi.add(mApi.iniFilterInfo("userId", "=", ApplicationEx.userId));
		if (!StatusFilter.equals("")) {
            lfi.add(mApi.iniFilterInfo("status", "=",StatusFilter));
        }
		if (!cateFilter.equals("")) {
            lfi.add(mApi.iniFilterInfo("shopGoodTypeId.cate.id", "=", cateFilter));
        }
        lfi.add(mApi.iniFilterInfo("isDeleted", "=", "2"));
        if(isOldFilter.equals("2")) {
            mApi.getOldUserOrder(mApi.iniMyJsonByFilterList(mApi.iniPageInfo(row + "", size + ""), lfi, mApi.iniSortInfo("orderTime", "DESC"),
                            mApi.iniUser(ApplicationEx.userId, null,ApplicationEx.userPass, null, null)),
                    toFavouriteCallback);
        }else
        {
            mApi.getUserOrder(mApi.iniMyJsonByFilterList(mApi.iniPageInfo(row + "", size + ""), lfi, mApi.iniSortInfo("orderTime", "DESC"),
                            mApi.iniUser(ApplicationEx.userId, null,ApplicationEx.userPass, null, null)),
                    toFavouriteCallback);
        }
	}

	private APICallback toFavouriteCallback = new APICallback() {
		@Override
		public void onstart(ProgressDialog mProgressDialog) {
            // Only the first load and filter reloads show this text; pull gestures set isShow
            // because the pull view already shows progress.
            if (!isShow) {
            	imessagebox.setVisibility(View.VISIBLE);
                imessagebox.setText("正在加载数据...");
            }
        }

		@Override
		public void onSucess(JSONObject response ,ProgressDialog mProgressDialog, Bundle data) {
			imessagebox.setVisibility(View.GONE);
			try {
				if (response.getString("success").equals("true")) {
				JSONArray jsonArray = response.getJSONArray("data");
				userOrderItems = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<UserOrder>>() {}.getType());
                // A first-page response replaces the list object; later pages are merged into it
                // below.
                if(row==1) {
                    cur_list=userOrderItems;
                }
				// This local count of returned orders hides the page-size field of the same name
				// for the rest of this method.
				int size = userOrderItems.size();
				for (int i = 0; i < size; i++) {
					// Items are appended only for a load-more request; for a first-page load the
					// new list is already cur_list.
					if (isPullUp) {
                        // 上拉刷新状态
                        cur_list.add(userOrderItems.get(i));
                    }
				}
                userOrderAdapter.setListItems(cur_list);
                // The adapter is re-attached only on the first page; on appends,
                // notifyDataSetChanged alone keeps the scroll position.
                if(row==1) {
                    orderListView.setAdapter(userOrderAdapter);
				}
				userOrderAdapter.notifyDataSetChanged();
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();

					// An empty append only shows a toast and keeps the rows already shown; an
					// empty first page shows the "no records" text instead.
					if (isPullUp) {
                        // 上拉刷新状态
                        if (size == 0) {
                            Toast.makeText(IUserOrder.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (size == 0) {
                            imessagebox.setVisibility(View.VISIBLE);
                            imessagebox.setText("没有查询到预订记录!");
                        }
					}

					isShow = false;
					isPullUp = false;
				
				}else{
					// On a server-side failure the message in the response's exception field is
					// shown in the message box.
					String exception = response.getString("exception");
					imessagebox.setVisibility(View.VISIBLE);
					imessagebox.setText(exception);
				}

			} catch (Exception e) {
		    	// Parse errors are only logged, so the pull view may keep its refreshing state and
		    	// the flags keep their values.
		    	Log.i("COOL", "Exception="+e.toString());
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
			imessagebox.setVisibility(View.VISIBLE);
			imessagebox.setText("数据加载失败,请稍候重试");
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
			// Undoes the increment from onFooterRefresh, so the next pull asks for the same page
			// again; for example, row goes from 11 back to 1.
			if (isPullUp) {
				row-=size;
			}
			isShow = false;
			isPullUp = false;
		}
	};
	
	/**
	 * The button's tag is a String array of shop id and order id; request code 1 opens the comment
	 * screen.
	 */
	public void BtnReviewOnClick(View view){
		String []array=(String[])view.getTag();
		Intent intent = new Intent(this, CGAddCommentActivity.class);
    	intent.putExtra("shopId", array[0]);
    	intent.putExtra("orderId", array[1]);
		startActivityForResult(intent, 1);
	}
	
	public void BtnOutOnClick(View view) {
		final String[] array = (String[]) view.getTag();
		// Tag layout is index into cur_list at 0 and order id at 1; the index is saved in point
		// for outCallback.
		point=Integer.parseInt(array[0]);
		userOrder = cur_list.get(point);
		String message;
		
		// Orders paid with Alipay get a warning about a 2% cancellation fee; every other pay type
		// gets the plain confirmation.
		if(userOrder.getPayType().equals("支付宝")) {
			message = "该订单为支付宝支方式，退订将产生2%的手续费，退订该订单?";
		}else {
			message="退订该订单?";
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setTitle("订单退订")
			.setMessage(message)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					final OrderStatus os = new OrderStatus();
                    os.setId(array[1]);
                    // Status "5" is sent for a cancel; the list entry is updated only after the
                    // server confirms, in outCallback.
                    os.setStatus("5");
                    final List<OrderStatus> data = new ArrayList<OrderStatus>();
                    data.add(os);
                    mApi.updateUserOrder(mApi.iniMyJson(null, null, null, null, data),
                            outCallback);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create();
		alertDialog.show();
	}

	private APICallback outCallback = new APICallback() {
		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			mProgressDialog.show();
			mProgressDialog.setMessage("正在加载...");
		}

		@Override
		public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			try {
				if (response.getString("success").equals("true")) {
					Toast.makeText(getApplicationContext(), "退订成功", Toast.LENGTH_SHORT).show();
					// Relies on userOrder and point set by BtnOutOnClick. Every branch writes
					// Status (-1); an order with an exchange code or a total sum of "0" is
					// labelled cancelled, any other order is labelled closed unpaid.
					String tcode=userOrder.getExchangeCode();
			        if(tcode.length()>0) {
			        	cur_list.get(point).setStatus(Status);
			        	cur_list.get(point).setStatusName("已退订");
			        }else if(userOrder.getTotalSum().equals("0")) {
			        	cur_list.get(point).setStatus(Status);
			        	cur_list.get(point).setStatusName("已退订");
			        }else {
				        cur_list.get(point).setStatus(Status);
				        cur_list.get(point).setStatusName("订单关闭(未支付)");
			        }
			        userOrderAdapter.notifyDataSetChanged();
				} else{
					String exception = response.getString("exception");
					Toast.makeText(getApplicationContext(), exception, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,	Bundle data) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	};
	
	public void BtnRemoveOnClick(View view) {
		final String[] array = (String[]) view.getTag();
		point=Integer.parseInt(array[0]);
		userOrder = cur_list.get(point);
		String message;
		message="删除该订单?";
		AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setTitle("订单删除")
			.setMessage(message)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					final OrderStatus os = new OrderStatus();
                    os.setId(array[1]);
                    // Status "12" is sent for a delete; the row is removed from cur_list only when
                    // the server reports success.
                    os.setStatus("12");
                    final List<OrderStatus> data = new ArrayList<OrderStatus>();
                    data.add(os);
                    mApi.updateUserOrder(mApi.iniMyJson(null, null, null, null, data),
                            removeCallback);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create();
		alertDialog.show();
	}
	
	private APICallback removeCallback = new APICallback() {
		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			mProgressDialog.show();
			mProgressDialog.setMessage("正在加载...");
		}

		@Override
		public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			try {
				if (response.getString("success").equals("true")) {
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
					
						// Removes by index, using point from BtnRemoveOnClick; the adapter shares
						// cur_list, so a notify is enough.
						cur_list.remove(point);
				        userOrderAdapter.notifyDataSetChanged();
				} else{
					String exception = response.getString("exception");
					Toast.makeText(getApplicationContext(), exception, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,	Bundle data) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Nothing is updated when the child returns no Intent. The branches relabel the entry at
		// point, which was saved by the last item click.
		if (data != null) { 
			userOrder = (UserOrder) data.getSerializableExtra("FromUserOrder");
			// RESULT_OK with an order applies the same cancel relabelling as outCallback.
			if (resultCode == RESULT_OK && userOrder!= null) {
		        String tcode=userOrder.getExchangeCode();
		        if(tcode.length()>0) {
		        	cur_list.get(point).setStatus(Status);
		        	cur_list.get(point).setStatusName("已退订");
		        }else if(userOrder.getTotalSum().equals("0")) {
		        	cur_list.get(point).setStatus(Status);
		        	cur_list.get(point).setStatusName("已退订");
		        }else {
			        cur_list.get(point).setStatus(Status);
			        cur_list.get(point).setStatusName("订单关闭(未支付)");
		        }
		        userOrderAdapter.notifyDataSetChanged();
			}
	        // Code 0 sets the entry to status 3 and marks it commented; RESULT_OK is -1, so this
	        // branch and the one above never both run.
	        if(resultCode==0) {
		        cur_list.get(point).setStatus(3);
		        cur_list.get(point).setIsCommentid("1");
		        userOrderAdapter.notifyDataSetChanged();
	        }
	        // Code 8 sets status 2 and stores the exchange code returned in the "Code" extra.
	        if(resultCode==8&&userOrder!=null) {
		        cur_list.get(point).setStatus(2);
		        cur_list.get(point).setExchangeCode(data.getStringExtra("Code"));
		        userOrderAdapter.notifyDataSetChanged();
	        }
		}	
	}  

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Moves the offset one page forward, for example from 1 to 11 with size 10, and marks the
		// request as an append.
		row+=size;
		isPullUp = true;
		isShow = true;
		getUserOrderDate();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// isPullUp is already false after every response, so this reload replaces cur_list with
		// the first page.
		row=1;
		isShow = true;
		getUserOrderDate();
	}

}
