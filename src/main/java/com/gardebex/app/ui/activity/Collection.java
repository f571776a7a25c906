/*
 * Lists the favourites of the user in ApplicationEx.userId ten at a time with pull-to-refresh
 * paging, and lets each entry be opened or removed. getFavouriteDate requests the page that starts
 * at row, and toFavouriteCallback either replaces cur_list (first page) or appends to it
 * (pull-up). The header and footer handlers set row, isPullUp and isShow before fetching, and the
 * callback reads these flags and resets them on success. Taps resolve a position in cur_list and
 * open ChangGuanDetail with that favourite's favId as shopId.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.Favourite;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.ui.adapter.CollectionAdapter;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class Collection extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private ImageView							bt_back;
	private ListView							favouriteListView;
	private TextView							imessagebox;
	private PullToRefreshView					pullToRefreshView;
	private CollectionAdapter					collectionAdapter;
	private API									mApi;
	/**
	 * 1-based start row of the page to fetch; it moves in steps of size, e.g. 1, 11, 21, and goes
	 * back to 1 on a header refresh.
	 */
	private int									row			= 1;													// 起始行
	private int									size		= 10;													// 查询结果数
	private boolean								isPullUp	= false;												// 是否上拉
	private boolean								isShow		= false;												// 是否为刷新（刷新时不显示加载提示）
	/**
	 * Entry that a tap or a delete refers to; the delete's success callback removes this object
	 * from cur_list.
	 */
	private Favourite							favourite	= new Favourite();										// 收藏
	/**
	 * Items from the latest response only.
	 */
	private List<Favourite>						favouriteItems = new ArrayList<Favourite>();
	/**
	 * Everything shown so far; after the first page it is the same list object as that page's
	 * favouriteItems, and later pages are appended to it.
	 */
	private List<Favourite>						cur_list = new ArrayList<Favourite>();
	private Gson								gson = new Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection);
		mApi = new API(this);
		favouriteListView = (ListView) findViewById(R.id.lv_filterinfolist);
		favouriteListView.setDivider(getResources().getDrawable(R.color.background)); // 设置分割线属性
		// Divider height in pixels.
		favouriteListView.setDividerHeight(15);
		imessagebox = (TextView) findViewById(R.id.imessagebox);
		collectionAdapter = new CollectionAdapter(Collection.this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 隐藏软键盘

		bt_back = (ImageView) findViewById(R.id.return_list); // 返回按钮
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		favouriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positions, long id) {
				favourite = cur_list.get(positions);
				Intent intent = new Intent(Collection.this, ChangGuanDetail.class);
				// favId is parsed as an int shop id; a non-numeric favId throws
				// NumberFormatException.
				intent.putExtra("shopId", Integer.parseInt(favourite.getFavId()));
				startActivity(intent);
			}
		});
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_reviewlist);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		getFavouriteDate();
	}

	// 获取收藏信息
	public void getFavouriteDate() {
		// Filters by the current user's id, pages by row and size passed as strings, and sorts by
		// id, highest first; the first load and every refresh go through the same callback.
		FilterInfo lfi = mApi.iniFilterInfo("userId", "=", ApplicationEx.userId + "");
		mApi.getFavourite(mApi.iniMyJson(mApi.iniPageInfo(row + "", size + ""), lfi,
				mApi.iniSortInfo("id", "DESC"), null, null), toFavouriteCallback);
	}

	private APICallback toFavouriteCallback = new APICallback() {
		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			// Fetches started by a pull keep the list on screen instead of showing the loading
			// text.
			if (!isShow) {
				imessagebox.setVisibility(View.VISIBLE);
				imessagebox.setText("正在加载数据...");
			}
		}

		@Override
		public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
			imessagebox.setVisibility(View.GONE);
			// 处理收藏信息返回的数据
			try {
				if (response.getString("success").equals("true")) {
					favouriteItems = gson.fromJson(response.getJSONArray("data").toString(),
							new TypeToken<List<Favourite>>() {
							}.getType());
					// On the first page the parsed list becomes cur_list outright, dropping older
					// rows.
					if (row == 1)
						cur_list = favouriteItems;

					int len = favouriteItems.size();
					// Appends only on a pull-up; on the first page isPullUp is false, so no item
					// is added twice.
					for (int list_i = 0; list_i < len; list_i++) {
						if (isPullUp)
							cur_list.add(favouriteItems.get(list_i));
					}
					collectionAdapter.setListItems(cur_list);
					// The adapter is attached only for the first page; later pages just notify it.
					if (row == 1)
						favouriteListView.setAdapter(collectionAdapter);
					collectionAdapter.notifyDataSetChanged();
					// Both refresh indicators are closed because the callback does not track which
					// one started the fetch.
					pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();					
					// An empty page means no more rows on a pull-up, or no favourites at all
					// otherwise.
					if (len == 0) {
						if (isPullUp) {
							Toast.makeText(Collection.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
						} else {
							imessagebox.setVisibility(View.VISIBLE);
							imessagebox.setText("没有查询到收藏记录!");
						}
					}
					isPullUp = false;
					isShow = false;
				} else {
					String exception = response.getString("exception");
					imessagebox.setVisibility(View.VISIBLE);
					imessagebox.setText(exception);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
			imessagebox.setVisibility(View.VISIBLE);
			imessagebox.setText("数据加载失败,请稍候重试");
			// Undoes the advance made by onFooterRefresh, e.g. row 21 back to 11, so the next
			// pull-up asks for the same page again.
			if (isPullUp)
				row -= size;
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		}
	};

	public void delFavOnClik(View v) {
		// The tag holds two strings: the row position in cur_list and the favourite record id sent
		// for deletion.
		String[] tags = (String[]) v.getTag();		
		favourite = cur_list.get(Integer.parseInt(tags[0]));
		// The delete request carries one Favourite with only its id set.
		Favourite fav = new Favourite();
		fav.setId(tags[1]);
		List<Favourite> favItems = new ArrayList<Favourite>();
		favItems.add(fav);
		mApi.delFavourite(mApi.iniMyJson(null, null, null, null, favItems), new APICallbackRoot() {

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
			}

			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
				try {
					if (response.getString("success").equals("true")) {
						Toast.makeText(Collection.this, "取消收藏成功!", Toast.LENGTH_SHORT).show();						
						// Removes the entry captured before the request, matched as an object in
						// cur_list.
						cur_list.remove(favourite);
						collectionAdapter.setListItems(cur_list);
						collectionAdapter.notifyDataSetChanged();						
					} else {
						Toast.makeText(Collection.this, "exception", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
			}

		});
	}

	/**
	 * 图片响应点击事件
	 * 
	 * @param v
	 */
	public void ImageViewonClick(View v) {
		String id = "";
		final ImageView imageView = (ImageView) v;
		// A drawable exactly ApplicationEx.bWidth by bHeight is treated as an image still to load;
		// any other size counts as loaded and opens the detail page.
		int which = imageView.getDrawable().getBounds().width();
		int which1 = imageView.getDrawable().getBounds().height();
		if (which == ApplicationEx.bWidth && which1 == ApplicationEx.bHeight) {
			// 临时允许网络下载，重新加载图片
			ImageLoader.getInstance().denyNetworkDownloads(false);
			ImageLoader.getInstance().displayImage(v.getTag().toString(), (ImageView) v, null,
					new ImageLoadingListener() {
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Network downloads are switched off again whether the load completes
							// or fails.
							ImageLoader.getInstance().denyNetworkDownloads(true);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							ImageLoader.getInstance().denyNetworkDownloads(true);
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
					});
		} else {
			// The view id serves as the row position in cur_list.
			id = v.getId() + "";
			int i = Integer.parseInt(id);
			favourite = cur_list.get(i);

			Intent intent = new Intent(Collection.this, ChangGuanDetail.class);
			intent.putExtra("shopId", Integer.parseInt(favourite.getFavId()));
			startActivity(intent);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Moves to the next page, e.g. row 1 to 11 with a size of 10.
		row += size;
		isPullUp = true;
		isShow = true;
		getFavouriteDate();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Restarts at the first page, so the callback replaces cur_list.
		row = 1;
		isPullUp = false;
		isShow = true;
		getFavouriteDate();
	}
}
