/*
 * Shows a three-tab pager of ItemFragment pages and lets the user narrow them through a filter
 * panel in a right-side drawer. onCreate wires five filter rows: each opens a single-choice dialog
 * that writes the picked label into a TextView and remembers the index. It also starts a chained
 * pair of requests, categories and then areas, whose callbacks turn the parsed lists into the type
 * and area dialog arrays. The pager first gets an adapter built while cate and area are empty.
 * Confirming copies the labels into fields and installs a new adapter, so each tab's fragment
 * receives the current cate and area; the drawer then closes.
 */
package com.gardebex.app.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.model.base.Area;
import com.gardebex.app.model.base.EplayerFilter;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.ShopCate;
import com.gardebex.app.ui.adapter.EplayerFilterAdapter;
import com.gardebex.app.ui.view.ItemFragment;
import com.viewpagerindicator.TabPageIndicator;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EplayerListActivity extends FragmentActivity {

    protected static final String TAG = "EplayerListActivity";


    /**
     * The drawer whose right-edge panel holds the filter rows; txt_filter opens it and confirm
     * closes it.
     */
    private DrawerLayout mDrawerLayout = null;
    private RelativeLayout layout_right;
    private RelativeLayout relay_eplayer_cate;
    private RelativeLayout relay_eplayer_area;
    private RelativeLayout relay_eplayer_distance;
    private RelativeLayout relay_eplayer_gender;
    private RelativeLayout relay_eplayer_seniority;

    /**
     * Each view shows the current label for its filter. Confirm reads these texts, so the
     * displayed label, not an id, becomes the filter value.
     */
    private TextView eplayer_filter_chosecate;
    private TextView eplayer_filter_chosearea;
    private TextView eplayer_filter_chosedistance;
    private TextView eplayer_filter_chosegender;
    private TextView eplayer_filter_choseseniority;

    private TextView eplayer_filter_confirm;
    private TextView eplayer_filter_reset;
    private TextView txt_filter;
    private EplayerFilterAdapter ila;

    private List<EplayerFilter> efList;
    private API mApi;
    private Gson gson = new Gson();
    private List<ShopCate> shopcateitems = new ArrayList<ShopCate>();
    private List<Area> areaitems = new ArrayList<Area>();
    private List<FilterInfo> lfi = new ArrayList<FilterInfo>();

    /**
     * These arrays are filled by setShopCateView and setShopAreaView only after both requests
     * succeed, and stay null until then. Index 0 is always 全部 and index i+1 holds list item i, so
     * a dialog position maps straight onto the list.
     */
    private String[] shopCateNameStr;
    private String[] shopCateValueStr;
    private String[] areaNameStr;
    /**
     * These choices are fixed. As in the built arrays, index 0 is 全部, and the dialogs show that
     * entry in the default colour.
     */
    private String[] distanceNameStr = new String[]{"全部", "500米","1千米","2千米","3千米"};
    private String[] seniorityNameStr = new String[]{"全部", "1年","3年","5年","10年以上"};;
    private String[] genderNameStr = new String[]{"全部", "男","女"};
    /**
     * This array matches genderNameStr index for index.
     */
    private String[] genderValueStr = new String[]{"all", "1","2"};
    /**
     * Confirm fills these labels. They start empty, so the first adapter passes empty cate and
     * area. The inner adapters read them directly.
     */
    String cate = "";
    String area = "";
    String distance = "";
    String gender = "";
    String seniority = "";
    /**
     * Each field holds the index last picked in its dialog. It is passed back as the checked item,
     * so reopening the dialog preselects that row; 0 is the 全部 entry.
     */
    int checkItemcate=0;
    int checkItemarea=0;
    int checkItemdistance=0;
    int checkItemseniority=0;
    int checkItemgender=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eplayer_list);
        // API is created before iniMenu because iniMenu uses it.
        mApi = new API(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        layout_right = (RelativeLayout) findViewById(R.id.layout_right);
        relay_eplayer_cate = (RelativeLayout) findViewById(R.id.relay_eplayer_cate);
        relay_eplayer_area = (RelativeLayout) findViewById(R.id.relay_eplayer_area);
        relay_eplayer_distance = (RelativeLayout) findViewById(R.id.relay_eplayer_distance);
        relay_eplayer_gender = (RelativeLayout) findViewById(R.id.relay_eplayer_gender);
        relay_eplayer_seniority = (RelativeLayout) findViewById(R.id.relay_eplayer_seniority);

        eplayer_filter_chosecate = (TextView) findViewById(R.id.eplayer_filter_chosecate);
        eplayer_filter_chosearea = (TextView) findViewById(R.id.eplayer_filter_chosearea);
        eplayer_filter_chosedistance = (TextView) findViewById(R.id.eplayer_filter_chosedistance);
        eplayer_filter_chosegender = (TextView) findViewById(R.id.eplayer_filter_chosegender);
        eplayer_filter_choseseniority = (TextView) findViewById(R.id.eplayer_filter_choseseniority);

        // Starts the category request. The type and area arrays are filled only from inside its
        // callback chain.
        iniMenu();

        eplayer_filter_confirm = (TextView) findViewById(R.id.eplayer_filter_confirm);
        eplayer_filter_reset = (TextView) findViewById(R.id.eplayer_filter_reset);

        // Confirm copies all five labels into fields, but the adapters pass on only cate and area.
        // Installing a new TabPageIndicatorAdapterFilter and binding the indicator again makes
        // every tab pick up those two values.
        eplayer_filter_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取得选择的筛选条件，并重新加载列表页
                cate = eplayer_filter_chosecate.getText().toString();
                area = eplayer_filter_chosearea.getText().toString();
                distance = eplayer_filter_chosedistance.getText().toString();
                gender = eplayer_filter_chosegender.getText().toString();
                seniority = eplayer_filter_choseseniority.getText().toString();
                // FragmentPagerAdapter finds fragments already in the FragmentManager by tag, so
                // this subclass pushes the new values in through instantiateItem rather than
                // through getItem's arguments.
                FragmentPagerAdapter adapter = new TabPageIndicatorAdapterFilter(getSupportFragmentManager());
                ViewPager pager = (ViewPager) findViewById(R.id.ep_pager);
                pager.setAdapter(adapter);

                TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
                // Binds the indicator to the pager again so its tabs follow the newly set adapter.
                indicator.setViewPager(pager);
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });
        eplayer_filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        relay_eplayer_cate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The items come from shopCateNameStr, so this dialog needs the request chain to
                // have finished. Picking position which sets the label, uses the default colour
                // for 全部 and the chosen colour otherwise, saves which and dismisses. For example,
                // with two categories, position 2 shows the second category's name.
                new AlertDialog.Builder(EplayerListActivity.this).setTitle("类型")
                        .setSingleChoiceItems(shopCateNameStr, checkItemcate, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                eplayer_filter_chosecate.setText(shopCateNameStr[which]);
                                if(shopCateNameStr[which].equals("全部")){
                                    eplayer_filter_chosecate.setTextColor(getResources().getColor(R.color.eplayer_default_color));
                                }else{
                                    eplayer_filter_chosecate.setTextColor(getResources().getColor(R.color.eplayer_chooseed_color));
                                }
                                // Saved so the next open checks this row; confirm still reads the
                                // label text, not this index.
                                checkItemcate=which;
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
        relay_eplayer_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the type dialog, over areaNameStr: index 0 is 全部 and index i+1 is
                // areaitems item i.
                new AlertDialog.Builder(EplayerListActivity.this).setTitle("区域")
                        .setSingleChoiceItems(areaNameStr, checkItemarea, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                eplayer_filter_chosearea.setText(areaNameStr[which]);
                                if(areaNameStr[which].equals("全部")){
                                    eplayer_filter_chosearea.setTextColor(getResources().getColor(R.color.eplayer_default_color));
                                }else{
                                    eplayer_filter_chosearea.setTextColor(getResources().getColor(R.color.eplayer_chooseed_color));
                                }
                                checkItemarea=which;
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
        relay_eplayer_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow over the fixed distance labels; the picked label becomes distance on
                // confirm.
                new AlertDialog.Builder(EplayerListActivity.this).setTitle("距离")
                        .setSingleChoiceItems(distanceNameStr, checkItemdistance, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                eplayer_filter_chosedistance.setText(distanceNameStr[which]);
                                if(distanceNameStr[which].equals("全部")){
                                    eplayer_filter_chosedistance.setTextColor(getResources().getColor(R.color.eplayer_default_color));
                                }else{
                                    eplayer_filter_chosedistance.setTextColor(getResources().getColor(R.color.eplayer_chooseed_color));
                                }
                                checkItemdistance=which;
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
        relay_eplayer_gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for gender; the picked index also lines up with genderValueStr.
                new AlertDialog.Builder(EplayerListActivity.this).setTitle("性别")
                        .setSingleChoiceItems(genderNameStr, checkItemgender, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                eplayer_filter_chosegender.setText(genderNameStr[which]);
                                if(genderNameStr[which].equals("全部")){
                                    eplayer_filter_chosegender.setTextColor(getResources().getColor(R.color.eplayer_default_color));
                                }else{
                                    eplayer_filter_chosegender.setTextColor(getResources().getColor(R.color.eplayer_chooseed_color));
                                }
                                checkItemgender=which;
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
        relay_eplayer_seniority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for seniority, using its fixed labels.
                new AlertDialog.Builder(EplayerListActivity.this).setTitle("教龄")
                        .setSingleChoiceItems(seniorityNameStr, checkItemseniority, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                eplayer_filter_choseseniority.setText(seniorityNameStr[which]);
                                if(seniorityNameStr[which].equals("全部")){
                                    eplayer_filter_choseseniority.setTextColor(getResources().getColor(R.color.eplayer_default_color));
                                }else{
                                    eplayer_filter_choseseniority.setTextColor(getResources().getColor(R.color.eplayer_chooseed_color));
                                }
                                checkItemseniority=which;
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
        txt_filter = (TextView) findViewById(R.id.txt_filter);
        txt_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the filter panel from the right, the same edge that confirm closes.
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        // Initial adapter. At this point cate and area are still empty strings, so the first
        // fragments get empty filters.
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.ep_pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        /*
        * Set View pageListener for indicator
        * */
        final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        };
        indicator.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * These getters and setters read and write the fields that confirm fills. A value set here
     * reaches the tabs only when an adapter next builds or instantiates a page.
     */
    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * The filter menu for shop.
     */
    public void iniMenu() {
        //取得店铺类型
        mApi.getShopCates(mApi.iniMyJson(null, mApi.iniFilterInfo("pid", "=", "-1"), mApi.iniSortInfo("sortId", "ASC"), null, null), shopCatesCallback);
    }

    /**
     * Called from the area callback, once both lists are loaded, to rebuild both dialog arrays.
     */
    private void initTabView_area() {
        setShopCateView();
        setShopAreaView();
    }

    /**
     * Makes an array one longer than areaitems, with 全部 at index 0. For example, 3 areas give
     * length 4, with positions 1 to 3 holding areas 0 to 2; an empty list gives just {全部}.
     */
    public void setShopAreaView() {
        areaNameStr = new String[areaitems.size() + 1];
        for (int i = 0; i < areaitems.size(); i++) {
            areaNameStr[i + 1] = areaitems.get(i).getShopArea();
        }
        areaNameStr[0] = "全部";
    }

    /**
     * Builds parallel name and value arrays the same way. Index i+1 holds category i's name and
     * its ID as a string, and index 0 is 全部 in both.
     */
    public void setShopCateView() {
        shopCateNameStr = new String[shopcateitems.size() + 1];
        shopCateValueStr = new String[shopcateitems.size() + 1];
        for (int i = 0; i < shopcateitems.size(); i++) {
            shopCateNameStr[i + 1] = shopcateitems.get(i).getCateName();
            shopCateValueStr[i + 1] = shopcateitems.get(i).getID()+"";
        }
        shopCateNameStr[0] = "全部";
        shopCateValueStr[0] = "全部";
    }

    /**
     * Builds four filter entries into efList, titled like the type, area, distance and seniority
     * dialogs. Each starts with the value 全部.
     */
    private void initData() {
        efList = new ArrayList<EplayerFilter>();
        EplayerFilter ef = new EplayerFilter();
        ef.setFilterName("类型");
        ef.setFilterValue("全部");
        efList.add(ef);

        EplayerFilter ef1 = new EplayerFilter();
        ef1.setFilterName("区域");
        ef1.setFilterValue("全部");
        efList.add(ef1);
        EplayerFilter ef2 = new EplayerFilter();
        ef2.setFilterName("距离");
        ef2.setFilterValue("全部");
        efList.add(ef2);
        EplayerFilter ef3 = new EplayerFilter();
        ef3.setFilterName("教龄");
        ef3.setFilterValue("全部");
        efList.add(ef3);

    }

    /*
* Callback for shopCates
* */
    private APICallback shopCatesCallback = new APICallback() {

        @Override
        public void onstart(ProgressDialog mProgressDialog) {

        }

        // The request carried pid = -1 and ascending sortId. On success this callback replaces
        // shopcateitems and only then requests areas, so areas load only after categories succeed.
        @Override
        public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
            try {
                // Only the string value true lets the chain go on. Any other value, or a JSON or
                // parse exception caught below, leaves the lists and arrays unchanged and the area
                // request unsent.
                if (response.getString("success").equals("true")) {
                    // The TypeToken carries the List<ShopCate> element type that Gson needs to
                    // build typed items. The area request that follows filters on pid equal to
                    // ApplicationEx.cityPid and sorts by ascending sortId.
                    shopcateitems = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<ShopCate>>() {
                    }.getType());
                    // 店铺类型取得后再取商圈
                    mApi.getAreas(mApi.iniMyJson(null, mApi.iniFilterInfo("pid", "=", ApplicationEx.cityPid), mApi.iniSortInfo("sortId", "ASC"), null, null), areasCallback);
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
        }
    };
    /*
    * Callback for Areas
    * */
    private APICallback areasCallback = new APICallback() {

        @Override
        public void onstart(ProgressDialog mProgressDialog) {

        }

        // Replaces areaitems and then builds both dialog arrays. The category arrays are built
        // here too because this callback runs only after categories have loaded.
        @Override
        public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
            try {
                if (response.getString("success").equals("true")) {
                    areaitems = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<Area>>() {
                    }.getType());
                    initTabView_area();
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
        }
    };

    /**
     * Pager adapter set in onCreate. It creates one ItemFragment per tab, with the arguments arg
     * (the tab title), cate and area.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the manager holds no fragment for this
            // position yet.
            Fragment fragment = new ItemFragment();

            Bundle args = new Bundle();
            args.putString("arg", TITLE[position]);
            args.putString("cate", cate);
            args.putString("area", area);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index in range, though getCount already limits positions to 0
            // to 2.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so a data-set change makes the pager
            // create its pages again.
            return POSITION_NONE;
        }
    }

    /**
     * Adapter installed on confirm. It has the same pages as TabPageIndicatorAdapter but also
     * updates fragments the manager already holds.
     */
    class TabPageIndicatorAdapterFilter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapterFilter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ItemFragment();

            Bundle args = new Bundle();
            args.putString("arg", TITLE[position]);
            args.putString("cate", cate);
            args.putString("area", area);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // super returns an existing fragment when the FragmentManager already holds one for
            // this position, skipping getItem and its arguments. The cast holds because getItem
            // only creates ItemFragment. The setters then apply the current title, cate and area.
            final ItemFragment reuseFragment = (ItemFragment) super.instantiateItem(container, position);
            try {
                reuseFragment.setTitle(TITLE[position]);
                /**
                 * Set Category here
                 * */
                reuseFragment.setShopCate(cate);
                reuseFragment.setShopArea(area);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return reuseFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Three tab titles; their count sets getCount and so the valid positions.
     */
    private static final String[] TITLE = new String[]{"距离", "经验", "星级"};
}
