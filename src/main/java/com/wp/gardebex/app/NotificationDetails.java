/*
 * Shows two tabs of notices, each a list with pull-to-refresh; the first tab requests type 2 and
 * the second type 1. Each list has its own copy of the paging state (row, size, isPullUp, isShow),
 * its own request method, its own callback and its own adapter. The refresh handlers choose which
 * copy to use by checking which PullToRefreshView is visible, and the tab listener is what sets
 * that. Every request filters on flag 3200 and the type, sorted by id descending. The callback
 * parses the "data" array with Gson, adds the image-server prefix to relative image URLs, and
 * either replaces the list on the first page or appends to it on a pull-up. Tapping a row opens
 * NotificationInfo with that notice's fields as extras.
 */
package com.wp.gardebex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.Notice;
import com.gardebex.app.ui.adapter.NoticeAdapter;
import com.gardebex.app.ui.view.PullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationDetails extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	private ImageView bt_back;
	private ListView marklist,collectlist;
	/**
	 * noticeItems holds the last page received; curNBase is the list the adapter shows and that
	 * clicks index into. On the first page curNBase becomes that page's list object, and later
	 * pages are appended to it.
	 */
	private List<Notice> noticeItems,curNBase,noticeItems2,curNBase2;
    private NoticeAdapter noticeAdapter,noticeAdapter2;
    private TabHost mTabHost;
    private TextView imessagebox;
	private Notice notice,notice2;
	private API mApi;
	/**
	 * row is the first value passed to iniPageInfo: it starts at 1, grows by size on each footer
	 * pull (1, 11, 21 …), and goes back to 1 on a header pull.
	 */
	private int row=1;
	private int size=10;
	private int row2=1;
	private int size2=10;
	private boolean isPullUp=false; //标识是否由下拉/上拉刷新触发
	private boolean isPullUp2=false; //标识是否由下拉/上拉刷新触发
	/**
	 * While isShow is true, the callback's onstart skips the "loading" text; isTeg is true while
	 * the first tab is selected.
	 */
	private boolean isShow=false,isShow2=false,isTeg=true;
    private PullToRefreshView pullToRefreshView,pullToRefreshView2;
    private Gson gson = new Gson();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_view);
		mApi = new API(this);
		imessagebox = (TextView)this.findViewById(R.id.imessagebox);
		bt_back = (ImageView)findViewById(R.id.return_list);
		bt_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_reviewlist);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView2 = (PullToRefreshView) findViewById(R.id.ptrv_review2list);
		pullToRefreshView2.setOnHeaderRefreshListener(this);
		pullToRefreshView2.setOnFooterRefreshListener(this);
		mTabHost = (TabHost) findViewById(R.id.tabhost);
    	mTabHost.setup();
    	// Both tab headers inflate tab_top; only the second label starts black, and the first
    	// keeps the layout's colour until a tab change recolours both.
    	RelativeLayout ReviewTab = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.tab_top, null);
    	TextView tabLabel = (TextView)ReviewTab.findViewById(R.id.tab_label);
    	tabLabel.setText("促销消息");
    	RelativeLayout CollectTab = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.tab_top, null);
    	TextView tabLabel2 = (TextView)CollectTab.findViewById(R.id.tab_label);
    	tabLabel2.setText("系统消息");
    	tabLabel2.setTextColor(Color.BLACK);
    	TabHost.TabSpec tab1 = mTabHost.newTabSpec("促销消息");
        tab1.setContent(R.id.mark_list);
        tab1.setIndicator(ReviewTab);

        TabHost.TabSpec tab2 = mTabHost.newTabSpec("系统消息");
        tab2.setContent(R.id.collect_list);
        tab2.setIndicator(CollectTab);

        mTabHost.addTab(tab1);
        mTabHost.addTab(tab2);      
        
    	// Switching tabs shows only that tab's refresh view, which is how onHeaderRefresh and
    	// onFooterRefresh pick a list. It then reloads using the tab's current row, highlights the
    	// selected label and sets the adapter's isSYS to 0 or 1.
    	mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

			@Override
			public void onTabChanged(String arg0) {
				if (mTabHost.getCurrentTab() == 0) {
					pullToRefreshView.setVisibility(View.VISIBLE);
					pullToRefreshView2.setVisibility(View.GONE);
					getNoticeDate();
					((TextView)mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.tab_label)).setTextColor(Color.parseColor("#4CC1D2"));
			    	((TextView)mTabHost.getTabWidget().getChildAt(1).findViewById(R.id.tab_label)).setTextColor(Color.BLACK);
			    	noticeAdapter.setIsSYS(0);
			    	isTeg = true;
				}else if (mTabHost.getCurrentTab() == 1) {
					pullToRefreshView.setVisibility(View.GONE);
					pullToRefreshView2.setVisibility(View.VISIBLE);
					getNotice1Date();
					((TextView)mTabHost.getTabWidget().getChildAt(1).findViewById(R.id.tab_label)).setTextColor(Color.parseColor("#4CC1D2"));
			    	((TextView)mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.tab_label)).setTextColor(Color.BLACK);
			    	noticeAdapter2.setIsSYS(1);
			    	isTeg = false;
				}
				
			}
    		
    	});
		noticeItems = new ArrayList<Notice>();
		noticeItems2 = new ArrayList<Notice>();
		noticeAdapter = new NoticeAdapter(this);
		noticeAdapter2 = new NoticeAdapter(this);
		marklist = (ListView)findViewById(R.id.mark_list);
		collectlist = (ListView)findViewById(R.id.collect_list);
		// Rows are separated by a 15-pixel divider in the background colour.
		marklist.setDivider(getResources().getDrawable(R.color.background)); 
		marklist.setDividerHeight(15);
		collectlist.setDivider(getResources().getDrawable(R.color.background)); 
		collectlist.setDividerHeight(15);
		marklist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int positions, long arg3) {
				// The position indexes curNBase, the same list handed to the adapter, so the row
				// tapped and the notice read match.
				notice = curNBase.get(positions);
				Intent intent = new Intent(NotificationDetails.this,NotificationInfo.class);
				// The notice id must be a decimal integer string, or parseInt throws
				// NumberFormatException.
				intent.putExtra("shopId", Integer.parseInt(notice.getId()));
				intent.putExtra("Title", notice.getTitle());
				intent.putExtra("Time", notice.getTime());
				intent.putExtra("Content", notice.getContent());
				intent.putExtra("url", notice.getUrl());
				intent.putExtra("ImgUrl", notice.getImgUrl());
				startActivity(intent);
			}
		});
		collectlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int positions, long arg3) {
				notice = curNBase2.get(positions);
				Intent intent = new Intent(NotificationDetails.this,NotificationInfo.class);
				intent.putExtra("shopId", Integer.parseInt(notice.getId()));
				intent.putExtra("Title", notice.getTitle());
				intent.putExtra("Time", notice.getTime());
				intent.putExtra("Content", notice.getContent());
				intent.putExtra("url", notice.getUrl());
				startActivity(intent);
			}
		});
		
		getNoticeDate();
	}
	
	/**
	 * Field reused by getNoticeDate and cleared before each request so filters do not pile up
	 * across calls.
	 */
	private List<FilterInfo> lfi = new ArrayList<FilterInfo>();
	public void getNoticeDate(){
		lfi.clear();
		lfi.add(mApi.iniFilterInfo("flag", "=", "3200"));
		lfi.add(mApi.iniFilterInfo("type", "=", "2"));
		// Page info comes from row and size; the result is delivered to toNoticeCallback.
		mApi.getNotice(mApi.iniMyJsonByFilterList(mApi.iniPageInfo(row+"", size+""), lfi, mApi.iniSortInfo("id", "DESC"), null), toNoticeCallback);
	}
	public void getNotice1Date(){
		// The second tab builds a fresh local filter list on each call.
		List<FilterInfo> lfi = new ArrayList<FilterInfo>();
		lfi.add(mApi.iniFilterInfo("flag", "=", "3200"));
		lfi.add(mApi.iniFilterInfo("type", "=", "1"));
		mApi.getNotice(mApi.iniMyJsonByFilterList(mApi.iniPageInfo(row2+"", size2+""), lfi, mApi.iniSortInfo("id", "DESC"), null), toNotice1Callback);
	}
	 private APICallback toNoticeCallback = new APICallback(){
			
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				// The loading text appears only for requests not started by a pull, such as the
				// first load or a tab switch.
				if(!isShow){
					imessagebox.setVisibility(View.VISIBLE);
				    imessagebox.setText("正在加载数据...");
				}
			}

			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog,Bundle data) {
				// Hidden first; it is shown again below for an empty first page or a server error.
				imessagebox.setVisibility(View.GONE);
				try {
					Notice notice1;
					// The success flag is compared as the string "true".
					if (response.getString("success").equals("true")) {
				
						JSONArray dataArray=response.getJSONArray("data");
						String json=dataArray.toString();
						Type listType = new TypeToken<List<Notice>>() {}.getType();
						// Each response replaces noticeItems with a new list from Gson.
						noticeItems=gson.fromJson(json, listType);
						
						if (row==1) {
							curNBase = noticeItems;
						}
						int count=noticeItems.size();
						for (int i = 0; i < count; i++) {
							notice1 = noticeItems.get(i);
							// Null or blank image URLs are left unchanged.
							if (notice1.getImgUrl()==null||notice1.getImgUrl().trim().equals("")) {
								
							}else{
								// 相对路径补全为图片服务器地址
								String imgUrl=notice1.getImgUrl();
								// URLs starting with "http" (including "https") are kept as they
								// are; any other URL gets the image server prefix, so "img/a.jpg"
								// becomes ipOfIMG + "img/a.jpg".
								String prefix=imgUrl.substring(0,4);
								if(prefix.equals("http")){
									
								}else {
									notice1.setImgUrl(ApplicationEx.ipOfIMG+imgUrl);
								}
							}
							// On a pull-up page, each item is appended to the shown list after its
							// URL has been completed.
							if (isPullUp) {
								curNBase.add(noticeItems.get(i));
							}
						
						}
						noticeAdapter.setListItems(curNBase);
						// The adapter is attached only for the first page; later pages only notify
						// it of the change.
						if (row==1) {
				            marklist.setAdapter(noticeAdapter);
						}
			            noticeAdapter.notifyDataSetChanged();
			            pullToRefreshView.onHeaderRefreshComplete();
						pullToRefreshView.onFooterRefreshComplete();
						// An empty pull-up page shows a "no more data" toast; an empty first page
						// shows a message in the box instead.
						if (isPullUp) {
							
							if (count==0) {
								Toast.makeText(NotificationDetails.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
							}
						}else{
							if (count==0) {
								imessagebox.setVisibility(View.VISIBLE);
								imessagebox.setText("没有查询到促销消息记录");
							}
						}
						// The flags are reset here on success. After an error response they stay
						// set until the next successful load; a failure clears only isPullUp.
						isPullUp = false;
						isShow = false;
						
					}else{
						// The server's error text is read from the "exception" field and shown in
						// the message box.
						String error = response.getString("exception");
						imessagebox.setVisibility(View.VISIBLE);
						imessagebox.setText(error);
					}
				} catch (Exception e) {
					
				}
			}

			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog,Bundle data) {
				imessagebox.setVisibility(View.VISIBLE);
				imessagebox.setText("数据加载失败,请稍候重试");
				if (isPullUp) {
					// Undoes the footer's advance, for example from row 11 back to 1, so the next
					// pull requests the same page again.
					row = row - size;
					isPullUp = false;
				}
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
			}
	    	
	     };
	    
	    /**
	     * Mirrors toNoticeCallback for the second tab, using row2, isPullUp2, isShow2, curNBase2
	     * and the second list and refresh view.
	     */
	    private APICallback toNotice1Callback = new APICallback(){
			
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				if(!isShow2){
					imessagebox.setVisibility(View.VISIBLE);
				    imessagebox.setText("正在加载数据...");
				}
			}

			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog,Bundle data) {
				imessagebox.setVisibility(View.GONE);
				try {
					Notice notice1;
					if (response.getString("success").equals("true")) {
				
						JSONArray dataArray=response.getJSONArray("data");
						String json=dataArray.toString();
						Type listType = new TypeToken<List<Notice>>() {}.getType();
						noticeItems2=gson.fromJson(json, listType);
						
						if (row2==1) {
							curNBase2 = noticeItems2;
						}
						int count=noticeItems2.size();
						for (int i = 0; i < count; i++) {
							notice1 = noticeItems2.get(i);
							if (notice1.getImgUrl()==null||notice1.getImgUrl().trim().equals("")) {
								
							}else{
								// 相对路径补全为图片服务器地址
								String imgUrl=notice1.getImgUrl();
								String prefix=imgUrl.substring(0,4);
								if(prefix.equals("http")){
									
								}else {
									notice1.setImgUrl(ApplicationEx.ipOfIMG+imgUrl);
								}
							}
							if (isPullUp2) {
								curNBase2.add(noticeItems2.get(i));
							}
							
						}
						
						noticeAdapter2.setListItems(curNBase2);
						if (row2==1) {
							collectlist.setAdapter(noticeAdapter2);
						}
						noticeAdapter2.notifyDataSetChanged();
						// Both refresh indicators are closed on every successful response.
						pullToRefreshView2.onHeaderRefreshComplete();
						pullToRefreshView2.onFooterRefreshComplete();
						if (isPullUp2) {
							if (count==0) {
								Toast.makeText(NotificationDetails.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
							}
						}else{
							if (count==0) {
								imessagebox.setVisibility(View.VISIBLE);
								imessagebox.setText("没有查询到促销消息记录");
							}
						}
						isPullUp2 = false;
						isShow2 = false;
						
					}else{
						String error = response.getString("exception");
						// The server's error text is written to the message box.
						imessagebox.setText(error);
					}
				} catch (Exception e) {
					// Exceptions from parsing or display are logged under the tag "COOL".
					Log.i("COOL", "Exception="+e.toString());
				}
			}

			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog,Bundle data) {
				imessagebox.setText("数据加载失败,请稍候重试");
				if (isPullUp2) {
					// Undoes the footer's advance of row2 by size2 when the pull-up request fails.
					row2 = row2 - size2;
					isPullUp2 = false;
				}
				pullToRefreshView2.onHeaderRefreshComplete();
				pullToRefreshView2.onFooterRefreshComplete();
			}
	    	
	    };
	    
	    
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (pullToRefreshView.getVisibility()==View.VISIBLE) {
			// Advance by one page size, mark the request as a pull-up so its reply is appended,
			// and suppress the loading text.
			row= row+size;
			isPullUp = true;
			isShow = true;
			getNoticeDate();
		}else{
			row2= row2+size2;
			isPullUp2 = true;
			isShow2 = true;
			getNotice1Date();
		}
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull goes back to the first page, whose reply replaces the list.
		if (pullToRefreshView.getVisibility()==View.VISIBLE) {
			row= 1;
			isPullUp = false;
			isShow = true;
			getNoticeDate();
		}else{
			row2= 1;
			isPullUp2 = false;
			isShow2 = true;
			getNotice1Date();
		}
	}
}
