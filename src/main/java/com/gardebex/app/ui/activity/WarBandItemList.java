package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.WarbandItem;
import com.gardebex.app.ui.adapter.WarBandItemAdapter;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Paged list of one warband's members. Each row's buttons carry their list index as a view tag,
 * and onClick parses it into position before an update is sent.
 */
public class WarBandItemList extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {

	private PullToRefreshView pullToRefreshView;
	private ListView warBandItemListView;
	private WarBandItemAdapter warBandItemAdapter;
	private TextView imessagebox;
	private API mApi;
	/**
	 * First record of the page sent to the server, starting at 1. A footer refresh moves it on by
	 * size, so the pages start at 1, 11, 21 and so on. A header refresh sets it back to 1.
	 */
	private int row = 1;
	private int size = 10;
	/**
	 * Set by a footer refresh and cleared after a successful load. While true, fetched rows are
	 * appended to cur_list instead of replacing it.
	 */
	private boolean isPullUp = false;
	/**
	 * True while the pull view shows its own refresh state, so onstart does not also show the
	 * loading text.
	 */
	private boolean isShow = false;
	private List<WarbandItem> userOrderItems = new ArrayList<WarbandItem>();
	private List<WarbandItem> cur_list;
	private Gson gson = new Gson();
	private int position = 0;
	private WarbandItem warbandItem;
	/**
	 * Defaults to 3 when the intent has no extra. Any value other than 1 hides other users' status
	 * 3 and 5 records. A value of 2 also limits the query to statuses 2, 3 and 5.
	 */
	private int roleType = 3;
	private String warbandId = "";
	private String leaderId = "";
	private List<FilterInfo> lfi = new ArrayList<FilterInfo>();

	// 队员列表callback
	private APICallback warbandItemCallback = new APICallback() {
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
					userOrderItems = gson.fromJson(
							response.getJSONArray("data").toString(),
							new TypeToken<List<WarbandItem>>() {
							}.getType());

					// Removing an item shifts later items left, so i is stepped back to avoid
					// skipping the next record.
					for (int i = 0; i < userOrderItems.size(); i++) {
						if (roleType != 1
								&& (userOrderItems.get(i).getStatusId()
										.equals("3") || userOrderItems.get(i)
										.getStatusId().equals("5")))// roleType不为1时，状态为3或5的记录只保留自己的
						{
							if (!userOrderItems.get(i).getUserId()
									.equals(ApplicationEx.userId))// 他人的记录，隐藏
							{
								userOrderItems.remove(userOrderItems.get(i));
								i--;
							}
						}
					}

					// On the first page the fetched list itself becomes cur_list. Later pages are
					// copied into it below.
					if (row == 1) {
						cur_list = userOrderItems;
					}
					// Counts the rows left after filtering, so a page where every record was
					// hidden is also treated as empty.
					int size = userOrderItems.size();
					for (int i = 0; i < size; i++) {
						// If row is 1 and isPullUp is also true, cur_list is the same list as
						// userOrderItems. Adding to it inside this loop would then duplicate every
						// row.
						if (isPullUp) {
							cur_list.add(userOrderItems.get(i));
						}
					}
					// The adapter and its settings are bound only on the first page. Later pages
					// rely on notifyDataSetChanged.
					if (row == 1) {
						warBandItemAdapter.setListItems(cur_list);
						warBandItemAdapter.setRoleType(roleType);
						warBandItemAdapter.setLeaderId(leaderId);
						warBandItemListView.setAdapter(warBandItemAdapter);
					}
					warBandItemAdapter.notifyDataSetChanged();
					pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
					if (isPullUp) {
						if (size == 0) {
							Toast.makeText(WarBandItemList.this, "没有更多数据了!",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (size == 0) {
							imessagebox.setVisibility(View.VISIBLE);
							imessagebox.setText("没有查询到队员记录!");
						}
					}
					isShow = false;
					isPullUp = false;
				} else {
					String exception = response.getString("exception");
					imessagebox.setVisibility(View.VISIBLE);
					imessagebox.setText(exception);
				}

			} catch (Exception e) {
				Log.w("warbandItemList", "Exception=" + e.toString());
			}

		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
			imessagebox.setVisibility(View.VISIBLE);
			imessagebox.setText("数据加载失败,请稍候重试");
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
			if (isPullUp) {
				row = row - size;
				isPullUp = false;
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.warbanditem_list);
		mApi = new API(this);
		warBandItemAdapter = new WarBandItemAdapter(this);

		Intent intent = getIntent();
		if (intent != null) {
			roleType = intent.getIntExtra("roleType", 3);
			warbandId = intent.getStringExtra("warbandId");
			leaderId = intent.getStringExtra("leaderId");
		}

		findViews();
		getWarbanItem();
	}

	private void getWarbanItem() {
		lfi.clear();
		lfi.add(mApi.iniFilterInfo("warbandId", "=", warbandId));
		if (roleType == 2)
			lfi.add(mApi.iniFilterInfo("status", "in", "2,3,5"));
		mApi.getWarbandItem(mApi.iniMyJsonByFilterList(
				mApi.iniPageInfo(String.valueOf(row), String.valueOf(size)),
				lfi, null, null), warbandItemCallback);
	}

	/**
	 * Types 3 and 5 ask for confirmation before sending. Cancelling does nothing. Other types,
	 * such as 2, are sent at once.
	 */
	private void updateMember(final String type) {

		if (type.equals("3") || type.equals("5"))// 类型3和5需先确认
		{
			AlertDialog ad = new AlertDialog.Builder(this)
					.setTitle("提示信息")
					.setMessage("确定执行该操作吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									updateWarbandItem(type);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
			ad.show();
		} else {
			updateWarbandItem(type);
		}
	}

	private void updateWarbandItem(final String type) {
		List<WarbandItem> warbandItems = new ArrayList<WarbandItem>();
		WarbandItem warbandItem = new WarbandItem();
		warbandItem.setWarbandId(warbandId);
		// Uses the index taken from the clicked button's tag. It must still match cur_list, or the
		// wrong member is updated or an index exception follows.
		warbandItem.setUserId(cur_list.get(position).getUserId());
		warbandItem.setInfo("");
		warbandItem.setType(type);
		warbandItems.add(warbandItem);

		mApi.updateWarbandItem(mApi.iniMyJson(null, null, null, null,
				warbandItems), new APICallbackRoot() {
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				mProgressDialog.setMessage("正在执行操作...");
				mProgressDialog.show();
			}

			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				try {

					if (response.getString("success").equals("true")) {
						Toast.makeText(WarBandItemList.this, "操作成功",
								Toast.LENGTH_SHORT).show();

						userOrderItems = gson
								.fromJson(response.getJSONArray("data")
										.toString(),
										new TypeToken<List<WarbandItem>>() {
										}.getType());
						// Replaces only the clicked row with the first returned record. An empty
						// data array throws, and the catch then shows the failure toast.
						cur_list.set(position, userOrderItems.get(0));
						warBandItemAdapter.notifyDataSetChanged();
						// Result code 2 tells the calling activity that membership changed.
						setResult(2, new Intent());
					} else {
						String exception = response.getString("exception");
						Toast.makeText(WarBandItemList.this, exception,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(WarBandItemList.this, "操作失败，请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String errmes,
					ProgressDialog mProgressDialog, Bundle data) {
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(WarBandItemList.this, "操作失败，请稍后重试",
						Toast.LENGTH_SHORT).show();

			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Moves to the next page start, for example from 1 to 11 when size is 10.
		row = row + size;
		isPullUp = true;
		isShow = true;
		getWarbanItem();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		row = 1;
		isPullUp = false;
		isShow = true;
		getWarbanItem();
	}

	private void findViews() {
		imessagebox = (TextView) findViewById(R.id.imessagebox);
		warBandItemListView = (ListView) findViewById(R.id.lv_warbanditemlist);
		warBandItemListView.setDivider(getResources().getDrawable(
				R.color.background));

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_warbanditemlist);

		findViewById(R.id.return_list).setOnClickListener(this);

		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_list:
			finish();
			break;

		case R.id.ref_btn:
			position = Integer.parseInt(view.getTag().toString());
			updateMember("3");
			break;

		case R.id.del_btn:
			position = Integer.parseInt(view.getTag().toString());
			updateMember("5");
			break;
		case R.id.acc_btn:
			position = Integer.parseInt(view.getTag().toString());
			updateMember("2");
			break;
		}
	}

}
