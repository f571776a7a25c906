/*
 * Binds Score records to rows of iscorelist_item, showing the change with a leading plus, the
 * type, and the date part of the time. Rows are reused through a ViewHolder kept in the view tag.
 * Items can be added one at a time, cleared, or replaced by setListItems, which keeps the caller's
 * list itself.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.Score;

import java.util.ArrayList;
import java.util.List;

public class ScoreAdapter extends BaseAdapter {
	private LayoutInflater mInflater; 
	private List<Score> iItems = new ArrayList<Score>();
	private int isFree = 0;//判断是否是从常规入口进入
	private int isMain = 0;//判断是否进入主界面
	public ScoreAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public void setIsMain(int isMain) {
		this.isMain = isMain;
	}
	public void addItem(final Score it) {
		iItems.add(it);
	}

	public void removeItems() {
		iItems.clear();
	}
	
	public void setListItems(List<Score> lit) {	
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
		// The holder is made once per inflated row and read back from the tag when a recycled row
		// is passed in.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.iscorelist_item, parent,false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A plus sign is always prepended, so a change of 5 shows "+5".
		holder.changeScore.setText("+" + iItems.get(position).getChangeScore());
		holder.type.setText(iItems.get(position).getType());
		String getTime=iItems.get(position).getGetTime();
		if(getTime!=null && !getTime.equals("")){
			// show only the date part when a time part follows
			int space = getTime.indexOf(" ");
			// A value "a b" shows "a"; one with no space is shown whole.
			holder.getTime.setText(space >= 0 ? getTime.substring(0, space) : getTime);
		}
		return convertView;
	}

	class ViewHolder {
		TextView changeScore;
        TextView type;
        TextView getTime;

        ViewHolder(View root){   
        	changeScore = (TextView) root.findViewById(R.id.changeScore);
        	type = (TextView) root.findViewById(R.id.type);
        	getTime = (TextView) root.findViewById(R.id.getTime);
        }  
	}
	
}
