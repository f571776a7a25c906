/*
 * Shows one page of shop categories, up to APP_PAGE_SIZE cells cut from the full list when the
 * adapter is built. Each cell shows the category name and an icon loaded from its image URL, or
 * the ico_more drawable on the last cell once setIsLast(true) was called. Tapping a cell opens
 * ShopList. For categories other than the one fixed name checked in the handler, the tap also
 * passes the name as an extra and writes a changed click count through the ORMLite ShopCate DAO
 * obtained from ApplicationEx.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.ShopCate;
import com.gardebex.app.ui.activity.ShopList;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wp.gardebex.app.ApplicationEx;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MainProAdapter extends BaseAdapter {
	public static final int APP_PAGE_SIZE = 8;
	private boolean isLast = false;
	private Dao<ShopCate, String> shopCateDao;
	private Context mContext;
	private List<ShopCate> mList;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	public MainProAdapter(Context context, List<ShopCate> list, int page) {
		mContext = context;
		this.mList = new ArrayList<ShopCate>();
		// Page 2 gives begin 16 and end 24, so items 16 to 23 are copied; a page past the list
		// leaves it empty and the last page may hold fewer than 8.
		int begin = page * APP_PAGE_SIZE;
		int end = begin + APP_PAGE_SIZE;

		for (int i = begin; i < list.size(); i++) {
			if (i < end) {
				this.mList.add(list.get(i));
			}
		}

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setIsLast(boolean isLast) {
		this.isLast = isLast;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.main_pro_item, parent, false);
		}
		// The listener is set each time a cell is shown, so a reused cell opens its current item.
		convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, ShopList.class);
					// A category with exactly this name opens ShopList with no shopCateString
					// extra and no DAO update.
					if (!mList.get(position).getCateName().equals("全部")) {
						intent.putExtra("shopCateString", mList.get(position)
								.getCateName());

						try {
							shopCateDao = ApplicationEx.getDataHelper(
									mContext).getShopCateDao();
							// The count is lowered by one and the whole row is updated; a
							// SQLException is only printed and the activity still starts.
							mList.get(position).setClickCounts(
									mList.get(position).getClickCounts() - 1);
							shopCateDao.update(mList.get(position));
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					mContext.startActivity(intent);
				}
			});
		ShopCate scInfo = mList.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.ivProIcon);
		TextView name = (TextView) convertView.findViewById(R.id.tvProName);
		// Only the final cell of a page marked last gets the fixed icon in place of a downloaded
		// one.
		if (position == mList.size() - 1 && isLast) {
			icon.setImageResource(R.drawable.ico_more);
			name.setText(scInfo.getCateName());
		} else {
			imageLoader.displayImage(scInfo.getImgUrl(), icon);
			name.setText(scInfo.getCateName());
		}

		return convertView;
	}
}
