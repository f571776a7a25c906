/*
 * Lists the signed-in user's VIP card records page by page in a pull-to-refresh list. onCreate
 * sets up the views and asks for the first page. Pulling the header resets row to 1, pulling the
 * footer moves it on by size, and both then call getUserVipList, whose replies arrive in
 * userVipCallback. The callback either replaces cur_list or appends to it, depending on row and
 * isPullUp, and then ends both refresh indicators. isPullUp and isShow are set by the pull
 * handlers and cleared by the callback once a reply has been handled.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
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
import com.gardebex.app.model.base.UserVip;
import com.gardebex.app.ui.adapter.UserVipAdapter;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserVipList extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private API mApi;
	private PullToRefreshView pullToRefreshView;
	private ListView userVipList;
	private UserVipAdapter userVipAdapter;
	/**
	 * Paging start sent to the server along with size. Footer pulls move it through 1, 11, 21 and
	 * so on, and a header pull puts it back to 1.
	 */
	private int row = 1;
	private int size = 10;
	private boolean isPullUp = false;
	private boolean isShow = false;
	private ImageView bt_back;
	private TextView imessagebox;
	private List<UserVip> userVipItems = new ArrayList<UserVip>();	
	private List<UserVip> cur_list = new ArrayList<UserVip>();	
	private Gson gson = new Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userviplist);
		mApi = new API(this);
		userVipList = (ListView) findViewById(R.id.uservip_list);
		userVipList.setDivider(getResources().getDrawable(R.color.background));
		userVipList.setDividerHeight(15);
		imessagebox = (TextView) findViewById(R.id.imessagebox);
		userVipAdapter = new UserVipAdapter(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		bt_back = (ImageView) findViewById(R.id.return_list);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_reviewlist);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		getUserVipList();
	}
	
	private void getUserVipList(){
		// Only records whose userId equals the signed-in user's id are requested.
		FilterInfo lfi = mApi.iniFilterInfo("userId", "=", ApplicationEx.userId+"");
		mApi.getUserVip(mApi.iniMyJson(mApi.iniPageInfo(row+"", size+""), lfi, null, null, null), userVipCallback);
	}
	
	
	private APICallback userVipCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			// Both pull handlers set isShow, so the loading text appears only for the request made
			// from onCreate.
			if(!isShow){
				imessagebox.setVisibility(View.VISIBLE);
				imessagebox.setText("正在加载数据...");
			}
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			imessagebox.setVisibility(View.GONE);
			try {
				if(response.getString("success").equals("true")){
					userVipItems = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<UserVip>>(){}.getType());
					// On the first page the parsed list becomes cur_list itself, which drops
					// whatever was shown before a header refresh.
					if(row==1){
						cur_list = userVipItems;
					}
					// This local shadows the page-size field and holds the number of records
					// returned, which drives the empty checks below.
					int size = userVipItems.size();
					if(isPullUp){
						for(int i=0;i<size;i++){
							cur_list.add(userVipItems.get(i));
						}
					}
					userVipAdapter.setListItems(cur_list);
					// The adapter is attached only for the first page; later pages just notify it
					// that the list has grown.
					if(row==1)
						userVipList.setAdapter(userVipAdapter);					
					userVipAdapter.notifyDataSetChanged();
					pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
					// An empty page after a footer pull only shows a short toast (duration 0 is
					// the short length), while an empty first load shows a message in place of the
					// list.
					if(isPullUp){
						if(size==0){
							Toast.makeText(UserVipList.this, "没有更多数据了!", 0).show();
						}
					}else{
						if(size == 0){
							imessagebox.setVisibility(View.VISIBLE);
							imessagebox.setText("没有查询到您的会员卡记录");
						}
					}
					isPullUp=false;
					isShow = false;
				}else{
					String exception = response.getString("exception");
					imessagebox.setVisibility(View.VISIBLE);
					imessagebox.setText(exception);
				}
			} catch (Exception e) {}
		}

		@Override
		public void onFailure(String errmes,
				ProgressDialog mProgressDialog, Bundle data) {
			imessagebox.setVisibility(View.VISIBLE);
			imessagebox.setText("数据加载失败,请稍候重试");
			// Undoes the advance made in onFooterRefresh so the next pull asks for the same page
			// again, e.g. row 11 goes back to 1. Here size is the page-size field.
			if(isPullUp){
				row -= size;
			}
			isPullUp = false;
			isShow = false;
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
			
		}

	};
	
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
        row +=size;
        isPullUp = true;
        isShow = true;
        getUserVipList();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
        row =1;
        isShow = true;
        getUserVipList();
	}

		
}
