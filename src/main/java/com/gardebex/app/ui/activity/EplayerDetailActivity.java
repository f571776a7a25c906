/*
 * Shows one partner's profile from the strings passed as Intent extras, with photo, name, type,
 * area, project and years of experience. A null extra becomes an empty string before display. The
 * booking button passes the name and project on to the reservation screen, the detail area opens
 * the personal page, and back finishes the activity. Pull-to-refresh callbacks only set two flags.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.Partner;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EplayerDetailActivity extends Activity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
	private Partner partner ;
	String imgUrl, userName, type, area, experience, project;
	private ImageView  eplayer_detail_back ,ep_user_img;
	private TextView ep_userName, ep_typeName, ep_area, ep_project, ep_experience;
	private LinearLayout ep_llyout_detail;
    private Button eplayer_yuyue;
	private PullToRefreshView pullToRefreshView;
	// 下拉刷新是否向上拉标志
	private boolean isPullUp = false;
    //顶部图片是否展开
	private boolean isShow=false;

	private ImageLoader imageLoader=ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eplayer_detail);
		initView();
		// Reads the Serializable extra "markerPartners"; the fields shown on screen come from the
		// separate string extras below.
		partner = (Partner) getIntent().getSerializableExtra("markerPartners");
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			imgUrl = bundle.getString("e_imgUrl");
			userName = bundle.getString("e_userName");
			type = bundle.getString("e_type");
			area = bundle.getString("e_area");
			experience = bundle.getString("e_experience");
			project = bundle.getString("e_project");

			// Nulls become "" so the views show blanks; without this, a missing experience would
			// display as "null年" after the concatenation below.
			userName = userName == null ? "" : userName;
			type = type == null ? "" : type;
			area = area == null ? "" : area;
			experience = experience == null ? "" : experience;
			project = project == null ? "" : project;
			imgUrl = imgUrl == null ? "" : imgUrl;

			// An empty URL is handed to the image loader as it is.
			imageLoader.displayImage(imgUrl, ep_user_img);
			ep_userName.setText(userName);
			ep_typeName.setText(type);
			ep_area.setText(area);
			ep_experience.setText(experience + "年");
			ep_project.setText(project);
		}

	}

	/**
	 * 初始化界面组件及设置监听事件
	 */
	private void initView() {
		ep_user_img = (ImageView) findViewById(R.id.ep_user_img);
		ep_userName = (TextView) findViewById(R.id.ep_userName);
		ep_typeName = (TextView) findViewById(R.id.ep_typeName);
		ep_area = (TextView) findViewById(R.id.ep_area);
		ep_project = (TextView) findViewById(R.id.ep_project);
		ep_experience = (TextView) findViewById(R.id.ep_experience);
		ep_llyout_detail = (LinearLayout) findViewById(R.id.ep_llyout_detail);
		ep_llyout_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_personal = new Intent(EplayerDetailActivity.this, EplayerPersonalActivity.class);
				startActivity(intent_personal);
			}
		});

        eplayer_yuyue = (Button)findViewById(R.id.eplayer_yuyue);
        eplayer_yuyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without extras, userName and project are still null here, and null is what gets
                // forwarded.
                Intent intent_yuyue = new Intent(EplayerDetailActivity.this, EplayerReservedActivity.class);
                intent_yuyue.putExtra("e_userName", userName);
                intent_yuyue.putExtra("e_project", project);
                startActivity(intent_yuyue);
            }
        });

		eplayer_detail_back = (ImageView) findViewById(R.id.eplayer_detail_back);
		eplayer_detail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				finish();
			}
		});

		//************drag to refresh***********
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_eplayer_detail);
		// This activity receives both pull directions; the handlers only record flags and reload
		// nothing.
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);

	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isShow=true;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isPullUp=true;
		isShow=true;
	}
}
