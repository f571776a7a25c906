/*
 * Adapter for a list that draws each Data as a row, with a header cell holding the hour span and a
 * horizontal strip of price cells, one per goods. Each row's horizontal scroller, and the
 * header's, goes into a shared list, and one listener copies any scroll to all the others so the
 * columns stay aligned. Clicking a cell asks GoodsSelectAdvise, toggles that goods' selection and
 * refreshes the list, which recolors the cells through Data.getBackgroundColor.
 * setGoodsSelectAdvise must be called before a cell with stock left can be clicked.
 */
package com.gardebex.app.ui.tablelike;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.Goods;
import com.gardebex.app.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class HolderAdapter extends BaseAdapter {
    private List<Data> mAllData = new ArrayList<Data>();
    private LayoutInflater mInflater;
    private int id_row_layout;
    private RelativeLayout mHeader;
    /**
     * This grows by two entries each time a row view is inflated, so the header's scroller is
     * added once per inflated row.
     */
    private List<MyHScrollView> mAllScroller = new ArrayList<MyHScrollView>();
    private OnScrollChangedListenerImp mScollChangeListener = new OnScrollChangedListenerImp();
    private Context mContext;
    private GoodsSelectAdvise mGoodsSelectAdvise;

    public HolderAdapter(Context _context, int _id_row_layout,
                         List<Data> _data, RelativeLayout _header) {
        id_row_layout = _id_row_layout;
        mInflater = LayoutInflater.from(_context);
        // The caller's list is kept by reference. addItem and cleanAll change that list but do not
        // call notifyDataSetChanged, so the caller has to.
        mAllData = _data;
        mHeader = _header;
        mContext = _context;
    }

    @Override
    public int getCount() {
        return mAllData.size();
    }

    @Override
    public Data getItem(int position) {
        return mAllData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void addItem(List<Data> it) {
        for (Data data : it) {
            mAllData.add(data);
        }
    }

    public void cleanAll(){
        mAllData.clear();
    }

    /**
     * Keeps all registered horizontal scroll views scrolled to the same position.
     */
    class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
        public OnScrollChangedListenerImp() {}

        @Override
        public void onScrollChanged(View who, int l, int t, int oldl, int oldt) {

            // The view that scrolled is skipped. Each other view has its listener removed before
            // scrollTo, so the scroll we cause does not call back in and re-sync every view again,
            // and it is re-added afterwards.
            for (MyHScrollView scrollView : mAllScroller) {
                if (who != scrollView) {
                    scrollView.RemoveOnScrollChangedListener(mScollChangeListener);
                    scrollView.scrollTo(l, t);
                    scrollView.AddOnScrollChangedListener(mScollChangeListener);
                }
            }
        }
    }

    public static LinearLayout genCell(Context context) {
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout cell = (LinearLayout)vi.inflate(R.layout.tablelike_cell_item, null);

        // Cells are 70 x 40 dp, with CELL_MARGIN dp on every side, turned into pixels by
        // Utility.dip2px. That gives 72 x 42 dp in all.
        LinearLayout.LayoutParams oParams = new LinearLayout.LayoutParams(Utility.dip2px(context, 70.0F), Utility.dip2px(context, 40.0F));
        int margin = Utility.dip2px(context, Parameters.CELL_MARGIN);
        oParams.setMargins(margin,  margin,  margin,  margin);
        cell.setLayoutParams(oParams);

        return cell;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Scroll syncing is only wired up when the row is first inflated; a recycled view is
        // already in mAllScroller.
        if (convertView == null) {
            convertView = mInflater.inflate(id_row_layout, null);

            MyHScrollView holderView = (MyHScrollView) convertView.findViewById(R.id.tablelike_hscroll);
            MyHScrollView headerView = (MyHScrollView) mHeader.findViewById(R.id.tablelike_hscroll);

            holderView.setFadingEdgeLength(0);
            headerView.setFadingEdgeLength(0);

            holderView.AddOnScrollChangedListener(mScollChangeListener);
            headerView.AddOnScrollChangedListener(mScollChangeListener);

            mAllScroller.add(holderView);
            mAllScroller.add(headerView);
        }

        Data currentData = getItem(position);
        if (currentData == null)
            return convertView;

        TextView rowHeaderView = (TextView) convertView.findViewById(R.id.tablelike_row_header_cell);
        rowHeaderView.setText(currentData.getTimeFromHour() + "\n" + currentData.getTimeToHour());

        LinearLayout cellContainer = (LinearLayout)convertView.findViewById(R.id.tablelike_cell_container);
        // A recycled row may still hold another row's cells, so they are thrown away and rebuilt
        // on each bind.
        cellContainer.removeAllViews();

        for(int i=0; i<currentData.getCount(); i++){
            LinearLayout cell = genCell(mContext);
            cell.setClickable(true);
            cell.setBackgroundColor(currentData.getBackgroundColor(i));
            // The tag carries the goods to the click handler below.
            cell.setTag(currentData.getGoodsByIndex(i));
            TextView price = (TextView) cell.findViewById(R.id.label_real_price);
            // The member label comes first. Next, a free or empty real price is shown as it is.
            // Otherwise, for example, a low of "80" and a real of "120" give "￥ 80-120", while a
            // free low or a low equal to the real price gives "￥ 120".
            if(currentData.getLowPrice(i).equals("场馆会员"))
                price.setText(currentData.getLowPrice(i));
            else{
                if(currentData.getRealPrice(i).equals("免费") || currentData.getRealPrice(i).equals(""))
                    price.setText(currentData.getRealPrice(i));
                else{
                    if(currentData.getLowPrice(i).equals("免费") || currentData.getLowPrice(i).equals(currentData.getRealPrice(i)))
                        price.setText("￥ " + currentData.getRealPrice(i));
                    else
                        price.setText("￥ " + currentData.getLowPrice(i) + "-" + currentData.getRealPrice(i));
                }
            }


            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //toggle the selection of the goods attached to the clicked cell
                    Goods goods = (Goods)v.getTag();

                    // Only goods with stock left, and that the advice allows, are toggled. The
                    // refresh rebinds the rows so the new color shows.
                    if(goods.getRemainNum() > 0 && mGoodsSelectAdvise.beforeGoodsSelect(goods)) {
                        goods.setSelect(!goods.isSelect());
                        HolderAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            cellContainer.addView(cell);
        }

        return convertView;
    }

    public GoodsSelectAdvise getGoodsSelectAdvise() {
        return mGoodsSelectAdvise;
    }

    public void setGoodsSelectAdvise(GoodsSelectAdvise mGoodsSelectAdvise) {
        this.mGoodsSelectAdvise = mGoodsSelectAdvise;
    }

    /**
     * Called from a cell click only for goods with stock left, before selecting or deselecting it.
     */
    public interface GoodsSelectAdvise{
        //返回true表示可以选择
        public boolean beforeGoodsSelect(Goods data);
    }
}
