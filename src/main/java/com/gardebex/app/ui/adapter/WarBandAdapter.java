/*
 * Binds Warband records to warband_list_item rows, showing name, win rate, member count, a level
 * badge, a score progress bar, a role icon and the warband image. The progress bar's maximum comes
 * from the shared level table in ApplicationEx. getView reuses recycled rows through a ViewHolder
 * kept in the view tag and reads each item by index from one backing list. addItem, removeItems
 * and setListItems fill that list. setIsJoin only controls whether the role icon is visible.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.ShopGoodsTypes;
import com.gardebex.app.model.base.Warband;
import com.gardebex.app.model.base.WarbandLevel;
import com.gardebex.app.ui.view.WarbandProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

public class WarBandAdapter extends BaseAdapter {
	
	private List<Warband> iItems = new ArrayList<Warband>();
	
	private LayoutInflater mInflater;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * When true, every row hides the role icon, but the icon image and tag are still set below.
	 */
	private boolean isJoin = false;
	
	public WarBandAdapter(Context context){
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void addItem(Warband it){ iItems.add(it); }

	public void removeItems() { iItems.clear(); }
        
	public void setListItems(List<Warband> lit) { 
		iItems = lit; 
	}
	
	public void setIsJoin(boolean isJo) {
		isJoin = isJo;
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
			convertView = mInflater.inflate(R.layout.warband_list_item, parent, false);
			
			if(true){
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.warbandName_tv.setText(iItems.get(position).getName());
        holder.warbandName_tv.setTag(position);
         
        // The win value is shown with a percent sign appended; for example, 60 is shown as "60%".
        holder.odds_tv.setText(iItems.get(position).getWins()+"%");
        holder.nums.setText(iItems.get(position).getNum());
        holder.numsAll.setText("/"+iItems.get(position).getMaxNum());
         
        holder.level_bt.setText(iItems.get(position).getLevelName());
        holder.level_bt.setBackgroundResource(Warband.getDrawableIdByLevelId(iItems.get(position).getLevelId()));
        // The bar's maximum is the score of the matching entry in ApplicationEx.warbandLevel,
        // indexed by level id minus 1, so level id "1" reads entry 0. The id must parse and land
        // inside the table. With no table loaded, the maximum falls back to 500.
        if (ApplicationEx.warbandLevel != null && ApplicationEx.warbandLevel.size() > 0) {
        	WarbandLevel mWarbandLevel = ApplicationEx.warbandLevel.get(Integer.parseInt(iItems.get(position).getLevelId()) - 1);
        	holder.warband_progress.setMax(Integer.parseInt(mWarbandLevel.getScore()));
		} else {
			holder.warband_progress.setMax(500);
		}
        // The score must parse as an int, or this throws.
        holder.warband_progress.setProgress(Integer.parseInt(iItems.get(position).getScore()));
         
        if (isJoin) {
        	holder.role_iv.setVisibility(View.GONE);
		} else {
			holder.role_iv.setVisibility(View.VISIBLE);
		}
        
        // The role tag is 1 when the current user leads this warband and 2 otherwise. Any
        // exception here, such as from a null leader id, is only logged, and the icon and tag keep
        // whatever the recycled row held.
        try {
        	if (iItems.get(position).getLeaderId().equals(ApplicationEx.userId)) {
        		holder.role_iv.setImageResource(R.drawable.ico_leader);
        		holder.role_iv.setTag(1);
    		} else {
    			holder.role_iv.setImageResource(R.drawable.ico_member);
    			holder.role_iv.setTag(2);
    		}
		} catch (Exception e) {
			Log.e("战队参数：", "leaderId错误");
		}
        
        holder.cate_iv.setImageResource(ShopGoodsTypes.getDrawableIdByCategoryName(iItems.get(position).getCateName()));
         
         imageLoader.displayImage(iItems.get(position).getWarbandImg(), holder.icon_iv, ApplicationEx.optionsWar);

		return convertView;
	}

	/**
	 * Caches the row's child views, so each inflated row is searched only once.
	 */
	class ViewHolder {
		ImageView icon_iv, cate_iv, role_iv;
        TextView warbandName_tv, odds_tv, nums, numsAll;
        Button level_bt;
        WarbandProgressBar warband_progress;

        ViewHolder(View convertView) {
        	icon_iv = (ImageView)convertView.findViewById(R.id.icon_iv);
        	cate_iv = (ImageView)convertView.findViewById(R.id.cate_iv);
        	role_iv = (ImageView)convertView.findViewById(R.id.role_iv);
        	warbandName_tv = (TextView)convertView.findViewById(R.id.warband_name_tv);
        	odds_tv = (TextView)convertView.findViewById(R.id.odds_tv);
        	nums = (TextView)convertView.findViewById(R.id.nums);
        	numsAll = (TextView)convertView.findViewById(R.id.nums_all);
        	level_bt = (Button)convertView.findViewById(R.id.level_bt);
        	warband_progress = (WarbandProgressBar)convertView.findViewById(R.id.warband_progress);
        }
    }
	
}
