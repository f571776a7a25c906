/*
 * Lists one venue's reviews, paged by the server. The venue id, name and rating come from the
 * Intent. getShopReviewDate asks for a page starting at row, and shopsCallback parses it and
 * prefixes relative image URLs. The callback then replaces or extends cur_list, which the adapter
 * shows by reference. Pull-down resets row to 1 and pull-up moves it forward by size; isPullUp
 * tells the callback which of the two happened.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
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

/**
 * 场馆点评列表：一个场馆的全部点评，下拉刷新，上拉加载下一页
 */
public class ShopReview extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener  {
	private TextView imessagebox;
	private ListView reviewListView;
	/**
	 * Holds only the most recently parsed page; cur_list is what the adapter shows.
	 */
	private List<ShopReviews> ShopReviewsItems = new ArrayList<ShopReviews>();
	private ShopReviews ShopReviewsItem;
	private ShopReviewAdapter shopReviewAdapter;
	private API mApi;
	/**
	 * Start row of the next request: 1, then 11, 21 and so on with a size of 10.
	 */
	private int row = 1 ;
	private int size = 10;
	/**
	 * True while a pull-up request is pending, so the callback appends instead of replacing; it is
	 * cleared after a successful response.
	 */
	private boolean isPullUp=false;
	/**
	 * False until the first refresh gesture, so the loading text appears for the first load only.
	 */
	private boolean isShow=false;
	private List<ShopReviews> cur_list = new ArrayList<ShopReviews>();
	private Gson gson = new Gson();
	private PullToRefreshView pullToRefreshView;
	private ImageView bt_back;
	private String shopId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopreview_list);

		Intent intent = getIntent();
		if (intent.getStringExtra("shopId") != null) {
			shopId = intent.getStringExtra("shopId");
		}

		imessagebox = (TextView)findViewById(R.id.imessagebox);

		TextView ititle = (TextView)findViewById(R.id.title);
		ititle.setText("场馆点评");

		// 场馆名称和评分
		TextView tvName = (TextView)findViewById(R.id.tv_shopreview_name);
		tvName.setText(intent.getStringExtra("shopName"));
		String ratings = intent.getStringExtra("ratings");
		// A rating text such as "4.5" fills the stars and is shown as "4.5分". A missing or empty
		// value leaves both as the layout set them.
		if (ratings != null && !ratings.equals("")) {
			((RatingBar)findViewById(R.id.rb_shopreview_ratings)).setRating(Float.parseFloat(ratings));
			((TextView)findViewById(R.id.tv_shopreview_ratings)).setText(ratings + "分");
		}

		reviewListView = (ListView) findViewById(R.id.lv_shopreviewlist);
		reviewListView.setDivider(getResources().getDrawable(R.drawable.listitem_divide));
		reviewListView.setDividerHeight(1);
		shopReviewAdapter = new ShopReviewAdapter(ShopReview.this);

		WindowManager wm = this.getWindowManager();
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

		getShopReviewDate();
	}

	/**
	 * 获取本场馆的点评，按点评时间倒序
	 */
	private void getShopReviewDate() {
		FilterInfo lfi = mApi.iniFilterInfo("shop", "=", shopId);
		// Page numbers are sent as text, for example row "11" and size "10" for the second page.
		mApi.getShopReview(mApi.iniMyJson(mApi.iniPageInfo(row+"", size+""), lfi, mApi.iniSortInfo("postTime", "DESC"),null,null), shopsCallback);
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

					// On the first page the parsed list itself becomes cur_list, so later pages
					// are appended to it.
					if (row==1) {
						cur_list = ShopReviewsItems;
					}
					int tatol_data = ShopReviewsItems.size();
					for (int i = 0; i < tatol_data; i++) {
						ShopReviewsItem = ShopReviewsItems.get(i);

						if(ShopReviewsItem.getImgUrl()!=null && !ShopReviewsItem.getImgUrl().trim().equals("")){
							String imgUrlString = ShopReviewsItem.getImgUrl();
							// Relative image paths get the image server prefix: "/img/a.jpg"
							// becomes ApplicationEx.ipOfIMG + "/img/a.jpg". URLs that start with
							// "http" are kept as they are.
							if (!imgUrlString.substring(0, 4).equals("http")) {
								ShopReviewsItem.setImgUrl(ApplicationEx.ipOfIMG + imgUrlString);
							}
						}
						// Only pull-up pages are added here, because a first page is already
						// cur_list itself.
						if (isPullUp) {
							cur_list.add(ShopReviewsItems.get(i));
						}
					}

					shopReviewAdapter.setListItems(cur_list);
					// The adapter is attached on first-page loads only; later pages just notify
					// it.
					if (row == 1) {
						reviewListView.setAdapter(shopReviewAdapter);
					}
					shopReviewAdapter.notifyDataSetChanged();
					// Both refresh indicators are closed, whichever gesture started the request.
					pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
					// An empty page means there are no more reviews after a pull-up, or no reviews
					// at all otherwise.
					if (tatol_data == 0) {
						if (isPullUp) {
							Toast.makeText(ShopReview.this, "没有更多数据了!",
									Toast.LENGTH_SHORT).show();
						} else {
							imessagebox.setVisibility(View.VISIBLE);
							imessagebox.setText("该场馆暂无点评");
						}
					}
					isPullUp = false;
				} else {
					String exception = response.getString("exception");
					imessagebox.setVisibility(View.VISIBLE);
					imessagebox.setText(exception);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
			imessagebox.setVisibility(View.VISIBLE);
			imessagebox.setText("数据加载失败,请稍候重试");
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		}

	};

	/**
	 * 点击点评明细展开或收起
	 * @param view
	 */
	public void buttonShowClik(View view) {
		// Each toggle button carries its row position as its tag; the item's teg flag is flipped
		// and the list is redrawn.
		int p = Integer.parseInt(view.getTag().toString());
		ShopReviewsItem = cur_list.get(p);
		if (ShopReviewsItem.getTeg()) {
			ShopReviewsItem.setTeg(false);
		} else {
			ShopReviewsItem.setTeg(true);
		}
		shopReviewAdapter.notifyDataSetChanged();
	}

	public void ImageOnClick(View view) {
		ImageView image = (ImageView)view;
		int w = image.getDrawable().getBounds().width();
		int h = image.getDrawable().getBounds().height();
		boolean isloging = false;
		// A drawable of exactly ApplicationEx.bWidth by bHeight is taken as the fallback picture,
		// so the dialog is asked to fetch the image over the network. The view's tag holds the
		// image URL.
		if(w==ApplicationEx.bWidth && h==ApplicationEx.bHeight){
			isloging = true;
		}

		IImageDialog image_dialog = new IImageDialog(ShopReview.this, view.getTag().toString(),isloging);
		image_dialog.show();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Moves to the next page: with row 1 and size 10, this asks for row 11.
		row += size;
		isPullUp = true;
		isShow = true;
		getShopReviewDate();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Restarts from the first page, so the callback replaces cur_list instead of appending to
		// it.
		row = 1;
		isPullUp = false;
		isShow = true;
		getShopReviewDate();
	}

}
