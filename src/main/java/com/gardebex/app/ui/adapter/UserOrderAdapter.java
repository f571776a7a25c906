/*
 * Binds a list of UserOrder records to rows of the iuserorder_item layout for an Android list
 * view. Rows are inflated once and then recycled, with a ViewHolder kept in each row's tag so
 * getView looks up child views only for new rows. Each order's status decides which of the del,
 * pay, review and remove buttons show, and each shown button gets a tag with the data a click
 * needs. None of these methods refresh the list, so the caller must notify it after changing
 * items.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.UserOrder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserOrderAdapter extends BaseAdapter {
    
    private List<UserOrder> iItems = new ArrayList<UserOrder>();
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private int isFree = 0;
    private int isMain = 0;
    private String supportYouhui = "";
    private Context context;

    public UserOrderAdapter(Context context) {
        imageLoader = ImageLoader.getInstance();
        mInflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.context = context;
    }
    
    public void setSupportYouhui(String support) {
    	this.supportYouhui = support;
    }
    
    public void setIsFree(int isFree) {
    	this.isFree = isFree;
    }
    
    public void setIsMain(int isMain) {
    	this.isMain = isMain;
    }
     
    public void addItem(UserOrder it) {
        iItems.add(it);
    }
     
    public void removeItems() {
        iItems.clear();
    }
     
    /**
     * Keeps a reference to the given list rather than a copy, so addItem and removeItems then
     * change the caller's list too.
     */
    public void setListItems(List<UserOrder> lit) {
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
 
    /**
     * The id is just the position, so a row's id changes when rows before it are added or removed.
     */
    public long getItemId(int position) {
        return position;
    }
 
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
    	// A null convertView means there is no row to recycle, so one is inflated without
    	// attaching it to parent, since the list view adds it itself; otherwise the holder saved
    	// in its tag is reused.
    	if (convertView == null) {
            final boolean attachToRoot = false;
            convertView = mInflater.inflate(R.layout.iuserorder_item, parent, attachToRoot);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        String total_sum = iItems.get(position).getTotalSum();
        
        String status =iItems.get(position).getStatus() + "";
        holder.name.setText(iItems.get(position).getShopName());
        holder.name.setTag(position);
        
        holder.type.setText(iItems.get(position).getShopGoodsTypeName());
        String examineTime = iItems.get(position).getExamineTime();
        // Only the first ten characters are shown, so a "yyyy-MM-dd HH:mm:ss" value shows as
        // "yyyy-MM-dd"; a null or shorter time throws here.
        holder.danhaonum.setText(examineTime.substring(0, 10));
        
        holder.yzmnum.setText(iItems.get(position).getExchangeCode());
        holder.time.setText(iItems.get(position).getOrderTime());
        holder.textOrder.setText("￥" + iItems.get(position).getTotalSum());
        
        // Tag shared by the remove and del buttons: element 0 is the row position and element 1
        // the order id, both as strings, e.g. {"4", "1032"} for the fifth row holding order 1032.
        String[] sp = new String[2];
        sp[0] = position + "";
        sp[1] = iItems.get(position).getOrderId() + "";
        
        // Status must parse as an integer, or parseInt throws before any button is set. Statuses 3
        // to 8 show the remove button; other statuses hide it.
        switch(Integer.parseInt(status))
        {
        	case 3:
    		case 4:
			case 5:
			case 6:
			case 7:
			case 8:
                	holder.remove.setVisibility(View.VISIBLE);
        		holder.remove.setTag(sp);
            	break;
			default:
				holder.remove.setVisibility(View.GONE);
				break;
        }
        
        // Because rows are recycled, every branch below sets the visibility of review, del, pay
        // and info, so no button keeps the state of the order the row showed before.
        if(status.equals("2")) {
        	holder.review.setVisibility(View.GONE);
        	holder.del.setVisibility(View.VISIBLE);
        	holder.pay.setVisibility(View.GONE);
        	holder.info.setVisibility(View.VISIBLE);
        	holder.del.setTag(sp);
        	holder.info.setText("预定成功");
        }else if(status.equals("1")) {
        	holder.review.setVisibility(View.GONE);
        	holder.del.setVisibility(View.VISIBLE);
        	holder.info.setVisibility(View.VISIBLE);
        	holder.pay.setVisibility(View.VISIBLE);
        	// The pay button carries the whole order object rather than the sp array.
        	holder.pay.setTag(iItems.get(position));
        	holder.info.setText(iItems.get(position).getStatusName());
        	holder.del.setTag(sp);
        }else if(status.equals("3")) {
        	// Review shows only while the comment flag is not "1", tagged with the shop id and
        	// order id; a null flag throws here. Status 3 also falls in the remove range above, so
        	// such a row can show both review and remove.
        	if(!iItems.get(position).getIsCommentid().equals("1")) {
        		String[] _array = {iItems.get(position).getShopid(), iItems.get(position).getOrderId() + ""};
        		holder.review.setVisibility(View.VISIBLE);
            	holder.review.setTag(_array);
            	holder.info.setVisibility(View.VISIBLE);
            	holder.info.setText(iItems.get(position).getStatusName());
        	}else {
        		holder.review.setVisibility(View.GONE);
        		holder.info.setVisibility(View.VISIBLE);
            	holder.info.setText("已点评");
        	}
        	
    		holder.del.setVisibility(View.GONE);
        	holder.pay.setVisibility(View.GONE);
        }else if(status.equals("-1")) {
        	holder.review.setVisibility(View.GONE);
        	holder.del.setVisibility(View.GONE);
        	holder.info.setVisibility(View.VISIBLE);
            holder.info.setText(iItems.get(position).getStatusName());
        	holder.pay.setVisibility(View.GONE);
        }else {
        	holder.review.setVisibility(View.GONE);
        	holder.del.setVisibility(View.GONE);
        	holder.info.setVisibility(View.VISIBLE);
        	holder.pay.setVisibility(View.GONE);
            holder.info.setText(iItems.get(position).getStatusName());
        }
        
        return convertView;
    }
 
    /**
     * Caches the child views of one row from the iuserorder_item layout so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
    	TextView name, type,danhaonum,yzmnum,time, info,textOrder;
    	Button del, pay, review, remove;
        ViewHolder(View v) {
        	name = (TextView) v.findViewById(R.id.TextViewName);
        	type = (TextView) v.findViewById(R.id.TextViewType);
        	danhaonum = (TextView) v.findViewById(R.id.TextViewDHNum);
        	yzmnum = (TextView) v.findViewById(R.id.TextViewYZMNum);
        	time = (TextView) v.findViewById(R.id.TextViewTime);
        	del = (Button) v.findViewById(R.id.btn_del);
        	pay = (Button) v.findViewById(R.id.btn_pay);
        	review = (Button) v.findViewById(R.id.btn_review);
        	remove = (Button) v.findViewById(R.id.btn_remove);
            info = (TextView) v.findViewById(R.id.textinfo);
            textOrder = (TextView) v.findViewById(R.id.textOrder);
        }
    }
    
}
