/*
 * Empty implementation of APICallbackRoot: each of the three callbacks ignores its arguments, so a
 * request sent with it reports nothing.
 */
package com.gardebex.app.io.net;

import android.app.ProgressDialog;
import android.os.Bundle;

import org.json.JSONObject;

public class APICallback extends APICallbackRoot {

	@Override
	public void onSucess(JSONObject resultData, ProgressDialog mProgressBar,Bundle data) {
		
		
	}

	@Override
	public void onFailure(String result, ProgressDialog mProgressBar,Bundle data) {
	
		
	}
	
	@Override
	public void onstart(ProgressDialog mProgressBar){
		
	}

}
