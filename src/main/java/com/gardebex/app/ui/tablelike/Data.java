/*
 * Models one row of the booking table: a start and end hour label plus the goods shown as that
 * row's cells, and turns each goods entry into price text and a background color by index. The
 * price getters return an empty string when the index is past the end of the list, or when the
 * goods is null or has zero remaining.
 */
package com.gardebex.app.ui.tablelike;

import com.gardebex.app.model.base.Goods;

import java.util.ArrayList;
import java.util.List;

public class Data
{
	private String timeFromHour;
	private String timeToHour;
	private List<Goods> goodsList;

	public Data(){
		goodsList = new ArrayList<Goods>();

	}

	public int getCount(){
		return goodsList.size();
	}

	public List<Goods> getGoods(){
		return goodsList;
	}

	public void setGoods(List<Goods> goods){
		goodsList = goods;
	}

	public String getRealPrice(int index){
		String price = "";

		if(goodsList != null && goodsList.size() > index){
			Goods goods = goodsList.get(index);
			// A goods with zero remaining gives an empty string whatever its price, so the adapter
			// shows a blank cell.
			if(goods != null && goods.getRemainNum() != 0){
				float p = goods.getRealPrice();
				// A price of zero shows the free label; otherwise the int cast truncates, so 12.9
				// becomes "12".
				if(p == 0)
					price = "免费";
				else
					price = ((int)p)+"";
			}
		}
			return price;
	}

	public String getLowPrice(int index){
		String price = "";

		if(goodsList != null && goodsList.size() > index){
			Goods goods = goodsList.get(index);
			if(goods != null && goods.getRemainNum() != 0){
				float p = goods.getLowPrice();
                if(p == 0)
                    price = "免费";
				else {
                    // After the zero check, -1 is mapped to the member label, so a low price of -1
                    // never appears as a number.
                    if(p == -1)
                        price = "场馆会员";
                    else
                        price = ((int) p) + "";
                }
			}
		}
		return price;
	}

	/**
	 * Unlike the other price getters, this ignores remaining stock and uses Float.toString, so 12
	 * becomes "12.0".
	 */
	public String getPrice(int index){
		if(goodsList != null && goodsList.size() > index)
			return Float.toString(goodsList.get(index).getPrice());
		else
			return "";
	}

	public String getTimeFromHour() {
		return timeFromHour;
	}

	public void setTimeFromHour(String timeFrom) {
		this.timeFromHour = timeFrom;
	}

	public Goods getGoodsByIndex(int index){
		return goodsList.get(index);
	}

	public int getBackgroundColor(int index){
		int color = 0xFFF39780;	//不可预定的颜色
		// There is no bounds check here, unlike the price getters, so an index past the end
		// throws.
		Goods goods = goodsList.get(index);
		// Only goods with stock left get the selected or unselected color; null or zero-remaining
		// goods keep the not-bookable color.
		if(goods != null && goods.getRemainNum() != 0 ){
			if(goods.isSelect())
				color = 0xFF4DCEE3;
			else
				color = 0xFFA8D590;
		}
		else
			color = 0xFFF39780;

		return color;
	}

	public String getTimeToHour() {
		return timeToHour;
	}

	public void setTimeToHour(String timeToHour) {
		this.timeToHour = timeToHour;
	}
}
