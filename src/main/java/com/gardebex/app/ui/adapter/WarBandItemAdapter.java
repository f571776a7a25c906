/*
 * Binds warband member records to warbanditem_list_item rows and shows delete, accept and refuse
 * buttons depending on the viewer's role and each member's status. The caller sets roleType and
 * leaderId before rows bind, and getView reads both for every row. Each button carries its row
 * position as a tag and sends clicks to the hosting context, which must be a WarBandItemList.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.WarbandItem;
import com.gardebex.app.ui.activity.WarBandItemList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

public class WarBandItemAdapter extends BaseAdapter {
	
	private List<WarbandItem> iItems = new ArrayList<WarbandItem>();
	
	private LayoutInflater mInflater;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Only the value 1 enables the action buttons; every other value takes the read-only branch.
	 */
	private int roleType = 3;
	
	private String leaderId = "";
	
	/**
	 * Kept only for the click listeners, and cast to WarBandItemList on every bind.
	 */
	private Context context;
	
	public WarBandItemAdapter(Context context){
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
	public void addItem(WarbandItem it){ iItems.add(it); }

	public void removeItems() { iItems.clear(); }
        
	public void setListItems(List<WarbandItem> lit) { 
		iItems = lit; 
	}
	
	public void setRoleType(int type) {
		roleType = type;
	}
	
	public void setLeaderId(String leader) {
		leaderId = leader;
	}

	@Override
	public int getCount() {
		return iItems.size();
	}

	@Override
	public Object getItem(int position) {
		return iItems.get(position);
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.warbanditem_list_item, parent, false);
			
			if(true){
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name_tv.setText(iItems.get(position).getUserName());
         
	     holder.status_tv.setText(iItems.get(position).getStatusName());
	                 
	     // 1 为队长，功能更多
		 if (roleType == 1 && !iItems.get(position).getUserId().equals(leaderId)) {
			int statusId = Integer.parseInt(iItems.get(position).getStatusId());
			switch (statusId) {
			case 1:
				holder.del_btn.setVisibility(View.GONE);
				holder.acc_btn.setVisibility(View.VISIBLE);
				holder.ref_btn.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.del_btn.setVisibility(View.VISIBLE);
				holder.acc_btn.setVisibility(View.GONE);
				holder.ref_btn.setVisibility(View.GONE);
				break;

			default:
				holder.del_btn.setVisibility(View.GONE);
				holder.acc_btn.setVisibility(View.GONE);
				holder.ref_btn.setVisibility(View.GONE);
				break;
			}
		} else {
			// The leader's own row replaces the status name with a fixed leader label, and all
			// three buttons are hidden whatever the viewer's role.
			if (iItems.get(position).getUserId().equals(leaderId)) {
				holder.status_tv.setText("战队队长");
			}
			holder.del_btn.setVisibility(View.GONE);
			holder.acc_btn.setVisibility(View.GONE);
			holder.ref_btn.setVisibility(View.GONE);
		}
		 
		// Each button's tag is set to the current row position on every bind, since a recycled
		// view may still carry another row's position.
		holder.del_btn.setTag(position);
		holder.acc_btn.setTag(position);
		holder.ref_btn.setTag(position);
         
		// This cast throws ClassCastException unless the adapter was built with a WarBandItemList
		// context, which then handles clicks from all three buttons.
		holder.del_btn.setOnClickListener((WarBandItemList)context);
		holder.acc_btn.setOnClickListener((WarBandItemList)context);
		holder.ref_btn.setOnClickListener((WarBandItemList)context);
	         
	     imageLoader.displayImage(iItems.get(position).getUserImg(), holder.icon_iv, ApplicationEx.optionsWar);

		return convertView;
	}

	class ViewHolder {
		ImageView icon_iv;
        TextView name_tv, status_tv;
        Button del_btn, acc_btn, ref_btn;

        ViewHolder(View convertView) {
        	icon_iv = (ImageView)convertView.findViewById(R.id.icon);
        	name_tv = (TextView)convertView.findViewById(R.id.name_tv);
        	status_tv = (TextView)convertView.findViewById(R.id.status_tv);
        	del_btn = (Button)convertView.findViewById(R.id.del_btn);
        	acc_btn = (Button)convertView.findViewById(R.id.acc_btn);
        	ref_btn = (Button)convertView.findViewById(R.id.ref_btn);
        }
    }
	
}
