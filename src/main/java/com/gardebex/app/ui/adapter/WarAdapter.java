/*
 * Binds a list of War records to list rows in one of two layouts, chosen by isAddWar, and reuses
 * recycled rows through a holder object kept in each view's tag. getView sends each row to setData
 * for the compact row, with result or status text and both warbands' images, or to setDataAdd for
 * the detailed row, which adds leader gender and age and changes its level and title widgets on
 * isMainFlag. addItem, removeItems and setListItems all act on one backing list, which getCount,
 * getItem and both bind paths read by index. Both flags change how every later row binds, so they
 * are set before rows are drawn.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.ShopGoodsTypes;
import com.gardebex.app.model.base.War;
import com.gardebex.app.model.base.Warband;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

public class WarAdapter extends BaseAdapter {
	
	/**
	 * Backing list read by index on every bind. setListItems swaps in the caller's own list, so
	 * later addItem or removeItems calls change that list. None of the mutators notify the list
	 * view, so the caller has to trigger the redraw.
	 */
	private List<War> iItems = new ArrayList<War>();
	
	private LayoutInflater mInflater;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Picks the layout for every row: false gives war_list_item through setData, and true gives
	 * war_list_add_item through setDataAdd.
	 */
	private boolean isAddWar = false;

	/**
	 * Only the value 1 is tested, in setDataAdd, and any other value takes the non-main branch.
	 */
	private int isMainFlag = 0;
	
	public WarAdapter(Context context){
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void addItem(War it){ iItems.add(it); }

	public void removeItems() { iItems.clear(); }
        
	public void setListItems(List<War> lit) { 
		iItems = lit; 
	}
	
	public void setIsAddWar(boolean isAdd) {
		isAddWar = isAdd;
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
		// Ids are just positions, so an item's id shifts when items before it are added or
		// removed.
		return position;
	}
	
	public void setIsMainFlag(int isMain) {
		isMainFlag = isMain;
	}
	
	public int getIsMainFlag() {
		return isMainFlag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The two layouts keep different holder classes in their tags, so isAddWar must not change
		// while rows are on screen. A recycled row from the other layout would fail the holder
		// cast in the branch it reaches.
		return isAddWar ? setDataAdd(position, convertView, parent) : setData(position, convertView, parent);
	}
	
	private View setData(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up only once, when a row is inflated. A recycled view returns its
		// holder from the tag, so each field below must be set again on every bind to overwrite
		// the previous row's values.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.war_list_item, parent, false);
			
			if(true){
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.warband_home_name_tv.setText(iItems.get(position).getHomeWarbandName());
        holder.warband_home_name_tv.setTag(position);
        holder.warband_guest_name_tv.setText(iItems.get(position).getGuestWarbandName());
        
         holder.title_tv.setText(iItems.get(position).getTitle());
                 
        // Keeps the first 10 characters of the time string. A null string, or one shorter than 10
        // characters, throws here.
        holder.war_time_tv.setText(iItems.get(position).getWarTime().substring(0, 10));
        
        // A non-empty result name takes priority over the status id. The status switch runs only
        // when the result name is null or empty.
        if (iItems.get(position).getResultName() != null && !"".equals(iItems.get(position).getResultName())) {
        	holder.result_tv.setText(iItems.get(position).getResultName());
        	holder.result_tv.setTextColor(Color.parseColor("#4cc1d2"));
		} else {
			// The status id must parse as an int, or this throws. Status 6 and unknown ids fall to
			// default, which clears the result text.
			switch (Integer.parseInt(iItems.get(position).getStatusId())) {
			case 1:
			case 2:
			case 4:
			case 5:
				holder.result_tv.setText(iItems.get(position).getStatusName());
	        	holder.result_tv.setTextColor(Color.parseColor("#ffa100"));
				break;
			case 3:
				holder.result_tv.setText("VS");
	        	holder.result_tv.setTextColor(Color.parseColor("#4cc1d2"));
				break;
			case 7:
			case 8:
				holder.result_tv.setText(iItems.get(position).getStatusName());
	        	holder.result_tv.setTextColor(Color.parseColor("#a7a7a7"));
				break;

			default:
				holder.result_tv.setText("");
				break;
			}
		}
        
        // 判断是否有奖励：2 有奖品，3 已兑奖
        holder.icon_award_iv.setVisibility(View.GONE);
        if (iItems.get(position).getAwardStatusId() != null && !"".equals(iItems.get(position).getAwardStatusId())) {
			// Only statuses 2 and 3 show the icon. It is hidden first, so a recycled view does not
			// keep the award icon from an earlier row.
			if (iItems.get(position).getAwardStatusId().equals("2")) {
				holder.icon_award_iv.setVisibility(View.VISIBLE);
				holder.icon_award_iv.setImageResource(R.drawable.pic_prize);
			}
			if (iItems.get(position).getAwardStatusId().equals("3")) {
				holder.icon_award_iv.setVisibility(View.VISIBLE);
				holder.icon_award_iv.setImageResource(R.drawable.pic_prize_ok);
			}
		}
		
        // The category icon follows the home warband only; the guest side has no category icon.
        holder.cate_iv.setImageResource(ShopGoodsTypes.getDrawableIdByCategoryName(iItems.get(position).getHomeWarbandCateName()));
        
        // The image loader fills both avatars asynchronously with the shared optionsWar display
        // settings.
        imageLoader.displayImage(iItems.get(position).getHomeWarbandWarbandImg(), holder.icon_home_iv, ApplicationEx.optionsWar);
        imageLoader.displayImage(iItems.get(position).getGuestWarbandWarbandImg(), holder.icon_guest_iv, ApplicationEx.optionsWar);

		return convertView;
	}

	/**
	 * Caches the compact row's child views, so findViewById runs once per inflated row instead of
	 * on every bind.
	 */
	class ViewHolder {
		ImageView icon_home_iv, icon_guest_iv, cate_iv,icon_award_iv;
        TextView warband_home_name_tv, warband_guest_name_tv, title_tv, result_tv,war_time_tv;

        ViewHolder(View convertView) {
        	icon_home_iv = (ImageView)convertView.findViewById(R.id.icon_home_iv);
        	icon_guest_iv = (ImageView)convertView.findViewById(R.id.icon_guest_iv);
        	cate_iv = (ImageView)convertView.findViewById(R.id.cate_iv);
        	warband_home_name_tv = (TextView)convertView.findViewById(R.id.warband_home_name_tv);
        	warband_guest_name_tv = (TextView)convertView.findViewById(R.id.warband_guest_name_tv);
        	title_tv = (TextView)convertView.findViewById(R.id.title_tv);
        	result_tv = (TextView)convertView.findViewById(R.id.result_tv);
        	war_time_tv = (TextView)convertView.findViewById(R.id.war_time_tv);
        	icon_award_iv = (ImageView)convertView.findViewById(R.id.icon_award_iv);
        }
    }
	
	private View setDataAdd(int position, View convertView, ViewGroup parent) {
		ViewHolderAdd holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.war_list_add_item, parent, false);
			
			if(true){
				holder = new ViewHolderAdd(convertView);
				convertView.setTag(holder);
			}
			
		} else {
			holder = (ViewHolderAdd) convertView.getTag();
		}
		
        // The home warband's type id must not be null. "1" takes the leader gender and age path,
        // and every other value shows the fixed team label instead.
        if (iItems.get(position).getHomeWarbandTypeId().equals("1")) {
        	
        	// 队长性别：1 男，其他 女
			if (iItems.get(position).getHomeWarbandLeaderGenderId() != null
					&& !iItems.get(position).getHomeWarbandLeaderGenderId()
							.equals("")) {
				
				// With a gender id set, the gender icon shows and the type label hides. The icon
				// and the background shape are always chosen together from the same id.
				holder.war_gender_iv.setVisibility(View.VISIBLE);
				holder.war_type_tv.setVisibility(View.GONE);
				if (iItems.get(position).getHomeWarbandLeaderGenderId().equals("1")) {
					holder.war_gender_iv.setImageResource(R.drawable.ico_male);
					holder.war_type_ll.setBackgroundResource(R.drawable.war_male_shape);
				} else {
					holder.war_gender_iv.setImageResource(R.drawable.ico_female);
					holder.war_type_ll.setBackgroundResource(R.drawable.war_female_shape);
				}
			} else {
				// Without a gender id the team background is the fallback. If the age is also
				// unset, the none background and a fixed not-set label replace it; for example,
				// gender "" and age "0" give the none shape with the label and no icon or age
				// text.
				holder.war_gender_iv.setVisibility(View.GONE);
				holder.war_type_ll.setBackgroundResource(R.drawable.war_team_shape);
				if (iItems.get(position).getHomeWarbandLeaderAge() == null
						|| iItems.get(position).getHomeWarbandLeaderAge().equals("0")) {
					holder.war_type_ll.setBackgroundResource(R.drawable.war_none_shape);
					holder.war_type_tv.setVisibility(View.VISIBLE);
					holder.war_gender_iv.setVisibility(View.GONE);
					holder.war_age_tv.setVisibility(View.GONE);
					holder.war_type_tv.setText("性别、年龄未设置");
				}
			}
			
			// Age is checked on its own, whatever the gender: null or "0" hides the age text, and
			// any other value shows it with a suffix and hides the type label. For example, gender
			// "" and age "25" leave the team background with no gender icon and the age text
			// visible.
			if (iItems.get(position).getHomeWarbandLeaderAge() == null
					|| iItems.get(position).getHomeWarbandLeaderAge().equals("0")) {
				holder.war_age_tv.setVisibility(View.GONE);
			} else {
				holder.war_age_tv.setVisibility(View.VISIBLE);
				holder.war_type_tv.setVisibility(View.GONE);
				holder.war_age_tv.setText(iItems.get(position).getHomeWarbandLeaderAge()+"岁");
			}
		} else {
			// This branch resets every widget the other path may have changed, since the row may
			// be recycled from one that showed a gender or an age.
			holder.war_type_ll.setBackgroundResource(R.drawable.war_team_shape);
			holder.war_age_tv.setVisibility(View.GONE);
			holder.war_gender_iv.setVisibility(View.GONE);
			holder.war_type_tv.setVisibility(View.VISIBLE);
			holder.war_type_tv.setText("团队约战");
		}
        
      // 判断是否有奖励：2 有奖品，3 已兑奖
        holder.icon_award_iv.setVisibility(View.GONE);
        if (iItems.get(position).getAwardStatusId() != null && !"".equals(iItems.get(position).getAwardStatusId())) {
			if (iItems.get(position).getAwardStatusId().equals("2")) {
				holder.icon_award_iv.setVisibility(View.VISIBLE);
				holder.icon_award_iv.setImageResource(R.drawable.pic_prize);
			}
			if (iItems.get(position).getAwardStatusId().equals("3")) {
				holder.icon_award_iv.setVisibility(View.VISIBLE);
				holder.icon_award_iv.setImageResource(R.drawable.pic_prize_ok);
			}
		}
                 
        // Value 1 hides the add-war strip and its divider, puts the title in the name field, shows
        // the level on level_bt with the category in level_iv, and keeps 16 characters of the
        // time. Other values show the name, title and full time, with the level on level_bt2 and
        // the category in cate_iv.
        if (isMainFlag == 1) {
        	
        	holder.llayout_addWar.setVisibility(View.GONE);
        	holder.view_line_addWar.setVisibility(View.GONE);
        	 
        	holder.warband_home_name_tv.setText(iItems.get(position).getTitle());
        	// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is set to 16sp.
        	holder.warband_home_name_tv.setTextSize(2, 16);
        	holder.level_bt.setBackgroundResource(Warband.getDrawableIdByLevelId(iItems.get(position).getHomeWarbandLevelId()));                
            holder.level_bt.setText(iItems.get(position).getHomeWarbandLevelName());
            holder.level_bt2.setVisibility(View.GONE);
            holder.level_iv.setVisibility(View.VISIBLE);
            holder.level_iv.setImageResource(ShopGoodsTypes.getDrawableIdByCategoryName(iItems.get(position).getHomeWarbandCateName()));
            holder.shop_name_tv.setText(iItems.get(position).getShopName());
            // Keeps the first 16 characters of the time string. A null string, or one shorter than
            // 16 characters, throws.
            holder.war_time_tv.setText(iItems.get(position).getWarTime().substring(0, 16));
            
            imageLoader.displayImage(iItems.get(position).getHomeWarbandWarbandImg(), holder.icon_home_iv, ApplicationEx.optionsWar);
            
		} else {
			holder.level_bt.setVisibility(View.GONE);
			holder.level_bt2.setBackgroundResource(Warband.getDrawableIdByLevelId(iItems.get(position).getHomeWarbandLevelId()));                
			holder.level_bt2.setText(iItems.get(position).getHomeWarbandLevelName());
            
			holder.level_iv.setVisibility(View.GONE);
	        holder.warband_home_name_tv.setText(iItems.get(position).getHomeWarbandName());
	        holder.warband_home_name_tv.setTag(position);
	        holder.shop_name_tv.setText(iItems.get(position).getShopName());
	        
	        holder.title_tv.setText(iItems.get(position).getTitle());
	                
	        // The full time string is shown here, untrimmed.
	        holder.war_time_tv.setText(iItems.get(position).getWarTime());
	        holder.cate_iv.setImageResource(ShopGoodsTypes.getDrawableIdByCategoryName(iItems.get(position).getHomeWarbandCateName()));
	        
	        imageLoader.displayImage(iItems.get(position).getHomeWarbandWarbandImg(), holder.icon_home_iv, ApplicationEx.optionsWar);
		}

		return convertView;
	}

	/**
	 * Holder for the detailed layout. Some of its views, such as the add-war strip and each level
	 * button, are touched by only one isMainFlag branch.
	 */
	class ViewHolderAdd {
		ImageView icon_home_iv, cate_iv, war_gender_iv,icon_award_iv;
        TextView warband_home_name_tv, title_tv, war_time_tv,war_age_tv,war_type_tv,shop_name_tv;
        LinearLayout llayout_addWar, war_type_ll;
        Button level_bt, level_bt2;
        ImageView level_iv;
        View view_line_addWar;
        ViewHolderAdd(View convertView) {
        	icon_home_iv = (ImageView)convertView.findViewById(R.id.icon_home_iv);
        	level_bt = (Button)convertView.findViewById(R.id.level_bt);
        	level_bt2 = (Button)convertView.findViewById(R.id.level_bt2);
        	level_iv = (ImageView)convertView.findViewById(R.id.level_iv);
        	cate_iv = (ImageView)convertView.findViewById(R.id.cate_iv);
        	war_gender_iv = (ImageView)convertView.findViewById(R.id.war_gender_iv);
        	warband_home_name_tv = (TextView)convertView.findViewById(R.id.warband_home_name_tv);
        	shop_name_tv = (TextView)convertView.findViewById(R.id.shop_name_tv);
        	title_tv = (TextView)convertView.findViewById(R.id.title_tv);
        	war_time_tv = (TextView)convertView.findViewById(R.id.war_time_tv);
        	war_age_tv = (TextView)convertView.findViewById(R.id.war_age_tv);
        	war_type_tv = (TextView)convertView.findViewById(R.id.war_type_tv);
        	llayout_addWar = (LinearLayout)convertView.findViewById(R.id.llayout_addWar);
        	war_type_ll = (LinearLayout)convertView.findViewById(R.id.war_type_ll);
        	view_line_addWar = (View)convertView.findViewById(R.id.view_line_addWar);
        	icon_award_iv = (ImageView)convertView.findViewById(R.id.icon_award_iv);
        }
    }
	
}
