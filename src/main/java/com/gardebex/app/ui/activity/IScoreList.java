/*
 * Shows the current user's score records in a paged list with pull-to-refresh. getScoreDate
 * requests the page starting at row with size rows, filtered by userId and sorted by id
 * descending, and toFavouriteCallback parses the data array with Gson. A header pull resets row to
 * 1 and replaces the list, while a footer pull advances row by size and appends the page. The
 * refresh handlers set isPullUp and isShow before the request, and the callback clears them.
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
import com.gardebex.app.model.base.Score;
import com.gardebex.app.ui.adapter.ScoreAdapter;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IScoreList extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	private ScoreAdapter scoreAdapter;
	private ImageView bt_back;
	private Score score;
	private API mApi;
	/**
	 * First value given to iniPageInfo; the callback treats 1 as a fresh list. Footer pulls step
	 * it 1, 11, 21 with size 10.
	 */
	private int row=1;
	private int size=10;
	/**
	 * True while a footer pull is in flight, so the callback appends instead of replacing.
	 */
	private boolean isPullUp=false;
	private ListView iScoreList;
	private PullToRefreshView pullToRefreshView;
	/**
	 * True during either pull, which keeps the "loading" message hidden; only the first load shows
	 * it.
	 */
	private boolean isShow=false;
	private LinearLayout Layout_Count;//统计积分布局
	private TextView textScoer;
	private TextView imessagebox;
	/**
	 * scoreItems is the last parsed page; cur_list is what the adapter shows.
	 */
	private List<Score> scoreItems=new ArrayList<Score>();
	private List<Score> cur_list=new ArrayList<Score>();
	private Gson gson=new Gson();
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iscorelist);
		mApi=new API(this);
		iScoreList=(ListView) findViewById(R.id.iscore_list);
		iScoreList.setDivider(getResources().getDrawable(R.color.background));
		iScoreList.setDividerHeight(15);
		Layout_Count=(LinearLayout) findViewById(R.id.linearLayout_Count);
		textScoer=(TextView) findViewById(R.id.textScoer);
		imessagebox=(TextView) findViewById(R.id.imessagebox);
		scoreAdapter=new ScoreAdapter(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		bt_back=(ImageView) findViewById(R.id.return_list);
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IScoreList.this.finish();
			}
		});
		pullToRefreshView=(PullToRefreshView) findViewById(R.id.ptrv_reviewlist);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		getScoreDate();
	}

	public void getScoreDate() {
		FilterInfo lfi=mApi.iniFilterInfo("userId", "=", ApplicationEx.userId+"");
		mApi.getScore(mApi.iniMyJson(mApi.iniPageInfo(row+"", size+""), lfi, mApi.iniSortInfo("id",
				"DESC"), null, null), toFavouriteCallback);
	}

	private APICallback toFavouriteCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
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
				if (response.getString("success").equals("true")) {
					//解析返回实体
					scoreItems = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<Score>>(){}.getType());
					// On the first page the list is replaced and the total is taken from the first
					// record's getNewScore, which is the highest id under the DESC sort; an empty
					// page keeps the old total text.
					if(row==1){
						cur_list=scoreItems;
						Layout_Count.setVisibility(View.VISIBLE);
						if (!cur_list.isEmpty()) {
							textScoer.setText(cur_list.get(0).getNewScore());
						}
					}
					// This local size (records in this page) hides the page-size field for the
					// rest of the block.
					int size = scoreItems.size();
					if (isPullUp) {
						for (int i = 0; i < size; i++) {
							cur_list.add(scoreItems.get(i));
						}
					}
					scoreAdapter.setListItems(cur_list);
					// The adapter is attached only for the first page; later pages just notify it.
					if (row == 1) {
						iScoreList.setAdapter(scoreAdapter);
					}
					scoreAdapter.notifyDataSetChanged();
					pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
					// An empty page shows a toast on a footer pull, or the message box otherwise.
					if (isPullUp) {
						if (size == 0) {
							Toast.makeText(IScoreList.this, "没有更多数据了!", 0).show();
						}
					}else{
						if (size == 0) {
							imessagebox.setVisibility(View.VISIBLE);	
							imessagebox.setText("没有查询到积分记录");
						}
					}
					isPullUp=false;
					isShow=false;
				}else{
					String exception=response.getString("exception");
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
			if (isPullUp) {
				// Undoes the footer's advance by the page-size field, so the next pull asks for
				// the same page again.
				row-=size;
				isPullUp=false;
			}
			isShow=false;
		}

	};	
	
	 @Override
     public void onFooterRefresh(PullToRefreshView view) {
             row+=size;
             isPullUp = true;
             isShow=true;
             getScoreDate();
     }

     @Override
     public void onHeaderRefresh(PullToRefreshView view) {
    	 	row=1;
    	 	isShow=true;
            getScoreDate(); 
     }
}
