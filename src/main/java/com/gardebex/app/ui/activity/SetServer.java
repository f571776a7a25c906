/*
 * Keeps a list of server addresses in the "setServerIP" preferences as a string set under
 * serverIPList, and lets the user pick, add, edit or delete them. Picking an entry sets
 * ApplicationEx.ipOfServer and ipOfIMG to it and ipOfAPI to it followed by "api", saves it as
 * serverIp and closes. A long press either deletes the entry or loads it into the input, switching
 * BtnAddOnClick into edit mode through isEdit and pos. Every change rewrites the whole set from
 * ipList, so duplicates collapse and the list order follows HashSet iteration.
 */
package com.gardebex.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.ui.adapter.ServerIPAdapter;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 存储服务器IP地址
 */
@SuppressLint("NewApi")
public class SetServer extends Activity  {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_server);
		
		initView();
		// The listeners set up in initView read sp only when they fire; the adapter must exist
		// before initData fills it.
		sp = getSharedPreferences("setServerIP", 0);
		
		sIPAdapter = new ServerIPAdapter(this);
		initData();
		
	}

	private EditText et_serverIP;
	private TextView tv_add;
	private SharedPreferences sp;
	private ListView mList;
	private ServerIPAdapter sIPAdapter;
	
	private Set<String> ipSet;
	private List<String> ipList;
	
	private void initView() {
		et_serverIP = (EditText) findViewById(R.id.et_serverIP);
		tv_add = (TextView) findViewById(R.id.tv_add);
		mList = (ListView) findViewById(R.id.server_list);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int postion,
					long id) {
				ApplicationEx.ipOfServer = ipList.get(postion);
				ApplicationEx.ipOfIMG = ApplicationEx.ipOfServer;
				ApplicationEx.ipOfAPI = ApplicationEx.ipOfIMG + "api";
				
				sp.edit().putString("serverIp", ipList.get(postion)).commit();
				finish();
			}
		});
		
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int postion, long arg3) {
				
				// Stores the pressed index for BtnAddOnClick, which replaces this entry once the
				// edit choice sets isEdit.
				pos = postion;
				AlertDialog alertDialog = new AlertDialog.Builder(
						SetServer.this)
						.setTitle("操作确认")
						.setMessage("编辑还是删除?")
						.setPositiveButton("编辑",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0,
											int arg1) {
										et_serverIP.setVisibility(View.VISIBLE);
										et_serverIP.setText(ipList.get(postion));
										isEdit = true;
										tv_add.setText("确定");
									}
								}
								)
						.setNegativeButton("删除",
								new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								
								// Deletion updates the visible list first, then replaces the
								// stored set with the remaining entries.
								ipList.remove(postion);
								isEdit = false;
								sIPAdapter.notifyDataSetChanged();
								
								ipSet.clear();
								ipSet.addAll(ipList);
								sp.edit().putStringSet("serverIPList", ipSet)
								.commit();
								
								}

						}).create();
				alertDialog.show();
				
				
				return true;
			}
		});
		
	}

	private void initData() {
		// 复制一份，避免直接修改SharedPreferences返回的集合
		ipSet = new HashSet<String>(sp.getStringSet("serverIPList", new HashSet<String>()));
		ipList = new ArrayList<String>();
		// The list order follows HashSet iteration, so it need not match the order in which
		// entries were added.
		ipList.addAll(ipSet);
		
		// Marks the row equal to the current server so the adapter can highlight it.
		for (int i=0; i<ipList.size(); i++){
			if (ApplicationEx.ipOfServer.equals(ipList.get(i))){
				sIPAdapter.setPos(i);
			}
		}
		
		sIPAdapter.setListItems(ipList);

		mList.setAdapter(sIPAdapter);
	}
	
	private int pos; 
	private boolean isEdit = false;
	
	public void BtnAddOnClick(View view) {
		// The first press only reveals the input and relabels the button as confirm; the second
		// press commits.
		if (et_serverIP.getVisibility() == View.GONE) {
			et_serverIP.setVisibility(View.VISIBLE);
			tv_add.setText("确定");
		} else {
			// Empty input saves nothing and just closes the field.
			if (!et_serverIP.getText().toString().equals("")) {
				// Edit mode replaces the entry at pos; otherwise the text is appended.
				if (isEdit){
					ipList.set(pos, et_serverIP.getText().toString());
					isEdit = false;
				}else {
					ipList.add(et_serverIP.getText().toString());
				}
				sIPAdapter.notifyDataSetChanged();
				
				// Rewrites the stored set from the full list, so an added duplicate collapses into
				// one stored value.
				ipSet.clear();
				ipSet.addAll(ipList);
				sp.edit().putStringSet("serverIPList", ipSet).commit();
			}
			et_serverIP.setVisibility(View.GONE);
			isEdit = false;
			tv_add.setText("添加");
		}
	}

	public void BtnRegOnClick(View view) {
		finish();
	}

	
}
