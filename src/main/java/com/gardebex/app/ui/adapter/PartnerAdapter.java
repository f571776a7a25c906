/*
 * Binds Partner items to rows of eplayers_list_item: avatar loaded by Universal Image Loader,
 * name, type, rating, experience in years and a distance line. The list is set whole with
 * setListItems, which keeps the caller's list rather than a copy.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.Partner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PartnerAdapter extends BaseAdapter {

	private LayoutInflater mInflater; 
	private List<Partner> iItems = new ArrayList<Partner>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;

	public PartnerAdapter( Context context) {
		this.context=context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return iItems.size();
	}

	@Override
	public Object getItem(int position) {
		return iItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public void setListItems(List<Partner> lit) {	
		iItems = lit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused; the holder is read
		// from the new view's tag and made if none is there.
		View view = mInflater.inflate(R.layout.eplayers_list_item, parent, false);
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder(view);
			view.setTag(holder);
		}

		// The level string is parsed as a float, so "3.5" sets rating 3.5; a non-numeric level
		// throws NumberFormatException and a null one NullPointerException.
		holder.ratings.setRating(Float.parseFloat((iItems.get(position).getLevel())));
		holder.userName.setText(iItems.get(position).getUserName());
		holder.typeName.setText(iItems.get(position).getType());
		holder.experience.setText("经验:"+iItems.get(position).getExperience()+"年");
		holder.imgAvatar.setId(position);
		holder.imgAvatar.setTag(iItems.get(position).getImgUrl());
		imageLoader.displayImage(iItems.get(position).getImgUrl(),  holder.imgAvatar);
		// The distance text uses the fixed value 700, not a value from the Partner.
		holder.distance.setText("距离:"+700+"米内");
		return view;
	}

	class ViewHolder {
		ImageView imgAvatar;
		TextView userName;
		TextView typeName;
		TextView distance;
		TextView experience;
		RatingBar ratings;
		ViewHolder(View view){
			imgAvatar=(ImageView) view.findViewById(R.id.ep_userAvt);
			userName=(TextView) view.findViewById(R.id.ep_userName);
			typeName=(TextView) view.findViewById(R.id.ep_typeName);
			distance=(TextView) view.findViewById(R.id.ep_distance);
			experience=(TextView) view.findViewById(R.id.ep_experience);
			ratings=(RatingBar) view.findViewById(R.id.ep_ratings);

		}

	}

}
