/*
 * Callback contract for HttpClient: onstart runs before a Volley request is queued, and each
 * request then ends in onSucess with parsed JSON or in onFailure with a message.
 */
package com.gardebex.app.io.net;

import android.app.ProgressDialog;
import android.os.Bundle;

import org.json.JSONObject;

public abstract class APICallbackRoot {
	 public abstract void onSucess(JSONObject resultData,ProgressDialog publicdialog,Bundle data);
	 public abstract void onFailure(String result,ProgressDialog publicdialog,Bundle data);
	 public abstract void onstart(ProgressDialog publicdialog);
	
}
