/*
 * Shows the signed-in user's shop reviews, newest first, in a list that loads ten at a time and
 * reloads from the top on a pull-down. onCreate wires the views and sends the first request. The
 * header and footer refresh gestures set the shared row, isPullUp and isShow fields and then call
 * getShopReviewDate again. Every result returns through shopsCallback. It either replaces the
 * displayed list (row 1) or appends to it (pull-up), and on failure it undoes the row advance
 * through endFailedRefresh.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.ShopReviews;
import com.gardebex.app.ui.adapter.ShopReviewAdapter;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginShopReview extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener  {
	private TextView imessagebox;
	private ListView reviewListView;
	/**
	 * Replaced by each parsed response, so it holds only the latest page; cur_list keeps the
	 * accumulated list the adapter shows.
	 */
	private List<ShopReviews> ShopReviewsItems = new ArrayList<ShopReviews>();
	private ShopReviews ShopReviewsItem;
	private ShopReviewAdapter shopReviewAdapter;
	private API mApi;
	/**
	 * Start position sent as page info: 1 for the first page, then advanced by size on each
	 * pull-up, e.g. 1, 11, 21 with size 10.
	 */
	private int row = 1 ;
	private int size = 10;
	private boolean isPullUp=false;
	/**
	 * Stays false until the first refresh gesture, so the loading message appears only for the
	 * initial load; nothing sets it back to false.
	 */
	private boolean isShow=false;
	private List<ShopReviews> cur_list = new ArrayList<ShopReviews>();
	private Gson gson = new Gson();
	private PullToRefreshView pullToRefreshView;
	private LinearLayout layout_head;
	private ImageView bt_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopreview_list);
		
		imessagebox = (TextView)findViewById(R.id.imessagebox);
		
		TextView ititle = (TextView)findViewById(R.id.title);
		
		layout_head = (LinearLayout)findViewById(R.id.layout_head);
		layout_head.setVisibility(View.GONE);
		
		ititle.setText("我的点评");
		reviewListView = (ListView) findViewById(R.id.lv_shopreviewlist);
		reviewListView.setDivider(getResources().getDrawable(R.drawable.listitem_divide));
		reviewListView.setDividerHeight(1);
		shopReviewAdapter = new ShopReviewAdapter(LoginShopReview.this);
		
		WindowManager wm = this.getWindowManager();
		// The full display width in pixels is handed to the adapter before any data arrives.
		int width= wm.getDefaultDisplay().getWidth();
		shopReviewAdapter.setPwidth(width);
		
		
		mApi = new API(this);   
		//返回
		bt_back = (ImageView)findViewById(R.id.return_list);
	 	
	 	bt_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
		});	
		
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_reviewlist);
	    pullToRefreshView.setOnHeaderRefreshListener(this);
	    pullToRefreshView.setOnFooterRefreshListener(this);
		
		// The first page is requested only after the adapter and refresh view exist, since the
		// callback uses both.
		getShopReviewDate();
	}
	
	

	/**
	 * 获取点评记录jason数据
	 */
	private void getShopReviewDate() {

        // Reviews are filtered to the logged-in user's id and sorted by postTime descending; row
        // and size go as strings into the page info.
        FilterInfo lfi = mApi.iniFilterInfo("userId", "=", ApplicationEx.userId+"");
		mApi.getShopReview(mApi.iniMyJson(mApi.iniPageInfo(row+"", size+""), lfi, mApi.iniSortInfo("postTime", "DESC"),null,null), shopsCallback);
	}

	/**
	 * Clears both refresh indicators and, for a failed pull-up, subtracts size again so row points
	 * back at the last loaded page, e.g. 21 back to 11.
	 */
	private void endFailedRefresh() {
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
		if (isPullUp) {
			row -= size;
			isPullUp = false;
		}
	}

	/**
	 * 回调接口
	 */
	private APICallback shopsCallback = new APICallback() {
		
		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			if (!isShow) {
				imessagebox.setVisibility(View.VISIBLE);
				imessagebox.setText("正在加载数据...");
			}
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			
			imessagebox.setVisibility(View.GONE);
			try {
				
				String success = response.getString("success");
				if (success.equals("true")) {
					JSONArray array = response.getJSONArray("data");
					ShopReviewsItems = gson.fromJson(array.toString(),
							new TypeToken<List<ShopReviews>>() {
							}.getType());
					
					// On the first page the parsed list itself becomes cur_list, so the URL
					// rewriting below also changes the displayed items and nothing is appended,
					// because isPullUp is false whenever row is 1.
					if (row==1) {
						cur_list = ShopReviewsItems;
					}
					int tatol_data = ShopReviewsItems.size();
					for (int i = 0; i < tatol_data; i++) {
						ShopReviewsItem = ShopReviewsItems.get(i);
						
						if(ShopReviewsItem.getImgUrl()!=null && !ShopReviewsItem.getImgUrl().trim().equals("")){
							String imgUrlString = ShopReviewsItem.getImgUrl();
							
							// Paths not starting with "http" are treated as relative and get the
							// image host prefixed. A non-empty path shorter than 4 characters
							// makes substring throw, and the catch below reports a failed load.
							if (!imgUrlString.substring(0, 4).equals("http")) {
								
								ShopReviewsItem.setImgUrl(ApplicationEx.ipOfIMG + imgUrlString);
							}
						}
						// On a pull-up each item is appended to the existing cur_list after its
						// image URL has been rewritten.
						if (isPullUp) {
							cur_list.add(ShopReviewsItems.get(i));
						}
					}
					
					shopReviewAdapter.setListItems(cur_list);
					// The adapter is attached only for the first page or a header refresh; later
					// pages just notify it of the grown list.
					if (row == 1) {
						reviewListView.setAdapter(shopReviewAdapter);
					}
					shopReviewAdapter.notifyDataSetChanged();
					pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
					// An empty page means no more data on a pull-up (toast) or no reviews at all
					// on a first load.
					if (tatol_data == 0) {
						if (isPullUp) {
							Toast.makeText(LoginShopReview.this, "没有更多数据了!",
									Toast.LENGTH_SHORT).show();
						} else {
							imessagebox.setVisibility(View.VISIBLE);
							imessagebox.setText("没有查询到点评记录");
						}
					}
					isPullUp = false;
				} else {
					// A response whose success field is not "true" shows the server's exception
					// text in the message box.
					String exception = response.getString("exception");
					imessagebox.setVisibility(View.VISIBLE);
					imessagebox.setText(exception);
					endFailedRefresh();
				}
			} catch (Exception e) {
				imessagebox.setVisibility(View.VISIBLE);
				imessagebox.setText("数据加载失败,请稍候重试");
				endFailedRefresh();
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
			imessagebox.setVisibility(View.VISIBLE);
			imessagebox.setText("数据加载失败,请稍候重试");
			endFailedRefresh();
		}

	};
	
	/**
	 * 点击点评明细更据状态显示或隐藏
	 * @param view
	 */
	public void buttonShowClik(View view) {
		// The view's tag must hold a position in cur_list as text; a non-numeric tag throws
		// NumberFormatException.
		int p = Integer.parseInt(view.getTag().toString());
		ShopReviewsItem = cur_list.get(p);
		// Toggles the item's teg flag in place; the notify call then redraws the rows from the
		// changed data.
		if (ShopReviewsItem.getTeg()) {
			ShopReviewsItem.setTeg(false);
		} else {
			ShopReviewsItem.setTeg(true);
		}
		shopReviewAdapter.notifyDataSetChanged();
	};
	
	public void ImageOnClick(View view) {

		
		ImageView image = (ImageView)view;
		// The flag passed to the dialog is true only when the drawable's bounds equal both
		// ApplicationEx.bWidth and bHeight exactly; the image must have a drawable or getBounds is
		// called on null.
		int w = image.getDrawable().getBounds().width();
		int h = image.getDrawable().getBounds().height();
		boolean isloging = false;
		if(w==ApplicationEx.bWidth && h==ApplicationEx.bHeight){
			isloging = true;
		}
		
		IImageDialog image_dialog = new IImageDialog(LoginShopReview.this, view.getTag().toString(),isloging);
		image_dialog.show();
		
	}
	

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// Advances row by one page before requesting; endFailedRefresh undoes this if the request
		// fails.
		row += size;
		isPullUp = true;
		isShow = true;
		getShopReviewDate();
	}



	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// Resets to the first page, so the callback replaces cur_list and re-attaches the adapter.
		row = 1;
		isPullUp = false;
		isShow = true;
		getShopReviewDate();
	}
	
}
