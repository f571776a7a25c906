/*
 * Shows one sports venue, loaded by the numeric id passed in the launching intent, and lets the
 * user browse, reserve, favourite, share, call or locate it. findViews binds the views, and then
 * iniData requests the shop. shopsCallback keeps the first returned shop in shopItem and calls
 * setAdverts for the image pager, then iniView for the text, goods-type tabs, services, features,
 * price, reviews and check-ins. The selected goods type (mGoodsType) drives getGoodsWeekCount,
 * which fills the scrolling calendar and the calsDate, iFreeNumber and iDiscountNumber fields that
 * the reservation and share actions read later. Pulling the header sets isTabUpdate and repeats
 * the whole load, so iniView then replaces the tabs from the earlier load instead of only adding
 * to them.
 */
package com.gardebex.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.model.base.Favourite;
import com.gardebex.app.model.base.GoodsWeekCount;
import com.gardebex.app.model.base.Shop;
import com.gardebex.app.model.base.ShopCheckins;
import com.gardebex.app.model.base.ShopGoodsTypes;
import com.gardebex.app.model.base.ShopItem;
import com.gardebex.app.model.base.ShopReviews;
import com.gardebex.app.ui.adapter.ArrayAdapter;
import com.gardebex.app.ui.iGridView;
import com.gardebex.app.ui.scollercalendar.ScollerCalendar;
import com.gardebex.app.ui.scollercalendar.ScollerCalendarAdapter;
import com.gardebex.app.ui.scollercalendar.ScollerCalendarListView;
import com.gardebex.app.ui.view.LineBreakLayout;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.gardebex.app.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the header-refresh listener so that a pull gesture on ptrv_reviewlist reloads the
 * shop through onHeaderRefresh.
 */
public class ChangGuanDetail extends Activity implements PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * findViews binds these, except tv_cgName, which onCreate binds and setAdverts later moves
	 * into the page-indicator group.
	 */
	private TextView addressTextView,titleTextView,phoneTextView,detailTextView,priceTextView,
	shopStarsText,shopReviewer,shopReviewContent,shopReviewTime,tv_result,
	shopReviewer2,shopReviewContent2,shopReviewTime2,shopCheckiner,shopCheckinContent,shopCheckinTime,
	shopCheckiner2,shopCheckinContent2,shopCheckinTime2,iNoContent1,iNoContent2,tv_cgName;
	/**
	 * imageViews holds one indicator dot per pager page, at the same index as pageViews; imageView
	 * is only the dot most recently created.
	 */
	private ImageView imageView,imageViews[];
	/**
	 * The pager's picture views, one per shop image, rebuilt on every setAdverts call.
	 */
	ImageView[] images;
	private RatingBar shopStars,shopReviewSratingBar,shopReviewSratingBar2;
	private TabHost tabHost;
	private iGridView featureGrid;
	private LineBreakLayout mCgSvrContainer;
	private FeatureGridAdapter mFeatureAdapter;
	private ViewPager viewPager;
	private ViewGroup group;
	private PopupWindow pop;
	private View popView;
	
	private ScollerCalendarListView mCalendarList;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Replaced by every successful shop response; only its first element is used.
	 */
	private List<Shop> shopItems = new ArrayList<Shop>();
	/**
	 * Starts as an empty Shop, so the shopItem != null checks in the click handlers pass even
	 * before the first response arrives.
	 */
	private Shop shopItem = new Shop();
	private List<ShopReviews> shopReviews;
	private List<ShopCheckins> shopCheckins;
	
	private Gson gson = new Gson();
	
	/**
	 * String form of the int extra "shopId"; it is used as the value of the id filter in iniData.
	 */
	private String shopId;
	private SharedPreferences sp;
	
	private HorizontalScrollView hsv_ss;
	
	/**
	 * False for the first load; onHeaderRefresh sets it to true and nothing resets it, so every
	 * later iniView call runs the tab-pruning block.
	 */
	private boolean isTabUpdate = false;
	
	/**
	 * 刷新view
	 */
	private PullToRefreshView pullToRefreshView;
	
	/**
	 * Created in onCreate; every request in this screen goes through it and reports back through
	 * an APICallback.
	 */
	private API mApi;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The share SDK is initialised here and again in onResume and showShare before each share.
		ShareSDK.initSDK(this);
		setContentView(R.layout.cgs_detail);

		mApi = new API(this);
		
		Intent intent = getIntent();
		
		// Must run before iniData, because the response callbacks write into the views bound here.
		findViews();
		
		if(intent != null){
			// A missing extra falls back to 1; for example an extra of 42 becomes "42" and the
			// request filters on id = 42.
			shopId = intent.getIntExtra("shopId", 1)+"";
		}

		
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_reviewlist);
		tv_cgName = (TextView) findViewById(R.id.tv_cg_name);
		
		pullToRefreshView.setOnHeaderRefreshListener(this, false);
		
		iniData();
	}
	
	
	/**
	 * Parses the "data" array into Shop objects and keeps the first one. It prefixes a relative
	 * main image path with ApplicationEx.ipOfIMG, then builds the pager and the rest of the view
	 * in that order. Any exception, including an empty array at get(0), is printed and leaves the
	 * screen as it was.
	 */
	private APICallback shopsCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			try {
				// The flag is compared as the string "true", not parsed as a boolean.
				if (response.getString("success").equals("true")) {
					shopItems = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<Shop>>() {}.getType()); 
					shopItem = shopItems.get(0);
					
					if(shopItem.getImgUrl()!=null && !shopItem.getImgUrl().trim().equals("")){
						String imgUrlString = shopItem.getImgUrl();
						// For example "upload/a.jpg" becomes ApplicationEx.ipOfIMG +
						// "upload/a.jpg", while values that start with "http" are kept unchanged.
						if(!imgUrlString.substring(0, 4).equals("http")){
							shopItem.setImgUrl(ApplicationEx.ipOfIMG+imgUrlString);
						}	
					}
					
					// These two lists feed the review and check-in rows in iniView.
					shopReviews = shopItem.getShopReviews();
					shopCheckins = shopItem.getShopCheckins();
					//生成动态图片列表
					setAdverts();
					//初始化基本数据
					iniView();	
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}					
			
		}

		@Override
		public void onFailure(String errmes,
				ProgressDialog mProgressDialog, Bundle data) {
			
		}
		
	};
	
	/**
	 * Toasts a confirmation when the server reports success, or else the server's "exception"
	 * text; JSON errors are swallowed and a network failure shows nothing.
	 */
	private APICallback addFavCallBack = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			try {
				// The toast text comes straight from the response, so whatever message the server
				// sends is what the user sees.
				if (response.getString("success").equals("true")) {
					Toast.makeText(ChangGuanDetail.this, "收藏成功!", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ChangGuanDetail.this, response.getString("exception"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}					
			
		}

		@Override
		public void onFailure(String errmes,
				ProgressDialog mProgressDialog, Bundle data) {
			
		}
		
	};
	
	/**
	 * Specs from every load are appended here, so after a refresh it holds the earlier tabs
	 * followed by the new ones until iniView trims it.
	 */
	private List<TabHost.TabSpec> tabSpecList = new ArrayList<TabHost.TabSpec>();
	
	/**
	 * Requests page 1 with page size 1, filtered by id = shopId; the result is handled by
	 * shopsCallback. It is called from onCreate and from every pull refresh.
	 */
	private void iniData(){
		mApi.getShops(mApi.iniMyJson(mApi.iniPageInfo("1", "1"), mApi.iniFilterInfo("id", "=", shopId), null, null, null), shopsCallback);
		
	}
	
	/**
	 * 加载广告图片动画相册
	 */
	public void setAdverts(){	
		
		// Rebuilt on each call, so a refresh replaces the pager pages instead of adding to them.
		pageViews = new ArrayList<View>();
		// Sized to the shop's image count, so an image-less shop gives an empty pager and no
		// indicator dots.
		images = new ImageView[shopItem.getShopImgs().size()];  
		String imgUrlString;
		for(int i=0;i<shopItem.getShopImgs().size();i++){  
			images[i] = new ImageView(this); 
			images[i].setScaleType(ImageView.ScaleType.FIT_START);
			images[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			images[i].setAdjustViewBounds(true);
			//图片加载
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.big_default_cg)
					.showImageForEmptyUri(R.drawable.big_default_cg)
					.showImageOnFail(R.drawable.big_default_cg_click)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
			// Gallery paths follow the same rule as the main image: paths not starting with "http"
			// are prefixed with ApplicationEx.ipOfIMG.
			imgUrlString = shopItem.getShopImgs().get(i).getImgUrl();
			
			if(!imgUrlString.substring(0, 4).equals("http")){
				imageLoader.displayImage(ApplicationEx.ipOfIMG+imgUrlString,  images[i], options);
				// The tag keeps the full URL so the click handler can load the same address again.
				images[i].setTag(ApplicationEx.ipOfIMG+imgUrlString);
			}else{
				imageLoader.displayImage(imgUrlString, images[i], options);
				images[i].setTag(imgUrlString);
			}
			
			
			// Permission to download from the network is a global switch on the shared ImageLoader
			// singleton. It is turned on only for this one reload, and the failure and completion
			// callbacks turn it off again.
			images[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ImageView image = (ImageView) arg0;
					Drawable d = image.getDrawable();
					int width = d.getBounds().width();
					int height = d.getBounds().height();
					// 仍为默认图时，临时允许网络下载以加载大图
					if(width == ApplicationEx.bWidth &&
							height == ApplicationEx.bHeight){
						ImageLoader.getInstance().denyNetworkDownloads(false);
						ImageLoader.getInstance().displayImage(arg0.getTag().toString(), (ImageView)arg0,null,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								ImageLoader.getInstance().denyNetworkDownloads(true);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								ImageLoader.getInstance().denyNetworkDownloads(true);
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
							
						}); 
						
					}
					
				}

			});  

			// Page i of the pager is images[i]; the matching dot is imageViews[i].
			pageViews.add(images[i]);  
		}  

		imageViews = new ImageView[shopItem.getShopImgs().size()];  

		// group holds the venue name followed by the page dots; it is emptied first so a refresh
		// does not repeat the name and dots.
		group = (ViewGroup) findViewById(R.id.viewGroup);  
		group.removeAllViews();
		viewPager = (ViewPager) findViewById(R.id.img_advert);  
		
		tv_cgName.setText(shopItem.getShopName());
		group.addView(tv_cgName);
    
		// One LayoutParams object is shared by all dots: 20 by 20 pixels with a 10-pixel margin on
		// every side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);  
		lp.setMargins(10, 10, 10, 10);
		for(int i=0;i<pageViews.size();i++){  
			imageView = new ImageView(this);  
			imageView.setLayoutParams(lp);  
			imageViews[i] = imageView;
			// The first dot starts focused because the pager opens on page 0; after that,
			// GuidePageChangeListener moves the focus.
			if(i==0){  
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);  
			}else{  
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);  
			}    
			group.addView(imageViews[i]); 
		}
		// A new adapter is set on every call, so the pager reads the freshly built pageViews.
		GuidePageAdapter gAdapter = new GuidePageAdapter();
		viewPager.setAdapter(gAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener()); 

	}  

	
	/**
	 * 初始化界面各部件
	 */
	private void iniView(){	
		
		titleTextView.setText(shopItem.getShopName());
		addressTextView.setText(shopItem.getAddress());
		detailTextView.setText(shopItem.getDetail());
		phoneTextView.setText(shopItem.getPhone());

		// index counts the goods types in this response. The first type is chosen explicitly and
		// its week counts requested, because the tab-change listener is attached only after the
		// loop.
		int index=0;
		for (ShopGoodsTypes sgt:shopItem.getShopGoodsTypes()) {
			if(index==0){
				mGoodsType = sgt;
				getGoodsWeekCount(sgt.getId());
			}
			RelativeLayout tabitem = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.goodstype_tabitem, null);
			ImageView iv = (ImageView) tabitem.findViewById(R.id.tab_image);
			// The tab icon comes from the category name through
			// ShopGoodsTypes.getDrawableIdByCategoryName.
			iv.setBackgroundDrawable(getResources().getDrawable(ShopGoodsTypes.getDrawableIdByCategoryName(sgt.getCateName())));
			TextView tv = (TextView) tabitem.findViewById(R.id.tab_label);
			tv.setText(sgt.getName());
			tabitem.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// The tab tag is the goods-type id, which onTabChanged receives as tabId to find the
			// type again. All tabs share the dummy content view, so they act only as selectors.
			TabHost.TabSpec tTabSpec = tabHost.newTabSpec(sgt.getId())
			.setIndicator(tabitem)
			.setContent(R.id.tab_dummy);

			// The spec is both recorded and added, so the pruning step below can rebuild the tab
			// set from the list.
			tabSpecList.add(tTabSpec);
			tabHost.addTab(tTabSpec);
			
			index++;
		}
		

		// 刷新时清除旧的Tab，只保留本次新加的
		if (isTabUpdate) {		
			int size = tabSpecList.size();//当前tab 数量
			int csize = size - index;//可以判断goodstype是否有改变
			// csize is the number of specs left from earlier loads. Example: the first load adds 3
			// tabs; a refresh adds 3 more, so size = 6 and csize = 3. The host is cleared, the
			// first 3 specs are removed, and the 3 that remain are added again. On the first load
			// csize is 0, so nothing is pruned.
			if (size >0 && csize != 0) {

				tabHost.setCurrentTab(0);
				tabHost.clearAllTabs();
			for (int i = 0; i < index; i++) {
				tabSpecList.remove(0);
			}
				
			for(int j = 0; j < tabSpecList.size(); j++){
				tabHost.addTab(tabSpecList.get(j));
			}

			tabHost.setCurrentTab(0);

					
			}
		}
		
		// Each ShopItem is matched by its exact type string. Only these three types are used:
		// service icons, feature grid cells and the price text; any other type is ignored.
		for(ShopItem si:shopItem.getShopItems()){
			if(si.getItemType().compareTo("场馆服务") == 0){
				// The content is a comma-separated list; for example "空调,免费停车" gives two entries
				// and so two icons.
				String[] services = si.getItemContent().split(",");
				if (services.length > 0) {
					findViewById(R.id.cg_service_pane).setVisibility(View.VISIBLE);
				}
				
				// Emptied first so a refresh does not repeat the icons.
				if(mCgSvrContainer.getChildCount() !=0 ){
					mCgSvrContainer.removeAllViews();
				}
				
				for(String svr : services){
					// Services with no mapped icon give null and are left out of the container.
					Drawable d = getServiceDrawable(svr);
					if(d != null){
						ImageView iv = new ImageView(this);
						iv.setBackgroundDrawable(d);
						mCgSvrContainer.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
				}
			}
			
			
			if(si.getItemType().compareTo("场馆特色") == 0){
				String[] features = si.getItemContent().split(",");
				if (features.length > 0) {
					findViewById(R.id.cg_feature_pane).setVisibility(View.VISIBLE);
				}
				
				// Cleared before refilling for the same reason: a refresh would otherwise append a
				// second copy of the features.
				if(mFeatureAdapter.getCount() != 0){
					mFeatureAdapter.clear();
				}
				
				mFeatureAdapter.addAll(features);
				mFeatureAdapter.notifyDataSetChanged();
			}
			
			// The pane is shown only when the content is non-null, but the text is set either way.
			if(si.getItemType().compareTo("场地价格") == 0){
				if (si.getItemContent() != null) {
					findViewById(R.id.cg_price_pane).setVisibility(View.VISIBLE);
				}
				priceTextView.setText(si.getItemContent());
			}
		}

		// Set again on every iniView call, which replaces the earlier listener. If no type matches
		// tabId, mGoodsType keeps its old value, but counts are still requested for tabId.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				
				Log.e("切换btn", "被点击了!");
				for (ShopGoodsTypes sgt : shopItem.getShopGoodsTypes()) {
					if (sgt.getId().compareTo(tabId) == 0) {	
						mGoodsType = sgt;
						break;
					}
				}
				getGoodsWeekCount(tabId);
			}
		});
		
		// For example "4.5" sets the bar to 4 stars, because of the int cast, and the label to
		// "4.5分".
		shopStars.setRating((int)Float.parseFloat(shopItem.getRatings()));
		shopStarsText.setText(shopItem.getRatings()+"分");
		
		// 2个点评隐藏逻辑
		if (shopReviews.size() == 0) {
			// With no reviews, the divider and second-review views are hidden; iNoContent1 is left
			// as the layout sets it.
			findViewById(R.id.review_bar2).setVisibility(View.GONE);
			findViewById(R.id.view01).setVisibility(View.GONE);
			findViewById(R.id.shopReviewContent2).setVisibility(View.GONE);
		}
		
		// The first review fills the first row; the post time keeps its first 10 characters, so
		// "yyyy-MM-dd hh:mm:ss" shows as "yyyy-MM-dd".
		if(shopReviews.size() > 0){
			iNoContent1.setVisibility(View.GONE);
			findViewById(R.id.review_bar).setVisibility(View.VISIBLE);
			ShopReviews shopReview = shopReviews.get(0);
			shopReviewer.setText(shopReview.getUserName());
			shopReviewSratingBar.setVisibility(View.VISIBLE);
			// A review's score is set as a float, without the int cast used for the shop's overall
			// stars.
			shopReviewSratingBar.setRating(Float.parseFloat(shopReview.getScore()));
			shopReviewContent.setText(shopReview.getContent());
			shopReviewTime.setText((shopReview.getPostTime()).substring(0, 10));
			
		}
		
		// The second row is shown only when a second review exists; otherwise it keeps its current
		// visibility.
		if(shopReviews.size() > 1){
			iNoContent1.setVisibility(View.GONE);
			findViewById(R.id.review_bar2).setVisibility(View.VISIBLE);
			findViewById(R.id.view01).setVisibility(View.VISIBLE);
			findViewById(R.id.shopReviewContent2).setVisibility(View.VISIBLE);
			ShopReviews shopReview = shopReviews.get(1);
			shopReviewer2.setText(shopReview.getUserName());
			shopReviewSratingBar2.setVisibility(View.VISIBLE);
			shopReviewSratingBar2.setRating(Float.parseFloat(shopReview.getScore()));
			shopReviewContent2.setText(shopReview.getContent());
			shopReviewTime2.setText((shopReview.getPostTime()).substring(0, 10));
			
		}
		
		// 2个签到隐藏逻辑
		if (shopCheckins.size() == 0) {
			// Check-ins follow the same two-row rule as reviews, but they have no rating bar and
			// their time text is shown as received.
			findViewById(R.id.checkin_bar2).setVisibility(View.GONE);
			findViewById(R.id.view02).setVisibility(View.GONE);
			findViewById(R.id.shopCheckinContent2).setVisibility(View.GONE);
		}
		
		if(shopCheckins.size() > 0){
			iNoContent2.setVisibility(View.GONE);
			ShopCheckins shopCheckin = shopCheckins.get(0);
			shopCheckiner.setText(shopCheckin.getUserName());
			shopCheckinContent.setText(shopCheckin.getContent());
			shopCheckinTime.setText(shopCheckin.getCheckinTime());
			
		}
		
		if(shopCheckins.size() > 1){
			iNoContent2.setVisibility(View.GONE);
			ShopCheckins shopCheckin = shopCheckins.get(1);
			
			findViewById(R.id.checkin_bar2).setVisibility(View.VISIBLE);
			findViewById(R.id.view02).setVisibility(View.VISIBLE);
			findViewById(R.id.shopCheckinContent2).setVisibility(View.VISIBLE);
			shopCheckiner2.setText(shopCheckin.getUserName());
			shopCheckinContent2.setText(shopCheckin.getContent());
			shopCheckinTime2.setText(shopCheckin.getCheckinTime());
			
		}
		
		// 横向滚动动画效果展示
		Handler mHandler = new Handler();
		// Both delays count from the same moment, so the strip scrolls to its right end after 1.5
		// seconds and back to the start 1.5 seconds after that.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hsv_ss.smoothScrollTo(hsv_ss.getWidth(), 0);
			}
		}, 1500);
		
		Handler mHandler2 = new Handler();
		mHandler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				hsv_ss.smoothScrollTo(0, 0);
			}
		}, 3000);
		
	}
	
	
	/**
	 * Maps each of eight exact service names to an icon; the match is case- and space-sensitive,
	 * and any other name gives null, which iniView skips.
	 */
	private Drawable getServiceDrawable(String service){
		if("空调".compareTo(service) == 0){
			return getResources().getDrawable(R.drawable.ico_aircondition);
		}else if("器材租借".compareTo(service) == 0){
			return getResources().getDrawable(R.drawable.ico_apparatus);
		}else if("自助餐".compareTo(service) == 0){
			return getResources().getDrawable(R.drawable.ico_buffet);
		}else if("免费停车".compareTo(service) == 0){
			return getResources().getDrawable(R.drawable.ico_parking);
		}else if("商品售卖".compareTo(service) == 0){
			return getResources().getDrawable(R.drawable.ico_sale);
		}else if("洗浴".compareTo(service) == 0){
			return getResources().getDrawable(R.drawable.ico_wash);
		}else if("免费wifi".compareTo(service) == 0){
			return getResources().getDrawable(R.drawable.ico_wifi);
		}else if("储物柜".compareTo(service) == 0){
			return getResources().getDrawable(R.drawable.ico_cabinet);
		}
		
		return null;
	}
	
	

	/**
	 * Picks a random palette colour without replacement, refilling the pool from the eight entries
	 * once it is empty. Calls 1 to 8 therefore get eight different colours, calls 9 to 16 get all
	 * eight again, and so on.
	 */
	private int getFeatureColor(int i){
		
		Integer COLORS[] = { -7688987, -1733916, -8792913,
				-5646733, -1136571, -2106806, -2464925, -8791856};
		
		if(mListColors.size() == 0){
			mListColors.addAll(Arrays.asList(COLORS));
		}
		Random random = new Random();
		int index = random.nextInt(mListColors.size());
		return mListColors.remove(index);
		
	}
	
    /**
     * Pool shared across getFeatureColor calls; it holds the colours not yet used in the current
     * round of eight.
     */
    private List<Integer> mListColors = new ArrayList<Integer>();  
	
	private void findViews(){

		addressTextView = (TextView)findViewById(R.id.address);
		titleTextView = (TextView)findViewById(R.id.title);
		phoneTextView = (TextView)findViewById(R.id.phone);
		detailTextView = (TextView)findViewById(R.id.content);
		tv_result = (TextView) findViewById(R.id.tv_result);
		priceTextView = (TextView)findViewById(R.id.cg_prices);
		shopStars = (RatingBar)findViewById(R.id.shopStars);	
		shopStarsText = (TextView) findViewById(R.id.shopStarsText);
		shopReviewer = (TextView) findViewById(R.id.shopReviewer);
		shopReviewSratingBar = (RatingBar) findViewById(R.id.shopReviewSratingBar);
		shopReviewContent = (TextView) findViewById(R.id.shopReviewContent);
		shopReviewTime = (TextView) findViewById(R.id.shopReviewTime);
		
		shopReviewer2 = (TextView) findViewById(R.id.shopReviewer2);
		shopReviewSratingBar2 = (RatingBar) findViewById(R.id.shopReviewSratingBar2);
		shopReviewContent2 = (TextView) findViewById(R.id.shopReviewContent2);
		shopReviewTime2 = (TextView) findViewById(R.id.shopReviewTime2);
		
		shopCheckiner = (TextView) findViewById(R.id.shopCheckiner);
		shopCheckinContent = (TextView) findViewById(R.id.shopCheckinContent);
		shopCheckinTime = (TextView) findViewById(R.id.shopCheckinTime);
		
		shopCheckiner2 = (TextView) findViewById(R.id.shopCheckiner2);
		shopCheckinContent2 = (TextView) findViewById(R.id.shopCheckinContent2);
		shopCheckinTime2 = (TextView) findViewById(R.id.shopCheckinTime2);
		
		iNoContent1 = (TextView) findViewById(R.id.iNoContent1);
		iNoContent2 = (TextView) findViewById(R.id.iNoContent2);
		
		hsv_ss = (HorizontalScrollView) findViewById(R.id.hsv_ss);
		
		// A TabHost found by id needs setup() before tabs can be added to it.
		tabHost =(TabHost)findViewById(android.R.id.tabhost);
		tabHost.setup();

		mCalendarList = (ScollerCalendarListView) findViewById(R.id.scollercalendar);
		mCgSvrContainer = (LineBreakLayout) findViewById(R.id.cg_services);
		featureGrid = (iGridView) findViewById(R.id.featureGrid);
		featureGrid.setSelected(false);
		// A transparent selector keeps the feature cells from showing a highlight when tapped.
		featureGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Starts empty; iniView fills it once the shop arrives.
		mFeatureAdapter = new FeatureGridAdapter(this, new ArrayList<String>());
		featureGrid.setAdapter(mFeatureAdapter);
	}

	/**
	 * Clears the recorded tab specs before closing the screen.
	 */
	public void BtnRegOnClick(View view){
		tabSpecList.clear();
		finish();
	}
	/**
	 * 分享功能按钮点击事件
	 * @param view
	 */
	public void BtnShareOnClick(View view){
		// Sharing requires login: a null ApplicationEx.userId sends the user to UserLogin instead.
		if (ApplicationEx.userId == null) {
			Toast.makeText(this, "请先登录!", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, UserLogin.class);
			startActivity(intent);
		}else{
			showShare(false, null);
		}

	}
	/**
	 * 收藏点击事件
	 * @param view
	 */
	public void BtnFavOnClick(View view){
		addFav();
	}
	/**
	 * 签到点击事件
	 * @param view
	 */
	public void LlCheckinOnClick(View view){
		Intent intent = new Intent(this, ShopCheckin.class);
		// The shop id is passed on as a string extra, while this screen receives it as an int.
		intent.putExtra("shopId", shopItem.getID()+"");
		startActivity(intent);
	}
	/**
	 * 添加收藏
	 */
	private void addFav(){
		// Adding a favourite has the same login requirement as sharing.
		if (ApplicationEx.userId == null) {
			Toast.makeText(this, "请先登录!", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, UserLogin.class);
			startActivity(intent);
		}else {

			// A favourite of type "1" that records the shop's id, name, image URL and address; it
			// is sent as a one-element list, and the reply goes to addFavCallBack.
			Favourite favourite = new Favourite();
			favourite.setUserId(ApplicationEx.userId);
			favourite.setFavId(shopItem.getID()+"");
			favourite.setFavType("1");
			favourite.setFavName(shopItem.getShopName());
			favourite.setImgUrl(shopItem.getImgUrl());
			favourite.setFavDetail("地址："+shopItem.getAddress());
			
			List<Favourite> favourites = new ArrayList<Favourite>();
			favourites.add(favourite);
			mApi.addFavourite(mApi.iniMyJson(null, null, null, null, favourites), addFavCallBack);
			
			
		}
	}
	/**
	 * 场馆点评点击事件
	 * 跳转至 ShopReview 类
	 * @param view
	 */
	public void LlShopReviewOnClick(View view){
		if(shopItem != null){
			Intent intent = new Intent(this, ShopReview.class);
			intent.putExtra("shopId", shopItem.getID()+"");
			intent.putExtra("shopName", shopItem.getShopName());
			intent.putExtra("ratings", shopItem.getRatings());
			startActivity(intent);
		}
	}
	/**
	 * 分享
	 * @param silent
	 * @param platform
	 */
	private void showShare(boolean silent, String platform) {
		// When no share URL is set, the fallback is written back into ApplicationEx, so later
		// shares reuse it.
		if (ApplicationEx.ShareUrl==null||ApplicationEx.ShareUrl.equals("")) {
			ApplicationEx.ShareUrl= "http://m.venue-share.example/cgyd-xq.html?_=";
		}
	     
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("来自【去运动】的分享:");  
		// The shop id is appended as "&id=" to the title link, the link and the text.
		oks.setTitleUrl(ApplicationEx.ShareUrl+"&id="+shopItem.getID());  
		oks.setUrl(ApplicationEx.ShareUrl+"&id="+shopItem.getID());  		
		// The free and discount counts come from the last week-count response, and stay 0 if none
		// has been processed yet.
		oks.setText("我在【去运动】发现【"+shopItem.getShopName()+"】本周还有【"+iFreeNumber+"】片免费和【"+iDiscountNumber+"】片优惠场地可以预订，享免费！享优惠！订场地猛戳~"+ApplicationEx.ShareUrl+"&id="+shopItem.getID());  
		oks.setSilent(silent);
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// The only caller in this class passes null, so the share UI lets the user choose the
		// platform.
		if(platform != null) {
			oks.setPlatform(platform);
		}	
		// 启动分享GUI
		oks.show(this); 
	}
	/**
	 * 打开地图导航类 CGPositionActivity
	 * @param view
	 */
	public void openCGPos(View view){
		if(shopItem != null){
			Intent intent = new Intent(this, CGPositionActivity.class);
			intent.putExtra("name", shopItem.getShopName());
			intent.putExtra("address", shopItem.getAddress());
			// x holds the latitude and y the longitude. A null or non-numeric value throws.
			intent.putExtra("lng", Double.parseDouble(shopItem.getY()));
			intent.putExtra("lat", Double.parseDouble(shopItem.getX()));
			startActivity(intent);
		}
	}
	
	/**
	 * The goods type whose calendar is shown. iniView sets it to the first type, tab changes
	 * update it, and reserveStatdium and onResume read it.
	 */
	private ShopGoodsTypes mGoodsType;
	
	/**
	 * Date strings from the last week-count response, in the same order as cals; they are passed
	 * to the reservation screens as "cals".
	 */
	private ArrayList<String> calsDate = new ArrayList<String>();
	
	/**
	 *  跳转预订页面  CGReserveActivity
	 *  CGReserveActivity2 （区分单人、多人逻辑）
	 */
	private void reserveStatdium(String date) {
		// A multiPlayer value of 1 opens CGReserveActivity and 2 opens CGReserveActivity2, both
		// with the same extras; any other value does nothing.
		if(mGoodsType != null && shopItem != null){
			switch (mGoodsType.getMultiPlayer()) {
			case 1: {
				Intent intent = new Intent(this, CGReserveActivity.class);
				
				intent.putExtra("shopGoodsTypeId",mGoodsType.getId());
				intent.putExtra("shopGoodsTypeName", mGoodsType.getName());
				intent.putExtra("shopGoodsTypeDays", mGoodsType.getDays());
				
				intent.putExtra("cgName", shopItem.getShopName());
				intent.putExtra("cgAddr", shopItem.getAddress());
				intent.putExtra("shopId", shopItem.getID() + "");
				
				intent.putStringArrayListExtra("cals", calsDate);
				
				// The date is optional; a calendar click passes one formatted as "yyyy-MM-dd
				// kk:mm:ss".
				if(date != null) intent.putExtra("date", date);
				
				startActivity(intent);
			}
				break;
			case 2: {
				Intent intent = new Intent(this, CGReserveActivity2.class);
				
				intent.putExtra("shopGoodsTypeId",mGoodsType.getId());
				intent.putExtra("shopGoodsTypeName", mGoodsType.getName());
				intent.putExtra("shopGoodsTypeDays", mGoodsType.getDays());
				
				intent.putExtra("cgName", shopItem.getShopName());
				intent.putExtra("cgAddr", shopItem.getAddress());
				intent.putExtra("shopId", shopItem.getID() + "");
				
				intent.putStringArrayListExtra("cals", calsDate);
				
				if(date != null) intent.putExtra("date", date);
				
				startActivity(intent);
			}
				break;
			default:
				break;
			}
		}else{
			Toast.makeText(this, "请先选择场地类型", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Calendar entries for the current goods type, rebuilt by each week-count response.
	 */
	private List<ScollerCalendar> cals = new ArrayList<ScollerCalendar>();
	
	/**
	 * Posts a one-element list {goodsType: id}. A successful reply rebuilds cals, calsDate and
	 * both totals, then attaches a calendar adapter. When that adapter is empty, a second request
	 * fetches a description to show in the empty calendar. Any exception while processing hides
	 * the calendar and shows tv_result.
	 */
	private void getGoodsWeekCount(String shopGoodsTypeId) {

		// final so the nested getGoodsCount callback can send the same request body.
		final List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		Map<String, String> data = new HashMap<String, String>();
		data.put("goodsType", shopGoodsTypeId);
		datas.add(data);

		mApi.getGoodsWeekCount(mApi.iniMyJson(null, null, null, null, datas), new APICallback() {

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				
			}

			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				try {
					if (response.getString("success").equals("true")) {
						List<GoodsWeekCount> goodsWeekCounts = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<GoodsWeekCount>>(){}.getType());
						Log.e("goodsWeekCounts", goodsWeekCounts+"");
						if(goodsWeekCounts != null){
							tv_result.setVisibility(View.GONE);
							mCalendarList.setVisibility(View.VISIBLE);
							// Cleared before refilling, so switching tabs never mixes days from
							// two goods types.
							cals.clear();
							calsDate.clear();
							iFreeNumber = 0;
							iDiscountNumber = 0;
							for(GoodsWeekCount gwc : goodsWeekCounts){
								ScollerCalendar sc = new ScollerCalendar(Utility.strToCalendar(gwc
										.getDate()));
								sc.setFreeNumber(gwc.getFreeCount());
								sc.setDiscountNumber(gwc.getSaleCount());
								sc.setRemainNumber(gwc.getCount());
								cals.add(sc);
								calsDate.add(gwc.getDate());
								
								// For example, days with free counts 3 and 1 and sale counts 0 and
								// 2 give iFreeNumber 4 and iDiscountNumber 2.
								iFreeNumber += gwc.getFreeCount();
								iDiscountNumber += gwc.getSaleCount();
							}
							
							// The free total is also published app-wide as a string.
							ApplicationEx.freeNumber = iFreeNumber + "";
							
							final ScollerCalendarAdapter adapter = new ScollerCalendarAdapter(ChangGuanDetail.this, cals, ScollerCalendarAdapter.CalendarType.extend);
							mCalendarList.setOnCalendarChanged(new ScollerCalendarListView.OnCalendarChanged() {

								@Override
								public void onCalendarChanged(Calendar cal) {

								}

								@Override
								public void onCalendarClick(Calendar cal) {
									reserveStatdium(DateFormat
											.format("yyyy-MM-dd kk:mm:ss", cal).toString());
								}
							});
							// An empty week keeps the new adapter from the list until the count
							// request answers. It is attached only if that reply holds at least
							// one map, and the "des" value of the first map is shown as the
							// empty-state text.
							if(adapter.getCount() == 0){
								mApi.getGoodsCount(mApi.iniMyJson(null, null, null, null, datas), new APICallback() {

									@Override
									public void onstart(ProgressDialog pd) {
										super.onstart(pd);
									}

									@Override
									public void onSucess(JSONObject res,
											ProgressDialog pd, Bundle data) {
										try {
											if (res.getString("success").equals("true")) {
												// "data" is read as a list of string-to-string maps.
												List<Map<String, String>> lm = gson.fromJson(res.getString("data"), new TypeToken<List<Map<String, String>>>(){}.getType());
												if(lm != null && !lm.isEmpty()){
													mCalendarList.setNullInfo(lm.get(0).get("des"));
													mCalendarList.setAdpater(adapter);
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(String errmes,
											ProgressDialog mProgressDialog, Bundle data) {
										super.onFailure(errmes, mProgressDialog, data);
									}
								});
							}else{
								mCalendarList.setAdpater(adapter);
							}
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse or date-conversion error swaps the calendar for the tv_result view;
					// network failures (onFailure) change nothing.
					tv_result.setVisibility(View.VISIBLE);
					mCalendarList.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(String errmes,
					ProgressDialog mProgressDialog, Bundle data) {
				
			}
		});
	}
	
	@SuppressLint("NewApi")
	public void clickPhone(View view){
		// Does nothing when there is no phone number. ACTION_DIAL only opens the dialer with the
		// number filled in, so no call permission is needed.
		if(shopItem == null) return;
		if(shopItem.getPhone() ==null || shopItem.getPhone().isEmpty()) return;
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+shopItem.getPhone()));		
        startActivity(intent);
	}

	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The flag makes iniView prune the tabs from earlier loads once the new shop data arrives.
		isTabUpdate = true;
		iniData();
		// Completion is signalled as soon as iniData returns, not when shopsCallback runs.
		pullToRefreshView.onHeaderRefreshComplete();
		
	}
	
	/**
	 * Totals over the current week-count response; showShare puts them into the share text.
	 */
	private int iFreeNumber = 0,iDiscountNumber = 0;
	
	/**
	 * Each cell is a white, centred 16sp label that is 80dp wide. Its background colour is chosen
	 * only when the view is first created, so a recycled cell keeps its colour and only its text
	 * changes.
	 */
	class FeatureGridAdapter extends ArrayAdapter<String> {

		public FeatureGridAdapter(Context context, List<String> data) {
			super(context,0, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){	
				TextView tv = new TextView(ChangGuanDetail.this);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(16);
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundColor(getFeatureColor(position));
				tv.setLayoutParams(new AbsListView.LayoutParams(Utility.dip2px(ChangGuanDetail.this, 80), 
						AbsListView.LayoutParams.WRAP_CONTENT));
				
				convertView = tv;
				
			} 
			
			TextView tv = (TextView) convertView;
			tv.setText(getItem(position));

			return convertView;
			
		}

	}
	
	/**
	 * 指引页面数据适配器
	 */
	class GuidePageAdapter extends PagerAdapter{		

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager)arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager)arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}

		@Override
		public void finishUpdate(View arg0) {
			
		}

	}
	
	/**
	 * A message whose what is a page index moves the pager to that page.
	 */
	Handler hl =new Handler(){
		@Override
		public void handleMessage(Message msg) {
				viewPager.setCurrentItem(msg.what);
			
			super.handleMessage(msg);
		}	
	};
	
	/**
	 * 指引页面更改事件监听器
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {


		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {


		}

		/**
		 * Marks the selected page's dot as focused and resets every other dot.
		 */
		@Override
		public void onPageSelected(int arg0) {
			for(int i=0;i<imageViews.length;i++){                      
				imageViews[arg0].setBackgroundResource(R.drawable.page_indicator_focused);
				if(arg0!=i){   
					imageViews[i].setBackgroundResource(R.drawable.page_indicator);
				}      
			}

		}

	}
	
	
	
	
	/**
	 * Built by setAdverts and read by GuidePageAdapter; it is null until the first shop response.
	 */
	private ArrayList<View> pageViews;  




	/**
	 * Requests the selected type's calendar again each time the screen comes back, for example
	 * after a reservation, so counts stay current. On the first resume mGoodsType is still null,
	 * so nothing is requested.
	 */
	@Override
	protected void onResume() {
		ShareSDK.initSDK(this);
		if (mGoodsType != null && mGoodsType.getId() != null) {
			getGoodsWeekCount(mGoodsType.getId());
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
		
}
