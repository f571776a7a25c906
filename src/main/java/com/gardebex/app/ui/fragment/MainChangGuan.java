/*
 * Builds the venue home screen: an advert carousel, a match banner, a paged grid of shop
 * categories and a list of recommended shops. When the activity is created, the fragment reads the
 * saved city, wires up its views and starts three requests: adverts, recommended shops and
 * categories. Their callbacks fill in the widgets. The category callback merges the server's
 * categories with click counts stored in the local database, saves them and rebuilds the grid
 * pager from the database. Pull-to-refresh sends the same three requests again. The city lives in
 * ApplicationEx and the "city" preferences, and both request builders reuse the lfi filter list.
 */
package com.gardebex.app.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.model.base.MyJson;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.model.base.Advert;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.Shop;
import com.gardebex.app.model.base.ShopCate;
import com.gardebex.app.service.DownloadService;
import com.gardebex.app.ui.activity.CGAdvertsAutoActivity;
import com.gardebex.app.ui.activity.ChangGuanDetail;
import com.gardebex.app.ui.activity.HotMatch;
import com.gardebex.app.ui.activity.SearchDictionary;
import com.gardebex.app.ui.activity.ShopList;
import com.gardebex.app.ui.activity.UserLogin;
import com.gardebex.app.ui.adapter.MainProAdapter;
import com.gardebex.app.ui.adapter.MyViewPagerAdapter;
import com.gardebex.app.ui.adapter.ShopAdapter;
import com.gardebex.app.ui.view.City;
import com.gardebex.app.ui.view.CityChoose;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.gardebex.app.util.Constant;
import com.gardebex.app.util.Utility;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.wp.gardebex.app.ApplicationEx;
import com.wp.gardebex.app.NotificationDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainChangGuan extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {
	/**
	 * The root view is inflated once and kept, so the fragment rebuilds nothing when its view is
	 * requested again.
	 */
	private View main;
	private TextView city_tv, tv_search;
	private LinearLayout matchLayout;
	private ImageView matchView;
	private ImageView imageView;
	private ImageView[] imageViews;

	private ImageView ADimageView;
	private ImageView[] ADimageViews;
	private ImageView[] ADimages;

	private ViewGroup group;
	private ViewPager viewPager;
	private MyViewPagerAdapter adapter;
	private ArrayList<GridView> array;

	private ViewGroup ADgroup;
	private ViewPager ADviewPager;
	ImageView[] images;
	/**
	 * Advert list kept as a field.
	 */
	List<Advert> reCate = new ArrayList<Advert>();

	private PullToRefreshView pullToRefreshView;
	private API mApi;
	private SharedPreferences sp;
	/**
	 * Page number and page size for the recommended shop request, sent as strings.
	 */
	private int row = 1, size = 10;
	private ListView list = null;
	/**
	 * Replaced by each successful shop response. List clicks index into it after skipping the
	 * header row.
	 */
	private List<Shop> shopItems = new ArrayList<Shop>();
	private Shop shopItem;
	/**
	 * Categories from the local database, ordered by ascending clickCounts. The category callback
	 * reads them to keep stored click counts.
	 */
	private List<ShopCate> localShopCate = new ArrayList<ShopCate>();
	/**
	 * One filter list shared by searchIsRecommend and searchShopCate. Each of them clears it
	 * before refilling it.
	 */
	private List<FilterInfo> lfi = new ArrayList<FilterInfo>();
	private Gson gson = new Gson();
	private ShopAdapter ila;
	private Dao<ShopCate, String> shopCateDao;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Scroll position saved when the list stops scrolling. Selecting tab2 restores it.
	 */
	private int mFirstItem = 0;
	private int mFirstItemTop = 0;

	/**
	 * Categories per grid page. It is a float so that the page-count division is not integer
	 * division.
	 */
	private static final float APP_PAGE_SIZE = 8.0f;

	/**
	 * Link of the type 4 advert. The match banner click opens it.
	 */
	private String urlString;

	/**
	 * Pages of the advert pager. The pager adapter and the auto-advance helper both use this list.
	 */
	private ArrayList<View> ADpageViews = new ArrayList<View>();
	private List<Advert> adverts = new ArrayList<Advert>();
	private CGAdvertsAutoActivity autoActivity;

	// moves the advert pager to the page given in msg.what
	public Handler hl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A Handler made with no arguments is bound to the looper of the thread that
			// constructs the fragment, so this call runs on that thread.
			ADviewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is built only on the first call. Later calls return the same view.
		if (main == null) {
			main = inflater.inflate(R.layout.main_changguan, container, false);
			list = (ListView) main.findViewById(R.id.list);
			View head = inflater.inflate(R.layout.main_changguan_head, list,
					false);
			// The header is added here, before onActivityCreated sets the adapter; older platform
			// versions require that order. The header also shifts every shop position down by one.
			list.addHeaderView(head);
			list.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {// 当停止滚动时
						// 获取可视的第一个view
						mFirstItem = view.getFirstVisiblePosition();
						// 获取与该view的顶部的偏移量
						mFirstItemTop = view.getChildAt(0).getTop();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
			viewPager = (ViewPager) main.findViewById(R.id.img_advert);
			group = (ViewGroup) main.findViewById(R.id.viewGroup);
			matchLayout = (LinearLayout) main.findViewById(R.id.cg_match_ll);
			matchView = (ImageView) main.findViewById(R.id.cg_match_iv);
			matchView.setOnClickListener(this);
			main.findViewById(R.id.cg_book_iv).setOnClickListener(this);
			main.findViewById(R.id.cg_free_iv).setOnClickListener(this);
			tv_search = (TextView) main.findViewById(R.id.tv_search);
			tv_search.setOnClickListener(this);
			main.findViewById(R.id.main_message_iv).setOnClickListener(this);
		}
		// A view can have only one parent. Returning the reused root without detaching it from its
		// old container would make adding it again fail.
		ViewGroup parent = (ViewGroup) main.getParent();
		if (parent != null) {
			parent.removeView(main);
		}
		return main;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mApi doubles as a first-run flag, so the requests and the adapter are set up once per
		// fragment instance, even when the view is requested again.
		if (mApi == null) {
			mApi = new API(getActivity());
			ila = new ShopAdapter(getActivity());
			list.setAdapter(ila);

			sp = getActivity().getSharedPreferences("city", 0);
			// With no saved city, the user is sent to CityChoose. The requests below still run
			// with whatever ApplicationEx.cityName holds, and onResume reloads the shops once the
			// city changes.
			if (sp.getString("cityName", "").equals("")) {
				Toast.makeText(getActivity(), "请选择城市!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(), CityChoose.class);
				startActivity(intent);
			} else {
				ApplicationEx.cityName = sp.getString("cityName", "");
				ApplicationEx.cityPid = sp.getString("cityPid", "");
			}
			// findViews must run first. It sets city_tv, which getCityList and onResume write to,
			// and it registers the list and pager listeners.
			findViews();
			searchHotMatch();
			searchIsRecommend();
			searchShopCate();

			// The located city, without its trailing "市", is compared with the stored name. A
			// missing city throws here, and the catch below swallows it.
			try {
				if (!sp.getString("cityName", "").equals("")
						&& ApplicationEx.location != null
						&& !ApplicationEx.cityName.equals(Utility.cityName(ApplicationEx.location.getCity()))) {
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.message_title)
							.setCancelable(false)
							.setMessage(
									"您的所在地是"
											+ Utility.cityName(ApplicationEx.location.getCity())
											+ ",是否切换至"
											+ Utility.cityName(ApplicationEx.location.getCity()) + "?")
							.setPositiveButton(R.string.OK_text,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface d,
												int which) {
											// Confirming starts getCityList, which looks the
											// located city up in the server's city list.
											getCityList();
										}
									})
							.setNegativeButton(R.string.cancel_text,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).show();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so any RESULT_OK result opens ShopList with its searchName
		// extra. The search screen is started with request code 1001.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Intent intent = new Intent(getActivity(), ShopList.class);
			intent.putExtra("searchName", data.getStringExtra("searchName"));
			startActivity(intent);
			break;
		}
	}

	/**
	 * Posts an empty query for all cities. On success it picks the located city or the default,
	 * stores it in ApplicationEx and the preferences, updates the label and reloads the
	 * recommended shops.
	 */
	private void getCityList() {
		// 1.get all the city from server
		MyJson PostData = mApi.iniMyJson(null, null, null, null, null);
		mApi.getCity(PostData, new APICallback() {
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				mProgressDialog.show();
				mProgressDialog.setMessage("正在切换...");
			}

			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog,
					Bundle data) {
				Toast.makeText(getActivity(), "网络异常,自动切换失败,请尝试手动切换",
						Toast.LENGTH_SHORT).show();
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				try {
					// If the city list was loaded, switch to the city of the
					// current location, or fall back to the default city.
					if (response.getString("success").equals("true")) {
						Gson gson = new Gson();
						java.util.ArrayList<City> list = new java.util.ArrayList<City>();
						Type mType = new TypeToken<List<City>>() {
						}.getType();
						list = gson.fromJson(response.getJSONArray("data")
								.toString(), mType);
						// Server cities are matched by the located city without its trailing "市".
						// The first match wins.
						boolean exsit = false;
						for (int i = 0; i < list.size(); i++) {
							if (Utility.cityName(ApplicationEx.location.getCity())
									.equals(list.get(i).getName())) {
								ApplicationEx.cityName = list.get(i).getName();
								ApplicationEx.cityPid = list.get(i).getPid();
								exsit = true;
								Toast.makeText(
										getActivity(),
										"切换成功,当前选择地区为:[" + ApplicationEx.cityName
												+ "]", Toast.LENGTH_SHORT)
										.show();
								break;
							}
						}
						// With no match, the city falls back to name "武汉" and pid "1".
						if (exsit == false) {
							ApplicationEx.cityName = "武汉";
							ApplicationEx.cityPid = "1";
							Toast.makeText(getActivity(),
									"对不起,您所在的区域暂不支持,系统将默认显示武汉",
									Toast.LENGTH_SHORT).show();
						}
						// Each preference is written in its own edit and committed synchronously.
						sp.edit().putString("cityName", ApplicationEx.cityName)
								.commit();
						sp.edit().putString("cityPid", ApplicationEx.cityPid)
								.commit();
						city_tv.setText(ApplicationEx.cityName);
						// The shop list is filtered by city, so it is reloaded for the new one.
						searchIsRecommend();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Parses the recommended shops, turns relative image paths into full URLs and hands the list
	 * to the adapter. Failures and parse errors are ignored, so the list keeps its previous rows.
	 */
	private APICallback shopsCallback = new APICallback() {
		@Override
		public void onstart(ProgressDialog mProgressDialog) {

		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			try {
				if (response.getString("success").equals("true")) {
					shopItems = gson.fromJson(response.getJSONArray("data")
							.toString(), new TypeToken<List<Shop>>() {
					}.getType());
					for (int i = 0; i < shopItems.size(); i++) {
						if (shopItems.get(i).getImgUrl() != null
								&& !(shopItems.get(i).getImgUrl().trim()
										.equals(""))) {
							String imgUrlString = shopItems.get(i).getImgUrl();
							// Only the first four characters are compared, so "https" URLs also
							// count as absolute. A path like "upload/a.jpg" becomes ipOfIMG +
							// "upload/a.jpg".
							if (!(imgUrlString.substring(0, 4)
									.equals("http"))) {
								shopItems.get(i).setImgUrl(
										ApplicationEx.ipOfIMG + imgUrlString);
							}
						}
					}
					ila.setListItems(shopItems);
					ila.setIsMain(1);
					ila.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
		}
	};

	/**
	 * Handles the hot category list. It fixes each image path, chooses a click count, saves each
	 * category and then rebuilds the grid. It relies on shopCateDao and localShopCate, which
	 * searchShopCate loads through iniGroup before sending the request.
	 */
	private APICallback shopCateCallback = new APICallback() {
		@Override
		public void onstart(ProgressDialog mProgressDialog) {

		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {

			try {
				if (response.getString("success").equals("true")) {
					List<ShopCate> shopCateItems = gson.fromJson(
							response.getJSONArray("data").toString(),
							new TypeToken<List<ShopCate>>() {
							}.getType());
					for (int i = 0; i < shopCateItems.size(); i++) {
						if (shopCateItems.get(i).getImgUrl() != null
								&& !(shopCateItems.get(i).getImgUrl().trim()
										.equals(""))) {
							String imgUrlString = shopCateItems.get(i)
									.getImgUrl();
							if (!(imgUrlString.substring(0, 4)
									.equals("http"))) {
								shopCateItems
										.get(i)
										.setImgUrl(
												ApplicationEx.ipOfIMG
														+ imgUrlString);
							}
						}
						// keep the locally stored click counts, else start from the sort id
						if (localShopCate == null
								|| localShopCate.size() == 0) {
							shopCateItems.get(i).setClickCounts(
									shopCateItems.get(i).getSortId());
						} else {
							for (int j = 0; j < localShopCate.size(); j++) {
								if (shopCateItems.get(i).getID() == localShopCate
										.get(j).getID()) {
									if (localShopCate.get(j).getClickCounts() != 0) {
										shopCateItems.get(i).setClickCounts(
												localShopCate.get(j)
														.getClickCounts());
									}
								}
							}
						}

						// createOrUpdate inserts the row or overwrites the one with the same id,
						// so a repeated refresh does not duplicate categories.
						shopCateDao.createOrUpdate(shopCateItems.get(i));
					}

					// Adds a fixed "全部" entry with id 101010 and click count 100. The id is fixed,
					// so each refresh overwrites the same row.
					ShopCate scm = new ShopCate();
					scm.setID(101010);
					scm.setCateName("全部");
					scm.setSortId(100);
					scm.setClickCounts(100);
					shopCateDao.createOrUpdate(scm);

					// Rebuilds the pager from the database, so the saved categories and the "全部"
					// entry appear ordered by click count.
					iniGroup();
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
		}
	};

	/**
	 * Requests adverts of types 1, 4 and 12 and sorts each one by its "type.id". Type 4 fills the
	 * match banner, type 12 is saved to storage as the start image, and every other type goes into
	 * the carousel.
	 */
	private void searchHotMatch() {

		MyJson PostData = mApi.iniMyJson(null,
				mApi.iniFilterInfo("type", "in", "1, 4, 12"), null, null, null);
		mApi.getAdverts(PostData, new APICallback() {
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
			}

			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				System.out.println("========" + response);
				try {
					// type 4: match banner, type 12: start advert, others: advert pager
					if (response.getString("success").equals("true")) {
						JSONArray loginArray = response.getJSONArray("data");
						// The carousel list is cleared only when the response has data, so an
						// empty response keeps the previous adverts.
						if (loginArray != null && loginArray.length() >= 1) {
							adverts.clear();
							for (int i = 0; i < loginArray.length(); i++) {
								JSONObject object = (JSONObject) loginArray
										.get(i);
								// If several type 4 adverts arrive, the last one sets urlString
								// and the banner image.
								if (object.getString("type.id").equals("4")) {
									urlString = object.getString("url");
									String imgUrlString = object
											.getString("img_attachment.attachmentPath");
									if (urlString != null
											&& imgUrlString != null) {
										matchLayout.setVisibility(View.VISIBLE);
										if (!imgUrlString.startsWith("http")) {
											imgUrlString = ApplicationEx.ipOfIMG
													+ imgUrlString;
										}
										imageLoader.displayImage(imgUrlString,
												matchView);
									} else {
										matchLayout.setVisibility(View.GONE);
									}
								} else if (object.getString("type.id")
										.equals("12")) {
									String imgUrl = object
											.getString("img_attachment.attachmentPath");
									// The file name is the text after the last slash. For example,
									// "/img/start/a1.png" gives "a1.png", which saveStartAdvert
									// uses to tell whether this image is already stored.
									String imgNameString = imgUrl
											.substring(imgUrl.lastIndexOf("/") + 1);
									try {
										saveStartAdvert(imgUrl, imgNameString);
									} catch (Exception e) {
										e.printStackTrace();
										Log.v("SaveStartAdvert:", "exception:"
												+ e.getMessage());
									}

								} else {
									Advert advert = new Advert();
									advert.setTitle(object.getString("title"));
									advert.setImgUrl(object
											.getString("img_attachment.attachmentPath"));
									advert.setUrl(object.getString("url"));
									adverts.add(advert);
								}
							}
							// The carousel is built only when at least one advert of another type
							// arrived.
							if (null != adverts && adverts.size() >= 1) {
								setAdverts();
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errmes,
					ProgressDialog mProgressDialog, Bundle data) {
			}
		});
	}

	/**
	 * Stores the start image under the given name. If a file with that name already exists, it
	 * does nothing. Otherwise it deletes one old file and downloads the image on a new thread, so
	 * the caller returns before the download ends.
	 */
	public void saveStartAdvert(final String path, final String name)
			throws Exception {
		File f = new File(Constant.START_ADVERT_SDCARD_DIR, name);
		if (!f.exists()) {
			// 服务器图片已更新删除SDCARD中的原图片
			File sdcardDir = new File(Constant.START_ADVERT_SDCARD_DIR);
			File[] files = sdcardDir.listFiles();

			// Only files[0] is deleted. listFiles returns no set order, so if several files are
			// present, which one goes is not fixed.
			if (files != null && files.length >= 1) {
				files[0].delete();
			}
			// save start advert to sdcard
			new Thread() {
				@Override
				public void run() {
					try {
						// A relative path gets the ipOfIMG prefix, the same rule the callbacks
						// use.
						URL url = new URL(path.startsWith("http") ? path
								: ApplicationEx.ipOfIMG + path);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						// The connection attempt gives up after 5000 ms. Only a 200 response is
						// written to the file.
						conn.setConnectTimeout(5000);
						conn.setRequestMethod("GET");
						conn.setDoInput(true);
						if (conn.getResponseCode() == 200) {
							InputStream is = conn.getInputStream();
							FileOutputStream fos = new FileOutputStream(
									new File(Constant.START_ADVERT_SDCARD_DIR,
											name));
							// Copies in 1024-byte chunks until read returns -1. Any exception on
							// this thread is discarded.
							byte[] buffer = new byte[1024];
							int len;
							while ((len = is.read(buffer)) != -1) {
								fos.write(buffer, 0, len);

							}
							is.close();
							fos.close();
						}
					} catch (Exception e) {
					}
				}
			}.start();
		}
	}

	@Override
	public void onResume() {
		// The city may have changed in another screen, such as CityChoose. A label that differs
		// from ApplicationEx.cityName triggers a shop reload. city_tv is set in findViews, which
		// runs before the first onResume.
		if (!city_tv.getText().toString().equals(ApplicationEx.cityName)) {
			city_tv.setText(ApplicationEx.cityName);
			searchIsRecommend();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id for the search box, city picker, message icon, the two shop
		// filters, the match banner and tab2.
		switch (v.getId()) {
		case R.id.tv_search:
			Intent intent = new Intent(getActivity(), SearchDictionary.class);
			// Request code 1001. onActivityResult opens the search results.
			startActivityForResult(intent, 1001);
			break;
		case R.id.city_Ll:
			intent = new Intent(getActivity(), CityChoose.class);
			startActivity(intent);
			break;
		case R.id.main_message_iv:
			intent = new Intent(getActivity(), NotificationDetails.class);
			startActivity(intent);
			break;
		case R.id.cg_book_iv:
			// The "cg_book_iv" button passes isFree=1, and cg_free_iv passes supportYouhui=1, to
			// ShopList.
			intent = new Intent(getActivity(), ShopList.class);
			intent.putExtra("isFree", "1");
			startActivity(intent);
			break;
		case R.id.cg_free_iv:
			intent = new Intent(getActivity(), ShopList.class);
			intent.putExtra("supportYouhui", "1");
			startActivity(intent);
			break;
		case R.id.cg_match_iv:
			// The match page needs a logged-in user. If no type 4 advert has set urlString, the
			// click does nothing.
			if (ApplicationEx.userId == null) {
				Toast.makeText(getActivity(), "请先登录!", Toast.LENGTH_SHORT).show();
				intent = new Intent(getActivity(), UserLogin.class);
				startActivity(intent);
			} else {
				if (urlString != null) {
					intent = new Intent(getActivity(), HotMatch.class);
					intent.putExtra("url", urlString);
					startActivity(intent);
				}
			}
			break;

		case R.id.tab2:
			// Restores the list adapter and the scroll position saved in onScrollStateChanged.
			main.findViewById(R.id.tab1).setSelected(false);
			v.setSelected(true);
			list.setAdapter(ila);
			list.setSelectionFromTop(mFirstItem, mFirstItemTop);
			break;
		}
	}

	/**
	 * Loads the DAO and the stored categories, then builds one four-column GridView for every
	 * eight categories plus one indicator dot per page. If the database has no categories, the
	 * pager and dots stay as they were. SQL errors are only logged.
	 */
	private void iniGroup() {
		try {
			shopCateDao = ApplicationEx.getDataHelper(getActivity())
					.getShopCateDao();
			localShopCate = shopCateDao.queryBuilder()
					.orderBy("clickCounts", true).query();
			if (localShopCate != null && localShopCate.size() != 0) {
				// Old dots are removed first so that a refresh does not add a second set.
				group.removeAllViews();
				// Float division rounds the page count up. For example, 14 categories / 8.0 =
				// 1.75, giving 2 pages. Integer division would drop the partial page.
				int PageCount = (int) Math.ceil(localShopCate.size()
						/ APP_PAGE_SIZE);

				imageViews = new ImageView[PageCount];
				array = new ArrayList<GridView>();
				for (int i = 0; i < PageCount; i++) {
					GridView scPage = new GridView(getActivity());
					// Each MainProAdapter gets the full list and its page index, and works out its
					// own slice from that index.
					MainProAdapter mpa = new MainProAdapter(getActivity(),
							localShopCate, i);
					// Only the final page is flagged with setIsLast.
					if (i == PageCount - 1) {
						mpa.setIsLast(true);
					}
					scPage.setAdapter(mpa);
					scPage.setNumColumns(4);
					scPage.setBackgroundColor(Color.parseColor("#f0efed"));
					scPage.setHorizontalSpacing(2);
					scPage.setVerticalSpacing(2);
					array.add(scPage);

					imageView = new ImageView(getActivity());
					// The dots are 20 by 20 pixels with 10-pixel margins. These sizes are raw
					// pixels, not dp.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
					lp.setMargins(10, 10, 10, 10);
					imageView.setLayoutParams(lp);
					imageViews[i] = imageView;

					// The first dot starts focused to match page 0.
					if (i == 0) {
						imageViews[i]
								.setBackgroundResource(R.drawable.page_indicator_focused);
					} else {
						imageViews[i]
								.setBackgroundResource(R.drawable.page_indicator);
					}

					group.addView(imageViews[i]);
				}
				adapter = new MyViewPagerAdapter(getActivity(), array);
				viewPager.setAdapter(adapter);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Converts dp to pixels, rounding by adding 0.5 before truncating. At density 1.5, 6 dp gives
	 * 6 * 1.5 + 0.5 = 9.5, which becomes 9.
	 */
	private int dip2px(float dipValue) {
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Builds one image page per advert and one dot per page, attaches the pager adapter and the
	 * page listener, and restarts the auto-advance helper. The pager and the dot container are
	 * looked up in the activity's view tree, so the fragment must be attached.
	 */
	public void setAdverts() {
		ADpageViews.clear();
		ADimages = new ImageView[adverts.size()];
		for (int i = 0; i < adverts.size(); i++) {
			ADimages[i] = new ImageView(getActivity());
			ADimages[i].setScaleType(ImageView.ScaleType.FIT_START);
			ADimages[i].setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ADimages[i].setAdjustViewBounds(true);
			// The loading and empty-URI placeholder is big_default_cg, and the failure image is
			// big_default_cg_click. Images are cached in memory and on disc.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.big_default_cg)
					.showImageForEmptyUri(R.drawable.big_default_cg)
					.showImageOnFail(R.drawable.big_default_cg_click)
					.cacheInMemory(true).cacheOnDisc(true).build();
			final String imgUrlString = adverts.get(i).getImgUrl();
			final String url = adverts.get(i).getUrl();
			if (!imgUrlString.startsWith("http")) {
				imageLoader.displayImage(ApplicationEx.ipOfIMG + imgUrlString,
						ADimages[i], options);
				// The tag keeps the full URL so that a click can reload the same image.
				ADimages[i].setTag(ApplicationEx.ipOfIMG + imgUrlString);
			} else {
				imageLoader.displayImage(imgUrlString, ADimages[i], options);
				ADimages[i].setTag(imgUrlString);
			}

			ADimages[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens the advert link through a chooser.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					intent = Intent.createChooser(intent, null);
					startActivity(intent);
					ImageView image = (ImageView) arg0;
					int width = image.getDrawable().getBounds().width();
					int height = image.getDrawable().getBounds().height();
					// a placeholder-sized image is reloaded with network downloads allowed once
					if (width == ApplicationEx.bWidth
							&& height == ApplicationEx.bHeight) {
						ImageLoader.getInstance()
								.denyNetworkDownloads(false);
						ImageLoader.getInstance().displayImage(
								arg0.getTag().toString(), (ImageView) arg0,
								null, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {

									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										ImageLoader.getInstance()
												.denyNetworkDownloads(true);
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										ImageLoader.getInstance()
												.denyNetworkDownloads(true);
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {

									}
								});
					}
				}
			});

			ADpageViews.add(ADimages[i]);
		}
		ADimageViews = new ImageView[adverts.size()];
		ADgroup = (ViewGroup) getActivity().findViewById(R.id.viewGroup_s);
		ADgroup.removeAllViews();
		ADviewPager = (ViewPager) getActivity().findViewById(R.id.img_advert_s);
		// One LayoutParams object, 6 dp square with 3 dp margins, is shared by every advert dot.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip2px(6), dip2px(6));
		lp.setMargins(dip2px(3), dip2px(3), dip2px(3), dip2px(3));
		for (int i = 0; i < ADpageViews.size(); i++) {
			ADimageView = new ImageView(getActivity());

			ADimageView.setLayoutParams(lp);
			ADimageViews[i] = ADimageView;

			if (i == 0) {
				ADimageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				ADimageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}

			ADgroup.addView(ADimageViews[i]);
		}

		ADviewPager.setAdapter(new GuidePageAdapter());
		ADviewPager
				.setOnPageChangeListener(new GuideAdvertPageChangeListener());
		// The auto-advance helper gets this fragment and the page views. The handler above moves
		// the pager to the page number carried in msg.what. A reload stops the one before it.
		if (autoActivity != null) {
			// Stops the previous helper so that only one helper advances the pager.
			autoActivity.interrupt();
		}
		autoActivity = new CGAdvertsAutoActivity(this,
				ADpageViews);
		autoActivity.start();
	}

	/**
	 * Clears the shared filters and requests recommended shops: cate -1, isRecommend 1 and the
	 * current city, plus coordinates when a location is known. The request asks for page row with
	 * size items, sorted by "sort" descending.
	 */
	private void searchIsRecommend() {
		this.lfi.clear();
		lfi.add(mApi.iniFilterInfo("cate", "=", "-1"));
		lfi.add(mApi.iniFilterInfo("isRecommend", "=", "1"));
		lfi.add(mApi.iniFilterInfo("cityName", "=", ApplicationEx.cityName));
		if (ApplicationEx.location != null) {
			lfi.add(mApi.iniFilterInfo("lng", "=",
					ApplicationEx.location.getLatitude() + ""));
			lfi.add(mApi.iniFilterInfo("lat", "=",
					ApplicationEx.location.getLongitude() + ""));
		}
		MyJson PostData = mApi.iniMyJsonByFilterList(
				mApi.iniPageInfo(row + "", size + ""), lfi,
				mApi.iniSortInfo("sort", "DESC"), null);
		mApi.getShops(PostData, shopsCallback);
	}

	/**
	 * Calls iniGroup first so that shopCateDao and localShopCate are ready for shopCateCallback,
	 * and so that cached categories appear before the response. It then asks for up to 100 hot
	 * top-level categories sorted by sortId ascending.
	 */
	private void searchShopCate() {
		iniGroup();
		lfi.clear();
		lfi.add(mApi.iniFilterInfo("pid", "=", "-1"));
		lfi.add(mApi.iniFilterInfo("isHot", "=", "1"));
		MyJson PostData = mApi.iniMyJsonByFilterList(
				mApi.iniPageInfo("1", "100"), lfi,
				mApi.iniSortInfo("sortId", "ASC"), null);
		mApi.getShopCates(PostData, shopCateCallback);
	}

	/**
	 * Wires the views found in the activity (the city label, city picker and pull-to-refresh
	 * container) as well as the list and the category pager listeners.
	 */
	public void findViews() {
		city_tv = (TextView) getActivity().findViewById(R.id.city_tv);
		city_tv.setText(ApplicationEx.cityName);
		getActivity().findViewById(R.id.city_Ll).setOnClickListener(this);

		list.setFocusable(false);
		list.setDivider(getResources().getDrawable(R.color.background));
		list.setDividerHeight(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int positions, long id) {
				// position 0 is the list header
				if (positions < 1) {
					return;
				}
				// The header takes position 0, so list position 3 maps to shopItems.get(2).
				shopItem = shopItems.get(positions - 1);

				Intent intent = new Intent(getActivity(), ChangGuanDetail.class);
				intent.putExtra("shopId", shopItem.getID());
				intent.putExtra("shopName", shopItem.getShopName());
				intent.putExtra("project", shopItem.getProject());
				intent.putExtra("address", shopItem.getAddress());
				intent.putExtra("detail", shopItem.getDetail());
				intent.putExtra("phone", shopItem.getPhone());
				intent.putExtra("ratings", shopItem.getRatings());
				startActivity(intent);
			}
		});
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		pullToRefreshView = (PullToRefreshView) getActivity().findViewById(
				R.id.ptrv_reviewlist);
		pullToRefreshView.setOnHeaderRefreshListener(this, false);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The refresh-complete call below runs right after these requests are sent, without
		// waiting for their callbacks.
		searchHotMatch();
		searchIsRecommend();
		searchShopCate();
		pullToRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * Moves the focused dot of the category pager to the selected page.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The dot at arg0 is set focused on every pass, and every other dot is set back to
			// plain.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0]
						.setBackgroundResource(R.drawable.page_indicator_focused);

				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}

		}

	}

	/**
	 * Same dot handling for the advert pager, using ADimageViews.
	 */
	class GuideAdvertPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			ADimageViews[arg0]
					.setBackgroundResource(R.drawable.page_indicator_focused);

			for (int i = 0; i < ADimageViews.length; i++) {
				if (arg0 != i) {
					ADimageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}

		}

	}

	/**
	 * Serves the prebuilt advert views from ADpageViews. instantiateItem returns the view itself,
	 * so isViewFromObject is an identity check.
	 */
	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return ADpageViews.size();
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
		 * Removes the page view at that index from the pager when it goes out of range.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(ADpageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(ADpageViews.get(arg1));
			return ADpageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returns no state, so the pager restores nothing.
		 */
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
	 * Stops the auto-advance helper, then creates a DownloadService and calls its onDestroy
	 * directly.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (autoActivity != null) {
			autoActivity.interrupt();
		}
		DownloadService dService = new DownloadService();
		dService.onDestroy();
	}
}
