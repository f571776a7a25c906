/*
 * Feeds a list of Shop records to a ListView, choosing one of three row layouts from adapter-wide
 * flags and filling the row from the item at each position. getView tests the same flags twice:
 * once to pick the layout when inflating and again to pick the bind branch, so callers set isFree,
 * isMain and supportYouhui before rows are built. Distances arrive as metre strings and are shown
 * in metres or kilometres. In the isMain row, tapping the thumbnail either downloads an image that
 * is not loaded yet or opens ChangGuanDetail with the shop's fields as extras.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.Shop;
import com.gardebex.app.ui.activity.ChangGuanDetail;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.wp.gardebex.app.ApplicationEx;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * setListItems stores the caller's list itself, so later addItem and removeItems calls act on
	 * that same list.
	 */
	private List<Shop> iItems = new ArrayList<Shop>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Only the value 1 selects the free layout; any other value counts as off.
	 */
	private int isFree = 0;
	private int isMain = 0;
	/**
	 * Any non-empty string selects the free layout, just as isFree == 1 does; the empty default
	 * leaves the choice to isMain.
	 */
	private String supportYouhui = "";
	private Context icontext;

	public ShopAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		icontext = context;
	}

	public void setSupportYouhui(String supportYouhui) {
		this.supportYouhui = supportYouhui;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public void setIsMain(int isMain) {
		this.isMain = isMain;
	}

	public void addItem(Shop it) {
		iItems.add(it);
	}

	public void removeItems() {
		iItems.clear();

	}

	public void setListItems(List<Shop> lit) {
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
		ViewHolderFree holder;
		// The free layout is used when isFree is 1 or supportYouhui is non-empty. Otherwise
		// shops_list_item is used when isMain is 1, and shops_list_item_main in every other case.
		// A recycled convertView keeps the layout it was first inflated with, so the flags must
		// not change while rows are on screen.
		if (convertView == null) {

			if (isFree == 1 || !supportYouhui.equals("")) {
				convertView = mInflater.inflate(R.layout.shops_list_item_free,
						parent, false);
			} else {
				if (isMain == 1) {
					convertView = mInflater
							.inflate(R.layout.shops_list_item, parent, false);
				} else {
					convertView = mInflater.inflate(
							R.layout.shops_list_item_main, parent, false);
				}
			}

			// The holder is kept as the row's tag so that recycled rows skip the findViewById
			// lookups.
			holder = new ViewHolderFree(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderFree) convertView.getTag();
		}
		// This test is the exact negation of the free-layout test above, so each bind branch
		// matches the layout inflated for it.
		if (isFree != 1 && supportYouhui.equals("")) {
			if (isMain == 1) {
				holder.shopName.setText(iItems.get(position).getShopName());
				// getRatings and getDistance must hold numeric text, or Float.parseFloat and
				// Double.parseDouble throw NumberFormatException.
				holder.ratings.setRating(Float.parseFloat(iItems.get(position).getRatings()));
				holder.shopArea.setText(iItems.get(position).getAreaText());
				holder.shopCate.setText(iItems.get(position).getProject());
				holder.shopInfo.setText(iItems.get(position).getRecKeyword());
				holder.thumbnail.setId(position);
				// In this layout the rating bar is filled and then hidden, and the recommended
				// keyword in shopInfo is shown instead.
				holder.ratings.setVisibility(View.GONE);
				holder.shopInfo.setVisibility(View.VISIBLE);
				// Distance is in metres. Above 1000 it is divided by 1000 and printed with one
				// decimal, so "1500" gives "1.5km". At 1000 or less the raw string is printed, so
				// "800" gives "800m" and "1000" gives "1000m".
				if (Double.parseDouble(iItems.get(position).getDistance()) > 1000) {
					double dis = Double.parseDouble(iItems.get(position)
							.getDistance());
					DecimalFormat df = new DecimalFormat("#0.0");
					holder.shopDistance
							.setText(new StringBuilder().append(
									df.format(dis / 1000).toString())
									.append("km"));
				} else {
					holder.shopDistance
							.setText(new StringBuilder().append(
									iItems.get(position).getDistance()).append(
									"m"));
				}
				// The click handler reads this URL back from the tag to decide between downloading
				// the image and opening the detail screen.
				holder.thumbnail.setTag(iItems.get(position).getImgUrl());
				imageLoader.displayImage(iItems.get(position).getImgUrl(),holder.thumbnail);
				// The position is copied into a final local so the listener can read it; iItems is
				// indexed when the click happens, not when the row is bound.
				final int iposition = position;
				holder.thumbnail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ImageView image = (ImageView) v;
						int width = image.getDrawable().getBounds().width();
						int height = image.getDrawable().getBounds().height();
						String imageUrl = v.getTag().toString();
						if (imageUrl != null && imageUrl.length() > 0) {
							// A placeholder-sized image means the real one was not loaded yet: download it now
							if ((width == ApplicationEx.bWidth)
									&& (height == ApplicationEx.bHeight)) {
								// Network downloads are switched on just before this request, and
								// the completed and failed callbacks switch them back off.
								ImageLoader.getInstance().denyNetworkDownloads(false);
								ImageLoader.getInstance().displayImage(imageUrl,
										(ImageView) v, null,
										new ImageLoadingListener() {

											@Override
											public void onLoadingStarted(String arg0,
													View arg1) {

											}

											@Override
											public void onLoadingFailed(String arg0,
													View arg1, FailReason arg2) {
												ImageLoader.getInstance().denyNetworkDownloads(true);
											}

											@Override
											public void onLoadingComplete(String arg0,
													View arg1, Bitmap arg2) {
												ImageLoader.getInstance().denyNetworkDownloads(true);
											}

											@Override
											public void onLoadingCancelled(String arg0,
													View arg1) {

											}
										});
							} else {
								// Once a real image is loaded, a tap opens the detail screen and
								// passes the shop's fields as extras.
								Intent intent = new Intent(icontext,
										ChangGuanDetail.class);
								intent.putExtra("shopId",
										iItems.get(iposition).getID());
								intent.putExtra("shopName",
										iItems.get(iposition).getShopName());
								intent.putExtra("project",
										iItems.get(iposition).getProject());
								intent.putExtra("address",
										iItems.get(iposition).getAddress());
								intent.putExtra("detail",
										iItems.get(iposition).getDetail());
								intent.putExtra("phone",
										iItems.get(iposition).getPhone());
								intent.putExtra("ratings",
										iItems.get(iposition).getRatings());
								icontext.startActivity(intent);
							}

						}
					}
				});

			} else {
				// Unlike the isMain layout, this one keeps the rating bar visible, and each shop's
				// own flags drive the free and discount badges.
				holder.ratings.setRating(Float.parseFloat(iItems.get(position).getRatings()));
				holder.shopArea.setText(iItems.get(position).getAreaText());
				holder.shopName.setText(iItems.get(position).getShopName());
				holder.shopCate.setText(iItems.get(position).getProject());
				holder.shopInfo.setText(iItems.get(position).getRecKeyword());
				holder.thumbnail.setId(position);
				holder.thumbnail.setTag(iItems.get(position).getImgUrl());
				imageLoader.displayImage(iItems.get(position).getImgUrl(),holder.thumbnail);
				// Badges are shown or hidden on every bind, so a recycled row does not keep a
				// badge from an earlier shop.
				holder.isFree.setVisibility(iItems.get(position).getIsFree() == 1 ? View.VISIBLE : View.GONE);
				holder.isHui.setVisibility(iItems.get(position).getSupportYouhui() == 1 ? View.VISIBLE : View.GONE);
				if (Double.parseDouble(iItems.get(position).getDistance()) > 1000) {
					double dis = Double.parseDouble(iItems.get(position)
							.getDistance());
					DecimalFormat df = new DecimalFormat("#0.0");
					holder.shopDistance
							.setText(new StringBuilder().append(
									df.format(dis / 1000).toString())
									.append("km"));
				} else {
					holder.shopDistance
							.setText(new StringBuilder().append(
									iItems.get(position).getDistance()).append(
									"m"));
				}
			}
		} else {
			// The free layout uses its fields differently: ratingsNum shows the rating as text,
			// SiteCount shows the detail field and shopInfo shows the address.
			holder.shopName.setText(iItems.get(position).getShopName());
			holder.ratingsNum.setText(iItems.get(position).getRatings());
			holder.SiteCount.setText(iItems.get(position).getDetail());
			holder.shopCate.setText(iItems.get(position).getProject());
			holder.shopInfo.setText(iItems.get(position).getAddress());
			holder.thumbnail.setId(position);
			holder.thumbnail.setTag(iItems.get(position).getImgUrl());
			 imageLoader.displayImage(iItems.get(position).getImgUrl(),holder.thumbnail);
			holder.isFree.setVisibility(iItems.get(position).getIsFree() == 1 ? View.VISIBLE : View.GONE);
			holder.isHui.setVisibility(iItems.get(position).getSupportYouhui() == 1 ? View.VISIBLE : View.GONE);
			if (Double.parseDouble(iItems.get(position).getDistance()) > 1000) {
				double dis = Double.parseDouble(iItems.get(position)
						.getDistance());
				DecimalFormat df = new DecimalFormat("#0.0");
				holder.shopDistance
						.setText(new StringBuilder().append(
								df.format(dis / 1000).toString()).append("km"));
			} else {
				holder.shopDistance.setText(new StringBuilder().append(
						iItems.get(position).getDistance()).append("m"));
			}
		}
		return convertView;
	}



	/**
	 * The holder looks up every view any of the three layouts might use. An id missing from the
	 * inflated layout leaves its field null, so each bind branch touches only the views that
	 * branch needs.
	 */
	class ViewHolderFree {

		TextView shopName;
		RatingBar ratings;
		TextView shopArea;
		TextView ratingsNum;
		TextView SiteCount;
		TextView shopCate;
		TextView shopInfo;
		TextView shopDistance;
		ImageView thumbnail;
		ImageView isFree;
		ImageView isHui;

		ViewHolderFree(View convertView) {
			
			thumbnail = (ImageView) convertView.findViewById(R.id.icon);
			SiteCount = (TextView) convertView
					.findViewById(R.id.textView_SiteCount);
			shopName = (TextView) convertView.findViewById(R.id.shopName);
			ratings = (RatingBar) convertView.findViewById(R.id.ratings);
			ratingsNum = (TextView) convertView.findViewById(R.id.ratingsNum);
			shopCate = (TextView) convertView.findViewById(R.id.shopCate);
			shopInfo = (TextView) convertView.findViewById(R.id.shopInfo);
			shopDistance = (TextView) convertView
					.findViewById(R.id.shopDistance);
			shopArea = (TextView) convertView.findViewById(R.id.shopArea);
			isFree = (ImageView) convertView.findViewById(R.id.isFree_iv);
			isHui = (ImageView) convertView.findViewById(R.id.isHui_iv);
		
		}
	}
}
