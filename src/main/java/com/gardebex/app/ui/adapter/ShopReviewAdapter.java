/*
 * Shows ShopReviews as rows with user name, star score, date, optional photo and optional shop
 * reply. Each row measures its content and reply text against pwidth. When either is long enough,
 * the row shows a toggle icon and either expands both texts fully or cuts them with an ellipsis,
 * depending on the review's getTeg() flag. Content passes through ToDBC first, which turns
 * full-width characters into their ASCII forms.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.ShopReviews;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopReviewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ShopReviews> iItems = new ArrayList<ShopReviews>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private int isFree = 0;
	/**
	 * pwidth sets the width limit for the expand test in getView. With the default of 0, any
	 * non-empty content passes the limit and the toggle icon is shown.
	 */
	private int pwidth = 0;
	private ViewHolder holder;
	private Context IContext;
	private boolean stater = false;

	public ShopReviewAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		IContext = context;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public void setPwidth(int pwidth) {
		this.pwidth = pwidth;
	}

	public void addItem(ShopReviews it) {
		iItems.add(it);
	}

	public void removeItems() {
		iItems.clear();

	}

	public void setListItems(List<ShopReviews> lit) {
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
		// Every call inflates a new row, so a fresh holder is always built here and no view state
		// carries over from earlier positions.
		View row = mInflater.inflate(R.layout.checkin_list_item, parent, false);
		ViewHolder holder = (ViewHolder) row.getTag();
		if (holder == null) {
			holder = new ViewHolder(row);
			row.setTag(holder);
		}
		holder.userName.setText(iItems.get(position).getUserName());
		holder.ratings.setVisibility(View.VISIBLE);
		// getScore must be numeric text, or Float.parseFloat throws.
		holder.ratings.setRating(Float.parseFloat(iItems.get(position)
				.getScore()));
		holder.content.setText(ToDBC(iItems.get(position).getContent()));
		String time = iItems.get(position).getPostTime();
		// Only the text before the first space of the post time is kept. A value with no space
		// makes indexOf return -1, and substring then throws.
		holder.time.setText(time.substring(0, time.indexOf(" ")));

		if (iItems.get(position).getImgUrl() != null) {
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.thumbnail.setId(position);
			holder.thumbnail.setTag(iItems.get(position).getImgUrl());
			imageLoader.displayImage(iItems.get(position).getImgUrl(),holder.thumbnail);
		}
		String replyStr = iItems.get(position).getReply();
		// getReply must not be null. An empty reply leaves the reply view as the layout defines
		// it.
		if (replyStr.length() != 0) {

			holder.reply.setVisibility(View.VISIBLE);
			// The label is wrapped in a font tag so that Html.fromHtml colours it apart from the
			// reply body.
			replyStr = "<font color='#0096C6'>商家回复:</font>" + replyStr;

			holder.reply.setText(Html.fromHtml(replyStr));
		}
		Paint p = new Paint();
		p.setTextSize(holder.content.getTextSize());
		float size1 = p.measureText(iItems.get(position).getContent());
		p = new Paint();
		p.setTextSize(holder.reply.getTextSize());
		// replyStr is measured after the prefix is added, so the label and markup count toward its
		// width. With no reply it is empty and measures 0.
		float size2 = p.measureText(replyStr);
		// The toggle appears when the content is wider than twice pwidth, or the reply is wider
		// than twice pwidth minus 40. For example, pwidth 300 gives limits of 600 and 560 pixels.
		if ((pwidth * 2 < size1) || size2 > (pwidth * 2 - 40)) {
			Log.i("COOL",size2 + "=size2");
			Log.i("COOL",size1 + "=size2");
			Log.i("COOL",(pwidth * 2) - 40 + "=((pwidth*2)-40)");
			holder.bottom.setVisibility(View.VISIBLE);
			holder.bottom.setTag(position);
			holder.content.setTag(position);
			// A true getTeg() marks the row as expanded: both texts become multi-line with no
			// ellipsis and the dp_shanghua icon is shown. Otherwise both texts are cut at the end
			// and dp_xiahua is shown.
			if (iItems.get(position).getTeg()) {
				holder.content.setEllipsize(null);
				holder.content.setSingleLine(false);
				holder.reply.setEllipsize(null);
				holder.reply.setSingleLine(false);
				holder.bottom.setImageDrawable(IContext.getResources().getDrawable(R.drawable.dp_shanghua));

			} else {

				holder.content.setEllipsize(TextUtils.TruncateAt.END);
				holder.reply.setEllipsize(TextUtils.TruncateAt.END);
				holder.bottom.setImageDrawable(IContext.getResources().getDrawable(R.drawable.dp_xiahua));
			}
		}

		return row;
	}

	class ViewHolder {
		TextView userName;
		TextView content;
		TextView time;
		ImageView thumbnail;
		ImageView bottom;
		RatingBar ratings;
		TextView reply;
		LinearLayout layer;

		ViewHolder(View convertView) {
			userName = (TextView) convertView.findViewById(R.id.username);
			thumbnail = (ImageView) convertView.findViewById(R.id.icon);
			content = (TextView) convertView.findViewById(R.id.content_tv);
			ratings = (RatingBar) convertView.findViewById(R.id.ratings);
			time = (TextView) convertView.findViewById(R.id.time_tv);
			bottom = (ImageView) convertView.findViewById(R.id.button_bottom);
			reply = (TextView) convertView.findViewById(R.id.textView_Reply);
			layer = (LinearLayout) convertView.findViewById(R.id.layer);
		}
	}

	/**
	 * Maps full-width forms to ASCII. U+3000 (12288) becomes a plain space, and characters 65281
	 * to 65374 shift down by 65248, so a full-width 'Ａ' (65313) becomes 'A' (65). All other
	 * characters pass through unchanged, and a null input throws at toCharArray.
	 */
	public static String ToDBC(String input) {

		char[] c = input.toCharArray();

		for (int i = 0; i < c.length; i++) {

			if (c[i] == 12288) {

				c[i] = (char) 32;

				continue;

			}if (c[i] > 65280&& c[i] < 65375)

				c[i] = (char) (c[i] - 65248);

		}
		return new String(c);

	}
}
