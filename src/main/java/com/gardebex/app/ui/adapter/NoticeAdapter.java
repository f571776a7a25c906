/*
 * Binds Notice items to item_notice rows. getView inflates a row only when no recycled view is
 * given, and keeps its four child views in a ViewHolder tag. It then fills the text and the
 * optional picture. The isSYS flag applies to every row at once.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.Notice;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the message lists: title, time and the start of the content. Promotion notices
 * (isSYS 0) also show their picture when they have one; system notices (isSYS 1) never do.
 */
public class NoticeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Notice> iItems = new ArrayList<Notice>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 0 lets pictures show; any other value hides them on every row.
	 */
	private int isSYS = 0;

	public NoticeAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setIsSYS(int isSYS) {
		this.isSYS = isSYS;
	}

	/**
	 * The list passed in is kept by reference, so pages the caller appends later show after
	 * notifyDataSetChanged.
	 */
	public void setListItems(List<Notice> lit) {
		iItems = lit;
	}

	public int getCount() {
		return iItems.size();
	}

	public Object getItem(int position) {
		return iItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_notice, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder that was set when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		Notice item = iItems.get(position);
		holder.title.setText(item.getTitle());
		holder.time.setText(item.getTime());
		holder.content.setText(item.getContent());
		String imgUrl = item.getImgUrl();
		// A URL made only of spaces counts as no picture: "  " trims to length 0, so the view is
		// hidden.
		if (isSYS == 0 && imgUrl != null && imgUrl.trim().length() > 0) {
			holder.img.setVisibility(View.VISIBLE);
			imageLoader.displayImage(imgUrl, holder.img);
		} else {
			// Set to GONE explicitly because a recycled row may still be VISIBLE with an earlier
			// notice's picture.
			holder.img.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Keeps the looked-up child views so findViewById runs once per inflated row, not on every
	 * bind.
	 */
	class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
		ImageView img;

		ViewHolder(View convertView) {
			title = (TextView) convertView.findViewById(R.id.notice_title);
			time = (TextView) convertView.findViewById(R.id.notice_time);
			content = (TextView) convertView.findViewById(R.id.notice_content);
			img = (ImageView) convertView.findViewById(R.id.notice_img);
		}
	}
}
