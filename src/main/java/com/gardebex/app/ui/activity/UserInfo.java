/*
 * Shows the signed-in user's profile from static fields on ApplicationEx, and lets the user change
 * gender and age through picker dialogs or open other screens for name, password, phone and
 * account bindings. Gender and age edits go through updateUser: a dialog listener stores the pick
 * in instance fields, then the network callback reads those fields back. Only on a reported
 * success does it update the global value and the TextView. Logout clears stored login state,
 * saves and unbinds each bound social platform, and returns an "Exit_Start" flag to the calling
 * activity.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.User;
import com.gardebex.app.model.base.UserGender;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人中心
 *
 */
public class UserInfo extends Activity {

    /**
     * Dialog labels for male and female; a pick at index i becomes gender id i+1, so male is "1"
     * and female is "2".
     */
    private String[] genders = {"男", "女"};
    /**
     * Exactly 95 entries, filled by setData with the ages "5" to "99".
     */
    private String[] ages = new String[95];// 年龄
    /**
     * Scratch values written by the dialog listeners and read later by the updateUser success
     * callback.
     */
    private String gender = "";
    private String genderId = "";
    private String age = "";

    private TextView userNameTextView;
    private TextView phoneTextView;
    private TextView userGenderTextView;
    private TextView userAgeTextView;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity finishes on Back, and the event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();//关闭当前页面
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);

        // 隐藏软键盘
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // UI初始化
        userNameTextView = (TextView) findViewById(R.id.userName_tv);
        phoneTextView = (TextView) findViewById(R.id.phone_tv);
        userGenderTextView = (TextView) findViewById(R.id.userGender_tv);
        userAgeTextView = (TextView) findViewById(R.id.userAge_tv);

        // The first launch runs setData twice, here and again in onResume.
        setData();
    }

    /**
     * Refreshes the views from the static ApplicationEx values each time it runs, so edits made on
     * the sub-screens show up when this screen resumes.
     */
    private void setData() {
        // 数据初始化
        userNameTextView.setText(ApplicationEx.userNmae);// 用户昵称
        phoneTextView.setText(ApplicationEx.userPhone);// 手机号码

        // 年龄
        for (int i = 1; i < 96; i++) {
            ages[i - 1] = String.valueOf(i + 4);
        }

        // Only "1" shows male; any other non-null id shows female. When the value is null, the
        // view keeps its previous text.
        if (ApplicationEx.userGender != null) {
            if (ApplicationEx.userGender.equals("1")) {
                userGenderTextView.setText("男");
            } else {
                userGenderTextView.setText("女");// 性别
            }
        }
        if (ApplicationEx.userAge != null) {
            userAgeTextView.setText(ApplicationEx.userAge);// 年龄
        }
    }

    @Override
    protected void onResume() {
        // Called on every resume to pick up values changed by IUpdateUserName and the other
        // screens.
        setData();
        super.onResume();
    }

    /**
     * Logout handler; see the notes below on the order of its steps.
     */
    public void BtnExitOnClick(View view) {
        // Sets the "Exit_Start" flag and resets USER_ID to 0 in the "userInfo" preferences, each
        // with its own synchronous commit.
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp.edit().putBoolean("Exit_Start", true).commit();
        // 清除
        sp.edit().putInt("USER_ID", 0).commit();// 会员ID

        ShareSDK.initSDK(this);

        // The preferences file is named after the current userId. It must be opened before userId
        // is set to null below, or the name would become "null_share".
        SharedPreferences sp_share = getSharedPreferences(ApplicationEx.userId
                + "_share", Context.MODE_PRIVATE);
        // QQ
        if (ApplicationEx.isOAuthQQ) {// 绑定了QQ
            // The platform's stored data is exported under a fixed key ("QQ", "Wechat" or
            // "SinaWeibo") before removeAccount runs, so the saved string reflects the bound
            // state.
            sp_share.edit()
                    .putString(
                            "QQ",
                            ShareSDK.getPlatform(this, QQ.NAME).getDb()
                                    .exportData()).commit();
            ShareSDK.getPlatform(this, QQ.NAME).removeAccount();
            ApplicationEx.isOAuthQQ = false;
        }
        // 微信好友
        if (ApplicationEx.isOAuthWechat) {// 绑定了微信好友
            sp_share.edit()
                    .putString(
                            "Wechat",
                            ShareSDK.getPlatform(this, Wechat.NAME).getDb()
                                    .exportData()).commit();
            ShareSDK.getPlatform(this, Wechat.NAME).removeAccount();
            ApplicationEx.isOAuthWechat = false;
        }
        // 新浪微博
        if (ApplicationEx.isOAuthSinaWeibo) {// 绑定了新浪微博
            sp_share.edit()
                    .putString(
                            "SinaWeibo",
                            ShareSDK.getPlatform(this, SinaWeibo.NAME).getDb()
                                    .exportData()).commit();
            ShareSDK.getPlatform(this, SinaWeibo.NAME).removeAccount();
            ApplicationEx.isOAuthSinaWeibo = false;
        }
        // Runs only after all three platforms are handled, since each block calls getPlatform.
        ShareSDK.stopSDK(this);

        ((ApplicationEx) getApplication()).clearCache();
        // Clears every cached profile value, so setData and other screens find no logged-in user.
        ApplicationEx.userId = null;// 会员ID
        ApplicationEx.userNmae = null;// 用户昵称
        ApplicationEx.userPass = null;// 用户密码
        ApplicationEx.iNmae = null;// 个性昵称
        ApplicationEx.signText = null;// 签名
        ApplicationEx.userScore = null;// 当前积分
        ApplicationEx.userEmail = null;// 用户邮箱
        ApplicationEx.userPhone = null;// 用户电话
        ApplicationEx.reviews = null;// 评论
        ApplicationEx.icon = null;// 图标
        ApplicationEx.iconId = null;// 图标ID
        ApplicationEx.favs = null;// 收藏
        ApplicationEx.orders = null;// 订单
        ApplicationEx.ShareUrl = null;// 分享Url
        ApplicationEx.isGetOAuth = false;// 是否获取过绑定信息
        // The caller reads "Exit_Start" true to tell a logout apart from BtnRegOnClick, which
        // sends false.
        Intent it = new Intent();
        it.putExtra("Exit_Start", true);
        setResult(RESULT_OK, it);
        finish();
    }

    /**
     * Closes the screen with RESULT_OK and "Exit_Start" false, leaving the stored login state
     * untouched.
     */
    public void BtnRegOnClick(View view) {
        Intent it = new Intent();
        it.putExtra("Exit_Start", false);
        setResult(RESULT_OK, it);
        finish();
    }

    // 修改昵称
    public void UpdateUserNameOnClick(View view) {
        Intent intent = new Intent(UserInfo.this, IUpdateUserName.class);
        startActivity(intent);
    }

    // 修改性别
    public void UpdateUserGenderOnClick(View view) {
        new AlertDialog.Builder(UserInfo.this).setTitle("请选择性别")
                .setItems(genders, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label and id are kept in fields because the success callback shows
                        // them; the User object carries only the id. For example, which=1 gives
                        // "女" and id "2".
                        gender = genders[which];
                        genderId = String.valueOf((which + 1));
                        User user = new User();
                        UserGender userGender = new UserGender();
                        userGender.setId(genderId);
                        user.setGender(userGender);
                        updateUser(user, 0);

                    }
                }).setNegativeButton("取消", null).show();

    }

    // 修改年龄
    public void UpdateUserAgeOnClick(View view) {
        // Lists the 95 strings from ages; whichever label is picked becomes the age that is sent.
        new AlertDialog.Builder(UserInfo.this).setTitle("请选择年龄")
                .setItems(ages, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is read back in the success callback for display and for
                        // ApplicationEx.userAge.
                        age = ages[which];
                        User user = new User();
                        user.setAge(age);
                        updateUser(user, 1);

                    }
                }).setNegativeButton("取消", null).show();

    }

    /**
     * type selects what to apply after success: 0 applies gender, 1 applies age, and any other
     * value only shows the toast.
     */
    private void updateUser(final User user, final int type) {
        // The request always targets the current userId, with a one-element list built from the
        // partial User.
        user.setId(ApplicationEx.userId);
        List<User> users = new ArrayList<>();
        users.add(user);
        API mApi = new API(UserInfo.this);
        // The callback is asked to show the progress dialog on start, and both outcomes dismiss it
        // if it is still showing.
        mApi.updateAydUser(mApi.iniMyJson(null, null, null, null, users), new APICallbackRoot() {
            @Override
            public void onstart(ProgressDialog mProgressDialog) {
                mProgressDialog.show();
                mProgressDialog.setMessage("正在提交...");
            }

            @Override
            public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                try {
                    // Success is only the string "true" in the "success" key. Otherwise the
                    // server's "exception" text is shown, and any JSON error is caught and
                    // ignored.
                    if (response.getString("success").equals("true")) {
                        Toast.makeText(UserInfo.this, "修改成功", Toast.LENGTH_SHORT).show();
                        // Global state and the view change only after the server confirms, so a
                        // failed request leaves the old value displayed.
                        switch (type) {
                            case 0:
                                ApplicationEx.userGender = genderId;// 性别
                                userGenderTextView.setText(gender);
                                break;
                            case 1:
                                ApplicationEx.userAge = age;// 年龄
                                userAgeTextView.setText(age);
                                break;
                            default:
                                break;
                        }

                    } else {
                        String exception = response.getString("exception");
                        Toast.makeText(UserInfo.this, exception,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }

            // On failure only the dialog is dismissed; nothing is shown to the user and no state
            // changes.
            @Override
            public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }


    // 修改密码
    public void UpdatePassOnClick(View view) {
        Intent intent = new Intent(UserInfo.this, IUpdateUserPass.class);
        startActivity(intent);

    }

    // 修改手机号
    public void UpdatePhoneOnClick(View view) {
        // Accounts whose password starts with "auto_pwd_" are asked to set a password before they
        // can open the phone-change screen.
        if (ApplicationEx.userPass.startsWith("auto_pwd_")) {
            Toast.makeText(this, "请先设置密码", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(UserInfo.this, UpdateUserPhone.class);
            startActivity(intent);
        }
    }

    // 我的绑定
    public void MyBoundOnClick(View view) {
        // Opens the screen for platform bindings; the isOAuth flags cleared at logout refer to
        // these bindings.
        Intent intent = new Intent(UserInfo.this, ShareBound.class);
        startActivity(intent);
    }

}
