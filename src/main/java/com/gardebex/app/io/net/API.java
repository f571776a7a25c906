/*
 * Builds request envelopes and sends them as form posts to the single address held in
 * ApplicationEx.ipOfAPI. The ini methods assemble PageInfo, FilterInfo, SortInfo and User objects
 * and wrap them into a MyJson. Each request method takes such a MyJson and, in many cases, first
 * attaches the stored user from ApplicationEx when the caller left none. It then serialises the
 * MyJson with Gson into a _json form field beside an opt action and an hdr target, and hands the
 * map to HttpClient together with the caller's callback. Every request method returns void, so
 * replies arrive only through that callback. The HttpClient is built once in the Context
 * constructor and shared by all calls on an instance.
 */
package com.gardebex.app.io.net;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.MyJson;
import com.gardebex.app.model.base.PageInfo;
import com.gardebex.app.model.base.SortInfo;
import com.gardebex.app.model.base.User;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no per-request state; each request method builds a fresh form map and a fresh Gson, so
 * calls on one instance do not share body data, only the client.
 */
public class API {
    /**
     * Passed as the method string to HttpClient.sendRequest; only getTGUrl uses GET_METHOD, every
     * other request method posts with POST_METHOD.
     */
    public final static String GET_METHOD = "GET";
    public final static String POST_METHOD = "POST";

    /**
     * Assigned only by the Context constructor and never replaced; after the no-arg constructor it
     * stays null, and any request method then throws NullPointerException when it reaches
     * sendRequest.
     */
    private HttpClient mHttpClient;
    /**
     * Read only to build mHttpClient; no other method here uses it.
     */
    private Context contextAPIHttp;

    /**
     * Creates the shared client from the given context, which is the precondition for every
     * request method on this instance.
     */
    public API(Context context) {
        contextAPIHttp = context;
        mHttpClient = new HttpClient(contextAPIHttp);
    }

    /**
     * Leaves both fields null, so an instance built this way can only use the ini builder methods,
     * which never touch the client.
     */
    public API() {
    }

    // 初始化PageInfo页面信息
    public PageInfo iniPageInfo(String row, String size) {
        // Row and size are stored as the given strings; nothing here parses or range-checks them,
        // so a value such as "abc" reaches the server unchanged.
        PageInfo pi = new PageInfo();
        pi.setRow(row);
        pi.setSize(size);
        return pi;
    }

    // 初始化PageInfo，只设置字段
    public PageInfo iniPageInfo(String field) {
        // Only field is set; row and size keep whatever a new PageInfo holds.
        PageInfo pi = new PageInfo();
        pi.setField(field);
        return pi;
    }

    // 初始化FilterInfo匹配条件信息
    public FilterInfo iniFilterInfo(String field, String logic, String value) {
        // All three strings pass through verbatim; the logic value is not checked against any list
        // of operators here.
        FilterInfo fi = new FilterInfo();
        fi.setField(field);
        fi.setLogic(logic);
        fi.setValue(value);
        return fi;
    }

    // 初始化SortInfo排序信息
    public SortInfo iniSortInfo(String field, String sort) {
        // The direction is a free string; getWar builds its default with "ASC", which shows the
        // form this field takes in this class.
        SortInfo si = new SortInfo();
        si.setField(field);
        si.setSort(sort);
        return si;
    }

    // 初始用戶信息，只设置非null的参数
    // id 用戶编号
    // userName 用戶名称
    // pwd 用户密码
    // phone 用户电话
    // signText 签名图形
    public User iniUser(String id, String userName, String pwd, String phone, String signText) {
        // Each null argument skips its setter, so that field keeps whatever a new User holds,
        // while an empty string is not null and is set. The request methods call this as
        // iniUser(userId, null, userPass, null, null), which fills id and pwd only.
        User u = new User();
        if (id != null)
            u.setId(id);

        if (userName != null)
            u.setUserName(userName);

        if (pwd != null)
            u.setPwd(pwd);

        if (phone != null)
            u.setPhone(phone);

        if (signText != null)
            u.setSignText(signText);
        return u;

    }

    // 初始用戶信息，只设置非null的参数
    // client 客户端
    // token 登录凭证
    // userName 用戶名称
    // pwd 用户密码
    // phone 用户电话
    // signText 签名图形
    public User iniUser(String client, String token, String userName, String pwd, String phone, String signText) {
        // Has no id parameter; client and token take its place, and the two overloads are told
        // apart by argument count, since all parameters are String. A call with five strings
        // always reaches the id-based overload.
        User u = new User();
        if (client != null)
            u.setClient(client);

        if (token != null)
            u.setToken(token);

        if (userName != null)
            u.setUserName(userName);

        if (pwd != null)
            u.setPwd(pwd);

        if (phone != null)
            u.setPhone(phone);

        if (signText != null)
            u.setSignText(signText);
        return u;

    }

    // 初始化请求数据结构(单个匹配条件的查询)
    // pageInfo 页面信息
    // filterInfos 单个匹配条件，多个条件用iniMyJsonByFilterList
    // sortInfo 排序信息
    // user 用戶信息
    // data 需要传递的数据
    public MyJson iniMyJson(PageInfo pageInfo, FilterInfo filterInfos, SortInfo sortInfo, User user, Object data) {
        // A single filter or sort is wrapped in a new one-element list because MyJson stores
        // lists. A null argument leaves that list unset rather than empty, which matters to
        // getWar, whose default sort applies only when the sort list is null.
        MyJson mj = new MyJson();
        if (pageInfo != null)
            mj.setPageInfo(pageInfo);

        if (filterInfos != null) {
            // For example, one FilterInfo passed here becomes a list of size one; to send two or
            // more filters, use iniMyJsonByFilterList.
            List<FilterInfo> lfi = new ArrayList<FilterInfo>();
            lfi.add(filterInfos);
            mj.setFilterInfo(lfi);
        }

        if (sortInfo != null) {
            List<SortInfo> lsi = new ArrayList<SortInfo>();
            lsi.add(sortInfo);
            mj.setSortInfo(lsi);
        }

        if (user != null)
            mj.setUser(user);

        // Data is set only by this builder; iniMyJsonByFilterList has no data parameter, so a
        // MyJson built there carries no data unless the caller sets it later.
        if (data != null)
            mj.setData(data);

        return mj;
    }

    // 初始化请求数据结构(多个匹配条件的查询)
    // pageInfo 页面信息
    // filterInfo 匹配条件列表
    // sortInfo 排序信息
    // user 用戶信息
    public MyJson iniMyJsonByFilterList(PageInfo pageInfo, List<FilterInfo> filterInfo, SortInfo sortInfo, User user) {
        // The filter list is handed to MyJson as given; only null is skipped, so an empty list is
        // still set and sent. The sort stays single and is wrapped the same way as in iniMyJson.
        MyJson mj = new MyJson();
        if (pageInfo != null)
            mj.setPageInfo(pageInfo);

        if (filterInfo != null)
            mj.setFilterInfo(filterInfo);

        if (sortInfo != null) {
            List<SortInfo> lsi = new ArrayList<SortInfo>();
            lsi.add(sortInfo);
            mj.setSortInfo(lsi);
        }

        if (user != null)
            mj.setUser(user);

        return mj;
    }

    // ****************************** APP API业务请求 begin ******************************
    // 广告(不登录) opt=load&hdr=Advert
    public void getAdverts(MyJson mj, APICallbackRoot apiCallback) {
        // Attaches no user, so the body holds only what the caller put into mj.
        HashMap<String, Object> postMap = new HashMap<String, Object>();

        // A plain Gson serialises the non-transient fields of mj, and with Gson's default settings
        // null fields are left out, so parts the ini builders skipped do not appear in _json at
        // all.
        Gson gson = new Gson();
        // opt names the action and hdr the target; together with _json these three keys make up
        // the whole post body for every MyJson-based request here.
        postMap.put("opt", "load");
        postMap.put("hdr", "Advert");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        // The last argument is null in every call in this class, and the reply reaches the caller
        // only through apiCallback.
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 城区(不登录) opt=load&hdr=Area
    public void getAreas(MyJson mj, APICallbackRoot apiCallback) {
        // Like getAdverts, this attaches no user and sends the caller's mj unchanged.
        HashMap<String, Object> postMap = new HashMap<String, Object>();

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "Area");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 店铺类别(不登录) opt=load&hdr=ShopCate
    public void getShopCates(MyJson mj, APICallbackRoot apiCallback) {
        // No user is filled here, so a caller that needs one must set it in mj first.
        HashMap<String, Object> postMap = new HashMap<String, Object>();

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "ShopCate");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 订单状态 opt=load&hdr=OrderStatus
    public void getOrderStatus(MyJson mj, APICallbackRoot apiCallback) {
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        // Fills the stored user only when mj has none and ApplicationEx.userId is not null. A User
        // set by the caller always wins, and with no stored userId the request goes out without a
        // user. The fill writes into the caller's mj, so a reused MyJson keeps this user on later
        // calls.
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            // The five-argument iniUser maps userId to id and userPass to pwd; userName, phone and
            // signText stay unset.
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "OrderStatus");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 店铺列表(不登录) opt=load&hdr=Shop
    public void getShops(MyJson mj, APICallbackRoot apiCallback) {
        // Sends without a user, so results depend only on the filters, sort and page in mj.
        HashMap<String, Object> postMap = new HashMap<String, Object>();

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "Shop");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 注册
    // opt=reg&hdr=AydUser
    public void regAydUser(MyJson mj, APICallbackRoot apiCallback) {
        // Whatever User the caller placed in mj is the only one sent.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        // 注册时不填充当前用户信息

        Gson gson = new Gson();
        postMap.put("opt", "reg");
        postMap.put("hdr", "AydUser");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 登录
    // opt=login&hdr=AydUser
    public void logAydUser(MyJson mj, APICallbackRoot apiCallback) {
        // As with registration, the caller's mj must already hold the User to send, since nothing
        // is filled from ApplicationEx.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        // 登录时不填充当前用户信息

        Gson gson = new Gson();
        postMap.put("opt", "login");
        postMap.put("hdr", "AydUser");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 获取点评内容 opt=load&hdr=ShopReview
    public void getShopReview(MyJson mj, APICallbackRoot apiCallback) {
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        // Same fill rule as getOrderStatus; for example, a stored userId with a null userPass
        // yields a User carrying only an id, because iniUser skips the null pwd.
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "ShopReview");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 添加点评 opt=add&hdr=ShopReview
    public void addShopReview(MyJson mj, APICallbackRoot apiCallback) {
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        // Fills the stored user before adding, so a caller may leave the user out of mj when a
        // userId is stored.
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "add");
        postMap.put("hdr", "ShopReview");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 获取签到信息
    // opt=load&hdr=ShopCheckin
    public void getShopCheckin(MyJson mj, APICallbackRoot apiCallback) {
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        // Fill happens before serialisation, so the attached user is part of _json.
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }
        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "ShopCheckin");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 签到 opt=add&hdr=ShopCheckin
    public void addShopCheckin(MyJson mj, APICallbackRoot apiCallback) {
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        // Adding also relies on the stored-user fill when mj has no user of its own.
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "add");
        postMap.put("hdr", "ShopCheckin");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 最新版本(不登录)
    // opt=load&hdr=AppUpdate
    public void getAppUpdate(MyJson mj, APICallbackRoot apiCallback) {
        // Attaches no user and keeps the same three-key body as the other requests.
        HashMap<String, Object> postMap = new HashMap<String, Object>();

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "AppUpdate");
        postMap.put("_json", gson.toJson(mj));
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 查询收藏
    // opt=load&hdr=Favourite
    public void getFavourite(MyJson mj, APICallbackRoot apiCallback) {
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        // An explicit User in mj takes priority over the stored one, which is only a fallback.
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "Favourite");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 查询goods
    // opt=load&hdr=Goods
    public void getGoods(MyJson mj, APICallbackRoot apiCallback) {
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        // Same conditional fill; if ApplicationEx.userId is null the query is sent without a user.
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "Goods");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 加收藏
    // opt=add&hdr=Favourite
    public void addFavourite(MyJson mj, APICallbackRoot apiCallback) {
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        // Fills the stored user, then serialises the caller's mj as is.
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "add");
        postMap.put("hdr", "Favourite");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 删除收藏
    // opt=del&hdr=Favourite
    public void delFavourite(MyJson mj, APICallbackRoot apiCallback) {
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        // The delete travels as a post like every other request here, with the action given only
        // by the opt field.
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "del");
        postMap.put("hdr", "Favourite");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 添加订单
    // opt=add&hdr=UserOrder
    public void addOrder(MyJson mj, APICallbackRoot apiCallback) {
        // Fills the stored user before the custom Gson below serialises mj.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        // 序列化时过滤掉goodsObject字段
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                // No whole class is skipped; exclusion here works by field name alone.
                return false;
            }

            // compareTo returning 0 is an exact, case-sensitive match, so goodsObject is skipped
            // while GoodsObject or goodsObjects would still be serialised.
            @Override
            public boolean shouldSkipField(FieldAttributes fa) {

                // 排除商品属性的序列化过程
                return fa.getName().compareTo("goodsObject") == 0;
            }
        }).create();

        // Posted fields match the other requests; only the serialiser differs.
        postMap.put("opt", "add");
        postMap.put("hdr", "UserOrder");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 添加店铺纠错
    // opt=add&hdr=ShopCorrect
    public void addShopCorrect(MyJson mj, APICallbackRoot apiCallback) {
        // Fills the stored user if the caller supplied none.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "add");
        postMap.put("hdr", "ShopCorrect");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 查询订单
    // opt=load&hdr=UserOrder
    public void getUserOrder(MyJson mj, APICallbackRoot apiCallback) {
        // Fill applies here too, so a MyJson without a User is sent under the stored userId when
        // one exists.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "UserOrder");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 查询历史订单
    // opt=load&hdr=OldUserOrder
    public void getOldUserOrder(MyJson mj, APICallbackRoot apiCallback) {
        // The hdr differs from getUserOrder while the fill and body layout are identical.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "OldUserOrder");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 更新订单
    // opt=update&hdr=UserOrder
    public void updateUserOrder(MyJson mj, APICallbackRoot apiCallback) {
        // Fills the stored user, then posts the caller's mj, including any data it carries.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "update");
        postMap.put("hdr", "UserOrder");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 城市(不登录)
    // opt=load&hdr=City
    public void getCity(MyJson mj, APICallbackRoot apiCallback) {
        // Attaches no user and sends mj as given.
        HashMap<String, Object> postMap = new HashMap<String, Object>();

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "City");
        postMap.put("_json", gson.toJson(mj));
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 更新AydUser
    // opt=update&hdr=AydUser
    public void updateAydUser(MyJson mj, APICallbackRoot apiCallback) {
        // Unlike regAydUser and logAydUser, this fills the stored user, so an update without an
        // explicit User still carries the stored id and pwd.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "update");
        postMap.put("hdr", "AydUser");
        postMap.put("_json", gson.toJson(mj));
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 用戶消息
    // opt=load&hdr=Notice
    public void getNotice(MyJson mj, APICallbackRoot apiCallback) {
        // Conditional user fill as in the other load methods.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }
        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "Notice");
        postMap.put("_json", gson.toJson(mj));
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 用戶积分
    // opt=load&hdr=Score
    public void getScore(MyJson mj, APICallbackRoot apiCallback) {
        // Attaches the stored user if mj has none.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }
        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "Score");
        postMap.put("_json", gson.toJson(mj));
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 本周发卡量(不登录)
    // opt=count&hdr=GoodsWeekCount
    public void getGoodsWeekCount(MyJson mj, APICallbackRoot apiCallback) {
        // Uses opt=count rather than load and attaches no user.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        Gson gson = new Gson();
        postMap.put("opt", "count");
        postMap.put("hdr", "GoodsWeekCount");
        postMap.put("_json", gson.toJson(mj));
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 取回店铺搜索关键词(不登录)
    // opt=count&hdr=SeachKeyWord
    public void getSearchDictionary(MyJson mj, APICallbackRoot apiCallback) {
        // The hdr value is sent exactly as written, so any edit to it changes the target the
        // server receives.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        Gson gson = new Gson();
        postMap.put("opt", "count");
        postMap.put("hdr", "SeachKeyWord");
        postMap.put("_json", gson.toJson(mj));
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 支付方式
    // opt=load&hdr=PayType
    public void getPayType(MyJson mj, APICallbackRoot apiCallback) {
        // Fills the stored user before serialising.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }
        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "PayType");
        postMap.put("_json", gson.toJson(mj));
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 总发卡量(不登录)
    // opt=count&hdr=GoodsCount
    public void getGoodsCount(MyJson mj, APICallbackRoot apiCallback) {
        // Like getGoodsWeekCount, this uses count and sends no user.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        Gson gson = new Gson();
        postMap.put("opt", "count");
        postMap.put("hdr", "GoodsCount");
        postMap.put("_json", gson.toJson(mj));
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 系统设置(不登录)
    // opt=count&hdr=SysSet
    public void getSysSet(MyJson mj, APICallbackRoot apiCallback) {
        // Uses opt=count and attaches no user, so the body holds only what the caller put into mj.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        Gson gson = new Gson();
        postMap.put("opt", "count");
        postMap.put("hdr", "SysSet");
        postMap.put("_json", gson.toJson(mj));
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // OAuth2密码登录用
    // opt=load&hdr=OAuth2
    public void getOAuth2(MyJson mj, APICallbackRoot apiCallback) {
        // Fills the stored user only when mj has none; with a caller-supplied User, that User's
        // fields are sent instead.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "OAuth2");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // OAuth2更新密码用
    // opt=update&hdr=OAuth2
    public void updateOAuth2(MyJson mj, APICallbackRoot apiCallback) {
        // Same fill rule; a User placed in mj by the caller is sent in place of the stored one.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "update");
        postMap.put("hdr", "OAuth2");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // vip卡种类
    // opt=load&hdr=UserCard
    public void getUserVip(MyJson mj, APICallbackRoot apiCallback) {
        // The hdr sent is UserCard; the method name does not appear in the request.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }
        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "UserCard");
        postMap.put("_json", gson.toJson(mj));
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 查询VIP消费的金额
    // opt=getPaySum&hdr=UserOrder
    public void getPaySum(MyJson mj, APICallbackRoot apiCallback) {
        // opt is getPaySum on hdr UserOrder; the same hdr takes add, load, update and pay in other
        // methods, so opt alone selects the action.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "getPaySum");
        postMap.put("hdr", "UserOrder");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 针对VIP产生一条新的消费记录
    // opt=pay&hdr=UserOrder
    public void payVipUserOrder(MyJson mj, APICallbackRoot apiCallback) {
        // Fills the stored user, then posts opt=pay against UserOrder.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "pay");
        postMap.put("hdr", "UserOrder");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 验证码
    // opt=load&hdr=VerifyCode
    public void getVerifyCode(MyJson mj, APICallbackRoot apiCallback) {
        // No user is attached, so this can be called before any userId is stored.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "VerifyCode");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 上传二维码
    // opt=add&hdr=BimensionCode
    public void addBimensionCode(MyJson mj, APICallbackRoot apiCallback) {
        // Attaches no user, unlike the other add methods in this class, which all fill the stored
        // user.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        Gson gson = new Gson();
        postMap.put("opt", "add");
        postMap.put("hdr", "BimensionCode");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 查询二维码
    // opt=load&hdr=BimensionCode
    public void queryBimensionCode(MyJson mj, APICallbackRoot apiCallback) {
        // Also sends without a user, matching addBimensionCode.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "BimensionCode");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 查询帮团
    // opt=load&hdr=Warband
    public void getWarband(MyJson mj, APICallbackRoot apiCallback) {
        // Conditional user fill, as for the other load methods.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "Warband");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 新增帮团
    // opt=add&hdr=Warband
    public void addWarband(MyJson mj, APICallbackRoot apiCallback) {
        // Fills the stored user when mj lacks one.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "add");
        postMap.put("hdr", "Warband");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 更新帮团
    // opt=update&hdr=Warband
    public void updateWarband(MyJson mj, APICallbackRoot apiCallback) {
        // Same fill and body layout as addWarband, differing only in opt.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "update");
        postMap.put("hdr", "Warband");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 更新帮团成员项
    // opt=update&hdr=WarbandItem
    public void updateWarbandItem(MyJson mj, APICallbackRoot apiCallback) {
        // Fills the stored user before posting.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "update");
        postMap.put("hdr", "WarbandItem");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 查询帮团成员项
    // opt=load&hdr=WarbandItem
    public void getWarbandItem(MyJson mj, APICallbackRoot apiCallback) {
        // Conditional fill; a caller-supplied User is kept.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "WarbandItem");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 查询战局，未指定排序时按warTime升序
    // opt=load&hdr=War
    public void getWar(MyJson mj, APICallbackRoot apiCallback) {
        // Fills the stored user first, then checks the sort list.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }
        // Applies only when the sort list is null; an empty list set by the caller is kept and
        // sent empty. For example, a MyJson from iniMyJson with sortInfo null gets [warTime ASC]
        // here, and that list stays on the caller's object for later calls.
        if (mj.getSortInfo() == null) {
            List<SortInfo> lsi = new ArrayList<SortInfo>();
            lsi.add(iniSortInfo("warTime", "ASC"));
            mj.setSortInfo(lsi);
        }

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "War");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 新增战局
    // opt=add&hdr=War
    public void addWar(MyJson mj, APICallbackRoot apiCallback) {
        // Fills the stored user; no default sort is added for adds.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "add");
        postMap.put("hdr", "War");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 更新战局
    // opt=update&hdr=War
    public void updateWar(MyJson mj, APICallbackRoot apiCallback) {
        // Same fill rule; no default sort is applied, unlike getWar.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "update");
        postMap.put("hdr", "War");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 订单的支付方式
    // opt=load&hdr=PayMode
    public void getPayMode(MyJson mj, APICallbackRoot apiCallback) {
        // Fills the stored user when mj lacks one.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "PayMode");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 获取战局状态
    // opt=load&hdr=WarStatus
    public void getWarStatus(MyJson mj, APICallbackRoot apiCallback) {
        // Conditional fill, then a plain Gson serialisation.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "WarStatus");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 帮团级别
    // opt=load&hdr=WarBandLevel
    public void getWarBandLevel(MyJson mj, APICallbackRoot apiCallback) {
        // Fills the stored user before posting.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "WarBandLevel");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 获取健康卡
    // opt=load&hdr=HealthCard
    public void getHealthCard(MyJson mj, APICallbackRoot apiCallback) {
        // Fills the stored user when mj has none.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "HealthCard");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 新增健康卡
    // opt=update&hdr=HealthCard
    public void addHealthCard(MyJson mj, APICallbackRoot apiCallback) {
        // Fills the stored user and posts with opt=update, the same action string the update
        // methods use.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "update");
        postMap.put("hdr", "HealthCard");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }

    // 用GET请求指定地址
    public void getTGUrl(String url, APICallbackRoot apiCallback) {
        // Goes to the given url instead of ApplicationEx.ipOfAPI, with no form map and no MyJson,
        // so no user is filled; any parameters must already be in the url.
        mHttpClient.sendRequest(url, apiCallback, API.GET_METHOD, null, null);
    }

    // 查询app合作商
    // opt=load&hdr=Partner
    public void getPartners(MyJson mj, APICallbackRoot apiCallback) {
        // Fills the stored user when mj has none, then posts the same three-key body as the other
        // requests.
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        if (mj.getUser() == null && ApplicationEx.userId != null) {
            mj.setUser(iniUser(ApplicationEx.userId, null, ApplicationEx.userPass, null, null));
        }

        Gson gson = new Gson();
        postMap.put("opt", "load");
        postMap.put("hdr", "Partner");
        postMap.put("_json", gson.toJson(mj)); // 必传的
        mHttpClient.sendRequest(ApplicationEx.ipOfAPI, apiCallback, API.POST_METHOD, postMap, null);
    }
    // ****************************** APP API业务请求 end ******************************
}
