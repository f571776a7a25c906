/*
 * Shows the user's live position on a Baidu map and puts partner markers around it, drawn from an
 * inflated overlay layout turned into a bitmap. A LocationClient delivers a fix about every 30 s
 * to MyLocationListenner, which updates the location dot, caches accuracy and coordinates, and
 * adds four fixed sample markers. On the first fix only, it also centres the map and requests
 * partners from the API, whose result replaces every overlay via addPartnersOverlay. A separate
 * orientation listener rebuilds the location data with the current heading, using the cached fix.
 * It runs only between onResume and onPause.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.Partner;
import com.gardebex.app.model.base.ShopCate;
import com.gardebex.app.ui.view.MyOrientationListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EPlayerMainActivity extends Activity {
    private ImageView ico_menu, btn_all, btn_shuttlecock,
            btn_tennis, btn_billiard, btn_basketball;
    private List<FilterInfo> lfi = new ArrayList<FilterInfo>();
    private ViewGroup group;
    private Gson gson = new Gson();
    private List<ShopCate> shopCateItems = new ArrayList<ShopCate>();
    private API mApi;
    private BitmapDescriptor mBdMarker;
    private BaiduMap mMap;
    private MapView mMapView;
    private LocationClient mLocClient;
    private MyLocationListenner myListener = new MyLocationListenner();
    boolean isFirstLoc = true;// 是否首次定位
    private MyOrientationListener myOrientationListener;
    /**
     * Latest heading and fix, shared by both listeners: onReceiveLocation writes accuracy,
     * latitude and longitude, and the orientation callback writes the heading and reuses the rest.
     * All stay 0 until their first callback.
     */
    private int mXDirection;
    private float mCurrentAccracy;
    private double mCurrentLantitude;
    private double mCurrentLongitude;

    private ImageLoader imageLoader=ImageLoader.getInstance();

    /**
     * Set by getPoint on each call; earlier references are overwritten, while their markers stay
     * on the map until mMap.clear() runs.
     */
    Marker mMarkerA,mMarkerB,mMarkerC,mMarkerD;

    /**
     * 创建界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound first, and mMap is obtained before the location and orientation setup,
        // because both listeners write to mMap; myOrientationListener must exist before onResume
        // calls start on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eplayer_main);
        mApi = new API(EPlayerMainActivity.this);
        findByView();
        mMapView = (MapView)findViewById(R.id.mapView_eplayer);
        mMap = mMapView.getMap();
        mMap.setMyLocationEnabled(true);
        initMyLocation();
        initOritationListener();
        initMarkerClickEvent();

    }

    /**
     * 初始化我的位置
     */
    private void initMyLocation(){
        mLocClient = new LocationClient(this);
        // The listener is registered before start so the first fix produced by requestLocation
        // reaches it.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        //打开GPS
        option.setOpenGps(true);
        //设置百度经纬度坐标类型
        option.setCoorType("bd09ll");
        //设置扫描间隔，单位是毫秒
        option.setScanSpan(30000);
        //设置需要地址信息
        option.setIsNeedAddress(true);
        // The heading shown on the map comes from mXDirection, fed by the orientation listener,
        // not from the location SDK.
        option.setNeedDeviceDirect(false);
        mLocClient.setLocOption(option);
        // start must come first; requestLocation then asks for an immediate fix instead of waiting
        // for the 30000 ms scan interval.
        mLocClient.start();
        mLocClient.requestLocation();

    }

    /**
     * 初始化方向传感器
     */
    private void initOritationListener() {
        myOrientationListener = new MyOrientationListener(
                getApplicationContext());
        myOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                        // Truncates toward zero, e.g. 123.9 becomes 123.
                        mXDirection = (int) x;
                        // 构造定位数据
                        MyLocationData locData = new MyLocationData.Builder()
                                .accuracy(mCurrentAccracy)
                                .direction(mXDirection) // 方向信息，顺时针0-360
                                .latitude(mCurrentLantitude)
                                .longitude(mCurrentLongitude).build();
                        // Runs on every sensor change; before the first fix arrives it sends
                        // latitude and longitude 0.0.
                        mMap.setMyLocationData(locData);
                    }
                });
    }

    /**
     * 初始化设置盖子点击事件
     */
    private void initMarkerClickEvent(){
        // Returning true marks the click as handled, so the map does no default processing for any
        // marker.
        mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 消费点击事件，不做其他处理
                return true;
            }
        });

    }

    /**
     * 添加玩伴层
     */
    public void addPartnersOverlay(List<Partner> partnerList){
        // Removes every overlay, including the sample markers added by getPoint and partner
        // markers from an earlier call.
        mMap.clear();
        LatLng latLng = null;
        for (int i = 0; i<partnerList.size();i++) {
            Partner partner = partnerList.get(i);
            // parseDouble throws on a null or non-numeric value; from getPartners that exception
            // is swallowed, leaving the markers added so far on the map and the camera unmoved.
            latLng = new LatLng(Double.parseDouble(partner.getLat()),Double.parseDouble(partner.getLng()));
            Drawable markDrawable = drawBitmap(partner.getUserName(),partner.getType(),
                    Integer.parseInt(partner.getLevel()), "");
            // The cast holds because drawBitmap always returns a BitmapDrawable.
            BitmapDrawable bitmapDrawable = (BitmapDrawable)markDrawable;
             BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmapDrawable.getBitmap());
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(latLng)
                    .icon(bitmapDescriptor);
            //在地图上添加Marker，并显示
            Marker marker = (Marker)mMap.addOverlay(overlayOptions);
            // Each marker carries its Partner under the key "info" as a Serializable.
            Bundle  bundle = new Bundle();
            bundle.putSerializable("info",partner);
            marker.setExtraInfo(bundle);
        }
        // The camera centres on the last partner in the list. With an empty list the loop never
        // runs, and latLng is still null here.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        mMap.setMapStatus(u);

    }

    /**
     * 加载玩伴(load/Partner), 画到地图上
     */
    private void getPartners(){
        // The request body is built from the filter list lfi with the other arguments null;
        // results arrive in the callback.
        mApi.getPartners(mApi.iniMyJsonByFilterList(null, lfi, null, null), new APICallbackRoot() {
            @Override
            public void onstart(ProgressDialog mProgressDialog) {
            }

            @Override
            public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
                try {
                    // org.json's getString also turns a JSON boolean true into "true", so both the
                    // string and the boolean form pass this check.
                    if (response.getString("success").equals("true")) {
                        // Gson maps the "data" array straight into Partner objects; any JSON or
                        // parsing error falls into the empty catch, and the map stays as it was.
                        List<Partner> partnerList = new Gson().fromJson(response.getJSONArray("data").toString(),
                                new TypeToken<List<Partner>>() {}.getType());
                        addPartnersOverlay(partnerList);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
            }
        });
    }

    /**
     * 在地图上添加四个固定的示例玩伴Marker
     */
    public void getPoint(){

        // Four fixed coordinate pairs, one per sample marker.
        double mLat1 = 30.593514;   //玩伴A
        double mLon1 = 114.354321;
        double mLat2 = 30.571393;   //玩伴B
        double mLon2 = 114.368591;
        double mLat3 = 30.562034;   //玩伴C
        double mLon3 = 114.351388;
         double mLon4 = 114.31969;
        double mLat4 = 30.556032;   //玩伴D
        LatLng ptCenter1 = new LatLng(mLat1,mLon1);
        LatLng ptCenter2 = new LatLng(mLat2,mLon2);
        LatLng ptCenter3 = new LatLng(mLat3,mLon3);
        LatLng ptCenter4 = new LatLng(mLat4,mLon4);

        // Each label has a fixed name and type and four stars; the empty URL makes
        // convertViewToBitmap fall back to ApplicationEx.icon.
        BitmapDescriptor bdA = BitmapDescriptorFactory.fromBitmap(convertViewToBitmap("王小明", "场馆陪练", 4, ""));
        BitmapDescriptor bdB = BitmapDescriptorFactory.fromBitmap(convertViewToBitmap("李丽", "自由陪练", 4, ""));
        BitmapDescriptor bdC = BitmapDescriptorFactory.fromBitmap(convertViewToBitmap("赵强", "场馆陪练", 4, ""));
        BitmapDescriptor bdD = BitmapDescriptorFactory.fromBitmap(convertViewToBitmap("刘芳", "自由陪练", 4, ""));

        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions ooA = new MarkerOptions().position(ptCenter1).icon(bdA);
        //在地图上添加Marker，并显示
        mMarkerA = (Marker)mMap.addOverlay(ooA);

        OverlayOptions ooB = new MarkerOptions().position(ptCenter2).icon(bdB);
        mMarkerB = (Marker)mMap.addOverlay(ooB);

        OverlayOptions ooC = new MarkerOptions().position(ptCenter3).icon(bdC);
        mMarkerC = (Marker)mMap.addOverlay(ooC);

        OverlayOptions ooD = new MarkerOptions().position(ptCenter4).icon(bdD);
        mMarkerD = (Marker)mMap.addOverlay(ooD);
    }
    /**
     * 根据传进去的String、int生成相应【有数据的】TextView、RatingBar、ImageView，
     * 画到固定大小的Bitmap上，再转化成Drawable
     */
    public Drawable drawBitmap(String epName,String epType,int ratNum,String driverImgUrl){

        // Fixed 332 x 150 canvas; ARGB_8888 uses 4 bytes per pixel, so 332 * 150 * 4 = 199,200
        // bytes.
        Bitmap bmp = Bitmap.createBitmap(332, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mInflater.inflate(R.layout.overlay_eplayer, null);
        TextView tv_epName = (TextView) layout.findViewById(R.id.driver_location_name);
        tv_epName.setText(epName);
        TextView tv_epType = (TextView) layout.findViewById(R.id.driver_location_type);
        tv_epType.setText(epType);
        RatingBar ratBar = (RatingBar)layout.findViewById(R.id.driver_location_ratingBar);
        ratBar.setNumStars(ratNum);
        ImageView driver_img = (ImageView)layout.findViewById(R.id.driver_img);
        // An empty URL becomes the default icon; a null URL throws NullPointerException at equals,
        // so callers must pass a non-null string.
        driverImgUrl = driverImgUrl.equals("")?ApplicationEx.icon:driverImgUrl;
        try {
            // The loader fills the ImageView asynchronously, so the snapshot below captures the
            // ImageView as it is at this moment.
            imageLoader.displayImage(driverImgUrl, driver_img);
        }catch (Exception e){
            e.printStackTrace();
        }
        layout.setDrawingCacheEnabled(true);
        // EXACTLY forces the layout to the canvas size of 332 x 150, whatever its content needs.
        layout.measure(View.MeasureSpec.makeMeasureSpec(
                canvas.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(canvas.getHeight(),
                        View.MeasureSpec.EXACTLY));

        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        Paint paint = new Paint();
        // The laid-out view's drawing cache is copied onto bmp at the origin; bmp, not the cache,
        // backs the returned drawable.
        canvas.drawBitmap(layout.getDrawingCache() ,0,0, paint);

        Drawable drawable = new BitmapDrawable(bmp);
        return drawable;

    }
    /**
     * 根据传进去的String、int生成相应【有数据的】TextView、RatingBar、ImageView，
     * 再把整个布局转化成Bitmap
     */
    public Bitmap convertViewToBitmap(String epName,String epType,int ratNum,String driverImgUrl){


        LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mInflater.inflate(R.layout.overlay_eplayer, null);
        TextView tv_epName = (TextView) layout.findViewById(R.id.driver_location_name);
        tv_epName.setText(epName);
        TextView tv_epType = (TextView) layout.findViewById(R.id.driver_location_type);
        tv_epType.setText(epType);
        RatingBar ratBar = (RatingBar)layout.findViewById(R.id.driver_location_ratingBar);
        ratBar.setNumStars(ratNum);
        ImageView driver_img = (ImageView)layout.findViewById(R.id.driver_img);
        driverImgUrl = driverImgUrl.equals("")?ApplicationEx.icon:driverImgUrl;
        try {
            imageLoader.displayImage(driverImgUrl, driver_img);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Dropping any old cache before measuring makes getDrawingCache build a fresh bitmap from
        // this layout.
        layout.destroyDrawingCache();
        // UNSPECIFIED lets the layout take its natural size, so the bitmap size follows the
        // content, unlike drawBitmap's fixed 332 x 150.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        layout.setDrawingCacheEnabled(true);
        // The returned bitmap is the view's own drawing cache rather than a separate copy.
        return  layout.getDrawingCache(true);

    }


    /**
     * Every category button does the same thing: it stops the current location client, then creates
     * and starts another one. No category filter is applied.
     */
    public void AllOnClick(View v){
        initMap();
    }

    public void ShuttlecockOnClick(View v){
        initMap();
    }

    public void TennisOnClick(View v){
        initMap();
    }

    public void BilliardOnClick(View v){
        initMap();
    }

    public void BasketballOnClick(View v){
        initMap();
    }

    /**
     * Opens the partner list screen without extras.
     */
    public void EpMenuOnClick(View v){
        startActivity(new Intent(EPlayerMainActivity.this,EplayerListActivity.class));
    }

    /**
     * Binds the five category buttons and the menu icon; each touch listener shows its own button
     * in the selected image and the other four in the normal image.
     */
    protected void findByView(){
        ico_menu = (ImageView)findViewById(R.id.ico_menu_list);
        btn_all = (ImageView)findViewById(R.id.btn_all);
        btn_shuttlecock = (ImageView)findViewById(R.id.btn_shuttlecock);
        btn_tennis = (ImageView)findViewById(R.id.btn_tennis);
        btn_billiard = (ImageView)findViewById(R.id.btn_billiard);
        btn_basketball = (ImageView)findViewById(R.id.btn_basketball);

        //最初默认为全部状态
        btn_all.setBackgroundResource(R.drawable.ico_menu_click_all);

       // A touch listener is called for every MotionEvent of a gesture, down through up; returning
       // false leaves the event unconsumed, so the view's click handling still runs.
       btn_all.setOnTouchListener(new View.OnTouchListener(){
           @Override
           public boolean onTouch(View v, MotionEvent event) {
               btn_all.setImageResource(R.drawable.ico_menu_click_all);
               btn_shuttlecock.setImageResource(R.drawable.ico_menu_nomal_shuttlecock);
               btn_tennis.setImageResource(R.drawable.ico_menu_nomal_tennis);
               btn_billiard.setImageResource(R.drawable.ico_menu_nomal_billiard);
               btn_basketball.setImageResource(R.drawable.ico_menu_nomal_basketball);
               return false;
           }
       });

        btn_shuttlecock.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btn_shuttlecock.setImageResource(R.drawable.ico_menu_click_shuttlecock);
                btn_all.setImageResource(R.drawable.ico_menu_nomal_all);
                btn_tennis.setImageResource(R.drawable.ico_menu_nomal_tennis);
                btn_billiard.setImageResource(R.drawable.ico_menu_nomal_billiard);
                btn_basketball.setImageResource(R.drawable.ico_menu_nomal_basketball);
                return false;
            }
        });

        btn_tennis.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btn_tennis.setImageResource(R.drawable.ico_menu_click_tennis);
                btn_all.setImageResource(R.drawable.ico_menu_nomal_all);
                btn_shuttlecock.setImageResource(R.drawable.ico_menu_nomal_shuttlecock);
                btn_billiard.setImageResource(R.drawable.ico_menu_nomal_billiard);
                btn_basketball.setImageResource(R.drawable.ico_menu_nomal_basketball);
                return false;
            }
        });

        btn_billiard.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btn_billiard.setImageResource(R.drawable.ico_menu_click_billiard);
                btn_all.setImageResource(R.drawable.ico_menu_nomal_all);
                btn_shuttlecock.setImageResource(R.drawable.ico_menu_nomal_shuttlecock);
                btn_tennis.setImageResource(R.drawable.ico_menu_nomal_tennis);
                btn_basketball.setImageResource(R.drawable.ico_menu_nomal_basketball);
                return false;
            }
        });

        btn_basketball.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btn_basketball.setImageResource(R.drawable.ico_menu_click_basketball);
                btn_billiard.setImageResource(R.drawable.ico_menu_nomal_billiard);
                btn_all.setImageResource(R.drawable.ico_menu_nomal_all);
                btn_shuttlecock.setImageResource(R.drawable.ico_menu_nomal_shuttlecock);
                btn_tennis.setImageResource(R.drawable.ico_menu_nomal_tennis);
                return false;
            }
        });
    }

    private void searchShopCate() {
        iniGroup(shopCateItems);
    }
    /**
     * Builds a five-entry category list in fixed order, with the all-categories entry first, each
     * entry holding a name and an icon URL.
     */
    private void iniGroup(List<ShopCate> shopCateItems) {
        group.removeAllViews();
        List<ShopCate> shopCateList=new ArrayList<ShopCate>();

        ShopCate sc=new ShopCate();
        sc.setCateName("全部");
        sc.setImgUrl("http://img.example/gardeBex/upload/attachment/kid/ico-music.png");
        shopCateList.add(sc);

        ShopCate sc1=new ShopCate();
        sc1.setCateName("羽毛球");
        sc1.setImgUrl("http://img.example/gardeBex/upload/attachment/kid/ep/ico_menu_shuttlecock.png");
        shopCateList.add(sc1);

        ShopCate sc4=new ShopCate();
        sc4.setCateName("网球");
        sc4.setImgUrl("http://img.example/gardeBex/upload/attachment/kid/ep/ico_menu_tennis.png");
        shopCateList.add(sc4);

        ShopCate sc2=new ShopCate();
        sc2.setCateName("台球");
        sc2.setImgUrl("http://img.example/gardeBex/upload/attachment/kid/ep/ico_menu_billiard.png");
        shopCateList.add(sc2);

        ShopCate sc3=new ShopCate();
        sc3.setCateName("篮球");
        sc3.setImgUrl("http://img.example/gardeBex/upload/attachment/kid/ep/ico_menu_basketball.png");
        shopCateList.add(sc3);
    }

    /**
     * Stops a running client first so two clients don't feed the same listener, then sets up a new
     * client with the same options as initMyLocation. isFirstLoc is not reset, so a restart
     * neither recentres the map nor reloads partners; only the sample markers are added again.
     */
    private void initMap(){
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        //打开GPS
        option.setOpenGps(true);
        //设置百度经纬度坐标类型
        option.setCoorType("bd09ll");
        //设置扫描间隔，单位是毫秒
        option.setScanSpan(30000);
        //设置需要地址信息
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(false);
        mLocClient.setLocOption(option);
        mLocClient.start();
        mLocClient.requestLocation();

    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // onDestroy sets mMapView to null, so fixes arriving after destruction are ignored.
            if (location == null || mMapView == null)
                return;
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 方向信息，顺时针0-360
                    .direction(mXDirection)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Cached for the orientation callback, which rebuilds the location data from these
            // values.
            mCurrentAccracy = location.getRadius();
            mMap.setMyLocationData(locData);
            mCurrentLantitude = location.getLatitude();
            mCurrentLongitude = location.getLongitude();

            // Only the first fix animates the camera and loads partners; each later fix, about
            // every 30 s, just updates the dot and adds the sample markers.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mMap.animateMapStatus(u);
                //加载玩伴
                getPartners();
            }
            //添加示例玩伴Marker
            getPoint();
        }
    }



    @Override
    protected void onDestroy() {
        // The client is stopped so no more fixes arrive; the location layer is switched off before
        // mMapView.onDestroy releases the map that mMap belongs to.
        super.onDestroy();
        // 退出时销毁定位
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
        // 回收 bitmap 资源
        if (mBdMarker != null) {
            mBdMarker.recycle();
            mBdMarker = null;
        }
        // 关闭定位图层
        mMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view's lifecycle is passed on, and the orientation sensor runs only while the
        // activity is in the foreground.
        mMapView.onResume();
        myOrientationListener.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        myOrientationListener.stop();
    }
}
