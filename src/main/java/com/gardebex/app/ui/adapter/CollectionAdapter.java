/*
 * Binds Favourite items to rows of collectionlist_item: name, detail, a thumbnail loaded by
 * Universal Image Loader from the item's image URL, and the QuXiaoShouCang button. Rows are reused
 * through a ViewHolder kept in the view tag. The list can be built item by item with addItem,
 * cleared, or replaced whole.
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
import com.gardebex.app.model.base.Favourite;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {
	private LayoutInflater mInflater; 
	private List<Favourite> iItems = new ArrayList<Favourite>();
	private int isFree = 0;//判断是否是从常规入口进入
	private int isMain = 0;//判断是否进入主界面
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public CollectionAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public void setIsMain(int isMain) {
		this.isMain = isMain;
	}
	public void addItem(final Favourite it) {
		iItems.add(it);
	}

	public void removeItems() {
		iItems.clear();
	}
	
	/**
	 * Keeps the caller's list itself, not a copy, so later addItem and removeItems calls change
	 * that list too.
	 */
	public void setListItems(List<Favourite> lit) {	
		iItems = lit;
	}

	public int getCount() {
		return iItems.size();
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	public Object getItem(int position) {
		return iItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row stores its holder as the tag and a recycled row hands it back, so findViewById
		// runs once per inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.collectionlist_item, parent,false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.shopName.setText(iItems.get(position).getFavName());
    	holder.shopInfo.setText(iItems.get(position).getFavDetail());
    	// The id and tag are overwritten on every bind, so a reused thumbnail carries the current
    	// row's position and URL.
    	holder.thumbnail.setId(position);
		holder.thumbnail.setTag(iItems.get(position).getImgUrl());
		imageLoader.displayImage(iItems.get(position).getImgUrl(), holder.thumbnail);
		// A fresh array is tagged on each bind, so a recycled button always reports the row it now
		// shows.
		String[] shouCangTag = new String[2];
		shouCangTag[0] = position + ""; // 列表中的位置
		shouCangTag[1] = iItems.get(position).getId(); // 主键id
		holder.QuXiaoShouCang.setTag(shouCangTag);
		return convertView;
	}

	class ViewHolder {

		ImageView thumbnail;
        TextView shopName;
        TextView shopInfo;
        Button QuXiaoShouCang;
        
        ViewHolder(View root){   
        	thumbnail = (ImageView) root.findViewById(R.id.icon);
        	shopName = (TextView) root.findViewById(R.id.shopName);
        	shopInfo = (TextView) root.findViewById(R.id.shopInfo);
        	QuXiaoShouCang = (Button) root.findViewById(R.id.QuXiaoShouCang); 
        }  
	}
	
}
