/*
 * Builds the screen for browsing and starting wars. The header holds an advert pager, a horizontal
 * warband strip with two tabs, and four tab buttons; below it, a list switches between two war
 * lists. onActivityCreated creates the API helper and adapters once, then sends six requests. Each
 * callback refills its backing list in place and notifies the adapter only when that tab is on
 * screen, since tab clicks swap adapters. The request builders share the lfi filter list. The war
 * screens need ApplicationEx.warbandLevel, so searchWarBandLevel loads it and then finishes the
 * action that asked for it.
 */
package com.gardebex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.Advert;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.War;
import com.gardebex.app.model.base.Warband;
import com.gardebex.app.model.base.WarbandLevel;
import com.gardebex.app.ui.activity.WarAdd;
import com.gardebex.app.ui.activity.WarBandDetail;
import com.gardebex.app.ui.activity.WarDetail;
import com.gardebex.app.ui.activity.WarList;
import com.gardebex.app.ui.adapter.WarAdapter;
import com.gardebex.app.ui.view.HorizontalListView;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 约战
 */
public class YueZhan extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
		View.OnClickListener {
	/**
	 * Root view, inflated once and kept across view recreation; onCreateView reuses it instead of
	 * inflating again.
	 */
	private View main;
	private ListView list;
	/**
	 * Stays false until the first pull-to-refresh; while false, the war callbacks' onstart shows
	 * the loading message.
	 */
	private boolean isShow = false;
	private ViewPager viewPager;// 广告条
	/**
	 * One ImageView per advert, rebuilt by setAdverts and served by index through
	 * GuidePageAdapter.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * Page indicator dots, one per advert, so an index from onPageSelected addresses both arrays
	 * alike.
	 */
	private ImageView[] imageViews;
	private ImageView imageView;
	private ViewGroup group;
	/**
	 * Single filter list reused by every request method; each clears and refills it right before
	 * building its query.
	 */
	private List<FilterInfo> lfi = new ArrayList<FilterInfo>();
	/**
	 * Backing lists for gridAdapter (warband type 2) and gridAdapterdr (type 1); callbacks change
	 * them in place so the adapters holding them see new rows.
	 */
	private List<Warband> lWarbandsZd = new ArrayList<Warband>();
	private List<Warband> lWarbandsDr = new ArrayList<Warband>();
	private TextView imessagebox;

	private HorizontalListView grid;
	private ImageView[] images;
	private ProgressDialog mProgressDialog;
	private TextView tv_cgName;
	private Gson gson;
	private API mApi;
	/**
	 * warAdapterzx shows wars with status.id = 1; warAdapterzj shows wars with awardStatus.id 2 or
	 * 3, newest warTime first.
	 */
	private WarAdapter warAdapterzx, warAdapterzj;
	private GridViewAdapter gridAdapter;
	private GridViewAdapterDr gridAdapterdr;
	private PullToRefreshView pullToRefreshView;
	private List<Advert> adverts = new ArrayList<Advert>();
	private ImageLoader imageLoader = ImageLoader.getInstance();;

	private List<War> warItemszx = new ArrayList<War>();
	private List<War> warItemszj = new ArrayList<War>();
	/**
	 * List position of the last tapped war, read back when a level lookup with type 3 completes.
	 */
	private int position = 0;
	/**
	 * 1 means gridAdapter or warAdapterzx is on screen, 2 means gridAdapterdr or warAdapterzj;
	 * callbacks notify only the visible adapter.
	 */
	private int gridIndex = 1;
	private int listIndex = 1;

	/**
	 * Scroll position saved when the list comes to rest, restored after a tab switch; the index
	 * counts the header as row 0, and the top is negative when the row is partly scrolled off,
	 * e.g. -40.
	 */
	private int mFirstItem = 0;
	private int mFirstItemTop = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the retained main is returned as is, keeping its header, listeners and
		// scroll state.
		if (main == null) {
			main = inflater.inflate(R.layout.yuezhan, container, false);
			list = (ListView) main.findViewById(R.id.list);
			// Inflated with list as parent only for layout params; addHeaderView attaches it.
			View head = inflater.inflate(R.layout.yuezhan_head, list, false);
			head.findViewById(R.id.tab1).setOnClickListener(this);
			head.findViewById(R.id.tab2).setOnClickListener(this);
			head.findViewById(R.id.tab3).setOnClickListener(this);
			head.findViewById(R.id.tab4).setOnClickListener(this);
			head.findViewById(R.id.yuezhan_iv).setOnClickListener(this);
			head.findViewById(R.id.yingzhan_iv).setOnClickListener(this);
			// Preselects tab1 and tab3 to match the defaults gridIndex = 1 and listIndex = 1.
			head.findViewById(R.id.tab1).setSelected(true);
			head.findViewById(R.id.tab3).setSelected(true);
			grid = (HorizontalListView) head.findViewById(R.id.horizontal_list);

			list.addHeaderView(head);
			list.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Saving only in the idle state records where the list comes to rest, not
					// every fling step.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

						mFirstItem = view.getFirstVisiblePosition();
						mFirstItemTop = view.getChildAt(0).getTop();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});

		}
		// A View can have only one parent, so the retained root is detached from its old container
		// before being returned; otherwise adding it again throws IllegalStateException.
		ViewGroup p = (ViewGroup) main.getParent();
		if (p != null) {
			p.removeView(main);
		}
		return main;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mApi doubles as the "already set up" flag, so adapters, listeners and first loads happen
		// once per fragment instance.
		if (mApi == null) {
			mApi = new API(getActivity());
			gson = new Gson();
			main.findViewById(R.id.tab4).setSelected(false);
			main.findViewById(R.id.tab3).setSelected(true);
			listIndex = 1;
			main.findViewById(R.id.tab2).setSelected(false);
			main.findViewById(R.id.tab1).setSelected(true);
			gridIndex = 1;
			mProgressDialog = new ProgressDialog(getActivity());
			warAdapterzx = new WarAdapter(getActivity());
			warAdapterzj = new WarAdapter(getActivity());
			// The callbacks clear and refill warItemszx and warItemszj rather than replacing them,
			// then call notifyDataSetChanged.
			warAdapterzx.setListItems(warItemszx);
			warAdapterzx.setIsAddWar(true);
			warAdapterzx.setIsMainFlag(1);
			warAdapterzj.setListItems(warItemszj);
			warAdapterzj.setIsAddWar(true);
			warAdapterzj.setIsMainFlag(1);
			// Both grid adapters keep the list references passed here, so in-place refills by the
			// warband callbacks show up on notify.
			gridAdapterdr = new GridViewAdapterDr(getActivity(), lWarbandsDr);
			gridAdapter = new GridViewAdapter(getActivity(), lWarbandsZd);
			grid.setAdapter(gridAdapter);
			list.setAdapter(warAdapterzx);
			list.setFocusable(false);
			list.setDivider(getResources().getDrawable(R.color.background));
			list.setDividerHeight(0);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The header row has no data item, so the instanceof test ignores taps on the
					// header.
					Object object = parent.getItemAtPosition(position);
					if (object instanceof War) {
						War war = (War) object;
						// Saved so searchWarBandLevel(3) can find this war again once the levels
						// arrive.
						YueZhan.this.position = position;
						if (ApplicationEx.warbandLevel == null) {
							searchWarBandLevel(3);
						} else {
							Intent intent = new Intent(getActivity(),
									WarDetail.class);
							intent.putExtra("war", war);
							// Request code 0; onActivityResult reloads the status-1 list when the
							// child returns result code 1.
							startActivityForResult(intent, 0);
						}
					}
				}
			});
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Warband war = (Warband) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(getActivity(),
							WarBandDetail.class);
					intent.putExtra("roleType", "3");
					intent.putExtra("warband", war);
					startActivity(intent);
				}
			});
			// findViews must run before the requests, because their onstart and result callbacks
			// write to imessagebox.
			findViews();
			searchAdverts();
			getWarbandZd();
			getWarListzx();
			getWarbandDr();
			getWarListzj();
		}
	}

	/**
	 * Adapter over lWarbandsZd for the horizontal strip; getView inflates a fresh row each time
	 * instead of reusing convertView.
	 */
	public class GridViewAdapter extends BaseAdapter {
		List<Warband> list;
		Context context;

		public GridViewAdapter(Context _context, List<Warband> _list) {
			this.list = _list;
			this.context = _context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.warband_member_item, parent, false);
			TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
			ImageView head_iv = (ImageView) view.findViewById(R.id.head_iv);
			Button level_iv = (Button) view.findViewById(R.id.level_bt);
			Warband warband = list.get(position);
			level_iv.setVisibility(View.VISIBLE);
			// Badge background comes from the warband's level id, and its text from the level
			// name.
			level_iv.setBackgroundResource(Warband.getDrawableIdByLevelId(warband
					.getLevelId()));
			level_iv.setText(warband.getLevelName());
			name_tv.setText(warband.getName());
			name_tv.setTag(position);
			imageLoader.displayImage(warband.getWarbandImg(), head_iv,
					ApplicationEx.optionsWar);
			return view;
		}
	}

	/**
	 * Same row layout and binding as GridViewAdapter, bound to lWarbandsDr for the second strip
	 * tab.
	 */
	public class GridViewAdapterDr extends BaseAdapter {
		List<Warband> list;
		Context context;

		public GridViewAdapterDr(Context _context, List<Warband> _list) {
			this.list = _list;
			this.context = _context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.warband_member_item, parent, false);
			TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
			ImageView head_iv = (ImageView) view.findViewById(R.id.head_iv);
			Button level_iv = (Button) view.findViewById(R.id.level_bt);
			Warband warband = list.get(position);
			level_iv.setVisibility(View.VISIBLE);
			level_iv.setBackgroundResource(Warband.getDrawableIdByLevelId(warband
					.getLevelId()));
			level_iv.setText(warband.getLevelName());
			name_tv.setText(warband.getName());
			name_tv.setTag(position);
			imageLoader.displayImage(warband.getWarbandImg(), head_iv,
					ApplicationEx.optionsWar);
			return view;
		}
	}

	/**
	 * Result handler for the status-1 war list.
	 */
	private APICallback warCallback = new APICallback() {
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
				// Only a "success" value of "true" updates the list; any other value leaves the
				// current rows.
				if (response.getString("success").equals("true")) {
					// The anonymous TypeToken keeps the List<War> element type so Gson builds War
					// objects.
					List<War> war = gson.fromJson(response.getJSONArray("data")
							.toString(), new TypeToken<List<War>>() {
					}.getType());
					warItemszx.clear();
					warItemszx.addAll(war);
					// When tab4 is showing, the data still lands in warItemszx and appears when
					// tab3 sets warAdapterzx back on the list.
					if (listIndex == 1)
						warAdapterzx.notifyDataSetChanged();
				}
			} catch (Exception e) {
				// If parsing throws before clear, the previous rows stay as they were.
				Log.w("warbandList", "Exception=" + e.toString());
			}

		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
			imessagebox.setVisibility(View.VISIBLE);
			imessagebox.setText("数据加载失败,请稍候重试");
			if (YueZhan.this.mProgressDialog != null
					&& YueZhan.this.mProgressDialog.isShowing()) {
				YueZhan.this.mProgressDialog.dismiss();
			}
		}
	};

	/**
	 * Requests page 1, 10 items, filtered by status.id = 1 with no sort; also called again after a
	 * child screen returns result code 1.
	 */
	public void getWarListzx() {
		lfi.clear();
		lfi.add(mApi.iniFilterInfo("status.id", "=", "1"));
		mApi.getWar(
				mApi.iniMyJsonByFilterList(mApi.iniPageInfo("1", "10"), lfi,
						null, null), warCallback);
	}
	/**
	 * Result handler for the award-status war list; it also prefetches warband levels so later
	 * taps can skip the lookup.
	 */
	private APICallback warZJCallback = new APICallback() {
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
				if (response.getString("success").equals("true")) {
					List<War> war = gson.fromJson(response.getJSONArray("data")
							.toString(), new TypeToken<List<War>>() {
					}.getType());
					warItemszj.clear();
					warItemszj.addAll(war);
					// setListViewZJ below notifies warAdapterzj anyway, so this conditional call
					// only adds an earlier refresh when tab4 is showing.
					if (listIndex == 2)
						warAdapterzj.notifyDataSetChanged();
					setListViewZJ();
					// 缓存中没有战队等级时先查询
					if(ApplicationEx.warbandLevel==null){
						searchWarBandLevel(0);
					}
				}
			} catch (Exception e) {
				Log.w("warbandList", "Exception=" + e.toString());
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
			imessagebox.setVisibility(View.VISIBLE);
			imessagebox.setText("数据加载失败,请稍候重试");
		}
	};

	public void getWarListzj() {
		lfi.clear();
		// Matches awardStatus.id 2 or 3, page 1 of 10, newest warTime first.
		lfi.add(mApi.iniFilterInfo("awardStatus.id", "in", "2,3"));
		mApi.getWar(
				mApi.iniMyJsonByFilterList(mApi.iniPageInfo("1", "10"), lfi,
						mApi.iniSortInfo("warTime", "DESC"), null), warZJCallback);
	}

	/**
	 * Looks views up through the activity, so these ids must be in the activity's hierarchy by the
	 * time onActivityCreated runs.
	 */
	private void findViews() {
		imessagebox = (TextView) getActivity().findViewById(R.id.imessagebox_yz);
		getActivity().findViewById(R.id.yuezhan_iv).setOnClickListener(this);
		getActivity().findViewById(R.id.yingzhan_iv).setOnClickListener(this);

		pullToRefreshView = (PullToRefreshView) getActivity().findViewById(
				R.id.ptrv_yuezhanlist);
		pullToRefreshView.setOnHeaderRefreshListener(this, false);

		tv_cgName = (TextView) getActivity().findViewById(R.id.tv_cg_name);

	}

	/**
	 * Converts dp to pixels, rounding to nearest: at density 1.5, 6dp gives 9 + 0.5 = 9.5,
	 * truncated to 9; 3dp gives 4.5 + 0.5 = 5.
	 */
	private int dip2px(float dipValue) {
		float scale = getActivity().getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Rebuilds the advert pages and dots from adverts; it reads adverts.get(0), so callers must
	 * pass a non-empty list, which searchAdverts checks.
	 */
	private void setAdverts() {
		pageViews.clear();
		images = new ImageView[adverts.size()];
		for (int i = 0; i < adverts.size(); i++) {
			// 创建显示广告的imageview
			images[i] = new ImageView(getActivity());
			images[i].setScaleType(ImageView.ScaleType.FIT_START);
			images[i].setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			images[i].setAdjustViewBounds(true);
			// Shows a placeholder while loading or for an empty URL and a different drawable on
			// failure, caching in memory and on disc.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.big_default_cg)
					.showImageForEmptyUri(R.drawable.big_default_cg)
					.showImageOnFail(R.drawable.big_default_cg_click)
					.cacheInMemory(true).cacheOnDisc(true).build();
			String imgUrlString = adverts.get(i).getImgUrl();
			// Paths that do not start with "http" are taken as relative and are prefixed with
			// ApplicationEx.ipOfIMG. Paths shorter than 4 characters are treated as relative too.
			if (!imgUrlString.startsWith("http")) {
				imageLoader.displayImage(ApplicationEx.ipOfIMG + imgUrlString,
						images[i], options);
				// The full URL is stored in the tag so the click handler can reload the same
				// image.
				images[i].setTag(ApplicationEx.ipOfIMG + imgUrlString);
			} else {
				imageLoader.displayImage(imgUrlString, images[i], options);
				images[i].setTag(imgUrlString);
			}

			images[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView image = (ImageView) v;
					int width = image.getDrawable().getBounds().width();
					int height = image.getDrawable().getBounds().height();
					// 仍是占位图时允许联网重新加载一次
					if (width == ApplicationEx.bWidth
							&& height == ApplicationEx.bHeight) {
						// Network downloads are enabled on the shared ImageLoader for this one
						// load; the complete and failed callbacks deny them again.
						ImageLoader.getInstance().denyNetworkDownloads(false);
						ImageLoader.getInstance().displayImage(
								v.getTag().toString(), (ImageView) v, null,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(
											String arg0, View arg1) {

									}

									@Override
									public void onLoadingFailed(
											String arg0, View arg1,
											FailReason arg2) {
										ImageLoader.getInstance()
												.denyNetworkDownloads(true);
									}

									@Override
									public void onLoadingComplete(
											String arg0, View arg1,
											Bitmap arg2) {
										ImageLoader.getInstance()
												.denyNetworkDownloads(true);
									}

									@Override
									public void onLoadingCancelled(
											String arg0, View arg1) {

									}
								});
					}
				}
			});

			pageViews.add(images[i]);
		}
		// 设置广告位置的imageview
		imageViews = new ImageView[adverts.size()];
		group = (ViewGroup) getActivity().findViewById(R.id.viewGroup);
		// Clearing first keeps repeated calls from stacking old dots and titles.
		group.removeAllViews();
		viewPager = (ViewPager) getActivity().findViewById(R.id.img_advert);
		// The title view goes into the group first and the dots after it; it starts with the first
		// advert's title to match page 0.
		tv_cgName.setText(adverts.get(0).getTitle());
		group.addView(tv_cgName);
		// One shared params object: each dot is 6dp square with 3dp on every side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				dip2px(6), dip2px(6));
		lp.setMargins(dip2px(3), dip2px(3), dip2px(3), dip2px(3));
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(getActivity());
			imageView.setLayoutParams(lp);
			imageViews[i] = imageView;

			// Only dot 0 starts focused, matching the pager's first page.
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}

			group.addView(imageViews[i]);
		}
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

	}

	/**
	 * Pages are the ImageViews themselves, so instantiateItem returns the view and
	 * isViewFromObject compares identity.
	 */
	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes the page's view by index, undoing instantiateItem.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; on restore, pages are rebuilt from pageViews.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Focuses the selected dot and shows its title, then resets all other dots; with 3
		 * adverts, selecting 2 leaves dots 0 and 1 normal.
		 */
		@Override
		public void onPageSelected(int arg0) {

			imageViews[arg0].setBackgroundResource(R.drawable.page_indicator_focused);
			tv_cgName.setText(adverts.get(arg0).getTitle());
			for (int i = 0; i < imageViews.length; i++) {
				if (arg0 != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}

	}

	private void searchAdverts() {
		// Asks for adverts of type 8 sorted by sort ascending.
		mApi.getAdverts(mApi.iniMyJson(null,
				mApi.iniFilterInfo("type", "=", "8"),
				mApi.iniSortInfo("sort", "ASC"), null, null),
				new APICallback() {

					@Override
					public void onstart(ProgressDialog mProgressDialog) {
					}

					@Override
					public void onSucess(JSONObject response,
							ProgressDialog mProgressDialog, Bundle data) {
						try {
							JSONArray loginArray = response
									.getJSONArray("data");
							// An empty array keeps the previous adverts and pager, which also
							// protects the get(0) in setAdverts.
							if ((loginArray != null)
									&& (loginArray.length() >= 1)) {
								adverts.clear();
								for (int i = 0; i < loginArray.length(); i++) {
									JSONObject object = (JSONObject) loginArray
											.get(i);
									Advert advert = new Advert();
									advert.setTitle(object.getString("title"));
									advert.setImgUrl(object
											.getString("img_attachment.attachmentPath"));
									adverts.add(advert);
								}
								setAdverts();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errmes,
							ProgressDialog mProgressDialog, Bundle data) {
						if (YueZhan.this.mProgressDialog != null
								&& YueZhan.this.mProgressDialog.isShowing()) {
							YueZhan.this.mProgressDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Loads the first 10 type-2 warbands, highest level first; this is also the only load a
	 * pull-to-refresh repeats.
	 */
	private void getWarbandZd() {
		lfi.clear();
		lfi.add(mApi.iniFilterInfo("type", "=", "2"));
		mApi.getWarband(mApi.iniMyJsonByFilterList(mApi.iniPageInfo("1", "10"), lfi, mApi.iniSortInfo("level", "DESC"), null), new APICallbackRoot(){
			@Override
			public void onstart(ProgressDialog mProgressDialog) { 
			}

			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) { 
				try {
					if(response.getString("success").equals("true")){
						// Clearing before parsing means a parse failure leaves the list empty,
						// with no notify and nothing logged.
						lWarbandsZd.clear();
						List<Warband> temp = gson.fromJson(response.getJSONArray("data").toString(),  new TypeToken<List<Warband>>() {}.getType());
						lWarbandsZd.addAll(temp);
						if (gridIndex == 1) gridAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) { 
				if(YueZhan.this.mProgressDialog!=null && YueZhan.this.mProgressDialog.isShowing())
					YueZhan.this.mProgressDialog.dismiss();
			}
			
		});
	}
	/**
	 * Loads the first 10 type-1 warbands, highest level first.
	 */
	private void getWarbandDr() {
		lfi.clear();
		lfi.add(mApi.iniFilterInfo("type", "=", "1"));
		mApi.getWarband(mApi.iniMyJsonByFilterList(mApi.iniPageInfo("1", "10"), lfi, mApi.iniSortInfo("level", "DESC"), null), new APICallbackRoot(){
			@Override
			public void onstart(ProgressDialog mProgressDialog) { 
			}

			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) { 
				try {
					if(response.getString("success").equals("true")){
						// Parsing before clearing means a failure keeps the old entries.
						List<Warband> temp = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<Warband>>() {}.getType());
						lWarbandsDr.clear();
						lWarbandsDr.addAll(temp);
						if (gridIndex == 2) gridAdapterdr.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) { 
				if(YueZhan.this.mProgressDialog!=null && YueZhan.this.mProgressDialog.isShowing())
					YueZhan.this.mProgressDialog.dismiss();
			}
			
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checks only resultCode, and both child screens use request code 0, so any child
		// returning 1 reloads the status-1 list.
		switch (resultCode) {
		case 1:
			getWarListzx();
			break;
		default:
			break;
		}

	}

	/**
	 * main stays referenced after the view is destroyed, so the next onCreateView reuses it.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getWarbandZd();
		isShow = true;
		pullToRefreshView.onHeaderRefreshComplete();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		// tab1 and tab2 swap the strip adapter; tab3 and tab4 swap the list adapter; the two image
		// buttons open screens once levels are cached.
		switch (view.getId()) {
		case R.id.tab2:
			main.findViewById(R.id.tab1).setSelected(false);
			view.setSelected(true);
			gridIndex = 2;
			grid.setAdapter(gridAdapterdr);
			break;
		case R.id.yuezhan_iv:
			if (ApplicationEx.warbandLevel == null) {
				// After the level lookup finishes, case 1 in searchWarBandLevel opens WarAdd.
				searchWarBandLevel(1);
			} else {
				// A null userNmae gets a login prompt instead of opening WarAdd.
				if (ApplicationEx.userNmae != null) {
					Intent intent = new Intent(getActivity(), WarAdd.class);
					startActivityForResult(intent, 0);
				} else {
					Toast.makeText(getActivity(), "请先登录!", Toast.LENGTH_SHORT)
							.show();
				}

			}
			break;
		case R.id.yingzhan_iv:
			if (ApplicationEx.warbandLevel == null) {
				searchWarBandLevel(2);
			} else {
				Intent intent = new Intent(getActivity(), WarList.class);
				intent.putExtra("warTypeLeaderId", 3);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.tab1:
			main.findViewById(R.id.tab2).setSelected(false);
			view.setSelected(true);

			gridIndex = 1;
			grid.setAdapter(gridAdapter);
			break;
		case R.id.tab3:
			main.findViewById(R.id.tab4).setSelected(false);
			view.setSelected(true);
			listIndex = 1;
			list.setAdapter(warAdapterzx);
			// Both lists share one saved offset, so switching tabs puts the new list at the old
			// list's scroll position.
			list.setSelectionFromTop(mFirstItem, mFirstItemTop);
			break;
		case R.id.tab4:
			main.findViewById(R.id.tab3).setSelected(false);
			view.setSelected(true);
			listIndex = 2;
			list.setAdapter(warAdapterzj);
			list.setSelectionFromTop(mFirstItem, mFirstItemTop);
			break;
		default:
			break;
		}
	}

	private void setListViewZJ() {
		// Reapplies the adapter flags set at creation and notifies whether or not tab4 is showing.
		warAdapterzj.setIsAddWar(true);
		warAdapterzj.setIsMainFlag(1);
		warAdapterzj.notifyDataSetChanged();
	}

	// type: 1 发起约战, 2 应战列表, 3 约战详情, 其他仅缓存等级
	private void searchWarBandLevel(final int type) {
		// Fetches the full level table without filters, caches it in ApplicationEx.warbandLevel,
		// then finishes the action type names; other type values only cache.
		mApi.getWarBandLevel(mApi.iniMyJson(null, null, null, null, null),
				new APICallback() {

					@Override
					public void onstart(ProgressDialog mProgressDialog) {
					}

					@Override
					public void onSucess(JSONObject response,
							ProgressDialog mProgressDialog, Bundle data) {
						try {
							if (response.getString("success").equals("true")) {
								// The empty list is replaced at once by the parsed one on the next
								// statement.
								ApplicationEx.warbandLevel = new ArrayList<WarbandLevel>();
								ApplicationEx.warbandLevel = gson
										.fromJson(
												response.getJSONArray("data")
														.toString(),
												new TypeToken<List<WarbandLevel>>() {
												}.getType());
								switch (type) {
								case 1:
									Intent intent = new Intent(getActivity(),
											WarAdd.class);
									startActivityForResult(intent, 0);
									break;
								case 2:
									Intent intent2 = new Intent(getActivity(),
											WarList.class);
									intent2.putExtra("warTypeLeaderId", 3);
									startActivity(intent2);
									break;
								case 3:
									// The war is looked up in whichever adapter the list holds
									// when the response arrives, using the saved position.
									War warItem = (War) list.getItemAtPosition(position);
									Intent intent3 = new Intent(getActivity(),
											WarDetail.class);
									intent3.putExtra("war", warItem);
									// Started without a request code, so closing this detail
									// screen does not reach onActivityResult.
									startActivity(intent3);
									break;

								default:
									break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// On failure warbandLevel stays null, so the next tap repeats the lookup.
					@Override
					public void onFailure(String errmes,
							ProgressDialog mProgressDialog, Bundle data) {

					}
				});
	}
}
