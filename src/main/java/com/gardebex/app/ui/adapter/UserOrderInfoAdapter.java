/*
 * Binds UserOrderItem records to rows of the userorderinfo_item layout, recycling rows through a
 * ViewHolder kept in each row's tag. Two flags set before display shape every row: multi picks
 * whether the third column shows a count or a stadium name, and isVIP shows or hides a paid-sum
 * column. Like the other adapters here, changing items does not refresh the list by itself.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.UserOrderItem;

import java.util.ArrayList;
import java.util.List;

public class UserOrderInfoAdapter extends BaseAdapter {
    
    private List<UserOrderItem> iItems = new ArrayList<UserOrderItem>();
    private LayoutInflater mInflater;
    private int multi = -1;
    private boolean isVIP = false;

    public UserOrderInfoAdapter(Context context) {
        mInflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
     
    public void addItem(UserOrderItem it) {
        iItems.add(it);
    }
     
    public void removeItems() {
        iItems.clear();
    }
     
    public void setListItems(List<UserOrderItem> lit) {
        iItems = lit;
    }
    
    public void setVIP(boolean isVIP) {
    	this.isVIP = isVIP;
    }
    
    public void setMulti(int multi){
        this.multi = multi;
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
 
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
    	if (convertView == null) {
            final boolean attachToRoot = false;
            convertView = mInflater.inflate(R.layout.userorderinfo_item, parent, attachToRoot);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        String ftime = iItems.get(position).getGoodsTimeFrom();
        String ttime = iItems.get(position).getGoodsTimeTo();
        // Takes the five characters after the first space, so "yyyy-MM-dd 09:30:00" gives "09:30";
        // with no space indexOf returns -1 and the first five characters are taken, and a string
        // too short for the range throws.
        String f_time = ftime.substring(ftime.indexOf(" ") + 1, ftime.indexOf(" ") + 6);
        String t_time = ttime.substring(ttime.indexOf(" ") + 1, ttime.indexOf(" ") + 6);
        holder.time2.setText(f_time + "-" + t_time);
        holder.mtype.setText(iItems.get(position).getSum() + "");
        // Only multi equal to 1 shows the count; the default of -1 and any other value show the
        // stadium name.
        if(multi == 1){
            holder.count.setText(iItems.get(position).getCount() + "");
        }else
        holder.count.setText(iItems.get(position).getStadiumName());
        // Both branches set the visibility, since a recycled row may still show the vip column
        // from an earlier VIP row.
        if (isVIP) {
        	holder.vip.setVisibility(View.VISIBLE);
        	// The paid sum is parsed and printed back as a float, so "25" shows as "25.0"; a
        	// non-numeric value throws NumberFormatException.
        	holder.vip.setText(Float.parseFloat(iItems.get(position).getPaySum()) + "");
        }else {
        	holder.vip.setVisibility(View.GONE);
        }
        
        return convertView;
    }
 
    class ViewHolder {
    	TextView time2, mtype, count, vip;
        ViewHolder(View v) {
        	time2 = (TextView) v.findViewById(R.id.time2);
        	mtype = (TextView) v.findViewById(R.id.mtype);
        	count = (TextView) v.findViewById(R.id.count);
        	vip = (TextView) v.findViewById(R.id.goods_vip);
        }
    }
    
}
