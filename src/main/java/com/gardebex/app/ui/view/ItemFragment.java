/*
 * Shows a pull-to-refresh list of partners fetched from the API in pages, filtered by a category
 * taken from the hosting activity or from the fragment arguments. onCreateView resolves cate and
 * area, builds the views and, for the three known tab labels, sends the first request. The header
 * and footer refresh callbacks set row, isPullUp and isShow before calling listTabByFilter again.
 * The response callback replaces or extends partnersList, rebinds the adapter and ends both
 * refresh indicators. Tapping a row copies that partner's fields into extras for the detail
 * activity.
 */
package com.gardebex.app.ui.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.Partner;
import com.gardebex.app.ui.activity.EplayerDetailActivity;
import com.gardebex.app.ui.activity.EplayerListActivity;
import com.gardebex.app.ui.adapter.PartnerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ItemFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {

    private ListView listIncidents;
    private PartnerAdapter partnerAdapter;
    private TextView messageBox;

    private PullToRefreshView pullToRefreshView;

    private String title;
    private String shopCate;
    private String shopArea;

    private API mApi;

    /**
     * row and size are passed as strings to iniPageInfo; a header refresh resets row to 1 and each
     * footer refresh adds size, so with size 15 it runs 1, 16, 31.
     */
    private int row = 1;
    private int size = 15;

    /**
     * Set only by a footer refresh and cleared after a successful response or a header refresh.
     * While it is true, results are appended to partnersList instead of replacing it.
     */
    private boolean isPullUp = false;
    /**
     * Starts false and becomes true after the first successful response or any refresh; while it
     * is false, onstart shows the loading text in messageBox.
     */
    private boolean isShow = false;

    /**
     * partnersItems holds only the page parsed last; partnersList is the list handed to the
     * adapter and indexed by item clicks.
     */
    private List<Partner> partnersItems = new ArrayList<Partner>();
    private List<Partner> partnersList = new ArrayList<Partner>();


    List<FilterInfo> filterInfos = new ArrayList<FilterInfo>();
    private Partner partners = new Partner();

    /**
     * Filled in onCreateView, with the activity's getCate and getArea taking precedence over the
     * fragment arguments.
     */
    String cate = "", area = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShopCate() {
        return shopCate;
    }

    public void setShopCate(String shopCate) {
        this.shopCate = shopCate;
    }

    public String getShopArea() {
        return shopArea;
    }

    public void setShopArea(String shopArea) {
        this.shopArea = shopArea;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        final View contextView = inflater.inflate(R.layout.fragment_item,
                container, false);

        // The cast requires the fragment to be inflated inside an EplayerListActivity; any other
        // host throws ClassCastException here.
        EplayerListActivity activity = (EplayerListActivity) contextView.getContext();

        Bundle mBundle = getArguments();

        // The "arg" argument must be present, because the equals calls below dereference tab.
        String tab = mBundle.getString("arg");

        if(activity.getCate() != null){
            cate = activity.getCate();
        }else{
            cate = mBundle.getString("cate");
        }

        if(activity.getArea() != null){
            area = activity.getArea();
        }else{
            area = mBundle.getString("area");
        }


        initView(contextView);

        // Each of the three labels (distance, experience, star rating) sends the same request; any
        // other label sends none, so the list stays empty until the user pulls to refresh.
        if(tab.equals("距离")){
            FilterInfo filterInfo = new FilterInfo("distance","<","500");
            listTabByFilter();
        }

        if(tab.equals("经验")){
            FilterInfo filterInfo = new FilterInfo("distance","<","500");
            listTabByFilter();
        }

        if(tab.equals("星级")){
            FilterInfo filterInfo = new FilterInfo("distance","<","500");
            listTabByFilter();
        }

        listIncidents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int positions, long id) {
            // The size check ignores taps while nothing is loaded; positions index partnersList
            // directly, which is the same list the adapter was given.
            if(partnersList.size() > 0){
                Intent intent = new Intent(getActivity(), EplayerDetailActivity.class);
                intent.putExtra("e_imgUrl", partnersList.get(positions).getImgUrl());
                intent.putExtra("e_userName", partnersList.get(positions).getUserName());
                intent.putExtra("e_type", partnersList.get(positions).getType());
                intent.putExtra("e_project", partnersList.get(positions).getProject());
                intent.putExtra("e_area", partnersList.get(positions).getAreaID());
                intent.putExtra("e_experience", partnersList.get(positions).getExperience());
                startActivity(intent);
            }

            }
        });


        pullToRefreshView = (PullToRefreshView) contextView
                .findViewById(R.id.ptrv_eplist);
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);


        return contextView;
    }

    /**
     * 初始化布局以及View控件
     */
    private void initView(View contextView) {
        listIncidents = (ListView) contextView.findViewById(R.id.lv_ep);
        messageBox = (TextView) contextView.findViewById(R.id.message_epfx);
        // The adapter is attached to the ListView only in the response callback, when row is 1.
        partnerAdapter = new PartnerAdapter(getActivity().getApplicationContext());
        listIncidents.setDivider(getResources().getDrawable(R.color.eplayer_listview_divider));
        listIncidents.setDividerHeight(0);
    }


    private void listTabByFilter() {
        // Each request gets a new API instance; the callback stores it in mMyApi at start and
        // compares it with mApi on success, so a response whose instance has since been replaced
        // by a newer request is dropped.
        mApi = new API(getActivity().getApplicationContext());
        filterInfos.clear();
        // An empty category or "全部" (all) sends no project filter; any other value adds a "like"
        // filter on project.
        if(!cate.equals("") && !cate.equals("全部")){
            filterInfos.add(mApi.iniFilterInfo("project","like",cate));
        }
        mApi.getPartners(mApi.iniMyJsonByFilterList(mApi.iniPageInfo(row+"", size+""), filterInfos, null,null),
                new APICallbackRoot() {
                    private API mMyApi;

                    @Override
                    public void onstart(ProgressDialog mProgressDialog) {
                        mMyApi = mApi;
                        if (!isShow) {
                            messageBox.setVisibility(View.VISIBLE);
                            messageBox.setText("正在加载数据...");
                        }
                    }

                    @Override
                    public void onSucess(JSONObject response,
                                         ProgressDialog mProgressDialog, Bundle data) {
                        messageBox.setVisibility(View.GONE);
                        try {
                            // messageBox is already hidden at this point, so a stale or
                            // unsuccessful response leaves the list unchanged with no message.
                            if (mMyApi != mApi
                                    || !response.getString("success").equals("true"))
                                return;
                            Gson gson = new Gson();

                            partnersItems = gson.fromJson(response
                                            .getJSONArray("data").toString(),
                                    new TypeToken<List<Partner>>() {
                                    }.getType());

                            // On the first page the parsed list itself becomes partnersList,
                            // replacing the earlier contents.
                            if (row == 1) {
                                partnersList = partnersItems;
                            }

                            int sizes = partnersItems.size();

                            for (int i = 0; i < partnersItems.size(); i++) {
                                partners = partnersItems.get(i);
                                if (null != partners.getImgUrl() && !partners.getImgUrl().trim().equals("")) {
                                    String imgUrlString = partners.getImgUrl();
                                    if (!imgUrlString.substring(0, 4).equals("http")) {
                                        partners.setImgUrl(imgUrlString);
                                    }
                                }
                                // On a footer refresh every parsed partner is appended, so 15 rows
                                // shown plus a page of 15 gives 30.
                                if(isPullUp){
                                    partnersList.add(partners);
                                }
                            }
                            partnerAdapter.setListItems(partnersList);

                            // Later pages rely on notifyDataSetChanged, because the adapter is
                            // already bound from the first page.
                            if(row == 1){
                                listIncidents.setAdapter(partnerAdapter);
                            }
                            partnerAdapter.notifyDataSetChanged();
                            // Both completion calls are made, here and in onFailure, so whichever
                            // indicator started the request stops.
                            pullToRefreshView.onHeaderRefreshComplete();
                            pullToRefreshView.onFooterRefreshComplete();

                            // An empty page gives a toast after a load-more and a message in
                            // messageBox after a first or header load.
                            if(isPullUp){
                                if (sizes == 0) {
                                    Toast.makeText(getActivity().getApplicationContext(), "没有更多数据了!", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }else{
                                if (sizes == 0) {
                                    messageBox.setVisibility(View.VISIBLE);
                                    messageBox.setText("没有查询到相关数据!");
                                }
                            }

                            isShow = true;
                            // Cleared here and by a header refresh. After a failed or rejected
                            // response, isPullUp stays true until the next refresh.
                            isPullUp = false;
                        } catch (Exception e) {
                            // JSON and Gson errors are only printed; if one is thrown before the
                            // adapter update, the shown list stays as it was.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String errmes,
                                          ProgressDialog mProgressDialog, Bundle data) {
                        messageBox.setVisibility(View.VISIBLE);
                        messageBox.setText("数据加载失败,请稍候重试");
                        pullToRefreshView.onHeaderRefreshComplete();
                        pullToRefreshView.onFooterRefreshComplete();
                    }
                });


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header refresh restarts from the first page and switches the callback back to replace
        // mode.
        row = 1;
        isPullUp = false;
        isShow = true;
        listTabByFilter();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // A footer refresh advances the offset by one page and switches the callback to append
        // mode.
        row += size;
        isPullUp = true;
        isShow = true;
        listTabByFilter();
    }

}
