/*
 * Binds UserVip cards to rows of the userviplist_item layout, recycling rows through a ViewHolder
 * stored in each row's tag. Each row shows the shop name, the sale ratio scaled by ten, the end
 * time or a placeholder, and the card number, and its background depends on the card's status id.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.UserVip;

import java.util.ArrayList;
import java.util.List;

public class UserVipAdapter extends BaseAdapter {
    
    private List<UserVip> iItems = new ArrayList<UserVip>();
    private LayoutInflater mInflater;

    public UserVipAdapter(Context context) {
        mInflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
     
    public void addItem(UserVip it) {
        iItems.add(it);
    }
     
    public void removeItems() {
        iItems.clear();
    }
     
    public void setListItems(List<UserVip> lit) {
        iItems = lit;
    }
 
    public int getCount() {
        return iItems.size();
    }
 
    public Object getItem(int position) {
        return iItems.get(position);
    }
     
    public boolean areAllItemsSelectable() {
        return false;
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
    	if (convertView == null) {
            final boolean attachToRoot = false;
            convertView = mInflater.inflate(R.layout.userviplist_item, parent, attachToRoot);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.shopName.setText(iItems.get(position).getShopName());
        // The sale ratio is parsed as a double and multiplied by ten before the suffix is added,
        // so "0.8" shows as "8.0"; a non-numeric value throws NumberFormatException.
        holder.salePro.setText(Double.parseDouble(iItems.get(position).getSalePro()) *10 + "折");
        String time = iItems.get(position).getEndTime();
        // A null, empty or whitespace-only end time shows "--" after the same label instead.
        if (time !=null &&!time.trim().equals("")) {
            holder.endTime.setText("有效期限: " + time);
        }else {
           holder.endTime.setText("有效期限: --");
        }
       
        // Status id "1" selects bg_vip_list and any other value bg_vip_list_wb; both branches set
        // a background because a recycled row would otherwise keep its earlier one. A null status
        // id throws here.
        if (iItems.get(position).getStatusId().equals("1")) {
        	convertView.setBackgroundResource(R.drawable.bg_vip_list);
        }else {
        	convertView.setBackgroundResource(R.drawable.bg_vip_list_wb);
        }

         
        holder.payAccount.setText("NO." + iItems.get(position).getCardNo());
        return convertView;
    }
 
    class ViewHolder {
    	TextView shopName, salePro, endTime, payAccount;
        ViewHolder(View v) {
        	shopName = (TextView) v.findViewById(R.id.shopName);
        	salePro = (TextView) v.findViewById(R.id.salePro);
        	endTime = (TextView) v.findViewById(R.id.endTime);
        	payAccount = (TextView) v.findViewById(R.id.payAccount);
        }
    }
    
}
