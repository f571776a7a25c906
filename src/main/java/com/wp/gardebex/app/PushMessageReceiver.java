/*
 * On a successful bind (error code 0 only), stores the push user and channel ids in
 * ApplicationEx's static fields and sets the boolean that Utils.hasBind reads.
 */
package com.wp.gardebex.app;

import android.content.Context;
import android.preference.PreferenceManager;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

/**
 * 百度推送的回调: 绑定成功后记下 userId 和 channelId(登录后随用户信息上传), 并写入 Utils.hasBind 读的绑定标志。
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		if (errorCode == 0) {
			ApplicationEx.pushUserId = userId;
			ApplicationEx.pushChannelId = channelId;
			// The key must stay equal to Utils.BIND_FLAG, and commit() writes synchronously, so
			// hasBind sees true as soon as this returns.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("bind_flag", true).commit();
		}
	}
}
